/*
 * Exercises the saved-products list reached from the account screen, through the app's own API.
 * Helpers build template pages and save products straight on the server, then open the list and
 * find rows by product name. The tests cover listing, which editor each service opens along with
 * the product id and action value it sets, renaming and deleting through dialogs, and how a saved
 * single-page product restores its template, photo slots and crop state. The last test swaps the
 * shared HTTP client to hold back the photos request and restores the client in finally.
 */
package activities;

import static activities.SinglePageProductTest.api;
import static activities.SinglePageProductTest.confirm;
import static activities.SinglePageProductTest.savedProducts;
import static activities.SinglePageProductTest.typeInDialog;
import static activities.SinglePageProductTest.uploadPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apis.ApiClient;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomElementImage;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import models.MobileElement;
import models.MobileProduct;
import models.MobileProductPage;
import models.MobileTemplate;
import models.Photo;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved products, from the account screen: list, open in the right editor, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedProductsTest extends AppTest {

    @Before
    public void fresh() {
        // These static collections outlive activities. They are cleared so that templates or
        // photos from an earlier test cannot satisfy the waits below or leak into the editor.
        G.currentFragmentTag = "";
        G.serviceTemplates.clear();
        G.singlePageProductsPhotos.clear();
        G.singlePageProductsUsedPhotos.clear();
    }

    /**
     * A page of a service's template as the editor saves it; the photo, if any, goes into every
     * photo slot with a stored crop.
     */
    public static MobileProductPage page(int serviceId, String templateId, Photo photo) throws IOException {
        // The templates request takes the session parameters plus the service id.
        Map<String, String> query = session();
        query.put("id", String.valueOf(serviceId));
        MobileProductPage page = new MobileProductPage();
        // Only the template whose id matches supplies the elements. If none matches, the elements
        // are never set, but the page still gets the template id and a white background.
        for (MobileTemplate template : api().serviceTemplates(query).execute().body()) {
            if (template.getTemplateId().equals(templateId)) {
                for (MobileElement element : template.getElements()) {
                    // Only elements of type "PB" get the photo, and only when a photo is given.
                    // Each such element gets the same box: origin (100, 50), size 600 by 400.
                    if (element.getType().equals("PB") && photo != null) {
                        element.setPhotoId(Integer.parseInt(photo.getId()));
                        element.setX(100);
                        element.setY(50);
                        element.setW(600);
                        element.setH(400);
                    }
                }
                page.setElements(template.getElements());
            }
        }
        // templateId must be numeric, or parseInt throws NumberFormatException.
        page.setTemplateId(Integer.parseInt(templateId));
        page.setBackgroundColor("#ffffff");
        return page;
    }

    /** Saves a product on the server through the app's API; returns its id. */
    public static int saveProduct(int serviceId, String name, MobileProductPage page) throws IOException {
        MobileProduct product = new MobileProduct();
        product.setServiceId(serviceId);
        product.setName(name);
        ArrayList<MobileProductPage> pages = new ArrayList<>();
        // A null page saves the product with an empty page list, which is how most tests here
        // save.
        if (page != null) {
            pages.add(page);
        }
        product.setMobileProductPages(pages);
        ArrayList<MobileProduct> products = new ArrayList<>();
        products.add(product);
        // A one-item list is posted with the auth and session ids in the query, and the first id
        // of the reply is returned, so the reply body must not be empty.
        return api().postProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), products)
                .execute().body().get(0);
    }

    /** Account screen -> saved products: the list, loaded. */
    public static ActivitySavedProducts openSavedProducts() {
        // The FRAGMENT extra opens the account fragment directly. The wait makes sure the tag has
        // switched before the button is looked up.
        Intent account = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("FRAGMENT", "FRAGMENT_USER_ACCOUNT");
        Activity main = Robolectric.buildActivity(ActivityMain.class, account).setup().get();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_USER_ACCOUNT"));
        main.findViewById(R.id.btnSavedProducts).performClick();
        // The cast fails if startNext returns anything other than the saved-products activity.
        ActivitySavedProducts saved = (ActivitySavedProducts) startNext();
        // Loading ends with either rows or the empty text shown, so this wait holds for both an
        // empty account and a filled one.
        waitFor(() -> saved.recyclerView.getChildCount() > 0 || saved.emptyText.getVisibility() == View.VISIBLE);
        return saved;
    }

    /** The list row showing a product's name, scrolled into view. */
    public static View row(ActivitySavedProducts saved, String name) {
        // The search goes through adapter items rather than views, because an off-screen row has
        // no view holder until it is scrolled to.
        for (int i = 0; i < saved.adapter.getItemCount(); i++) {
            if (((MobileProduct) saved.adapter.items.get(i)).getName().equals(name)) {
                saved.recyclerView.scrollToPosition(i);
                // A short idle of the main looper lets RecyclerView lay out the scrolled position
                // before its holder is fetched.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View row = saved.recyclerView.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(name, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
                return row;
            }
        }
        // Reached only when no item carries the name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void savedProductsAreListed() throws Exception {
        signedIn();
        // Products saved straight through the API with no pages appear in the list without ever
        // passing through an editor.
        saveProduct(714, "Living room", null);
        saveProduct(708, "Holiday book", null);
        ActivitySavedProducts saved = openSavedProducts();
        assertEquals(2, saved.adapter.getItemCount());
        row(saved, "Living room");
        row(saved, "Holiday book");
    }

    @Test
    public void eachSavedProductOpensInTheEditorOfItsService() throws Exception {
        signedIn();
        // The three arrays run in parallel: entry i pairs a service with the editor class and the
        // action value that clicking its row must produce.
        int[] services = {708, 713, 714, 734, 740, 743};
        Class<?>[] editors = {ActivityPhotobookPages.class, ActivityCalendarPages.class, ActivitySinglePageProductDetails.class,
                ActivitySinglePageProductDetails.class, ActivitySinglePageProductDetails.class, ActivitySinglePageProductDetails.class};
        int[] actions = {3539, 3540, 3532, 3533, 3540, 3541};
        int[] ids = new int[services.length];
        for (int i = 0; i < services.length; i++) {
            ids[i] = saveProduct(services[i], "product " + services[i], null);
        }
        ActivitySavedProducts saved = openSavedProducts();
        for (int i = 0; i < services.length; i++) {
            row(saved, "product " + services[i]).findViewById(R.id.btnShowProduct).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(editors[i].getName(), opened.getComponent().getClassName());
            assertEquals(ids[i], opened.getIntExtra("PRODUCT_ID", 0));
            // The action value is shared and checked after every click, so each row must overwrite
            // the value the previous row set.
            assertEquals(actions[i], G.action);
        }
    }

    @Test
    public void aSavedProductIsRenamed() throws Exception {
        signedIn();
        saveProduct(734, "Fridge", null);
        ActivitySavedProducts saved = openSavedProducts();
        row(saved, "Fridge").findViewById(R.id.btnRename).performClick();
        typeInDialog("Kitchen magnet");
        // The wait needs a single row whose text has changed; the server copy is then checked as
        // well.
        waitFor(() -> saved.recyclerView.getChildCount() == 1
                && ((TextView) saved.recyclerView.getChildAt(0).findViewById(R.id.txtName)).getText().toString().equals("Kitchen magnet"));
        assertEquals("Kitchen magnet", savedProducts().get(0).getName());
    }

    @Test
    public void aSavedProductIsDeleted() throws Exception {
        signedIn();
        saveProduct(714, "Old", null);
        saveProduct(715, "Kept", null);
        ActivitySavedProducts saved = openSavedProducts();
        row(saved, "Old").findViewById(R.id.btnDelete).performClick();
        confirm();
        // savedProducts throws IOException, which the lambda cannot throw, so it is wrapped. The
        // wait ends once the server lists exactly one product.
        waitFor(() -> {
            try {
                return savedProducts().size() == 1;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Kept", savedProducts().get(0).getName());
        // Draining pending main-thread work lets any list refresh queued after the delete run
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved.recyclerView.getChildCount());
    }

    @Test
    public void aSavedFrameOpensWithItsOwnPageAndIsUpdatedInPlace() throws Exception {
        signedIn();
        Photo photo = uploadPhoto(1500, 1000);
        // The product is saved with template 402 of service 743 and the uploaded photo in its
        // photo slots.
        int id = saveProduct(743, "Grandma", page(743, "402", photo));
        // the chassis templates screen visited before leaves its templates behind
        Map<String, String> query = session();
        query.put("id", "714");
        // Planting another service's templates shows that the editor loads the saved product's own
        // templates instead of reusing these.
        G.serviceTemplates = api().serviceTemplates(query).execute().body();

        ActivitySavedProducts saved = openSavedProducts();
        row(saved, "Grandma").findViewById(R.id.btnShowProduct).performClick();
        ActivitySinglePageProductDetails details = (ActivitySinglePageProductDetails) startNext();
        // Both the templates and the photos must arrive, and the extra 600 ms idle lets delayed
        // main-thread work finish before the page is checked.
        waitFor(() -> details.templateList.size() > 0 && G.singlePageProductsPhotos.size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("402", details.selectedTemplate.getTemplateId());
        // Element 1 holding the photo id shows that the saved page was applied, not just the
        // template's slots.
        assertEquals(Integer.parseInt(photo.getId()), details.elements.get(1).getPhotoId());

        // Accepting asks for a name, and a started activity marks that saving has finished.
        CustomActionBar.btnPhotobookAccept.performClick();
        typeInDialog("Grandma in black");
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        ArrayList<MobileProduct> products = savedProducts();
        // A single product with the original id shows that the save updated it rather than adding
        // a copy.
        assertEquals(1, products.size());
        assertEquals(id, products.get(0).getProductId());
        assertEquals("Grandma in black", products.get(0).getName());
    }

    @Test
    public void aSavedCropAtTheCornerCountsAsCropped() throws Exception {
        signedIn();
        Photo photo = uploadPhoto(1500, 1000);
        MobileProductPage page = page(714, "103", photo);
        ((MobileElement) page.getElements().get(0)).setX(0);
        ((MobileElement) page.getElements().get(0)).setY(0);
        // With x and y at 0 the box keeps its 600 by 400 size, so an origin of zero by itself must
        // still count as cropped.
        saveProduct(714, "Corner", page);
        ActivitySavedProducts saved = openSavedProducts();
        row(saved, "Corner").findViewById(R.id.btnShowProduct).performClick();
        ActivitySinglePageProductDetails details = (ActivitySinglePageProductDetails) startNext();
        waitFor(() -> details.templateList.size() > 0 && G.singlePageProductsPhotos.size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(details.elements.get(0).isCropped());
    }

    @Test
    public void aSavedCroppedPhotoIsShownWhenItsPhotosAnswerLate() throws Exception {
        signedIn();
        Photo photo = uploadPhoto(1500, 1000);
        MobileProductPage page = page(714, "103", photo);
        // the second slot holds the photo uncropped, as leaving the editor with "save" keeps it
        MobileElement uncropped = (MobileElement) page.getElements().get(1);
        // All four values at zero set this slot apart from the first one, which keeps its stored
        // box.
        uncropped.setX(0);
        uncropped.setY(0);
        uncropped.setW(0);
        uncropped.setH(0);
        saveProduct(714, "Late", page);
        // The latch holds back any request whose path ends in mobileproductphotos until countDown.
        // This lets the test look at the editor before the photos arrive.
        CountDownLatch photosAnswer = new CountDownLatch(1);
        OkHttpClient client = ApiClient.httpClient;
        // The shared client is replaced by a copy that adds the interceptor. The finally block
        // puts the original back so later tests use the normal client.
        ApiClient.httpClient = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().toLowerCase().endsWith("mobileproductphotos")) {
                try {
                    photosAnswer.await();
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes an IOException, which an OkHttp
                    // interceptor is allowed to throw.
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            ActivitySavedProducts saved = openSavedProducts();
            row(saved, "Late").findViewById(R.id.btnShowProduct).performClick();
            ActivitySinglePageProductDetails details = (ActivitySinglePageProductDetails) startNext();
            waitFor(() -> details.templateList.size() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            View slot = details.previewCard.findViewById(0);
            // While the photos request is held, the view with id 0 is still invisible.
            assertEquals(View.INVISIBLE, slot.getVisibility());

            photosAnswer.countDown();
            // Releasing the latch lets the photos arrive, and the test waits for that same view to
            // turn visible.
            waitFor(() -> details.previewCard.findViewById(0).getVisibility() == View.VISIBLE);
            CustomElementImage second = details.previewCard.findViewById(4001);
            // The view with id 4001 shows both its image and its crop-error view once the photos
            // have arrived.
            assertEquals(View.VISIBLE, second.getImageView().getVisibility());
            assertEquals(View.VISIBLE, second.getImageErrorCrop().getVisibility());
        } finally {
            ApiClient.httpClient = client;
        }
    }
}
