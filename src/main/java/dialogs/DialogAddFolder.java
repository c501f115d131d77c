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
import android.widget.Button;

import application.G;

import com.axprint.app.R;

import fragments.FragmentProfile;

/**
 * Dialog with cancel and accept buttons; accept opens the profile fragment.
 */
public class DialogAddFolder {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Context in which this dialog box will be shown. */
	public Context context;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;
	/** The dialog. */
	public Dialog dialog;
	/** Button to cancel (i.e. dismiss) this dialog. */
	public Button cancelButton;

	/**
	 * Opens the profile fragment. It does not dismiss this dialog.
	 */
	public Button acceptButton;
	
	/* ------------------------------------ Instance Variables ------------------------------------ */
	/** Whether or not the dialog is dismissed when the user touches outside it. */
	public boolean cancelOnTouchOutside = true;
	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 */
	public DialogAddFolder(Context context){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_folder, null);

		// The view is inflated without a parent and attached in show(), so each instance holds a
		// single content view.
		this.context = context;

	} /* ------------------------------------ End Constructor ------------------------------------ */


	/**
	 * Builds and shows the dialog. Call this method in order to display the dialog.
	 */
	public void show(){
		/** Setup the dialog. */
		dialog = new Dialog(context);
		// The title feature must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background form the visible
		// dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

		/** Show the dialog. After which, references to its layout's views can be obtained. */
		dialog.show();
		/** Store references to the dialog's layout views. */
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		acceptButton = (Button) dialog.findViewById(R.id.btnAccept);
		//======================================================================================================================================================
		/** Set listeners for each button in the dialog. */
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cast holds only because this listener is attached to the two buttons alone.
				switch (((Button) view).getId()) {
					case R.id.btnCancel:
						// Dismisses the dialog.
						dialog.dismiss();
						break;

					case R.id.btnAccept:

						// The dialog stays open after switching fragments. Only cancel or an
						// outside touch (when cancelOnTouchOutside is true) closes it.
						G.selectFragment(new FragmentProfile(), "FRAGMENT_PROFILE");
						break;


					default:
						break;
				}// End Switch

			}// End onClick()
		};// End OnClickListener
		//======================================================================================================================================================
		/** Sets listeners for each button. */
		cancelButton.setOnClickListener(clickListener);
		acceptButton.setOnClickListener(clickListener);

		//SET DIALOGS WIDTH
		dialog.findViewById(R.id.frmParent).getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
		//this will prevent dialog to cancel when back key pressed

		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Consumes back for both key down and key up, so the back key never closes this
                // dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }else {
                    return false;
                }
            }
        });
	}


}/* ------------------------------------ End Class ------------------------------------ */
