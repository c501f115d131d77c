/*
 * Binds magnet print pre-order items to RecyclerView rows and sends row actions back to the order
 * screen through OnItemClickListener. Each bind reads the item's crop state, price, size title and
 * source dimensions. It sizes the image box from the digits of the size title, then shows the
 * cropped bitmap or loads the image path with Glide. It also flags images too small for the chosen
 * print size. Views are looked up and bound only when layoutId is the adapter_pre_order_magnet
 * layout.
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

public class AdapterPreOrderMagnetRecycler extends RecyclerView.Adapter<AdapterPreOrderMagnetRecycler.ViewHolder> {
    public ActivityOrder activity;
    /**
     * Holds the row view most recently inflated by onCreateViewHolder, which passes it straight
     * into a new ViewHolder.
     */
    public View itemView;
    public int layoutId;
    /**
     * Holds the delete confirmation opened last; its button handlers read this field to close it,
     * so it must be assigned before the dialog is shown.
     */
    public DialogWarning warningDialog;

    // List of Images
    public ArrayList<ImageItem> items;
    /**
     * Receives adapter positions captured when each row was bound, not positions looked up at
     * click time.
     */
    public OnItemClickListener clickListener;

    /**
     * Keeps the given list itself rather than a copy, so later changes made through that reference
     * appear after a notify call.
     */
    public AdapterPreOrderMagnetRecycler(ActivityOrder activity, ArrayList<ImageItem> items, int layoutId, OnItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    /**
     * Each callback gets the position of the row whose control was tapped.
     */
    public interface OnItemClickListener {
        void setOnItemCropClickListener(int position);

        void setOnItemDeleteClickListener(int position);

        void setOnItemMateClickListener(int position);

        void setOnItemShinyClickListener(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, imgCrop, imgDelete, imgMate, imgShiny;
        public TextView txtPrice, txtSize, txtMate, txtShiny;
        public LinearLayout layStatusDone, layStatusWarning, layError;
        public TextView txtError;

        /**
         * viewType is ignored; the fields stay null unless the adapter was built with the magnet
         * layout id.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (layoutId == R.layout.adapter_pre_order_magnet) {
                image = (ImageView) itemView.findViewById(R.id.imgBanner);
                imgCrop = (ImageView) itemView.findViewById(R.id.imgCrop);
                imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
                txtMate = (TextView) itemView.findViewById(R.id.txtMate);
                txtShiny = (TextView) itemView.findViewById(R.id.txtShiny);
                imgMate = (ImageView) itemView.findViewById(R.id.imgMate);
                imgShiny = (ImageView) itemView.findViewById(R.id.imgShiny);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtSize = (TextView) itemView.findViewById(R.id.txtSize);
                layStatusDone = (LinearLayout) itemView.findViewById(R.id.layStatusDone);
                layStatusWarning = (LinearLayout) itemView.findViewById(R.id.layStatusWarning);
                layError = (LinearLayout) itemView.findViewById(R.id.layError);
                txtError = (TextView) itemView.findViewById(R.id.txtError);
            }
        }
    }

    /**
     * Positive degrees rotate clockwise, so -90 turns a 600x800 portrait bitmap into an 800x600
     * landscape one; the final true enables bilinear filtering.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null both for a null array and for bytes BitmapFactory cannot decode.
     */
    public final Bitmap decodeBitmap(byte[] array) {
        Bitmap bitmap = null;
        if (array != null) {
            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        }
        return bitmap;
    }

    /**
     * Builds the price line as localized prefix, price title for the item's product, print size
     * and paper, then the currency word, joined by single spaces.
     */
    public final void bindPrice(ViewHolder holder, ImageItem imageItem) {
        String price = G.context.getResources().getString(R.string.adapter_pre_order_price)
                + " " + imageItem.getPriceTitle(imageItem.getProductType(), imageItem.getPrintSize(), imageItem.getPaperType())
                + " " + G.context.getResources().getString(R.string.adapter_pre_order_toman);
        holder.txtPrice.setText(price);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Integer division shrinks each side to a third, so 1000x751 becomes 333x250; a side under 3
     * px becomes 0, which createScaledBitmap rejects.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = width / 3;
        int newHeight = height / 3;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return resizedBitmap;
    }

    /**
     * Swaps in the new list reference and redraws every row, since no finer change notice is
     * given.
     */
    public void notifyAdapter(ArrayList<ImageItem> newList) {
        this.items = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i("LOG", position + "");

        if (layoutId == R.layout.adapter_pre_order_magnet) {
            // Any exception, for example from an unexpected size title, is caught here, so the row
            // stays partly bound instead of crashing the list.
            try {
                final ImageItem imageItem = items.get(position);
                final String url = imageItem.getImagePath();
                if(imageItem.isCropped()){
                    holder.layStatusDone.setVisibility(View.VISIBLE);
                    holder.layStatusWarning.setVisibility(View.GONE);
                }else {
                    holder.layStatusDone.setVisibility(View.GONE);
                    holder.layStatusWarning.setVisibility(View.VISIBLE);
                }
                bindPrice(holder, imageItem);
                holder.txtSize.setText("( " + G.context.getResources().getString(R.string.adapter_pre_order_size) + " " + imageItem.getSizeTitle() + " )");
                // Split the digits of the size title into its two dimensions
                int widthValue;
                int heightValue;
                // The digit count picks the split. "5x7" gives "57", read as 5 and 7. "13x18"
                // gives "1318", read as 13 and 18. Counts of 0, 1 or otherwise under 5 reach the
                // last branch, where substring throws and the catch below ends the bind.
                if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 2) {
                    widthValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(0, 1));
                    heightValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(1, 2));
                }
                else if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 3) {
                    widthValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(0, 2));
                    heightValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(2, 3));
                }
                else if (imageItem.getSizeTitle().replaceAll("\\D+", "").length() == 4) {
                    widthValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(0, 2));
                    heightValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(2, 4));
                }
                else {
                    widthValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(0, 3));
                    heightValue = Integer.parseInt((imageItem.getSizeTitle().replaceAll("\\D+", "")).substring(3, 5));
                }
                // Swapping so widthValue is the longer side makes the box landscape for any print
                // size; equal sides give a square.
                if (widthValue <= heightValue) {
                    int temp = widthValue;
                    widthValue = heightValue;
                    heightValue = temp;
                }
                // Height is the screen width minus 72 px, scaled by short over long side: a 1080
                // px screen and 13x18 give 1008 * 13 / 18 = 728 px.
                holder.image.getLayoutParams().height = (G.screenWidth - 72) * heightValue / widthValue;

                if(imageItem.isCropped()){
                    // The cropped bitmap is encoded to PNG bytes so the same data can go either to
                    // Glide or to a local decode.
                    ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                    imageItem.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                    //create a byte array from ByteArrayOutputStream
                    byte[] byteArray = bitmapStream.toByteArray();

                    Bitmap btImage = decodeBitmap(byteArray);
                    // Bitmaps taller than wide by more than 10 px are turned a quarter to fit the
                    // landscape box. Glide.clear first cancels any earlier Glide load into this
                    // recycled view, so that load cannot overwrite the bitmap set here. Nearly
                    // square crops go through Glide unrotated.
                    if(btImage.getHeight() > btImage.getWidth() && Math.abs(btImage.getHeight() - btImage.getWidth()) > 10){
                        Glide.clear(holder.image);
                        holder.image.setImageBitmap(rotateBitmap(btImage, -90));
                    }else {
                        Glide.with(activity)
                                .load(byteArray)
                                .asBitmap()
                                .error(R.drawable.image_placeholder)
                                .into(holder.image);
                    }
                    // FIT_XY stretches the cropped image to the exact box computed above.
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                }else {
                    // Without a crop, the image loads from its path and is center-cropped to fill
                    // the box, with a placeholder on load failure.
                    Glide.with(activity)
                            .load(url)
                            .fitCenter()
                            .error(R.drawable.image_placeholder)
                            .into(holder.image);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Listeners are set again on every bind, so a recycled holder always reports the
                // position it was last bound to.
                holder.imgCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.setOnItemCropClickListener(position);
                    }
                });

                // Tapping the picture opens the crop flow, the same as the crop icon.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.setOnItemCropClickListener(position);
                    }
                });

                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons close the dialog, but only the confirm button forwards the
                        // delete; the dialog is attached to G.currentActivity rather than the
                        // adapter's activity.
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                                clickListener.setOnItemDeleteClickListener(position);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                            }
                        });
                        // Outside taps are ignored, so the user must choose one of the two
                        // buttons.
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(G.context.getString(R.string.order_warning_delete_photo));
                        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    }
                });

                // Validity is always checked as a Magnet product against the original pixel size,
                // whatever product type the item holds. A failed check shows the small-picture
                // error row.
                boolean valid = HandlerPrintSize.isValid(imageItem.getPrintSize(), ImageItem.ProductType.Magnet, imageItem.getOriginalWidth(), imageItem.getOriginalHeight());
                if(!valid){
                    holder.layError.setVisibility(View.VISIBLE);
                    holder.txtError.setText(this.activity.getString(R.string.pre_order_small_pic));
                }else {
                    holder.layError.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Errors are only printed, so a failed bind leaves any views not yet set with
                // values from the holder's previous row.
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent's layout params apply while
        // RecyclerView adds the view itself.
        if (layoutId == R.layout.adapter_pre_order_magnet) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pre_order_magnet, parent, false);
        }
        return new ViewHolder(itemView, viewType);
    }
}
