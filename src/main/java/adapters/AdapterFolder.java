/*
 * Shows folder rows in a RecyclerView, but only when layoutId is R.layout.adapter_folder. Each row
 * gets the folder's name, image count, date and a Glide-loaded cover. Folders with more than one
 * member also get a share icon. Tapping a row forwards its Folder to itemClickListener. Tapping
 * delete opens a DialogWarning confirmation, and deleteListener is called only after the user
 * confirms. The dialog is kept in the adapter's dialogWarning field so that the confirm and cancel
 * listeners can close it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialogs.DialogWarning;

import java.util.ArrayList;

import models.Folder;

public class AdapterFolder<T> extends RecyclerView.Adapter<AdapterFolder<T>.ViewHolder> {

    /**
     * Replaced wholesale by notifyAdapter. onBindViewHolder casts each element to Folder, and a
     * failed cast is caught and printed, so that row keeps whatever it showed before.
     */
    public ArrayList<T> items;
    /**
     * Inflating, view lookup and binding all run only when this equals R.layout.adapter_folder.
     * With any other id, no views are found and binding does nothing.
     */
    public int layoutId;
    public final OnItemClickListener itemClickListener;
    public ButtonClickListener deleteListener;
    /**
     * Holds only the row view inflated most recently; each onCreateViewHolder call overwrites it.
     */
    public View layoutView;
    /**
     * Set only by the constructors: false with four arguments, true with five.
     */
    public boolean deletable = false;
    /**
     * Holds the confirmation opened most recently and is shared by all rows. Each delete tap
     * replaces it.
     */
    public DialogWarning dialogWarning;

    public interface OnItemClickListener {
        void onItemClick(Folder item);
    }
    public interface ButtonClickListener {
        void onDeleteClickListener(int position, Folder item);
    }

    /**
     * With this constructor deleteListener stays null and deletable is false, so every bound row
     * hides its delete button.
     */
    public AdapterFolder(Context context, ArrayList<T> items, int layoutId, OnItemClickListener itemClickListener) {
        this.items = items;
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
        deletable = false;
    }

    /**
     * deleteListener receives each confirmed deletion. Rows of shared folders still hide delete.
     */
    public AdapterFolder(Context context, ArrayList<T> items, int layoutId, OnItemClickListener itemClickListener, ButtonClickListener deleteListener) {
        this.items = items;
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
        deletable = true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the caller's list reference and redraws every row, so later edits to that list appear
     * on the next bind.
     */
    public void notifyAdapter(ArrayList<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (layoutId == R.layout.adapter_folder)
        {
            try{
                // The cast is why items must hold Folder objects.
                final Folder folder = (Folder) items.get(position);
                holder.txtName.setText(folder.getName());
                holder.txtCount.setText(String.valueOf(folder.getImagesCount()));
                holder.txtDate.setText(folder.getPersianCreationDate());

                // Visibility is set from deletable first so that the shared-folder check below can
                // override it.
                if(deletable){
                    holder.btnDelete.setVisibility(View.VISIBLE);
                }else{
                    holder.btnDelete.setVisibility(View.GONE);
                }

                // Shared folders (more than one member) show the share icon and hide delete. All
                // other folders hide the icon and keep delete as deletable set it.
                if(folder.getMembersCount() > 1){
                    holder.imgShare.setVisibility(View.VISIBLE);
                    holder.btnDelete.setVisibility(View.GONE);
                }else{
                    holder.imgShare.setVisibility(View.GONE);
                }

                // Loads a half-size thumbnail first, then cross-fades to the full cover.
                // DiskCacheStrategy.ALL caches both the source and the transformed image.
                Glide.with(G.context)
                        .load(folder.getCoverUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imgThumb);

                // The listener is reattached on every bind so that a recycled holder reports the
                // folder it currently shows.
                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(folder);
                    }
                });

                // Captures the bind-time position and folder. Example: delete tapped on row 3 and
                // confirmed leads to onDeleteClickListener(3, folder).
                Button.OnClickListener listener = new DeleteClickListener(this, position, folder);
                holder.btnDelete.setOnClickListener(listener);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        if(layoutId == R.layout.adapter_folder)
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_folder, parent, false);
        return new ViewHolder(layoutView, viewType);
    }

    /**
     * This is an inner class so that it can read the adapter's layoutId.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layHolder;
        public TextView txtName;
        public TextView txtCount;
        public TextView txtDate;
        public ImageView imgThumb;
        public Button btnDelete;
        public ImageView imgShare;

        public ViewHolder(final View itemView, final int viewType) {
            super(itemView);

            if(layoutId == R.layout.adapter_folder)
            {
                layHolder = itemView.findViewById(R.id.layHolder);
                txtName = itemView.findViewById(R.id.txtName);
                txtCount = itemView.findViewById(R.id.txtCount);
                txtDate = itemView.findViewById(R.id.txtDate);
                imgThumb = itemView.findViewById(R.id.imgThumb);
                btnDelete = itemView.findViewById(R.id.btnDelete);
                imgShare = itemView.findViewById(R.id.imgShare);
            }
        }
    }

    private class DeleteClickListener implements Button.OnClickListener {

        private final AdapterFolder adapter;
        private final int position;
        private final Folder folder;

        DeleteClickListener(AdapterFolder<T> adapter, final int position, Folder obj) {
            this.adapter = adapter;
            this.position = position;
            this.folder = obj;
        }

        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            // The listener is only set on btnDelete, so this check matches for every tap it
            // receives.
            if(btn.getId() == R.id.btnDelete)
            {
                // The dialog must exist in the field before it is shown, because the confirm and
                // cancel listeners close it through adapter.dialogWarning.
                dialogWarning = new DialogWarning(G.currentActivity, new ConfirmDeleteListener(this), new CancelDeleteListener(this));
                // An outside tap cannot dismiss it; the user must pick one of the two buttons.
                dialogWarning.setCanceledOnTouchOutside(false);
                dialogWarning.setWarningText(G.context.getString(R.string.dialog_warning_delete_folder_item));
                dialogWarning.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                dialogWarning.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                dialogWarning.show();
            }
        }
    }

    private class ConfirmDeleteListener implements View.OnClickListener {

        private final DeleteClickListener deleteClickListener;

        ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog first, then hands the position and folder to deleteListener. The
            // adapter does not remove the item, so the caller must update the list, for example
            // through notifyAdapter.
            deleteClickListener.adapter.dialogWarning.cancelDialog();
            deleteClickListener.adapter.deleteListener.onDeleteClickListener(deleteClickListener.position, deleteClickListener.folder);
        }
    }

    private class CancelDeleteListener implements View.OnClickListener {

        private final DeleteClickListener deleteClickListener;

        CancelDeleteListener(DeleteClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
        }

        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog; no listener is told.
            deleteClickListener.adapter.dialogWarning.cancelDialog();
        }
    }

}
