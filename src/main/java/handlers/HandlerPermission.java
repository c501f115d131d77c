/*
 * Requests Android runtime permissions and reports the outcome through an OnPermissionResponse
 * callback. checkPermission stores the activity and callback in fields and reports granted right
 * away when the platform is below API 23 or every permission is already held. Otherwise it
 * registers a broadcast receiver and then calls requestPermissions. The answer arrives only as a
 * broadcast with action PERMISSION_RESPONSE that carries requestCode, permissions and grantResults
 * extras. The receiver passes those to onRequestPermissionsResult, which picks granted or denied,
 * and then unregisters itself from the stored activity.
 */
package handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class HandlerPermission {

    public OnPermissionResponse callback;
    public Activity activity;
    public BroadcastReceiver resultReceiver;




    /**
     * Must run before requestPermissions so that the response broadcast has a listener. The
     * receiver is registered as not exported, so only broadcasts from inside the app reach it.
     */
    public final void registerResultReceiver(){

        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras();
                // A broadcast without extras is ignored, and the receiver stays registered for a
                // later one.
                if (bundle != null) {

                    int requestCode = bundle.getInt("requestCode");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    final int[] grantResults = intent.getIntArrayExtra("grantResults");

                    onRequestPermissionsResult(requestCode,permissions,grantResults);
                    // Reaches the outer handler's activity and receiver through the static
                    // accessors, so the receiver removes itself after handling a single response.
                    getActivity(HandlerPermission.this).unregisterReceiver(
                            getResultReceiver(HandlerPermission.this)
                    );
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("PERMISSION_RESPONSE");

        ContextCompat.registerReceiver(activity, resultReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    public void checkPermission(Activity _activity, String[] permissions, OnPermissionResponse _callback){

        callback = _callback;
        activity = _activity;

        if (Build.VERSION.SDK_INT >= 23) {

            // Example: for {A, B, C} with A held and B missing, i=1 registers the receiver,
            // requests all three with request code 1 and sets i to 3 to end the loop. C is never
            // checked, and the callback waits for the broadcast. Granted fires only when the last
            // index is reached with every earlier one held. An empty array fires neither callback.
            for(int i = 0; i < permissions.length; i++) {

                if (activity.checkSelfPermission(permissions[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    if (i == permissions.length - 1) {
                        callback.onPermissionGranted();
                        Log.v("TAG", "Permission is granted");
                    }
                } else {

                    registerResultReceiver();
                    ActivityCompat.requestPermissions(activity, permissions, 1);

                    Log.v("TAG", "Request permission");
                    i = permissions.length;
                }
            }
        }
        else {
            Log.v("TAG", "Permission is granted");
            callback.onPermissionGranted();
        }

    }

    public void checkPermission(Activity _activity, String permission, OnPermissionResponse _callback){

        callback = _callback;
        activity = _activity;

        if (Build.VERSION.SDK_INT >= 23) {

            if (activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted();
            } else {

                registerResultReceiver();

                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            }
        }
        else {
            Log.v("TAG", "Permission is granted");
            callback.onPermissionGranted();
        }

    }

    /**
     * grantResults must hold at least one entry, since index 0 is read before the loop.
     * requestCode and permissions are not consulted.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every grant result must be granted for the outcome to be granted, even when several
        // permissions were requested.
        boolean granted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted){
            callback.onPermissionGranted();
        }else{
            callback.onPermissionDenied();
        }

    }

    public static BroadcastReceiver getResultReceiver(HandlerPermission handler) {
        return handler.resultReceiver;
    }

    public static Activity getActivity(HandlerPermission handler) {
        return handler.activity;
    }

    public interface OnPermissionResponse {
        void onPermissionGranted();
        void onPermissionDenied();
    }

}
