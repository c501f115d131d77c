// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.adapter.ImagePickerAdapter,
// written from this app's calls. Its views are built in code.
package com.nguyenhoanglam.imagepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import java.io.File;
import java.util.List;

/**
 * Grid of square image thumbnails; selected ones are shown dimmed. Works on the caller's own
 * lists, so changes the caller makes show after notifyDataSetChanged.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {

    private final Context context;
    private final List<Image> images;
    private final List<Image> selectedImages;
    private final PeekAndPop peekAndPop;
    private final OnImageClickListener itemClickListener;

    public ImagePickerAdapter(Context context, List<Image> images, List<Image> selectedImages,
                              PeekAndPop peekAndPop, OnImageClickListener itemClickListener) {
        this.context = context;
        this.images = images;
        this.selectedImages = selectedImages;
        this.peekAndPop = peekAndPop;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(context.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);

        SquareImageView imageView = new SquareImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View selectedMask = new View(context);
        selectedMask.setBackgroundColor(Color.argb(136, 0, 0, 0));
        frame.addView(selectedMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return new ImageViewHolder(frame, imageView, selectedMask);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        Image image = images.get(position);
        Glide.with(context).load(new File(image.getPath())).centerCrop().into(holder.imageView);
        holder.selectedMask.setVisibility(isSelected(image) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Adds image to the selection and redraws it.
     */
    public void addSelected(Image image) {
        selectedImages.add(image);
        int position = images.indexOf(image);
        if (position >= 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the selection entry at selectedIndex and redraws the grid item at position.
     */
    public void removeSelectedPosition(int selectedIndex, int position) {
        selectedImages.remove(selectedIndex);
        notifyItemChanged(position);
    }

    /**
     * Selection is matched by file path.
     */
    private boolean isSelected(Image image) {
        for (Image selected : selectedImages) {
            if (selected.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final View selectedMask;

        ImageViewHolder(View itemView, ImageView imageView, View selectedMask) {
            super(itemView);
            this.imageView = imageView;
            this.selectedMask = selectedMask;
        }
    }

    /**
     * An ImageView as tall as it is wide.
     */
    static class SquareImageView extends ImageView {

        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
