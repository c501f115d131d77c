/*
 * Wraps a custom Dialog around the dialog_update layout for a version the server announced. The
 * constructor only inflates the view and stores its arguments. show then creates the dialog, fills
 * in the description from AppVersion, sends both buttons through one click handler to the
 * OnUpdateClickListener, and closes the dialog after a press unless the update is forced.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.axprint.app.R;

import models.AppVersion;

/**
 * Offers a newer version of the app: a direct download and the Bazaar store. A forced update
 * cannot be dismissed.
 */
public class DialogUpdate {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Activity in which this dialog box will be shown. */
	public Activity activity;
	/** Created in show(). */
	public Dialog dialog;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;
	/** The version the server announced. */
	public AppVersion appVersion;
	/** Receives the clicks of the two update buttons. */
	public OnUpdateClickListener updateClickListener;

	public TextView descriptionView;
	public Button updateButton;
	public Button updateBazaarButton;

	public interface OnUpdateClickListener {
		/** The direct download button was pressed. */
		void setOnUpdateClickListener();

		/** The Bazaar button was pressed. */
		void setOnUpdateBazaarClickListener();
	}

	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param activity The activity in which to show the dialog.
	 */
	public DialogUpdate(Activity activity, AppVersion appVersion, OnUpdateClickListener updateClickListener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);

		this.activity = activity;
		this.appVersion = appVersion;
		this.updateClickListener = updateClickListener;
	} /* ------------------------------------ End Constructor ------------------------------------ */

	/**
	 * Builds and shows the dialog. With AndroidForceUpdate neither back nor an outside touch closes
	 * it and it stays open after a button press; otherwise a button press also closes it.
	 */
	public void show(){
		/** Setup the dialog. */
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(contentView);
		// A dialog that cannot be cancelled ignores back and outside touches alike, so this one
		// flag covers both for forced updates.
		dialog.setCancelable(!appVersion.isAndroidForceUpdate());

		// The views are looked up only after setContentView, because before it the dialog has no
		// content to search.
		descriptionView = (TextView) dialog.findViewById(R.id.txtDescription);
		updateButton = (Button) dialog.findViewById(R.id.btnUpdate);
		updateBazaarButton = (Button) dialog.findViewById(R.id.btnUpdateBazaar);

		descriptionView.setText(appVersion.getAndroidUpdateDescription());

		/** Set listeners for each button in the dialog. */
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Dispatching on the view id lets one handler serve both buttons; any other id
				// falls straight through to the dismiss check.
				switch (view.getId()) {

					case R.id.btnUpdate:
						updateClickListener.setOnUpdateClickListener();
						break;

					case R.id.btnUpdateBazaar:
						updateClickListener.setOnUpdateBazaarClickListener();
						break;

					default:
						break;
				}// End Switch

				// Checked after the listener call, so the listener always runs first; with a
				// forced update the dialog is then left showing.
				if (!appVersion.isAndroidForceUpdate())
					dialog.dismiss();

			}// End onClick()
		};// End OnClickListener
		// The same handler instance is attached to both buttons.
		updateButton.setOnClickListener(clickListener);
		updateBazaarButton.setOnClickListener(clickListener);

		/** Show the dialog. */
		dialog.show();
	}


}/* ------------------------------------ End Class ------------------------------------ */
