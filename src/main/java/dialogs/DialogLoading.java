/*
 * Manages one shared loading dialog through static state. showDialog builds and shows it over
 * G.currentActivity with a message and either a fixed image or a looping loading animation,
 * updateDialog changes its text or image in place, and the dismiss methods stop the animation and
 * close it. Once updateDialog runs, isUpdated makes showDialog calls do nothing until a dismiss
 * resets the flag. The static text and image views exist only after showDialog, so updateDialog
 * and the animation methods must follow it.
 */
package dialogs;

import activities.ActivityEnhanced;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import application.G;

import com.axprint.app.R;

public class DialogLoading extends ActivityEnhanced {
	public static Dialog dialogLoading;
	public static boolean isUpdated = false;
	public static TextView txtDialogLoading;
	public static ImageView imgDialogLoading;

	public static void dialogDismiss() {
		if (dialogLoading != null) {

			isUpdated = false;
			stopLoadingAnimation();

			dialogLoading.dismiss();
		}

	}

	public static void dialogDismissWithDelay(int delay) {

		if (dialogLoading != null) {
			isUpdated = false;
			stopLoadingAnimation();
			final Dialog dialog = dialogLoading;
			// delay is in milliseconds; dialogLoading keeps its reference, so it is still non-null
			// after this dismiss.
			G.HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Dismisses the dialog that dialogLoading referred to when the runnable was
					// posted.
					dialog.dismiss();
				}
			}, delay);

		}

	}

	public static void showDialog(String message, int image) {


		// While an updated dialog is showing, this call does nothing, not even change the message.
		if (!isUpdated) {
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}
			dialogLoading = new Dialog(G.currentActivity,R.style.AxPrintDialogTheme);
			dialogLoading.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
			dialogLoading.setContentView(R.layout.dialog_loading);
			ViewGroup layTop = (ViewGroup)dialogLoading.findViewById(R.id.layHolder);
			txtDialogLoading = (TextView)dialogLoading.findViewById(R.id.txtDialogLoading);
			imgDialogLoading = (ImageView) dialogLoading.findViewById(R.id.imgDialogLoading);
			G.overrideFonts(G.context, layTop, "iran_sans_b");

			/** Show the dialog. */
			dialogLoading.show();
			// An empty message keeps the layout's default text; a null message throws
			// NullPointerException here.
			if (!message.equals("")) {
				txtDialogLoading.setText(message);
			}
			// A nonzero resource id shows a fixed image; zero starts the loading animation
			// instead.
			if (image != 0)
				imgDialogLoading.setImageResource(image);
			else
				startLoadingAnimation();
		}

	}

	public static void startLoadingAnimation() {
		imgDialogLoading.startAnimation(AnimationUtils.loadAnimation(G.context,R.anim.loading_anim));
	}

	public static void stopLoadingAnimation() {
		imgDialogLoading.clearAnimation();
	}



	public static void updateDialog(String message, int image) {
		isUpdated = true;
		if (!message.equals("")) {
			txtDialogLoading.setText(message);
		}
		if (image != 0) {
			stopLoadingAnimation();
			imgDialogLoading.setImageResource(image);
		}


	}


	
}/* ------------------------------------ End Class ------------------------------------ */
