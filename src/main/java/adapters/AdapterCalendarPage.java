/*
 * Shows calendar pages in a RecyclerView where position 0 comes from its own layout and is never
 * bound. Each later position shows a MobileProductPage with a month label and thumbnail. Month
 * labels come from the calendarMonth string array, indexed by the page id. Tapping a bound page
 * passes the page and its position to the OnItemClickListener. Holders also react to item-touch
 * selection by changing their background and clearing it afterwards.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import controllers.SquareLayout;

import helpers.itemTouchHelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;

import models.MobileProductPage;

public class AdapterCalendarPage<T> extends RecyclerView.Adapter<AdapterCalendarPage<T>.ViewHolder> {

    public View inflatedView;
    public ArrayList<T> items;
    /**
     * Receives the tapped page and the position it had when bound.
     */
    public final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MobileProductPage page, int itemPosition);
    }

    /**
     * Base holder for both layouts; onItemSelected sets a fixed background color while an
     * item-touch gesture holds the item, and onItemClear sets it back to 0.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public CardView card;
        public ImageView img;
        public SquareLayout layHolder;
        public TextView txtPageNumber;

        public ViewHolder(View itemView, int i) {
            super(itemView);
            this.layHolder = (SquareLayout) itemView.findViewById(R.id.layHolder);
            this.card = (CardView) itemView.findViewById(R.id.card);
            this.txtPageNumber = (TextView) itemView.findViewById(R.id.txtPageNumber);
            this.img = (ImageView) itemView.findViewById(R.id.img);
        }

        @Override
        public void onItemSelected() {
            this.itemView.setBackgroundColor(-3355444);
        }

        @Override
        public void onItemClear() {
            this.itemView.setBackgroundColor(0);
        }
    }

    /**
     * Redeclares layHolder and card, hiding the base fields; both look up the same ids, so they
     * point at the same views.
     */
    public class ViewHolder1 extends ViewHolder {
        public CardView card;
        public SquareLayout layHolder;

        public ViewHolder1(View itemView, int i) {
            super(itemView, i);
            this.layHolder = (SquareLayout) itemView.findViewById(R.id.layHolder);
            this.card = (CardView) itemView.findViewById(R.id.card);
        }
    }

    public class ViewHolder0 extends ViewHolder {
        public SquareLayout layHolder;

        public ViewHolder0(View itemView, int i) {
            super(itemView, i);
            this.layHolder = (SquareLayout) itemView.findViewById(R.id.layHolder);
        }
    }

    /**
     * Context is not kept; resources and Glide go through G.context instead.
     */
    public AdapterCalendarPage(Context context, ArrayList<T> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void notifyAdapter(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Same effect as notifyAdapter: swaps the list reference and redraws all rows.
     */
    public void updateList(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position 0 is skipped, so its layout shows only its inflated content.
        if (position != 0) {
            try {
                // Unchecked cast; a wrong type, or a page id outside the month array, throws and
                // is only logged by the catch.
                final MobileProductPage page = (MobileProductPage) this.items.get(position);
                String[] id = G.context.getResources().getStringArray(R.array.calendarMonth);
                holder.txtPageNumber.setText(id[page.getPageId()]);
                // Position 1 loads without a placeholder or error image; later positions show
                // ic_placeholder_calendar while loading and on failure.
                if (position == 1) {
                    Glide.with(G.context).load(page.getThumbnailUrl()).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img);
                } else {
                    Glide.with(G.context).load(page.getThumbnailUrl()).placeholder((int) R.drawable.ic_placeholder_calendar).error((int) R.drawable.ic_placeholder_calendar).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img);
                }
                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AdapterCalendarPage.this.listener.onItemClick(page, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused at the same position.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the view0 layout and ViewHolder0; all others get the page layout and
        // ViewHolder1.
        if (viewType == 0) {
            this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calendar_page_view0, parent, false);
            return new ViewHolder0(this.inflatedView, viewType);
        }
        this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calendar_page, parent, false);
        return new ViewHolder1(this.inflatedView, viewType);
    }
}
