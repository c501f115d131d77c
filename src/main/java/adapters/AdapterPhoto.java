/*
 * Shows photo thumbnails and lets the user toggle each photo's selection. Binding casts items to
 * Photo, loads the preview through Glide and shows a check mark when the photo's selected flag is
 * set. A tap on the select button flips three things together, the flag, the mark's visibility and
 * the photo's membership in the shared G.selectedImagesList, but only while G.action is print,
 * chasis or magnet; under any other action the tap does nothing. The flag lives on the Photo
 * object, so the mark is restored correctly whenever the row is rebound or recycled.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import models.Photo;

public class AdapterPhoto<T> extends RecyclerView.Adapter<AdapterPhoto<T>.ViewHolder> {

    /**
     * Photos shown; every element must be a Photo for binding to succeed.
     */
    public ArrayList<T> items;
    public int layoutId;
    public View inflatedView;
    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public ImageView imgThumb;
        public ImageView imgSelected;
        public Button btnSelect;

        public ViewHolder(View view, int position) {
            super(view);

            // The lookups run only for the photo layout; otherwise all three view fields stay
            // null.
            if (layoutId == R.layout.adapter_photo) {
                /*----------------------- view0 items -------------------------*/
                imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
                btnSelect = (Button) view.findViewById(R.id.btnSelect);
            }
        }
    }

    /*------------------------------------------- layout itemSelect interface -----------------------------------------------------*/
    public interface OnItemSelectListener {
        void setOnItemSelectListener(int alpha);
    }


    /*------------------------------------------- adapter constructor -----------------------------------------------------*/
    public AdapterPhoto(Context context, ArrayList<T> items, int layoutId, OnItemSelectListener onItemSelectListener) {
        this.items = items;
        this.layoutId = layoutId;
    }

    /*------------------------------------------- adapter itemCount -----------------------------------------------------*/
    @Override
    public int getItemCount() {
        return items.size();
    }

    /*------------------------------------------- set adapter list -----------------------------------------------------*/
    public void notifyAdapter(ArrayList<T> items) {
        // Replaces the list reference and redraws all rows; selection state moves with the Photo
        // objects in the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    /*------------------------------------------- adapter bindViews -----------------------------------------------------*/
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (layoutId == R.layout.adapter_photo) {

            try {

            /*------------------------------ list items -----------------------------*/
                final Photo photo = (Photo) items.get(position);
                // Visibility is set both ways on every bind, so a recycled holder does not keep
                // the mark of the photo it showed before.
                holder.imgSelected.setVisibility(photo.isSelected() ? View.VISIBLE : View.GONE);

                // thumbnail(0.5f) first shows a half-resolution copy of the same request while the
                // full image loads; DiskCacheStrategy.ALL keeps both the source and the resized
                // result on disk.
                Glide
                        .with(G.context)
                        .load(photo.getPrevUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imgThumb);

                // The listener closes over this row's photo and holder, so each bind installs a
                // fresh listener tied to the current item.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (view.getId()) {
                            case R.id.btnSelect:
                                // Selection is allowed only for the print, chasis and magnet
                                // actions.
                                if (G.action == G.ACTION_PRINT
                                        || G.action == G.ACTION_CHASIS
                                        || G.action == G.ACTION_MAGNET
                                        ) {
                                    // Toggle example: an unselected photo tapped once becomes
                                    // selected, shows the mark and is appended to
                                    // G.selectedImagesList; tapped again it is cleared, hidden and
                                    // removed. Because the flag decides between add and remove,
                                    // this toggle cannot add the same Photo twice in a row.
                                    if (!photo.isSelected()) {
                                        photo.setSelected(true);
                                        holder.imgSelected.setVisibility(View.VISIBLE);
                                        G.selectedImagesList.add(photo);
                                    } else {
                                        photo.setSelected(false);
                                        holder.imgSelected.setVisibility(View.GONE);
                                        // List.remove(Object) drops the first element equal to
                                        // this photo, using Photo's equals.
                                        G.selectedImagesList.remove(photo);
                                    }
                                }

                                break;
                        }

                    }
                };

                holder.btnSelect.setOnClickListener(clickListener);

            } catch (Exception e) {
                // A non-Photo item or a missing view is printed here, leaving the row partly
                // bound.
                e.printStackTrace();
            }
        }
    }

    /*------------------------------------------- adapter onViewCreate -----------------------------------------------------*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutId == R.layout.adapter_photo) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo, parent, false);
        }
        // For any layoutId other than the photo layout, inflatedView is not set by this call.
        return new ViewHolder(inflatedView, viewType);
    }
}
