// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, written from this
// app's calls. Plain: there is no push service, so register never yields an id; the id and the
// "registered on server" flag live in the app's shared preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static helpers for the device's GCM registration.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Checks that the device can use GCM; the stand-in accepts every device.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks the manifest's GCM entries; the stand-in accepts every manifest.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * Asks for a registration id. With no push service nothing answers, so none arrives.
     */
    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "No push service: registration request not sent");
    }

    public static void unregister(Context context) {
        setRegistrationId(context, "");
    }

    /**
     * The stored registration id, or "" when the device has none.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /**
     * Releases what the registrar holds for this context; the stand-in holds nothing.
     */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
