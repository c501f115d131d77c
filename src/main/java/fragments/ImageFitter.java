/*
 * Chooses how the loaded bitmap is shown. If both its sides fit the default display, scale becomes
 * 1 and the full bitmap is shown. Otherwise a copy divided by the current scale is shown and
 * downscaled is set.
 */
package fragments;

import android.graphics.Bitmap;

public class ImageFitter implements Runnable {

    public final CropLoader loader;

    public ImageFitter(CropLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.fragment.getBitmap().getWidth() <= loader.fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth()
                && loader.fragment.getBitmap().getHeight() <= loader.fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight()) {

            loader.fragment.setScale(1);

            loader.fragment.getCropView().setImageBitmap(loader.fragment.getBitmap());

            loader.fragment.setDownscaled(false);
        } else {
            // The division is integer: with scale 3, a 4000x3000 bitmap shows as 1333x1000,
            // filtered for smoother scaling.
            loader.fragment.getCropView().setImageBitmap(Bitmap.createScaledBitmap(loader.fragment.getBitmap(
                    ), loader.fragment.getBitmap().getWidth() / loader.fragment.getScale(),
                    loader.fragment.getBitmap().getHeight() / loader.fragment.getScale(), true
            ));

            loader.fragment.setDownscaled(true);
        }
    }
}
