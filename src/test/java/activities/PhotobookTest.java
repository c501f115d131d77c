/*
 * Drives the photobook under Robolectric from the launcher through the pages screen, remove mode
 * and page editor. It checks the static lists in G, the draft stored under photobook_pages, and
 * what the server holds after a save or an add to the basket. Screens are kept as
 * ActivityController objects so the pages screen can be paused when another screen opens and
 * resumed after that screen finishes. Grid positions follow one layout: spine at 0, then the front
 * cover, the inner pages, the back cover, and finally the add row. Helpers rebuild user gestures:
 * taps, a long-press drag of grid rows, and drop events carrying a Gson payload.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.google.gson.Gson;

import fragments.FragmentCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import models.DraggablePhoto;
import models.MobileProduct;
import models.MobileProductPage;
import models.OrderRow;
import models.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/**
 * The photobook: its pages screen (load, spine, add, remove, drag, save, basket) and the page
 * editor, from the launcher against the shop server stand-in. The 20x20 Zarif size (service 708)
 * has 12 template pages, at least 12 and at most 40.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotobookTest extends AppTest {

    /**
     * Clears what a new process would lack: the photobook lists and counters in G and the static
     * change flag. Preferences, and with them any draft, survive, and the draft tests depend on
     * that.
     */
    @Before
    public void resetPhotobook() {
        G.currentFragmentTag = "";
        G.photobookPages.clear();
        G.photobookPhotos.clear();
        G.photobookUsedPhotos.clear();
        G.serviceTemplates.clear();
        G.productId = 0;
        G.minPages = 0;
        G.maxPages = 0;
        ActivityPhotobookPages.isPhotobookChanged = false;
    }

    /** Builds the activity the app last asked for, keeping its controller for pause and resume. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity takes the intent off the application's queue, so each call gets
        // the next screen in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create through resume, so the returned controller can later be paused and
        // resumed.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Launcher -> home -> photobook card -> introduction -> start -> 20x20 Zarif: its pages screen. */
    public static ActivityController<ActivityPhotobookPages> startPhotobook() {
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity main = startNext();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        main.findViewById(R.id.cardPhotoBook).performClick();
        Activity intro = startNext();
        intro.findViewById(R.id.btnStart).performClick();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_PHOTOBOOK"));
        RecyclerView sizes = ((FragmentActivity) intro).getSupportFragmentManager().findFragmentByTag("FRAGMENT_PHOTOBOOK").getView().findViewById(R.id.recyclerView);
        // The sizes list fills through the looper, so the test waits for the holder at position 1,
        // the size these tests use.
        waitFor(() -> sizes.findViewHolderForAdapterPosition(1) != null);
        sizes.findViewHolderForAdapterPosition(1).itemView.performClick();
        return next(ActivityPhotobookPages.class);
    }

    /** The photobook's pages screen with its template loaded. */
    public static ActivityController<ActivityPhotobookPages> openPhotobook() {
        ActivityController<ActivityPhotobookPages> pages = startPhotobook();
        // A fresh start builds pages from the template. A stored draft instead shows restoreDialog
        // and waits for an answer, so either condition ends the wait.
        waitFor(() -> G.serviceTemplates.size() > 0 && (G.photobookPages.size() > 0 || pages.get().restoreDialog != null));
        return pages;
    }

    /** Puts photos into the user's timeline on the server (the stand-in fetches its own catalogue pictures). */
    public static ArrayList<Photo> uploadPhotos(int count) throws IOException {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Numbered from 211, so a count of 2 asks for template-211 and template-212.
            urls.add(HandlerUrl.BASE_URL + "/catalog/template-" + (211 + i) + ".png");
        }
        return ApiClient.createService(ApiNewWebService.class).uploadInstagramPhotos("service/uploadInstagramPhotos?AUTHID="
                + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), urls).execute().body().getValue();
    }

    /** The row of the pages grid at this position, laid out. */
    public static View row(ActivityPhotobookPages pages, int position) {
        // Scrolling and idling first gives the position a view holder. Otherwise
        // findViewHolderForAdapterPosition returns null.
        pages.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return pages.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String label(ActivityPhotobookPages pages, int position) {
        return ((TextView) row(pages, position).findViewById(R.id.txtPageNumber)).getText().toString();
    }

    /** Taps a page and returns its editor, built. */
    public static ActivityController<ActivityPhotobookPageDetails> openPage(ActivityController<ActivityPhotobookPages> pages, int position) {
        row(pages.get(), position).performClick();
        // Pausing the pages controller while the editor opens lets tests call pages.resume() later
        // as a valid step from paused to resumed.
        pages.pause();
        ActivityController<ActivityPhotobookPageDetails> details = next(ActivityPhotobookPageDetails.class);
        // 600 ms of simulated time lets the editor lay out its preview card before any slot is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return details;
    }

    public static View slot(ActivityPhotobookPageDetails details, int id) {
        // Each slot's view id is its element index, so id 0 is element 0, as the photo id checks
        // in the tests show.
        return details.findViewById(R.id.cardLayoutPreview).findViewById(id);
    }

    /** Taps an empty photo slot and hands back the photo as ActivityOrder returns one. */
    public static void pick(ActivityPhotobookPageDetails details, int id, Photo photo) {
        slot(details, id).performClick();
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ActivityOrder.class.getName(), asked.getComponent().getClassName());
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", (Serializable) photo));
        // Idling lets the editor draw the returned photo into its slot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a slot holding a photo: the crop screen opens on it. */
    public static FragmentCrop openCrop(ActivityPhotobookPageDetails details, int id) {
        slot(details, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCrop crop = (FragmentCrop) details.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT");
        // Waits for a loaded bitmap and a laid-out crop frame, read here through the cropView
        // field.
        waitFor(() -> crop.getBitmap() != null && crop.cropView.getCropPoints()[2] > 0);
        return crop;
    }

    public static void crop(ActivityPhotobookPageDetails details, int id) {
        FragmentCrop crop = openCrop(details, id);
        // The right-hand text of the two-button bar saves the crop. The wait ends once the crop
        // fragment has been removed from the manager.
        crop.twoButton.getTxtRight().performClick();
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT") == null);
    }

    public static void accept(ActivityPhotobookPageDetails details) {
        details.findViewById(R.id.btnPhotobookAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses "yes" on the warning dialog showing. */
    public static void confirm() {
        // btnOk is the confirming button of the warning dialog just shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accepts a page left empty (after the confirmation) and returns to the pages screen. */
    public static void saveEmptyPage(ActivityController<ActivityPhotobookPages> pages, int position) {
        ActivityController<ActivityPhotobookPageDetails> details = openPage(pages, position);
        // Accepting a page with empty slots raises the warning. Confirming it finishes the editor,
        // and pages.resume() then brings back the grid.
        accept(details.get());
        confirm();
        assertTrue(details.get().isFinishing());
        pages.resume();
    }

    public static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        dialog.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void addTwoPages(ActivityPhotobookPages pages) {
        // The last entry of G.photobookPages is the add row. Tapping it puts two blank pages in
        // front of the back cover, so 14 entries become 16.
        row(pages, G.photobookPages.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses one row of the grid and drags it onto another, as a finger would. */
    public static void drag(RecyclerView grid, View from, View to) {
        long down = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the source row and ends 30 px to the right of the
        // target's centre.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f + 30, toY = to.getTop() + to.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
        // 800 ms between the down event and the first move is long enough for a long press, so the
        // grid picks the row up before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Ten moves along a straight line, each k/10 of the way. With x at 100 and toX at 300, the
        // fifth move lands at 200. Each move is followed by 50 ms of idle time.
        for (int k = 1; k <= 10; k++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + (toX - x) * k / 10, y + (toY - y) * k / 10, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(grid, MotionEvent.ACTION_UP, toX, toY, down);
        // A second after release lets the drop settle and the reorder reach G.photobookPages and
        // the draft.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void touch(View target, int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time. metaState is 0, and recycle hands
        // the event back to the MotionEvent pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    public static MobileProduct productOnServer(int id) throws IOException {
        // getProduct takes the session values and the product id as its query map.
        Map<String, String> map = new HashMap<>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", String.valueOf(id));
        return ApiClient.createService(ApiNewWebService.class).getProduct(map).execute().body();
    }

    public static String text(int id) {
        return G.context.getString(id);
    }

    @Test
    public void pagesLoadFromTheTemplate() {
        signedIn();
        ActivityPhotobookPages pages = openPhotobook().get();
        // Choosing the size at position 1 sets service 708.
        assertEquals("708", G.getServiceId());
        // 14 entries: spine at 0, front cover at 1, inner pages numbered from "1" at positions 2
        // through 11, back cover at 12, and the add row at 13.
        assertEquals(14, pages.recyclerView.getAdapter().getItemCount());
        assertEquals(text(R.string.activity_photobook_pages_cover_front), label(pages, 1));
        assertEquals("1", label(pages, 2));
        assertEquals(text(R.string.activity_photobook_pages_cover_back), label(pages, 12));
        assertEquals(text(R.string.activity_photobook_pages_add), label(pages, 13));
        // The loading image is hidden once the template has loaded.
        assertEquals(View.GONE, pages.loadingImage.getVisibility());
    }

    @Test
    public void writeTheSpine() {
        signedIn();
        ActivityPhotobookPages pages = openPhotobook().get();
        // Row 0 is the spine. Tapping it opens a text dialog.
        row(pages, 0).performClick();
        typeInDialog("سفر شمال");
        assertEquals("سفر شمال", ((TextView) row(pages, 0).findViewById(R.id.txtSpine)).getText().toString());
        // The dialog keeps the text within the template's 30 characters.
        row(pages, 0).performClick();
        // This text is longer than the limit, and the label shows exactly 30 characters of it.
        typeInDialog("خاطرات سفر تابستان به شمال ایران با خانواده");
        assertEquals(30, ((TextView) row(pages, 0).findViewById(R.id.txtSpine)).getText().length());
    }

    @Test
    public void addTwoPagesUpToTheMaximum() {
        signedIn();
        ActivityPhotobookPages pages = openPhotobook().get();
        MobileProductPage backCover = G.photobookPages.get(12);
        addTwoPages(pages);
        // Two pages were added, so 14 entries became 16.
        assertEquals(16, pages.recyclerView.getAdapter().getItemCount());
        assertEquals(text(R.string.activity_photobook_page_success_addPage), ShadowToast.getTextOfLatestToast());
        // The new pages are blank and go in before the back cover.
        assertSame(backCover, G.photobookPages.get(14));
        // The new page at 13 is blank white, and the same back-cover object has moved from 12 to
        // 14.
        assertEquals("#ffffff", G.photobookPages.get(13).getBackgroundColor());
        assertEquals(text(R.string.activity_photobook_pages_cover_back), label(pages, 14));
        // Each pass adds two entries: 16, 18, and so on up to 42. The loop stops at 42, which is
        // 40 pages plus the spine and the add row, the maximum.
        while (G.photobookPages.size() <= 40) {
            addTwoPages(pages);
        }
        assertEquals(42, G.photobookPages.size());
        // At the maximum, a tap adds nothing and shows the max-pages error.
        addTwoPages(pages);
        assertEquals(42, pages.recyclerView.getAdapter().getItemCount());
        assertEquals(text(R.string.activity_photobook_page_error_maxPages), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removePagesNotBelowTheMinimumPaddedToAnEvenCount() {
        signedIn();
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        addTwoPages(pages.get());
        // After the two added pages there are 14 real pages. The page at 3 is the one expected to
        // go.
        MobileProductPage removed = G.photobookPages.get(3);
        pages.get().findViewById(R.id.btnPhotobookRemove).performClick();
        // Remove mode is started for result. Its intent is kept so the result can be handed back
        // by hand later.
        Intent asked = shadowOf(pages.get()).getNextStartedActivityForResult().intent;
        pages.pause();
        ActivityPhotobookPagesRemoveMode remove = Robolectric.buildActivity(ActivityPhotobookPagesRemoveMode.class, asked).setup().get();
        RecyclerView grid = remove.recyclerView;
        // 14 pages with covers, at least 12: two may go, a third is refused.
        for (int position : new int[]{3, 4, 5}) {
            // Positions 3 and 4 can be marked, taking 14 pages down to the minimum of 12. Marking
            // 5 would leave 11, so it is refused with the min-pages toast and stays unmarked.
            grid.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        assertEquals(text(R.string.activity_photobook_page_error_minPages), ShadowToast.getTextOfLatestToast());
        assertFalse(G.photobookPages.get(5).isSelected());
        // Only one goes after all: a blank page keeps the inner pages even.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping 4 again unmarks it, leaving only position 3 selected.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        remove.addToBasketButton.performClick();
        assertTrue(remove.isFinishing());
        // Remove mode's result code and intent are delivered to the pages activity as the answer
        // to the saved request, and resume then shows the outcome.
        shadowOf(pages.get()).receiveResult(asked, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        pages.resume();
        assertEquals(text(R.string.activity_photobook_page_success_remove), ShadowToast.getTextOfLatestToast());
        // Still 16 entries. Removing one of 14 pages leaves 11 inner pages, an odd count, so a
        // blank page added at 13 brings the book back to 14 pages.
        assertEquals(16, pages.get().recyclerView.getAdapter().getItemCount());
        assertFalse(G.photobookPages.contains(removed));
        assertEquals("", G.photobookPages.get(13).getThumbnailUrl());
        assertEquals(text(R.string.activity_photobook_pages_cover_back), label(pages.get(), 14));
        // Page ids are renumbered to position minus one, so the spine gets -1 and the front cover
        // 0.
        for (int i = 0; i < G.photobookPages.size(); i++) {
            assertEquals(i - 1, G.photobookPages.get(i).getPageId());
        }
    }

    @Test
    public void aPageLeftBlankByRemoveModeCanBeSaved() {
        signedIn();
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        addTwoPages(pages.get());
        pages.get().findViewById(R.id.btnPhotobookRemove).performClick();
        Intent asked = shadowOf(pages.get()).getNextStartedActivityForResult().intent;
        pages.pause();
        ActivityPhotobookPagesRemoveMode remove = Robolectric.buildActivity(ActivityPhotobookPagesRemoveMode.class, asked).setup().get();
        // Position 3 is already laid out in the freshly set-up grid, so no scroll is needed.
        remove.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        remove.addToBasketButton.performClick();
        shadowOf(pages.get()).receiveResult(asked, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        pages.resume();
        // Position 13 is the blank page added to keep the count even. Accepting it empty marks it
        // edited, with white as its colour.
        saveEmptyPage(pages, 13);
        assertTrue(G.photobookPages.get(13).isUserEdited());
        assertEquals("#ffffff", G.photobookPages.get(13).getBackgroundColor());
    }

    @Test
    public void dragAnInnerPageToReorder() {
        signedIn();
        ActivityPhotobookPages pages = openPhotobook().get();
        RecyclerView grid = pages.recyclerView;
        MobileProductPage second = G.photobookPages.get(2), third = G.photobookPages.get(3);
        // A cover stays where it is: a long press does not pick it up.
        MobileProductPage front = G.photobookPages.get(1);
        // Row 1 is the front cover. A long press does not pick it up, so the same object stays at
        // 1.
        drag(grid, row(pages, 1), row(pages, 0));
        assertSame(front, G.photobookPages.get(1));
        // Dragging the inner page at 2 onto 3 swaps the two page objects.
        drag(grid, row(pages, 2), row(pages, 3));
        assertSame(third, G.photobookPages.get(2));
        assertSame(second, G.photobookPages.get(3));
        // The numbers stay with the places; the new order is kept in the draft.
        assertEquals("2", label(pages, 3));
        // Position 3 still shows "2", because numbers stay with places. The draft is the Gson text
        // of the whole list in its new order.
        assertEquals(new Gson().toJson(G.photobookPages), G.preferences.getString("photobook_pages", ""));
        // Tapping the moved page edits it in its new place.
        row(pages, 3).performClick();
        Intent edit = shadowOf(pages).getNextStartedActivity();
        // POSITION in the editor intent is the grid position, so the moved page is edited at 3.
        assertEquals(3, edit.getIntExtra("POSITION", -1));
    }

    @Test
    public void editAPage() throws IOException {
        signedIn();
        ArrayList<Photo> photos = uploadPhotos(1);
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        ActivityPhotobookPageDetails details = openPage(pages, 2).get();
        // An inner page lists the inner-page templates; the one with a photo and a text is picked.
        details.findViewById(R.id.imgNavTemplates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView templates = details.findViewById(R.id.recyclerViewTemplates);
        // An inner page lists three templates, starting at 211. Position 2 is template 213, as
        // asserted below.
        assertEquals(3, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(details, 0, photos.get(0));
        // A placed photo must be cropped before the page is accepted.
        accept(details);
        // The photo is placed but not cropped, so accept shows the crop error and leaves the
        // editor open.
        assertEquals(text(R.string.activity_photobook_page_details_error_crop), ShadowToast.getTextOfLatestToast());
        crop(details, 0);
        // In template 213, slot 1 is the text element, so tapping it opens the text dialog.
        slot(details, 1).performClick();
        typeInDialog("تابستان");
        details.findViewById(R.id.imgNavBackgrounds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView backgrounds = details.findViewById(R.id.recyclerViewBackgrounds);
        // The background at position 1 gives the colour #919899 asserted below.
        backgrounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        accept(details);
        assertTrue(details.isFinishing());
        pages.resume();
        MobileProductPage page = G.photobookPages.get(2);
        assertTrue(page.isUserEdited());
        assertEquals(213, page.getTemplateId());
        assertEquals("#919899", page.getBackgroundColor());
        assertEquals(Integer.parseInt(photos.get(0).getId()), page.getElements().get(0).getPhotoId());
        assertTrue(page.getElements().get(0).getW() > 0);
        assertEquals("تابستان", page.getElements().get(1).getText());
        // The thumbnail file exists and has content.
        assertTrue(new File(page.getThumbnailUrl()).length() > 0);
        assertEquals(new Gson().toJson(G.photobookPages), G.preferences.getString("photobook_pages", ""));
    }

    /** Drops a photo on a slot with the payload the drag sources build (a strip photo or another slot). */
    public static void drop(ActivityPhotobookPageDetails details, int id, String from, int fromSlot, Photo photo) {
        // Source is "recyclerView" for the strip or "element" for a slot. elementId is the source
        // slot, -1 when the photo comes from the strip. The Gson text travels in a plain-text clip
        // labelled DRAGED_PHOTO_JSON.
        DraggablePhoto payload = new DraggablePhoto();
        payload.setStartDragFrom(from);
        payload.setElementId(fromSlot);
        payload.setPhotoId(photo.getId());
        ClipData clip = new ClipData("DRAGED_PHOTO_JSON", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(new Gson().toJson(payload)));
        // Only ACTION_DROP is dispatched, straight to the target slot.
        slot(details, id).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragPhotosOntoAndBetweenSlots() throws IOException {
        signedIn();
        ArrayList<Photo> photos = uploadPhotos(2);
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        ActivityPhotobookPageDetails details = openPage(pages, 2).get();
        details.findViewById(R.id.imgNavTemplates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) details.findViewById(R.id.recyclerViewTemplates)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Template 212, at position 1 of the list, is used because its first two slots both take
        // photos.
        details.findViewById(R.id.imgNavPhotos).performClick();
        // The returned list fills the strip without marking any photo as used.
        details.findViewById(R.id.imgAddNewPhoto).performClick();
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", photos));
        shadowOf(Looper.getMainLooper()).idle();
        // A photo of the strip is long-pressed and dropped on the first slot, then moved on to the second.
        RecyclerView strip = details.findViewById(R.id.recyclerViewPhotos);
        // performLongClick returns true only if something handled the long press, here the strip
        // holder.
        assertTrue(strip.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        drop(details, 0, "recyclerView", -1, photos.get(0));
        // A drop from the strip marks the photo as used.
        assertTrue(G.photobookUsedPhotos.contains(Integer.parseInt(photos.get(0).getId())));
        // Moving from slot 0 to slot 1 leaves slot 0 with photo id 0, meaning empty, as asserted
        // below. The photo is then cropped in its new slot.
        drop(details, 1, "element", 0, photos.get(0));
        crop(details, 1);
        // Slot 0 is now empty, so accept warns and confirm accepts anyway.
        accept(details);
        confirm();
        assertTrue(details.isFinishing());
        MobileProductPage page = G.photobookPages.get(2);
        assertEquals(212, page.getTemplateId());
        assertEquals(0, page.getElements().get(0).getPhotoId());
        assertEquals(Integer.parseInt(photos.get(0).getId()), page.getElements().get(1).getPhotoId());
    }

    @Test
    public void eachPageRoleGetsTheTemplatesOfItsRole() {
        signedIn();
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        // position, templates listed, the first one (taken when the page is accepted as it is)
        int[][] roles = {{1, 2, 201}, {2, 3, 211}, {12, 2, 221}};
        // Each row lists a position, how many templates it shows, and the first of them: front
        // cover 2 from 201, inner page 3 from 211, back cover 2 from 221.
        for (int[] role : roles) {
            ActivityController<ActivityPhotobookPageDetails> details = openPage(pages, role[0]);
            assertEquals(role[1], ((RecyclerView) details.get().findViewById(R.id.recyclerViewTemplates)).getAdapter().getItemCount());
            // Accepting without picking a template keeps the first one listed, which the third
            // value checks.
            accept(details.get());
            confirm();
            pages.resume();
            assertEquals(role[2], G.photobookPages.get(role[0]).getTemplateId());
        }
    }

    @Test
    public void backWhileCroppingClosesOnlyTheCrop() throws IOException {
        signedIn();
        ArrayList<Photo> photos = uploadPhotos(1);
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        ActivityPhotobookPageDetails details = openPage(pages, 2).get();
        pick(details, 0, photos.get(0));
        crop(details, 0);
        accept(details);
        pages.resume();
        // The page is opened again with no change yet; Back on its crop screen closes the crop.
        details = openPage(pages, 2).get();
        // The page is reopened unchanged, so Back on its crop screen must remove only the crop
        // fragment and leave the editor open.
        openCrop(details, 0);
        details.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT"));
        assertFalse(details.isFinishing());
        // The page keeps its photo: it is cropped again and accepted.
        crop(details, 0);
        accept(details);
        assertTrue(details.isFinishing());
        assertEquals(Integer.parseInt(photos.get(0).getId()), G.photobookPages.get(2).getElements().get(0).getPhotoId());
    }

    @Test
    public void aPickedPhotoIsMarkedUsedOnce() throws IOException {
        signedIn();
        ArrayList<Photo> photos = uploadPhotos(2);
        ActivityController<ActivityPhotobookPages> pages = openPhotobook();
        ActivityPhotobookPageDetails details = openPage(pages, 2).get();
        // Both photos go into the strip first, then one of them is picked into slot 0.
        details.findViewById(R.id.imgAddNewPhoto).performClick();
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", photos));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recyclerViewPhotos)).getAdapter().getItemCount());
        pick(details, 0, photos.get(1));
        ArrayList<Integer> used = new ArrayList<>();
        used.add(Integer.parseInt(photos.get(1).getId()));
        // The list holds one id: adding to the strip marked nothing, and the pick marked its photo
        // exactly once.
        assertEquals(used, G.photobookUsedPhotos);
    }

    @Test
    public void saveTheProductUnderAName() throws IOException {
        signedIn();
        ActivityPhotobookPages pages = openPhotobook().get();
        // The spine text is set before saving so the saved product carries it.
        row(pages, 0).performClick();
        typeInDialog("سفر");
        pages.saveProductButton.performClick();
        typeInDialog("کتاب سفر");
        // The wait is on the success toast. After it, the loading image must be hidden again.
        waitFor(() -> text(R.string.product_success_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pages.loadingImage.getVisibility());
        MobileProduct saved = productOnServer(G.productId);
        assertEquals("کتاب سفر", saved.getName());
        assertEquals(708, saved.getServiceId());
        // 12 pages, which is the 14 entries minus the spine and the add row. The spine is stored
        // separately with its text.
        assertEquals(12, saved.getMobileProductPages().size());
        assertEquals("سفر", saved.getSpine().getText());
    }

    @Test
    public void addToBasketIsRefusedWhileAPageIsEmpty() throws IOException {
        signedIn();
        // a tap while the template loads adds nothing
        CountDownLatch template = holdNext("producttemplate", false);
        ActivityController<ActivityPhotobookPages> pages = startPhotobook();
        pages.get().addToBasketButton.performClick();
        // The template latch is released only after the first tap, so that tap happened while
        // nothing was loaded.
        template.countDown();
        waitFor(() -> G.serviceTemplates.size() > 0 && G.photobookPages.size() > 0);
        pages.get().addToBasketButton.performClick();
        typeInDialog("کتاب سفر");
        assertEquals(text(R.string.activity_photobook_page_error_emptyPage), ShadowToast.getTextOfLatestToast());
        // Positions 1 through 12 are both covers and the ten inner pages. Each is accepted empty
        // after confirming the warning.
        for (int position = 1; position <= 12; position++) {
            saveEmptyPage(pages, position);
        }
        // a lost basket call keeps the photobook, and the next tap sends the same row once
        holdNext("addrow", true).countDown();
        // The add-row call held just above is released at once with its second argument true, and
        // the test waits for the "connection lost" toast.
        pages.get().addToBasketButton.performClick();
        waitFor(() -> "connection lost".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed call all 14 entries remain, so the next tap resends the same book.
        assertEquals(14, G.photobookPages.size());
        pages.get().addToBasketButton.performClick();
        // Success finishes the pages screen and empties G.photobookPages. The next intent opens
        // ActivityMain on the basket fragment.
        waitFor(() -> pages.get().isFinishing());
        assertTrue(G.photobookPages.isEmpty());
        Intent basket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), basket.getComponent().getClassName());
        assertEquals("FRAGMENT_BASKET", basket.getStringExtra("FRAGMENT"));
        Map<String, String> map = new HashMap<>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        ArrayList<OrderRow> rows = ApiClient.createService(ApiNewWebService.class).getShoppingCart(map).execute().body().getValue().getOrders().getOrderDetails();
        // One row for service 708, whose product has the title given, so the retry added it only
        // once.
        assertEquals(1, rows.size());
        assertEquals(708, rows.get(0).getServiceId());
        assertEquals("کتاب سفر", productOnServer(rows.get(0).getItemId()).getName());
    }

    @Test
    public void aDraftResumesWithItsSpineAndPageLimits() {
        signedIn();
        ActivityController<ActivityPhotobookPages> first = openPhotobook();
        addTwoPages(first.get());
        row(first.get(), 0).performClick();
        typeInDialog("سفر");
        // Destroying the controller ends the first pages screen before the in-memory reset.
        first.pause().stop().destroy();
        // The app is started again: nothing of the photobook is left in memory.
        resetPhotobook();
        ActivityPhotobookPages pages = openPhotobook().get();
        // The warning shows the incomplete-photobook text, and confirming it restores the draft.
        assertEquals(text(R.string.activity_photobook_page_details_error_incomplete_photobook),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWarning)).getText().toString());
        confirm();
        // The 16 entries and the spine text come back from the draft.
        assertEquals(16, pages.recyclerView.getAdapter().getItemCount());
        assertEquals("سفر", ((TextView) row(pages, 0).findViewById(R.id.txtSpine)).getText().toString());
        // Reaching 18 entries shows that page limits are in force again, although resetPhotobook
        // had set G.maxPages to 0.
        addTwoPages(pages);
        assertEquals(18, pages.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void leavingWithChangesAsksAndADeclinedDraftIsDropped() {
        signedIn();
        ActivityController<ActivityPhotobookPages> first = openPhotobook();
        addTwoPages(first.get());
        // The two added pages make Back show the leave warning.
        first.get().onBackPressed();
        assertEquals(text(R.string.activity_photobook_pages_error_back),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWarning)).getText().toString());
        // Cancel keeps the screen open. The draft is still stored, so the reopened screen offers
        // to restore it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(first.get().isFinishing());
        first.pause().stop().destroy();
        resetPhotobook();
        ActivityPhotobookPages pages = openPhotobook().get();
        // Cancel on the restore dialog drops the draft. The screen builds from the template: 14
        // entries and no photobook_pages key.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        waitFor(() -> pages.adapter != null);
        assertEquals(14, pages.recyclerView.getAdapter().getItemCount());
        assertFalse(G.preferences.contains("photobook_pages"));
    }

    @Test
    public void aSavedProductOpensWithItsPagesAndTheSlotRatio() throws IOException {
        signedIn();
        ArrayList<Photo> photos = uploadPhotos(1);
        ActivityController<ActivityPhotobookPages> first = openPhotobook();
        ActivityPhotobookPageDetails details = openPage(first, 2).get();
        pick(details, 0, photos.get(0));
        crop(details, 0);
        accept(details);
        first.resume();
        first.get().saveProductButton.performClick();
        typeInDialog("کتاب سفر");
        waitFor(() -> text(R.string.product_success_saved).equals(ShadowToast.getTextOfLatestToast()));
        first.pause().stop().destroy();
        resetPhotobook();
        // A photo print order was made since: its size code is left behind.
        G.requestCode = 11;
        // G.requestCode is left at 11 from another order before ActivitySavedProducts opens the
        // product.
        Activity saved = Robolectric.buildActivity(ActivitySavedProducts.class).setup().get();
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // btnShowProduct on the first saved product starts ActivityPhotobookPages for it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnShowProduct).performClick();
        ActivityController<ActivityPhotobookPages> pages = next(ActivityPhotobookPages.class);
        // The test waits for the product's photos before counting: 14 entries, with the page at 2
        // marked edited.
        waitFor(() -> G.photobookPhotos.size() > 0);
        assertEquals(14, pages.get().recyclerView.getAdapter().getItemCount());
        assertTrue(G.photobookPages.get(2).isUserEdited());
        details = openPage(pages, 2).get();
        // Slot 0 of page 2 uses the full-page template. Equal X and Y aspect values on the crop
        // item mean a square crop frame.
        FragmentCrop crop = openCrop(details, 0);
        // The slot of the full-page template is square, and so is the crop.
        assertEquals(crop.item.getAspectRatioX(), crop.item.getAspectRatioY());
    }
}
