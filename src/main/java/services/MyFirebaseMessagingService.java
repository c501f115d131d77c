/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is saved to preferences, then
 * announced by a local broadcast, and each incoming message is recorded and routed. A notification
 * payload's body is recorded and, while NotificationUtils reports the app in the foreground,
 * rebroadcast locally with a sound. A data payload is parsed as JSON and handed to
 * handleDataMessage, which records the message and either broadcasts it the same way or posts a
 * tray notification that opens ActivityMain, with an image when one is given. A message carrying
 * both payloads goes through both paths and is recorded twice.
 */
package services;

import activities.ActivityMain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.G;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import utils.NotificationUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Overwritten by each showNotification or showNotificationWithImage call; the foreground paths
     * build their own local NotificationUtils instead.
     */
    public NotificationUtils notificationUtils;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.e("NEW_TOKEN", "token refreshed");

        // Keeps the latest token in the "ah_firebase" preferences under "regId", replacing any
        // earlier one, then tells the open screen, which subscribes to the topic.
        storeRegistrationId(s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(G.REGISTRATION_COMPLETE));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.i("Log Tag", "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i("Log Tag", "Notification Body: " + remoteMessage.getNotification().getBody());
            // Stored with the current epoch milliseconds as its key before the foreground check,
            // so the body is recorded whether or not anything is shown.
            G.db.addToNotification(String.valueOf(System.currentTimeMillis()), remoteMessage.getNotification().getBody());
            broadcastIfForeground(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("Log Tag", "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Any failure while building the JSON is caught and only logged, so a malformed
                // data payload is dropped without crashing the service.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e("Log Tag", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Expects an object whose "data" member holds title, message, is_background, image, timestamp
     * and a nested payload object; getString, getBoolean and getJSONObject throw on a missing key,
     * so one absent field skips both recording and display and is only logged.
     */
    public final void handleDataMessage(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e("Log Tag", "title: " + title);
            Log.e("Log Tag", "message: " + message);
            Log.e("Log Tag", "isBackground: " + isBackground);
            Log.e("Log Tag", "payload: " + payload.toString());
            Log.e("Log Tag", "imageUrl: " + imageUrl);
            Log.e("Log Tag", "timestamp: " + timestamp);

            // Kept for the notification inbox, dated in epoch milliseconds.
            G.db.addToNotification(String.valueOf(System.currentTimeMillis()), message);

            // A foreground result sends the "pushNotification" local broadcast with a sound; a
            // background result posts a tray notification instead.
            boolean appInBG = NotificationUtils.isAppIsInBackground(G.context, message);

            if (!appInBG) {
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                NotificationUtils notificationUtils = new NotificationUtils(G.context);
                notificationUtils.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(G.context, ActivityMain.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotification(G.context, title, message, timestamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationWithImage(G.context, title, message, timestamp,
                            resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e("Log Tag", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Log Tag", "Exception: " + e.getMessage());
        }
    }

    /**
     * Same foreground branch as handleDataMessage, applied to a notification payload's body; when
     * the app is in the background nothing is done here.
     */
    public final void broadcastIfForeground(String remoteMessage) {
        boolean appInBG = NotificationUtils.isAppIsInBackground(G.context, remoteMessage);
        if (!appInBG) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", remoteMessage);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            new NotificationUtils(G.context).playNotificationSound();
        }
    }

    public final void showNotification(Context context, String title, String message, String timestamp, Intent resultIntent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK lets the activity start from a notification outside an activity context, and
        // CLEAR_TASK, which only works together with it, removes the existing task so ActivityMain
        // opens as its fresh root.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timestamp, resultIntent);
    }

    public final void showNotificationWithImage(Context context, String title, String message, String timestamp, Intent resultIntent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timestamp, resultIntent, imageUrl);
    }

    public final void storeRegistrationId(String regId) {

        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the token is saved before
        // onNewToken sends its broadcast and a receiver reading "regId" sees the new value.
        editor.commit();
    }

}
