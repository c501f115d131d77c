/*
 * Splash screen: applies the app font to the layout and fills the version label from the installed
 * package's versionName. After a fixed 1000 ms delay it opens ActivityMain and finishes itself, so
 * it does not stay in the back stack.
 */
package activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import application.G;

import com.axprint.app.R;

public class ActivitySplashScreen extends ActivityEnhanced {

    ImageView logoImage;
    TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ViewGroup holderLayout = (ViewGroup) findViewById(R.id.layHolder);
        versionText = (TextView) findViewById(R.id.txtVersion);
        logoImage = (ImageView) findViewById(R.id.imgLogo);


        G.overrideFonts(G.context, holderLayout, "iran_sans");

        try {
            versionText.setText(getString(R.string.axprint_version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setVisibility(View.GONE);
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(G.currentActivity, ActivityMain.class);
                startActivity(i);
                finish();
            }
        }, 1000);
    }

    /**
     * Runs the fade_in_200ms animation on the logo; stopLoadingAnimation clears it.
     */
    public void startLoadingAnimation() {
        Animation anim = AnimationUtils.loadAnimation(G.context, R.anim.fade_in_200ms);
        logoImage.startAnimation(anim);
    }

    public void stopLoadingAnimation() {
        logoImage.clearAnimation();
    }
}
