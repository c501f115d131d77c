/*
 * Points the GCM library's broadcast receiver at gcm.GCMIntentService for delivered intents.
 */
package gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends
		com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	public String getGCMIntentServiceClassName(Context context) {
		return "gcm.GCMIntentService";
	}
}
