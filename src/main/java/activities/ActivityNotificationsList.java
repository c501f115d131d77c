/*
 * Lists notifications stored in the local database. onCreate inflates the layout, finds the views,
 * sets the static action to "1" and starts LoadNotificationsTask. The task posts
 * getAllNotifications to the UI thread, and that method appends the database rows to the list and
 * then either binds a vertical RecyclerView or shows the empty-list text.
 */
package activities;

import adapters.AdapterNotification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

import java.util.ArrayList;

import models.Notification;

public class ActivityNotificationsList extends ActivityEnhanced
{
    public ArrayList<Notification> notifications = new ArrayList<>();
    public LinearLayout holderLayout;
    public TextView emptyText;
    public RecyclerView notificationsRecycler;
    public AdapterNotification adapter;
    /**
     * Static, so it is shared by every instance. onCreate sets it to "1", and the task loads only
     * when it holds that value.
     */
    public static String action = "";

    public void getAllNotifications()
    {
        // Appends to the existing list rather than replacing it; onCreate triggers one call per
        // instance.
        notifications.addAll(G.db.getNotificationsList());

        // With at least one row, the empty text is hidden and the list is built; with none, only
        // the empty text shows.
        if (notifications != null && notifications.size() > 0) {
            emptyText.setVisibility(View.GONE);

            adapter = new AdapterNotification(this, notifications, R.layout.adapter_notification, new AdapterNotification.ButtonClickListener() {
                @Override
                public void onRemoveButtonClickListener(int position) {
                }


            });

            // Fixed size lets the list skip re-measuring itself when item contents change, and up
            // to 20 off-screen item views are kept for reuse.
            notificationsRecycler.setHasFixedSize(true);
            notificationsRecycler.setItemViewCacheSize(20);
            notificationsRecycler.setDrawingCacheEnabled(true);
            notificationsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            notificationsRecycler.setLayoutManager(manager);
            notificationsRecycler.setItemAnimator(new DefaultItemAnimator());
            notificationsRecycler.setAdapter(adapter);
        } else {
           emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications_list);
        CustomActionBar.notifyActionBar();

        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        notificationsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.txtEmptyList);
        G.overrideFonts(G.context, holderLayout, "iran_sans");

        action = "1";
        new LoadNotificationsTask().execute();
    }

    /**
     * The work inside doInBackground is posted straight to the UI thread, so both the database
     * read and the view binding run on the main thread.
     */
    public class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("1")) {
                        getAllNotifications();
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }
}
