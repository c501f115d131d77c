/*
 * A RecyclerView adapter that shows each pre-order photo as a card with a preview, its size and
 * price, a choice between two paper ticks, a crop status and an error strip. onBindViewHolder
 * takes one ImageItem from the shared items list and corrects its paper type. It sizes the preview
 * from the digits of the size title, loads the picture through Glide or as a rotated bitmap, and
 * wires the click handlers. Those handlers change the ImageItem directly, set G.editPreOrders and
 * pass the bound position to the caller's OnItemClickListener. notifyAdapter swaps the list and
 * rebinds every row.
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

public class AdapterPreOrderImageRecycler extends RecyclerView.Adapter<AdapterPreOrderImageRecycler.ViewHolder> {
    /**
     * Serves as the Glide context and supplies the silk and error strings during binding.
     */
    public ActivityOrder activity;
    public ArrayList<ImageItem> items;
    /**
     * onCreateViewHolder, the ViewHolder lookups and onBindViewHolder all act only when this
     * equals R.layout.adapter_pre_order_image.
     */
    public int layoutId; // if we have multiple layouts
    /**
     * Receives positions for crop, delete, Mate and Shiny actions. The paper callbacks fire after
     * the item has already been changed, so the listener sees the new paper type.
     */
    public OnItemClickListener clickListener;//our listener to send our click
    /**
     * Holds the view inflated most recently, which onCreateViewHolder wraps in the holder it
     * returns.
     */
    public View inflatedView;

    /**
     * Kept in a field so the dialog's own button listeners can close it; each delete tap replaces
     * it with a new dialog.
     */
    public DialogWarning warningDialog;

    /**
     * Each callback gets the adapter position captured when the row was bound, not one looked up
     * at click time.
     */
    public interface OnItemClickListener {
        public void setOnItemCropClickListener(int position);
        public void setOnItemDeleteClickListener(int position);
        public void setOnItemMateClickListener(int position);
        public void setOnItemShinyClickListener(int position);
    }

    //here we send our layout and items to the constructor
    public AdapterPreOrderImageRecycler(ActivityOrder activity, ArrayList<ImageItem> items, int layoutId, OnItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    //holder class that keeps the views of one list item
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView imgCrop;
        public ImageView imgDelete;
        public LinearLayout layPaperType;
        public TextView txtPaperType;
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

        //constructor
        public ViewHolder(View v, int layoutId) {
            super(v);
            if (AdapterPreOrderImageRecycler.this.layoutId == R.layout.adapter_pre_order_image){
                image = (ImageView) v.findViewById(R.id.imgBanner);
                imgCrop = (ImageView) v.findViewById(R.id.imgCrop);
                imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
                layPaperType = (LinearLayout) v.findViewById(R.id.layPaperType);
                txtPaperType = (TextView) v.findViewById(R.id.txtPaperType);
                txtMate = (TextView) v.findViewById(R.id.txtMate);
                txtShiny = (TextView) v.findViewById(R.id.txtShiny);
                imgMate = (ImageView) v.findViewById(R.id.imgMate);
                imgShiny = (ImageView) v.findViewById(R.id.imgShiny);
                txtPrice = (TextView) v.findViewById(R.id.txtPrice);
                txtSize = (TextView) v.findViewById(R.id.txtSize);
                layStatusDone = (LinearLayout) v.findViewById(R.id.layStatusDone);
                layStatusWarning = (LinearLayout) v.findViewById(R.id.layStatusWarning);
                layError = (LinearLayout) v.findViewById(R.id.layError);
                txtError = (TextView) v.findViewById(R.id.txtError);
            }
        }
    }

    //this method is giving the size of the list
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses integer division to scale each side to a third, e.g. 1000x750 becomes 333x250; a side
     * under 3 pixels becomes 0, which createScaledBitmap rejects.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth()/3;
        int height = bm.getHeight()/3;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
        return resizedBitmap;
    }

    /**
     * Returns null for a null array and also when BitmapFactory cannot decode the bytes.
     */
    public final Bitmap decodeBitmap(byte[] ba){
        Bitmap bitmap = null;
        if (ba != null)
            bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
        return bitmap;
    }

    /**
     * Joins the price label, item.getPriceTitle for the current product type, print size and paper
     * type, and the currency string. It runs at bind time and after each paper change, so the
     * price follows the selection without a rebind.
     */
    public final void setPriceText(final ViewHolder holder, final ImageItem item){
        holder.txtPrice.setText(G.context.getResources().getString(R.string.adapter_pre_order_price) + " " + item.getPriceTitle(item.getProductType(), item.getPrintSize(), item.getPaperType()) + " " + G.context.getResources().getString(R.string.adapter_pre_order_toman));
    }

    /**
     * Replaces the list reference and rebinds all rows.
     */
    public void notifyAdapter(ArrayList<ImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    //this method is binding the data on the list
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i("LOG", ""+position);
        if (layoutId == R.layout.adapter_pre_order_image) {
            // Any exception, such as a size title with too few digits, is printed, and the rest of
            // this row keeps whatever the recycled view showed before.
            try {
                final ImageItem item = items.get(position);
                String imagePath = item.getImagePath();
                // Paper type 0 is stored back as 1, so the Mate tick starts selected.
                if (item.getPaperType() == 0){
                    item.setPaperType(1);
                }
                // Print sizes 14 and 15 force paper type 2 on the item and hide the selector.
                // INVISIBLE keeps the selector's space in the card.
                if (item.getPrintSize() == 14 || item.getPrintSize() == 15){
                    item.setPaperType(2);
                    holder.layPaperType.setVisibility(View.INVISIBLE);
                    holder.txtPaperType.setVisibility(View.INVISIBLE);
                }else {
                    holder.layPaperType.setVisibility(View.VISIBLE);
                    holder.txtPaperType.setVisibility(View.VISIBLE);
                }
                // 1 selects the Mate tick, while 2 and 3 both select the Shiny tick; any other
                // value leaves the ticks as the recycled view had them.
                if (item.getPaperType() == 1){
                    holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick_selected);
                    holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick);
                }else if (item.getPaperType() == 2 || item.getPaperType() == 3){
                    holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick);
                    holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick_selected);
                }
                // Sizes 3 and 4 hide the Shiny option; the Shiny click handler below also ignores
                // these sizes.
                if (item.getPrintSize() == 4 || item.getPrintSize() == 3){
                    holder.txtShiny.setVisibility(View.GONE);
                    holder.imgShiny.setVisibility(View.GONE);
                }else {
                    holder.txtShiny.setVisibility(View.VISIBLE);
                    holder.imgShiny.setVisibility(View.VISIBLE);
                }
                if (item.isCropped()){
                    holder.layStatusDone.setVisibility(View.VISIBLE);
                    holder.layStatusWarning.setVisibility(View.GONE);
                }else {
                    holder.layStatusDone.setVisibility(View.GONE);
                    holder.layStatusWarning.setVisibility(View.VISIBLE);
                }
                setPriceText(holder, item);

                holder.txtSize.setText("( " + G.context.getResources().getString(R.string.adapter_pre_order_size) + " " + item.getSizeTitle() + " )");

                // For size 6 the Shiny option is labelled silk, and choosing it stores paper type
                // 3.
                if (item.getPrintSize() == 6) {
                    holder.txtShiny.setText(activity.getString(R.string.silk));
                }

                // split the digits of the size title into its two dimensions
                int maxSize = 0;
                int minSize = 0;
                // The title's digits are split by count: 2 digits give one and one, 3 give two and
                // one, 4 give two and two, and more give three and two. For example, "13x18"
                // becomes "1318", which gives 13 and 18. With fewer than 2 digits, substring
                // throws and the catch ends binding.
                if (item.getSizeTitle().replaceAll("\\D+", "").length() == 2){
                    maxSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 1));
                    minSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(1, 2));
                }else if (item.getSizeTitle().replaceAll("\\D+", "").length() == 3){
                    maxSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    minSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(2, 3));
                }else if (item.getSizeTitle().replaceAll("\\D+", "").length() == 4){
                    maxSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    minSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(2, 4));
                }else {
                    maxSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 3));
                    minSize = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(3, 5));
                }

                // Puts the larger side in maxSize so the ratio is at most 1; 13 and 18 become 18
                // and 13.
                if (maxSize <= minSize){
                    int temp = maxSize;
                    maxSize = minSize;
                    minSize = temp;
                }
                // Height is the card width, the screen width less 72, times the short side over
                // the long side. A 1080 screen width with 18 and 13 gives 1008 × 13 / 18 = 728. A
                // maxSize of 0 divides by zero, and the catch handles it.
                holder.image.getLayoutParams().height = (int) ((G.screenWidth - 72) * minSize / maxSize);

                // The cropped bitmap goes through PNG bytes and is decoded back into a new bitmap
                // for the orientation check. Those same bytes feed Glide in the else branch.
                if (item.isCropped()){
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    item.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, bs);
                    Bitmap bitmap = decodeBitmap(bs.toByteArray());
                    // Portrait crops taller than wide by more than 10 pixels are rotated -90
                    // degrees to fit the landscape-shaped frame, e.g. 800x1200 becomes 1200x800.
                    // Glide.clear cancels any earlier load on this recycled view so it cannot
                    // overwrite the bitmap that is set directly.
                    if (bitmap.getHeight() > bitmap.getWidth() && Math.abs(bitmap.getHeight() - bitmap.getWidth()) > 10){
                        Glide.clear(holder.image);
                        holder.image.setImageBitmap(rotateBitmap(bitmap, -90));
                    }else {
                        Glide.with(activity).load(bs.toByteArray()).asBitmap().error(R.drawable.image_placeholder).into(holder.image);
                    }
                    // FIT_XY stretches the crop to the height computed above.
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                }else {
                    // Uncropped photos load from their path and are center-cropped into the frame.
                    Glide.with(activity).load(imagePath).fitCenter().error(R.drawable.image_placeholder).into(holder.image);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Updates the item, the ticks and the price in place instead of rebinding. The
                // listener is told after the item already holds paper type 1.
                holder.imgMate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.editPreOrders = true;
                        item.setPaperType(1);
                        holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick_selected);
                        holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick);
                        clickListener.setOnItemMateClickListener(position);
                        setPriceText(holder, item);
                    }
                });

                // Size 6 stores paper type 3, and other sizes store 2. Sizes 3 and 4 make the tap
                // do nothing, not even set the edit flag's effect on the item.
                holder.imgShiny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.editPreOrders = true;
                        if (item.getPrintSize() != 4 && item.getPrintSize() != 3) {
                            if (item.getPrintSize() == 6) {
                                item.setPaperType(3);
                            }else {
                                item.setPaperType(2);
                            }
                            holder.imgMate.setImageResource(R.drawable.ic_pre_order_tick);
                            holder.imgShiny.setImageResource(R.drawable.ic_pre_order_tick_selected);
                            clickListener.setOnItemShinyClickListener(position);
                            setPriceText(holder, item);
                        }
                    }
                });

                // The crop icon and the preview image both open cropping for the same position.
                holder.imgCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.setOnItemCropClickListener(position);
                    }
                });

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.setOnItemCropClickListener(position);
                    }
                });

                // Only the confirm button reports the delete. Cancel merely closes the dialog, and
                // touches outside it are ignored.
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(G.context.getString(R.string.order_warning_delete_photo));
                        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    }
                });
                // The original pixel size is checked against the print size with the product type
                // always set to Image, whatever the item's own product type is.
                if (!HandlerPrintSize.isValid(item.getPrintSize(), ImageItem.ProductType.Image, item.getOriginalWidth(), item.getOriginalHeight())){
                    holder.layError.setVisibility(View.VISIBLE);
                    holder.txtError.setText(activity.getString(R.string.pre_order_small_pic));
                }else {
                    holder.layError.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * orientation is in degrees, passed to postRotate. With filtering on, createBitmap returns a
     * new bitmap whose width and height swap for ±90.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //this method help setting layout for item of list
    @Override
    public AdapterPreOrderImageRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the parent only supplies layout params.
        if (layoutId == R.layout.adapter_pre_order_image) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pre_order_image, parent, false);
        }
        // The viewType is passed as the holder's layoutId argument.
        return new ViewHolder(inflatedView, viewType);
    }
}
