/*
 * Shows and hides a loading overlay built from an image, a text label and a container layout found
 * in a given view. The constructor binds the three views and sets the container's background to
 * white. With LOADING_TRANSPARENCY_FULL the white is opaque, and with LOADING_TRANSPARENCY_HALF it
 * has 0x80 alpha. startLoading shows the overlay with a message and starts the animation from
 * R.anim.loading_anim. endLoading clears that animation and hides the container.
 */
package handlers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axprint.app.R;

public class HandlerLoading {

    public Context context;
    public final static int LOADING_TRANSPARENCY_HALF = 80;
    public final static int LOADING_TRANSPARENCY_FULL = 81;

    public ImageView loadingImage;
    public TextView loadingText;
    public LinearLayout loadingLayout;

    public HandlerLoading(Context _context, View _view, int _loadingTransparency) {
        context = _context;

        bindViews(_view);

        // Any other transparency value leaves the layout's background as it is.
        if (_loadingTransparency == LOADING_TRANSPARENCY_FULL)
            loadingLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        else if (_loadingTransparency == LOADING_TRANSPARENCY_HALF)
            loadingLayout.setBackgroundColor(Color.parseColor("#80ffffff"));
    }

    /**
     * The given view must contain imgLoading, txtLoading and linearLoading, because every other
     * method works through these fields.
     */
    public final void bindViews(View _view) {
        loadingImage = _view.findViewById(R.id.imgLoading);
        loadingText = _view.findViewById(R.id.txtLoading);
        loadingLayout = _view.findViewById(R.id.linearLoading);
    }

    public final void startLoadingAnimation() {

        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        loadingImage.startAnimation(myAnim);

    }

    public final void stopLoadingAnimation() {
        loadingImage.clearAnimation();
    }

    public void endLoading() {

        stopLoadingAnimation();
        // GONE makes the overlay take no layout space. The text's own visibility is not reset
        // here, but startLoading sets it again.
        loadingLayout.setVisibility(View.GONE);

    }

    public void startLoading(String str) {
        loadingImage.setImageResource(R.drawable.ic_loading);
        loadingText.setText(str);
        loadingText.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

}
