/*
 * Closes the delete-confirmation dialog that ButtonClickListener stored on the saved-product
 * adapter, and leaves the list unchanged.
 */
package adapters;

import android.view.View;

public class CancelDialogListener implements View.OnClickListener {
    public final ButtonClickListener buttonClickListener;

    public CancelDialogListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View v) {
        //Cancel delete is clicked, so close the dialog
        buttonClickListener.adapter.warningDialog.cancelDialog();
    }
}
