/*
 * Shows a connection-error dialog over G.currentActivity, with its fonts overridden, a cancel
 * button and a retry button that opens the system Wi-Fi settings screen. The dialog is built fresh
 * on each call to show, and both button references are kept in static fields that each call
 * overwrites. The back key dismisses the dialog and is consumed.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import application.G;

import com.axprint.app.R;

public class DialogConnection {
	public static Button cancelButton;
	public static Button retryButton;

	public static void show() {


		/** Setup the dialog. */
		final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
		// Set before show so the themed window animation applies when the dialog appears.
		dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
		dialog.setContentView(R.layout.dialog_connection);

		ViewGroup layTop = (ViewGroup)dialog.findViewById(R.id.layHolder);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		retryButton = (Button) dialog.findViewById(R.id.btnRetry);
		G.overrideFonts(G.context, layTop, "iran_sans");
		
		/** Show the dialog. */
		dialog.show();


		/** Set listeners for each button in the dialog. */
		OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cast holds because this listener is set only on the two buttons.
                switch (((Button) view).getId()) {

                    case R.id.btnCancel:

                        // Dismisses the dialog.
                        dialog.dismiss();

                        break;

                    case R.id.btnRetry:

                        // Retry does not repeat any request itself: it opens the system Wi-Fi
                        // settings and closes the dialog.
                        G.currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();

                        break;


                    default:
                        break;
                }// End Switch

            }// End onClick()
        };// End OnClickListener
		/** Sets listeners for each button. */
		cancelButton.setOnClickListener(clickListener);
		retryButton.setOnClickListener(clickListener);

		//the back key dismisses the dialog
		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    // Returning true consumes the back key after dismissing; other keys return
                    // false and get the dialog's default handling.
                    return true;
                }else {
                    return false;
                }
            }
        });

	}


}/* ------------------------------------ End Class ------------------------------------ */
