/*
 * Builds and posts tray notifications for incoming push messages, and plays the default
 * notification sound. showNotificationMessage wraps the tap intent in a PendingIntent and makes
 * sure the channel exists on API 26 and later. It then builds a NotificationCompat notification
 * dated by getTimeMilliSec. It uses a big-picture style when an image could be fetched and a
 * big-text style otherwise. The static helpers need only a Context: one tells whether the app's
 * process is in the foreground, the other clears all of the app's notifications. The instance
 * methods use the Context given to the constructor.
 */
package utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import application.G;

import com.axprint.app.R;

import helpers.PandaStudioHelperFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows the push messages in the notification tray and plays the notification sound.
 */
public class NotificationUtils {

    /**
     * Channel every push notification is posted to on API 26 and later.
     */
    public static final String CHANNEL_ID = "axprint_notifications";

    public Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Passes a null image URL, so this form always shows the plain big-text notification under
     * G.NOTIFICATION_ID.
     */
    public void showNotificationMessage(String title, String message, String timestamp, Intent intent) {
        showNotificationMessage(title, message, timestamp, intent, null);
    }

    /**
     * Tapping the notification starts intent. With an image URL the picture is downloaded on the
     * calling thread (a worker thread for push messages) and shown as a big picture under
     * G.NOTIFICATION_ID_BIG_IMAGE; without one, or when the download fails, a plain notification is
     * shown under G.NOTIFICATION_ID. Each id replaces the previous notification of its kind.
     */
    public void showNotificationMessage(String title, String message, String timestamp, Intent intent, String imageUrl) {
        // FLAG_CANCEL_CURRENT discards an earlier PendingIntent with request code 0 and a matching
        // intent, so this intent's extras are the ones delivered. FLAG_IMMUTABLE exists only from
        // API 23, hence the version check.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again only updates its name.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // setSound takes effect below API 26; from 26 on, the channel's own settings decide the
        // sound. setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timestamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        Bitmap bitmap = null;
        // TextUtils.isEmpty is true for both null and an empty string, so no download is tried for
        // either.
        if (!TextUtils.isEmpty(imageUrl))
            bitmap = PandaStudioHelperFile.getBitmapFromUrl(imageUrl);

        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(message)
                    .bigPicture(bitmap));
            notificationManager.notify(G.NOTIFICATION_ID_BIG_IMAGE, builder.build());
        } else {
            // BigTextStyle lets a long message expand to its full text instead of one cut-off
            // line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationManager.notify(G.NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Plays the device's default notification sound once.
     */
    public void playNotificationSound() {
        try {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getRingtone can return null; that, like any other failure while playing, is caught
            // and only printed, so the caller never sees an exception.
            Ringtone ringtone = RingtoneManager.getRingtone(context, sound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True unless the app's process is running in the foreground. message is not used; it is the
     * push message being handled.
     */
    public static boolean isAppIsInBackground(Context context, String message) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 this list holds only the calling app's own processes; a null list falls
        // through to the background answer.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Both tests must hold: the process is at foreground importance and its name
                // equals the package name.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes every notification this app has shown.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes notifications under both ids used by showNotificationMessage.
        notificationManager.cancelAll();
    }

    /**
     * The push timestamp reads "yyyy-MM-dd HH:mm:ss". One that does not parse gives the current
     * time.
     */
    private static long getTimeMilliSec(String timestamp) {
        // No time zone is set, so the text is read as the device's local time; Locale.US keeps the
        // digit parsing fixed whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return format.parse(timestamp).getTime();
        } catch (ParseException e) {
            // Falling back to the current time keeps the notification dated instead of failing to
            // show.
            return System.currentTimeMillis();
        }
    }
}
