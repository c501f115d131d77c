package app.cropper;

import android.graphics.RectF;

import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropWindowMoveHandler;

/**
 * Holds the crop window rectangle and its size limits, and decides which move handler a touch
 * point gets.
 */
public final class CropWindowHelper {
    public final RectF cropWindowRect = new RectF();
    /**
     * Copy of the crop window rectangle handed out to callers
     */
    public final RectF cropWindowRectCopy = new RectF();
    /**
     * Minimum width of the crop window
     */
    public float minCropWindowWidth;
    /**
     * Minimum height of the crop window
     */
    public float minCropWindowHeight;
    /**
     * Minimum cropping result width
     */
    public float minCropResultWidth;
    /**
     * Minimum cropping result height
     */
    public float minCropResultHeight;
    /**
     * Maximum cropping result width
     */
    public float maxCropResultWidth;
    /**
     * Maximum cropping result height
     */
    public float maxCropResultHeight;
    /**
     * Maximum width that the cropping window can get to
     */
    public float maxCropWindowWidth;
    /**
     * Maximum height that the cropping window can get to
     */
    public float maxCropWindowHeight;
    /**
     * Scale factors of the shown image to the source image.
     **/
    public float aspectRatioY = 1;
    /**
     * Both scale factors default to 1, which makes result sizes equal to window sizes.
     */
    public float aspectRatioX = 1;

    /**
     * The hit area is a square, not a circle. Both axes must be within the radius, bounds
     * included.
     */
    public static boolean isInCornerRange(float x, float y, float targetX,
                                          float targetY, float targetRadius) {

        return Math.abs(x - targetX) <= targetRadius
                && Math.abs(y - targetY) <= targetRadius;
    }

    /**
     * The x bounds are strict, so points level with the ends do not match. Corner checks in
     * getRectMoveType cover those points first.
     */
    public static boolean isInHorizontalEdgeRange(float x, float y, float left,
                                                  float right, float targetY, float targetRadius) {

        return x > left && x < right
                && Math.abs(y - targetY) <= targetRadius;
    }

    public static boolean isInVerticalEdgeRange(float x, float y, float targetX,
                                                float top, float bottom, float targetRadius) {

        return Math.abs(x - targetX) <= targetRadius
                && y > top && y < bottom;
    }

    /**
     * Strict bounds, so a point exactly on an edge counts as outside.
     */
    public static boolean isInsideRect(float x, float y, float left,
                                       float top, float right, float bottom) {
        return x > left && x < right
                && y > top && y < bottom;
    }

    public final boolean isTooSmall() {
        return !this.isLargeEnough();
    }

    /**
     * Max height of the crop window, limited by the max crop result height.
     */
    public float getMaxCropWindowHeight() {
        // Turns the result limit into window units by dividing by the scale. For example, a result
        // height of 2000 at scale 4 gives 500; with a window max of 800 this returns 500. A scale
        // of 0 is float division, giving infinity or NaN, not an exception.
        return Math.min(maxCropWindowHeight, maxCropResultHeight / aspectRatioY);
    }

    /**
     * Max width of the crop window, limited by the max crop result width.
     */
    public float getMaxCropWindowWidth() {
        return Math.min(maxCropWindowWidth, maxCropResultWidth / aspectRatioX);
    }

    /**
     * Real minimum height limited due to min height of crop result.
     */
    public float getMinCropWindowHeight() {
        // For example, a minimum result height of 400 at scale 2 gives 200, and the larger of that
        // and the window minimum wins.
        return Math.max(minCropWindowHeight, minCropResultHeight / aspectRatioY);
    }

    /**
     * Real minimum width limited due to min width of crop result.
     */
    public float getMinCropWindowWidth() {
        return Math.max(minCropWindowWidth, minCropResultWidth / aspectRatioX);
    }

    /**
     * Returns null only when a rectangular window has no zone under the touch. The oval path
     * always yields a type.
     */
    public CropWindowMoveHandler getMoveHandler(float x, float y, float targetRadius, CropImageView.CropShape cropShape) {
        CropWindowMoveHandler.Type type;

        if (cropShape == CropImageView.CropShape.OVAL) {
            type = getOvalMoveType(x, y);

        } else {
            type = getRectMoveType(x, y, targetRadius);
        }
        return type != null ? new CropWindowMoveHandler(type, this, x, y) : null;
    }

    /**
     * Splits the window at 1/6 and 5/6 of each side into corner, edge and center bands. For
     * example, at width 600 and left 0, x < 100 is the left band and x >= 500 is the right band.
     * Points outside the window still fall into an outer band, so this never returns null.
     */
    public final CropWindowMoveHandler.Type getOvalMoveType(float x, float y) {
        float sideOneThird = cropWindowRect.width() / 6;
        float sideLeft = cropWindowRect.left;
        float sideCenterX = sideLeft + sideOneThird;
        float sideRight = cropWindowRect.left + cropWindowRect.width() / 6 * 5;

        float sideOneThirdY = cropWindowRect.height() / 6;
        float sideTop = cropWindowRect.top;
        float sideCenterY = sideTop + sideOneThirdY;
        float sideBottom = cropWindowRect.top + cropWindowRect.height() / 6 * 5;

        if (x < sideCenterX) {
            if (y < sideCenterY) { // TOP_LEFT
                return CropWindowMoveHandler.Type.TOP_LEFT;
            } else if (y < sideBottom) { // LEFT
                return CropWindowMoveHandler.Type.LEFT;
            } else { // BOTTOM_LEFT
                return CropWindowMoveHandler.Type.BOTTOM_LEFT;
            }
        } else if (x < sideRight) {
            if (y < sideCenterY) { // TOP
                return CropWindowMoveHandler.Type.TOP;
            } else if (y < sideBottom) { // CENTER
                return CropWindowMoveHandler.Type.CENTER;
            } else { // BOTTOM
                return CropWindowMoveHandler.Type.BOTTOM;
            }
        } else {
            if (y < sideCenterY) { // TOP_RIGHT
                return CropWindowMoveHandler.Type.TOP_RIGHT;
            } else if (y < sideBottom) { // RIGHT
                return CropWindowMoveHandler.Type.RIGHT;
            } else { // BOTTOM_RIGHT
                return CropWindowMoveHandler.Type.BOTTOM_RIGHT;
            }
        }
    }

