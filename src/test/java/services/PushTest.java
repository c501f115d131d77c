/*
 * Robolectric tests for MyFirebaseMessagingService. They build RemoteMessages themselves and hand
 * them straight to a service instance, as Firebase would. The tests check four outcomes: a toast
 * on the open screen, a tray notification that reopens ActivityMain when no process runs, an inbox
 * listing stored messages newest first, and a new token being saved with a topic subscription
 * queued.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import activities.ActivityMain;
import activities.ActivityNotificationsList;

import androidx.recyclerview.widget.RecyclerView;

import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Push messages as Firebase's service (the host) hands them to the app's service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    public static RemoteMessage message(String title, String text) {
        // The title and text are pasted into the JSON unescaped, so callers must pass strings
        // without quotes or backslashes.
        return new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("data", "{\"title\":\"" + title + "\",\"message\":\"" + text + "\",\"is_background\":false,"
                        + "\"image\":\"\",\"timestamp\":\"2026-12-15 10:00:00\",\"payload\":{}}")
                .build();
    }

    public static void receive(RemoteMessage message) {
        // Each call creates a new service through Robolectric and calls onMessageReceived directly
        // on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    @Test
    public void foregroundMessageIsShownOnTheOpenScreen() {
        signedIn();
        // The navigation bar's basket tab starts ActivityMain with an extra.
        Intent tab = new Intent(G.context, ActivityMain.class).putExtra("FRAGMENT", "FRAGMENT_BASKET");
        // An open activity keeps the app in the foreground while the message arrives.
        Robolectric.buildActivity(ActivityMain.class, tab).setup();

        receive(message("تخفیف", "کد تخفیف شما آماده است"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast joins the notification_title string and the message text with no separator.
        assertEquals(G.context.getString(R.string.notification_title) + "کد تخفیف شما آماده است",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundMessageGoesToTheTrayAndOpensTheApp() {
        ActivityManager activityManager = (ActivityManager) G.context.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list means no app process reports as running, which leads to the tray
        // path instead of the toast.
        shadowOf(activityManager).setProcesses(Collections.emptyList());

        receive(message("سفارش", "سفارش شما ارسال شد"));

        NotificationManager manager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent it will fire, which must open
        // ActivityMain carrying the message text.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), opens.getComponent().getClassName());
        assertEquals("سفارش شما ارسال شد", opens.getStringExtra("message"));
    }

    @Test
    public void inboxListsEveryMessageNewestFirst() throws Exception {
        receive(message("اول", "پیام اول"));
        // The short sleep keeps the two messages' receive times apart, so the newest-first order
        // is well defined.
        Thread.sleep(5);
        // A message with no data field must leave no entry, which is why exactly two rows are
        // expected.
        receive(new RemoteMessage.Builder("100000000000@fcm.googleapis.com").build());
        receive(message("دوم", "پیام دوم"));

        ActivityNotificationsList inbox = Robolectric.buildActivity(ActivityNotificationsList.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // The adapter is set once the stored messages are loaded, so both conditions are awaited
        // together.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);

        assertEquals("پیام دوم", ((TextView) list.getChildAt(0).findViewById(R.id.txtContent)).getText().toString());
        assertEquals("پیام اول", ((TextView) list.getChildAt(1).findViewById(R.id.txtContent)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtDate)).getText().toString().startsWith("1405/09/"));
    }

    @Test
    public void newTokenIsKeptAndSubscribesTheOpenScreen() {
        // The host starts Firebase through its provider before the app's code runs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.axprint.app.firebaseinitprovider");
        Robolectric.buildActivity(ActivityMain.class).setup();

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // Runs work the token handler posted to the main looper before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The token is stored under regId in the ah_firebase preferences.
        assertEquals("token-1", G.context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        // Firebase queues the subscription to the "global" topic in its own store.
        String queue = G.context.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        assertTrue(queue, queue.contains("global"));
    }
}
