/*
 * Static helpers used across the app: typed getters and setters over the shared preferences that G
 * opens, device and screen descriptions built from Build and display metrics, keyboard, network
 * and intent shortcuts, Base64 conversion of bitmaps, input checks and a version comparison. Every
 * preference helper goes through G.preferences, so none of them works before G.onCreate has opened
 * it. logOut reaches beyond preferences: it wipes them and restarts at ActivityMain from
 * G.currentActivity.
 */
package application;

import activities.ActivityMain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class AppConfig {

    /**
     * Upper-cases only the first character and leaves the rest as is: "phone x" becomes "Phone x",
     * "Tablet" comes back unchanged, and null or "" gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Adds to the stored count rather than replacing it. A negative count lowers it, with no floor
     * at zero: with 3 stored, addToPrefBasketCount(2) stores 5.
     */
    public static void addToPrefBasketCount(int count) {
        int basketCount = count + getBasketCount();
        G.preferences.edit().putInt("basket_count", basketCount).apply();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output. Base64.DEFAULT
     * inserts line breaks into long output, and stringToBitMap decodes with the same flag.
     */
    public static String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Each preference getter returns its default, "" or 0, when the key was never written or after
     * logOut removed it.
     */
    public static String getAuthId() {
        return G.preferences.getString("authorization_id", "");
    }

    public static int getBasketCount() {
        return G.preferences.getInt("basket_count", 0);
    }

    public static String getDeviceMode() {
        return Build.BRAND + ";" + Build.MODEL + ";" + Build.PRODUCT;
    }

    /**
     * startsWith is case-sensitive. Manufacturer "maker" with model "maker X1" yields "Maker X1"
     * through capitalize(model). Model "X1" yields "Maker X1" by prefixing the capitalized
     * manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Estimates the diagonal in inches from pixels over dots per inch on each axis, and int pixels
     * over float dpi give float inches. 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, a diagonal
     * of sqrt(5.06 + 16) ≈ 4.59, so 1. 1600x2560 at 320 dpi gives 5 and 8, a diagonal of ≈ 9.43,
     * so 2.
     */
    public static int getDeviceType(Activity activity) {
        DisplayMetrics dmm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dmm);
        double x = Math.pow(dmm.widthPixels / dmm.xdpi, 2);
        double y = Math.pow(dmm.heightPixels / dmm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6.5) {
            return 2;
        }
        return 1;
    }

    public static String getGcmRegId() {
        return G.preferences.getString("gcm_reg_id", "");
    }

    public static int getOsName() {
        return 1;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns width and height in inches joined by a semicolon, for example "2.25;4.0" for
     * 1080x1920 at 480 dpi.
     */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics dmm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dmm);
        float x = dmm.widthPixels / dmm.xdpi;
        float y = dmm.heightPixels / dmm.ydpi;
        return x + ";" + y;
    }

    public static String getSessionId() {
        return G.preferences.getString("session_id", "");
    }

    public static String getStoreId() {
        return "MCI";
    }

    public static int getUserId() {
        return G.preferences.getInt("user_id", 0);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        // "connectivity" is Context.CONNECTIVITY_SERVICE. No active network gives null, which
        // counts as offline, while a network still connecting counts as connected.
        NetworkInfo nwi = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (nwi == null || !nwi.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public static void logOut() {
        // Clears the whole preference file first and then removes the known keys one by one, so
        // basket_count and every other key go with the clear.
        G.clearSharedPreferences();
        G.preferences.edit().remove("register_level").apply();
        G.preferences.edit().remove("authorization_id").apply();
        G.preferences.edit().remove("session_id").apply();
        G.preferences.edit().remove("user_name").apply();
        G.preferences.edit().remove("app_id").apply();
        G.preferences.edit().remove("email").apply();
        G.preferences.edit().remove("phone_number").apply();
        G.preferences.edit().remove("gcm_reg_id").apply();
        G.preferences.edit().remove("reg_code").apply();
        G.preferences.edit().remove("registration_step").apply();
        G.preferences.edit().remove("user_id").apply();
        if (G.preferences.contains("service_id")) {
            G.preferences.edit().remove("service_id").apply();
        }
        if (G.preferences.contains("photobook_pages")) {
            G.preferences.edit().remove("photobook_pages").apply();
        }
        if (G.preferences.contains("photobook_photos")) {
            G.preferences.edit().remove("photobook_photos").apply();
        }
        if (G.preferences.contains("photobook_used_photos")) {
            G.preferences.edit().remove("photobook_used_photos").apply();
        }
        // Needs G.currentActivity to be a live activity. ActivityMain is started before the
        // current one finishes, so the user lands on the start screen.
        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivityMain.class));
        G.currentActivity.finish();
    }

    /**
     * setPackage restricts the VIEW intent to the app named by appLink. If that app is missing or
     * cannot handle message, the ActivityNotFoundException leads to opening siteLink with any
     * handler, and a failure there propagates.
     */
    public static void openIntentOrSite(Context context, Uri message, String appLink, String siteLink) {
        Intent waIntent = new Intent("android.intent.action.VIEW", message);
        waIntent.setPackage(appLink);
        try {
            context.startActivity(waIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(siteLink)));
        }
    }

    /**
     * Removes every non-null fragment the manager holds in one transaction and commits only when
     * the list was non-empty. Any exception, such as committing after state was saved, is logged
     * and swallowed, and the fragments stay in place.
     */
    public static void removeFragments(FragmentManager fragmentManager) {
        try {
            Log.i("LOG", "Start Removing Fragments");
            List<Fragment> fragList = fragmentManager.getFragments();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            if (fragList.size() > 0) {
                for (int i = 0; i < fragList.size(); i++) {
                    Fragment fragment = fragList.get(i);
                    if (fragment != null) {
                        trans.remove(fragment);
                    }
                }
                trans.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("LOG", "Error in removing fragments");
        }
    }

    public static void setAuthId(String authId) {
        G.preferences.edit().putString("authorization_id", authId).apply();
    }

    public static void setBasketCount(int basketCount) {
        G.preferences.edit().putInt("basket_count", basketCount).apply();
    }

    public static void setEmail(String email) {
        G.preferences.edit().putString("email", email).apply();
    }

    public static void setGcmRegId(String regId) {
        G.preferences.edit().putString("gcm_reg_id", regId).apply();
    }

    public static void setSessionId(String sessionId) {
        G.preferences.edit().putString("session_id", sessionId).apply();
    }

    /**
     * Flag 2 is InputMethodManager.SHOW_FORCED. toggleSoftInput hides the keyboard if it is
     * already showing, and focus moves to editText only after the toggle.
     */
    public static void showKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService("input_method")).toggleSoftInput(2, 0);
        editText.requestFocus();
    }

    /**
     * Returns null in two cases: when the string is not valid Base64, which is caught as an
     * exception, and when BitmapFactory cannot decode the bytes as an image.
     */
    public static Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, 0);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * TextUtils.isEmpty accepts null, so null and "" are rejected before the address pattern runs.
     */
    public static boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Checks only the length, at least 6 characters, and password must not be null.
     */
    public static boolean validatePassword(String password) {
        if (password.length() < 6) {
            return false;
        }
        return true;
    }

    /**
     * Kept in step with getVersionName: 436 matches "4.3.6".
     */
    public static int getVersionCode() {
        return 436;
    }

    public static String getVersionName() {
        return "4.3.6";
    }

    /**
     * Compares a version with getVersionName part by part, each part as a number, so "4.10" is
     * above "4.9" and "4.4" above "4.3.6". A missing part counts as 0. Non-digit parts throw
     * NumberFormatException.
     */
    public static boolean isNewerVersion(String version) {
        String[] latest = version.split("\\."), current = getVersionName().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int latestPart = i < latest.length ? Integer.parseInt(latest[i]) : 0;
            int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }
}
