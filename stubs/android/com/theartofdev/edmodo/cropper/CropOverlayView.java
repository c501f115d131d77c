// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropOverlayView, written from
// this app's calls (app.cropper.CropAnimation uses getCropWindowRect, setCropWindowRect and
// setBounds); the window itself is kept by the app's own app.cropper.CropWindowHelper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.cropper.CropWindowHelper;

/**
 * Draws the crop window over the image, dims the rest, and lets the user drag the window's
 * corners, edges and center. All coordinates are the view's.
 */
public class CropOverlayView extends View {

    private final CropWindowHelper cropWindowHelper = new CropWindowHelper();
    /**
     * The image's four corners in view coordinates, x,y clockwise from top-left.
     */
    private final float[] boundsPoints = new float[8];
    /**
     * The rectangle the image's corners span.
     */
    private final RectF calcBounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final float touchRadius;
    private int viewWidth;
    private int viewHeight;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    private CropWindowMoveHandler moveHandler;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropWindowHelper.setOptions(new CropImageOptions());
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        backgroundPaint.setColor(Color.argb(119, 0, 0, 0));
    }

    /**
     * The crop window. The returned rectangle is reused by the next call; copy it to keep it.
     */
    public RectF getCropWindowRect() {
        return cropWindowHelper.getCropWindowRectCopy();
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowHelper.setCropWindowRect(rect);
        invalidate();
    }

    /**
     * Sets the image's corners (x,y clockwise from top-left) and the view's size.
     */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        System.arraycopy(boundsPoints, 0, this.boundsPoints, 0, 8);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        calcBounds.set(
                Math.min(Math.min(boundsPoints[0], boundsPoints[2]), Math.min(boundsPoints[4], boundsPoints[6])),
                Math.min(Math.min(boundsPoints[1], boundsPoints[3]), Math.min(boundsPoints[5], boundsPoints[7])),
                Math.max(Math.max(boundsPoints[0], boundsPoints[2]), Math.max(boundsPoints[4], boundsPoints[6])),
                Math.max(Math.max(boundsPoints[1], boundsPoints[3]), Math.max(boundsPoints[5], boundsPoints[7])));
    }

    /**
     * Sets the largest window size and the bitmap pixels per view pixel on each axis, which turn
     * the result size limits into window sizes.
     */
    public void setCropWindowLimits(float maxWidth, float maxHeight, float scaleFactorWidth, float scaleFactorHeight) {
        cropWindowHelper.setMaxSizeAndAspectRatio(maxWidth, maxHeight, scaleFactorWidth, scaleFactorHeight);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /**
     * This is always RECTANGLE here because nothing sets it. The library's overlay has a setter
     * and draws an oval window for OVAL.
     */
    public CropImageView.CropShape getCropShape() {
        return cropShape;
    }

    /**
     * Makes the window the largest one of the aspect ratio (when fixed) centered in the image, or
     * the whole image.
     */
    public void resetCropWindowRect() {
        // The window starts on the full image bounds or the full aspect-ratio fit, with no
        // padding. The library's overlay insets its initial window from the image edges by its
        // options' initial padding ratio.
        RectF rect = new RectF(calcBounds);
        if (fixAspectRatio && calcBounds.height() > 0) {
            float aspectRatio = (float) aspectRatioX / aspectRatioY;
            if (calcBounds.width() / calcBounds.height() > aspectRatio) {
                float width = calcBounds.height() * aspectRatio;
                rect.left = calcBounds.centerX() - width / 2;
                rect.right = rect.left + width;
            } else {
                float height = calcBounds.width() / aspectRatio;
                rect.top = calcBounds.centerY() - height / 2;
                rect.bottom = rect.top + height;
            }
        }
        setCropWindowRect(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = cropWindowHelper.getCropWindowRectCopy();
        if (rect.isEmpty()) {
            return;
        }
        // Only the area outside the window is dimmed and the border drawn. The library's overlay
        // also draws corner marks and, when set, guidelines.
        canvas.drawRect(calcBounds.left, calcBounds.top, calcBounds.right, rect.top, backgroundPaint);
        canvas.drawRect(calcBounds.left, rect.bottom, calcBounds.right, calcBounds.bottom, backgroundPaint);
        canvas.drawRect(calcBounds.left, rect.top, rect.left, rect.bottom, backgroundPaint);
        canvas.drawRect(rect.right, rect.top, calcBounds.right, rect.bottom, backgroundPaint);
        canvas.drawRect(rect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveHandler = cropWindowHelper.getMoveHandler(event.getX(), event.getY(), touchRadius, cropShape);
                if (moveHandler == null) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveHandler == null) {
                    return false;
                }
                RectF rect = new RectF(cropWindowHelper.getCropWindowRectCopy());
                moveHandler.move(rect, event.getX(), event.getY(), calcBounds, fixAspectRatio,
                        (float) aspectRatioX / aspectRatioY);
                setCropWindowRect(rect);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveHandler == null) {
                    return false;
                }
                moveHandler = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }
}
