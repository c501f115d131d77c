/*
 * Tests the home screen in ActivityMain under Robolectric: the version check and its update
 * dialog, the banner slider, the seven product cards, and the route from each card through
 * ActivityIntroduceProduct and its size list to the next activity. openHome builds the activity
 * and waits until the main fragment and the banner slides exist. clickBanner and chooseSize act on
 * the slider and the size list as a user would, and they return or start the next screen for the
 * test to inspect. Static G state (fragment tag, action, request code, service id, chosen photos)
 * carries the app's choices between screens, so it is reset before each test and then checked
 * after each step.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import activities.ActivityCalendarPages;
import activities.ActivityIntroduceProduct;
import activities.ActivityMain;
import activities.ActivityOrder;
import activities.ActivityPhotobookPages;
import activities.ActivitySinglePageProductTemplates;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import models.Photo;
import models.SignupResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen: version check, banner slider and the seven product cards, each leading
 * through the product intro and its size list to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Before
    public void resetState() {
        // These statics outlive a test, so without clearing them a wait on the tag could match a
        // screen left over from the previous test.
        G.currentFragmentTag = "";
        G.action = 0;
    }

    /** Opens ActivityMain as the launcher's splash does and waits for the home banners. */
    public static ActivityMain openHome() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent(G.context, ActivityMain.class)).setup().get();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        ViewGroup slides = main.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The pager gets children only once the banners have loaded, which is why openHome waits
        // for them before returning.
        waitFor(() -> slides.getChildCount() > 0);
        return main;
    }

    /** Shows the slide whose banner has this title (kept under "extra") and taps it. */
    public static void clickBanner(SliderLayout slider, String title) {
        // Stopping the auto cycle keeps the slider from moving between choosing a slide and
        // clicking it.
        slider.stopAutoCycle();
        // moves without animation, which also ends a slide change the auto cycle started
        for (int i = 0; i == 0 || !title.equals(slider.getCurrentSlider().getBundle().getString("extra")); i++) {
            // Bounded to 20 moves, so a missing title fails with its name instead of looping.
            assertTrue("no banner " + title, i < 20);
            slider.moveNextPosition(false);
        }
        // Lets the pager settle after the moves so that child positions match the current slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps neighbouring slides as children; the shown one is the child
            // whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("slide not shown: " + title);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void homeChecksTheVersionShowsBannersAndCards() {
        signedIn();
        ActivityMain main = openHome();

        // the server's 4.3.6 is this version: no update dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(text(R.string.actionbar_home), ((TextView) main.findViewById(R.id.txtActionbarTitle)).getText().toString());
        SliderLayout slider = main.findViewById(R.id.slider);
        assertFalse(main.findViewById(R.id.loading).isShown());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Jumps without animation, so the current slider's bundle is read for each of the
            // first four positions in order.
            slider.setCurrentPosition(i, false);
            titles.append(slider.getCurrentSlider().getBundle().getString("extra")).append(";");
        }
        assertEquals("فتوبوک;چاپ روی شاسی;تخفیف‌ها;راهنمای سفارش;", titles.toString());
        // All seven product cards must be visible on the home screen.
        int[] cards = {R.id.cardPrint, R.id.cardChassis, R.id.cardMagnet, R.id.cardPoloraid, R.id.cardPhotoBook, R.id.cardCalendar, R.id.cardFrame};
        for (int card : cards) {
            assertTrue(main.findViewById(card).isShown());
        }

        // a "page" banner opens the intro of its product
        clickBanner(slider, "چاپ روی شاسی");
        Activity intro = startNext();
        assertTrue(intro instanceof ActivityIntroduceProduct);
        assertEquals(text(R.string.actionbar_chassis), ((TextView) intro.findViewById(R.id.txtActionbarTitle)).getText().toString());
    }

    @Test
    public void higherServerVersionOffersTheUpdate() throws Exception {
        // the stand-in offers its next version to users of the beta testers' email domain: a
        // two-part 4.4, above the installed 4.3.6
        Map<String, String> data = new HashMap<>();
        // A new account with a unique email (nanoTime) is signed up on each run, so the version
        // rule that depends on the email domain applies to a fresh user.
        data.put("name", "Beta");
        data.put("email", "tester" + System.nanoTime() + "@beta.example.com");
        data.put("password", "secret123");
        SignupResponse.SignupDetails user = ApiClient.createService(ApiNewWebService.class).signUp("user/signUp", data).execute().body().getValue();
        AppConfig.setAuthId(user.getAuthId());
        AppConfig.setSessionId(user.getSessionId());
        G.preferences.edit().putInt("register_level", 1).apply();

        // home closed before the version answers: nothing is offered
        CountDownLatch version = holdNext("checkversion", false);
        // This home is closed and destroyed while the version answer is held, so the late answer
        // must not show a dialog.
        ActivityController<ActivityMain> closed = Robolectric.buildActivity(ActivityMain.class, new Intent(G.context, ActivityMain.class)).setup();
        sending("checkversion");
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        version.countDown();
        answered();
        assertNull(ShadowDialog.getLatestDialog());

        // A second home gets the answer normally and must show the update dialog.
        ActivityMain main = openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("نسخه ۴.۴ برای آزمایش‌کنندگان آماده است.", ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());

        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The update button opens the download link in a view intent and closes the dialog.
        assertTrue(download.getDataString().endsWith("/catalog/app-update.png"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredSessionLeavesHomeForTheWalkThrough() {
        signedIn();
        // The replaced auth id makes the server refuse the session, and the held version answer
        // arrives only after the walk-through has been shown.
        AppConfig.setAuthId("expired");
        // the version's 401 comes after the token check has put the walk-through over home
        CountDownLatch version = holdNext("checkversion", false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent(G.context, ActivityMain.class)).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_WALK_THROUGH") != null);
        version.countDown();
        waitFor(main::isFinishing);

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        // Home finishes and restarts itself with the walk-through named in the FRAGMENT extra.
        assertEquals("FRAGMENT_WALK_THROUGH", restart.getStringExtra("FRAGMENT"));
    }

    /** Opens a product's card, starts its intro and taps a row of its size list. */
    static Intent chooseSize(ActivityMain main, int card, String tag, int row) {
        // Each call opens a fresh intro from the card, so the same main activity can be reused
        // across many calls.
        main.findViewById(card).performClick();
        ActivityIntroduceProduct intro = (ActivityIntroduceProduct) startNext();
        assertTrue(intro.pager.getAdapter().getCount() > 0);
        intro.findViewById(R.id.btnStart).performClick();
        // Gives the size list fragment time to be added after the start button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(tag, G.currentFragmentTag);
        View list = intro.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The size list must be the direct child of the intro's holder, which is what lets it be
        // cast to a RecyclerView.
        assertEquals(intro.findViewById(R.id.layHolder), list.getParent());
        RecyclerView sizes = (RecyclerView) list;
        // the sizes come from the server
        waitFor(() -> sizes.getAdapter() != null && sizes.getAdapter().getItemCount() > row);
        // Scrolling first makes sure the row's holder exists before it is looked up.
        sizes.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sizes.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layCard).performClick();
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void eachProductCardLeadsThroughItsSizesToItsScreen() {
        signedIn();
        ActivityMain main = openHome();
        // Calendar appears twice because its two sizes lead to different screens. Print has no
        // service id, so that check is skipped for it, and every assertion message names the size
        // list tag.
        Object[][] products = {
                // card, size list, row, screen asked for, request code, service id
                {R.id.cardPrint, "FRAGMENT_PHOTO_PRINT", 1, ActivityOrder.class, 11, null},
                {R.id.cardChassis, "FRAGMENT_CHASSIS", 1, ActivitySinglePageProductTemplates.class, 19, 716},
                {R.id.cardMagnet, "FRAGMENT_MAGNET", 0, ActivitySinglePageProductTemplates.class, 28, 734},
                {R.id.cardPoloraid, "FRAGMENT_POLORAID", 0, ActivityOrder.class, 34, 712},
                {R.id.cardPhotoBook, "FRAGMENT_PHOTOBOOK", 1, ActivityPhotobookPages.class, 36, 708},
                {R.id.cardCalendar, "FRAGMENT_CALENDAR", 0, ActivityCalendarPages.class, 41, 713},
                {R.id.cardCalendar, "FRAGMENT_CALENDAR", 1, ActivitySinglePageProductTemplates.class, 42, 740},
                {R.id.cardFrame, "FRAGMENT_FRAME", 2, ActivitySinglePageProductTemplates.class, 45, 745},
        };
        for (Object[] p : products) {
            Intent next = chooseSize(main, (int) p[0], (String) p[1], (int) p[2]);
            assertEquals((String) p[1], ((Class<?>) p[3]).getName(), next.getComponent().getClassName());
            assertEquals((String) p[1], (int) p[4], G.requestCode);
            if (p[5] != null) {
                assertEquals((String) p[1], String.valueOf(p[5]), G.getServiceId());
            }
        }
    }

    @Test
    public void anotherSizeDropsThePhotosOfThePreviousOne() {
        signedIn();
        ActivityMain main = openHome();
        chooseSize(main, R.id.cardMagnet, "FRAGMENT_MAGNET", 0);
        // A photo is added by hand to stand for one chosen for the first magnet size.
        G.singlePageProductsPhotos.add(new Photo());

        // the same size again keeps the photos chosen for it
        chooseSize(main, R.id.cardMagnet, "FRAGMENT_MAGNET", 0);
        assertEquals(1, G.singlePageProductsPhotos.size());

        // Picking a different size of the same product must clear the photos chosen for the
        // previous size.
        chooseSize(main, R.id.cardMagnet, "FRAGMENT_MAGNET", 1);
        assertEquals(0, G.singlePageProductsPhotos.size());
    }
}
