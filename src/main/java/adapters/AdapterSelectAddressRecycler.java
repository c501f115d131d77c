/*
 * Lists address contacts with name, address line and optional postal code, phone and mobile, and
 * tracks a single checked row as the selected address. The selection is kept in three static
 * fields shared by every instance: the checked row's checkbox, its delete button and its position.
 * onBindViewHolder restores each row from selectedPosition and installs a checkbox listener that
 * moves the selection. Delete and edit taps are forwarded to listener with the row's bind-time
 * position. The selected row's delete button is hidden, and when editable is false, delete and
 * edit are hidden on every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;

import java.util.ArrayList;

import models.Contact;

public class AdapterSelectAddressRecycler<T> extends RecyclerView.Adapter<AdapterSelectAddressRecycler<T>.ViewHolder> {
    public ArrayList<T> items;
    public int layoutId;
    public View view;
    public OnItemSelectListener listener;
    /**
     * showCheckBox only decides whether the checkbox is visible; editable false keeps delete and
     * edit hidden on every row, including after a selection change.
     */
    public boolean showCheckBox = false, editable = true;
    /**
     * selectedDeleteButton and selectedCheckBox are always set and cleared together, so a non-null
     * checkbox means the button is non-null too; being static, they are shared by every adapter
     * instance.
     */
    public static Button selectedDeleteButton;
    public static CheckBox selectedCheckBox;
    /**
     * Not reset when the checked row is unchecked, so it still names the last selected row.
     */
    public static int selectedPosition;

    public interface OnItemSelectListener {
        void setOnItemSelectListener(int position);

        void onDeleteButtonClickListener(int position);

        void onEditButtonClickListener(int position);
    }

    public AdapterSelectAddressRecycler(Context context, ArrayList<T> items, int layoutId,
                                        OnItemSelectListener listener, boolean showCheckBox, boolean editable) {
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
        this.showCheckBox = showCheckBox;
        this.editable = editable;
        // A new list starts with its first address selected, as the caller's own index does.
        selectedPosition = 0;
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
        if (layoutId == R.layout.adapter_select_address) {
            try {
                final Contact contact = (Contact) items.get(position);

                //Set checkbox and delete button
                holder.checkBox.setOnCheckedChangeListener(null);
                //Apply selected address
                if (position == selectedPosition) {
                    //Also set delete button invisible and checkbox selected
                    holder.btnDelete.setVisibility(View.GONE);
                    // The old listener was detached just above, so setting the checked state while
                    // restoring the row does not run the selection logic left from the row this
                    // recycled holder showed before.
                    holder.checkBox.setChecked(true);

                    // The row at the tracked position becomes the tracked selection on bind,
                    // and its contact is marked 1.
                    selectedDeleteButton = holder.btnDelete;
                    selectedCheckBox = holder.checkBox;
                    // Recording the views again here keeps the static references on whichever
                    // recycled holder now shows the selected row.
                    selectedPosition = position;
                    contact.setSelected(1);
                } else {
                    //Otherwise show delete button and deselect checkbox
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(false);
                    contact.setSelected(0);
                }

                // Example: with rows 0 to 2 and row 0 selected, checking row 2 tells listener 2,
                // unchecks row 0's box, marks contact 0 as 0 and contact 2 as 1, and sets
                // selectedPosition to 2.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {

                            // pass change to listener
                            listener.setOnItemSelectListener(position);
                            // uncheck previously checked position
                            if (selectedCheckBox != null) {
                                selectedDeleteButton.setVisibility(View.VISIBLE);
                                // Unchecking the old box runs its own listener at once, and that
                                // listener's else branch shows its delete button and nulls both
                                // static views; the new row's views are assigned only after this,
                                // so that clearing does not wipe them.
                                selectedCheckBox.setChecked(false);
                                ((Contact) items.get(selectedPosition)).setSelected(0);

                            }

                            //Set current checked item invisible delete button
                            holder.btnDelete.setVisibility(View.GONE);
                            contact.setSelected(1);
                            // save changes and change current checked member position
                            selectedDeleteButton = holder.btnDelete;
                            selectedCheckBox = holder.checkBox;
                            selectedPosition = position;

                        } else {
                            // Reached when a checked row is unchecked, by the user or by the call
                            // above; selectedPosition is left as it was.
                            holder.btnDelete.setVisibility(View.VISIBLE);
                            selectedDeleteButton = null;
                            selectedCheckBox = null;
                            contact.setSelected(0);
                        }

                        // Applied after either branch, because both branches above may have made
                        // the delete button visible.
                        if (!editable) {
                            holder.btnDelete.setVisibility(View.GONE);
                        }
                    }
                });

                // A hidden checkbox still holds its state, and the selected row is still marked.
                if (showCheckBox) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                if (!editable) {
                    holder.btnDelete.setVisibility(View.GONE);
                    holder.btnEdit.setVisibility(View.GONE);
                }

                holder.txtName.setText(contact.getName());
                holder.txtAddress.setText(contact.getLine1());

                //Show postal code
                if (!contact.getPoCode().equals("")) {
                    // Postal code, phone and mobile each show a localized label followed by the
                    // value, and each is hidden when its value is the empty string.
                    holder.txtPostalCode.setText(G.context.getString(R.string.adapter_address_postalCode) + " " + contact.getPoCode());
                    holder.txtPostalCode.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPostalCode.setVisibility(View.GONE);
                }

                //Show phone
                if (!contact.getPhone().equals("")) {
                    holder.txtPhone.setText(G.context.getString(R.string.adapter_address_phone) + " " + contact.getPhone());
                    holder.txtPhone.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPhone.setVisibility(View.GONE);
                }

                //Show mobile
                if (!contact.getMobile().equals("")) {
                    holder.txtMobile.setText(G.context.getString(R.string.adapter_address_mobile) + " " + contact.getMobile());
                    holder.txtMobile.setVisibility(View.VISIBLE);
                } else {
                    holder.txtMobile.setVisibility(View.GONE);
                }

                //Handle other delete and edit button clicks(selection is handled in checked change listener)
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete and edit share one listener and are told apart by view id; the
                        // position passed on is the one captured at bind time.
                        switch (((Button) v).getId()) {
                            case R.id.btnDelete:
                                listener.onDeleteButtonClickListener(position);
                                break;

                            case R.id.btnEdit:
                                listener.onEditButtonClickListener(position);
                                break;
                        }

                    }
                };

                holder.btnDelete.setOnClickListener(onClickListener);
                holder.btnEdit.setOnClickListener(onClickListener);

            } catch (Exception e) {
                // Any exception while binding is printed, and the rest of the row is left as it
                // was.
                e.printStackTrace();
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutId == R.layout.adapter_select_address)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_address, parent, false);

        return new ViewHolder(view, viewType);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public TextView txtName, txtAddress, txtPostalCode, txtPhone, txtMobile;
        public CheckBox checkBox;
        public Button btnDelete, btnEdit;

        public ViewHolder(View itemView, int itemType) {
            super(itemView);

            if (layoutId == R.layout.adapter_select_address) {
                layHolder = (LinearLayout) itemView.findViewById(R.id.layHolder);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                txtPostalCode = (TextView) itemView.findViewById(R.id.txtPostalCode);
                txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);
                txtMobile = (TextView) itemView.findViewById(R.id.txtMobile);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
                btnEdit = (Button) itemView.findViewById(R.id.btnEdit);
            }
        }

    }
}
