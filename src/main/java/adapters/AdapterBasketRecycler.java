/*
 * Shows basket order rows in a RecyclerView. Position 0 is inflated from a header layout whose add
 * button returns to the main screen, and every other position uses the basket row layout. Each row
 * shows a thumbnail, title, quantity, unit fee and fee times quantity, and its delete, up and down
 * buttons share one click listener. A delete goes through a confirmation dialog before the host's
 * ButtonClickListener gets the position. Quantity clicks change the OrderRow in place, tell the
 * host the direction, and redraw the count and total. Binding position 0 runs the header step and
 * then the same row step inside the try block.
 */
package adapters;

import activities.ActivityMain;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialogs.DialogWarning;

import helpers.NumberSepratorHelper;

import java.util.ArrayList;

import models.OrderRow;

public class AdapterBasketRecycler extends RecyclerView.Adapter<AdapterBasketRecycler.ViewHolder> {

    /**
     * Holds the latest delete confirmation dialog so its own button listeners can cancel it; a new
     * dialog replaces it on each delete click.
     */
    public DialogWarning warningDialog;
    public Context context;
    /**
     * Last view inflated by onCreateViewHolder; every call overwrites it, so it only refers to the
     * newest holder's view.
     */
    public View inflatedView;
    /**
     * Kept by reference, so quantity clicks mutate the caller's OrderRow objects directly.
     */
    public ArrayList<OrderRow> items;
    public ButtonClickListener listener;

    /**
     * onCountChange gets the bind-time position, the new quantity, and a type of 0 for a decrease
     * or 1 for an increase.
     */
    public interface ButtonClickListener {
        void onRemoveButtonClickListener(int position);

        void onCountChange(int position, int countNumber, int type);
    }