    /**
     * Returns the same shared instance on every call. The next call overwrites it, so callers must
     * copy it if they need to keep it.
     */
    public RectF getCropWindowRectCopy() {
        cropWindowRectCopy.set(cropWindowRect);
        return cropWindowRectCopy;
    }

    /**
     * Order decides overlaps. Corners come first. Next, a window below the size threshold gives
     * its interior to CENTER, so edge zones that overlap it cannot block dragging. Then edges,
     * then the interior. A point outside every zone gives null.
     */
    public final CropWindowMoveHandler.Type getRectMoveType(float x, float y, float targetRadius) {
        CropWindowMoveHandler.Type moveType = null;

        // Note: corners are queried first.
        if (isInCornerRange(x, y, cropWindowRect.left, cropWindowRect.top, targetRadius)) { // Top Left Corner
            moveType = CropWindowMoveHandler.Type.TOP_LEFT;
        } else if (isInCornerRange(x, y, cropWindowRect.right, cropWindowRect.top, targetRadius)) { // Top Right Corner
            moveType = CropWindowMoveHandler.Type.TOP_RIGHT;
        } else if (isInCornerRange(x, y, cropWindowRect.left, cropWindowRect.bottom, targetRadius)) { // Bottom Left Corner
            moveType = CropWindowMoveHandler.Type.BOTTOM_LEFT;
        } else if (isInCornerRange(x, y, cropWindowRect.right, cropWindowRect.bottom, targetRadius)) { // Bottom Right Corner
            moveType = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.right, cropWindowRect.bottom) && isTooSmall()) { // Center - crop window is too small, center wins over edges
            moveType = CropWindowMoveHandler.Type.CENTER;
        } else if (isInHorizontalEdgeRange(x, y, cropWindowRect.left, cropWindowRect.right, cropWindowRect.top, targetRadius)) { // Top Edge
            moveType = CropWindowMoveHandler.Type.TOP;
        } else if (isInHorizontalEdgeRange(x, y, cropWindowRect.left, cropWindowRect.right, cropWindowRect.bottom, targetRadius)) { // Bottom Edge
            moveType = CropWindowMoveHandler.Type.BOTTOM;
        } else if (isInVerticalEdgeRange(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.bottom, targetRadius)) { // Left Edge
            moveType = CropWindowMoveHandler.Type.LEFT;
        } else if (isInVerticalEdgeRange(x, y, cropWindowRect.right, cropWindowRect.top, cropWindowRect.bottom, targetRadius)) { // Right Edge
            moveType = CropWindowMoveHandler.Type.RIGHT;
        } else if (isInsideRect(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.right, cropWindowRect.bottom) && !isTooSmall()) { // Center
            moveType = CropWindowMoveHandler.Type.CENTER;
        }

        return moveType;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    /**
     * Set the max width/height and scale factor of the shown image to original image to calculate
     * image parameters.
     *
     * @param maxWidth         the max width the image can get to
     * @param maxHeight        the max height the image can get to
     * @param aspectRatioX     the scale factor on X axis of shown image to the source Bitmap image
     * @param aspectRatioY the scale factor on Y axis of shown image to the source Bitmap image
     */
    public void setMaxSizeAndAspectRatio(float maxWidth, float maxHeight, float aspectRatioX, float aspectRatioY) {
        // Only stores the values. The max and min getters combine them with the result limits each
        // time they are called.
        this.maxCropWindowWidth = maxWidth;
        this.maxCropWindowHeight = maxHeight;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /**
     * @param options Crop window Restrictions .
     */
    public void setOptions(CropImageOptions options) {
        minCropWindowWidth = options.minCropWindowWidth;
        minCropWindowHeight = options.minCropWindowHeight;
        minCropResultWidth = options.minCropResultWidth;
        minCropResultHeight = options.minCropResultHeight;
        maxCropResultWidth = options.maxCropResultWidth;
        maxCropResultHeight = options.maxCropResultHeight;
    }

    /**
     * The int sizes are widened to float. They replace the values taken from setOptions.
     */
    public void setMaxCropResultSize(int maxCropResultWidth, int maxCropResultHeight) {
        this.maxCropResultWidth = maxCropResultWidth;
        this.maxCropResultHeight = maxCropResultHeight;
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = minCropResultWidth;
        this.minCropResultHeight = minCropResultHeight;
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
    }

    /**
     * Uses a fixed threshold of 100 in the rectangle's own units on both axes. Exactly 100 counts
     * as large enough.
     */
    public boolean isLargeEnough() {
        return !(cropWindowRect.width() < 100)
                && !(cropWindowRect.height() < 100);
    }



}
