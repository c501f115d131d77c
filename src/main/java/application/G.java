/*
 * Application subclass whose onCreate runs before any activity and fills process-wide statics: the
 * application context, layout inflater, location manager, shared preferences, database handler,
 * storage directories, Adjust tracking and a default font. G also serves as a static store that
 * screens share: selected photos, the pages and photos of photobook, calendar and single-page
 * products, the chosen service with its paper size and type, and the current activity and
 * fragment. Helpers that start activities, open choosers or add fragments work through
 * currentActivity, so they must run only while it holds a live activity. setServiceId,
 * setPaperSize and setPaperType translate codes between numbering schemes.
 */
package application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.axprint.app.R;

import instagram.engine.InstagramEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libraries.ConnectionDetector;
import libraries.DatabaseHandler;

import models.MobileProductPage;
import models.MobileTemplate;
import models.Photo;
import models.ProductTemplate;

import net.gotev.uploadservice.UploadService;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class G extends MultiDexApplication {

    public static final int ACTION_PRINT = 3531;
    public static final int ACTION_CHASIS = 3532;
    public static final int ACTION_MAGNET = 3533;
    public static final int ACTION_POLORAID = 3534;
    public static final int ACTION_MOVE_FROM_TIMELINE = 3535;
    public static final int ACTION_MOVE_FROM_FOLDER = 3536;
    public static final int ACTION_DELETE_PHOTOS = 3537;
    public static final int ACTION_MOVE_TO_SPECIFIC_FOLDER = 3538;
    public static final int ACTION_PHOTO_BOOK = 3539;
    public static final int ACTION_CALENDAR = 3540;
    public static final int ACTION_FRAME = 3541;

    public static final int REQUEST_GO_TO_FOLDERS = 1801;
    public static final int REQUEST_GO_TO_TIMELINE = 1802;

    public static String FRAGMENT_FOLDERS = "FRAGMENT_FOLDERS";
    public static String FRAGMENT_TIMELINE = "FRAGMENT_TIMELINE";
    public static String FRAGMENT_ORDER_GALLERY = "FRAGMENT_ORDER_GALLERY";
    public static String FRAGMENT_ORDER_INSTAGRAM = "FRAGMENT_ORDER_INSTAGRAM";
    public static String FRAGMENT_ORDER_AVAILABLE_PHOTO = "FRAGMENT_ORDER_AVAILABLE_PHOTO";

    public static final String LOG_TAG = "Log Tag";
    public static Context context;
    public static int requestCode;
    public static Activity currentActivity;
    public static String currentClassName;
    public static String currentFragmentTag = "";
    public static LayoutInflater inflater;
    public static LocationManager locationManager;
    public static SharedPreferences preferences;
    public static DatabaseHandler db;
    public static int serviceId, paperSize, paperType;
    public static int screenWidth = 320, screenHeight = 480;
    /**
     * Created while class G is initialized. new Handler() binds to that thread's looper, which for
     * the Application instance the system creates is the main thread.
     */
    public static final Handler HANDLER = new Handler();
    public static String screenOrientation;
    public static DisplayMetrics displaymetrics;

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SHARED_PREF = "ah_firebase";

    public static final int DATABASE_VERSION = 5;
    /**
     * Resolved once at class load from the external storage root. Each following path extends the
     * previous one, so DIR_IMAGES is DIR_APP plus "/images", and onCreate creates both.
     */
    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_DATA = G.DIR_SDCARD + "/Android/data/com.axprint";
    public static final String DIR_APP = G.DIR_DATA + "/AxPrint";
    public static final String DIR_IMAGES = G.DIR_APP + "/images";

    public static int action = 0;
    /**
     * Static lists like this one are shared by every screen and keep their contents for the life
     * of the process until code clears them.
     */
    public static ArrayList<Photo> selectedImagesList = new ArrayList<>();
    public static boolean isFirstSelection = false;
    public static int maxSelectImageSize = 99;
    public static boolean isInit = false;
    public static int basketTotalPrice = 0;

    public static boolean editPreOrders = false;

    public static final double PHI = 1.618;
    public static final double MILLIMETER_TO_PIXEL = (11.811023622047244);
    public static final double MILLIMETER_TO_PIXEL_FOR_PRINT = (5.9);

    public static ArrayList<MobileProductPage> photobookPages = new ArrayList<>();
    public static ArrayList<Photo> photobookPhotos = new ArrayList<>();
    public static ArrayList<Integer> photobookUsedPhotos = new ArrayList<>();

    public static ArrayList<MobileTemplate> serviceTemplates = new ArrayList<>();
    public static int productId = 0;
    public static int minPages = 0, maxPages = 0;

    //Calendar

    public static ArrayList<MobileProductPage> calendarPages = new ArrayList<>();
    public static ArrayList<Photo> calendarPhotos = new ArrayList<>();
    public static ArrayList<Integer> calendarUsedPhotos = new ArrayList<>();

    public static ProductTemplate singlePageProductsTemplate = new ProductTemplate();
    public static ArrayList<Photo> singlePageProductsPhotos = new ArrayList<>();
    public static ArrayList<Integer> singlePageProductsUsedPhotos = new ArrayList<>();

    public static boolean firstOpen = false;

    /**
     * On API 22 and above, CookieManager alone clears and flushes, and the method returns early.
     * Older versions wrap the removal in a CookieSyncManager, which needs G.context, and sync
     * writes the result out.
     */
    public static void clearCookies() {
        if (Build.VERSION.SDK_INT >= 22) {
            Log.d("IGAuthActivity", "Using ClearCookies code for API >=" + String.valueOf(22));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
        }
        Log.d("IGAuthActivity", "Using ClearCookies code for API <" + String.valueOf(22));
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncMngr.stopSync();
        cookieSyncMngr.sync();
    }

    /**
     * Reopens the preference file in private mode (0) and clears every key with commit, which
     * writes synchronously before returning, unlike apply.
     */
    public static void clearSharedPreferences() {
        preferences = context.getSharedPreferences("com.axprint", 0);
        preferences.edit().clear().commit();
    }

    public static int getPaperSize() {
        return paperSize;
    }

    public static int getPaperType() {
        return paperType;
    }

    /**
     * Returns the code stored by setServiceId as text, "0" until a mapped id has been set.
     */
    public static String getServiceId() {
        return String.valueOf(serviceId);
    }

    public static void getSharedPreferences() {
        preferences = context.getSharedPreferences("com.axprint", 0);
    }

    /**
     * An empty packageId lets the chooser list every app that accepts plain text. When a package
     * is named but not installed, the toast is shown and the chooser still opens unrestricted,
     * since setPackage is skipped.
     */
    public static void intentMessage(String packageId, String title, String message, String toast) {
        boolean isPackageAvailable = isAppAvailable(packageId);
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        if (!packageId.equals("")) {
            if (isPackageAvailable) {
                share.setPackage(packageId);
            } else {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        }
        share.putExtra("android.intent.extra.TEXT", message);
        currentActivity.startActivity(Intent.createChooser(share, title));
    }

    public static boolean isAppAvailable(String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whole-string match over the Unicode Arabic block U+0600 to U+06FF plus space, so "" and any
     * text with a Latin letter or digit return false.
     */
    public static boolean isTextPersian(String text) {
        Pattern pattern = Pattern.compile("^[\\u0600-\\u06FF ]+$");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * The InstagramEngine session is cleared even when webView is null. Cache, history and cookies
     * are cleared only when a WebView is given.
     */
    public static void logoutInstagram(WebView webView) {
        InstagramEngine.getInstance(context).setSession(null);
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            clearCookies();
        }
    }

    /**
     * Walks the view tree depth first: a ViewGroup recurses into each child, and only TextView
     * leaves, including subclasses such as buttons and EditTexts, get the typeface loaded from
     * "font/<fontname>.ttf" in assets. Each call has its own catch, so a failure on one view, such
     * as a missing font file, is ignored and its siblings are still visited.
     */
    public static void overrideFonts(final Context context, final View v, final String fontname) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child, fontname);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fontname + ".ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * add keeps any fragment already in R.id.layHolder beneath the new one, and the back stack
     * entry named fragmentTag lets Back remove just this fragment. currentActivity must be a
     * FragmentActivity, or the cast throws.
     */
    public static void selectFragment(Fragment selectedFragment, String fragmentTag) {
        FragmentTransaction transaction = ((FragmentActivity) currentActivity).getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layHolder, selectedFragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
    }

    /**
     * With isPersian false the method returns without touching editText, so no length limit is set
     * either. With true, setFilters replaces any filters the field already had.
     */
    public static void setEditTextFilter(EditText editText, boolean isPersian, int maxLength) {
        // Rejects input containing any character that is neither Persian nor in the allowed Latin/symbol set
        if (isPersian) {
            InputFilter EMOJI_FILTER = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {
                    // Each inserted character must be in the Arabic block, be a space, or belong
                    // to the Latin letter, digit and symbol set. A single character outside all of
                    // these drops the whole insertion, since returning "" replaces the source, so
                    // pasting "ab€" inserts nothing. Returning null keeps the input as typed.
                    for (int index = start; index < end; index++) {
                        Pattern pattern = Pattern.compile("^[\\u0600-\\u06FF ]+$");
                        Matcher matcher = pattern.matcher(String.valueOf(source.charAt(index)));

                        Pattern pattern1 = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890()&+=_#!?/.,:*<>;]*");
                        Matcher matcher1 = pattern1.matcher(String.valueOf(source.charAt(index)));
                        if (!matcher.matches() && !matcher1.matches()) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            // A maxLength of 0 or less adds no length limit.
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{EMOJI_FILTER, new InputFilter.LengthFilter(maxLength)});
            } else {
                editText.setFilters(new InputFilter[]{EMOJI_FILTER});
            }
        }
    }

    /**
     * Replaces all existing filters, including a character filter set by setEditTextFilter.
     */
    public static void setEditTextMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setEmojiFilter(EditText editText) {
    }

    /**
     * Maps a service code to a paper size. Codes come in pairs that share a size, for example 708
     * and 709 both give 18. Any code without a case leaves paperSize unchanged.
     */
    public static void setPaperSize(int paper_size) {
        switch (paper_size) {
            case 708: {
                paperSize = 18;
                break;
            }
            case 709: {
                paperSize = 18;
                break;
            }
            case 710: {
                paperSize = 17;
                break;
            }
            case 711: {
                paperSize = 17;
                break;
            }
            case 713: {
                paperSize = 19;
                break;
            }
            case 714: {
                paperSize = 1;
                break;
            }
            case 715: {
                paperSize = 1;
                break;
            }
            case 716: {
                paperSize = 5;
                break;
            }
            case 717: {
                paperSize = 5;
                break;
            }
            case 718: {
                paperSize = 4;
                break;
            }
            case 719: {
                paperSize = 4;
                break;
            }
            case 720: {
                paperSize = 7;
                break;
            }
            case 721: {
                paperSize = 7;
                break;
            }
            case 722: {
                paperSize = 6;
                break;
            }
            case 723: {
                paperSize = 6;
                break;
            }
            case 724: {
                paperSize = 8;
                break;
            }
            case 725: {
                paperSize = 8;
                break;
            }
            case 726: {
                paperSize = 10;
                break;
            }
            case 727: {
                paperSize = 10;
                break;
            }
            case 728: {
                paperSize = 9;
                break;
            }
            case 729: {
                paperSize = 9;
                break;
            }
            case 730: {
                paperSize = 11;
                break;
            }
            case 731: {
                paperSize = 11;
                break;
            }
            case 732: {
                paperSize = 12;
                break;
            }
            case 733: {
                paperSize = 12;
                break;
            }
            case 734: {
                paperSize = 14;
                break;
            }
            case 735: {
                paperSize = 16;
                break;
            }
            case 736: {
                paperSize = 1;
                break;
            }
            case 737: {
                paperSize = 15;
                break;
            }
            case 738: {
                paperSize = 13;
                break;
            }
            case 739: {
                paperSize = 4;
                break;
            }
            case 740: {
                paperSize = 20;
                break;
            }
            case 743: {
                paperSize = 22;
                break;
            }
            case 744: {
                paperSize = 23;
                break;
            }
            case 745: {
                paperSize = 24;
                break;
            }
        }
    }

    /**
     * Maps the same service codes to a paper type, and within a pair the type can differ: 708
     * gives 7 and 709 gives 8. Codes without a case, such as 716, leave paperType unchanged.
     */
    public static void setPaperType(int paper_type) {
        switch (paper_type) {
            case 708: {
                paperType = 7;
                break;
            }
            case 709: {
                paperType = 8;
                break;
            }
            case 710: {
                paperType = 7;
                break;
            }
            case 711: {
                paperType = 8;
                break;
            }
            case 713: {
                paperType = 9;
                break;
            }
            case 714: {
                paperType = 4;
                break;
            }
            case 715: {
                paperType = 5;
                break;
            }
            case 740: {
                paperType = 10;
                break;
            }
            case 743: {
                paperType = 11;
                break;
            }
            case 744: {
                paperType = 11;
                break;
            }
            case 745: {
                paperType = 11;
                break;
            }
        }
    }

    /**
     * Translates a service id into the code that setPaperSize and setPaperType take: 18 gives 714,
     * which those map to size 1 and type 4. Ids without a case, such as 39 or 40, keep the
     * previous serviceId.
     */
    public static void setServiceId(int service_id) {
        switch (service_id) {
            case 18: {
                serviceId = 714;
                break;
            }
            case 19: {
                serviceId = 716;
                break;
            }
            case 20: {
                serviceId = 718;
                break;
            }
            case 21: {
                serviceId = 720;
                break;
            }
            case 22: {
                serviceId = 722;
                break;
            }
            case 23: {
                serviceId = 724;
                break;
            }
            case 24: {
                serviceId = 728;
                break;
            }
            case 25: {
                serviceId = 726;
                break;
            }
            case 26: {
                serviceId = 730;
                break;
            }
            case 27: {
                serviceId = 732;
                break;
            }
            case 28: {
                serviceId = 734;
                break;
            }
            case 29: {
                serviceId = 735;
                break;
            }
            case 30: {
                serviceId = 736;
                break;
            }
            case 31: {
                serviceId = 737;
                break;
            }
            case 32: {
                serviceId = 738;
                break;
            }
            case 33: {
                serviceId = 739;
                break;
            }
            case 34: {
                serviceId = 712;
                break;
            }
            case 35: {
                serviceId = 710;
                break;
            }
            case 36: {
                serviceId = 708;
                break;
            }
            case 37: {
                serviceId = 709;
                break;
            }
            case 38: {
                serviceId = 711;
                break;
            }
            case 41: {
                serviceId = 713;
                break;
            }
            case 42: {
                serviceId = 740;
                break;
            }
            case 43: {
                serviceId = 743;
                break;
            }
            case 44: {
                serviceId = 744;
                break;
            }
            case 45: {
                serviceId = 745;
                break;
            }
        }
    }

    /**
     * When ConnectionDetector reports a connection, opens url in whatever app handles VIEW;
     * otherwise only a long toast appears. Needs currentActivity set.
     */
    public static void urlIntent(String url) {
        if (ConnectionDetector.isConnectingToInternet()) {
            Intent browseIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            currentActivity.startActivity(browseIntent);
        } else {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be assigned first, because the inflater line, getSharedPreferences and the
        // other static helpers read it.
        G.context = getApplicationContext();
        inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
        locationManager = (LocationManager) getSystemService("location");
        getSharedPreferences();

        //---Create App Directory---

        File appDir = new File(DIR_APP);
        // mkdirs also creates missing parent directories, and its result is not checked.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File imagesDir = new File(DIR_IMAGES);
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }

        //---Create .nomedia File---

        try {
            // A .nomedia file tells media scanners to skip the images directory. createNewFile
            // returns false without error when the file exists, and opening it with append false
            // leaves it empty.
            File nomedia = new File(G.DIR_IMAGES + "/.nomedia");
            nomedia.createNewFile();
            FileOutputStream fOuput = new FileOutputStream(nomedia, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //---Initialize Adjust---
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Registered after Adjust.onCreate so that Adjust sees every activity's resume and pause.
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());

        // The upload service needs its namespace set before any upload starts, which onCreate
        // guarantees by running first.
        UploadService.NAMESPACE = "com.axprint.app";
        db = new DatabaseHandler(this);

        //----Replace Regular Font----
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/iran_sans.ttf")
                .build()
        );
    }

    /**
     * Inner class, so each instance holds a reference to the G instance. Only pause and resume do
     * work, and both forward to Adjust for session tracking.
     */
    public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

    }

    /**
     * With isBackStack true, the fragment is added under a back stack entry named tag. With false,
     * popBackStack is queued first and runs before the add commits, so the top entry, if any, is
     * undone. The new fragment still gets a back stack entry, but an unnamed one, and on an empty
     * stack the pop does nothing.
     */
    public static void selectFragment(int holder_resource, Fragment fragment, String tag, boolean isBackStack) {
        FragmentActivity activity = (FragmentActivity) currentActivity;
        if (isBackStack) {
            activity.getSupportFragmentManager().beginTransaction().add(holder_resource, fragment, tag).addToBackStack(tag).commit();
        } else {
            activity.getSupportFragmentManager().popBackStack();
            activity.getSupportFragmentManager().beginTransaction().add(holder_resource, fragment, tag).addToBackStack(null).commit();
        }
    }
}
