// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageOptions, written
// from this app's calls (app.cropper.CropWindowHelper.setOptions reads these fields).
package com.theartofdev.edmodo.cropper;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size limits of the crop window. Window sizes are in view pixels, result sizes in bitmap pixels.
 */
public class CropImageOptions {

    /**
     * Smallest width the crop window can be dragged to.
     */
    public int minCropWindowWidth;
    /**
     * Smallest height the crop window can be dragged to.
     */
    public int minCropWindowHeight;
    /**
     * Smallest width of the cropped part of the bitmap.
     */
    public int minCropResultWidth;
    /**
     * Smallest height of the cropped part of the bitmap.
     */
    public int minCropResultHeight;
    /**
     * Largest width of the cropped part of the bitmap.
     */
    public int maxCropResultWidth;
    /**
     * Largest height of the cropped part of the bitmap.
     */
    public int maxCropResultHeight;

    /**
     * A 42dp smallest window, a 40 pixel smallest result and no real upper limit.
     */
    public CropImageOptions() {
        int minWindow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                Resources.getSystem().getDisplayMetrics());
        minCropWindowWidth = minWindow;
        minCropWindowHeight = minWindow;
        minCropResultWidth = 40;
        minCropResultHeight = 40;
        maxCropResultWidth = 99999;
        maxCropResultHeight = 99999;
    }
}
