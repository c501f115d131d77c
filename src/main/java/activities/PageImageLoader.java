/*
 * Re-encodes a bitmap as JPEG at quality 100 and has Glide load those bytes into an image button.
 * Glide delivers the result to a PageImageTarget, which reads this loader's image and button to
 * hide the loading indicator and show the button once the bitmap is set.
 */
package activities;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import application.G;

import com.bumptech.glide.Glide;

import controllers.CustomElementImage;

import java.io.ByteArrayOutputStream;

public class PageImageLoader implements Runnable {

    public final Bitmap bitmap;

    public final ImageButton button;

    public final CustomElementImage image;

    public PageImageLoader(ActivityPhotobookPageDetails parent, Bitmap bitmap, ImageButton button, CustomElementImage image)
    {
        this.bitmap = bitmap;
        this.button = button;
        this.image = image;
    }

    @Override
    public void run()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        button.setTag(null);
        // The button switches to CENTER_CROP before Glide fills it, so the loaded bitmap fills the
        // button and is cropped to fit.
        button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide
                .with(G.context)
                .load(out.toByteArray())
                .asBitmap()
                .into(new PageImageTarget(this, button));
    }

}
