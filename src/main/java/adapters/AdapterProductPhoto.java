/*
 * Shows a list of photo thumbnails. Each row is tinted blue when the photo's id is already in the
 * used-photo set for the current G.action (photobook or calendar), and white otherwise.
 * onCreateViewHolder inflates the row and the ViewHolder finds its views, both only when layoutId
 * is R.layout.adapter_product_photo. onBindViewHolder then loads the image, picks the tint and
 * wires a long-click that hands the photo, its bind-time position, the image view and the row root
 * to longClickListener. Items are cast to Photo at bind time, so for this layout the list must
 * hold Photo objects.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import models.Photo;

public class AdapterProductPhoto<T> extends RecyclerView.Adapter<AdapterProductPhoto<T>.ViewHolder> {
    public ArrayList<T> items;
    public int layoutId;
    public View view;
    public final OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(Photo photo, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Photo photo, int position, ImageView img, View view);
    }

    public AdapterProductPhoto(Context context, ArrayList<T> items, int layoutId, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        this.items = items;
        this.layoutId = layoutId;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Makes the given list the backing list itself, without copying it, and rebinds every row.
     */
    public void notifyAdapter(ArrayList<T> newList) {
        items = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (layoutId == R.layout.adapter_product_photo) {
            try {
                // A failed cast, or any other exception while binding, is caught below and
                // printed, and the rest of the row is left as it was.
                final Photo photo = (Photo) items.get(position);

                // Glide shows the placeholder, then a half-resolution version, then the full
                // thumbnail, and caches both the source and the resized result on disk.
                Glide.with(G.context)
                        .load(photo.getThumbUrl())
                        .placeholder(R.drawable.ic_placeholder)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);

                // Highlight photos already used in the current photobook or calendar
                switch (G.action) {
                    case G.ACTION_PHOTO_BOOK:
                        // Each branch sets a colour, including white, because a recycled row would
                        // otherwise keep the tint of the photo it showed before.
                        if (G.photobookUsedPhotos.contains(Integer.valueOf(photo.getId()))) {
                            holder.layBack.setBackgroundColor(G.context.getResources().getColor(R.color.colorBorderBlue));
                        } else {
                            holder.layBack.setBackgroundColor(G.context.getResources().getColor(R.color.colorBackWhite));
                        }
                        break;
                    case G.ACTION_CALENDAR:
                        if (G.calendarUsedPhotos.contains(Integer.valueOf(photo.getId()))) {
                            holder.layBack.setBackgroundColor(G.context.getResources().getColor(R.color.colorBorderBlue));
                        } else {
                            holder.layBack.setBackgroundColor(G.context.getResources().getColor(R.color.colorBackWhite));
                        }
                        break;
                    default:
                        holder.layBack.setBackgroundColor(G.context.getResources().getColor(R.color.colorBackWhite));
                        break;
                }

                // Returning true consumes the long press, so no ordinary click follows it; the
                // position passed on is the one this row was bound with.
                holder.layHolder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // holder.itemView is the root view of this row.
                        longClickListener.onItemLongClick(photo,position,holder.img,holder.itemView);
                        return true;

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutId == R.layout.adapter_product_photo)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_photo, parent, false);

        return new ViewHolder(view, viewType);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public FrameLayout layBack;
        public ImageView imgSelected, img;

        /**
         * The views are looked up once per holder and reused on every bind; for any other layoutId
         * every field stays null.
         */
        public ViewHolder(View itemView, int itemType) {
            super(itemView);

            if (layoutId == R.layout.adapter_product_photo) {
                layHolder = (LinearLayout) itemView.findViewById(R.id.layHolder);
                layBack = (FrameLayout) itemView.findViewById(R.id.layBack);
                img = (ImageView) itemView.findViewById(R.id.img);
                imgSelected = (ImageView) itemView.findViewById(R.id.imgSelected);
            }
        }

    }
}
