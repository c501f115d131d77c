/*
 * Re-encodes a bitmap as JPEG at quality 100 into a byte array, and has Glide decode those bytes
 * as a bitmap into an image button with center-crop scaling. The load goes to a ThumbnailTarget
 * holding this loader, which hides the image's loading indicator and shows the button once the
 * bitmap is ready. Both constructors store only the bitmap, button and image, and run must be
 * called on the main thread because Glide's into requires it.
 */
package activities;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import application.G;

import com.bumptech.glide.Glide;

import controllers.CustomElementImage;

import java.io.ByteArrayOutputStream;

public class ThumbnailLoader implements Runnable
{
    public final Bitmap bitmap;
    public final ImageButton button;
    public final CustomElementImage image;

    public ThumbnailLoader(ActivityCalendarPageDetails caller, Bitmap bitmap, ImageButton button, CustomElementImage image)
    {
        this.bitmap = bitmap;
        this.button = button;
        this.image = image;
    }

    public ThumbnailLoader(ActivitySinglePageProductDetails activity, Bitmap bitmap, ImageButton button, CustomElementImage image) {
        this.bitmap = bitmap;
        this.button = button;
        this.image = image;
    }

    @Override
    public void run()
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        // The button's tag is cleared before Glide loads into the button.
        button.setTag(null);

        button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading the bytes with asBitmap makes Glide deliver a Bitmap, which is the resource type
        // ThumbnailTarget accepts.
        Glide.with(G.context).load(byteStream.toByteArray()).asBitmap().into(new ThumbnailTarget(this, button));
    }
}
