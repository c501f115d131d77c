/*
 * Lists saved products, each row showing a name, a creation date and a thumbnail, plus show,
 * rename and delete buttons. On each bind, onBindViewHolder builds one ButtonClickListener holding
 * this adapter, the product and its position, and sets it on all three buttons. That listener
 * calls listener directly for show and rename. Delete first opens a warning dialog kept in
 * warningDialog, whose confirm and cancel handlers read it back from this adapter. Rows are bound
 * only when layoutId is R.layout.adapter_saved_product.
 */
package adapters;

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

import models.MobileProduct;

public class AdapterSavedProduct<T> extends RecyclerView.Adapter<AdapterSavedProduct<T>.ViewHolder> {
    public ArrayList<T> items;
    public int layoutId;
    public View view;
    /**
     * Holds the confirmation dialog opened by the latest delete tap; the confirm and cancel
     * handlers close it through this field, and each new delete tap replaces it.
     */
    public DialogWarning warningDialog;

    public final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onShowProductClickListener(MobileProduct mobileProduct);

        void onRenameClickListener(MobileProduct mobileProduct);

        /**
         * Called only after the row has been removed from items and the list rebound, with the
         * position the row had when it was bound.
         */
        void onDeleteClickListener(int position, MobileProduct mobileProduct);
    }

    public AdapterSavedProduct(ArrayList<T> items, int layoutId, OnItemClickListener listener) {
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
        if (layoutId == R.layout.adapter_saved_product) {
            try {
                final MobileProduct mobileProduct = (MobileProduct) items.get(position);

                holder.txtName.setText(mobileProduct.getName());
                holder.txtDate.setText(mobileProduct.getPersianCreationDate());

                Glide.with(G.context)
                        .load(mobileProduct.getThumbnailUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imgThumb);

                // One listener serves all three buttons; it is built anew on every bind, so the
                // product and position it captures match what the row now shows.
                ButtonClickListener buttonClickListener = new ButtonClickListener(this, mobileProduct, position);

                holder.btnShowProduct.setOnClickListener(buttonClickListener);
                holder.btnRename.setOnClickListener(buttonClickListener);
                holder.btnDelete.setOnClickListener(buttonClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (layoutId) {
            case R.layout.adapter_saved_product:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_saved_product, parent, false);
                break;
        }

        return new ViewHolder(view, viewType);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public TextView txtName, txtDate;
        public ImageView imgThumb;
        public Button btnShowProduct, btnRename, btnDelete;

        public ViewHolder(View itemView, int itemType) {
            super(itemView);

            if (layoutId == R.layout.adapter_saved_product) {
                layHolder = (LinearLayout) itemView.findViewById(R.id.layHolder);
                imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                btnShowProduct = (Button) itemView.findViewById(R.id.btnShowProduct);
                btnRename = (Button) itemView.findViewById(R.id.btnRename);
                btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            }
        }

    }
}
