/*
 * Runs the app's entry screen. onCreate inflates the layout, queues pops for every back-stack
 * entry, builds a local broadcast receiver, then branches on whether the launching intent carried
 * extras. With extras, it follows a "goto" deep link, handles a forced restart to the
 * walk-through, places the base fragment and may stack a requested one. Without extras, it places
 * the base fragment, requests permissions and schedules validateToken through CheckTokenTask.
 * checkVersion and validateToken both send AUTHID and ASPSESSID through Retrofit, and a 401 from
 * either relaunches this activity with a FRAGMENT extra that onCreate handles before placing
 * fragments. onBackPressed counts exits from the main fragment in "rating_count".
 */
package activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dialogs.DialogUpdate;

import fragments.FragmentAxPrint;
import fragments.FragmentBasket;
import fragments.FragmentMain;
import fragments.FragmentPayment;
import fragments.FragmentUserAccount;
import fragments.FragmentWalkThrough;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.AppVersion;
import models.TokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.NotificationUtils;

/**
 * Launcher screen. Whether the walk-through or main fragment shows first depends on
 * "register_level". A "FRAGMENT" extra can stack a specific fragment on top. Permissions and the
 * token check are set up only when the activity starts without extras.
 */
public class ActivityMain extends ActivityEnhanced {
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so broadcasts reach
     * it only while the activity is in the foreground.
     */
    public BroadcastReceiver receiver;
    /**
     * Set to "checkToken" just before CheckTokenTask runs; the task's runnable compares it to
     * decide whether validateToken is called.
     */
    public String pendingAction;

    /**
     * Posts the stored credentials and, on a successful reply, offers an update dialog with two
     * routes: open the download URL from the reply, or open the store app. A 401 restarts on the
     * walk-through, and any other error status is ignored.
     */
    public void checkVersion() {
        final Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());

