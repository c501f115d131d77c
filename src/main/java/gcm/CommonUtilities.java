/*
 * String constants shared by the GCM classes, such as the sender id and the message extra key, and
 * a helper that writes text to the Android info log under tag LOG.
 */
package gcm;

import android.util.Log;

public final class CommonUtilities {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String REG_ID_KEY = "GCM_KEY";
	public static final String REGISTRATION_KEY = "REGISTERED";
	public static final String APP_ID = "AxPrint";

	public static final String EXTRA_MESSAGE = "message";

	
	/**
	 * Logs a message.
	 * 
	 * @param message
	 *            message to be logged.
	 */
	public static void displayMessage(String message) {
		Log.i("LOG", message);

	}

}
