/*
 * Shows a photobook's pages as a reorderable list. Position 0 is the spine, 1 the front cover,
 * size-2 the back cover, size-1 the add page, and the positions in between are inner pages using
 * alternating even and odd layouts. getItemViewType returns the position itself, so
 * onCreateViewHolder picks the layout by position, and a holder is reused only at its own
 * position. Taps go to OnItemClickListener, except on the spine, which goes to
 * OnAddSpineClickListener. Inner pages can start a drag through OnStartDragListener, and
 * onItemMove swaps pages while keeping page ids on positions, then saves the list.
 */
package adapters;

import activities.ActivityPhotobookPageDetails;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import controllers.CustomVerticalTextView;

import helpers.itemTouchHelper.ItemTouchHelperAdapter;
import helpers.itemTouchHelper.ItemTouchHelperViewHolder;
import helpers.itemTouchHelper.OnStartDragListener;

import java.util.ArrayList;

import models.MobileProductPage;

public class AdapterPhotobookPage<T> extends RecyclerView.Adapter<AdapterPhotobookPage<T>.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Every position except 0 is cast to MobileProductPage when bound, and onItemMove casts both
     * of its ends.
     */
    public ArrayList<T> items;
    public View inflatedView;
    /*----------------------------------------------- itemClicks ---------------------------------------------------------*/
    public final OnItemClickListener itemClickListener;
    /**
     * Not final and not set by the constructor; setUpdateSpineListener must run before position 0
     * is bound, since the spine bind calls it directly.
     */
    public UpdateSpineListener updateSpineListener;
    public final OnStartDragListener startDragListener;
    public final OnAddSpineClickListener addSpineClickListener;

    /**
     * Returning the position makes every position its own view type, which onCreateViewHolder
     * turns back into spine, cover, add page or even/odd page.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layHolder;
        public CustomVerticalTextView txtSpine;

        /*----------------------- view1 items -------------------------*/
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;

        /**
         * All five views are looked up whatever the layout; findViewById returns null for any that
         * the inflated layout does not contain.
         */
        public ViewHolder(View view, int position) {
            super(view);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
            card = (CardView) view.findViewById(R.id.card);
            txtPageNumber = (TextView) view.findViewById(R.id.txtPageNumber);
            img = (ImageView) view.findViewById(R.id.img);
            txtSpine = (CustomVerticalTextView) view.findViewById(R.id.txtSpine);
        }

        @Override
        public void onItemClear() {
            // Resets the row background to 0, which is fully transparent, once the row is no
            // longer the selected one.
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row in light gray while it is selected for a move.
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolder0 extends ViewHolder {
        public LinearLayout layHolder;

        public ViewHolder0(View view, int position) {
            super(view, position);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
        }
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolder1 extends ViewHolder {
        public LinearLayout layHolder;
        public CardView card;

        public ViewHolder1(View view, int position) {
            super(view, position);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
            card = (CardView) view.findViewById(R.id.card);
        }
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolderOdd extends RecyclerView.ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layHolder;

        /*----------------------- view1 items -------------------------*/
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;

        public ViewHolderOdd(View view, int position) {
            super(view);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
            card = (CardView) view.findViewById(R.id.card);
            txtPageNumber = (TextView) view.findViewById(R.id.txtPageNumber);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolderEven extends RecyclerView.ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layHolder;

        /*----------------------- view1 items -------------------------*/
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;

        public ViewHolderEven(View view, int position) {
            super(view);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
            card = (CardView) view.findViewById(R.id.card);
            txtPageNumber = (TextView) view.findViewById(R.id.txtPageNumber);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolderAdd extends ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layHolder;

        /*----------------------- view1 items -------------------------*/
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;

        public ViewHolderAdd(View view, int position) {
            super(view, position);
            layHolder = (LinearLayout) view.findViewById(R.id.layHolder);
            card = (CardView) view.findViewById(R.id.card);
            txtPageNumber = (TextView) view.findViewById(R.id.txtPageNumber);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    /*------------------------------------------- layout itemClick interface -----------------------------------------------------*/
    public interface OnItemClickListener {
        void onItemClick(MobileProductPage mobileProddtPage, int position);
    }

    public interface UpdateSpineListener {
        void updateSpine(CustomVerticalTextView txtSpine);
    }

    public interface OnAddSpineClickListener {
        void onAddSpineClick(CustomVerticalTextView txtSpine);
    }

    /*------------------------------------------- adapter constructor -----------------------------------------------------*/
    public AdapterPhotobookPage(Context context, ArrayList<T> items, OnItemClickListener clickListener, OnStartDragListener dragListener, OnAddSpineClickListener addSpineClickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
        this.startDragListener = dragListener;
        this.addSpineClickListener = addSpineClickListener;
    }

    /*------------------------------------------- adapter itemCount -----------------------------------------------------*/
    @Override
    public int getItemCount() {
        return items.size();
    }

    /*------------------------------------------- set adapter list -----------------------------------------------------*/
    public void notifyAdapter(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Same effect as notifyAdapter: replaces the list reference and redraws every row.
     */
    public void updateList(ArrayList<T> tList) {
        this.items = tList;
        this.notifyDataSetChanged();

    }

    /*------------------------------------------- adapter bindViews -----------------------------------------------------*/
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The spine's text comes from updateSpineListener, and its colors follow the front cover
        // at index 1 of G.photobookPages, so that list must hold at least two pages.
        if (position == 0) {

            updateSpineListener.updateSpine(holder.txtSpine);
            holder.txtSpine.setBackgroundColor(Color.parseColor(G.photobookPages.get(1).getBackgroundColor()));
            // Both colors are strings parsed by Color.parseColor; an unparseable string throws
            // IllegalArgumentException, and this branch has no catch.
            holder.txtSpine.setTextColor(Color.parseColor(ActivityPhotobookPageDetails.getTextColor(G.photobookPages.get(1).backgroundColor)));

            holder.layHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A spine tap hands the spine view itself to the listener so its text can be
                    // changed in place.
                    addSpineClickListener.onAddSpineClick(holder.txtSpine);
                }
            });

        } else if (position == 1 || position == items.size() - 1 || position == items.size() - 2) {

            // Example with 8 items: 0 spine, 1 front cover, 2 to 5 inner pages, 6 back cover, 7
            // add page. With only 3 items, position 1 is also size-2.
            try {

            /*------------------------------ list items -----------------------------*/
                final MobileProductPage page = (MobileProductPage) items.get(position);

                // The checks run in this order, so a position matching two rules gets the earlier
                // label; with 3 items, position 1 shows the front-cover label.
                if (position == 1) {
                    holder.txtPageNumber.setText(R.string.activity_photobook_pages_cover_front);
                } else if (position == items.size() - 1) {
                    holder.txtPageNumber.setText(R.string.activity_photobook_pages_add);
                } else if (position == items.size() - 2) {
                    holder.txtPageNumber.setText(R.string.activity_photobook_pages_cover_back);
                }

                // The add page gets no thumbnail; only the two covers load an image here.
                if (position != items.size() - 1) {
                    Glide
                            .with(G.context)
                            .load(page.getThumbnailUrl())
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.ic_placeholder)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.img);
                }

                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(page, position);
                    }
                });

                // covers and the add page cannot be dragged
                holder.layHolder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {

                // Below API 21 each inner card's margins are set in code, in pixels: even
                // positions get -5 left and 20 right, odd ones 20 left and -5 right. On newer
                // versions the layout's own margins apply.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    if (position % 2 == 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(-5, 0, 20, 0);
                        holder.card.setLayoutParams(params);
                    } else {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(20, 0, -5, 0);
                        holder.card.setLayoutParams(params);
                    }
                }


            /*------------------------------ list items -----------------------------*/
                final MobileProductPage page = (MobileProductPage) items.get(position);

                // Inner pages show their stored page id, not their list position; String.valueOf
                // keeps setText from reading the int as a resource id.
                holder.txtPageNumber.setText(String.valueOf(page.getPageId()));

                // Unlike the covers, inner pages also show the placeholder when loading fails.
                Glide
                        .with(G.context)
                        .load(page.getThumbnailUrl())
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);

                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(page, position);
                    }
                });

                // The long-press listener carries this adapter, the position and the holder, which
                // the gesture listener reads to start a drag for this row.
                holder.layHolder.setOnLongClickListener(new AdapterPhotobookPageLongPressListener(this,position,holder));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*------------------------------------------- adapter onViewCreate -----------------------------------------------------*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Example with 8 items: type 0 inflates the spine, 1 the front cover, 7 the add page, and
        // 2 to 6 fall to the parity test. The back cover at 6 is even, so it uses the even layout.
        if (viewType == 0) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view0, parent, false);
            return new ViewHolder0(inflatedView, viewType);
        } else if (viewType == 1) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view1, parent, false);
            return new ViewHolder1(inflatedView, viewType);

        } else if (viewType == items.size() - 1) {
            //check whether its Add page
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_add, parent, false);
            return new ViewHolderAdd(inflatedView, viewType);

        } else {
            //check whether its even or odd list
            if (viewType % 2 == 0) {
                //even
                inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_even, parent, false);
            } else {
                //odd
                inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_odd, parent, false);
            }
            // Even and odd pages both use the base ViewHolder, whose constructor performs all five
            // lookups.
            return new ViewHolder(inflatedView, viewType);
        }
    }


    @Override
    public void onItemDismiss(int position) {
        // Removes the page at that index and animates only that row, without redrawing the whole
        // list.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Page ids are read before the swap so they can be put back on the same positions.
        // Example: moving from 3 (id 3, page A) to 4 (id 4, page B) leaves B with id 3 at position
        // 3 and A with id 4 at position 4.
        int fromPageId = ((MobileProductPage) items.get(fromPosition)).getPageId();
        int toPageId = ((MobileProductPage) items.get(toPosition)).getPageId();

        java.util.Collections.swap(items, fromPosition, toPosition);

        ((MobileProductPage) items.get(fromPosition)).setPageId(fromPageId);
        ((MobileProductPage) items.get(toPosition)).setPageId(toPageId);

        // The new order is kept in the draft, as the other page edits are.
        G.preferences.edit().putString("photobook_pages", new Gson().toJson(items)).apply();

        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports the move as done.
        return true;
    }

    /**
     * Must be called before position 0 is first bound.
     */
    public void setUpdateSpineListener(UpdateSpineListener updateSpineListener) {
        this.updateSpineListener = updateSpineListener;
    }
}
