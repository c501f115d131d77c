/*
 * Glide target that puts the loaded bitmap into its image view, then hides the loading view of the
 * loader's CustomElementImage and makes the loader's button visible.
 */
package activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class PageImageTarget extends BitmapImageViewTarget {

    public final PageImageLoader loader;

    public PageImageTarget(PageImageLoader pageImageLoader, ImageView image) {

        super(image);

        this.loader = pageImageLoader;

    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation)
    {
        // The superclass call sets the bitmap on the view first, so the button is revealed already
        // showing the image.
        super.onResourceReady(resource, glideAnimation);

        loader.image.getLoading().hide();
        loader.image.getLoading().setVisibility(View.GONE);
        loader.button.setVisibility(View.VISIBLE);

    }
}
