/*
 * Robolectric tests for FragmentOrderInstagram, the third tab of ActivityOrder. instagramTab sets
 * G's action, selection limit and request code as a product screen would, then builds the activity
 * and returns the fragment. signInAndSelect fetches the sign-in page over HTTP and feeds one of
 * its links to the fragment's web view client, as a navigating web view would. It then waits for
 * the photos and taps the first ones. The tests check both exits: a print order uploads to the
 * pre-order album, while a one-photo editor gets its photo back as an activity result.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import activities.ActivityOrder;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.Folder;
import models.Photo;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Instagram photos for a print order: the third tab of ActivityOrder. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest extends AppTest {

    /** Opens ActivityOrder as the product screens do and shows its Instagram tab. */
    public static FragmentOrderInstagram instagramTab(int action, int maxSelect) {
        // These globals are set before the activity is built, so the order screen sees them from
        // its first lifecycle call.
        G.action = action;
        G.maxSelectImageSize = maxSelect;
        // 11 is the request code the print size list leaves, as HomeTest's product table shows.
        G.requestCode = 11;
        ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class).setup().get();
        // Tab index 2 is the third tab.
        order.tabLayout.getTabAt(2).select();
        for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentOrderInstagram) {
                return (FragmentOrderInstagram) fragment;
            }
        }
        // Null when no Instagram fragment is attached after the tab change.
        return null;
    }

    /** Follows a link of the sign-in page, as the web view would, then selects the first photos. */
    public static void signInAndSelect(FragmentOrderInstagram instagram, String link, int count) throws Exception {
        // Loads the authorization page with OkHttp instead of rendering it in the web view.
        String page = new OkHttpClient().newCall(new Request.Builder().url(instagram.authorizationUrl).build()).execute().body().string();
        // Captures the href of the element whose id is link, for example "signin" or "deny".
        Matcher href = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(page);
        href.find();
        // HTML source escapes & as &amp;, so it is turned back into the real URL before the client
        // sees it.
        instagram.webViewClient.shouldOverrideUrlLoading(instagram.webView, href.group(1).replace("&amp;", "&"));
        // With count 0, as after a refusal, nothing is loaded to wait for.
        if (count == 0) {
            return;
        }
        waitFor(() -> instagram.fetchedPhotos.size() == 45 && instagram.txtUserName.getText().length() > 0);
        RecyclerView grid = instagram.getView().findViewById(R.id.recyclerInstagram);
        // A manual measure and layout of 480 by 4000 pixels makes the grid create child views;
        // without a layout pass getChildAt returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        for (int i = 0; i < count; i++) {
            // Calls the fragment's item handler with the child view and its position, as a tap in
            // the grid would.
            instagram.onClick(grid.getChildAt(i), i);
        }
    }

    @Test
    public void signInToInstagramPickPhotosAndTheyArePreOrdered() throws Exception {
        signedIn();
        // As the home screen's print card and the print size list leave them.
        FragmentOrderInstagram shown = instagramTab(G.ACTION_PRINT, 99);
        signInAndSelect(shown, "signin", 2);
        assertEquals("demo_user", shown.txtUserName.getText().toString());
        assertEquals(View.VISIBLE, shown.layBottomMenu.getVisibility());

        shown.btnAccept.performClick();
        // Accepting in print mode moves on to the pre-order fragment.
        waitFor(() -> "FRAGMENT_PRE_ORDER".equals(G.currentFragmentTag));

        Map<String, String> params = session();
        // Asks the server for the timeline album id, then loads that album to count the uploaded
        // photos.
        int timeline = ApiClient.createService(ApiNewWebService.class).getTimelineAlbumId(params).execute().body().getValue();
        params.put("id", String.valueOf(timeline));
        Folder album = ApiClient.createService(ApiNewWebService.class).getAlbumDetails(params).execute().body();
        assertEquals(2, album.getPhotos().size());
    }

    @Test
    public void aRefusedSignInStaysAndAnEditorGetsItsPhotoBack() throws Exception {
        signedIn();
        // A photobook page's slot asks for one photo.
        FragmentOrderInstagram instagram = instagramTab(G.ACTION_PHOTO_BOOK, 1);
        signInAndSelect(instagram, "deny", 0);
        // After a refusal the web view stays visible, so the user can sign in again.
        assertEquals(View.VISIBLE, instagram.webView.getVisibility());

        signInAndSelect(instagram, "signin", 1);
        instagram.btnAccept.performClick();
        // In photobook mode, accepting finishes the order activity instead of opening the
        // pre-order screen.
        waitFor(() -> instagram.getActivity().isFinishing());

        ShadowActivity order = shadowOf(instagram.getActivity());
        assertEquals(Activity.RESULT_OK, order.getResultCode());
        // With a limit of one, SELECTED_PHOTOS holds a single Photo.
        assertTrue(order.getResultIntent().getSerializableExtra("SELECTED_PHOTOS") instanceof Photo);
    }
}
