/*
 * Lists print products as cards, each with a title, a description and an image, and reports a
 * tapped card by its position. Items are PhotoPrint objects read through their title, desc and
 * imageId fields, and the image is loaded with Picasso. As in the other adapters, rows are
 * inflated and bound only when layoutId is the photo-print layout.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.PhotoPrint;

public class AdapterPhotoPrintRecycler extends RecyclerView.Adapter<AdapterPhotoPrintRecycler.ViewHolder> {

    public ArrayList<PhotoPrint> items;
    public int layoutId;
    public View inflatedView;
    /**
     * Receives the adapter position of the tapped card.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void setOnItemClickListener(int position);
    }

    public AdapterPhotoPrintRecycler(ArrayList<PhotoPrint> items, int layoutId, OnItemClickListener onItemClickListener1) {

        this.items = items;
        this.layoutId = layoutId;
        this.onItemClickListener = onItemClickListener1;
    }

    @Override
    public AdapterPhotoPrintRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutId == R.layout.adapter_photo_print) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo_print, parent, false);
        }
        return new ViewHolder(inflatedView, viewType);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layCard;
        public LinearLayout linearStart;
        public TextView txtTitle;
        public TextView txtDesc;
        public ImageView img;

        public ViewHolder(View view, int position) {
            super(view);

            if (layoutId == R.layout.adapter_photo_print) {



                /*----------------------- view0 items -------------------------*/
                img = view.findViewById(R.id.img);
                // The title is shown in the view with id txtCount.
                txtTitle = view.findViewById(R.id.txtCount);
                txtDesc = view.findViewById(R.id.txtDesc);

                linearStart = view.findViewById(R.id.linearStart);
                layCard = view.findViewById(R.id.layCard);

                // The font is applied once per created holder, not on each bind, and it persists
                // when the holder is recycled.
                G.overrideFonts(G.context,txtTitle,"iran_sans_b");
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference and redraws every card.
     */
    public void notifyAdapter(ArrayList<PhotoPrint> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (layoutId == R.layout.adapter_photo_print) {

            try {

            /*------------------------------ list items -----------------------------*/
                PhotoPrint photoPrint = items.get(position);

                holder.txtTitle.setText(photoPrint.title);
                holder.txtDesc.setText(photoPrint.desc);


                // Loads asynchronously into img; Picasso cancels an earlier pending request for
                // the same ImageView when a recycled holder is rebound.
                Picasso.with(G.context)
                        .load(photoPrint.imageId)
                        .into(holder.img);


                holder.layCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured when this row was bound, and it changes
                        // only when the row is bound again.
                        onItemClickListener.setOnItemClickListener(position);
                    }
                });

            } catch (Exception e) {
                // A missing view or a failed load setup is printed and the card keeps its earlier
                // content.
                e.printStackTrace();
            }
        }
    }


}
