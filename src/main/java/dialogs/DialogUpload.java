/*
 * Shows upload progress in a dialog without a title, built from dialog_upload. The constructor
 * inflates the view and stores the total and the listeners. show creates the dialog, finds its
 * widgets and sets the first count text, and only after that can the caller use getProgressBar,
 * setTxtHint, setTxtUploadedCount or cancelDialog, because those fields are assigned in show. Only
 * cancelDialog closes it.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axprint.app.R;

/**
 * Progress of a multi-image upload: which image of how many is being sent, the progress of the
 * current one and a hint. The dialog does not close itself; the cancel listener decides.
 */
public class DialogUpload {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Context in which this dialog box will be shown. */
	public Context context;
	/**
	 * Created in show(). Until then it is null, so cancelDialog and the setters need show() to have
	 * run first.
	 */
	public Dialog dialog;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;
	/** Number of images the upload sends. */
	public int total;

	/**
	 * The cancel button calls this without a null check, so it must be supplied.
	 */
	public OnButtonClickListener buttonClickListener;
	/** May be null. Back presses are consumed either way. */
	public OnBackButtonClickListener backButtonClickListener;

	public TextView uploadedCountView;
	public TextView hintView;
	public ProgressBar progressBar;
	public Button cancelButton;

	public interface OnButtonClickListener {
		void onCancelButtonClickListener();
	}

	public interface OnBackButtonClickListener {
		void onBackButtonClickListener();
	}

	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 * @param total The number of images to upload.
	 */
	public DialogUpload(Context context, int total, OnButtonClickListener buttonClickListener){
		// With no back listener, back presses are swallowed without any report.
		this(context, total, buttonClickListener, null);
	}

	public DialogUpload(Context context, int total, OnButtonClickListener buttonClickListener, OnBackButtonClickListener backButtonClickListener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upload, null);

		this.context = context;
		this.total = total;
		this.buttonClickListener = buttonClickListener;
		this.backButtonClickListener = backButtonClickListener;
	} /* ------------------------------------ End Constructor ------------------------------------ */


	public void cancelDialog() {
		dialog.dismiss();

	}

	/**
	 * Null before show. Callers set progress on it directly, on the 0 to 100 scale that show sets.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setTxtHint(String hint) {
		hintView.setText(hint);
	}

	public void setTxtUploadedCount(String uploadedCount) {
		uploadedCountView.setText(uploadedCount);
	}

	/**
	 * Builds and shows the dialog at the first image, in the text form the callers use for the
	 * next ones, e.g. "upload_images 1 as 3".
	 */
	public void show(){
		/** Setup the dialog. */
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(contentView);
		// Outside touches are ignored, and back is consumed below, so no user gesture closes the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);

		uploadedCountView = (TextView) dialog.findViewById(R.id.txtUploadedCount);
		hintView = (TextView) dialog.findViewById(R.id.txtHint);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

		// Progress is a percentage of the current image and starts empty.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// The count starts at 1, not 0, so it names the image being sent rather than the number
		// already finished.
		setTxtUploadedCount(context.getString(R.string.upload_images) + " " + 1 + " " + context.getString(R.string.as) + " " + total);

		/** Cancel only reports the press. */
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonClickListener.onCancelButtonClickListener();
			}
		});

		/** Show the dialog. */
		dialog.show();

		//back never closes the dialog; it is only reported, once per press
		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Other keys return false, so the dialog handles them as usual.
                if (keyCode != KeyEvent.KEYCODE_BACK)
                    return false;
                // Back arrives as a down event and then an up event; reporting only ACTION_UP
                // gives one call per press, and returning true for both keeps the dialog from
                // acting on either.
                if (event.getAction() == KeyEvent.ACTION_UP && backButtonClickListener != null)
                    backButtonClickListener.onBackButtonClickListener();
                return true;

            }
        });
	}


}/* ------------------------------------ End Class ------------------------------------ */
