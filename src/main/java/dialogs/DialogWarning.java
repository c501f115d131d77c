/*
 * Builds a two-button warning dialog in stages. The constructor inflates dialog_warning and keeps
 * the two click listeners, the chained setters store the texts and the outside-touch flag, and
 * show creates the Dialog, applies those fields and wires up the buttons. Back is consumed, so the
 * dialog closes only through cancelDialog called from a listener or, when allowed, an outside
 * touch.
 */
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.axprint.app.R;

/**
 * Dialog showing a warning with an ok and a cancel button. The two-button twin of DialogMessage.
 */
public class DialogWarning {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Context in which this dialog box will be shown. */
	public Context context;
	/**
	 * Created in show(). Until then it is null, so cancelDialog needs show() to have run first.
	 */
	public Dialog dialog;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;

	/**
	 * Receive the button clicks. The dialog does not close itself, so the listeners must call
	 * cancelDialog.
	 */
	public OnClickListener okListener;
	/**
	 * Passed straight to setOnClickListener, so a null here leaves the cancel button with no
	 * handler.
	 */
	public OnClickListener cancelListener;
	/* ------------------------------------ Instance Variables ------------------------------------ */
	/** Warning to display in this dialog. */
	public String warningText;
	/** Title of the ok button in this dialog. */
	public String okButtonText;
	/** Title of the cancel button in this dialog. */
	public String cancelButtonText;
	/** Whether or not the dialog is dismissed when the user touches outside it. */
	public boolean canceledOnTouchOutside = true;
	/**
	 * These three are assigned only in show and stay null before it.
	 */
	public TextView warningView;
	public Button okButton;
	public Button cancelButton;
	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 */
	public DialogWarning(Context context, OnClickListener okListener, OnClickListener cancelListener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_warning, null);

		this.context = context;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	} /* ------------------------------------ End Constructor ------------------------------------ */


	public void cancelDialog() {
		dialog.dismiss();

	}

	/* ---------- Builder Methods ---------- */

	/** Setter for the dialog's ok button text. */
	public DialogWarning setBtnOkText(String okButtonText){
		// Builder setters return this. They only take effect when called before show(), which
		// reads the fields.
		this.okButtonText = okButtonText;
		// Returning this allows chaining, for example new DialogWarning(context, ok,
		// cancel).setWarningText(text).setBtnOkText(yes).show().
		return this;
	}

	/** Setter for the dialog's cancel button text. */
	public DialogWarning setBtnCancelText(String cancelButtonText){
		this.cancelButtonText = cancelButtonText;
		return this;
	}

	/** Setter that determines if the dialog is cancelled when touched outside it. */
	public DialogWarning setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	/**
	 * Stored for show to put into txtWarning.
	 */
	public DialogWarning setWarningText(String warningText){
		this.warningText = warningText;
		return this;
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
		// The value is read at show time. Later calls to the setter do not affect an open dialog.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		// Looked up after setContentView, because before it the dialog has no views to search.
		warningView = (TextView) dialog.findViewById(R.id.txtWarning);
		okButton = (Button) dialog.findViewById(R.id.btnOk);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);


		/** Show the dialog. */
		dialog.show();

		/*
		 * Note: these can be null if their setters were never called.
		 */
		warningView.setText(warningText);
		// Set after dialog.show(); setting text on the visible views still updates what is shown.
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);

		/** Sets the listeners of the two buttons. */
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);

		//this will prevent dialog to cancel when back key pressed
		dialog.setOnKeyListener(new OnKeyListener() {

            // Both the down and the up event of back return true; every other key returns false
            // and passes through.
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Consumes back, so only the listeners or an allowed outside touch close the
                // dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });
	}


}/* ------------------------------------ End Class ------------------------------------ */
