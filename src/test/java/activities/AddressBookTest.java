/*
 * Robolectric tests that open the address book from the account screen of a signed-in user and
 * check listing, adding, editing, deleting and selecting addresses. Results are read back both
 * from the on-screen list and from the saved addresses returned by contacts(). Navigation and form
 * filling reuse static helpers from the basket, checkout and order-tracking tests. row and shown
 * are public in the same way so other tests can reuse them. The third test repoints ApiClient's
 * base URL to produce failed loads.
 */
package activities;

import static activities.OrdersTrackingTest.account;
import static fragments.BasketTest.confirm;
import static fragments.BasketTest.home;
import static fragments.CheckoutTest.addContact;
import static fragments.CheckoutTest.contacts;
import static fragments.CheckoutTest.deadPort;
import static fragments.CheckoutTest.later;
import static fragments.CheckoutTest.pickStateAndCity;
import static fragments.CheckoutTest.text;
import static fragments.CheckoutTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;

import base.AppTest;

import com.axprint.app.R;

import dialogs.DialogLoading;

import java.util.ArrayList;

import models.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/** The address book (ActivityAddressesList, from the account screen): list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppTest {

    @Test
    public void listsAddsEditsAndDeletesAddresses() {
        signedIn();
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        account((FragmentActivity) home()).findViewById(R.id.btnAddresses).performClick();
        ActivityAddressesList book = (ActivityAddressesList) startNext();
        RecyclerView list = book.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("خانه", text(row(list, 0), R.id.txtName));
        assertEquals("تهران، خیابان انقلاب، پلاک ۱", text(row(list, 0), R.id.txtAddress));

        // add
        book.findViewById(R.id.btnAddAddress).performClick();
        // The add button opens the address form as a fragment over the list; shown waits until
        // that fragment has a view.
        View form = shown(book);
        type(form, R.id.edtName, "محل کار");
        type(form, R.id.edtAddress, "شیراز، خیابان زند، کوچه ۵");
        pickStateAndCity(book, form, "فارس", "شیراز");
        type(form, R.id.edtPostalCode, "7134567890");
        type(form, R.id.edtMobile, "09171234567");
        type(form, R.id.edtPhone, "07132334455");
        form.findViewById(R.id.btnSave).performClick();
        // The new address is appended, so it is read from position 1 while the seeded one stays at
        // 0.
        waitFor(() -> later() && list.getAdapter().getItemCount() == 2);
        assertEquals("شیراز، خیابان زند، کوچه ۵", text(row(list, 1), R.id.txtAddress));
        assertEquals(2, contacts().size());

        // edit the first: the form comes filled in
        row(list, 0).findViewById(R.id.btnEdit).performClick();
        View edit = shown(book);
        // The edit form must arrive filled in. CustomEditText wraps the real EditText, reached
        // through getEditText.
        assertEquals("تهران، خیابان انقلاب، پلاک ۱", ((controllers.CustomEditText) edit.findViewById(R.id.edtAddress)).getEditText().getText().toString());
        type(edit, R.id.edtAddress, "تهران، خیابان انقلاب، پلاک ۱۰");
        edit.findViewById(R.id.btnSave).performClick();
        // The wait needs both the saved address and the list row to change, so the edit is known
        // to have reached the server and the list to have refreshed; the name must stay as it was.
        waitFor(() -> later() && contacts().get(0).getLine1().equals("تهران، خیابان انقلاب، پلاک ۱۰")
                && text(row(list, 0), R.id.txtAddress).equals("تهران، خیابان انقلاب، پلاک ۱۰"));
        assertEquals("خانه", contacts().get(0).getName());

        // delete the second after the confirmation
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        // Delete takes effect only after confirm answers the confirmation dialog.
        confirm();
        waitFor(() -> later() && list.getAdapter().getItemCount() == 1);
        ArrayList<Contact> left = contacts();
        assertEquals(1, left.size());
        assertEquals("خانه", left.get(0).getName());
    }

    @Test
    public void selectReturnsAnAddressStillListedAfterADelete() {
        signedIn();
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        addContact("محل کار", "شیراز، خیابان زند، کوچه ۵");
        account((FragmentActivity) home()).findViewById(R.id.btnAddresses).performClick();
        ActivityAddressesList book = (ActivityAddressesList) startNext();
        RecyclerView list = book.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Row 1 is checked as the selection and row 0 is then deleted, so the chosen address moves
        // to position 0. The result must still name it, which shows the selection follows the
        // address rather than its position.
        row(list, 1).findViewById(R.id.checkBox).performClick();
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(() -> later() && list.getAdapter().getItemCount() == 1);
        book.findViewById(R.id.btnSelectAddress).performClick();
        // The selected address comes back in the activity's result intent under SELECTED_CONTACT.
        assertEquals("محل کار", ((Contact) shadowOf(book).getResultIntent().getSerializableExtra("SELECTED_CONTACT")).getName());
    }

    @Test
    public void anUnloadedListClosesTheLoadingDialogAndSelectsNothing() {
        signedIn();
        // the server answers the wrong address with "not found"
        ApiClient.changeApiBaseUrl(HandlerUrl.BASE_URL + "/nothing/");
        // Built directly, without the home and account screens, since only the outcome of the load
        // matters here.
        ActivityAddressesList book = Robolectric.buildActivity(ActivityAddressesList.class).setup().get();
        // The empty-list text becoming visible marks that the failed load has been handled.
        waitFor(() -> book.noAddressText.getVisibility() == View.VISIBLE);
        assertFalse(DialogLoading.dialogLoading.isShowing());
        book.findViewById(R.id.btnSelectAddress).performClick();
        // With no address listed, the select button must leave the screen open.
        assertFalse(book.isFinishing());

        // the server can't be reached
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + deadPort() + "/api/");
        // The count is taken before refresh so the wait sees only a toast raised by this refresh.
        int toasts = ShadowToast.shownToastCount();
        book.refresh();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(DialogLoading.dialogLoading.isShowing());
    }

    /** The row at this position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so the row is
        // scrolled into view and waited for before its view is returned.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the address form over the list and returns its view. */
    public static View shown(FragmentActivity activity) {
        // Both the fragment and its view are waited for, since the view exists only some time
        // after the fragment is added under FRAGMENT_ADDRESS_ADD.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_ADD") != null
                && activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_ADD").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_ADD").getView();
    }
}
