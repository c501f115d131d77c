/*
 * Drives the basket screen through the app's own UI and checks every result against the cart the
 * server keeps. The static helpers are shared with CheckoutTest. addToBasket fills the cart over
 * the API before any screen opens. home and openBasket then start the app from its splash screen
 * and wait until the basket rows are bound. cart reads the server's copy of the cart, so an
 * assertion can check that a tap reached the server and did not only change the screen. In the
 * basket list, cart row n is shown at adapter position n + 1.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.ActivitySplashScreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogLoading;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.MobileProduct;
import models.OrderRow;
import models.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The basket: rows with prices and total, quantity changes, deleting a row, emptying. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest extends AppTest {

    /** Chassis 10x15 (8,900 toman) and magnet 9x9 (7,300 toman) in the stand-in's catalogue. */
    public static final int CHASSIS = 714;
    public static final int MAGNET = 734;

    @Test
    public void basketListsChangesDeletesAndEmpties() {
        // The API helpers and the home screen use the session that signedIn sets up, so it must
        // run before any of them.
        signedIn();
        addToBasket(CHASSIS, 2);
        addToBasket(MAGNET, 1);
        View basket = openBasket();
        RecyclerView recycler = basket.findViewById(R.id.recyclerView);
        TextView total = basket.findViewById(R.id.txtTotalPrice);

        // The total is the sum of each quantity times its unit price: 2 × 8,900 + 1 × 7,300 =
        // 17,800 + 7,300 = 25,100.
        assertEquals("25,100 تومان", total.getText().toString());
        assertEquals("شاسی 10x15 (8 میلی‌متر)", text(recycler, 1, R.id.txtTitle));
        assertEquals("8,900 تومان", text(recycler, 1, R.id.txtPrice));
        assertEquals("17,800 تومان", text(recycler, 1, R.id.txtPriceAll));
        assertEquals("مگنت 9x9 (مگنت)", text(recycler, 2, R.id.txtTitle));
        // The navigation-bar badge counts quantities, not rows: 2 chassis + 1 magnet = 3. After
        // the magnet row is deleted it shows 1, the chassis quantity.
        assertEquals("3", CustomNavigationBar.basketCount.getText().toString());

        // up on the magnet: the server keeps 2, the total follows
        click(recycler, 2, R.id.btnUp);
        // With the magnet at 2, the total becomes 17,800 + 2 × 7,300 = 32,400. Order detail index
        // 1 is the row shown at adapter position 2.
        waitFor(() -> total.getText().toString().equals("32,400 تومان"));
        assertEquals(2, cart().getOrders().getOrderDetails().get(1).getQtty());

        // down on the chassis to 1, then down again does nothing: never below 1
        click(recycler, 1, R.id.btnDown);
        // With the chassis at 1, the total becomes 8,900 + 14,600 = 23,500.
        waitFor(() -> total.getText().toString().equals("23,500 تومان"));
        click(recycler, 1, R.id.btnDown);
        // This condition is true at once. The assertions below then show that the second down
        // press changed neither the server's quantity nor the shown count.
        waitFor(() -> true);
        assertEquals(1, cart().getOrders().getOrderDetails().get(0).getQtty());
        assertEquals("1", text(recycler, 1, R.id.txtItemCount));

        // delete the magnet row after the confirmation
        click(recycler, 2, R.id.btnDelete);
        confirm();
        // The wait covers both the server's cart shrinking to one row and the total dropping to
        // the chassis price alone.
        waitFor(() -> cart().getOrders().getOrderDetails().size() == 1 && total.getText().toString().equals("8,900 تومان"));
        assertEquals("1", CustomNavigationBar.basketCount.getText().toString());

        // empty the basket from the action bar
        assertEquals(View.VISIBLE, CustomActionBar.layEmptyBasket.getVisibility());
        CustomActionBar.btnEmptyBasket.performClick();
        confirm();
        waitFor(() -> basket.findViewById(R.id.layEmpty).getVisibility() == View.VISIBLE);
        assertTrue(cart().getOrders().getOrderDetails().isEmpty());
        assertEquals(View.GONE, CustomNavigationBar.basketCount.getVisibility());
    }

    @Test
    public void theRowTappedAfterBackFromTheOrderIsTheRowChanged() {
        signedIn();
        addToBasket(CHASSIS, 1);
        addToBasket(MAGNET, 5);
        View basket = openBasket();
        RecyclerView recycler = basket.findViewById(R.id.recyclerView);
        basket.findViewById(R.id.btnRegisterOrder).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_ORDER_DETAIL"));
        FragmentOrderDetail detail = (FragmentOrderDetail) ((FragmentActivity) G.currentActivity).getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
        // The test goes back only after the order screen has loaded its profile and hidden its
        // loading dialog, so no late callback lands on the basket.
        waitFor(() -> detail.profile.getEmail() != null && !DialogLoading.dialogLoading.isShowing());
        G.currentActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        click(recycler, 1, R.id.btnUp);
        waitFor(() -> cart().getOrders().getOrderDetails().get(0).getQtty() == 2);
        assertEquals(5, cart().getOrders().getOrderDetails().get(1).getQtty());
    }

    @Test
    public void failedChangesAndDeletesLeaveTheQuantityShown() {
        signedIn();
        addToBasket(CHASSIS, 3);
        addToBasket(MAGNET, 1);
        View basket = openBasket();
        RecyclerView recycler = basket.findViewById(R.id.recyclerView);
        // Every later API call goes to a local port that was free a moment ago, so each change or
        // delete fails to connect.
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + CheckoutTest.deadPort() + "/api/");

        click(recycler, 1, R.id.btnDown);
        // The wait ends once the total is visible again after the failed down press. The row must
        // still show the quantity it had before.
        waitFor(() -> basket.findViewById(R.id.txtTotalPrice).getVisibility() == View.VISIBLE);
        assertEquals("3", text(recycler, 1, R.id.txtItemCount));
        RecyclerView.Adapter shown = recycler.getAdapter();
        click(recycler, 1, R.id.btnDelete);
        confirm();
        // The failed delete replaces the adapter, so the test waits for a new adapter with row 1
        // bound. Only then can it read the unchanged quantity.
        waitFor(() -> recycler.getAdapter() != shown && recycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals("3", text(recycler, 1, R.id.txtItemCount));
    }

    /** Starts the app from its launcher and waits for the home screen (the user is signed in). */
    public static Activity home() {
        // The one-second idle gives the splash screen's delayed work time to run before the next
        // activity is taken from the shadow.
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity activity = startNext();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        return activity;
    }

    /** Opens the basket from the navigation bar of the home screen; returns its view once the rows show. */
    public static View openBasket() {
        FragmentActivity activity = (FragmentActivity) home();
        CustomNavigationBar.basketButton.performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_BASKET"));
        View basket = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_BASKET").getView();
        RecyclerView recycler = basket.findViewById(R.id.recyclerView);
        // Position 1 is the first cart row. Waiting for its view holder means text and click can
        // use it at once.
        waitFor(() -> recycler.getAdapter() != null && recycler.findViewHolderForAdapterPosition(1) != null);
        return basket;
    }

    /** Makes a saved product on the server and puts it in the basket, through the app's API. */
    public static void addToBasket(int serviceId, int quantity) {
        try {
            // Two calls make a basket row. postProduct saves a product for the service and returns
            // the new ids, and the first id becomes the row's item id. addRow must then report
            // status 1. A null body fails with a NullPointerException here.
            ApiNewWebService api = ApiClient.createService(ApiNewWebService.class);
            MobileProduct product = new MobileProduct();
            product.setServiceId(serviceId);
            ArrayList<MobileProduct> products = new ArrayList<>();
            products.add(product);
            List<Integer> ids = api.postProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), products).execute().body();
            OrderRow row = new OrderRow();
            row.setServiceId(serviceId);
            row.setItemId(ids.get(0));
            row.setQtty(quantity);
            row.setThumbnailUrl("");
            ArrayList<OrderRow> rows = new ArrayList<>();
            rows.add(row);
            assertEquals(1, api.addRow("shoppingcart/addRow?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), rows).execute().body().getStatus());
        } catch (IOException e) {
            // The IOException is wrapped so the helpers can be called inside tests and lambdas
            // that declare no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** The user's open cart as the server holds it. */
    public static ShoppingCart cart() {
        Map<String, String> query = new HashMap<>();
        query.put("AUTHID", AppConfig.getAuthId());
        try {
            // Only AUTHID is sent, as a query map. The other helpers also put the session id in
            // the path.
            return ApiClient.createService(ApiNewWebService.class).getShoppingCart(query).execute().body().getValue();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the OK button of the latest warning dialog. */
    public static void confirm() {
        // This is the dialog shown most recently, so it must be called right after the click that
        // opens the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Throws a NullPointerException if no view holder is bound at that position. Callers wait for
     * the row before reading it.
     */
    public static String text(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    public static void click(RecyclerView recycler, int position, int id) {
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }
}
