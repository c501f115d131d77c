/*
 * Robolectric tests of the my-photos screens: albums, album view, timeline, upload, moving and
 * deleting photos. Each test seeds the server through ApiClient and the multipart upload URL,
 * drives the screens through the navigation helpers, and then checks both the views and the
 * server's album contents. DeviceImages is registered under the MediaStore authority so the image
 * picker lists only the files a test wrote. DeviceImages.files and the G fields are static and
 * shared across tests, so reset puts them back before each one.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import fragments.FragmentFolderDetails;
import fragments.FragmentFolders;
import fragments.FragmentOrderAvailablePhoto;
import fragments.FragmentTimeline;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import models.Folder;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.HandlerUrl;

/**
 * My photos (ActivityMyPhotos from the navigation bar): albums, album view, timeline, upload,
 * move and delete photos, against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest extends AppTest {

    /** Stands in for the device's MediaStore: lists the image files a test wrote. */
    public static class DeviceImages extends ContentProvider {
        /**
         * deviceImage adds each file it writes, upload removes its own files again, and reset
         * clears the list before each test; query lists the files in this order.
         */
        public static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row fills the requested projection by position with a 1-based id, the file
            // name, its absolute path and its folder's name; MatrixCursor.addRow throws unless the
            // projection has exactly four columns. With two files in Camera, the rows are (1,
            // IMG_0.jpg, path, Camera) and (2, IMG_1.jpg, path, Camera).
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                cursor.addRow(new Object[]{i + 1, f.getName(), f.getAbsolutePath(), f.getParentFile().getName()});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported here and report that nothing was done.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() {
        // G fields and the static photo items live on across tests in one process, so each test
        // starts from these values.
        G.action = 0;
        G.currentFragmentTag = "";
        ActivityEnhanced.clearPhotoItems();
        DeviceImages.files.clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listsAlbumsAndTimelineFromTheNavigationBar() throws Exception {
        signedIn();
        int trip = createAlbum("سفر");
        createAlbum("خانواده");
        upload(trip, 2);
        // Two photos go into the first album and three into the timeline, which albums() does not
        // list.
        upload(timelineId(), 3);

        ActivityMyPhotos screen = openMyPhotos();
        RecyclerView albums = view(screen, FragmentFolders.class, R.id.recyclerView);
        // Album rows appear in creation order, each showing its name and photo count.
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("سفر", text(albums.getChildAt(0), R.id.txtName));
        assertEquals("2", text(albums.getChildAt(0), R.id.txtCount));
        assertEquals("خانواده", text(albums.getChildAt(1), R.id.txtName));

        // The albums list shows without selecting a tab; tab 0 holds the timeline.
        screen.tabLayout.getTabAt(0).select();
        RecyclerView timeline = view(screen, FragmentTimeline.class, R.id.recyclerView);
        waitFor(() -> timeline.getChildCount() == 3);
    }

    @Test
    public void createsAnAlbumRefusingAnEmptyName() throws Exception {
        signedIn();
        ActivityMyPhotos screen = openMyPhotos();
        View empty = view(screen, FragmentFolders.class, R.id.txtEmptyList);
        waitFor(() -> empty.isShown());

        view(screen, FragmentFolders.class, R.id.btnCreateFolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accept with an empty name keeps the dialog open and creates nothing on the server.
        dialog.findViewById(R.id.btnAccept).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, albums().size());

        ((controllers.CustomEditText) dialog.findViewById(R.id.edtName)).getEditText().setText("تولد");
        dialog.findViewById(R.id.btnAccept).performClick();
        // Once named, the album is created and opened at once as FRAGMENT_FOLDER_DETAILS.
        waitFor(() -> "FRAGMENT_FOLDER_DETAILS".equals(G.currentFragmentTag));
        assertFalse(dialog.isShowing());
        assertEquals("تولد", albums().get(0).getName());

        RecyclerView list = view(screen, FragmentFolders.class, R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("تولد", text(list.getChildAt(0), R.id.txtName));
        // The empty-list text hides once the list has a row.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void deletesAlbums() throws Exception {
        signedIn();
        createAlbum("قدیمی");
        createAlbum("کهنه");
        createAlbum("جدید");
        ActivityMyPhotos screen = openMyPhotos();
        RecyclerView list = view(screen, FragmentFolders.class, R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 3);

        // two in a row: the second row has moved up when it is deleted
        for (int left = 2; left >= 1; left--) {
            final int count = left;
            // Row 0 is deleted each time. Waiting for the animation to end makes sure the removed
            // row is no longer child 0 when the next tap comes.
            list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitFor(() -> albums().size() == count && list.getAdapter().getItemCount() == count && !list.isAnimating());
        }
        // The two oldest albums are gone and the newest remains.
        assertEquals("جدید", albums().get(0).getName());
        assertEquals(1, list.getChildCount());
        assertEquals("جدید", text(list.getChildAt(0), R.id.txtName));
    }

    @Test
    public void opensAnAlbum() throws Exception {
        signedIn();
        upload(createAlbum("دریا"), 3);
        ActivityMyPhotos screen = openMyPhotos();
        RecyclerView grid = openAlbum(screen, 0);
        waitFor(() -> grid.getChildCount() == 3);
        // The action bar title shows the name of the opened album.
        assertEquals("دریا", ((TextView) screen.findViewById(R.id.txtActionbarTitle)).getText().toString());
    }

    @Test
    public void deletesSelectedPhotosOfAnAlbum() throws Exception {
        signedIn();
        int album = createAlbum("دریا");
        upload(album, 3);
        ActivityMyPhotos screen = openMyPhotos();
        RecyclerView grid = openAlbum(screen, 0);
        waitFor(() -> grid.getChildCount() == 3);

        // Taps on rows 0 and 2 select them; btnCancel deletes the selection after OK in its
        // dialog, leaving 3 - 2 = 1 photo.
        tap(grid.getChildAt(0));
        tap(grid.getChildAt(2));
        details(screen).getView().findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> photosIn(album) == 1 && grid.getChildCount() == 1);
    }

    @Test
    public void movesSelectedPhotosFromAnAlbumToAnother() throws Exception {
        signedIn();
        int from = createAlbum("از");
        int to = createAlbum("به");
        upload(from, 3);
        ActivityMyPhotos screen = openMyPhotos();
        RecyclerView grid = openAlbum(screen, 0);
        waitFor(() -> grid.getChildCount() == 3);

        tap(grid.getChildAt(0));
        tap(grid.getChildAt(1));
        // btnAccept moves the selection to an album picked from the folder list it shows; row 1
        // there is the second album created.
        details(screen).getView().findViewById(R.id.btnAccept).performClick();
        RecyclerView target = openAlbum(screen, 1);
        waitFor(() -> target.getChildCount() == 2);
        // Two of three move, leaving 1 in the source album and 2 in the target.
        assertEquals(1, photosIn(from));
        assertEquals(2, photosIn(to));
    }

    @Test
    public void movesSelectedPhotosFromTheTimelineToAnAlbum() throws Exception {
        signedIn();
        int to = createAlbum("منتخب");
        upload(timelineId(), 2);
        ActivityMyPhotos screen = openMyPhotos();
        screen.tabLayout.getTabAt(0).select();
        RecyclerView timeline = view(screen, FragmentTimeline.class, R.id.recyclerView);
        waitFor(() -> timeline.getChildCount() == 2);

        tap(timeline.getChildAt(1));
        // The timeline's own accept button moves the selected photo; row 0 is the only album.
        view(screen, FragmentTimeline.class, R.id.btnAccept).performClick();
        RecyclerView target = openAlbum(screen, 0);
        waitFor(() -> target.getChildCount() == 1);
        assertEquals(1, photosIn(to));
        // Moving one of two photos leaves one in the timeline.
        assertEquals(1, photosIn(timelineId()));
    }

    @Test
    public void addsPhotosFromAnotherAlbum() throws Exception {
        signedIn();
        int mine = createAlbum("مقصد");
        int other = createAlbum("مبدأ");
        upload(other, 2);
        ActivityMyPhotos screen = openMyPhotos();
        openAlbum(screen, 0);
        // The new album is empty, so its empty layout shows first.
        waitFor(() -> details(screen).emptyFolderLayout.isShown());

        // The add button brings back a folder list whose row 0 opens the album holding the two
        // photos. The grid is then in pick mode, with no cancel (delete) button shown.
        details(screen).addPhotoButton.performClick();
        RecyclerView grid = openAlbum(screen, 0);
        waitFor(() -> grid.getChildCount() == 2);
        assertFalse(details(screen).cancelButton.isShown());
        tap(grid.getChildAt(0));
        details(screen).acceptButton.performClick();
        // the grid then shows this album with the added photo
        waitFor(() -> photosIn(mine) == 1 && grid.getChildCount() == 1);
        assertEquals("مقصد", ((TextView) screen.findViewById(R.id.txtActionbarTitle)).getText().toString());
        assertEquals(1, photosIn(other));
    }

    @Test
    public void uploadsDevicePhotosIntoAnAlbum() throws Exception {
        signedIn();
        int album = createAlbum("گالری");
        ActivityMyPhotos screen = openMyPhotos();
        // Two device images are picked; tapping the album then starts their upload.
        pickDeviceImages(screen, 2);

        RecyclerView grid = openAlbum(screen, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog with a progress bar shows during the upload and closes once both
        // photos are in the grid.
        assertTrue(progress.isShowing() && progress.findViewById(R.id.progressBar) != null);
        waitFor(() -> grid.getChildCount() == 2);
        assertFalse(progress.isShowing());
        assertEquals(2, photosIn(album));
    }

    // ------------------------------------------------------------------ gaps

    @Test
    public void cancelStopsTheUploads() throws Exception {
        signedIn();
        int album = createAlbum("گالری");
        ActivityMyPhotos screen = openMyPhotos();
        pickDeviceImages(screen, 4);

        // openAlbumNow returns without waiting for the grid, so Cancel is pressed while the four
        // uploads are under way; uploaded counts the photos already on the server at that moment.
        openAlbumNow(screen, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        int uploaded = photosIn(album);
        progress.findViewById(R.id.btnCancel).performClick();
        RecyclerView grid = details(screen).recyclerView;
        // Either a toast or a filled grid marks the end of the upload flow.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || grid.getChildCount() > 0);
        assertFalse(progress.isShowing());
        // only the upload under way when Cancel was pressed may have reached the server
        assertTrue(photosIn(album) <= uploaded + 1);
    }

    @Test
    public void anExpiredSessionDuringUploadGoesToTheWalkThrough() throws Exception {
        signedIn();
        createAlbum("گالری");
        ActivityMyPhotos screen = openMyPhotos();
        pickDeviceImages(screen, 1);

        View album = albumRow(screen, 0);
        // The auth id is spoiled after picking, so only the uploads started by the album tap use
        // it.
        AppConfig.setAuthId("expired");
        album.performClick();
        waitFor(() -> screen.isFinishing());
        // An expired token must send the user to ActivityMain's walk-through, with the token error
        // toast.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals("FRAGMENT_WALK_THROUGH", next.getStringExtra("FRAGMENT"));
        assertEquals(screen.getString(R.string.upload_with_error_token), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondTimelineDeleteSendsOnlyItsOwnPhotos() throws Exception {
        signedIn();
        upload(timelineId(), 3);
        List<String> sent = new ArrayList<>();
        OkHttpClient client = ApiClient.httpClient;
        // The interceptor keeps the body of every deletePhotos request; the original client is
        // restored in finally.
        ApiClient.httpClient = client.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            if (request.url().encodedPath().endsWith("deletePhotos")) {
                okio.Buffer body = new okio.Buffer();
                request.body().writeTo(body);
                sent.add(body.readUtf8());
            }
            return chain.proceed(request);
        }).build();
        try {
            ActivityMyPhotos screen = openMyPhotos();
            screen.tabLayout.getTabAt(0).select();
            RecyclerView timeline = view(screen, FragmentTimeline.class, R.id.recyclerView);
            waitFor(() -> timeline.getChildCount() == 3);
            // Each pass selects and deletes the first timeline photo; two passes leave one of
            // three.
            for (int left = 2; left >= 1; left--) {
                final int count = left;
                tap(timeline.getChildAt(0));
                view(screen, FragmentTimeline.class, R.id.btnCancel).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
                waitFor(() -> timeline.getChildCount() == count);
            }
        } finally {
            ApiClient.httpClient = client;
        }
        assertEquals(2, sent.size());
        // The second request must carry a single id; one that still held the first deleted photo
        // would split into two parts.
        assertEquals(1, sent.get(1).split(",").length);
        assertEquals(1, photosIn(timelineId()));
    }

    @Test
    public void theOrderScreensAlbumListOffersNoDeleteAndHidesItsEmptyText() throws Exception {
        signedIn();
        int emptied = createAlbum("خالی");
        upload(emptied, 1);
        upload(createAlbum("پر"), 2);
        // The print card, its introduction and the second size card lead to ActivityOrder, whose
        // tab 0 holds its album list.
        home().findViewById(R.id.cardPrint).performClick();
        Activity intro = startNext();
        intro.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sizes = intro.findViewById(R.id.recyclerView);
        waitFor(() -> sizes.getChildCount() > 1);
        sizes.getChildAt(1).findViewById(R.id.layCard).performClick();
        ActivityOrder order = (ActivityOrder) startNext();
        order.tabLayout.getTabAt(0).select();
        RecyclerView list = view(order, FragmentOrderAvailablePhoto.class, R.id.recyclerPhoto);
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(list.getChildAt(0).findViewById(R.id.btnDelete).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.btnDelete).isShown());

        // the first album's photo is deleted elsewhere before it is opened here
        deletePhotosOf(emptied);
        // The list still shows the album as it was loaded, so opening it now finds no photos.
        list.getChildAt(0).performClick();
        View empty = view(order, FragmentOrderAvailablePhoto.class, R.id.txtEmptyList);
        waitFor(() -> empty.isShown());
        // btnOtherFolders returns to the album list, which must hide the empty text again.
        view(order, FragmentOrderAvailablePhoto.class, R.id.btnOtherFolders).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(empty.isShown());
    }

    @Test
    public void theFoldersListDropsDeletedAlbums() throws Exception {
        signedIn();
        upload(createAlbum("اول"), 1);
        upload(createAlbum("دوم"), 1);
        upload(createAlbum("سوم"), 1);
        // Built directly; its list is expected to hold the three albums.
        ActivityFoldersList screen = Robolectric.buildActivity(ActivityFoldersList.class).setup().get();
        RecyclerView list = screen.recyclerView;
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 3);

        for (int left = 2; left >= 1; left--) {
            final int count = left;
            // As in deletesAlbums, row 0 is deleted each time, and the wait also covers the end of
            // the row animation.
            list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitFor(() -> albums().size() == count && !list.isAnimating());
        }
        assertEquals(1, list.getChildCount());
        assertEquals("سوم", text(list.getChildAt(0), R.id.txtName));
        assertEquals("سوم", albums().get(0).getName());
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher, then the home screen it opens for a signed-in user. */
    public static Activity home() {
        // One second of main-looper time passes before the started activity is taken; it is ready
        // once its main fragment is shown.
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity main = startNext();
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
        return main;
    }

    /** Home, then the navigation bar's my photos button. */
    public static ActivityMyPhotos openMyPhotos() {
        home().findViewById(R.id.btnMyPhotos).performClick();
        return (ActivityMyPhotos) startNext();
    }

    /** Taps the album row in the folder list on top and returns the album's photo grid. */
    public static RecyclerView openAlbum(FragmentActivity screen, int row) {
        // Waits for the folder details fragment and its view, not for any photos in the grid.
        openAlbumNow(screen, row);
        return details(screen).recyclerView;
    }

    /**
     * Taps the row and returns once the details fragment has a view; the grid may still be empty.
     */
    public static void openAlbumNow(FragmentActivity screen, int row) {
        albumRow(screen, row).performClick();
        waitFor(() -> details(screen) != null);
    }

    /** The row of the folder list on top, once it shows. */
    public static View albumRow(FragmentActivity screen, int row) {
        RecyclerView list = view(screen, FragmentFolders.class, R.id.recyclerView);
        waitFor(() -> list.getChildCount() > row);
        return list.getChildAt(row);
    }

    public static FragmentFolderDetails details(FragmentActivity screen) {
        FragmentFolderDetails details = top(screen, FragmentFolderDetails.class);
        // Null until the view exists, so waiting for non-null also waits for the view.
        return details != null && details.getView() != null ? details : null;
    }

    /** The last added fragment of this type. */
    public static <T extends Fragment> T top(FragmentActivity screen, Class<T> type) {
        T found = null;
        // The loop keeps the last match in the manager's fragment list, so the fragment added most
        // recently wins.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(FragmentActivity screen, Class<? extends Fragment> type, int id) {
        // The unchecked cast gives the view as the caller's type; a mismatch fails where the
        // result is assigned.
        waitFor(() -> top(screen, type) != null && top(screen, type).getView() != null);
        return (V) top(screen, type).getView().findViewById(id);
    }

    /** A tap on a grid photo; the grid lays out again before the next tap, as on a device. */
    public static void tap(View photo) {
        photo.performClick();
        // Idling after each tap lets the grid lay out again before the next getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The folder list's upload button, the picker over n new device images, and its result. */
    public static void pickDeviceImages(ActivityMyPhotos screen, int n) throws Exception {
        // All files go into one Camera folder, so the picker shows a single folder entry.
        for (int i = 0; i < n; i++) {
            deviceImage("Camera", "IMG_" + i + ".jpg");
        }
        // Registering DeviceImages under MediaStore.AUTHORITY sends the picker's media queries to
        // it.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        view(screen, FragmentFolders.class, R.id.btnUpload).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is built from the very intent the upload button started, and its result is
        // handed back to the screen at the end.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The same ListView shows the folders first and then the folder's images, so item 0 opens
        // the folder and items 0 to n-1 then pick each image.
        list.performItemClick(null, 0, 0); // the device folder
        for (int i = 0; i < n; i++) {
            list.performItemClick(null, i, i);
        }
        // The first Button in the picker's view tree is its done button.
        find(picker.getWindow().getDecorView(), Button.class).performClick(); // done
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The first view of this type in the tree (the picker builds its screen in code). */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children; returns null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    public static File deviceImage(String folder, String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 60 by 40 solid-colour bitmap saved as JPEG at quality 90 keeps the files small.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Listed here so DeviceImages offers it to the picker; upload takes its own files out
        // again.
        DeviceImages.files.add(file);
        return file;
    }

    // -------------------------------------------- the server, through the app's API and upload


    public static ApiNewWebService api() {
        return ApiClient.createService(ApiNewWebService.class);
    }

    public static int createAlbum(String name) {
        Map<String, String> params = session();
        params.put("name", name);
        // The new album's id comes back as a string and is parsed.
        return Integer.parseInt(body(api().createAlbum(params)).getId());
    }

    public static List<Folder> albums() {
        return body(api().getAllAlbumsWithoutTimeline(session()));
    }

    public static int timelineId() {
        // The timeline is an album too, with its own id used by upload and photosIn.
        return body(api().getTimelineAlbumId(session())).getValue();
    }

    public static int photosIn(int album) {
        Map<String, String> params = session();
        params.put("id", String.valueOf(album));
        return body(api().getAlbumDetails(params)).getPhotos().size();
    }

    /**
     * Wraps IOException in RuntimeException, so the helpers can be called inside waitFor lambdas
     * and without throws clauses.
     */
    public static <T> T body(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void deletePhotosOf(int album) {
        Map<String, String> params = session();
        params.put("id", String.valueOf(album));
        ArrayList<Integer> ids = new ArrayList<>();
        // Collects the album's photo ids from the server, then deletes them all in one call.
        for (models.Photo photo : body(api().getAlbumDetails(params)).getPhotos()) {
            ids.add(Integer.parseInt(photo.getId()));
        }
        body(api().deletePhotos("albums/deletePhotos?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), ids));
    }

    /** Puts n small photos into the album as the app's upload does. */
    public static void upload(int album, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Files are named p0.jpg, p1.jpg and so on in the server folder and overwritten by the
            // next call. Removing each from DeviceImages.files keeps it out of the picker.
            File file = deviceImage("server", "p" + i + ".jpg");
            DeviceImages.files.remove(file);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("folderid", String.valueOf(album))
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                    .build();
            // A fresh OkHttpClient posts the multipart form (folderid and image) to the upload
            // URL, so interceptors added to ApiClient.httpClient never see these uploads; closing
            // the response frees the connection.
            new OkHttpClient().newCall(new Request.Builder()
                    .url(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId())).post(body).build())
                    .execute().close();
        }
    }
}
