/*
 * Lists saved contacts, showing name, phone and first address line, with edit and delete icons
 * that report the row position to an OnItemSelectListener. Holder lookup, inflation and binding
 * all depend on layoutResId being item_edit_addresses_recycler, and with any other id no row views
 * are looked up or bound. Phone and address text go through PersianNumericConvertor before
 * display.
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

import helpers.PersianNumericConvertor;

import java.util.ArrayList;

import models.Contact;

public class AdapterEditAddressRecycler<T> extends RecyclerView.Adapter<AdapterEditAddressRecycler<T>.ViewHolder> {

    public Context context;
    public View inflatedView;
    public ArrayList<T> items;
    /**
     * Layout chosen by the caller; the holder, onCreateViewHolder and onBindViewHolder all compare
     * it against item_edit_addresses_recycler.
     */
    public int layoutResId;
    public OnItemSelectListener listener;

    /**
     * Delete and edit callbacks get the position the row had when it was bound.
     */
    public interface OnItemSelectListener {
        void setOnDeleteClickListener(int position);

        void setOnEditClickListener(int i);

        void setOnItemSelectListener(int i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteIcon;
        public ImageView editIcon;
        public TextView txtAddress;
        public TextView txtName;
        public TextView txtPhoneNumber;

        public ViewHolder(View itemView, int i) {
            super(itemView);
            if (AdapterEditAddressRecycler.this.layoutResId == R.layout.item_edit_addresses_recycler) {
                // The name field is found under the txtDate id in this layout.
                this.txtName = (TextView) itemView.findViewById(R.id.txtDate);
                this.txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                this.txtPhoneNumber = (TextView) itemView.findViewById(R.id.txtPhoneNumber);
                this.editIcon = (ImageView) itemView.findViewById(R.id.imgEdit);
                this.deleteIcon = (ImageView) itemView.findViewById(R.id.imgDelete);
            }
        }
    }

    public AdapterEditAddressRecycler(Context context, ArrayList<T> items, int layoutResId, OnItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void notifyAdapter(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (this.layoutResId == R.layout.item_edit_addresses_recycler) {
            try {
                // Unchecked cast; a non-Contact item throws and is only logged by the catch.
                Contact address = (Contact) this.items.get(position);
                // A null field is skipped, so that view keeps the text it already had, including
                // text from a recycled row.
                if (address.getName() != null) {
                    holder.txtName.setText(address.getName());
                }
                if (address.getPhone() != null) {
                    // Converts digits in the phone for display; the Contact itself is left
                    // unchanged.
                    holder.txtPhoneNumber.setText(PersianNumericConvertor.engToPersian(address.getPhone(), this.context));
                }
                if (address.getLine1() != null) {
                    holder.txtAddress.setText(PersianNumericConvertor.engToPersian(address.getLine1(), this.context));
                }
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdapterEditAddressRecycler.this.listener.setOnDeleteClickListener(position);
                    }
                });
                holder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdapterEditAddressRecycler.this.listener.setOnEditClickListener(position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation only happens for the address layout.
        if (this.layoutResId == R.layout.item_edit_addresses_recycler) {
            this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_addresses_recycler, parent, false);
        }
        return new ViewHolder(this.inflatedView, viewType);
    }
}
