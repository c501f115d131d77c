/*
 * Handles taps on the three buttons of a saved-product row, telling them apart by view id: show
 * and rename go straight to the adapter's listener, while delete first opens a confirmation
 * dialog.
 */
package adapters;

import android.view.View;
import android.widget.Button;

import application.G;

import com.axprint.app.R;

import dialogs.DialogWarning;

import models.MobileProduct;

public class ButtonClickListener implements View.OnClickListener {
    public final AdapterSavedProduct adapter;
    public final MobileProduct product;
    public final int position;

    public ButtonClickListener(AdapterSavedProduct adapter, MobileProduct product, int position) {
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (((Button) v).getId()) {
            case R.id.btnShowProduct:
                adapter.listener.onShowProductClickListener(product);
                break;

            case R.id.btnRename:
                adapter.listener.onRenameClickListener(product);
                break;

            case R.id.btnDelete:
                //Delete is clicked
                adapter.warningDialog = new DialogWarning(G.currentActivity,
                        new DeleteConfirmListener(this), new CancelDialogListener(this));
                // The dialog is stored on the adapter so that the confirm and cancel handlers,
                // each given this listener, can reach it; a touch outside the dialog does not
                // close it.
                adapter.warningDialog.setCanceledOnTouchOutside(false);
                adapter.warningDialog.setWarningText(G.context.getString(R.string.activity_saved_products_dialog_delete));
                adapter.warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                adapter.warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                adapter.warningDialog.show();

                break;
        }
    }
}
