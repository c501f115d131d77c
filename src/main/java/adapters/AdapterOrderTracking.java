/*
 * Shows a list of invoices in a RecyclerView, one row per item, and reports a tapped row's Invoice
 * to the caller. The adapter is generic in T, but binding casts every item to Invoice, so the list
 * must hold Invoice objects. Work happens only when layoutId is the order-tracking layout.
 * onCreateViewHolder inflates a row, the ViewHolder looks up its three text views and holder, and
 * onBindViewHolder fills them from the item at that position. notifyAdapter swaps in a new list
 * and redraws every row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;

import java.util.ArrayList;

import models.Invoice;

public class AdapterOrderTracking<T> extends RecyclerView.Adapter<AdapterOrderTracking<T>.ViewHolder> {

    /**
     * The rows shown; its size is the row count, and notifyAdapter replaces the reference.
     */
    public ArrayList<T> items;
    /**
     * Layout chosen by the caller; rows are inflated, looked up and bound only when it equals
     * R.layout.adapter_order_tracking.
     */
    public int layoutId;
    /**
     * Last row inflated by onCreateViewHolder; the new ViewHolder is built from this field rather
     * than from a local.
     */
    public View inflatedView;
    /*----------------------------------------------- itemClicks ---------------------------------------------------------*/
    public final OnItemClickListener onItemClickListener;

    /*----------------------------------------------- viewHolder ---------------------------------------------------------*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        /*----------------------- view0 items -------------------------*/
        public LinearLayout layHolder;
        public TextView txtDate;
        public TextView txtId;
        public TextView txtStatus;

        public ViewHolder(View view, int position) {
            super(view);

            // The lookups run only for the order-tracking layout; for any other layout all four
            // view fields stay null.
            if (layoutId == R.layout.adapter_order_tracking) {

                /*----------------------- view0 items -------------------------*/
                layHolder = view.findViewById(R.id.layHolder);
                txtDate = view.findViewById(R.id.txtDate);
                txtId = view.findViewById(R.id.txtId);
                txtStatus = view.findViewById(R.id.txtStatus);
            }
        }
    }

    /*------------------------------------------- layout itemClick interface -----------------------------------------------------*/
    public interface OnItemClickListener {
        void onItemClick(Invoice invoice);
    }

    /*------------------------------------------- adapter constructor -----------------------------------------------------*/
    public AdapterOrderTracking(ArrayList<T> items, int layoutId, OnItemClickListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.onItemClickListener = listener;
    }

    /*------------------------------------------- adapter itemCount -----------------------------------------------------*/
    @Override
    public int getItemCount() {
        return items.size();
    }

    /*------------------------------------------- set adapter list -----------------------------------------------------*/
    public void notifyAdapter(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*------------------------------------------- adapter bindViews -----------------------------------------------------*/
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (layoutId == R.layout.adapter_order_tracking) {

            // A failed cast to Invoice or a missing view throws inside this block; the exception
            // is printed and the row keeps whatever it showed before.
            try {

            /*------------------------------ list items -----------------------------*/
                final Invoice invoice = (Invoice) items.get(position);

                holder.txtDate.setText(invoice.getPersianCreationDate());

                // String.valueOf turns the numeric id into text; passing an int straight to
                // setText would be read as a string resource id.
                holder.txtId.setText(String.valueOf(invoice.getId()));

                holder.txtStatus.setText(invoice.getStatusName());
                // Statuses 6, 14 and 15 set red, green and blue text; any other status leaves the
                // TextView's current color unchanged.
                switch (invoice.getStatus()) {

                    case 6:
                        holder.txtStatus.setTextColor(G.context.getResources().getColor(R.color.colorTextRed));
                        break;

                    case 14:
                        holder.txtStatus.setTextColor(G.context.getResources().getColor(R.color.colorTextGreen));
                        break;

                    case 15:
                        holder.txtStatus.setTextColor(G.context.getResources().getColor(R.color.colorTextBlue));
                        break;
                }

                // The click listener captures this row's Invoice, so a tap passes that object
                // itself rather than a position.
                holder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(invoice);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*------------------------------------------- adapter onViewCreate -----------------------------------------------------*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutId == R.layout.adapter_order_tracking) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_tracking, parent, false);
        }
        // viewType is handed over as the holder's position argument, which the constructor does
        // not read.
        return new ViewHolder(inflatedView, viewType);
    }

}
