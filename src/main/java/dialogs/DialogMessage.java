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
 * Dialog showing a message with a single cancel button.
 */
public class DialogMessage {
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
	 * Receives cancel-button clicks. The dialog does not close itself, so the listener must call
	 * cancelDialog.
	 */
	public OnClickListener cancelListener;
	/* ------------------------------------ Instance Variables ------------------------------------ */
	/** Message to display in this dialog. */
	public String messageText;
	/** Title of the cancel button in this dialog. */
	public String cancelButtonText;
	/** Whether or not the dialog is dismissed when the user touches outside it. */
	public boolean canceledOnTouchOutside = true;
	public TextView messageView;
	public Button cancelButton;
	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 */
	public DialogMessage(Context context, OnClickListener cancelListener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);

		this.context = context;
		this.cancelListener = cancelListener;
	} /* ------------------------------------ End Constructor ------------------------------------ */


	public void cancelDialog() {
		dialog.dismiss();

	}

	/* ---------- Builder Methods ---------- */

	/** Setter for the dialog's cancel button text. */
	public DialogMessage setBtnCancelText(String cancelButtonText){
		// Builder setters return this. They only take effect when called before show(), which
		// reads the fields.
		this.cancelButtonText = cancelButtonText;
		return this;
	}

	/** Setter that determines if the dialog is cancelled when touched outside it. */
	public DialogMessage setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public DialogMessage setMessageText(String messageText){
		this.messageText = messageText;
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

		messageView = (TextView) dialog.findViewById(R.id.txtMessage);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);


		/** Show the dialog. */
		dialog.show();

		/*
		 * Note: these can be null if their setters were never called.
		 */
		messageView.setText(messageText);
		cancelButton.setText(cancelButtonText);

		/** Sets the listener of the cancel button. */
		cancelButton.setOnClickListener(cancelListener);

		//this will prevent dialog to cancel when back key pressed
		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Consumes back, so only the cancel listener or an allowed outside touch closes
                // the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });
	}


}/* ------------------------------------ End Class ------------------------------------ */
