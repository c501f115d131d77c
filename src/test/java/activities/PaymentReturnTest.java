/*
 * Follows the bank's return link into the app and checks the payment result screen. returnFromBank
 * downloads the payment page for a user and cart, takes the first href from it and turns that into
 * a browsable VIEW intent. It checks that the manifest routes the intent to ActivityShowLinks,
 * launches that activity, builds the activity it starts and returns the FRAGMENT_PAYMENT view. The
 * paid test marks the cart paid beforehand and expects the success layout, the invoice id and a
 * basket count reset to 0. The unpaid test expects the error text and a button that leads to the
 * basket fragment. finalizedCart and get are shared helpers that call the server directly instead
 * of going through screens.
 */
package activities;

import static fragments.BasketTest.CHASSIS;
import static fragments.BasketTest.addToBasket;
import static fragments.BasketTest.home;
import static fragments.CheckoutTest.addContact;
import static fragments.CheckoutTest.string;
import static fragments.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomNavigationBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.ShoppingCart;
import models.ShoppingCartFinalize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.HandlerUrl;

/** The bank's return link (a deep link into ActivityShowLinks) and the result in FragmentPayment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentReturnTest extends AppTest {

    @Test
    public void paidOrderShowsItsIdAndResetsTheBadge() {
        int userId = signedIn().getUser().getUserId();
        ShoppingCart cart = finalizedCart();
        // The cart has to be paid on the server before the link is followed, because the payment
        // screen reads the status when it opens.
        assertTrue(server.markCartPaidForTest(cart.getId()));
        home();
        // The count is set to 1 so that the 0 asserted below proves the paid result cleared it,
        // rather than it never having been set.
        AppConfig.setBasketCount(1);

        View payment = returnFromBank(userId, cart.getId());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.laySuccess).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.layOrderId).getVisibility());
        assertEquals(String.valueOf(cart.getInvoices().get(0).getId()), text(payment, R.id.txtOrderId));
        assertEquals(0, AppConfig.getBasketCount());
        // The badge is refreshed from the stored count, so with a count of 0 it is expected to be
        // GONE.
        CustomNavigationBar.notifyNavigationBar();
        assertEquals(View.GONE, CustomNavigationBar.basketCount.getVisibility());
    }

    @Test
    public void unpaidOrderShowsTheFailureAndLeadsBackToTheBasket() {
        int userId = signedIn().getUser().getUserId();
        ShoppingCart cart = finalizedCart();
        // No markCartPaidForTest call is made, so the server still reports this cart as unpaid.
        home();

        View payment = returnFromBank(userId, cart.getId());
        assertEquals(string(R.string.order_payment_error), text(payment, R.id.txtMessage));
        assertEquals(View.GONE, payment.findViewById(R.id.layOrderId).getVisibility());
        assertEquals(string(R.string.payment_go_to_basket), text(payment, R.id.btnGoToApp));
        payment.findViewById(R.id.btnGoToApp).performClick();
        // The button launches another activity, and startNext builds it so that it can show the
        // basket fragment.
        startNext();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_BASKET"));
    }

    /**
     * Opens the stand-in's payment page as the browser does, follows its link back to the app
     * (Android picks the activity from the manifest's intent filters) and returns the result screen.
     */
    public static View returnFromBank(int userId, int cartId) {
        // U carries the user id and C the cart id, for example U=5&C=42 for user 5 and cart 42.
        String page = get(HandlerUrl.BASE_URL + "/Json/Payment.aspx?U=" + userId + "&C=" + cartId);
        // The regex captures the quoted value of the first href attribute on the page.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // The page is passed as the failure message, so a page without a link is printed in full.
        assertTrue(page, link.find());
        // Inside HTML the href has its ampersands escaped, so "&amp;" is turned back into "&".
        // Without this, every parameter after the first would be read with a name starting "amp;".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
        // A browser adds CATEGORY_BROWSABLE when it follows a link, so only activities whose
        // intent filter declares that category can match.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // resolveActivity only looks up the target activity and starts nothing, so this assertion
        // checks the manifest's deep-link filter on its own.
        assertEquals(ActivityShowLinks.class.getName(), resolved.activityInfo.name);

        // The activity is then built by hand with the same intent, and setup() runs it through
        // create, start and resume.
        Robolectric.buildActivity(ActivityShowLinks.class, intent).setup();
        // ActivityShowLinks starts the main activity, which startNext builds so that the payment
        // fragment can appear in it.
        Activity main = startNext();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_PAYMENT"));
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_PAYMENT").getView();
    }

    /** A cart with one row finalized for payment through the app's API, as FragmentFinalOrder does. */
    public static ShoppingCart finalizedCart() {
        addToBasket(CHASSIS, 1);
        ShoppingCartFinalize request = new ShoppingCartFinalize();
        request.setAppPlatform("android");
        request.setAppVersion(AppConfig.getVersionName());
        // A new address contact is created, and its id becomes the delivery contact for the order.
        request.setContactId(addContact("خانه", "تهران، خیابان انقلاب، پلاک ۱").getId());
        request.setDiscountCoupon("");
        try {
            // execute() runs the request synchronously on this thread. body().getValue() is the
            // finalized cart with its invoices, and an empty body would fail here with a
            // NullPointerException.
            return ApiClient.createService(ApiNewWebService.class).postFinalize("shoppingcart/finalize?AUTHID=" + AppConfig.getAuthId(), request).execute().body().getValue();
        } catch (IOException e) {
            // The IOException is wrapped as an unchecked exception so that callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    public static String get(String address) {
        // try-with-resources closes the stream even when reading fails. The whole response is read
        // and decoded as UTF-8.
        try (InputStream in = new URL(address).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
