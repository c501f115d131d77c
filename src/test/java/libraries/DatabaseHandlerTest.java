package libraries;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import models.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHandlerTest {

    @Test
    public void notificationsAreKeptAndListed() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addToNotification("1700000000000", "first");
        db.addToNotification("1700000100000", "second");

        ArrayList<Notification> list = db.getNotificationsList();
        assertEquals(2, list.size());
        assertEquals(2, db.getNotificationRowCount());
    }
}
