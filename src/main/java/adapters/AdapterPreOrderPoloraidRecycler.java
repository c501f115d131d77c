/*
 * A RecyclerView adapter that shows polaroid print items on the order screen and lets the user
 * crop, delete or caption each one. onCreateViewHolder inflates a row only when layoutId is the
 * polaroid layout. onBindViewHolder then fills in the caption, a striped background, the crop and
 * size warning icons, a preview height derived from the item's size title, and the image loaded
 * through Glide. Clicks on a row's icons go to the OnItemClickListener, through a confirmation
 * dialog for deletes or through showTextDialog for captions. The caption dialog writes its live
 * edits into the row's TextView and, on accept, stores the text and its scaled size in the
 * ImageItem.
 */
package adapters;

import activities.ActivityOrder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class AdapterPreOrderPoloraidRecycler extends RecyclerView.Adapter<AdapterPreOrderPoloraidRecycler.ViewHolder> {

    public ArrayList<ImageItem> items;
    public int layoutId;
    /**
     * The last row view inflated by onCreateViewHolder, shared by every call rather than kept per
     * holder.
     */
    public View itemView;
    public OnItemClickListener listener;
    public ActivityOrder activity;

    /**
     * The dialog widgets below are reassigned each time showTextDialog or a delete confirmation
     * opens, so they always refer to the most recent dialog.
     */
    public DialogWarning warningDialog;
    public EditText editText;
    public TextView messageText;
    public Button cancelButton;
    public Button acceptButton;

    public AdapterPreOrderPoloraidRecycler(ActivityOrder activity, ArrayList<ImageItem> items, int layoutId, OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public FrameLayout layPreview;
        public ImageView imgPoloraid;
        public ImageView imgCrop;
        public ImageView imgDelete;
        public ImageView imgText;
        public ImageView imgErrorCrop;
        public ImageView imgErrorSize;
        public TextView txtPoloraid;

        /**
         * Views are looked up only for the polaroid layout; for any other layoutId every field
         * stays null.
         */
        public ViewHolder(View view, int viewType) {

            super(view);

            if (layoutId == R.layout.adapter_pre_order_poloraid) {

                layHolder = view.findViewById(R.id.layHolder);
                layPreview = view.findViewById(R.id.layPreview);
                imgPoloraid = view.findViewById(R.id.imgPoloraid);
                imgCrop = view.findViewById(R.id.imgCrop);
                imgDelete = view.findViewById(R.id.imgDelete);
                imgText = view.findViewById(R.id.imgText);
                imgErrorCrop = view.findViewById(R.id.imgErrorCrop);
                imgErrorSize = view.findViewById(R.id.imgErrorSize);
                txtPoloraid = view.findViewById(R.id.txtPoloraid);

            }
        }
    }

    /**
     * Each callback receives the adapter position the row was bound with; this adapter calls only
     * the crop and delete callbacks.
     */
    public interface OnItemClickListener {
        void setOnItemShinyClickListener(int position);
        void setOnItemMateClickListener(int position);
        void setOnItemCropClickListener(int position);
        void setOnItemDeleteClickListener(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shrinks both sides to a third, truncating, so 900x600 becomes 300x200; a side shorter than 3
     * pixels becomes 0, which createScaledBitmap rejects with an exception.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        return Bitmap.createScaledBitmap(bm, width/3, height/3, true);

    }

    /**
     * width and height are the size of the row's preview frame and serve as divisors when the
     * measured caption is scaled on accept. The current caption is captured before editing, so
     * cancel and back can restore the TextView, which is edited live.
     */
    public final void showTextDialog(final int position, final TextView textView, final int width, final int height) {
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_poloraid_text);

        ViewGroup layHolder = dialog.findViewById(R.id.layHolder);

        editText = dialog.findViewById(R.id.edtText);
        messageText = dialog.findViewById(R.id.txtMessage);
        cancelButton = dialog.findViewById(R.id.btnCancel);
        acceptButton = dialog.findViewById(R.id.btnAccept);

        G.overrideFonts(G.context, layHolder, "IRANSansMobile");

        editText.setTextSize(16);

        // The default placeholder caption is not copied into the field, so the user starts from an
        // empty field.
        if (!textView.getText().toString().equals(G.context.getResources().getString(R.string.product_polaroid_default_name_text))) {
            editText.setText(textView.getText().toString());
        }

        // This snapshot is taken before any edit, because the text watcher rewrites textView on
        // every keystroke.
        final String text = textView.getText().toString();

        // With ADJUST_RESIZE the dialog window shrinks when the keyboard opens, instead of the
        // keyboard covering it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast holds because this listener is attached only to the two dialog buttons.
                switch (((Button) view).getId()) {
                    case R.id.btnCancel:

                        G.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        textView.setText(text);
                        dialog.dismiss();
                        break;
                    case R.id.btnAccept:

                        final Rect textBounds = new Rect();

                        // This measures textView rather than editText, relying on the watcher
                        // having kept the two in sync.
                        textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), textBounds);

                        final int textHeight = textBounds.height();
                        final int textWidth = textBounds.width();

                        // Text size relative to the preview, scaled to the print's 89 x 107 frame
                        final float w = (textWidth * 89) / width;
                        // The division is done in int before it becomes a float; for example
                        // textWidth 120 and width 300 give 10680 / 300 = 35, not 35.6. Likewise
                        // textHeight 40 and height 400 give 4280 / 400 = 10, and a preview size of
                        // 0 throws ArithmeticException.
                        final float h = (textHeight * 107) / height;

                        // The values are written to the item at the position captured when the
                        // dialog was opened.
                        items.get(position).setTextWidth(w);
                        items.get(position).setTextHeight(h);
                        items.get(position).setText(editText.getText().toString());
                        textView.setText(editText.getText().toString());

                        G.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;
                }
            }
        };

        cancelButton.setOnClickListener(clickListener);
        acceptButton.setOnClickListener(clickListener);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The row preview is mirrored on every keystroke so the text can be measured at
                // the size it is drawn.
                textView.setText(editText.getText().toString());

                final Rect textBounds = new Rect();

                textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), textBounds);

                final int textWidth = textBounds.width();

                // Drop the last character once the text no longer fits the preview
                if (textWidth > textView.getWidth() - 20) {

                    // Calling setText here runs onTextChanged again, so the text is measured once
                    // more and trimmed again while it is still too wide.
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                    textView.setText(editText.getText().toString());
                    // setText moves the cursor to the start of the field, and this puts it back at
                    // the end so typing continues where it left off.
                    editText.setSelection(editText.getText().length());
                    G.setEditTextMaxLength(editText, editText.getText().toString().length() - 1);

                    messageText.setText(R.string.activity_photobook_page_error_textMaxLength);
                }
                else {
                    // Once the text fits again, the limit is raised back to 10000 and the overflow
                    // message is cleared.
                    G.setEditTextMaxLength(editText, 10000);
                    messageText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // Back restores the caption captured on opening and consumes the key, so the dialog closes
        // without saving anything to the item.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ( keyCode == KeyEvent.KEYCODE_BACK) {
                    textView.setText(text);
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Swaps in the new list reference and rebinds every row.
     */
    public void notifyAdapter(ArrayList<ImageItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Rows are bound only for the polaroid layout. Any exception in binding is printed and leaves
     * the row partly filled.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Log.i("LOG", i + "");

        if (layoutId == R.layout.adapter_pre_order_poloraid) {

            try {

                G.overrideFonts(G.context, viewHolder.layHolder, "IRANSansMobile");

                final ImageItem item = items.get(i);

                final String imagePath = item.getImagePath();

                // An empty caption shows the default placeholder, which is the same string
                // showTextDialog checks before prefilling its field.
                viewHolder.txtPoloraid.setText(items.get(i).getText().equals("") ? G.context.getResources().getString(R.string.product_polaroid_default_name_text) : items.get(i).getText());

                // Even positions get the light background and odd ones the dark, which stripes the
                // list.
                if (i % 2 == 0) {
                    viewHolder.layHolder.setBackgroundColor(G.context.getResources().getColor(R.color.colorBackGrayLight));
                }
                else {
                    viewHolder.layHolder.setBackgroundColor(G.context.getResources().getColor(R.color.colorBackGrayDark));
                }

                if (item.getPaperType() == 0) {
                    item.setPaperType(2);
                }

                // Whatever the earlier check did, every bound item ends up with paper type 2.
                item.setPaperType(2);

                // The crop warning stays visible until the item has been cropped.
                if (item.isCropped()) {
                    viewHolder.imgErrorCrop.setVisibility(View.GONE);
                }
                else {
                    viewHolder.imgErrorCrop.setVisibility(View.VISIBLE);
                }

                int numerator = 0;
                int denominator = 0;

                // The digits of the size title are split by their count: with 2 digits 1+1 (4x6
                // gives 4 and 6), with 3 digits 2+1, with 4 digits 2+2 (10x15 gives 10 and 15),
                // and otherwise the first 3 and the next 2. Fewer than 2 digits makes substring
                // throw, and the catch below handles it.
                if (item.getSizeTitle().replaceAll("\\D+","").length() == 2) {
                    numerator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 1));
                    denominator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(1, 2));
                }
                else if (item.getSizeTitle().replaceAll("\\D+","").length() == 3) {
                    numerator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    denominator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(2, 3));
                }
                else if (item.getSizeTitle().replaceAll("\\D+","").length() == 4) {
                    numerator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 2));
                    denominator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(2, 4));
                }
                else{
                    numerator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(0, 3));
                    denominator = Integer.parseInt(item.getSizeTitle().replaceAll("\\D+", "").substring(3, 5));
                }

                // This swaps the values without a temporary so that numerator holds the larger
                // one; 10 and 15 go to 25 and 10, then end as 15 and 10. Equal values are left as
                // they are.
                if (numerator <= denominator) {
                    numerator = numerator + denominator;
                    denominator = numerator - denominator;
                    numerator = numerator - denominator;
                }

                ViewGroup.LayoutParams params = viewHolder.imgPoloraid.getLayoutParams();
                // The base width is 70% of the screen minus 72, and the height is that width times
                // the smaller value divided by the larger. For a 1080-pixel screen: 756 - 72 =
                // 684, and (int)(684 * 10) / 15 = 456. Because the ratio is at most 1, the height
                // never exceeds the base width.
                params.height = (int) (((G.screenWidth * 0.7) - 72.0) * (double) denominator) / numerator;

                if (item.isCropped()) {

                    // The cropped bitmap is encoded to PNG bytes so Glide can load it; PNG is
                    // lossless, so the quality argument of 100 has no effect.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    item.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                    Glide
                            .with(activity)
                            .load(byteArrayOutputStream.toByteArray())
                            .asBitmap()
                            .error(R.drawable.image_placeholder)
                            .into(viewHolder.imgPoloraid);
                    // A cropped image is stretched to fill the computed frame, while an uncropped
                    // one is center-cropped from its file path.
                    viewHolder.imgPoloraid.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else {
                    Glide.with(this.activity)
                            .load(imagePath)
                            .fitCenter()
                            .error(R.drawable.image_placeholder)
                            .into(viewHolder.imgPoloraid);
                    viewHolder.imgPoloraid.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // One listener serves all four icons and dispatches on the view id, using the
                // position i this row was bound with.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (((ImageView) view).getId()) {
                            case R.id.imgPoloraid:
                                listener.setOnItemCropClickListener(i);
                                break;
                            case R.id.imgCrop:
                                listener.setOnItemCropClickListener(i);
                                break;
                            case R.id.imgDelete:

                                // Delete goes through a confirmation dialog; only the OK button
                                // calls the delete callback, and both buttons close the dialog.
                                warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        warningDialog.cancelDialog();
                                        listener.setOnItemDeleteClickListener(i);
                                    }
                                }, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        warningDialog.cancelDialog();
                                    }
                                });

                                warningDialog.setCanceledOnTouchOutside(false);
                                warningDialog.setWarningText(G.context.getString(R.string.order_warning_delete_photo));
                                warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                                warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                                warningDialog.show();
                                break;
                            case R.id.imgText:
                                // The preview frame is measured at click time, after layout, so
                                // its real pixel size reaches showTextDialog.
                                showTextDialog(i, viewHolder.txtPoloraid, viewHolder.layPreview.getWidth(), viewHolder.layPreview.getHeight());
                                break;
                        }
                    }
                };

                viewHolder.imgCrop.setOnClickListener(clickListener);
                viewHolder.imgDelete.setOnClickListener(clickListener);
                viewHolder.imgText.setOnClickListener(clickListener);
                viewHolder.imgPoloraid.setOnClickListener(clickListener);

                // The size warning appears when HandlerPrintSize rejects the image's original
                // dimensions for its print size.
                if (HandlerPrintSize.isValid(item.getPrintSize(), ImageItem.ProductType.Image, item.getOriginalWidth(), item.getOriginalHeight())) {
                    viewHolder.imgErrorSize.setVisibility(View.GONE);
                } else {
                    viewHolder.imgErrorSize.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutId == R.layout.adapter_pre_order_poloraid)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pre_order_poloraid, parent, false);

        return new ViewHolder(itemView, viewType);
    }
}
