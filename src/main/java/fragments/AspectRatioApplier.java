/*
 * Sets the crop view's fixed aspect ratio once the bitmap is loaded, and records in the fragment
 * whether the ratio counts as swapped. For the five listed action values, the item's X:Y ratio is
 * applied as given.
 */
package fragments;

import application.G;

public class AspectRatioApplier implements Runnable {
    public final CropLoader loader;

    public AspectRatioApplier(CropLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        int action = G.action;
        if (action == G.ACTION_CHASIS || action == G.ACTION_MAGNET
                || action == G.ACTION_PHOTO_BOOK || action == G.ACTION_CALENDAR
                || action == G.ACTION_FRAME) {
            loader.fragment.getCropView().setAspectRatio(loader.aspectRatioX, loader.aspectRatioY);
            loader.fragment.setRatioSwapped(true);
        } else {
            // For other actions, a landscape bitmap gets Y:X so the box follows the image: a
            // 3000x2000 bitmap with a 2:3 item gets 3:2.
            if (loader.fragment.getBitmap().getWidth() > loader.fragment.getBitmap().getHeight()) {
                loader.fragment.getCropView().setAspectRatio(loader.aspectRatioY, loader.aspectRatioX);
                loader.fragment.setRatioSwapped(true);
            } else {
                loader.fragment.getCropView().setAspectRatio(loader.aspectRatioX, loader.aspectRatioY);
                loader.fragment.setRatioSwapped(false);
            }
        }
    }
}
