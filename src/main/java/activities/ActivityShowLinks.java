/*
 * Routes an incoming link by its data string. A payment-return link goes to ActivityMain's payment
 * fragment along with the full URL, a link containing "profile" in any letter case goes to order
 * tracking, and anything else opens ActivityMain. Each path finishes this activity.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;

import com.axprint.app.R;

public class ActivityShowLinks extends ActivityEnhanced {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_links);

        String data = getIntent().getDataString();

        if (data.contains("printshop://appback?R=BackToApp&Msg=")) {
            Intent i = new Intent(this, ActivityMain.class);
            i.putExtra("FRAGMENT", "FRAGMENT_PAYMENT");
            i.putExtra("URL_CALLBACK",data);
            startActivity(i);
            finish();
        } else if (data.toLowerCase().contains("profile")) {
            startActivity(new Intent(this, ActivityOrdersTracking.class));
            finish();
        } else {
            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
            finish();
        }
    }
}
