/*
 * Shows photobook pages in a RecyclerView for removing pages. The first item binds nothing, the
 * second is the front cover, the second-to-last is the back cover and the last is an add tile.
 * Each page between them shows its page id and a remove icon whose image follows the page's
 * selection. getItemViewType turns a position into a view type, onCreateViewHolder turns that type
 * into a layout and holder class, and onBindViewHolder fills the row by position again and sends
 * taps to the OnItemClickListener with the page and its position. Items are cast to
 * MobileProductPage whatever T is, and notifyAdapter swaps in a new list and redraws every row.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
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

import helpers.itemTouchHelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;

import models.MobileProductPage;

public class AdapterPhotobookPageRemoveMode<T> extends RecyclerView.Adapter<AdapterPhotobookPageRemoveMode<T>.ViewHolder> {

    /**
     * Read by position and cast to MobileProductPage when bound; its size decides which positions
     * are the back cover (size - 2) and the add tile (size - 1).
     */
    public ArrayList<T> pages;
    /**
     * Receives taps on the cover, add and page rows; for middle pages it is called right after a
     * full redraw is requested.
     */
    public final OnItemClickListener listener;
    /**
     * Holds the view inflated most recently by onCreateViewHolder; each call overwrites it.
     */
    public View rowView;

    /**
     * Negative, so it can never equal one of the position-based view types, which are all zero or
     * more.
     */
    private static final int VIEW_TYPE_ADD = -2;

    /**
     * Reports the tapped row's page and the adapter position captured when that row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(MobileProductPage page, int pos);
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show only after a
     * notify call.
     */
    public AdapterPhotobookPageRemoveMode(Context context, ArrayList<T> pages, OnItemClickListener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    /**
     * The add tile gets its own view type; every other position gets a view type equal to the
     * position itself. onCreateViewHolder picks the layout from that number.
     */
    @Override
    public int getItemViewType(int position) {

        // Checks run in order, so with two pages position 1 gets type 1 rather than the add type,
        // even though it is also the last position.
        if (position == 0)
            return 0;
        else if (position == 1)
            return 1;
        else if (position == pages.size() - 1)
            return VIEW_TYPE_ADD;
        else
            return position;
    }

    @Override
    public int getItemCount() {
        // Every entry counts as a row, including the empty one at position 0 and the add tile at
        // the end.
        return pages.size();
    }

    /**
     * Replaces the list and redraws every row, because the positions of the back cover and the add
     * tile move with the list size.
     */
    public void notifyAdapter(ArrayList<T> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override

    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Captured by the click listeners below, so each listener keeps the page that was bound at
        // that time.
        MobileProductPage page ;

        if (position==0){
            // the first item has nothing to bind
        }else if (position==1 || position == pages.size() - 1 || position == pages.size() - 2) {
           // A failed cast or a null view stops binding for this row at the catch below, which
           // only prints the stack trace.
           try {
               page = (MobileProductPage) pages.get(position);

                // Order matters: with three pages, position 1 is also size - 2, and the
                // front-cover label wins because it is checked first.
                if (position == 1)
                holder.txtPageNumber.setText(R.string.activity_photobook_pages_cover_front);
                else if (position == pages.size() - 1)
                holder.txtPageNumber.setText(R.string.activity_photobook_pages_add);
                else if (position == pages.size() - 2)
                holder.txtPageNumber.setText(R.string.activity_photobook_pages_cover_back);

                // The add tile gets no thumbnail; only the two covers load one here.
                if (position != pages.size() - 1) {

                // Shows a half-resolution preview first, then the full image, and keeps both
                // source and result in Glide's disk cache.
                Glide.with(G.context)
                .load(page.getThumbnailUrl())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img);
                }

                // Cover and add taps go straight to the listener without redrawing the list.
                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(page, position);
                }
                });

           }catch (Exception e){

               e.printStackTrace();
           }

        } else {

            try {

                // Middle pages are labelled with the page id, not with their position.
                page = (MobileProductPage) pages.get(position);
                holder.txtPageNumber.setText(String.valueOf(page.getPageId()));

                // Only middle pages make the remove icon visible.
                holder.imgRemove.setVisibility(View.VISIBLE);

                // The icon follows isSelected, so a page marked for removal shows the selected
                // delete circle.
                if (page.isSelected())
                    holder.imgRemove.setImageResource(R.drawable.ic_delete_circle_selected);
                else
                    holder.imgRemove.setImageResource(R.drawable.ic_delete_circle_normal);

                Glide.with(G.context)
                        .load(page.getThumbnailUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);

                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full rebind runs on a later layout pass, after the listener has
                        // returned, so any change the listener makes to isSelected shows on the
                        // icons then.
                        notifyDataSetChanged();
                        listener.onItemClick(page, position);
                    }
                });
            }catch (Exception e){

                    e.printStackTrace();
            }

        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the position, except for the add tile. With 10 pages, the add tile gets the
        // add layout, 8 the even layout and 7 the odd layout.
        if (viewType == 0){
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view0, parent, false);
            return new ViewHolder0(rowView, viewType);
        } else if (viewType == 1){
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view1, parent, false);
            return new ViewHolder1(rowView, viewType);
        }else if (viewType == VIEW_TYPE_ADD) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_add, parent, false);
            return new ViewHolderAdd(rowView, viewType);
        }else if (viewType%2 == 0) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_even, parent, false);
        }else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photobook_page_view_odd, parent, false);
        }
        // Even and odd rows both use the base holder, which also looks up the remove icon.
        return new ViewHolder(rowView, viewType);

    }


    /**
     * Holder used for every view type; onItemSelected and onItemClear, from
     * ItemTouchHelperViewHolder, tint the row light gray and then reset it.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        public LinearLayout layHolder;
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;
        public ImageView imgRemove;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            layHolder = itemView.findViewById(R.id.layHolder);
            card = itemView.findViewById(R.id.card);
            txtPageNumber = itemView.findViewById(R.id.txtPageNumber);
            img = itemView.findViewById(R.id.img);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // 0 is a fully transparent color, so this removes the gray tint.
            itemView.setBackgroundColor(0);
        }
    }
    /**
     * Holder for the add tile. Its fields hide the base-class fields of the same names but look up
     * the same views, and onBindViewHolder reads the base-class ones through its ViewHolder
     * parameter.
     */
    public class ViewHolderAdd extends ViewHolder{

        public LinearLayout layHolder;
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;

        public ViewHolderAdd(View v, int viewType) {
            super(v,viewType);
            layHolder = itemView.findViewById(R.id.layHolder);
            card = itemView.findViewById(R.id.card);
            txtPageNumber = itemView.findViewById(R.id.txtPageNumber);
            img = itemView.findViewById(R.id.img);
        }

    }
    /**
     * Looks up the same views as ViewHolder but has no item-touch callbacks.
     */
    public class ViewHolderOdd extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;
        public ImageView imgRemove;

        public ViewHolderOdd(View itemView, int viewType) {
            super(itemView);
            layHolder = itemView.findViewById(R.id.layHolder);
            card = itemView.findViewById(R.id.card);
            txtPageNumber = itemView.findViewById(R.id.txtPageNumber);
            img = itemView.findViewById(R.id.img);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }
    /**
     * Same lookups as ViewHolderOdd, kept as a separate type.
     */
    public class ViewHolderEven extends RecyclerView.ViewHolder {

        public LinearLayout layHolder;
        public CardView card;
        public TextView txtPageNumber;
        public ImageView img;
        public ImageView imgRemove;

        public ViewHolderEven(View itemView, int viewType) {
            super(itemView);
            layHolder = itemView.findViewById(R.id.layHolder);
            card = itemView.findViewById(R.id.card);
            txtPageNumber = itemView.findViewById(R.id.txtPageNumber);
            img = itemView.findViewById(R.id.img);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }




    }

    /**
     * Front-cover holder; it repeats the base lookups for layHolder and card in fields of its own.
     */
    public class ViewHolder1 extends ViewHolder{
        public LinearLayout layHolder;
        public CardView card;


        public ViewHolder1(View v, int viewType) {
            super(v, viewType);
            layHolder = itemView.findViewById(R.id.layHolder);
            card = itemView.findViewById(R.id.card);

        }
    }

    /**
     * Holder for position 0, whose row onBindViewHolder leaves unfilled.
     */
    public class ViewHolder0 extends ViewHolder{
        public LinearLayout layHolder;


        public ViewHolder0(View v, int viewType) {
            super(v, viewType);
            layHolder = itemView.findViewById(R.id.layHolder);

        }
    }

}
