/*
 * Glide bitmap target that first lets the superclass set the decoded bitmap on the view, then
 * hides the loader's loading indicator and makes the loader's button visible.
 */
package activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ThumbnailTarget extends BitmapImageViewTarget
{
    public final ThumbnailLoader loader;

    public ThumbnailTarget(ThumbnailLoader loader, ImageView view)
    {
        super(view);
        this.loader = loader;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
    {
        // The superclass call puts the bitmap on the view first, so the button becomes visible
        // with the image already in place.
        super.onResourceReady(resource, glideAnimation);
        loader.image.getLoading().hide();
        // After hide(), visibility is also set to GONE so the indicator takes no layout space.
        loader.image.getLoading().setVisibility(View.GONE);
        loader.button.setVisibility(View.VISIBLE);
    }
}
