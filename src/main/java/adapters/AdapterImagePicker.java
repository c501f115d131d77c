/*
 * Binds a list of Photo objects to a grid of thumbnails loaded by Glide, marking each one whose
 * preview URL matches an entry of the selected list. A tap is handed to the caller's
 * OnImageClickListener with the row's current adapter position. The caller then changes the
 * selection through addSelected or removeSelectedPosition, which edit the shared list and redraw
 * the affected rows.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import java.util.ArrayList;

import models.Photo;

/**
 * Grid of the user's server photos for picking. Both lists are the caller's own: selected is
 * changed only through addSelected and removeSelectedPosition, and a photo shows the selected mark
 * while a photo with its preview URL is in selected (the callers match selection the same way).
 */
public class AdapterImagePicker extends RecyclerView.Adapter<AdapterImagePicker.ImageViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    /**
     * The grid rows in order. getItemCount and onBindViewHolder read it directly, so after
     * changing it the caller must notify the adapter.
     */
    public ArrayList<Photo> items;
    public ArrayList<Photo> selected;
    /** Built by the caller over the same grid; the caller destroys it. */
    public PeekAndPop peekAndPop;
    public final OnImageClickListener imageClickListener;

    public AdapterImagePicker(Context context, ArrayList<Photo> items, ArrayList<Photo> selected, PeekAndPop peekAndPop, OnImageClickListener imageClickListener) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.peekAndPop = peekAndPop;
        this.imageClickListener = imageClickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_image_picker, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        Photo photo = items.get(position);

        Glide.with(context)
                .load(photo.getThumbUrl())
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgThumb);

        // Each bind scans the whole selected list once through isSelected, so a cell that was
        // recycled gets its mark set again from the current selection.
        holder.imgSelected.setVisibility(isSelected(photo) ? View.VISIBLE : View.GONE);

        // The position is read at click time, so it stays right after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed
                // or rebound; it is passed on unchanged.
                imageClickListener.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Matches by equal getPrevUrl strings, not by object identity, so a different Photo instance
     * with the same preview URL counts as selected; an empty selected list always gives false.
     */
    private boolean isSelected(Photo photo) {
        for (Photo selectedPhoto : selected) {
            if (selectedPhoto.getPrevUrl().equals(photo.getPrevUrl()))
                return true;
        }
        return false;
    }

    /**
     * Appends the photo to the shared selected list and redraws the grid.
     */
    public void addSelected(Photo photo) {
        selected.add(photo);
        // Redraws every row because the grid index of the added photo is not known here.
        notifyDataSetChanged();
    }

    /**
     * Removes entry indexInSelected of the shared selected list and redraws the grid row at
     * position.
     */
    public void removeSelectedPosition(int indexInSelected, int position) {
        // The two indices point into different lists, the first into selected and the second into
        // items: removing the third selected photo shown at grid row 10 is
        // removeSelectedPosition(2, 10). The int overload of remove deletes by index, not by
        // object.
        selected.remove(indexInSelected);
        notifyItemChanged(position);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumb;
        public ImageView imgSelected;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            imgSelected = (ImageView) itemView.findViewById(R.id.imgSelected);
        }
    }
}
