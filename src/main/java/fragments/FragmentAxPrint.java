/*
 * Shows an about screen with the app version and buttons that open other pages. About and terms
 * replace the current fragment through G.selectFragment. Contact starts ActivityContactUs. The
 * three social buttons hand an app URI, a package name and a web address to
 * AppConfig.openIntentOrSite. Each time the view is created, the screen stores its tag in G and
 * refreshes the custom action and navigation bars.
 */
package fragments;

import activities.ActivityContactUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

public class FragmentAxPrint extends Fragment {

    public Button aboutUsButton, contactUsButton, termsButton, facebookButton, telegramButton, instagramButton;

    public TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_axprint, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records this fragment's tag in the shared G field, as the address list sheet also does
        // when its view is created.
        G.currentFragmentTag = getTag();

        // Runs on every view creation, including when the fragment's view is rebuilt after coming
        // back from the back stack, so the bars match this screen again.
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        aboutUsButton = view.findViewById(R.id.btnAboutUs);
        contactUsButton = view.findViewById(R.id.btnContactUs);
        termsButton = view.findViewById(R.id.btnTermOfUse);

        facebookButton = view.findViewById(R.id.btnFaceBook);
        telegramButton = view.findViewById(R.id.btnTelegram);
        instagramButton = view.findViewById(R.id.btnInstagram);

        versionText = view.findViewById(R.id.txtVersion);
        // The version label is filled from AppConfig each time the view is built.
        versionText.setText(AppConfig.getVersionName());

        // One listener serves all six buttons and branches on the clicked view's id; the Button
        // cast holds because only buttons are registered with it.
        View.OnClickListener buttonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (((Button) v).getId()) {
                    case R.id.btnAboutUs:{
                        // About and terms stay inside the current activity by swapping fragments
                        // under a tag, while contact opens a separate activity from
                        // G.currentActivity.
                        G.selectFragment( new FragmentAboutUs(), "FRAGMENT_ABOUT_US");
                        break;
                    }
                    case R.id.btnContactUs:{
                        Intent intent = new Intent(G.currentActivity, ActivityContactUs.class);
                        G.currentActivity.startActivity(intent);
                        break;
                    }
                    case R.id.btnTermOfUse:{
                        G.selectFragment( new FragmentTermOfUse(), "FRAGMENT_TERM_OF_USE");
                        break;
                    }
                    case R.id.btnInstagram:{
                        // Each social case passes an app URI, the app's package name and a web
                        // url; only for Instagram does the URI differ from the url, by the "_u"
                        // path segment.
                        String uriString = "http://instagram.com/_u/exampleshop";
                        String packageName = "com.instagram.android";
                        String url = "http://instagram.com/exampleshop";
                        AppConfig.openIntentOrSite(getActivity(), Uri.parse(uriString), packageName, url);
                        break;
                    }
                    case R.id.btnTelegram:{
                       String uriString = "http://telegram.me/exampleshop";
                        String packageName ="org.telegram.messenger";
                        String url = "http://telegram.me/exampleshop";
                        AppConfig.openIntentOrSite(getActivity(), Uri.parse(uriString), packageName, url);
                        break;
                    }
                    case R.id.btnFaceBook:{
                        String uriString = "https://www.facebook.com/exampleshop";
                        String packageName = "com.facebook.katana";
                        String url = "https://www.facebook.com/exampleshop";
                        AppConfig.openIntentOrSite(getActivity(), Uri.parse(uriString), packageName, url);
                        break;
                    }
                }
            }
        };

        // Every button shares the same listener, so a new button needs both a case in the switch
        // and a registration here.
        aboutUsButton.setOnClickListener(buttonsListener);
        contactUsButton.setOnClickListener(buttonsListener);
        termsButton.setOnClickListener(buttonsListener);
        facebookButton.setOnClickListener(buttonsListener);
        telegramButton.setOnClickListener(buttonsListener);
        instagramButton.setOnClickListener(buttonsListener);
    }
}
