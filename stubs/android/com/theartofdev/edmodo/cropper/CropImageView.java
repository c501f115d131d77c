// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView, written from
// this app's calls (fragments.FragmentCrop and its loaders): shows a bitmap under a crop window of
// the set aspect ratio and gives the window's corners in the bitmap's pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The bitmap is fitted and centered in the view; the crop window lies over it. Usable from XML
 * layouts.
 */
public class CropImageView extends FrameLayout {

    /**
     * Shape of the crop window.
     */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    private final ImageView imageView;
    private final CropOverlayView cropOverlayView;
    /**
     * Maps bitmap pixels to view coordinates.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix imageInverseMatrix = new Matrix();
    private Bitmap bitmap;
    private boolean multiTouchEnabled;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * The crop-specific XML attributes are ignored here, and only FrameLayout's own attributes are
     * read. The library's constructor, unlike this one, reads its own styled attributes, such as
     * aspect ratio and crop shape, into its options.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropOverlayView = new CropOverlayView(context);
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows bitmap and puts the crop window back to its largest centered size.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        applyImageMatrix(true);
    }

    /**
     * Fixes the crop window at aspectRatioX : aspectRatioY and resets it to its largest centered
     * size.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        cropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropOverlayView.setFixedAspectRatio(true);
        cropOverlayView.resetCropWindowRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        if (cropOverlayView.isFixAspectRatio() != fixAspectRatio) {
            cropOverlayView.setFixedAspectRatio(fixAspectRatio);
            cropOverlayView.resetCropWindowRect();
        }
    }

    /**
     * Kept for the caller; the stand-in's window is only dragged with one finger.
     */
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    /**
     * The crop window's corners in the shown bitmap's pixels, x,y clockwise from top-left
     * (top-left, top-right, bottom-right, bottom-left), kept within the bitmap.
     */
    public float[] getCropPoints() {
        RectF rect = new RectF(cropOverlayView.getCropWindowRect());
        float[] points = {
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
        imageInverseMatrix.mapPoints(points);
        if (bitmap != null) {
            for (int i = 0; i < points.length; i += 2) {
                points[i] = Math.max(0, Math.min(bitmap.getWidth(), points[i]));
                points[i + 1] = Math.max(0, Math.min(bitmap.getHeight(), points[i + 1]));
            }
        }
        return points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyImageMatrix(false);
    }

    /**
     * Fits the bitmap into the view (at its own size while the view has none yet) and hands the
     * image bounds to the overlay. The crop window is reset, or kept on the same bitmap pixels.
     */
    private void applyImageMatrix(boolean resetCropWindow) {
        if (bitmap == null) {
            return;
        }
        float[] windowPoints = null;
        if (!resetCropWindow && !cropOverlayView.getCropWindowRect().isEmpty()) {
            windowPoints = getCropPoints();
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width = getWidth() > 0 ? getWidth() : bitmapWidth;
        int height = getHeight() > 0 ? getHeight() : bitmapHeight;
        float scale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);

        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((width - bitmapWidth * scale) / 2, (height - bitmapHeight * scale) / 2);
        imageMatrix.invert(imageInverseMatrix);
        imageView.setImageMatrix(imageMatrix);

        float[] boundsPoints = {
                0, 0,
                bitmapWidth, 0,
                bitmapWidth, bitmapHeight,
                0, bitmapHeight
        };
        imageMatrix.mapPoints(boundsPoints);
        cropOverlayView.setBounds(boundsPoints, width, height);
        cropOverlayView.setCropWindowLimits(width, height, 1 / scale, 1 / scale);

        if (windowPoints != null) {
            imageMatrix.mapPoints(windowPoints);
            cropOverlayView.setCropWindowRect(new RectF(windowPoints[0], windowPoints[1], windowPoints[4], windowPoints[5]));
        } else {
            cropOverlayView.resetCropWindowRect();
        }
    }
}
