/*
 * Lists the photos of a pre-order as cards. Each card shows the image sized to its print ratio, a
 * price, the print size, a crop status, a paper choice between two tick icons, and a warning when
 * the original is too small for its print size. onBindViewHolder fills a card from its ImageItem
 * and wires its buttons. The paper buttons change the item's paper type in place, set
 * G.editPreOrders and re-run bindPrice, while crop and delete go to the OnItemClickListener,
 * delete only after a confirmation dialog. Inflation, holder lookups and binding all happen only
 * when layoutId is the chassis layout.
 */
package adapters;

import activities.ActivityOrder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;

import dialogs.DialogWarning;

import handlers.HandlerPrintSize;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import models.ImageItem;

public class AdapterPreOrderChassisRecycler extends RecyclerView.Adapter<AdapterPreOrderChassisRecycler.ViewHolder> {

    /**
     * Used to read strings and as the Glide context for image loads.
     */
    public ActivityOrder activity;
    public ArrayList<ImageItem> items;
    /**
     * Compared with the chassis layout in onCreateViewHolder, the holder constructor and
     * onBindViewHolder.
     */
    public int layoutId;
    public OnItemClickListener listener;
    public View rowView;

    /**
     * Each method receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {

        void setOnItemCropClickListener(int pos);

        void setOnItemDeleteClickListener(int pos);

        void setOnItemMateClickListener(int pos);

        void setOnItemShinyClickListener(int pos);

    }

    /**
     * Keeps the caller's list, so the paper buttons change the caller's own ImageItem objects.
     */
    public AdapterPreOrderChassisRecycler(ActivityOrder activity, ArrayList<ImageItem> items, int layoutId, OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void notifyAdapter(ArrayList<ImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override

    public void onBindViewHolder(final AdapterPreOrderChassisRecycler.ViewHolder holder, final int position) {

        Log.i("LOG", "" + position);

        if (layoutId == R.layout.adapter_pre_order_chassis) {

            try {

                final ImageItem imageItem = items.get(position);

                String url = imageItem.getImagePath();

                // Paper type 0 counts as unset and is replaced with 4, which also writes that
                // default back into the item.
                if (imageItem.getPaperType() == 0)
                    imageItem.setPaperType(4);

                // Type 4 ticks the mate icon, while types 5 and 6 both tick the shiny icon.
                if (imageItem.getPaperType() == 4) {

                    holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick_selected);
                    holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick);
                } else if (imageItem.getPaperType() == 5 || imageItem.getPaperType() == 6) {

                    holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick);
                    holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick_selected);
                }

                if (imageItem.isCropped()) {

                    holder.layStatusDone.setVisibility(View.VISIBLE);
                    holder.layStatusWarning.setVisibility(View.GONE);
                } else {

                    holder.layStatusDone.setVisibility(View.GONE);
                    holder.layStatusWarning.setVisibility(View.VISIBLE);
                }

                // The price depends on the paper type, so it is set only after the default above
                // has been applied.
                bindPrice(holder, imageItem);

                holder.txtSize.setText("( " + G.context.getResources().getString(R.string.adapter_pre_order_size) + " " + imageItem.getSizeTitle() + " )");

                // Print sizes 1, 4 and 5 label the shiny option with mil_16; every other size uses
                // mil_30.
                if (imageItem.getPrintSize() == 1 || imageItem.getPrintSize() == 5 || imageItem.getPrintSize() == 4)
                    holder.txtShiny.setText(activity.getString(R.string.mil_16));
                else
                    holder.txtShiny.setText(activity.getString(R.string.mil_30));

                int width;
                int height;
                // The digits of the size title give the two sides, split by digit count: 2 digits
                // as 1+1 ("57" gives 5 and 7), 3 as 2+1 ("108" gives 10 and 8), 4 as 2+2 ("1318"
                // gives 13 and 18), and anything else as 3+2 ("10070" gives 100 and 70).
                if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 2) {

                    width = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(0, 1));
                    height = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(1, 2));
                } else if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 3) {

                    width = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    height = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(2, 3));
                } else if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 4) {

                    width = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    height = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(2, 4));
                } else {

                    // With 0 or 1 digit, substring throws here and the catch below ends binding of
                    // this row.
                    width = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(0, 3));
                    height = Integer.parseInt(imageItem.getSizeTitle().replaceAll("\\D+", "").substring(3, 5));
                }

                // Orders the two sides so the image box is always landscape, whichever way round
                // the title lists them.
                int tempLong;
                int tempShort;
                tempShort = width;
                tempLong = height;

                if (width > height) {

                    tempShort = height;
                    tempLong = width;
                }

                // The height is G.screenWidth less 72, times the short side over the long side.
                // Multiplying first keeps the integer division exact enough: a width of 1080 with
                // sides 13 and 18 gives 1008 * 13 / 18 = 728.
                holder.image.getLayoutParams().height = (G.screenWidth - 72) * tempShort / tempLong;

                if (imageItem.isCropped()) {

                    // The cropped bitmap is turned into PNG bytes so it can be decoded into a new
                    // bitmap for the orientation check, or handed to Glide as bytes.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    imageItem.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);

                    Bitmap imageBitmap = decodeBitmap(bos.toByteArray());

                    // Crops taller than wide by more than 10 px get a -90 degree turn so they fill
                    // the landscape box; near-square and wide crops go through Glide unrotated.
                    if (imageBitmap.getHeight() > imageBitmap.getWidth() && Math.abs(imageBitmap.getHeight() - imageBitmap.getWidth()) > 10) {

                        // Cancels any Glide load still pending on this reused view, so that load
                        // cannot later replace the bitmap set directly below.
                        Glide.clear(holder.image);
                        holder.image.setImageBitmap(rotateBitmap(imageBitmap, -90));
                    } else {

                        Glide.with(activity)
                                .load(bos.toByteArray())
                                .asBitmap()
                                .error(R.drawable.image_placeholder)
                                .into(holder.image);
                    }
                    // FIT_XY stretches the crop to the computed box; uncropped images use
                    // CENTER_CROP instead.
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {

                    Glide.with(activity)
                            .load(url)
                            .fitCenter()
                            .error(R.drawable.image_placeholder)
                            .into(holder.image);

                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Listeners capture imageItem and position from this bind; the paper buttons
                // update the item, icons and price directly without a rebind.
                holder.imgMate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        G.editPreOrders = true;
                        imageItem.setPaperType(4);
                        holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick_selected);
                        holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick);
                        listener.setOnItemMateClickListener(position);
                        bindPrice(holder, imageItem);
                    }
                });

                holder.imgShiny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        G.editPreOrders = true;

                        // Print size 3 ignores taps on the shiny option; sizes 1 and 4 get paper
                        // type 5, and any other size gets 6.
                        if (imageItem.getPrintSize() != 3) {

                            if (imageItem.getPrintSize() == 1 || imageItem.getPrintSize() == 4)
                                imageItem.setPaperType(5);
                            else
                                imageItem.setPaperType(6);

                            holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick);
                            holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick_selected);

                            listener.setOnItemShinyClickListener(position);
                            bindPrice(holder, imageItem);
                        }
                    }
                });

                holder.imgCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.setOnItemCropClickListener(position);
                    }
                });

                // Tapping the image also opens cropping, the same as the crop icon.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.setOnItemCropClickListener(position);
                    }
                });

                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stored in a field so the two listeners built inside this same expression
                        // can reach the dialog to close it.
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                warningDialog.cancelDialog();

                                listener.setOnItemDeleteClickListener(position);
                            }

                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                warningDialog.cancelDialog();
                            }
                        });
                        // The dialog closes only through its two buttons.
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(G.context.getString(R.string.order_warning_delete_photo));
                        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    }
                });

                // Shows the small-picture error when HandlerPrintSize.isValid rejects the original
                // pixel size for this print size as an image product, and hides it otherwise,
                // because holders are reused.
                if (!HandlerPrintSize.isValid(imageItem.getPrintSize(), ImageItem.ProductType.Image,
                        imageItem.getOriginalWidth(), imageItem.getOriginalHeight())) {

                    holder.layError.setVisibility(View.VISIBLE);
                    holder.txtError.setText(activity.getString(R.string.pre_order_small_pic));
                } else
                    holder.layError.setVisibility(View.GONE);


            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the price line from the price label, getPriceTitle for the item's product type, print
     * size and paper type, and the toman label; it is called again after each paper change.
     */
    public final void bindPrice(ViewHolder holder, ImageItem imageItem) {

        holder.txtPrice.setText(G.context.getResources().getString(R.string.adapter_pre_order_price) + " " + imageItem.getPriceTitle(imageItem.getProductType(), imageItem.getPrintSize(), imageItem.getPaperType()) + " " + G.context.getResources().getString(R.string.adapter_pre_order_toman));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the chassis layout is inflated; viewType is passed on but is not used to pick a
        // layout.
        if (layoutId == R.layout.adapter_pre_order_chassis)
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pre_order_chassis, parent, false);

        return new ViewHolder(rowView, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView imgCrop;
        public ImageView imgDelete;
        public TextView txtMate;
        public TextView txtShiny;
        public ImageView imgMate;
        public ImageView imgShiny;
        public TextView txtPrice;
        public TextView txtSize;
        public LinearLayout layStatusDone;
        public LinearLayout layStatusWarning;
        public LinearLayout layError;
        public TextView txtError;

        /**
         * Looks up views only for the chassis layout; for any other layout every field stays null.
         */
        public ViewHolder(View v, int viewType) {

            super(v);

            if (layoutId == R.layout.adapter_pre_order_chassis) {

                image = v.findViewById(R.id.imgBanner);
                imgCrop = v.findViewById(R.id.imgCrop);
                imgDelete = v.findViewById(R.id.imgDelete);
                txtMate = v.findViewById(R.id.txtMate);
                txtShiny = v.findViewById(R.id.txtShiny);
                imgMate = v.findViewById(R.id.imgMate);
                imgShiny = v.findViewById(R.id.imgShiny);
                txtPrice = v.findViewById(R.id.txtPrice);
                txtSize = v.findViewById(R.id.txtSize);
                layStatusDone = v.findViewById(R.id.layStatusDone);
                layStatusWarning = v.findViewById(R.id.layStatusWarning);
                layError = v.findViewById(R.id.layError);
                txtError = v.findViewById(R.id.txtError);
            }
        }
    }

    /**
     * The delete-confirmation dialog opened most recently; each delete tap replaces it.
     */
    public DialogWarning warningDialog;

    /**
     * Returns null for a null array, and BitmapFactory also returns null when the bytes cannot be
     * decoded.
     */
    public final Bitmap decodeBitmap(byte[] array) {

        return array != null ? BitmapFactory.decodeByteArray(array, 0, array.length) : null;
    }

    /**
     * Rotates by direction degrees with filtering; a quarter turn swaps the sides, so 800x1200
     * becomes 1200x800.
     */
    public static Bitmap rotateBitmap(Bitmap original, int direction) {

        Matrix matrix = new Matrix();
        matrix.postRotate(direction);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Scales each side to a third using integer division, so 3000x2000 becomes 1000x666.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {

        int width = bm.getWidth() / 3;
        int height = bm.getHeight() / 3;

        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
