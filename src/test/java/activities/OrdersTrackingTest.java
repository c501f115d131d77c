/*
 * Checks the orders-tracking screen that is opened from the account screen. The first test signs
 * in and finalizes two carts, marking only the first one paid through the server's test hook. It
 * then opens the tracking list and expects the newer unpaid invoice at the top with a red status,
 * and the older paid one below it with a blue status. The second test creates no cart and waits
 * for the empty layout. The static account helper opens the account fragment through the
 * navigation bar and returns its view once it exists.
 */
package activities;

import static activities.PaymentReturnTest.finalizedCart;
import static fragments.BasketTest.home;
import static fragments.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomNavigationBar;

import models.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders tracking: the user's invoices with their status, from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTrackingTest extends AppTest {

    @Test
    public void listsInvoicesWithTheirStatus() {
        // finalizedCart posts under AppConfig.getAuthId(), so the user must be signed in before
        // any cart is made.
        signedIn();
        ShoppingCart paid = finalizedCart();
        // Only this cart is marked paid, so the two invoices end up with different statuses;
        // assertTrue fails the test if the server refuses the mark.
        assertTrue(server.markCartPaidForTest(paid.getId()));
        // Made after the paid cart, so its invoice is the newer one and is expected at position 0.
        ShoppingCart waiting = finalizedCart();

        View account = account((FragmentActivity) home());
        account.findViewById(R.id.btnOrdersTracking).performClick();
        ActivityOrdersTracking tracking = (ActivityOrdersTracking) startNext();
        RecyclerView list = tracking.findViewById(R.id.recyclerView);
        // A view holder at position 1 means both rows are bound; checking the adapter alone could
        // pass before any row is laid out, and the reads below would then get null.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);

        // The list is newest first: the waiting cart was finalized last, so its invoice leads.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(String.valueOf(waiting.getInvoices().get(0).getId()), text(newest, R.id.txtId));
        assertEquals("در انتظار پرداخت", text(newest, R.id.txtStatus));
        // Colours are read from resources rather than written as literals, so the assertion
        // follows any change to colorTextRed in the theme.
        assertEquals(tracking.getResources().getColor(R.color.colorTextRed), ((TextView) newest.findViewById(R.id.txtStatus)).getCurrentTextColor());
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(String.valueOf(paid.getInvoices().get(0).getId()), text(older, R.id.txtId));
        assertEquals("پرداخت‌شده، در حال تولید", text(older, R.id.txtStatus));
        assertEquals(tracking.getResources().getColor(R.color.colorTextBlue), ((TextView) older.findViewById(R.id.txtStatus)).getCurrentTextColor());
        // Exactly two rows: nothing but the two carts made above may show for this user.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aUserWithoutOrdersIsToldSo() {
        signedIn();
        account((FragmentActivity) home()).findViewById(R.id.btnOrdersTracking).performClick();
        ActivityOrdersTracking tracking = (ActivityOrdersTracking) startNext();
        // No cart is finalized here, so the server returns no invoice and layEmpty must become
        // visible before waitFor gives up.
        waitFor(() -> tracking.findViewById(R.id.layEmpty).getVisibility() == View.VISIBLE);
    }

    /** Opens the account screen from the navigation bar and returns its view. */
    public static View account(FragmentActivity activity) {
        // profileButton is a static view of CustomNavigationBar, so the home activity must already
        // be showing when this is called.
        CustomNavigationBar.profileButton.performClick();
        // Both checks are needed: the tag can change before the fragment's view is created, and
        // the return line would then hand back null.
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_USER_ACCOUNT")
                && activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_USER_ACCOUNT").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_USER_ACCOUNT").getView();
    }
}
