/*
 * Drives the offers screen end to end under Robolectric. openOffers goes from the home screen
 * through the discounts banner to ActivityOffers and waits for its list to get an adapter, and
 * both tests start from there. The first test checks the coupon rows and their copy button through
 * clip(), which reads the system clipboard. The second signs up a friend with this user's id as
 * the invite code, then follows the invite banner to ActivityInvite and checks its progress, link,
 * copy button and share chooser. signedIn() runs first in each test because the screens load the
 * signed-in user's data.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import apis.ApiClient;
import apis.ApiNewWebService;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import fragments.HomeTest;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import models.SignupResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Offers (banners and the user's discount codes) and the invite screen, reached from the home
 * screen's "تخفیف‌ها" banner.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppTest {

    /**
     * Reads the first item of the primary clip; this throws if nothing was copied, so call it only
     * after a copy click.
     */
    static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static ActivityOffers openOffers() {
        // G keeps this tag in a static field that outlives a test, so it is cleared before the
        // home screen opens again.
        G.currentFragmentTag = "";
        ActivityMain main = HomeTest.openHome();
        HomeTest.clickBanner(main.findViewById(R.id.slider), "تخفیف‌ها");
        // The banner click starts ActivityOffers, and startNext returns that started activity,
        // which is why the cast holds.
        ActivityOffers offers = (ActivityOffers) startNext();
        // Waiting for the adapter means the offers have loaded before any test reads or counts the
        // list.
        waitFor(() -> offers.offersList.getAdapter() != null);
        return offers;
    }

    @Test
    public void offersShowTheUsersCouponsToCopy() {
        signedIn();
        ActivityOffers offers = openOffers();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.actionbar_offers),
                ((TextView) offers.findViewById(R.id.txtActionbarTitle)).getText().toString());
        // the expired coupon is not offered
        assertEquals(2, offers.offersList.getAdapter().getItemCount());
        // Idling the main looper lets the RecyclerView lay out its rows; until then
        // findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = offers.offersList.findViewHolderForAdapterPosition(0).itemView;
        // The code view shows a label before the code, so only the part after the last space is
        // compared.
        assertTrue(((TextView) row.findViewById(R.id.txtCode)).getText().toString().endsWith(" WELCOME10"));

        // Copy must put the bare code, without the label, on the clipboard and show the success
        // toast.
        row.findViewById(R.id.btnCopy).performClick();
        assertEquals("WELCOME10", clip());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adapter_offer_success_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteShowsTheFreePrintsAndSharesTheLink() throws Exception {
        SignupResponse.SignupDetails user = signedIn();
        // a friend signs up with this user's invite code
        Map<String, String> friend = new HashMap<>();
        friend.put("name", "Friend");
        // nanoTime makes the address unique on each run, so the signup is not refused as a
        // duplicate account.
        friend.put("email", "friend" + System.nanoTime() + "@example.com");
        friend.put("password", "secret123");
        // SGRF carries the inviter's user id, which links the friend's signup to this user.
        friend.put("SGRF", String.valueOf(user.getUser().getUserId()));
        // execute runs the call synchronously, so the signup is finished before the invite screen
        // loads its figures.
        ApiClient.createService(ApiNewWebService.class).signUp("user/signUp", friend).execute();

        ActivityOffers offers = openOffers();
        HomeTest.clickBanner(offers.bannerSlider, "دعوت از دوستان");
        ActivityInvite invite = (ActivityInvite) startNext();
        waitFor(() -> invite.shareMessage != null);
        // The two seconds of main-looper time let the updates posted after shareMessage is set
        // reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String link = invite.inviteLinkView.getText().toString();
        // The link ends with the same user id that the friend sent as SGRF.
        assertTrue(link.endsWith("/invite/" + user.getUser().getUserId()));
        // Both the bar and its start label are expected at 10 after the single friend's signup
        // above.
        assertEquals(10, invite.progressBar.getProgress());
        assertEquals("10", invite.progressStart.getText().toString());

        invite.copyButton.performClick();
        assertEquals(link, clip());

        invite.shareButton.performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, whose text must include
        // the same link the screen shows.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }
}
