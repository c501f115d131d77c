/*
 * Builds the home screen: it sizes a banner frame and seven product cards from the screen width,
 * and sends each card tap to ActivityIntroduceProduct after storing the chosen product in the
 * global G.action. It loads data in two steps through StepTask. pendingStep first names
 * "checkVersion", and every outcome of that call except a 401 sets it to "getMobileBanners" and
 * starts a new task, so banners are requested only after the version answer or failure arrives. A
 * newer version offers an update dialog, and a 401 from either call sends the user back to
 * ActivityMain's walk-through. Banners that arrive fill the slider, whose taps open a player, a
 * link or an in-app page.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityIntroduceProduct;
import activities.ActivityInvite;
import activities.ActivityMain;
import activities.ActivityOffers;
import activities.ActivityPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.wang.avi.AVLoadingIndicatorView;
import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogUpdate;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.AppVersion;
import models.MobileBanner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMain extends Fragment {

    private FrameLayout bannerLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private SliderLayout slider;

    private CardView printCard;
    private CardView chassisCard;
    private CardView magnetCard;
    private CardView polaroidCard;
    private CardView photoBookCard;
    private CardView calendarCard;
    private CardView frameCard;

    /**
     * Name of the request the next StepTask runs. Only "checkVersion" and "getMobileBanners" are
     * acted on; any other value makes the task do nothing. It is assigned right before each
     * execute, so it is never null when doInBackground reads it.
     */
    private String pendingStep;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tag goes into the global G before the action and navigation bars are notified just
        // below.
        G.currentFragmentTag = getTag();
        Log.i("Log Tag", "============================== : " + G.currentFragmentTag);

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        // Reset on every view creation so no product choice from an earlier visit stays set; a
        // card or banner tap sets it again before opening ActivityIntroduceProduct.
        G.action = 0;

        ActivityEnhanced activity = (ActivityEnhanced) getActivity();
        // Clears the photo items held by ActivityEnhanced each time the home view is built.
        ActivityEnhanced.clearPhotoItems();

        // report the first open to Adjust
        if (!G.firstOpen) {
            // The flag is set before the event is sent, so the event goes out at most once while G
            // keeps this flag, however often the view is rebuilt.
            G.firstOpen = true;
            AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(adjustEvent);
        }

        bannerLayout = view.findViewById(R.id.layBanner);
        loadingIndicator = view.findViewById(R.id.loading);
        slider = view.findViewById(R.id.slider);

        printCard = view.findViewById(R.id.cardPrint);
        chassisCard = view.findViewById(R.id.cardChassis);
        magnetCard = view.findViewById(R.id.cardMagnet);
        polaroidCard = view.findViewById(R.id.cardPoloraid);
        photoBookCard = view.findViewById(R.id.cardPhotoBook);
        calendarCard = view.findViewById(R.id.cardCalendar);
        frameCard = view.findViewById(R.id.cardFrame);

        // Banner height keeps a 16:9 shape from the width, e.g. 1080 px wide gives 1080 / 1.777 =
        // 607.7, truncated to 607 px by the cast.
        bannerLayout.getLayoutParams().height = (int) (G.screenWidth / 1.777);

        // Card height is the screen width less 49 px, divided by 1.618; with 1080 px, (1080 - 49)
        // / 1.618 = 637.2, so every card is 637 px high.
        int height = (int) ((G.screenWidth - 49) / 1.618);
        printCard.getLayoutParams().height = height;
        chassisCard.getLayoutParams().height = height;
        magnetCard.getLayoutParams().height = height;
        polaroidCard.getLayoutParams().height = height;
        photoBookCard.getLayoutParams().height = height;
        calendarCard.getLayoutParams().height = height;
        frameCard.getLayoutParams().height = height;

        // Starts the chain: this task runs checkVersion, whose callbacks later start a second task
        // for the banners.
        pendingStep = "checkVersion";
        new StepTask().execute();

        // One listener serves all seven cards. It picks the product by view id, stores the
        // matching G.ACTION_ constant and opens ActivityIntroduceProduct with no extras, so the
        // choice travels only in G.action. An id outside the seven cases does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (((CardView) v).getId()) {
                    case R.id.cardPrint:
                        G.action = G.ACTION_PRINT;
                        Intent active = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(active);
                        break;
                    case R.id.cardChassis:
                        G.action = G.ACTION_CHASIS;
                        Intent intent = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent);
                        break;
                    case R.id.cardMagnet:
                        G.action = G.ACTION_MAGNET;
                        Intent intent2 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent2);
                        break;
                    case R.id.cardPoloraid:
                        G.action = G.ACTION_POLORAID;
                        Intent intent3 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent3);
                        break;
                    case R.id.cardPhotoBook:
                        G.action = G.ACTION_PHOTO_BOOK;
                        Intent intent4 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent4);
                        break;
                    case R.id.cardCalendar:
                        G.action = G.ACTION_CALENDAR;
                        Intent intent5 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent5);
                        break;
                    case R.id.cardFrame:
                        G.action = G.ACTION_FRAME;
                        Intent intent6 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                        G.currentActivity.startActivity(intent6);
                        break;
                }
            }
        };

        printCard.setOnClickListener(listener);
        chassisCard.setOnClickListener(listener);
        magnetCard.setOnClickListener(listener);
        polaroidCard.setOnClickListener(listener);
        photoBookCard.setOnClickListener(listener);
        calendarCard.setOnClickListener(listener);
        frameCard.setOnClickListener(listener);
    }

    /**
     * Adds one slide per banner in list order, then sets the transition, a centred bottom
     * indicator and a 5000 ms duration, and hides the loading indicator that the version callbacks
     * showed. Its only caller passes a non-empty list, so an empty, failed or non-401 error banner
     * response leaves the indicator showing.
     */
    private void populateSlider(ArrayList<MobileBanner> data) {

        // Sized from the system display metrics rather than G.screenWidth; height is width /
        // 1.777, the same 16:9 shape as the banner frame.
        slider.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        slider.getLayoutParams().height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 1.777);

        for (final MobileBanner banner : data) {
            TextSliderView textSliderView = new TextSliderView(G.context);

            // banner image
            textSliderView
                    .image(banner.getImageUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The title is kept under the key "extra" in the slide's bundle; the click handler
            // below reads the banner captured by the loop, not this bundle.
            textSliderView.getBundle().putString("extra", banner.getTitle());
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {

                    // Dispatch on the banner type: "player" opens ActivityPlayer with the title
                    // and destination as VIDEO_TITLE and VIDEO_URL, "link" passes the destination
                    // as a URI to AppConfig.openIntentOrSite, and "page" picks a screen by
                    // destination. Any other type does nothing.
                    switch (banner.getType()) {
                        case "player":
                            Intent intent = new Intent(G.currentActivity, ActivityPlayer.class);
                            intent.putExtra("VIDEO_TITLE", banner.getTitle());
                            intent.putExtra("VIDEO_URL", banner.getDestination());
                            G.currentActivity.startActivity(intent);
                            break;
                        case "link":
                            AppConfig.openIntentOrSite(G.currentActivity, Uri.parse(banner.getDestination()), "", banner.getDestination());
                            break;
                        case "page":

                            // Page names map to the same G.action values as the cards, with
                            // "photo" matching the print card. "offer" and "invite" open their own
                            // screens and leave G.action untouched, and an unknown name does
                            // nothing.
                            switch (banner.getDestination()) {
                                case "chassis":
                                    G.action = G.ACTION_CHASIS;
                                    Intent intent1 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent1);
                                    break;
                                case "magnet":
                                    G.action = G.ACTION_MAGNET;
                                    Intent intent2 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent2);
                                    break;
                                case "polaroid":
                                    G.action = G.ACTION_POLORAID;
                                    Intent intent3 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent3);
                                    break;
                                case "photobook":
                                    G.action = G.ACTION_PHOTO_BOOK;
                                    Intent intent4 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent4);
                                    break;
                                case "calendar":
                                    G.action = G.ACTION_CALENDAR;
                                    Intent intent5 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent5);
                                    break;
                                case "frame":
                                    G.action = G.ACTION_FRAME;
                                    Intent intent6 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent6);
                                    break;
                                case "offer":
                                    Intent intent7 = new Intent(G.currentActivity, ActivityOffers.class);
                                    G.currentActivity.startActivity(intent7);
                                    break;
                                case "invite":
                                    Intent intent8 = new Intent(G.currentActivity, ActivityInvite.class);
                                    G.currentActivity.startActivity(intent8);
                                    break;
                                case "photo":
                                    G.action = G.ACTION_PRINT;
                                    Intent intent0 = new Intent(G.currentActivity, ActivityIntroduceProduct.class);
                                    G.currentActivity.startActivity(intent0);
                                    break;
                            }

                            break;
                    }
                }
            });

            slider.addSlider(textSliderView);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setDuration(5000);

        loadingIndicator.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard left open by the previous screen, using the window token of this
        // fragment's view; by this point onCreateView has returned that view.
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the VM for a garbage collection once the fragment leaves its activity; the VM may
        // ignore the request.
        System.gc();
    }

    // runs the request named by pendingStep
    private class StepTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Only picks and starts a request. Each Retrofit call is enqueued and answers on its own
         * callback later, so this returns at once and onPostExecute has nothing left to do.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            if (pendingStep.equals("getMobileBanners"))
                getMobileBanners();
            else if (pendingStep.equals("checkVersion"))
                checkVersion();

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }

    /**
     * Sends the auth and session ids and, on every outcome except a 401, moves on to
     * getMobileBanners. The update dialog does not hold up that step, so banners load behind it.
     */
    public void checkVersion() {

        HashMap<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());

        Call<AppVersion> call = ApiClient.createService(ApiNewWebService.class).checkVersion(params);
        call.enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {

                if (response.isSuccessful()) {

                    final AppVersion version = response.body();

                    // The versions are compared part by part, so "4.4" beats "4.3.6". The offer
                    // needs home's activity: a version that comes after home was closed offers
                    // nothing.
                    if (isAdded() && AppConfig.isNewerVersion(version.getAndroiVersion())) {

                        // Two choices: the first opens version.getUrl() with a VIEW intent from
                        // this fragment; the second opens an app store's details page through an
                        // intent bound to that store's package and finishes the current activity.
                        DialogUpdate dialog = new DialogUpdate(getActivity(), version, new DialogUpdate.OnUpdateClickListener() {
                            @Override
                            public void setOnUpdateClickListener() {
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(version.getUrl())));
                            }

                            @Override
                            public void setOnUpdateBazaarClickListener() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("bazaar://details?id=com.axprint.app"));
                                intent.setPackage("com.farsitel.bazaar");
                                G.currentActivity.startActivity(intent);
                                G.currentActivity.finish();
                            }
                        });

                        dialog.show();
                    }

                    // Shown here and hidden in populateSlider, so the spinner covers the banner
                    // request.
                    loadingIndicator.show();
                    pendingStep = "getMobileBanners";
                    new StepTask().execute();

                } else if (response.code() == 401) {

                    // A 401 means the stored token was refused: a toast explains it, ActivityMain
                    // restarts on the walk-through fragment with CLEAR_TOP, which drops any
                    // activities above an existing ActivityMain, and the current activity
                    // finishes.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();

                } else {

                    // Other HTTP errors are treated like a success without a dialog, so the
                    // banners still load.
                    loadingIndicator.show();
                    pendingStep = "getMobileBanners";
                    new StepTask().execute();
                }
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {

                // A network failure also moves on to the banners; the error text is then logged
                // and shown as a toast.
                loadingIndicator.show();
                pendingStep = "getMobileBanners";
                new StepTask().execute();

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests the banners for the "main" place with the same ids. Only a success with at least
     * one banner fills the slider; other non-401 errors are ignored, and a failure is only logged
     * and shown as a toast.
     */
    public void getMobileBanners() {

        HashMap<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        params.put("Place", "main");

        Call<ArrayList<MobileBanner>> call = ApiClient.createService(ApiNewWebService.class).getMobileBanners(params);
        call.enqueue(new Callback<ArrayList<MobileBanner>>() {
            @Override
            public void onResponse(Call<ArrayList<MobileBanner>> call, Response<ArrayList<MobileBanner>> response) {

                if (response.isSuccessful()) {

                    if (response.body().size() > 0)
                        populateSlider(response.body());

                } else if (response.code() == 401) {

                    // Same 401 handling as in checkVersion: toast, return to the walk-through,
                    // finish the current activity.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MobileBanner>> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
