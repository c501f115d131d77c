/*
 * Handles GCM callbacks for the sender id in CommonUtilities; most events are only logged, while a
 * successful registration stores the id in AppConfig and starts GcmConfiguration's background
 * retry loop that sends it to the server.
 */
package gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import application.AppConfig;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// The sender id passed up here must match the one GcmConfiguration.config registers with.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	public void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
		CommonUtilities.displayMessage("gcm deleted " + total);
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage("Gcm error " + errorId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		extras.getSerializable(CommonUtilities.EXTRA_MESSAGE);
	}

	@Override
	public boolean onRecoverableError(Context context, String errorId) {

		CommonUtilities.displayMessage("Gcm RecoverableError " + errorId);
		// Returns the base class result, which tells the library whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onRegistered(Context context, String regId) {
		CommonUtilities.displayMessage("Your device registred with GCM");
		// The id is stored before the server step, so it is kept even if every send attempt fails.
		AppConfig.setGcmRegId(regId);
		GcmConfiguration gsm = new GcmConfiguration();
		// register runs on an AsyncTask, so this callback returns without waiting for the server
		// attempts.
		gsm.register(context, regId);
	}

	@Override
	public void onUnregistered(Context context, String regId) {
		CommonUtilities.displayMessage("Your device Unregistered from GCM");
	}
}
