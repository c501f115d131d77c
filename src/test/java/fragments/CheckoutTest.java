/*
 * Tests the checkout flow under Robolectric. It starts at the basket's register-order button, goes
 * through the order detail screen with its address sheet, profile sheet and coupon check, then
 * reaches the final order and the browser intent for payment. Each test first sets up server state
 * with direct API calls (signedIn, addToBasket, addContact, putNationalCode) and then opens the
 * order detail, which stores the hosting activity in the shared activity field that shown and the
 * address helpers read. Screens and sheets are looked up by fragment tag and polled with waitFor,
 * because they are added and filled asynchronously. A test can hold a named request with holdNext
 * and release it by counting down the returned latch, so it can leave a screen before that answer
 * arrives.
 */
package fragments;

import static fragments.BasketTest.CHASSIS;
import static fragments.BasketTest.addToBasket;
import static fragments.BasketTest.openBasket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.ActivityAddressesList;
import activities.ActivityEnhanced;
import activities.AddressBookTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomEditText;

import dialogs.DialogLoading;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import models.Contact;
import models.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/**
 * Checkout: the order details (address, national code, coupon), the final order and the way to
 * the payment page, with the mistakes the forms catch.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTest {

    /**
     * Taken from G.currentActivity by openOrderDetail, or directly by tests that open the basket
     * themselves; shown, fillAddress and every tag lookup go through it, so it must be set before
     * any of them run.
     */
    public FragmentActivity activity;

    @Test
    public void checkoutPicksAddressFillsNationalCodeChecksCouponAndOpensPayment() {
        // Read up front because the payment URL checked at the end embeds this user id.
        int userId = signedIn().getUser().getUserId();
        addToBasket(CHASSIS, 1);
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        Contact work = addContact("محل کار", "تهران، خیابان آزادی، پلاک ۲");
        // Two contacts exist before the screen opens, so it loads both and shows the first one
        // added, as the next assertion expects.
        View detail = openOrderDetail();

        // the first address and the missing national code
        assertEquals("تهران، خیابان انقلاب، پلاک ۱", text(detail, R.id.txtAddress));
        assertEquals(string(R.string.order_detail_error_nationalCode), text(detail, R.id.txtErrorNationalCode));

        // pick the second address in the bottom sheet
        detail.findViewById(R.id.btnEditAddress).performClick();
        View sheet = shown("FRAGMENT_ADDRESSES_LIST");
        RecyclerView addresses = sheet.findViewById(R.id.recyclerView);
        // The sheet's list fills asynchronously, so the second row's holder is awaited before its
        // checkbox is clicked.
        waitFor(() -> addresses.findViewHolderForAdapterPosition(1) != null);
        ((CheckBox) addresses.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).performClick();
        sheet.findViewById(R.id.btnSelectAddress).performClick();
        // Waiting for the sheet to be removed means the choice has been handed back to the order
        // detail before its address text is read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESSES_LIST") == null);
        assertEquals("تهران، خیابان آزادی، پلاک ۲", text(detail, R.id.txtAddress));
        // Besides the visible text, the activity's selected address must carry the second
        // contact's id; the cart's contact is later compared with the same id.
        assertEquals(work.getId(), ((ActivityEnhanced) activity).getSelectedAddress().getId());

        // fill the national code in the profile sheet
        detail.findViewById(R.id.btnEditNationalCode).performClick();
        View profile = shown("FRAGMENT_PROFILE_EDIT");
        // The date and phone fields are filled along with the national code so that only the
        // code's value decides the save; the stored code is then read back from the server.
        type(profile, R.id.edtY, "1370");
        type(profile, R.id.edtM, "5");
        type(profile, R.id.edtD, "12");
        type(profile, R.id.edtMobile, "09121234567");
        type(profile, R.id.edtPhone, "02122334455");
        type(profile, R.id.edtNationalCode, "0013542419");
        profile.findViewById(R.id.btnSave).performClick();
        // Polled because the save is answered asynchronously; the order detail's message changes
        // only once the sheet reports back.
        waitFor(() -> text(detail, R.id.txtErrorNationalCode).equals(string(R.string.order_detail_success_nationalCode)));
        assertEquals("0013542419", profile().getNationalCode());

        // check a coupon
        detail.findViewById(R.id.switchDiscount).performClick();
        type(detail, R.id.edtDiscountCode, "welcome10");
        detail.findViewById(R.id.btnCheckDiscount).performClick();
        waitFor(() -> text(detail, R.id.txtDiscountMessage).equals("10% تخفیف روی سفارش"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgChecked).getVisibility());

        // save: the final order with the server's sums (8,900 - 890 + 15,000 shipping)
        detail.findViewById(R.id.btnSaveOrder).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_FINAL_ORDER"));
        View finalOrder = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FINAL_ORDER").getView();
        // Worked sum: 890 is 10% of 8,900, so 8,900 − 890 = 8,010, plus 15,000 shipping gives
        // 23,010.
        waitFor(() -> text(finalOrder, R.id.txtFinalPrice).equals("23,010 تومان"));
        assertEquals("8,900 تومان", text(finalOrder, R.id.txtPrice));
        assertEquals("15,000 تومان", text(finalOrder, R.id.txtPost));
        assertEquals("890 تومان", text(finalOrder, R.id.txtDiscount));
        // Reads the cart from the server, so this proves the chosen address reached the saved
        // order and not only the screen.
        assertEquals(work.getId(), BasketTest.cart().getOrders().contact.getId());

        // pay: the shop's payment page opens in the browser
        finalOrder.findViewById(R.id.btnPay).performClick();
        // The pay click posts its work to the main looper; idling it lets the browser intent start
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected URL is HandlerUrl.BASE_URL plus the payment page, the user id and the
        // server cart's id, so any change in the cart or user shows up here.
        assertEquals(HandlerUrl.BASE_URL + "/Json/Payment.aspx?U=" + userId + "&C=" + BasketTest.cart().getId(), browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingAnAddressFromTheSheetWithProvinceAndCity() {
        signedIn();
        addToBasket(CHASSIS, 1);
        View detail = openOrderDetail();
        // With no contacts on the server, the address field itself carries the no-address message.
        assertEquals(string(R.string.order_detail_error_no_address), text(detail, R.id.txtAddress));

        View form = openAddressForm(detail);
        fillAddress(form, "سارا");
        type(form, R.id.edtFamily, "رضایی");
        type(form, R.id.edtPostalCode, "7134567890");
        form.findViewById(R.id.btnSave).performClick();

        // the order details reload and show the new (and only) address
        waitFor(() -> later() && text(detail, R.id.txtAddress).equals("شیراز، خیابان زند، کوچه ۵"));
        // contacts() asks the server, so index 0 is the contact just saved; name and family are
        // stored joined with a single space.
        Contact saved = contacts().get(0);
        assertEquals("سارا رضایی", saved.getName());
        assertEquals("فارس", saved.getState());
        assertEquals("شیراز", saved.getCity());
        assertEquals("7134567890", saved.getPoCode());
        // The add form is removed once the save succeeds.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_ADD"));
    }

    @Test
    public void addressChosenInTheAddressBookReachesTheOrder() {
        signedIn();
        addToBasket(CHASSIS, 1);
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        addContact("محل کار", "تهران، خیابان آزادی، پلاک ۲");
        View detail = openOrderDetail();
        // Kept so the test can deliver the address book's result to it directly.
        FragmentOrderDetail orderDetail = (FragmentOrderDetail) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");

        // the address book returns the chosen contact as its result (request 555)
        ActivityAddressesList book = Robolectric.buildActivity(ActivityAddressesList.class).setup().get();
        RecyclerView list = book.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((CheckBox) AddressBookTest.row(list, 1).findViewById(R.id.checkBox)).performClick();
        book.findViewById(R.id.btnSelectAddress).performClick();
        orderDetail.onActivityResult(555, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertEquals("تهران، خیابان آزادی، پلاک ۲", text(detail, R.id.txtAddress));
    }

    @Test
    public void orderDetailMistakes() {
        signedIn();
        addToBasket(CHASSIS, 1);
        // The national code is put straight on the server, so the missing address is the only
        // thing that blocks the save.
        putNationalCode("0013542419");
        View detail = openOrderDetail();

        // no address at all: the message, not a crash
        detail.findViewById(R.id.btnSaveOrder).performClick();
        assertEquals(string(R.string.order_detail_error_no_address), ShadowToast.getTextOfLatestToast());
        // The tag is unchanged, so the click neither moved to the final order nor crashed.
        assertEquals("FRAGMENT_ORDER_DETAIL", G.currentFragmentTag);

        // an invalid coupon
        detail.findViewById(R.id.switchDiscount).performClick();
        type(detail, R.id.edtDiscountCode, "NOSUCH");
        detail.findViewById(R.id.btnCheckDiscount).performClick();
        waitFor(() -> text(detail, R.id.txtDiscountMessage).equals("کد تخفیف NOSUCH وجود ندارد."));
        // After a refused code the check button stays available and the tick stays hidden, so the
        // user can try again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnCheckDiscount).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imgChecked).getVisibility());

        // the screen left before a coupon's answer: it comes to nothing
        CountDownLatch coupon = holdNext("checkdiscountcoupon", false);
        detail.findViewById(R.id.btnCheckDiscount).performClick();
        sending("checkdiscountcoupon");
        DialogLoading.dialogLoading.onBackPressed();
        activity.onBackPressed();
        coupon.countDown();
        answered();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL"));
    }

    @Test
    public void payWaitsForTheFinalOrderWhichMayAnswerAfterItWasLeft() {
        signedIn();
        addToBasket(CHASSIS, 1);
        putNationalCode("0013542419");
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        View detail = openOrderDetail();
        // The finalize answer is held, so the final order screen is shown before its sums arrive;
        // pressing pay then must not open the payment fragment.
        CountDownLatch sums = holdNext("finalize", false);
        detail.findViewById(R.id.btnSaveOrder).performClick();
        sending("finalize");
        DialogLoading.dialogLoading.onBackPressed();
        shown("FRAGMENT_FINAL_ORDER").findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PAYMENT"));

        // The screen is left before the held sums are released, and the late answer must not bring
        // the final order back.
        activity.onBackPressed();
        sums.countDown();
        answered();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FINAL_ORDER"));
    }

    @Test
    public void addressFormMistakes() {
        signedIn();
        addToBasket(CHASSIS, 1);
        View detail = openOrderDetail();
        View form = openAddressForm(detail);

        // a name not in Persian: nothing is sent
        fillAddress(form, "Sara");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.address_persian_error), ShadowToast.getTextOfLatestToast());

        // a short postal code outside Tehran
        type(form, R.id.edtName, "سارا");
        // fillAddress chose a province outside Tehran, where a five-digit postal code is refused
        // and the message shows in the form's error field.
        type(form, R.id.edtPostalCode, "71345");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.error_invalid_postal_code), text(form, R.id.txtError));
        // The always-true wait gives pending work a turn before the server's list is read, so a
        // request sent by mistake would show up.
        waitFor(() -> true);
        assertTrue(contacts().isEmpty());
    }

    @Test
    public void nationalCodeRules() {
        signedIn();
        addToBasket(CHASSIS, 1);
        View detail = openOrderDetail();
        detail.findViewById(R.id.btnEditNationalCode).performClick();
        View profile = shown("FRAGMENT_PROFILE_EDIT");
        type(profile, R.id.edtY, "1370");
        type(profile, R.id.edtM, "05");
        type(profile, R.id.edtD, "12");
        type(profile, R.id.edtMobile, "09121234567");
        type(profile, R.id.edtPhone, "02122334455");

        // Each row pairs an input with the error it must produce. The last one differs from the
        // valid 0013542419 only in its check digit: with weights 10 down to 2, the first nine
        // digits sum to 101, 101 mod 11 is 2, and 11 − 2 = 9, so 8 is refused.
        String[][] cases = {
                {"", string(R.string.error_empty_nationalCode)},
                {"00135424", string(R.string.error_length_nationalCode)},
                {"1111111111", string(R.string.error_fake_nationalCode)},
                {"0013542418", string(R.string.error_fake_nationalCode)},
        };
        for (String[] c : cases) {
            type(profile, R.id.edtNationalCode, c[0]);
            profile.findViewById(R.id.btnSave).performClick();
            // The input is the assertion message, so a failing row names its case.
            assertEquals(c[0], c[1], text(profile, R.id.txtError));
        }

        // a save the server refuses leaves the sheet open and the order without the code
        DialogLoading.txtDialogLoading = null;
        // A blank name makes the server refuse the save, while the national code passes the local
        // checks.
        type(profile, R.id.edtName, "  ");
        type(profile, R.id.edtNationalCode, "1234567891");
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(() -> DialogLoading.txtDialogLoading != null
                && string(R.string.dialog_loading_error_edit_profile).equals(DialogLoading.txtDialogLoading.getText().toString()));
        assertEquals(string(R.string.order_detail_error_nationalCode), text(detail, R.id.txtErrorNationalCode));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROFILE_EDIT").isAdded());
        type(profile, R.id.edtName, "سارا");
        // The name is restored without saving; after pending work runs, the server profile must
        // still have an empty code.
        waitFor(() -> true);
        assertEquals("", profile().getNationalCode());

        // a remainder below 2 is the check digit itself
        type(profile, R.id.edtNationalCode, "1234567891");
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(() -> profile().getNationalCode().equals("1234567891"));
    }

    @Test
    public void loadingDialogsCloseWhenLoadsOrSavesFail() {
        signedIn();
        addToBasket(CHASSIS, 1);
        View basket = openBasket();
        // Set here because openOrderDetail is not used; it would wait for a profile that never
        // loads.
        activity = (FragmentActivity) G.currentActivity;

        // the server can't be reached: the order details' and the address sheet's loads fail
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + deadPort() + "/api/");
        int toasts = ShadowToast.shownToastCount();
        basket.findViewById(R.id.btnRegisterOrder).performClick();
        View detail = shown("FRAGMENT_ORDER_DETAIL");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(DialogLoading.dialogLoading.isShowing());
        detail.findViewById(R.id.btnEditAddress).performClick();
        shown("FRAGMENT_ADDRESSES_LIST");
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertFalse(DialogLoading.dialogLoading.isShowing());
        ((FragmentAddressList) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESSES_LIST")).dismiss();

        // adding an address the server refuses (a blank name): its message shows, the dialog closes
        pointAtServer();
        View form = openAddressForm(detail);
        fillAddress(form, "  ");
        type(form, R.id.edtPostalCode, "7134567890");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "نام و نشانی را وارد کنید.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogLoading.dialogLoading.isShowing());
    }

    @Test
    public void nationalCodeSavedBeforeTheProfileLoadedIsKept() {
        signedIn();
        addToBasket(CHASSIS, 1);
        addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱");
        View basket = openBasket();
        activity = (FragmentActivity) G.currentActivity;
        // The profile answer is held, so the order detail starts with an empty placeholder profile
        // whose email is null.
        CountDownLatch profileAnswer = holdNext("user/profile", false);
        basket.findViewById(R.id.btnRegisterOrder).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_ORDER_DETAIL"));
        FragmentOrderDetail orderDetail = (FragmentOrderDetail) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
        Profile empty = orderDetail.profile;
        assertEquals(null, empty.getEmail());

        // the sheet opens on the empty profile; the server's profile arrives while it is open
        orderDetail.getView().findViewById(R.id.btnEditNationalCode).performClick();
        View profile = shown("FRAGMENT_PROFILE_EDIT");
        profileAnswer.countDown();
        // The sheet is already open on the empty profile when the real one replaces it; the code
        // typed afterwards must survive that swap, which reaching the final order proves.
        waitFor(() -> orderDetail.profile != empty);
        type(profile, R.id.edtName, "سارا");
        type(profile, R.id.edtFamily, "رضایی");
        type(profile, R.id.edtY, "1370");
        type(profile, R.id.edtM, "05");
        type(profile, R.id.edtD, "12");
        type(profile, R.id.edtMobile, "09121234567");
        type(profile, R.id.edtPhone, "02122334455");
        type(profile, R.id.edtNationalCode, "0013542419");
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROFILE_EDIT") == null);

        orderDetail.getView().findViewById(R.id.btnSaveOrder).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_FINAL_ORDER"));
    }

    /** Opens the basket from the navigation bar and presses "register order". */
    public View openOrderDetail() {
        View basket = openBasket();
        activity = (FragmentActivity) G.currentActivity;
        basket.findViewById(R.id.btnRegisterOrder).performClick();
        // The fragment is added asynchronously after the click, so the current tag is polled
        // before it is looked up.
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_ORDER_DETAIL"));
        FragmentOrderDetail fragment = (FragmentOrderDetail) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
        // loaded: contacts, then the profile
        waitFor(() -> fragment.profile.getEmail() != null && !DialogLoading.dialogLoading.isShowing());
        return fragment.getView();
    }

    /** Lets the app's delayed steps (the success dialog's second) run; always true. */
    public static boolean later() {
        // Moves the main looper's clock 200 ms ahead, running anything posted with a delay up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /** Waits for the fragment (a sheet or a screen) with this tag and returns its view. */
    public View shown(String tag) {
        // Both the fragment and its view are checked, because a fragment can be found by tag
        // before its view is created.
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The order detail's address sheet -> "add address": the empty form. */
    public View openAddressForm(View detail) {
        // Goes through the address sheet's add button, the same path a user takes.
        detail.findViewById(R.id.btnEditAddress).performClick();
        shown("FRAGMENT_ADDRESSES_LIST").findViewById(R.id.btnAddAddress).performClick();
        return shown("FRAGMENT_ADDRESS_ADD");
    }

    /** Fills the address form under the given name with a Shiraz address and phones; no postal code. */
    public void fillAddress(View form, String name) {
        type(form, R.id.edtName, name);
        type(form, R.id.edtAddress, "شیراز، خیابان زند، کوچه ۵");
        // Province and city come from the picker and are not typed, so the form holds real list
        // choices.
        pickStateAndCity(activity, form, "فارس", "شیراز");
        type(form, R.id.edtMobile, "09171234567");
        type(form, R.id.edtPhone, "07132334455");
    }

    /** Opens the province/city picker from the address form and taps the province, then the city. */
    public static void pickStateAndCity(FragmentActivity activity, View form, String state, String city) {
        ((CustomEditText) form.findViewById(R.id.edtState)).getEditText().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_SELECT_STATE"));
        // The picker shows provinces and then that province's cities in the same list, so the same
        // RecyclerView is tapped twice.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_STATE").getView().findViewById(R.id.recyclerView);
        tapRow(list, state);
        tapRow(list, city);
        // The picker closes by itself after the city is tapped; waiting for that keeps the next
        // field edits on the form.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_STATE") == null);
    }

    /**
     * Walks positions from 0 upward, scrolling each one into view so its holder exists, and clicks
     * the first row whose txtCount text equals the title.
     */
    public static void tapRow(RecyclerView list, String title) {
        for (int i = 0; ; i++) {
            final int position = i;
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) row.findViewById(R.id.txtCount)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
    }

    /**
     * A CustomEditText wraps an inner edit text, so text goes to that; any other view is set as a
     * TextView.
     */
    public static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof CustomEditText) {
            ((CustomEditText) view).getEditText().setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Saves an address on the server through the app's API, as the address form does. */
    public static Contact addContact(String name, String line1) {
        // Fixed Tehran fields with a ten-digit postal code are filled in, so only the name and
        // first line vary between calls.
        Contact contact = new Contact();
        contact.setName(name);
        contact.setLine1(line1);
        contact.setLine2("");
        contact.setState("تهران");
        contact.setCity("تهران");
        contact.setPoCode("1234567890");
        contact.setMobile("09121234567");
        contact.setPhone("02122334455");
        try {
            // Returns the contact as the server saved it, including its id; an IOException is
            // rethrown unchecked so the test fails at once.
            return ApiClient.createService(ApiNewWebService.class).postContact("user/contacts?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), contact).execute().body().getValue();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ArrayList<Contact> contacts() {
        try {
            // Reads the user's contacts straight from the server, unaffected by what the screen
            // shows.
            return ApiClient.createService(ApiNewWebService.class).getAllContacts(session()).execute().body();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Profile profile() {
        try {
            return ApiClient.createService(ApiNewWebService.class).getProfile(session()).execute().body();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void putNationalCode(String code) {
        // Reads the whole profile and writes it back with only the national code changed, so the
        // other fields keep their server values.
        Profile profile = profile();
        profile.setNationalCode(code);
        try {
            ApiClient.createService(ApiNewWebService.class).putProfile("user/profile?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), profile).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /** A port on this machine where nothing listens. */
    public static int deadPort() {
        // Binding to port 0 lets the system choose a free port; the socket closes when the try
        // block ends, so nothing listens there afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
