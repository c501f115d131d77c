/*
 * Shows a contact screen with a header image and three buttons that open a messaging link, the
 * phone dialer or an email chooser. All three buttons share one click listener that switches on
 * the view id. The header height is set to G.screenWidth / 2 using integer division, so 1081 gives
 * 540.
 */
package activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

public class ActivityContactUs extends ActivityEnhanced
{
    public FrameLayout holderLayout;
    public ImageView imageHeader;
    public Button telegramButton;
    public Button phoneButton;
    public Button emailButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        CustomActionBar.notifyActionBar();

        // find components
        holderLayout = findViewById(R.id.layHolder);
        imageHeader = findViewById(R.id.imgHeader);
        telegramButton = findViewById(R.id.btnTelegram);
        phoneButton = findViewById(R.id.btnPhone);
        emailButton = findViewById(R.id.btnEmail);

        // set custom font
        G.overrideFonts(G.context, holderLayout, "iran_sans");

        // set image height
        imageHeader.getLayoutParams().height = G.screenWidth / 2;

        // set on buttons click listener
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(((Button) v).getId())
                {
                    case R.id.btnTelegram:
                    {
                        // Passes the link, the Telegram app package name and the same link again
                        // as the fallback argument.
                        AppConfig.openIntentOrSite(G.currentActivity
                                , Uri.parse("https://t.me/example_support"), "org.telegram.messenger"
                                , "https://t.me/example_support");

                        break;
                    }
                    case R.id.btnPhone:
                    {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call, so no call permission is needed.
                        Intent intentPhoneCall = new Intent(Intent.ACTION_DIAL);
                        intentPhoneCall.setData(Uri.parse("tel:5550100"));
                        startActivity(intentPhoneCall);

                        break;
                    }
                    case R.id.btnEmail:
                    {
                        // send email
                        Intent intentEmail = new Intent(Intent.ACTION_SENDTO
                                , Uri.fromParts("mailto","support@contact.example", null));

                        // ACTION_SENDTO with a mailto URI limits the choices to email apps; the
                        // subject and body start empty, and the chooser is titled with the
                        // contact-us string.
                        intentEmail.putExtra(Intent.EXTRA_SUBJECT, "");
                        intentEmail.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intentEmail, getResources().getString(R.string.axprint_contact_us)));

                        break;
                    }
                }
            }
        };
        telegramButton.setOnClickListener(onClickListener);
        phoneButton.setOnClickListener(onClickListener);
        emailButton.setOnClickListener(onClickListener);
    }
}
