package activities;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import application.G;

import com.bumptech.glide.Glide;

import controllers.CustomElementImage;

import java.io.ByteArrayOutputStream;

/**
 * Shows a bitmap as a button thumbnail through Glide by re-encoding it as JPEG bytes.
 */
public class ThumbnailLoader implements Runnable {

    public final ImageButton button;
    public final CustomElementImage image;
    public final Bitmap bitmap;

    public ThumbnailLoader(ActivitySinglePageProductDetails activity, Bitmap bitmap, ImageButton button, CustomElementImage image) {
        this.bitmap = bitmap;
        this.button = button;
        this.image = image;
    }

    @Override
    public void run() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Quality 100 keeps the JPEG as close to the source as the format allows; the whole image
        // is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // Glide keeps its request in the view tag and rejects views carrying another tag, so any
        // earlier tag is cleared first.
        button.setTag(null);
        button.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(G.context)
                .load(stream.toByteArray())
                .asBitmap()
                .into(new ThumbnailTarget(this, button));
    }
}
