package activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ThumbnailTarget extends BitmapImageViewTarget {

    public final ThumbnailLoader loader;

    public ThumbnailTarget(ThumbnailLoader loader, ImageView view) {
        super(view);

        this.loader = loader;
    }

    /**
     * Once the bitmap is set on the view, the loading indicator is removed from layout and the
     * button is shown.
     */
    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {

        super.onResourceReady(bitmap, anim);

        loader.image.getLoading().hide();
        loader.image.getLoading().setVisibility(View.GONE);

        loader.button.setVisibility(View.VISIBLE);
    }
}
