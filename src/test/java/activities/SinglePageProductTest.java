/*
 * Drives the single-page product flow from the home screen to the saved product, under Robolectric
 * and against the local shop server. The helpers walk from a home card through the product's
 * introduction and size list to the templates screen, then into the page editor. They answer the
 * editor's photo picker, text dialog and drag-and-drop the way the platform would. Each test signs
 * a fresh user in, edits one page, then reads the server back through the app's own API service to
 * check the saved product and the basket. Every helper depends on AppTest.waitFor and startNext to
 * run the main looper and launch the activities the app asks for.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.DragEvent;
import android.widget.EditText;
import android.widget.RadioButton;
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

import controllers.CustomActionBar;

import fragments.FragmentCrop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import models.DraggablePhoto;
import models.MobileElement;
import models.MobileProduct;
import models.MobileProductPage;
import models.OrderRow;
import models.Photo;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Single-page products (chassis, magnet, frame, poster calendar): size -> templates -> the page
 * editor -> name -> saved on the server and added to the basket.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePageProductTest extends AppTest {

    /**
     * The G fields are static, so they outlive each test in the same JVM; without this reset a
     * later test could inherit photo lists, template lists or the page limits of 13 that another
     * test sets.
     */
    @Before
    public void freshProduct() {
        G.currentFragmentTag = "";
        G.serviceTemplates.clear();
        // Both photo lists must start empty because one test asserts that the used list holds
        // exactly one id and another asserts that it ends empty.
        G.singlePageProductsPhotos.clear();
        G.singlePageProductsUsedPhotos.clear();
        G.productId = 0;
        G.minPages = 0;
        G.maxPages = 0;
    }


    /**
     * Builds a service on every call, so it always uses the base URL that AppTest.pointAtServer
     * set before this test.
     */
    public static ApiNewWebService api() {
        return ApiClient.createService(ApiNewWebService.class);
    }

    /** The user's saved products as the server now holds them. */
    public static ArrayList<MobileProduct> savedProducts() throws IOException {
        // A synchronous call on the test thread that carries the session query, so signedIn() must
        // have run first.
        return api().getMobileProducts(session()).execute().body();
    }

    /** Uploads a photo of the given size to the user's timeline, through the app's upload address. */
    public static Photo uploadPhoto(int width, int height) throws IOException {
        // The bitmap's width and height become the uploaded photo's pixel size; the chassis test
        // relies on 1500x1000 to expect a crop centred at (750, 500).
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // One multipart form part named "image" carries the JPEG bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()))
                .build();
        // The upload address is built from the stored auth and session ids, so the user must
        // already be signed in.
        Request request = new Request.Builder()
                .url(utils.HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId())).post(body).build();
        // The JSON answer is parsed into a Photo whose id the tests later compare with the photo
        // id saved in a slot.
        String json = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(json, Photo.class);
    }

    /** Home -> a product card -> introduction -> the size list -> row: the templates screen, loaded. */
    public static ActivitySinglePageProductTemplates openTemplates(int card, String tag, int row) {
        // card is the id of a view on the home fragment, tag is the tag of the size-list fragment
        // it leads to, and row is the index of the size to tap.
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        main.findViewById(card).performClick();
        // Launches the introduction activity that the card click asked Android to start.
        Activity intro = startNext();
        intro.findViewById(R.id.btnStart).performClick();
        waitFor(() -> G.currentFragmentTag.equals(tag));
        RecyclerView sizes = ((FragmentActivity) intro).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
        // Sizes arrive from the server, so the test waits until the list has more than row
        // children; row 1, for example, needs at least two, otherwise getChildAt returns null.
        waitFor(() -> sizes.getChildCount() > row);
        sizes.getChildAt(row).findViewById(R.id.layCard).performClick();
        ActivitySinglePageProductTemplates templates = (ActivitySinglePageProductTemplates) startNext();
        // the related services name the size in the title
        String title = templates.getString(R.string.actionbar_single_page_product_templates_title);
        // The wait ends only once templates are listed and the title differs from the generic
        // string, that is, once the size-specific title has arrived.
        waitFor(() -> templates.recyclerView.getChildCount() > 0 && !CustomActionBar.txtTitle.getText().toString().equals(title));
        return templates;
    }

    /** Taps a template: the page editor, its page drawn. */
    public static ActivitySinglePageProductDetails openEditor(ActivitySinglePageProductTemplates templates, int index) {
        // index counts the template views that are currently laid out in the list.
        templates.recyclerView.getChildAt(index).performClick();
        ActivitySinglePageProductDetails details = (ActivitySinglePageProductDetails) startNext();
        // Advances the main looper's clock by 600 ms so that delayed drawing tasks run before
        // pageFrame is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(details.pageFrame != null);
        return details;
    }

    /** Answers the photo picker the slot opened (ActivityOrder) with one photo, as the picker does. */
    public static void pickPhoto(ActivitySinglePageProductDetails details, int elementId, Photo photo) {
        // Tapping an empty slot starts ActivityOrder for a result, with request code 7000 plus the
        // slot id: slot 0 gives 7000 and slot 1 gives 7001.
        details.previewCard.findViewById(elementId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ActivityOrder.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(7000 + elementId, request.requestCode);
        // receiveResult hands the Photo under SELECTED_PHOTOS straight to the editor's result
        // handling; ActivityOrder itself is never created.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", photo));
    }

    /**
     * Fills edtText of the dialog shown last and accepts it; this serves both the text slot and
     * the product-name dialog that saving opens.
     */
    public static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        dialog.findViewById(R.id.btnAccept).performClick();
    }

    @Test
    public void chassisIsDesignedSavedAndAddedToTheBasket() throws Exception {
        // The user must be signed in before the upload, because the upload address needs the
        // session.
        signedIn();
        Photo photo = uploadPhoto(1500, 1000);
        ActivitySinglePageProductTemplates templates = openTemplates(R.id.cardChassis, "FRAGMENT_CHASSIS", 0);
        // The service id comes from the chosen size row.
        assertEquals("714", G.getServiceId());
        assertTrue(CustomActionBar.txtTitle.getText().toString().endsWith("شاسی 10x15"));
        // The vertical filter leaves 3 templates; the horizontal filter is then restored so that
        // index 1 picks template 102.
        templates.verticalButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, templates.recyclerView.getAdapter().getItemCount());
        templates.horizontalButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivitySinglePageProductDetails details = openEditor(templates, 1);
        assertEquals("102", details.selectedTemplate.getTemplateId());

        // the photo slot: pick, then crop
        pickPhoto(details, 0, photo);
        // A second tap on a slot that already holds a photo opens the crop fragment rather than
        // the picker.
        details.previewCard.findViewById(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCrop crop = (FragmentCrop) details.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT");
        // Waits for the bitmap to load and for the third crop coordinate to turn positive, which
        // shows that the crop rectangle has been laid out.
        waitFor(() -> crop.getBitmap() != null && crop.getCropView().getCropPoints()[2] > 0);
        // A short idle lets pending layout finish before the crop is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The right-hand button of the two-button bar accepts the crop.
        crop.twoButton.getTxtRight().performClick();
        waitFor(() -> details.elements.get(0).isCropped());

        // the text slot
        details.previewCard.findViewById(1).performClick();
        typeInDialog("Hello");

        // a background colour and the related 16 mm service, with its price
        details.navBackgroundsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fourth swatch is the one saved as "#ba8e2d" below.
        details.backgroundsList.getChildAt(3).performClick();
        ((RadioButton) details.serviceRadioGroup.getChildAt(1)).performClick();
        assertTrue(details.priceText.getText().toString().contains("11900"));

        // Accepting opens the name dialog; once the product is saved, the app starts an activity
        // whose FRAGMENT extra is FRAGMENT_BASKET.
        CustomActionBar.btnPhotobookAccept.performClick();
        typeInDialog("My chassis");
        waitFor(() -> {
            // peek leaves the intent in place, unlike startNext, which consumes it.
            Intent next = shadowOf(details).peekNextStartedActivity();
            return next != null && "FRAGMENT_BASKET".equals(next.getStringExtra("FRAGMENT"));
        });

        // A fresh user has no other products, so exactly one saved product proves that a single
        // save took place.
        ArrayList<MobileProduct> products = savedProducts();
        assertEquals(1, products.size());
        MobileProduct saved = products.get(0);
        assertEquals("My chassis", saved.getName());
        assertEquals(715, saved.getServiceId());
        MobileProductPage page = (MobileProductPage) saved.getMobileProductPages().get(0);
        assertEquals(102, page.getTemplateId());
        assertEquals("#ba8e2d", page.getBackgroundColor());
        MobileElement slot = (MobileElement) page.getElements().get(0);
        assertEquals(Integer.parseInt(photo.getId()), slot.getPhotoId());
        // the centred crop is stored in the photo's own pixels, though the crop screen showed it downscaled
        assertEquals(750, slot.getX() + slot.getW() / 2, 6);
        assertEquals(500, slot.getY() + slot.getH() / 2, 6);
        assertEquals("Hello", ((MobileElement) page.getElements().get(1)).getText());
        // The basket's single row points at the saved product's id, which shows that saving also
        // added the product to the basket.
        ArrayList<OrderRow> rows = api().getShoppingCart(session()).execute().body().getValue().getOrders().getOrderDetails();
        assertEquals(1, rows.size());
        assertEquals(saved.getProductId(), rows.get(0).getItemId());
    }

    /** The warning dialog's "yes". */
    public static void confirm() {
        // btnOk of the dialog shown last; warning dialogs use it to go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /**
     * Reads the text of view id in the dialog shown last.
     */
    public static String latestDialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void emptySlotsOnlyWarnAndTheProductTakesItsTemplatesPageLimits() throws Exception {
        signedIn();
        // as the desk calendar's pages screen leaves them
        G.minPages = 13;
        G.maxPages = 13;
        ActivitySinglePageProductDetails details = openEditor(openTemplates(R.id.cardMagnet, "FRAGMENT_MAGNET", 0), 1);
        // Accepting with empty slots only warns; confirming leads on to the name dialog and saves
        // the product anyway.
        CustomActionBar.btnPhotobookAccept.performClick();
        assertEquals(details.getString(R.string.activity_single_page_product_details_error_empty_text), latestDialogText(R.id.txtWarning));
        confirm();
        typeInDialog("Magnet");
        // Any started activity shows that the save has finished.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        MobileProduct saved = savedProducts().get(0);
        assertEquals(734, saved.getServiceId());
        assertEquals(1, saved.getMinPage());
        assertEquals(1, saved.getMaxPage());
    }

    /** Drops a photo of the photo strip on a slot, with the drag data the strip's long press builds. */
    public static void dropPhoto(ActivitySinglePageProductDetails details, int elementId, Photo photo) {
        // Builds the JSON that the editor's drop handling reads: the source "recyclerView" and the
        // photo id.
        DraggablePhoto dragged = new DraggablePhoto();
        dragged.setStartDragFrom("recyclerView");
        dragged.setPhotoId(photo.getId());
        ClipData data = new ClipData("DRAGED_PHOTO_JSON", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(new Gson().toJson(dragged)));
        // Sends ACTION_DROP straight to the slot's view, with no drag start or long press before
        // it.
        details.previewCard.findViewById(elementId).dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(data).build());
    }

    @Test
    public void aPhotoReplacedByDragAndReleasedByATemplateChangeLeavesNoCopyInUse() throws Exception {
        signedIn();
        Photo first = uploadPhoto(900, 600);
        Photo second = uploadPhoto(900, 600);
        ActivitySinglePageProductDetails details = openEditor(openTemplates(R.id.cardChassis, "FRAGMENT_CHASSIS", 0), 0);

        // both photos into the photo strip, the second one picked into the slot
        details.addPhotoButton.performClick();
        ShadowActivity.IntentForResult bulk = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(7777, bulk.requestCode);
        ArrayList<Photo> both = new ArrayList<>();
        both.add(first);
        both.add(second);
        shadowOf(details).receiveResult(bulk.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", both));
        pickPhoto(details, 0, second);
        // The strip now holds both photos while only the second one sits in the slot.
        assertEquals(2, G.singlePageProductsPhotos.size());

        // the first one dragged from the strip replaces it
        dropPhoto(details, 0, first);
        assertEquals(Integer.parseInt(first.getId()), details.elements.get(0).getPhotoId());
        // After the drop, the used list holds only the first photo's id, so the replaced second
        // photo has been released.
        assertEquals(Collections.singletonList(Integer.parseInt(first.getId())), G.singlePageProductsUsedPhotos);

        // a placed photo must be cropped before the product is saved
        CustomActionBar.btnPhotobookAccept.performClick();
        assertEquals(details.getString(R.string.activity_single_page_product_details_error_crop), ShadowToast.getTextOfLatestToast());

        // another template empties the slot once confirmed, and the photo is free again
        details.navTemplatesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing another template while a slot holds a photo asks for confirmation first.
        details.templatesList.getChildAt(1).performClick();
        assertEquals(details.getString(R.string.dialog_warning_change_product_template), latestDialogText(R.id.txtWarning));
        confirm();
        // Confirming empties the slot (photo id 0) and removes its id from the used list.
        assertEquals(0, details.elements.get(0).getPhotoId());
        assertTrue(G.singlePageProductsUsedPhotos.isEmpty());
    }

    @Test
    public void leavingWithChangesOffersToSave() throws Exception {
        signedIn();
        // An editor with no changes closes on back with no dialog.
        ActivitySinglePageProductDetails untouched = openEditor(openTemplates(R.id.cardFrame, "FRAGMENT_FRAME", 0), 0);
        CustomActionBar.btnBack.performClick();
        assertTrue(untouched.isFinishing());

        // a typed text is a change too
        ActivitySinglePageProductDetails typed = openEditor(openTemplates(R.id.cardChassis, "FRAGMENT_CHASSIS", 0), 1);
        typed.previewCard.findViewById(1).performClick();
        typeInDialog("Hello");
        CustomActionBar.btnBack.performClick();
        // A typed text counts as a change: back shows the warning and the editor stays open.
        assertEquals(typed.getString(R.string.activity_single_page_product_details_error_back), latestDialogText(R.id.txtWarning));
        assertFalse(typed.isFinishing());

        ActivitySinglePageProductDetails details = openEditor(openTemplates(R.id.cardFrame, "FRAGMENT_FRAME", 0), 0);
        details.navBackgroundsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a background is also a change.
        details.backgroundsList.getChildAt(1).performClick();
        CustomActionBar.btnBack.performClick();
        assertEquals(details.getString(R.string.activity_single_page_product_details_error_back), latestDialogText(R.id.txtWarning));
        // Confirming the back warning saves the product and finishes the editor; the basket check
        // below shows that this save adds nothing to the basket.
        confirm();
        waitFor(details::isFinishing);

        ArrayList<MobileProduct> products = savedProducts();
        assertEquals(1, products.size());
        assertEquals(743, products.get(0).getServiceId());
        assertTrue(api().getShoppingCart(session()).execute().body().getValue().getOrders().getOrderDetails().isEmpty());
    }

    @Test
    public void theHelpButtonExplainsTheOpenTab() {
        signedIn();
        // Row 1 of the calendar sizes; the help button shows as soon as the editor opens.
        ActivitySinglePageProductDetails details = openEditor(openTemplates(R.id.cardCalendar, "FRAGMENT_CALENDAR", 1), 0);
        assertTrue(CustomActionBar.btnActionbarHelp.isShown());
        details.navTemplatesButton.performClick();
        // After the templates tab is chosen, help shows that tab's text, so the message follows
        // the open tab.
        CustomActionBar.btnActionbarHelp.performClick();
        assertEquals(details.getString(R.string.activity_single_page_product_details_help_templates), latestDialogText(R.id.txtMessage));
    }
}
