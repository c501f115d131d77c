/*
 * Checks the shop-info tab of the navigation bar and the contact screen it leads to. Each check
 * reads either the fragment tag the app records in G or the intent an Android button starts.
 * openTab runs before every test and leaves the tab showing on the home activity. click then works
 * on that tab's fragment, so it depends on openTab having run first.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import activities.ActivityContactUs;
import activities.ActivityMain;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's info tab of the navigation bar (FragmentAxPrint): about, terms, contact and the social links.
 */
@RunWith(RobolectricTestRunner.class)
public class AxPrintTest extends AppTest {

    ActivityMain main;

    @Before
    public void openTab() {
        // The home screen needs a signed-in user. The static fragment tag is cleared so that a
        // value left over from an earlier test cannot make the first assertion pass.
        signedIn();
        G.currentFragmentTag = "";
        main = HomeTest.openHome();
        main.findViewById(R.id.btnAxprint).performClick();
        // Running the main looper lets the fragment transaction from the click finish before the
        // tests look the fragment up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the tab fragment again by tag on every call, clicks the button and runs pending
     * main-looper work. It returns the next intent the activity started, or null when the click
     * only swapped fragments, as the About and Terms buttons do.
     */
    Intent click(int button) {
        main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AXPRINT").getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void axprintTabShowsAboutTermsAndSocialLinks() {
        assertEquals("FRAGMENT_AXPRINT", G.currentFragmentTag);
        assertEquals(HomeTest.text(R.string.actionbar_axprint), ((TextView) main.findViewById(R.id.txtActionbarTitle)).getText().toString());
        assertEquals("4.3.6", ((TextView) main.findViewById(R.id.txtVersion)).getText().toString());

        click(R.id.btnAboutUs);
        assertEquals("FRAGMENT_ABOUT_US", G.currentFragmentTag);
        // Back returns to the tab, so the About fragment is not the one in front when the Terms
        // button is pressed.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnTermOfUse);
        assertEquals("FRAGMENT_TERM_OF_USE", G.currentFragmentTag);

        // The Instagram and Telegram intents carry an explicit package, so the system opens those
        // apps rather than offering a browser. The Facebook link is checked only by its data.
        Intent instagram = click(R.id.btnInstagram);
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/exampleshop", instagram.getDataString());
        assertEquals("org.telegram.messenger", click(R.id.btnTelegram).getPackage());
        assertEquals("https://www.facebook.com/exampleshop", click(R.id.btnFaceBook).getDataString());
    }

    @Test
    public void contactOffersTelegramPhoneAndEmail() {
        Intent intent = click(R.id.btnContactUs);
        assertEquals(ActivityContactUs.class.getName(), intent.getComponent().getClassName());
        // The contact activity is built from the very intent the tab started. setup() takes it
        // through create, start and resume, so its buttons are ready to click.
        ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class, intent).setup().get();

        contact.telegramButton.performClick();
        Intent telegram = shadowOf(contact).getNextStartedActivity();
        assertEquals("https://t.me/example_support", telegram.getDataString());
        assertEquals("org.telegram.messenger", telegram.getPackage());

        contact.phoneButton.performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        contact.emailButton.performClick();
        // The started intent is a wrapper that holds the real send-to intent under EXTRA_INTENT,
        // as a chooser does. The action, scheme and address are therefore read from the inner
        // intent.
        Intent email = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@contact.example", email.getData().getSchemeSpecificPart());
    }
}
