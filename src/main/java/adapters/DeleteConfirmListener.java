/*
 * Completes a confirmed delete: it closes the dialog, removes the product from the adapter's list,
 * rebinds the list and then tells the adapter's listener.
 */
package adapters;

import android.view.View;

public class DeleteConfirmListener implements View.OnClickListener {
    public final ButtonClickListener buttonClickListener;

    public DeleteConfirmListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View v) {
        //Confirm delete is clicked, so close dialog and
        //remove product from list
        buttonClickListener.adapter.warningDialog.cancelDialog();
        // position is an int, so this removes by index; the rebind that follows lets the later
        // rows pick up their shifted positions.
        buttonClickListener.adapter.items.remove(buttonClickListener.position);
        buttonClickListener.adapter.notifyDataSetChanged();
        buttonClickListener.adapter.listener.onDeleteClickListener(buttonClickListener.position, buttonClickListener.product);
    }
}