    /**
     * Keeps the list and listener as given; context is read later for the last-row padding
     * dimension.
     */
    public AdapterBasketRecycler(Context context, ArrayList<OrderRow> items, int i, ButtonClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ArrayList<OrderRow> getItems() {
        return this.items;
    }

    /**
     * Replaces the list reference and redraws every row, so a change in row count is covered by
     * the full refresh.
     */
    public void notifyAdapter(ArrayList<OrderRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header step for position 0 only: sets the header label and wires its add button; the row
        // binding below still runs for this position.
        if (position == 0) {
            holder.txtHeaderAdd.setText(R.string.adapter_header_add_to_basket);
            View.OnClickListener headerAddListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casts the clicked view to Button, and only the header add id opens the main
                    // activity.
                    if (((Button) view).getId() == R.id.btnHeaderAdd) {
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        // new task, clearing the existing back stack
                        intent.setFlags(268468224);
                        G.currentActivity.startActivity(intent);
                        // Finishing the current screen after the start keeps it from being
                        // returned to.
                        G.currentActivity.finish();
                    }
                }
            };
            holder.btnHeaderAdd.setOnClickListener(headerAddListener);
        }
        try {
            // Applies the font to the row container before any text is set.
            G.overrideFonts(G.context, holder.layHolder, "iran_sans");
            // Unchecked cast: a non-OrderRow or out-of-range position throws, and the catch below
            // logs it and leaves the holder partly bound.
            final OrderRow row = (OrderRow) this.items.get(position);
            final int fee = row.getFee();
            // Shows a half-size thumbnail first, cross-fades into the full image, and caches both
            // source and resized images on disk.
            Glide.with(G.context).load(row.getThumbnailUrl()).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgThumb);
            holder.txtTitle.setText(row.getTitle());
            holder.txtItemCount.setText(row.getQtty() + "");
            holder.txtPrice.setText(NumberSepratorHelper.seprate(fee) + " " + G.context.getResources().getString(R.string.basket_toman));
            // Total is qtty times fee, e.g. 3 at 12000 gives 36000, passed through
            // NumberSepratorHelper and suffixed with the currency string.
            holder.txtPriceAll.setText(NumberSepratorHelper.seprate(row.getQtty() * fee) + " " + G.context.getResources().getString(R.string.basket_toman));
            // One listener serves delete, up and down; it captures row, fee, holder and the
            // bind-time position, so callbacks report the position the row had when it was last
            // bound.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (((Button) view).getId()) {
                        case R.id.btnDelete:
                            // The first listener (OK) cancels the dialog and asks the host to
                            // remove the row; the second only cancels. The removal itself happens
                            // in the host.
                            AdapterBasketRecycler.this.warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AdapterBasketRecycler.this.warningDialog.cancelDialog();
                                    AdapterBasketRecycler.this.listener.onRemoveButtonClickListener(position);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AdapterBasketRecycler.this.warningDialog.cancelDialog();
                                }
                            });
                            // Touches outside do not dismiss it, so the user has to choose a
                            // button.
                            AdapterBasketRecycler.this.warningDialog.setCanceledOnTouchOutside(false);
                            AdapterBasketRecycler.this.warningDialog.setWarningText(G.context.getString(R.string.dialog_warning_delete_basket_item));
                            AdapterBasketRecycler.this.warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                            AdapterBasketRecycler.this.warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                            AdapterBasketRecycler.this.warningDialog.show();
                            return;
                        case R.id.btnDown:
                            // Quantity never goes below 1 here; at 1 a down click does nothing, so
                            // removal is only reachable through delete.
                            if (row.getQtty() > 1) {
                                // Puts progress bars in place of the count and total and disables
                                // the button before the host is notified.
                                holder.prgItemCount.setVisibility(View.VISIBLE);
                                holder.txtItemCount.setVisibility(View.GONE);
                                holder.btnDown.setEnabled(false);
                                holder.prgPriceAll.setVisibility(View.VISIBLE);
                                holder.txtPriceAll.setVisibility(View.GONE);
                                // The row is updated before the callback, so the host sees the new
                                // quantity both in the argument and in its list.
                                row.setQtty(row.getQtty() - 1);
                                AdapterBasketRecycler.this.listener.onCountChange(position, row.getQtty(), 0);
                                holder.txtItemCount.setText(row.getQtty() + "");
                                holder.txtPriceAll.setText("" + NumberSepratorHelper.seprate(row.getQtty() * fee));
                                return;
                            }
                            return;
                        case R.id.btnUp:
                            holder.prgItemCount.setVisibility(View.VISIBLE);
                            holder.txtItemCount.setVisibility(View.GONE);
                            holder.btnUp.setEnabled(false);
                            holder.prgPriceAll.setVisibility(View.VISIBLE);
                            holder.txtPriceAll.setVisibility(View.GONE);
                            // No upper bound is checked on an increase.
                            row.setQtty(row.getQtty() + 1);
                            AdapterBasketRecycler.this.listener.onCountChange(position, row.getQtty(), 1);
                            holder.txtItemCount.setText(row.getQtty() + "");
                            holder.txtPriceAll.setText(NumberSepratorHelper.seprate(row.getQtty() * fee) + " " + G.context.getResources().getString(R.string.basket_toman));
                            return;
                        default:
                            return;
                    }
                }
            };
            holder.btnDelete.setOnClickListener(listener);
            holder.btnUp.setOnClickListener(listener);
            holder.btnDown.setOnClickListener(listener);
            // The last row gets bottom padding of twice edt_height, e.g. 48px becomes 96px.
            if (position == this.items.size() - 1) {
                holder.itemView.setPadding(0, 0, 0, (int) (this.context.getResources().getDimension(R.dimen.edt_height) * 2.0f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout and ViewHolder0; every other type gets the basket row
        // layout.
        if (viewType != 0) {
            this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_basket, parent, false);
            return new ViewHolder(this.inflatedView, viewType);
        }
        this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_header_add, parent, false);
        return new ViewHolder0(this.inflatedView, viewType);
    }

    /**
     * Row holder; the header fields stay null here and are filled only by ViewHolder0.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public Button btnDelete;
        public Button btnDown;
        public Button btnHeaderAdd;
        public Button btnUp;
        public ImageView imgThumb;
        public FrameLayout layHeaderAdd;
        public LinearLayout layHolder;
        public ProgressBar prgItemCount;
        public ProgressBar prgPriceAll;
        public TextView txtHeaderAdd;
        public TextView txtItemCount;
        public TextView txtPrice;
        public TextView txtPriceAll;
        public TextView txtTitle;

        public ViewHolder(View itemView, int i) {
            super(itemView);
            this.layHolder = (LinearLayout) itemView.findViewById(R.id.layHolder);
            this.imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            this.btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            this.txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            this.btnUp = (Button) itemView.findViewById(R.id.btnUp);
            this.txtItemCount = (TextView) itemView.findViewById(R.id.txtItemCount);
            this.btnDown = (Button) itemView.findViewById(R.id.btnDown);
            this.txtPriceAll = (TextView) itemView.findViewById(R.id.txtPriceAll);
            this.prgItemCount = (ProgressBar) itemView.findViewById(R.id.prgItemCount);
            this.prgPriceAll = (ProgressBar) itemView.findViewById(R.id.prgPriceAll);
        }
    }

    /**
     * Header holder; the superclass lookups also run on the header layout, and findViewById gives
     * null for any row id that layout lacks.
     */
    public class ViewHolder0 extends ViewHolder {
        public ViewHolder0(View itemView, int i) {
            super(itemView, i);
            this.layHeaderAdd = (FrameLayout) itemView.findViewById(R.id.layHeaderAdd);
            this.btnHeaderAdd = (Button) itemView.findViewById(R.id.btnHeaderAdd);
            this.txtHeaderAdd = (TextView) itemView.findViewById(R.id.txtHeaderAdd);
        }
    }
}
