/*
 * Sets up GCM for the app and re-sends a registration id in the background. config checks the
 * network, verifies device and manifest, registers a static receiver that toasts the message extra
 * of com.axprint broadcasts, then either asks GCM for a new id or, when an id exists but is not
 * marked as registered on the server, calls register. register makes up to five send attempts on
 * an AsyncTask with a randomized wait between them. unRegisterHandler undoes the receiver
 * registration and releases GCMRegistrar resources.
 */
package gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import application.AppConfig;

import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

public class GcmConfiguration {


	/**
	 * Static, so each register call overwrites the task shared by all instances.
	 */
	public static AsyncTask<Void, Void, Void> mRegisterTask;
    public static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }
    
    /**
     * Any exception thrown by postRegistration is what drives the retry loop in register.
     */
    public static void sendRegistration(GcmConfiguration config, Context context, String url,
          String regId){    
            config.postRegistration(context, url, regId);
        
    }
    public final void postRegistration(Context context, String url, String regId) {
    	
	}
    
	/**
	 * One static receiver is shared by every instance; config registers it and unRegisterHandler
	 * removes it.
	 */
	public static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			
			Toast.makeText(context, message +"\n", Toast.LENGTH_SHORT).show();
			Toast.makeText(context, "New Message: " +message, Toast.LENGTH_LONG).show();
			
		}
	};
	

	
	public static void unRegisterHandler(Context ctx) {
		try {
			// Both calls share one try, so if unregisterReceiver throws, for example because the
			// receiver was never registered, onDestroy is skipped and only a log line remains.
			ctx.unregisterReceiver(receiver);
			GCMRegistrar.onDestroy(ctx);
		} catch (Exception e) {
			Log.i("UnRegister Error", "" + e.getMessage());
		}
	};
	
    
	public GcmConfiguration config(Context context) {
		// Callers get null here when offline and must check for it before using the result.
		if(!AppConfig.isNetworkConnected(context)){
			Log.i("LOG", "Internet Connection Error Please connect to working Internet connection");
			return null;
		}
		
		GCMRegistrar.checkDevice(context);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);


		// Register custom Broadcast receiver to show messages

		context.registerReceiver(receiver, new IntentFilter("com.axprint"));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		// An empty id means the device has no GCM registration; GCMRegistrar.register works
		// asynchronously and the new id arrives later in GCMIntentService.onRegistered.
		Log.i("LOG", "reg id is : "+regId);
		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		} else {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				// Skips registration.
				Log.i("LOG", "Already registered with GCM");
				Log.i("LOG","RegId is : "+ regId);
				

			} else {
				// Try to register again, but not in the UI thread.
				register(context, regId);
			}
			}
		// Returns this on every online path so the call can be chained.
		return this;
	}



	public void register(final Context context, final String regId) {
        mRegisterTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                boolean registered = false;
                int MAX_ATTEMPTS = 5;
    			// The wait is drawn once per task, between 5000 and 5999 ms, so every retry waits
    			// the same time, not a growing one.
    			long BACKOFF_MILLI_SECONDS = 5000 + getRandom().nextInt(1000);
                
                // Stops at the first send that does not throw; an attempt that throws sleeps
                // unless it is the fifth, so at most four waits occur, about 22 s with a 5500 ms
                // wait.
                for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                    String address = "https://server.example";
                    try {
                    	CommonUtilities.displayMessage("GCM is registering");
                        sendRegistration(GcmConfiguration.this,context, address, regId  );
                        registered = true;
                        break;
                    } catch (Exception e) {
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                        
                            // On interrupt the flag is restored and the task ends at once, without
                            // the timeout message.
                            Thread.sleep(BACKOFF_MILLI_SECONDS);
                        } catch (InterruptedException e1) {
                            // Interrupted - exit.
                            Thread.currentThread().interrupt();
                            return null;
                        }
                    }
                }
                // Reached with registered false only after all five attempts threw.
                if (!registered) {
                	CommonUtilities.displayMessage("GCM timeout" +
                			" with max attempts : "+MAX_ATTEMPTS);
                }
                return null;
            }
		}.execute();
	}


	
}
