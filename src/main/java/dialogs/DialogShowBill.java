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
import android.view.Window;
import android.widget.TextView;

import com.axprint.app.R;

import models.Bill;

/**
 * Dialog showing the prices of a bill.
 */
public class DialogShowBill {
	/* ------------------------------------ Dependencies ------------------------------------ */
	/** Context in which this dialog box will be shown. */
	public Context context;
	public Dialog dialog;
	/** The view which contains custom UI widgets of this dialog. */
	public View contentView;
	/**
	 * The bill fields are read once, in show(). Later changes to them are not displayed.
	 */
	public Bill bill;
	/* ------------------------------------ Instance Variables ------------------------------------ */
	/** When true, the dialog is not dismissed when the user touches outside it. */
	public boolean lockOnTouchOutside = false;

	public interface DialogButtonClickListener{
		void onDialogClickListener();
	}

	/* ------------------------------------ Constructor ------------------------------------ */
	/**
	 * Constructor for the dialog box. Applies the dialog's layout.
	 * @param context The context in which to show the dialog.
	 */
	public DialogShowBill(Context context, Bill bill, DialogButtonClickListener listener){
		/** Inflate and set the dialog's view. */
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_print_bill, null);

		this.context = context;
		this.bill = bill;
	} /* ------------------------------------ End Constructor ------------------------------------ */
	
	/**
	 * Static helper that dismisses the given instance's dialog. It needs that instance to have
	 * been shown.
	 */
	public static void dismissBillDialog(DialogShowBill dialog)
	{
		((DialogShowBill)dialog).dismissDialog();
	}
	public final void dismissDialog() 
	{
		dialog.dismiss();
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
		// The flag is inverted: true blocks dismissal by outside touch. It is read at show time.
		dialog.setCanceledOnTouchOutside(!lockOnTouchOutside);

		/** Show the dialog. After which, references to its layout's views can be obtained. */
		dialog.show();

		((TextView)dialog.findViewById(R.id.txtProductPrice)).setText(bill.productPrice);
		((TextView)dialog.findViewById(R.id.txtPostPrice)).setText(bill.postPrice);
		((TextView)dialog.findViewById(R.id.txtDiscount)).setText(bill.discount);
		((TextView)dialog.findViewById(R.id.txtFinalPrice)).setText(bill.finalPrice);
		dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog through the helper and consumes the key.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismissBillDialog(DialogShowBill.this);
                    return true;
                }else {
                    return false;
                }
            }
        });


	}


}/* ------------------------------------ End Class ------------------------------------ */
