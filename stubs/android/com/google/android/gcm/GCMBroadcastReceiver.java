// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver, written from
// this app's calls. Plain: it hands each GCM intent to the app's GCM service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM intents and starts the service named by getGCMIntentServiceClassName with them.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(serviceIntent);
    }

    /**
     * Fully qualified name of the app's GCMBaseIntentService subclass.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
