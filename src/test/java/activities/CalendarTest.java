/*
 * Drives the desk calendar through its real screens under Robolectric, from the launcher tap to
 * saving and the basket, and checks three things: the static lists in G, the draft kept in
 * preferences under calendar_pages, and what the server returns for products and the basket. Each
 * test starts from restartApp, then calls the step helpers (openCalendar, openPage, pickPhoto,
 * crop, accept, answerTitle) in the order a user would tap. The server helpers call
 * ApiNewWebService directly with the signed-in session, to place photos beforehand and to read
 * products back afterwards.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.google.gson.Gson;

import controllers.TwoButton;

import fragments.FragmentCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import models.DraggablePhoto;
import models.MobileProduct;
import models.MobileProductPage;
import models.OrderRow;
import models.Photo;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/**
 * The desk calendar: its pages (ActivityCalendarPages), the page editor
 * (ActivityCalendarPageDetails), saving it under a name and adding it to the basket, against the
 * shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTest {

    /**
     * Runs before every test and is also called inside tests to simulate a restart. It must clear
     * the in-memory state but leave G.preferences alone; otherwise a resumed draft could not be
     * told apart from lists left over in memory.
     */
    @Before
    public void restartApp() {
        // What a new start of the app holds in memory; preferences (the draft) stay
        G.currentFragmentTag = "";
        G.calendarPages.clear();
        G.calendarPhotos.clear();
        G.calendarUsedPhotos.clear();
        G.serviceTemplates.clear();
        // With productId at zero, a test can detect a finished save by waiting for it to turn
        // non-zero. With minPages and maxPages at zero, any page limit seen later must have been
        // restored from somewhere.
        G.productId = 0;
        G.minPages = 0;
        G.maxPages = 0;
        // This change flag is static on the activity class, so unless it is cleared here it
        // carries over from one test to the next.
        ActivityCalendarPages.isCalendarChanged = false;
        // The app's background steps only hop back to the main thread, where they read the step
        // to take; run them at once, as they are long done when a user taps the next button.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pagesLoadFromTheTemplateEachWithItsMonth() {
        signedIn();
        ActivityCalendarPages pages = openCalendar();

        // The template yields fourteen entries. Position 1 is the cover, and positions 2 through
        // 13 hold the twelve month names in order, from the first month of the Persian year to the
        // last.
        assertEquals(14, G.calendarPages.size());
        assertEquals("جلد", month(pages, 1));
        assertEquals("فروردین", month(pages, 2));
        assertEquals("اسفند", month(pages, 13));
    }

    @Test
    public void aPageIsDesignedAndAccepted() throws IOException {
        signedIn();
        // Both photos are put on the server first, so the photo-screen answer below carries real
        // server ids.
        ArrayList<Photo> photos = uploadPhotos(2);
        ActivityCalendarPages pages = openCalendar();
        ActivityCalendarPageDetails details = openPage(pages, 2);
        assertEquals("فروردین", details.pageTitle.getText().toString());
        // Position 2 opens the first month's page, built on template 311.
        assertEquals("311", details.template.getTemplateId());

        // both photos into the page's photo list, then one of them into the empty slot
        details.addPhotoButton.performClick();
        // The add-photo button starts an activity for result. The test answers that same intent
        // with RESULT_OK and the whole list under SELECTED_PHOTOS, which puts both photos into the
        // editor's strip.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_PHOTOS", photos));
        assertEquals(2, details.photoList.getAdapter().getItemCount());
        // Slot view id 0 matches element 0. After the pick, the used list holds just that one
        // photo id.
        pickPhoto(details, photos.get(0));
        int first = Integer.parseInt(photos.get(0).getId());
        assertEquals(first, details.elements.get(0).getPhotoId());
        assertEquals(Collections.singletonList(first), G.calendarUsedPhotos);

        // the other photo dragged from the list onto the slot replaces it
        int second = Integer.parseInt(photos.get(1).getId());
        // The payload has the shape the strip builds: source "recyclerView" plus the photo id,
        // serialized with Gson into a plain-text clip labelled DRAGED_PHOTO_JSON, which is what
        // the drop handler parses.
        DraggablePhoto dragged = new DraggablePhoto();
        dragged.setStartDragFrom("recyclerView");
        dragged.setPhotoId(photos.get(1).getId());
        // Only ACTION_DROP is dispatched. The asserts show that this event alone replaces the
        // slot's photo and swaps the first id for the second in G.calendarUsedPhotos.
        details.previewCard.findViewById(0).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(new ClipData("DRAGED_PHOTO_JSON", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        new ClipData.Item(new Gson().toJson(dragged)))).build());
        assertEquals(second, details.elements.get(0).getPhotoId());
        assertEquals(Collections.singletonList(second), G.calendarUsedPhotos);

        // Accept refuses a photo that is placed but not cropped (see the crop test below), so the
        // crop has to come before accept.
        crop(details);
        // Slot view id 1 is the text element. Tapping it opens the dialog, which is then read
        // through ShadowDialog.
        details.previewCard.findViewById(1).performClick();
        Dialog textDialog = ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(R.id.edtText)).setText("سال نو");
        textDialog.findViewById(R.id.btnAccept).performClick();
        details.navBackgroundsButton.performClick();
        // The backgrounds list is filled through the main looper, so it is idled before the holder
        // at position 1 is looked up. That entry gives the colour #919899 asserted below.
        shadowOf(Looper.getMainLooper()).idle();
        details.backgroundList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layHolder).performClick();
        // Accept finishes the editor and writes the page back into G.calendarPages at the same
        // position, 2.
        details.findViewById(R.id.btnPhotobookAccept).performClick();

        assertTrue(details.isFinishing());
        MobileProductPage page = G.calendarPages.get(2);
        assertTrue(page.isUserEdited());
        assertEquals(311, page.getTemplateId());
        assertEquals("#919899", page.getBackgroundColor());
        assertEquals(second, page.getElements().get(0).getPhotoId());
        // A positive width shows that the crop stored the element's geometry, not just its photo
        // id.
        assertTrue(page.getElements().get(0).getW() > 0);
        assertEquals("سال نو", page.getElements().get(1).getText());
        // The thumbnail is a local file, and its path already sits in the preferences draft, so
        // the draft is written at accept time.
        assertTrue(new File(page.getThumbnailUrl()).exists());
        assertTrue(G.preferences.getString("calendar_pages", "").contains(page.getThumbnailUrl()));
    }

    @Test
    public void theCalendarIsSavedUnderAName() throws IOException {
        signedIn();
        ActivityCalendarPages pages = openCalendar();
        // Save first asks for a title in a dialog. answerTitle fills it in and idles the looper so
        // the request gets started.
        pages.saveProductButton.performClick();
        answerTitle("تقویم خانواده");
        // restartApp set productId to zero, so it becomes non-zero only once the save has returned
        // an id.
        waitFor(() -> G.productId != 0);

        assertEquals(G.context.getString(R.string.product_success_saved), ShadowToast.getTextOfLatestToast());
        MobileProduct saved = savedProduct(G.productId);
        assertEquals("تقویم خانواده", saved.getName());
        // The saved product has service 713 and 13 pages, one fewer than the 14 entries the grid
        // loads.
        assertEquals(713, saved.getServiceId());
        assertEquals(13, saved.getMobileProductPages().size());
    }

    @Test
    public void aSavedCalendarOpensWithItsPagesAndPhotos() throws IOException {
        signedIn();
        Photo photo = uploadPhotos(1).get(0);
        ActivityCalendarPages pages = openCalendar();
        ActivityCalendarPageDetails details = openPage(pages, 2);
        pickPhoto(details, photo);
        crop(details);
        // The page must be accepted so that the saved product carries the photo id checked after
        // reopening.
        accept(pages, details);
        pages.saveProductButton.performClick();
        answerTitle("تقویم");
        waitFor(() -> G.productId != 0);
        // Kept in a local variable because restartApp below sets G.productId back to zero.
        int productId = G.productId;

        // opened again from the saved products, as ActivitySavedProducts does
        restartApp();
        G.action = 3540;
        // The pages screen is built directly with the PRODUCT_ID extra, so everything it shows
        // comes from the server copy, not from the lists built before the save.
        ActivityCalendarPages reopened = Robolectric.buildActivity(ActivityCalendarPages.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCalendarPages.class).putExtra("PRODUCT_ID", productId)).setup().get();
        // The check waits until the product's photos have filled G.calendarPhotos before reading
        // names and elements.
        waitFor(() -> !G.calendarPhotos.isEmpty());
        assertEquals("تقویم", reopened.productName);
        assertEquals("فروردین", month(reopened, 2));
        assertEquals(311, G.calendarPages.get(2).getTemplateId());
        assertEquals(Integer.parseInt(photo.getId()), G.calendarPages.get(2).getElements().get(0).getPhotoId());

        // the page opened before the pages screen has its templates and photos is built at once;
        // it shows the photo once the photos come
        G.serviceTemplates.clear();
        // With both lists empty, the editor is built before any templates or photos are in memory.
        G.calendarPhotos.clear();
        ActivityCalendarPageDetails page = openPage(reopened, 2);
        // waitFor returns once slot 0 is VISIBLE, which shows the editor picked up the photos that
        // arrived after it was built.
        waitFor(() -> page.previewCard.findViewById(0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aResumedDraftKeepsItsPagesAndLimits() {
        signedIn();
        ActivityCalendarPages pages = openCalendar();
        accept(pages, openPage(pages, 2));
        // The path is kept to check that the restored draft points to the same file.
        String thumbnail = G.calendarPages.get(2).getThumbnailUrl();

        // the app starts again with the draft in its preferences
        restartApp();
        pages = openCalendar();
        // incompleteDialog exists only because calendar_pages is still in preferences. Its OK
        // button brings the draft back.
        pages.incompleteDialog.okButton.performClick();
        assertTrue(G.calendarPages.get(2).isUserEdited());
        assertEquals(thumbnail, G.calendarPages.get(2).getThumbnailUrl());

        List<String> posted = new ArrayList<>();
        OkHttpClient client = ApiClient.httpClient;
        // The interceptor goes on a client built from the current one. It copies the body of each
        // POST whose path ends in /Product and then passes the request on, so the save still
        // reaches the server.
        ApiClient.httpClient = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().method().equals("POST") && chain.request().url().encodedPath().endsWith("/Product")) {
                Buffer body = new Buffer();
                chain.request().body().writeTo(body);
                posted.add(body.readUtf8());
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            pages.saveProductButton.performClick();
            answerTitle("پیش‌نویس");
            waitFor(() -> G.productId != 0);
        } finally {
            // Restoring the client in finally keeps the interceptor out of later tests, even when
            // the wait fails.
            ApiClient.httpClient = client;
        }
        assertEquals(1, posted.size());
        // Exactly one save request went out, and it carries limits of 13 and 13. Since restartApp
        // had set G.minPages and G.maxPages to 0, these limits came back with the draft. The first
        // argument prints the body if the check fails.
        assertTrue(posted.get(0), posted.get(0).contains("\"MinPage\":13,\"MaxPage\":13"));
    }

    @Test
    public void theBasketTakesTheCalendarOnlyWhenEveryPageIsDesigned() throws IOException {
        signedIn();
        // a tap while the template loads adds nothing
        CountDownLatch template = holdNext("producttemplate", false);
        ActivityCalendarPages pages = startCalendar();
        pages.addToBasketButton.performClick();
        // The template latch is released only after the first tap, so that tap happened while
        // nothing was loaded.
        template.countDown();
        waitFor(() -> !G.serviceTemplates.isEmpty());
        // This time the tap asks for a title. With no page designed yet, it ends in the empty-page
        // error toast.
        pages.addToBasketButton.performClick();
        answerTitle("تقویم");
        assertEquals(G.context.getString(R.string.activity_calendar_page_error_emptyPage), ShadowToast.getTextOfLatestToast());

        List<File> pictures = new ArrayList<>();
        // Accepts positions 1 through 12 and records each page's thumbnail file, which has to
        // survive until the basket takes the calendar.
        for (int position = 1; position < 13; position++) {
            accept(pages, openPage(pages, position));
            pictures.add(new File(G.calendarPages.get(position).getThumbnailUrl()));
        }
        assertTrue(pictures.get(0).exists());
        // a lost basket call keeps the calendar, and the next tap sends the same row once
        holdNext("addrow", true).countDown();
        // The add-row call held just above is released at once with its second argument true, and
        // the test waits for the "connection lost" toast that follows.
        pages.addToBasketButton.performClick();
        waitFor(() -> "connection lost".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed call all 14 entries and the first thumbnail are still there, so the
        // next tap has something to send.
        assertEquals(14, G.calendarPages.size());
        assertTrue(pictures.get(0).exists());
        pages.addToBasketButton.performClick();
        // Success shows up as a started activity whose FRAGMENT extra is FRAGMENT_BASKET.
        // peekNextStartedActivity looks at the intent without taking it off the queue.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "FRAGMENT_BASKET".equals(next.getStringExtra("FRAGMENT"));
        });

        // The basket is read straight from the server. A single row for service 713, pointing at
        // the product named in the title, shows the failed call and the retry did not add two
        // rows.
        ArrayList<OrderRow> rows = ApiClient.createService(ApiNewWebService.class).getShoppingCart(session())
                .execute().body().getValue().getOrders().getOrderDetails();
        assertEquals(1, rows.size());
        assertEquals(713, rows.get(0).getServiceId());
        assertEquals("تقویم", savedProduct(rows.get(0).getItemId()).getName());
        // Each recorded thumbnail file must be gone once the basket has the calendar. The path
        // serves as the failure message.
        for (File picture : pictures) {
            assertFalse(picture.getPath(), picture.exists());
        }
    }

    @Test
    public void aPageWithoutColourKeepsItsTemplateColour() {
        signedIn();
        ActivityCalendarPages pages = openCalendar();
        // a page that came without a colour shows its template's
        G.calendarPages.get(3).setBackgroundColor(null);
        // The colour was set to null on the shared page object before the editor opens, so the
        // editor sees a page that came without one.
        accept(pages, openPage(pages, 3));

        // "#ffffff" is the colour the test expects from the template of position 3.
        assertEquals("#ffffff", G.calendarPages.get(3).getBackgroundColor());
    }

    @Test
    public void aPlacedPhotoMustBeCroppedBeforeThePageIsAccepted() throws IOException {
        signedIn();
        Photo photo = uploadPhotos(1).get(0);
        ActivityCalendarPages pages = openCalendar();
        ActivityCalendarPageDetails details = openPage(pages, 2);
        pickPhoto(details, photo);
        // pickPhoto placed a photo, but crop was never called.
        details.findViewById(R.id.btnPhotobookAccept).performClick();

        assertEquals(G.context.getString(R.string.activity_calendar_page_details_error_crop), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
        // The editor stays open and isUserEdited stays false, so nothing was written back to the
        // page.
        assertFalse(G.calendarPages.get(2).isUserEdited());
    }

    @Test
    public void leavingAChangedCalendarAsksAndDropsTheDraft() {
        signedIn();
        ActivityCalendarPages pages = openCalendar();
        accept(pages, openPage(pages, 2));
        // With a page accepted, the calendar counts as changed, so Back opens backDialog instead
        // of closing.
        pages.onBackPressed();
        pages.backDialog.okButton.performClick();

        assertTrue(pages.isFinishing());
        // Confirming removes the calendar_pages key. After the restart, no incompleteDialog is
        // built and position 2 comes straight from the template.
        assertFalse(G.preferences.contains("calendar_pages"));
        restartApp();
        pages = openCalendar();
        assertNull(pages.incompleteDialog);
        assertFalse(G.calendarPages.get(2).isUserEdited());
    }

    // ------------------------------------------------------------------ steps of the jobs

    /** The calendar's pages screen with its templates loaded. */
    public static ActivityCalendarPages openCalendar() {
        // startCalendar returns as soon as the pages screen exists. The grid can be used only
        // after G.serviceTemplates has filled.
        ActivityCalendarPages pages = startCalendar();
        waitFor(() -> !G.serviceTemplates.isEmpty());
        return pages;
    }

    /** Launcher -> home -> calendar card -> introduction -> desk calendar: the pages screen. */
    public static ActivityCalendarPages startCalendar() {
        // Runs a second of simulated main-looper time so the splash screen's queued work can ask
        // for the next screen. startNext then builds each screen the app asked for, in turn.
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity main = startNext();
        // Once G.currentFragmentTag reads FRAGMENT_MAIN, the home fragment is showing and its
        // calendar card can be tapped.
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        main.findViewById(R.id.cardCalendar).performClick();
        Activity intro = startNext();
        intro.findViewById(R.id.btnStart).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_CALENDAR"));
        RecyclerView sizes = ((FragmentActivity) intro).getSupportFragmentManager().findFragmentByTag("FRAGMENT_CALENDAR")
                .getView().findViewById(R.id.recyclerView);
        // getChildAt(0) is the first child laid out in the sizes list. Tapping its card starts
        // ActivityCalendarPages.
        sizes.getChildAt(0).findViewById(R.id.layCard).performClick();
        return (ActivityCalendarPages) startNext();
    }

    /** The month shown on the grid cell of a page. */
    public static String month(ActivityCalendarPages pages, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the grid scrolls there and idles first.
        pages.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) pages.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtPageNumber))
                .getText().toString();
    }

    /** Taps the grid cell of a page and returns its editor, built. */
    public static ActivityCalendarPageDetails openPage(ActivityCalendarPages pages, int position) {
        pages.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        pages.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ActivityCalendarPageDetails details = (ActivityCalendarPageDetails) startNext();
        // Waits 600 ms of simulated time, then until pageLayout is set, so the editor has finished
        // building the page before any slot is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> details.pageLayout != null);
        return details;
    }

    /** Taps the empty photo slot and answers the photo screen with one photo, as ActivityOrder does. */
    public static void pickPhoto(ActivityCalendarPageDetails details, Photo photo) {
        details.previewCard.findViewById(0).performClick();
        // The photo screen is started for result. Its intent is taken, checked, and answered with
        // a single Photo instead of a list.
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ActivityOrder.class.getName(), asked.getComponent().getClassName());
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", (Serializable) photo));
    }

    /** Taps the filled slot and saves the crop screen as it opens. */
    public static void crop(ActivityCalendarPageDetails details) {
        details.previewCard.findViewById(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCrop crop = (FragmentCrop) details.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT");
        // The crop screen loads its bitmap and lays out its frame through the looper. Its save
        // button is pressed only once a bitmap exists and the third crop-point value is positive.
        waitFor(() -> crop.getBitmap() != null && crop.getCropView().getCropPoints()[2] > 0);
        ((TwoButton) crop.getView().findViewById(R.id.btnED)).getTxtRight().performClick();
        // Waiting for element 0's cropped flag makes sure the crop result reached the editor
        // before any accept.
        waitFor(() -> details.elements.get(0).isCropped());
    }

    /**
     * Taps accept on the action bar, confirming the warning about empty slots if it comes, and
     * comes back to the pages screen.
     */
    public static void accept(ActivityCalendarPages pages, ActivityCalendarPageDetails details) {
        details.findViewById(R.id.btnPhotobookAccept).performClick();
        // If the editor has not finished after accept, it is showing the empty-slot warning, and
        // that dialog's OK finishes it.
        if (!details.isFinishing()) {
            details.warningDialog.okButton.performClick();
        }
        assertTrue(details.isFinishing());
        // Nothing else resumes the pages activity here, so onResume is called through the
        // instrumentation to let it refresh from G.calendarPages.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pages);
    }

    /** Types the name into the title dialog and accepts it. */
    public static void answerTitle(String name) {
        // The title dialog is the latest one shown. Idling after accept lets the request it starts
        // get under way.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(name);
        dialog.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ server side

    /** Puts photos into the user's timeline on the server (the stand-in fetches its own catalogue pictures). */
    public static ArrayList<Photo> uploadPhotos(int count) throws IOException {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // One catalogue picture per photo, numbered from 311. A count of 2 asks for
            // template-311 and template-312.
            urls.add(HandlerUrl.BASE_URL + "/catalog/template-" + (311 + i) + ".png");
        }
        // The session's AUTHID and ASPSESSID go in the query. The body's value is the list of
        // created photos with their server ids.
        return ApiClient.createService(ApiNewWebService.class).uploadInstagramPhotos("service/uploadInstagramPhotos?AUTHID="
                + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), urls).execute().body().getValue();
    }

    /**
     * Reads one product by id, using the session map from session() with the id added.
     */
    public static MobileProduct savedProduct(int id) throws IOException {
        Map<String, String> options = session();
        options.put("id", String.valueOf(id));
        return ApiClient.createService(ApiNewWebService.class).getProduct(options).execute().body();
    }

}