        // enqueue returns at once; the reply arrives later in one of the two callbacks below.
        Call<AppVersion> getVersionCall = ApiClient.createService(ApiNewWebService.class).checkVersion(params);
        getVersionCall.enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                if (response.isSuccessful()) {
                    final AppVersion appVersion = response.body();
                    // The versions are compared part by part. The dialog appears only for a
                    // strictly higher version. An equal or lower one does nothing.
                    if (AppConfig.isNewerVersion(appVersion.getAndroiVersion())) {
                        new DialogUpdate(G.currentActivity, appVersion, new DialogUpdate.OnUpdateClickListener() {
                            @Override
                            public void setOnUpdateClickListener() {
                                // Opens the server-supplied URL in whichever app handles
                                // ACTION_VIEW for it; the current screen stays open.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(appVersion.getUrl()));
                                startActivity(intent);
                            }

                            @Override
                            public void setOnUpdateBazaarClickListener() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("bazaar://details?id=com.axprint.app"));
                                // Restricts the view intent to the store app's package so the
                                // details page opens there, after which the current screen is
                                // closed.
                                intent.setPackage("com.farsitel.bazaar");
                                G.currentActivity.startActivity(intent);
                                G.currentActivity.finish();
                            }
                        }).show();
                    }
                } else if (response.code() == 401) {
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server whether the stored AUTHID and ASPSESSID are still valid. A status other than
     * 1 for a signed-in user replaces the current screen with the walk-through.
     */
    public final void validateToken() {
        final Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());

        Call<TokenResponse> responseCall = ApiClient.createService(ApiNewWebService.class).checkToken(params);
        responseCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.isSuccessful()) {
                    TokenResponse tokenResponse = response.body();

                    // Only a stored sign-in can have ended; it is dropped as on log out.
                    if(tokenResponse.getStatus()!=1 && G.preferences.getInt("register_level", 0) == 1){
                        Toast.makeText(G.context, tokenResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        G.clearSharedPreferences();

                        // replace removes whatever sits in layHolder so the walk-through stands
                        // alone. commitAllowingStateLoss lets this commit go through even if the
                        // reply arrives after the activity saved its state.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.layHolder, new FragmentWalkThrough(), "FRAGMENT_WALK_THROUGH")
                                .commitAllowingStateLoss();
                    }
                }
                else if (response.code() == 401) {
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.i("Log Tag" , "failure : " + t.getLocalizedMessage());
                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the rating prompt that onBackPressed opens while "rating_count" is 2 to 4. OK stores
     * 5, which is outside that window, so the prompt stops. Cancel adds one. Both buttons close
     * this screen afterwards. Trace with Cancel each time: counts 2→3, 3→4, 4→5, after which back
     * presses only increment the count.
     */
    public final void showRatingDialog() {
        final Dialog ratingDialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        // The animation style is set on the window before show so it applies to the dialog's
        // appearance.
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        ratingDialog.setContentView(R.layout.dialog_rating);

        ViewGroup holderLayout = (ViewGroup) ratingDialog.findViewById(R.id.layHolder);
        Button btnOk = (Button) ratingDialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) ratingDialog.findViewById(R.id.btnCancel);
        G.overrideFonts(G.context, holderLayout, "iran_sans_b");
        ratingDialog.show();

        View.OnClickListener dialogBtnHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (((Button) view).getId()) {
                    case R.id.btnOk: {
                        G.preferences.edit().putInt("rating_count", 5).apply();
                        ratingDialog.dismiss();

                        // After the count is recorded, the store page is opened with an
                        // ACTION_EDIT intent and this screen is finished.
                        Intent marketIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("http://cafebazaar.ir/app/?id=com.axprint.app"));
                        G.currentActivity.startActivity(marketIntent);
                        G.currentActivity.finish();
                        break;
                    }
                    case R.id.btnCancel: {
                        int ratingCount = G.preferences.getInt("rating_count", 0);
                        G.preferences.edit().putInt("rating_count", ratingCount + 1).apply();
                        ratingDialog.dismiss();
                        G.currentActivity.finish();
                        break;
                    }
                }
            }
        };

        btnOk.setOnClickListener(dialogBtnHandler);
        btnCancel.setOnClickListener(dialogBtnHandler);

        // The back key only dismisses the dialog, leaves the count unchanged and keeps the
        // activity open, unlike both buttons.
        ratingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ratingDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Logging the firebase registration id
     */
    public final void logFirebaseRegId() {
        // Mode 0 is MODE_PRIVATE. The id is read from the "ah_firebase" file and logs as null
        // until something has stored "regId".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        String regId = pref.getString("regId", null);
        Log.i("Log Tag", "Firebase reg id: " + regId);
    }

    /**
     * Adds the base fragment without a back-stack entry, so back from it leaves the activity.
     * register_level 0 gives the walk-through and 1 the main fragment. Any other value adds
     * nothing, which leaves layHolder empty.
     */
    public final void setInitialFragment() {
        int registerLevel = G.preferences.getInt("register_level", 0);
        switch (registerLevel) {
            case 0: {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layHolder, new FragmentWalkThrough(), "FRAGMENT_WALK_THROUGH")
                        .commitAllowingStateLoss();
                break;
            }
            case 1: {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layHolder, new FragmentMain(), "FRAGMENT_MAIN")
                        .commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Counting applies only when G.currentFragmentTag is "FRAGMENT_MAIN"; every other fragment
        // takes the normal back behaviour.
        if (G.currentFragmentTag.equals("FRAGMENT_MAIN")) {
            // The first exit stores 0, and the next exits raise it to 1 and then 2, so the prompt
            // first appears on the fourth exit from the main fragment.
            if (G.preferences.contains("rating_count")) {
                int ratingCount = G.preferences.getInt("rating_count", 0);
                // Counts of 0 or 1 and counts of 5 or more only increment and exit, so OK (which
                // stores 5) ends the prompts for good.
                if (ratingCount > 1 && ratingCount < 5) {
                    showRatingDialog();
                } else {
                    G.preferences.edit().putInt("rating_count", ratingCount + 1).apply();
                    super.onBackPressed();
                }
            } else {
                G.preferences.edit().putInt("rating_count", 0).apply();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * doInBackground posts the work back with runOnUiThread, so validateToken runs on the main
     * thread. Its network call is still asynchronous through Retrofit's enqueue.
     */
    public class CheckTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Requires pendingAction to be set before execute; onCreate does this only in
                    // the branch without extras.
                    if (pendingAction.equals("checkToken")) {
                        validateToken();
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // destroy all back stack
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays the same during the loop, and one pop
        // is queued per entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(context, context.getResources().getString(R.string.notification_title) + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        Bundle intentData = getIntent().getExtras();

        if (null != intentData) {

            // Logs every extra key and value as it arrives, before any branch acts on them.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("Log Tag", "Key: " + key + " Value: " + value);
            }

            // "offers" starts ActivityOffers on top of this screen. Any other value containing
            // "link" is cut from its first "http" to the end, and that URL is opened through
            // AppConfig.openIntentOrSite. onCreate keeps running in both cases.
            if (intentData.containsKey("goto")) {
                if (intentData.getString("goto").equals("offers")) {
                    startActivity(new Intent(G.context, ActivityOffers.class));
                } else {
                    if (intentData.getString("goto").contains("link")) {
                        String url = intentData.getString("goto")
                                .substring(intentData.getString("goto").indexOf("http"), intentData.getString("goto").length());
                        AppConfig.openIntentOrSite(G.currentActivity, Uri.parse(url), "", url);
                    }
                }
            }

            // Every 401 restarts here on the walk-through: the session is gone, so the stored
            // sign-in is dropped as on log out and the initial walk-through stands alone.
            if ("FRAGMENT_WALK_THROUGH".equals(intentData.getString("FRAGMENT"))) {
                G.clearSharedPreferences();
                // Removing the key stops the stacking step below from adding a second walk-through
                // on top of the base one.
                intentData.remove("FRAGMENT");
            }

            // Set initial fragment
            setInitialFragment();

            // Check fragment to open it directly
            if (intentData.containsKey("FRAGMENT")) {
                String PENDING_FRAGMENT = intentData.getString("FRAGMENT");

                Fragment fragment = null;
                FragmentActivity activity = (FragmentActivity) G.currentActivity;
                if (PENDING_FRAGMENT.equals("FRAGMENT_MAIN")) {
                    fragment = new FragmentMain();
                } else if (PENDING_FRAGMENT.equals("FRAGMENT_WALK_THROUGH")) {
                    fragment = new FragmentWalkThrough();
                } else if (PENDING_FRAGMENT.equals("FRAGMENT_USER_ACCOUNT")) {
                    fragment = new FragmentUserAccount();
                } else if (PENDING_FRAGMENT.equals("FRAGMENT_BASKET")) {
                    fragment = new FragmentBasket();
                } else if (PENDING_FRAGMENT.equals("FRAGMENT_AXPRINT")) {
                    fragment = new FragmentAxPrint();
                } else if (PENDING_FRAGMENT.equals("FRAGMENT_PAYMENT")) {
                    String url_callback = intentData.containsKey("URL_CALLBACK") ? intentData.getString("URL_CALLBACK") : "";
                    fragment = FragmentPayment.newInstance(url_callback);
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layHolder, fragment, PENDING_FRAGMENT)
                        .addToBackStack(PENDING_FRAGMENT)
                        .commit();
            }
        } else {
            // Set initial fragment
            setInitialFragment();

            // Asking user's permissions
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.VIBRATE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                }
            }).check();

            // Validating token async
            pendingAction = "checkToken";
            new CheckTokenTask().execute();

            logFirebaseRegId();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the two registrations in onResume; one unregister call removes the receiver
        // from both filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once per action, so one object handles both broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));

        // Clears the app's shown notifications each time this screen returns to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
