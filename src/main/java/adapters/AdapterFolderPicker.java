/*
 * Binds folder-picker rows: each shows a preview of the folder's first image, the folder name and
 * its image count. Tapping a row forwards the FolderPicker to the listener. setData has to be
 * called before the adapter is attached, because getItemCount reads the folders list directly and
 * that list starts out null.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axprint.app.R;
import com.bumptech.glide.Glide;

import java.util.List;

import listener.OnFolderClickListener;

import models.FolderPicker;
import models.Photo;

public class AdapterFolderPicker extends RecyclerView.Adapter<AdapterFolderPicker.FolderViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public List<FolderPicker> folders;
    public final OnFolderClickListener folderClickListener;

    public AdapterFolderPicker(Context context, OnFolderClickListener folderClickListener) {
        super();
        this.context = context;
        this.folderClickListener = folderClickListener;
        // Built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_folder_picker, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Stores the given list reference and redraws all rows.
     */
    public void setData(List<FolderPicker> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final FolderPicker folderPicker = folders.get(position);
        // The first image is cast to Photo, so each folder needs at least one image. The
        // placeholder is shown while loading and again if loading fails.
        Glide.with(context).load(((Photo) folderPicker.getImages().get(0)).getPrevUrl())
                .placeholder(R.drawable.folder_placeholder)
                .error(R.drawable.folder_placeholder)
                .into(holder.thumbnail);
        holder.nameView.setText(folders.get(position).getFolderName());
        // The count is the size of the folder's image list. Example: three images show "3".
        holder.countView.setText(String.valueOf(folders.get(position).getImages().size()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; taps are then ignored.
                if (folderClickListener != null)
                    folderClickListener.onFolderClick(folderPicker);
            }
        });
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView;
        public TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
