/*
 * Exercises ActivityOrder's photo picking and pre-order flows under Robolectric against the server
 * the API client points at. MediaStoreStandIn and deviceGallery fill the device gallery with real
 * JPEG files, uploaded posts a file to the timeline album, and timeline and cartRows read back
 * what the server stored. openFromHome or openAs start ActivityOrder, pickFromGallery or
 * pickFromAlbum tap photos, and preOrder, openCrop and crop drive the pre-order list; each helper
 * waits on UI state before it returns. reset clears the static state in G, ActivityEnhanced and
 * MediaStoreStandIn before every test, because that state lives on from one test to the next.
 */
package activities;

import static fragments.CheckoutTest.deadPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AdapterFolder;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import dialogs.DialogLoading;

import fragments.FragmentCrop;
import fragments.FragmentOrderAvailablePhoto;
import fragments.FragmentOrderGallery;
import fragments.FragmentPreOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import models.Folder;
import models.ImageItem;
import models.MobileElement;
import models.MobileProduct;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/**
 * Ordering prints and polaroids: the size lists open ActivityOrder, photos come from the device
 * gallery (uploaded to the timeline album) or from an album, are cropped in the pre-order list and
 * go to the basket on the server stand-in. The editors take their picks back from ActivityOrder.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

    /** Stands in for the device's MediaStore (empty under Robolectric): lists the files a test wrote. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees the files a test added; row i
         * is given the id i + 1.
         */
        public static final List<File> files = new ArrayList<>();
        /** Answers no cursor, as a device without a media provider does. */
        public static boolean unavailable;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returning null before reading files means the gallery's empty state appears even
            // when files were added.
            if (unavailable) {
                return null;
            }
            // Values are written in a fixed order: id, name, path, folder name.
            // MatrixCursor.addRow throws unless the projection has exactly four columns, and a
            // projection in another order would get mismatched values. For example,
            // Camera/photo0.jpg at index 0 gives the row {1, "photo0.jpg", its absolute path,
            // "Camera"}.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // The parent directory's name fills the fourth column, so every file written to
                // Camera shows up as the same folder.
                cursor.addRow(new Object[]{i + 1, file.getName(), file.getAbsolutePath(), file.getParentFile().getName()});
            }
            return cursor;
        }

        /**
         * Only query returns data; the type and write methods answer null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void reset() {
        // These fields are static, so a value left by one test would change how ActivityOrder
        // behaves in the next.
        G.action = 0;
        G.requestCode = 0;
        // 99 is far above the two photos any test picks, so no test is capped unless it lowers
        // this itself.
        G.maxSelectImageSize = 99;
        G.editPreOrders = false;
        G.currentFragmentTag = "";
        // Drops photo items that ActivityEnhanced keeps statically, so an earlier test's picks do
        // not carry over.
        ActivityEnhanced.clearPhotoItems();
        MediaStoreStandIn.files.clear();
        MediaStoreStandIn.unavailable = false;
    }

    public static File jpeg(File dir, String name, int width, int height) throws Exception {
        // mkdirs comes first because the Camera folder under a fresh cache directory does not
        // exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        // A real bitmap of the given size, compressed to JPEG, gives decoders and size checks true
        // dimensions; quality 90 only affects the file size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Photos in the device's "Camera" folder, listed by the MediaStore stand-in. */
    public static void deviceGallery(int count, int width, int height) throws Exception {
        for (int i = 0; i < count; i++) {
            // Files are named photo0.jpg, photo1.jpg and so on in the external cache's Camera
            // folder, in the same order as the list.
            MediaStoreStandIn.files.add(jpeg(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Camera"), "photo" + i + ".jpg", width, height));
        }
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to
        // MediaStoreStandIn. Storage permission is granted so the gallery reads without a prompt;
        // the permission test denies it again after this call.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A photo already in the user's timeline album on the server (sent as the upload sends it). */
    public static void uploaded(String name, int width, int height) throws Exception {
        File file = jpeg(RuntimeEnvironment.getApplication().getCacheDir(), name, width, height);
        // Builds the same multipart shape as the app's upload, a form part named image holding the
        // JPEG. The URL comes from the current auth and session ids, so signedIn() must run first.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", name, RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        // close releases the connection; the response body is never read.
        new OkHttpClient().newCall(new Request.Builder().url(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId())).post(body).build()).execute().close();
    }

    public static ApiNewWebService api() {
        return ApiClient.createService(ApiNewWebService.class);
    }


    public static Folder timeline() throws Exception {
        Map<String, String> values = session();
        // First fetches the timeline album's id, then puts it under "id" in the session values to
        // fetch that album's details, photos included.
        values.put("id", String.valueOf(api().getTimelineAlbumId(session()).execute().body().getValue()));
        return api().getAlbumDetails(values).execute().body();
    }

    public static ArrayList<OrderRow> cartRows() throws Exception {
        // Follows the cart response down to its order detail rows; each row is one basket line
        // with a service id and an item id.
        return api().getShoppingCart(session()).execute().body().getValue().orders.getOrderDetails();
    }

    /** Home card -> product introduction -> size list -> the size at position: ActivityOrder. */
    public static ActivityOrder openFromHome(int card, int size) {
        // Walks the real navigation: wait for the main fragment, click the card, press start on
        // the introduction, then click the size row at that position. startNext returns each newly
        // started activity.
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        main.findViewById(card).performClick();
        Activity intro = startNext();
        intro.findViewById(R.id.btnStart).performClick();
        waitFor(() -> intro.findViewById(R.id.recyclerView) != null);
        row(intro.findViewById(R.id.recyclerView), size).findViewById(R.id.layCard).performClick();
        return (ActivityOrder) startNext();
    }

    /** ActivityOrder as a size list or an editor starts it, with the codes they leave in G. */
    public static ActivityOrder openAs(int action, int requestCode) {
        // The intent carries no extras, so the mode comes from these G fields, which must be set
        // before setup runs the activity's creation.
        G.action = action;
        G.requestCode = requestCode;
        return Robolectric.buildActivity(ActivityOrder.class, new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class)).setup().get();
    }

    public static <T extends Fragment> T fragment(ActivityOrder order, Class<T> type) {
        // Returns the first attached fragment of the type, or null;
        // galleryBackAndCancelLeaveTheNextUploadWhole relies on that null to show the pre-order
        // screen never opened.
        for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static RecyclerView list(Fragment fragment, int id) {
        // Throws if the fragment has no view yet, so call it only once the fragment is shown.
        return fragment.getView().findViewById(id);
    }

    /** The row at position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling first gives a row outside the visible area a view holder; without it, the wait
        // below would not be met.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(RecyclerView list, int... positions) {
        for (int position : positions) {
            // Each tap goes through row(), so positions beyond the visible area work too.
            row(list, position).performClick();
        }
    }

    /** Opens the gallery's first folder and taps the images at the positions. */
    public static FragmentOrderGallery pickFromGallery(ActivityOrder order, int... positions) {
        // After the folders load, tapping position 0 opens the first folder. Its images replace
        // the folders in the same RecyclerView, and the requested positions are then tapped in
        // that image list.
        FragmentOrderGallery gallery = fragment(order, FragmentOrderGallery.class);
        waitFor(() -> gallery.folderAdapter != null && gallery.folderAdapter.getItemCount() > 0);
        tap(list(gallery, R.id.recyclerGallery), 0);
        tap(list(gallery, R.id.recyclerGallery), positions);
        return gallery;
    }

    /** Opens the first album of the "available photos" tab and taps the photos at the positions. */
    public static FragmentOrderAvailablePhoto pickFromAlbum(ActivityOrder order, int... positions) {
        // Tab 0 is the available photos tab. Its grid first shows albums through AdapterFolder,
        // and clicking the first album swaps the grid to photoAdapter. The second wait checks that
        // swap before any photo is tapped.
        order.tabLayout.getTabAt(0).select();
        FragmentOrderAvailablePhoto available = fragment(order, FragmentOrderAvailablePhoto.class);
        RecyclerView grid = list(available, R.id.recyclerPhoto);
        waitFor(() -> grid.getAdapter() instanceof AdapterFolder && grid.getAdapter().getItemCount() > 0);
        row(grid, 0).findViewById(R.id.layHolder).performClick();
        waitFor(() -> available.photoAdapter != null && grid.getAdapter() == available.photoAdapter);
        tap(grid, positions);
        return available;
    }

    public static FragmentPreOrder preOrder(ActivityOrder order) {
        // Both the fragment and its view are awaited, because the pre-order screen is added only
        // after accept and, for the gallery, after the upload.
        waitFor(() -> fragment(order, FragmentPreOrder.class) != null && fragment(order, FragmentPreOrder.class).getView() != null);
        return fragment(order, FragmentPreOrder.class);
    }

    public static View preOrderRow(ActivityOrder order, int position) {
        return row(list(preOrder(order), R.id.recyclerView), position);
    }

    /** Opens the crop of the pre-order row at position, with its image loaded. */
    public static FragmentCrop openCrop(ActivityOrder order, int position) {
        preOrderRow(order, position).findViewById(R.id.imgCrop).performClick();
        // The crop image button adds FragmentCrop under the tag CROP_FRAGMENT.
        waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT") != null);
        FragmentCrop crop = (FragmentCrop) order.getSupportFragmentManager().findFragmentByTag("CROP_FRAGMENT");
        // A non-zero third crop point means the crop window has been laid out over the loaded
        // bitmap; clicking save before that would not crop the whole image.
        waitFor(() -> crop.getView() != null && crop.getBitmap() != null && crop.getCropView().getCropPoints()[2] > 0);
        return crop;
    }

    /** Crops the pre-order row at position with the whole crop window and saves. */
    public static void crop(ActivityOrder order, int position) {
        FragmentPreOrder preOrder = preOrder(order);
        // The right button of the two-button bar saves, then the wait holds until the item reports
        // isCropped. A small photo first shows a warning dialog, so
        // aSmallPhotoIsWarnedAboutAndItsCropSurvivesSavingState saves through openCrop instead.
        openCrop(order, position).twoButton.getTxtRight().performClick();
        waitFor(() -> preOrder.imageItems.get(position).isCropped());
    }

    public static Dialog dialog() {
        // Waits until the most recent dialog is showing, then returns it so a test can click its
        // buttons.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void galleryListsJpegsWhateverTheirNameAndSkipsPngs() throws Exception {
        // Expected count 2: photo0.jpg and pngtree-sunset.jpg are listed, while screen.png is left
        // out even though its contents are JPEG.
        deviceGallery(1, 600, 400);
        File camera = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Camera");
        MediaStoreStandIn.files.add(jpeg(camera, "pngtree-sunset.jpg", 600, 400));
        MediaStoreStandIn.files.add(jpeg(camera, "screen.png", 600, 400));
        signedIn();
        FragmentOrderGallery gallery = fragment(openFromHome(R.id.cardPrint, 1), FragmentOrderGallery.class);
        waitFor(() -> gallery.folderAdapter != null && gallery.folderAdapter.getItemCount() > 0);
        tap(list(gallery, R.id.recyclerGallery), 0);
        assertEquals(2, list(gallery, R.id.recyclerGallery).getAdapter().getItemCount());
    }

    @Test
    public void printsFromTheGalleryGoToTheBasket() throws Exception {
        deviceGallery(2, 1200, 1800);
        signedIn();
        // an editor's single-slot pick left the limit at 1
        G.maxSelectImageSize = 1;

        ActivityOrder order = openFromHome(R.id.cardPrint, 1);
        FragmentOrderGallery gallery = pickFromGallery(order, 0, 1);
        // Even with the limit at 1, the two taps select two photos, so this print flow is not
        // capped by that limit.
        assertEquals(order.getString(R.string.selected_images) + " : 2 " + order.getString(R.string.order_adad), gallery.counterText.getText().toString());
        gallery.acceptButton.performClick();
        // The upload dialog shows at once. preOrder then waits for the pre-order screen, and by
        // then the dialog has closed.
        assertTrue(gallery.uploadDialog.dialog.isShowing());
        FragmentPreOrder preOrder = preOrder(order);
        assertFalse(gallery.uploadDialog.dialog.isShowing());
        // Both picked photos must now be on the server in the timeline album and also be rows in
        // the pre-order list.
        ArrayList<Photo> uploaded = timeline().getPhotos();
        assertEquals(2, uploaded.size());
        assertEquals(2, preOrder.imageItems.size());

        crop(order, 0);
        crop(order, 1);
        // After both crops, row 1 shows its done status, and its glossy toggle switches that row
        // to shiny while row 0 stays matte.
        assertEquals(View.VISIBLE, preOrderRow(order, 1).findViewById(R.id.layStatusDone).getVisibility());
        preOrderRow(order, 1).findViewById(R.id.imgShiny).performClick();
        preOrder.addToBasketButton.performClick();
        // Adding to the basket finishes ActivityOrder, which then starts ActivityMain on the
        // basket fragment.
        waitFor(order::isFinishing);

        Intent basket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), basket.getComponent().getClassName());
        assertEquals("FRAGMENT_BASKET", basket.getStringExtra("FRAGMENT"));
        ArrayList<OrderRow> rows = cartRows();
        assertEquals(2, rows.size());
        // Service ids come from the 10x15 size with matte or glossy paper; the cart rows keep the
        // pre-order order, matte first.
        int matte = ImageItem.getImageSizeId(ImageItem.SIZE_10_15, ImageItem.IMAGE_TYPE_MATE, "Image");
        int glossy = ImageItem.getImageSizeId(ImageItem.SIZE_10_15, ImageItem.IMAGE_TYPE_SHINY, "Image");
        assertEquals(matte, rows.get(0).getServiceId());
        assertEquals(glossy, rows.get(1).getServiceId());
        // Comparing sums checks both photo ids without relying on which row got which; for
        // example, uploaded ids 5 and 6 need cart item ids that add up to 11.
        assertEquals(Integer.parseInt(uploaded.get(0).getId()) + Integer.parseInt(uploaded.get(1).getId()), rows.get(0).getItemId() + rows.get(1).getItemId());
    }

    @Test
    public void polaroidsFromAnAlbumWithACaptionGoToTheBasket() throws Exception {
        signedIn();
        // The photos go straight to the timeline album before ActivityOrder opens, so they are
        // picked from the album tab rather than the gallery.
        uploaded("one.jpg", 1200, 1200);
        uploaded("two.jpg", 1200, 1200);
        G.maxSelectImageSize = 1;

        ActivityOrder order = openFromHome(R.id.cardPoloraid, 0);
        FragmentOrderAvailablePhoto available = pickFromAlbum(order, 0, 1);
        // In the polaroid flow the accept button carries the polaroid label instead of a counter.
        assertEquals(order.getString(R.string.order_poloraid), available.acceptButton.getText().toString());
        available.acceptButton.performClick();
        FragmentPreOrder preOrder = preOrder(order);
        assertEquals(2, preOrder.imageItems.size());

        preOrderRow(order, 0).findViewById(R.id.imgText).performClick();
        // The caption dialog's text must appear on row 0's polaroid text view once it is accepted.
        Dialog caption = dialog();
        ((EditText) caption.findViewById(R.id.edtText)).setText("تولد");
        caption.findViewById(R.id.btnAccept).performClick();
        assertEquals("تولد", ((TextView) preOrderRow(order, 0).findViewById(R.id.txtPoloraid)).getText().toString());
        crop(order, 0);
        crop(order, 1);
        preOrder.addToBasketButton.performClick();
        waitFor(order::isFinishing);

        assertEquals("FRAGMENT_BASKET", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("FRAGMENT"));
        ArrayList<OrderRow> rows = cartRows();
        assertEquals(2, rows.size());
        Map<String, String> values = session();
        values.put("id", String.valueOf(rows.get(0).getItemId()));
        // A polaroid row's item id points to a product built on the server, so the product is
        // fetched to check its first page.
        MobileProduct product = api().getProduct(values).execute().body();
        assertEquals(712, product.serviceId);
        ArrayList<MobileElement> elements = product.getMobileProductPages().get(0).getElements();
        // Element 0 holds the first timeline photo and element 1 holds the caption typed above.
        assertEquals(Integer.parseInt(timeline().getPhotos().get(0).getId()), elements.get(0).getPhotoId());
        assertEquals("تولد", elements.get(1).getText());
    }

    @Test
    public void anEditorsSlotGetsThePickedPhotoBack() throws Exception {
        deviceGallery(2, 1200, 1800);
        signedIn();
        // as ActivitySinglePageProductDetails picks the photo of one slot of a chassis
        G.maxSelectImageSize = 1;
        ActivityOrder order = openAs(3532, 18);

        FragmentOrderGallery gallery = pickFromGallery(order, 0, 1);
        // The second tap goes over the limit of 1: a limit toast shows and only the first photo
        // stays selected.
        assertEquals(order.getString(R.string.picker_msg_limit_images), ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.selectedImages.size());
        gallery.acceptButton.performClick();
        // In this mode accept does not open a pre-order screen; the activity finishes with a
        // result.
        waitFor(order::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // The result carries the picked Photo under SELECTED_PHOTOS. Its id matches the first
        // timeline photo, so it was uploaded before being returned.
        Photo photo = (Photo) shadowOf(order).getResultIntent().getSerializableExtra("SELECTED_PHOTOS");
        assertEquals(timeline().getPhotos().get(0).getId(), photo.getId());
    }

    @Test
    public void theGalleryListsThePhotosOnceStorageIsGranted() throws Exception {
        deviceGallery(1, 600, 900);
        // deviceGallery granted storage, so denying it here makes opening the activity ask for it
        // and load no folders.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signedIn();
        ActivityOrder order = openAs(3531, 11);
        FragmentOrderGallery gallery = fragment(order, FragmentOrderGallery.class);
        ShadowActivity.PermissionsRequest request = shadowOf(order).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(gallery.folderAdapter);

        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the activity's result handler directly, as the system would after the prompt. The
        // grant is set beforehand so any permission check sees it.
        order.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> gallery.folderAdapter != null && gallery.folderAdapter.getItemCount() == 1);
    }

    @Test
    public void withoutAMediaStoreCursorTheGallerySaysItIsEmpty() throws Exception {
        MediaStoreStandIn.unavailable = true;
        // The provider is registered with no files and answers null, so the gallery has no cursor
        // at all.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signedIn();
        ActivityOrder order = openAs(3531, 11);
        FragmentOrderGallery gallery = fragment(order, FragmentOrderGallery.class);
        waitFor(() -> gallery.getView().findViewById(R.id.txtEmptyList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void galleryBackAndCancelLeaveTheNextUploadWhole() throws Exception {
        deviceGallery(2, 1200, 1800);
        signedIn();
        ActivityOrder order = openAs(3531, 11);

        // Back inside a folder drops the selection and its menu
        FragmentOrderGallery gallery = pickFromGallery(order, 0);
        assertEquals(View.VISIBLE, gallery.bottomMenu.getVisibility());
        // Back is dispatched to the fragment's view while a folder is open and one image is
        // selected.
        gallery.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, gallery.bottomMenu.getVisibility());
        // After back the list shows the folder adapter again rather than the folder's images.
        assertEquals(gallery.folderAdapter, list(gallery, R.id.recyclerGallery).getAdapter());

        // an upload stopped at once sends nobody on
        pickFromGallery(order, 0, 1).acceptButton.performClick();
        // Cancelling right after accept must close the dialog without ever adding the pre-order
        // screen.
        gallery.uploadDialog.cancelButton.performClick();
        waitFor(() -> !gallery.uploadDialog.dialog.isShowing());
        assertNull(fragment(order, FragmentPreOrder.class));

        // the next upload sends all the picked photos
        tap(list(gallery, R.id.recyclerGallery), 0, 1);
        gallery.acceptButton.performClick();
        assertEquals(2, preOrder(order).imageItems.size());
        // the cancelled photo may still have reached the server before the cancel
        ArrayList<String> onServer = new ArrayList<>();
        for (Photo photo : timeline().getPhotos()) {
            onServer.add(photo.getId());
        }
        // Every pre-order item id must name a photo on the server; counts are not compared because
        // the cancelled upload may have added extra photos.
        for (ImageItem item : preOrder(order).imageItems) {
            assertTrue(onServer.contains(String.valueOf(item.getId())));
        }
    }

    @Test
    public void aSmallPhotoIsWarnedAboutAndItsCropSurvivesSavingState() throws Exception {
        signedIn();
        uploaded("small.jpg", 300, 450);
        ActivityOrder order = openAs(3531, 11);
        pickFromAlbum(order, 0).acceptButton.performClick();
        FragmentPreOrder preOrder = preOrder(order);
        // A 300 by 450 photo gets the small picture error on its pre-order row.
        assertEquals(order.getString(R.string.pre_order_small_pic), ((TextView) preOrderRow(order, 0).findViewById(R.id.txtError)).getText().toString());

        // Saving the crop of this photo shows a size warning instead of cropping; only pressing OK
        // marks the item cropped.
        openCrop(order, 0).twoButton.getTxtRight().performClick();
        Dialog warning = dialog();
        assertEquals(order.getString(R.string.invalid_size_desc), ((TextView) warning.findViewById(R.id.txtWarning)).getText().toString());
        assertFalse(preOrder.imageItems.get(0).isCropped());
        warning.findViewById(R.id.btnOk).performClick();
        waitFor(() -> preOrder.imageItems.get(0).isCropped());

        // the crop screen's arguments hold the cropped item; saving the app's state parcels them
        Parcel parcel = Parcel.obtain();
        // writeBundle throws if any argument cannot be parcelled, so getting past it shows the
        // cropped item's arguments parcel; recycle returns the parcel to the pool.
        parcel.writeBundle(openCrop(order, 0).getArguments());
        parcel.recycle();
    }

    @Test
    public void preOrderRowsMustAllBeCroppedAndCanBeDeleted() throws Exception {
        signedIn();
        uploaded("one.jpg", 1200, 1800);
        uploaded("two.jpg", 1200, 1800);
        ActivityOrder order = openAs(3531, 11);
        pickFromAlbum(order, 0, 1).acceptButton.performClick();
        FragmentPreOrder preOrder = preOrder(order);

        preOrder.addToBasketButton.performClick();
        // Without crops the add is refused with a toast, and the button stays enabled so the user
        // can try again.
        assertEquals(order.getString(R.string.pre_order_error_crop), ShadowToast.getTextOfLatestToast());
        assertTrue(preOrder.addToBasketButton.isEnabled());

        preOrderRow(order, 0).findViewById(R.id.imgDelete).performClick();
        dialog().findViewById(R.id.btnOk).performClick();
        assertEquals(1, preOrder.imageItems.size());
        // The count text ends with the digit one written in the Persian form.
        assertEquals(order.getString(R.string.pre_order_selected_images) + " ۱", preOrder.countView.getText().toString());
        preOrderRow(order, 0).findViewById(R.id.imgDelete).performClick();
        dialog().findViewById(R.id.btnOk).performClick();
        // Deleting the last row is refused with a toast, and nothing has reached the cart.
        assertEquals(order.getString(R.string.pre_order_last_item_error), ShadowToast.getTextOfLatestToast());
        assertTrue(cartRows().isEmpty());
    }

    @Test
    public void withoutAPrintOrPolaroidCodeTheRowsGoAsOldProducts() throws Exception {
        signedIn();
        uploaded("one.jpg", 1200, 1200);
        // a polaroid size, but G.action holds neither the print (3531) nor the polaroid (3534) code
        ActivityOrder order = openAs(0, 34);
        pickFromAlbum(order, 0).acceptButton.performClick();
        FragmentPreOrder preOrder = preOrder(order);
        crop(order, 0);
        // an unreachable server frees the screen for another try
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + deadPort() + "/api/");
        preOrder.addToBasketButton.performClick();
        waitFor(() -> !DialogLoading.dialogLoading.isShowing());
        assertTrue(preOrder.addToBasketButton.isEnabled());

        // With the base URL restored, the same button now reaches the server and the activity
        // finishes.
        ApiClient.changeApiBaseUrl(HandlerUrl.BASE_URL + "/api/");
        preOrder.addToBasketButton.performClick();
        waitFor(order::isFinishing);

        ArrayList<OrderRow> rows = cartRows();
        assertEquals(1, rows.size());
        // Size position 34 in neither mode leads to the 9x9 glossy size with the "Poloraid" kind
        // as the row's service id.
        assertEquals(ImageItem.getImageSizeId(ImageItem.SIZE_9_9, ImageItem.IMAGE_TYPE_SHINY, "Poloraid"), rows.get(0).getServiceId());
        // the row holds the product made from the photo, not the photo
        assertNotEquals(Integer.parseInt(timeline().getPhotos().get(0).getId()), rows.get(0).getItemId());
    }
}
