/*
 * Shows a banner slider and the user's discount offers, loading both from the web service one
 * after the other. onCreate sets pendingAction to "getMobileBanners" and runs OffersLoadTask. That
 * task dispatches on pendingAction from the UI thread. The banner callback then sets pendingAction
 * to "getUserDiscounts" and runs a second task, so discounts are requested only after a successful
 * banner response. A 401 from either call shows a token error and reopens ActivityMain on its
 * walk-through fragment. A network failure is shown as a toast with the error message.
 */
package activities;

import adapters.AdapterOffer;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.MobileBanner;
import models.Offer;
import models.OfferResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityOffers extends ActivityEnhanced {

    /**
     * Names the request OffersLoadTask should make next; only "getMobileBanners" and
     * "getUserDiscounts" are acted on, any other value does nothing. It is read when the task's
     * Runnable runs, so it must be assigned before each execute call.
     */
    public String pendingAction;

    public LinearLayout holderLayout;

    public FrameLayout bannerLayout;

    public SliderLayout bannerSlider;

    public RecyclerView offersList;

    public LinearLayout emptyLayout;

    public Button inviteButton;

    /**
     * Replaced with a new adapter each time setupOfferList receives a non-empty discount list;
     * stays null if the list is empty or the request fails.
     */
    public AdapterOffer offerAdapter;

    /**
     * Requests the banners with the stored auth id and session id as headers. A successful
     * response fills the slider and then chains the discount request, so this call gates the rest
     * of the screen.
     */
    public void getMobileBanners () {

        final Map<String, String> headers = new HashMap<>();

        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());
        // Only this request carries the Place header, set to "offer"; the discount request sends
        // just the two session headers.
        headers.put("Place", "offer");

        ApiNewWebService client = ApiClient.createService(ApiNewWebService.class);

        Call<ArrayList<MobileBanner>> call = client.getMobileBanners(headers);

        call.enqueue(new Callback<ArrayList<MobileBanner>>() {

            @Override
            public void onResponse(Call<ArrayList<MobileBanner>> call, Response<ArrayList<MobileBanner>> response) {

                if (response.isSuccessful()) {

                    // An empty banner list skips showBanners and leaves the slider with no slides,
                    // but the discount request below still runs.
                    if (response.body().size() > 0) {

                        showBanners(response.body());

                    }

                    // Discounts load only from this branch, so an unsuccessful banner response or
                    // a network failure means the offer list is never requested.
                    pendingAction = "getUserDiscounts";

                    OffersLoadTask offersLoadTask = new OffersLoadTask();
                    offersLoadTask.execute();

                } else {

                    // Only 401 gets handling; any other error code ends silently, with no message
                    // and no discount request.
                    if (response.code() == 401) {

                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        // CLEAR_TOP plus finishing G.currentActivity returns the user to an
                        // existing ActivityMain, asking for the walk-through fragment through the
                        // FRAGMENT extra.
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MobileBanner>> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                // Any exception while building or showing the failure toast is printed instead of
                // being thrown out of the callback.
                try {

                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        });
    }

    /**
     * Requests the user's discounts. A body status of 1 counts as success, and its value list
     * either fills the RecyclerView through setupOfferList or switches to the empty layout. Any
     * other status toasts the server's message.
     */
    public final void loadUserDiscounts () {

        final Map<String, String> headers = new HashMap<>();

        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        ApiNewWebService client = ApiClient.createService(ApiNewWebService.class);

        Call<OfferResponse> call = client.getUserDiscounts(headers);

        call.enqueue(new Callback<OfferResponse>() {

            @Override
            public void onResponse(Call<OfferResponse> call, Response<OfferResponse> response) {

                if (response.isSuccessful()) {

                    OfferResponse offerResponse = response.body();

                    // With a status other than 1 the list and empty views are left untouched; only
                    // the message from the body is shown.
                    if (offerResponse.getStatus() == 1) {

                        ArrayList<Offer> values = offerResponse.getValue();

                        // Zero offers hides the RecyclerView and shows emptyLayout in its place.
                        if (values.size() > 0) {

                            setupOfferList(values);

                        } else {

                            offersList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);

                        }

                    } else {

                        Toast.makeText(G.context, offerResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                } else {

                    // Same 401 handling as in getMobileBanners: a token error toast, then a return
                    // to ActivityMain's walk-through fragment.
                    if (response.code() == 401) {

                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    }
                }
            }

            @Override
            public void onFailure(Call<OfferResponse> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {

                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        });
    }

    /**
     * Sizes the slider to the full display width and adds one TextSliderView per banner, in
     * response order. Each slide gets a click handler that dispatches on the banner's type and
     * destination.
     */
    public final void showBanners (ArrayList<MobileBanner> banners) {

        bannerSlider.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The height is the width divided by 1.777, roughly 16:9, and truncated by the int cast.
        // For example, a width of 1080 px gives 1080 / 1.777 = 607.77, so the height is 607 px.
        bannerSlider.getLayoutParams().height = (int)((double)(Resources.getSystem().getDisplayMetrics().widthPixels / 1.777));

        for (final MobileBanner currentBanner: banners) {

            TextSliderView sliderView = new TextSliderView(G.context);

            sliderView.image(currentBanner.getImageUrl()).setScaleType(BaseSliderView.ScaleType.Fit);

            Bundle bundle = new Bundle();
            sliderView.bundle(bundle);
            // The banner title is stored under the "extra" key of the slide's bundle.
            sliderView.getBundle().putString("extra", currentBanner.getTitle());

            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {

                    // "player" opens ActivityPlayer with the title and the destination as the
                    // video URL. "link" hands the destination to AppConfig.openIntentOrSite.
                    // "page" maps the destination name to a screen. Any other type does nothing.
                    switch (currentBanner.getType()) {

                        case "player" : {

                            Intent intent = new Intent(G.currentActivity, ActivityPlayer.class);
                            intent.putExtra("VIDEO_TITLE",currentBanner.getTitle());
                            intent.putExtra("VIDEO_URL",currentBanner.getDestination());
                            G.currentActivity.startActivity(intent);

                            break;

                        }

                        case "link" : {

                            AppConfig.openIntentOrSite(G.currentActivity, Uri.parse(currentBanner.getDestination()), "", currentBanner.getDestination());

                            break;

                        }

                        case "page" : {

                            // Stays -1 for a destination name not listed below, so the switch that
                            // follows matches no case and the tap does nothing.
                            int target = -1;

                            switch (currentBanner.getDestination()) {
                                case "photo":
                                    target = 0;
                                    break;
                                case "chassis":
                                    target = 1;
                                    break;
                                case "magnet":
                                    target = 2;
                                    break;
                                case "polaroid":
                                    target = 3;
                                    break;
                                case "photobook":
                                    target = 4;
                                    break;
                                case "calendar":
                                    target = 5;
                                    break;
                                case "frame":
                                    target = 6;
                                    break;
                                case "offer":
                                    target = 7;
                                    break;
                                case "invite":
                                    target = 8;
                                    break;
                            }

                            // Targets 0 to 6 all open ActivityIntroduceProduct and differ only in
                            // the G.action value set first. Target 7 opens another ActivityOffers,
                            // and 8 opens ActivityInvite.
                            switch (target) {
                                case 0: {

                                    // G.action is a shared global, so it is assigned before the
                                    // activity starts.
                                    G.action = G.ACTION_PRINT;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 1: {

                                    G.action = G.ACTION_CHASIS;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 2: {

                                    G.action = G.ACTION_MAGNET;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 3: {

                                    G.action = G.ACTION_POLORAID;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 4: {

                                    G.action = G.ACTION_PHOTO_BOOK;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 5: {

                                    G.action = G.ACTION_CALENDAR;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 6: {

                                    G.action = G.ACTION_FRAME;
                                    Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 7: {

                                    // Starts a fresh ActivityOffers on top of this one, which runs
                                    // the banner and discount requests again.
                                    Intent intent = new Intent(G.currentActivity, ActivityOffers.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                                case 8: {

                                    Intent intent = new Intent(G.currentActivity, ActivityInvite.class);
                                    G.currentActivity.startActivity(intent);

                                    break;
                                }
                            }

                            break;

                        }

                    }

                }
            });

            // Slides appear in the order the banners were returned.
            bannerSlider.addSlider(sliderView);
        }

        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Slides use the library's default transformer, with the indicator at the bottom centre.
        // They change automatically every 5000 ms.
        bannerSlider.setDuration(5000);
    }

    /**
     * Wraps the offers in a new AdapterOffer with an empty click listener, so tapping an offer
     * does nothing. It then attaches the adapter to a vertical LinearLayoutManager. Any exception
     * is printed and swallowed, leaving the list as it was.
     */
    public final void setupOfferList (final ArrayList<Offer> values) {

        try {

            offerAdapter = new AdapterOffer<>(values, R.layout.adapter_offer, new AdapterOffer.OnItemClickListener() {
                @Override
                public void onItemClick(Offer selectedItem) {

                }
            });

            // Declares that the RecyclerView's own size does not change with adapter contents, so
            // content changes need no full re-layout of the view.
            offersList.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            offersList.setLayoutManager(layoutManager);
            offersList.setItemAnimator(new DefaultItemAnimator());
            offersList.setAdapter(offerAdapter);

        } catch (Exception exception) {

            exception.printStackTrace();

        }
    }

    /**
     * Does no work off the main thread: doInBackground only posts a Runnable back to the UI
     * thread, which starts the asynchronous Retrofit call chosen by pendingAction. The pre- and
     * post-execute hooks are empty.
     */
    public class OffersLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // pendingAction is read when the Runnable runs on the UI thread, not when the
                    // task was created.
                    if (pendingAction.equals("getUserDiscounts")) {

                        loadUserDiscounts();

                    } else if (pendingAction.equals("getMobileBanners")) {

                        getMobileBanners();

                    }
                }
            });

            return null;

        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offers);

        /*

            Implement the action bar

         */

        CustomActionBar.notifyActionBar();

        /*

            Find the views in the layout

         */

        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layContent);
        bannerLayout = (FrameLayout) findViewById(R.id.layBanner);
        bannerSlider = (SliderLayout) findViewById(R.id.slider);
        offersList = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLayout = (LinearLayout) findViewById(R.id.layEmpty);
        inviteButton = (Button) findViewById(R.id.btnInvite);

        /*

            Configure the custom fonts

         */

        G.overrideFonts(G.context, holderLayout, "iran_sans");

        // Sizes the banner frame from G.screenWidth with the same 1.777 ratio that showBanners
        // later applies to the slider using the system display width.
        bannerLayout.getLayoutParams().height = (int)((double)(G.screenWidth/1.777));

        // Banners are fetched first; the discount request follows from the banner callback.
        pendingAction = "getMobileBanners";

        OffersLoadTask offersLoadTask = new OffersLoadTask();
        offersLoadTask.execute();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast assumes the listener is attached only to buttons; here only
                // inviteButton uses it.
                Button button = (Button) v;

                switch (button.getId()) {

                    case R.id.btnInvite: {

                        Intent intent = new Intent(G.currentActivity, ActivityInvite.class);
                        G.currentActivity.startActivity(intent);
                        // G.currentActivity is finished after ActivityInvite starts, so Back from
                        // the invite screen does not return to it.
                        G.currentActivity.finish();

                        break;
                    }
                }
            }
        };

        inviteButton.setOnClickListener(clickListener);
    }
}
