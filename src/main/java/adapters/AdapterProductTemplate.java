/*
 * Lists template thumbnails whose image or row is sized from each template's page width-to-height
 * ratio, with an overlay shown on selected templates. onCreateViewHolder inflates one of two row
 * layouts chosen by layoutId, and onBindViewHolder sizes, loads and marks each row. A tap first
 * calls listener with the template and then rebinds every row, so each row re-reads isSelected
 * after the listener has run.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import models.MobileTemplate;

public class AdapterProductTemplate<T> extends RecyclerView.Adapter<AdapterProductTemplate<T>.ViewHolder> {
    public ArrayList<T> items;
    public int layoutId;
    public View view;
    public final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MobileTemplate mobileTemplate);
    }

    public AdapterProductTemplate(Context context, ArrayList<T> items, int layoutId, OnItemClickListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void notifyAdapter(ArrayList<T> newList) {
        items = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (layoutId == R.layout.adapter_product_template || layoutId == R.layout.adapter_single_page_product_template) {
            try {
                final MobileTemplate mobileTemplate = (MobileTemplate) items.get(position);

                float templateRatio = mobileTemplate.getPageWidth() / mobileTemplate.getPageHeight();

                if (layoutId == R.layout.adapter_single_page_product_template) {
                    // In the single-page layout the row height is set so that a half-screen-wide
                    // cell keeps the page's proportions: with G.screenWidth 1080 and a ratio of
                    // 0.75, the height is 540 / 0.75 = 720 pixels.
                    holder.layHolder.getLayoutParams().height = (int) ((G.screenWidth / 2) / templateRatio);
                } else {
                    // The other layout keeps the image height from its inflated layout and derives
                    // the width from it: a height of 300 and a ratio of 0.75 give a width of 225.
                    holder.img.getLayoutParams().width = (int) (holder.img.getLayoutParams().height * templateRatio);
                }

                Glide.with(G.context)
                        .load(mobileTemplate.getThumbnailUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);

                // The overlay copies the image's layout size so it covers the thumbnail; in the
                // single-page layout only the row height was changed, so the image keeps the size
                // its layout gives it.
                if (mobileTemplate.isSelected()) {
                    holder.imgSelected.getLayoutParams().width = holder.img.getLayoutParams().width;
                    holder.imgSelected.getLayoutParams().height = holder.img.getLayoutParams().height;
                    holder.imgSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSelected.setVisibility(View.GONE);
                }

                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(mobileTemplate);
                        // Rebinding every row, not just this one, lets a row that was selected
                        // before drop its overlay if the listener cleared its flag.
                        notifyItemRangeChanged(0, items.size());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (layoutId) {
            case R.layout.adapter_product_template:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_template, parent, false);
                break;
            case R.layout.adapter_single_page_product_template:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_page_product_template, parent, false);
                break;

        }

        return new ViewHolder(view, viewType);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public CardView card;
        public ImageView imgSelected, img;

        public ViewHolder(View itemView, int itemType) {
            super(itemView);

            // Both layouts use the same view ids, so one set of lookups serves either of them.
            switch (layoutId) {
                case R.layout.adapter_product_template:
                case R.layout.adapter_single_page_product_template:
                    layHolder = (LinearLayout) itemView.findViewById(R.id.layHolder);
                    card = (CardView) itemView.findViewById(R.id.card);
                    img = (ImageView) itemView.findViewById(R.id.img);
                    imgSelected = (ImageView) itemView.findViewById(R.id.imgSelected);
                    break;
            }
        }

    }
}
