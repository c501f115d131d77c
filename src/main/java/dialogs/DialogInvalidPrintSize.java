package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.axprint.app.R;

import controllers.CustomContinueAndCancelView;

/**
 * Dialog shown for an invalid print size. Its continue/cancel view reports clicks to the given listener.
 */
public class DialogInvalidPrintSize {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Context in which this dialog box will be shown. */
	public Context context;
	public Dialog dialog;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;

	/**
	 * Passed to the continue/cancel view in show(). The dialog never dismisses itself on those
	 * clicks, so the listener has to call cancelDialog.
	 */
	public CustomContinueAndCancelView.ButtonClickListener listener;

	public CustomContinueAndCancelView continueCancelView;
	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 */
	public DialogInvalidPrintSize(Context context,CustomContinueAndCancelView.ButtonClickListener listener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_invalid_print_size, null);

		this.context = context;
		this.listener = listener;

	} /* ------------------------------------ End Constructor ------------------------------------ */


	/**
	 * Needs a prior show(), because dialog stays null until then.
	 */
	public void cancelDialog() {
		dialog.dismiss();

	}


	/**
	 * Builds and shows the dialog. Call this method in order to display the dialog.
	 */
	public void show(){
		/** Setup the dialog. */
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(contentView);
		// Outside touches never close this dialog.
		dialog.setCanceledOnTouchOutside(false);

		/** Show the dialog. After which, references to its layout's views can be obtained. */
		dialog.show();
		/** Store references to the dialog's layout views. */

		continueCancelView = ((CustomContinueAndCancelView) dialog.findViewById(R.id.btnED));
		// The view can only be found once the dialog holds its content, so the listener is
		// registered after show().
		continueCancelView.addListener(listener);
		//this will prevent dialog to cancel when back key pressed


		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Consumes back, so only the listener path can close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });
	}


}/* ------------------------------------ End Class ------------------------------------ */
