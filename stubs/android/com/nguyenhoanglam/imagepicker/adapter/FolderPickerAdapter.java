// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.adapter.FolderPickerAdapter,
// written from this app's calls. Its views are built in code.
package com.nguyenhoanglam.imagepicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener;
import com.nguyenhoanglam.imagepicker.model.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of folders: each shows its first image, its name and its image count.
 */
public class FolderPickerAdapter extends RecyclerView.Adapter<FolderPickerAdapter.FolderViewHolder> {

    private final Context context;
    private final OnFolderClickListener folderClickListener;
    private List<Folder> folders = new ArrayList<>();

    public FolderPickerAdapter(Context context, OnFolderClickListener folderClickListener) {
        this.context = context;
        this.folderClickListener = folderClickListener;
    }

    /**
     * Shows folders (the caller's list itself); a null list shows nothing.
     */
    public void setData(List<Folder> folders) {
        this.folders = folders != null ? folders : new ArrayList<Folder>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);

        ImagePickerAdapter.SquareImageView imageView = new ImagePickerAdapter.SquareImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameText = new TextView(context);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setGravity(Gravity.CENTER);
        item.addView(nameText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        item.addView(countText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new FolderViewHolder(item, imageView, nameText, countText);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position) {
        final Folder folder = folders.get(position);
        holder.nameText.setText(folder.getFolderName());
        holder.countText.setText(String.valueOf(folder.getImages().size()));
        if (!folder.getImages().isEmpty()) {
            Glide.with(context).load(new File(folder.getImages().get(0).getPath())).centerCrop().into(holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderClickListener.onFolderClick(folder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final TextView nameText;
        final TextView countText;

        FolderViewHolder(View itemView, ImageView imageView, TextView nameText, TextView countText) {
            super(itemView);
            this.imageView = imageView;
            this.nameText = nameText;
            this.countText = countText;
        }
    }
}
