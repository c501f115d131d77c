/*
 * Runs on the worker thread that FragmentCrop starts. It loads the item's bitmap from its image
 * path, then queues ImageFitter on the UI thread and AspectRatioApplier on the crop view. Both of
 * these read that loaded bitmap.
 */
package fragments;

import application.G;

import helpers.PandaStudioHelperFile;

public class CropLoader implements Runnable {

    public final FragmentCrop fragment;
    public final int aspectRatioX;
    public final int aspectRatioY;

    public CropLoader(FragmentCrop fragment, int aspectRatioX, int aspectRatioY) {
        this.fragment = fragment;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;

    }

    @Override
    public void run() {
        fragment.setBitmap(PandaStudioHelperFile.getBitmapFromUrl(fragment.getItem().getImagePath()));

        G.currentActivity.runOnUiThread(new ImageFitter(this));

        fragment.getCropView().post(new AspectRatioApplier(this));
    }
}
