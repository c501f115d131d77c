package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.axprint.app.R;

/**
 * Shows a text with an OK button. OK notifies the listener and then closes the dialog.
 */
public class DialogText {
    public Context context;
    public Dialog dialog;

    public View view;

    public DialogClickListener listener;
    public boolean canceledOnTouchOutside = true;

    /**
     * Displayed in txtCount when show() runs.
     */
    public String text;

    public interface DialogClickListener {
        void OnDialogOkButtonClickListener();
    }

    /* ------------------------------------ Constructor ------------------------------------ */
    /**
     * Constructor for the dialog box. Applies the dialog's layout.
     *
     * @param context The context in which to show the dialog.
     */
    public DialogText(Context context, String text, DialogClickListener listener) {
        /** Inflate and set the dialog's view. */
        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);

        this.context = context;
        this.listener = listener;

        this.text = text;
    } /* ------------------------------------ End Constructor ------------------------------------ */


    public void cancelDialog() {
        dialog.dismiss();
    }

    /**
     * Must be called before show() to take effect. It returns this for chaining.
     */
    public DialogText setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public void show() {
        /** Setup the dialog. */
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        /** Show the dialog. After which, references to its layout's views can be obtained. */
        dialog.show();


        ((TextView) dialog.findViewById(R.id.txtCount)).setText(this.text);

        dialog.findViewById(R.id.txtOk).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // The listener is optional. When it is null, OK still closes the dialog.
                if (listener != null)
                    listener.OnDialogOkButtonClickListener();

                // Dismissal comes after the callback, so the callback runs while the dialog is
                // still showing.
                cancelDialog();
            }
        });


        //this will prevent dialog to cancel when back key pressed

        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Consumes back, so only OK or an allowed outside touch closes the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });

        //SET DIALOGS WIDTH
        dialog.findViewById(R.id.frmParent).getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;

    }


}/* ------------------------------------ End Class ------------------------------------ */
