// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.activity.ImagePicker,
// written from this app's calls: the builder that starts ImagePickerActivity.
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the picker's settings and starts it for a result. The result intent holds the picked
 * images as the ParcelableArrayList extra "selectedImages" and the status as the int extra
 * "action".
 */
public class ImagePicker {

    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_FOLDER_MODE = "folderMode";
    public static final String EXTRA_IMAGE_TITLE = "imageTitle";
    public static final String EXTRA_MULTI = "multi";
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_IMAGE_DIRECTORY = "imageDirectory";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    public static final String EXTRA_ACTION = "action";

    private final Activity activity;
    private int status;
    private boolean folderMode;
    private String imageTitle;
    private boolean multi;
    private int limit = Integer.MAX_VALUE;
    private boolean showCamera = true;
    private String imageDirectory;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * A value handed back unchanged as the result's "action".
     */
    public ImagePicker status(int status) {
        this.status = status;
        return this;
    }

    /**
     * Whether the picker first lists the device folders.
     */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker imageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    /**
     * Lets the user pick several images; without it one tap picks one image.
     */
    public ImagePicker multi() {
        this.multi = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Kept for the caller; the stand-in offers no camera.
     */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * Kept for the caller; where camera shots would be saved.
     */
    public ImagePicker imageDirectory(String imageDirectory) {
        this.imageDirectory = imageDirectory;
        return this;
    }

    /**
     * Opens the picker; its result arrives in the activity's onActivityResult with requestCode.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        intent.putExtra(EXTRA_IMAGE_TITLE, imageTitle);
        intent.putExtra(EXTRA_MULTI, multi);
        intent.putExtra(EXTRA_LIMIT, limit);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_IMAGE_DIRECTORY, imageDirectory);
        activity.startActivityForResult(intent, requestCode);
    }
}
