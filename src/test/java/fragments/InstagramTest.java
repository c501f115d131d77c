package fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import activities.ActivityOrder;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.Folder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Instagram photos for a print order: the third tab of ActivityOrder. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest extends AppTest {

    @Test
    public void signInToInstagramPickPhotosAndTheyArePreOrdered() throws Exception {
        signedIn();
        // As the home screen's print card and the print size list leave them.
        G.action = G.ACTION_PRINT;
        G.maxSelectImageSize = 99;
        G.requestCode = 11;
        ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class).setup().get();
        order.tabLayout.getTabAt(2).select();
        FragmentOrderInstagram instagram = null;
        for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentOrderInstagram) {
                instagram = (FragmentOrderInstagram) fragment;
            }
        }

        // The sign-in page redirects to the app's redirect URL, as the web view would follow it.
        String page = new OkHttpClient().newCall(new Request.Builder().url(instagram.authorizationUrl).build()).execute().body().string();
        Matcher signIn = Pattern.compile("id=\"signin\" href=\"([^\"]+)\"").matcher(page);
        signIn.find();
        instagram.webViewClient.shouldOverrideUrlLoading(instagram.webView, signIn.group(1).replace("&amp;", "&"));

        FragmentOrderInstagram shown = instagram;
        waitFor(() -> shown.fetchedPhotos.size() == 45 && shown.txtUserName.getText().length() > 0);
        assertEquals("demo_user", shown.txtUserName.getText().toString());
        RecyclerView grid = order.findViewById(R.id.recyclerInstagram);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        shown.onClick(grid.getChildAt(0), 0);
        shown.onClick(grid.getChildAt(1), 1);
        assertEquals(View.VISIBLE, shown.layBottomMenu.getVisibility());

        shown.btnAccept.performClick();
        waitFor(() -> "FRAGMENT_PRE_ORDER".equals(G.currentFragmentTag));

        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        int timeline = ApiClient.createService(ApiNewWebService.class).getTimelineAlbumId(params).execute().body().getValue();
        params.put("id", String.valueOf(timeline));
        Folder album = ApiClient.createService(ApiNewWebService.class).getAlbumDetails(params).execute().body();
        assertEquals(2, album.getPhotos().size());
    }
}
