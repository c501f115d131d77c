/*
 * Binds offer rows for the adapter_offer layout only. Each row shows a title, a discount-code
 * line, an expiration line and a logo loaded with Glide. Tapping a row sends its Offer to
 * itemClickListener. Offers whose type is exactly "COUPON" also show the code and a copy button,
 * which puts the code on the clipboard and shows a toast. notifyAdapter replaces the list and
 * redraws every row.
 */
package adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import models.Offer;

@SuppressWarnings("unchecked")
public class AdapterOffer<T> extends RecyclerView.Adapter<AdapterOffer<T>.ViewHolder> {

    /**
     * Elements are cast to Offer when bound. A failed cast is caught and printed.
     */
    public ArrayList<T> items;
    public int layoutId;
    public final OnItemClickListener itemClickListener;
    public View layoutView;

    public interface OnItemClickListener {
        void onItemClick(Offer item);
    }

    public AdapterOffer(ArrayList<T> list, int layoutId, OnItemClickListener itemClickListener) {
        this.items = list;
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference and redraws all rows.
     */
    public void notifyAdapter(ArrayList<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (layoutId == R.layout.adapter_offer)
        {
            try{
                final Offer offer = (Offer) items.get(position);

                // The match is exact and case-sensitive, so "coupon" hides the code. A null type
                // throws and is caught, so the row is left unbound.
                if(!offer.getType().equals("COUPON")){
                    holder.btnCopy.setVisibility(View.GONE);
                    holder.txtCode.setVisibility(View.GONE);
                }else{
                    holder.btnCopy.setVisibility(View.VISIBLE);
                    holder.txtCode.setVisibility(View.VISIBLE);
                }

                holder.txtTitle.setText(offer.getTitle());
                // The code text is set even when it is hidden, so it is correct if the view is
                // recycled for a coupon.
                holder.txtCode.setText(G.context.getString(R.string.adapter_offer_discount_code) + " " + offer.getCode());
                holder.txtDate.setText(G.context.getString(R.string.adapter_offer_expiration_date) + " " + offer.getExpirationDatePersian());

                // Loads a half-size thumbnail first, then cross-fades to the full logo. Both the
                // source and the transformed image are cached on disk.
                Glide.with(G.context)
                    .load(offer.getLogoUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgThumb);

                // The listener is reattached on every bind so that recycled rows report their
                // current offer.
                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(offer);
                    }
                });

                // Created on every bind so that it captures this row's offer.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button btn = (Button) v;
                        // The id check passes for every tap here, because this listener is only
                        // attached to btnCopy.
                        if(btn.getId() == R.id.btnCopy)
                        {
                            ClipboardManager clipboard = (ClipboardManager) G.context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Only the bare code is copied. "InviteLink" is just the clip's label.
                            ClipData clip = ClipData.newPlainText("InviteLink", offer.getCode());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(G.context, R.string.adapter_offer_success_copy, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                holder.btnCopy.setOnClickListener(listener);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With any other layoutId no view is inflated, and the holder reuses whatever layoutView
        // already held.
        if(layoutId == R.layout.adapter_offer)
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_offer, parent, false);
        return new ViewHolder(layoutView, viewType);
    }

    /**
     * This is an inner class so that it can read layoutId when finding its views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layHolder;
        public ImageView imgThumb;
        public TextView txtTitle;
        public TextView txtCode;
        public TextView txtDate;
        public Button btnCopy;

        public ViewHolder(final View itemView, final int viewType) {
            super(itemView);

            if(layoutId == R.layout.adapter_offer)
            {
                layHolder = itemView.findViewById(R.id.layHolder);
                imgThumb = itemView.findViewById(R.id.imgThumb);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtCode = itemView.findViewById(R.id.txtCode);
                txtDate = itemView.findViewById(R.id.txtDate);
                btnCopy = itemView.findViewById(R.id.btnCopy);
            }
        }
    }

}
