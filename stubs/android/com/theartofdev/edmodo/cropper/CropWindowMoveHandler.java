// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropWindowMoveHandler,
// written from this app's calls (app.cropper.CropWindowHelper.getMoveHandler makes it).
package com.theartofdev.edmodo.cropper;

import android.graphics.PointF;
import android.graphics.RectF;

import app.cropper.CropWindowHelper;

/**
 * Moves or resizes the crop window while one corner, edge or the center is dragged, keeping it
 * inside the image bounds, within the helper's size limits and, when fixed, at the aspect ratio.
 */
public final class CropWindowMoveHandler {

    /**
     * The part of the crop window being dragged.
     */
    public enum Type {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        CENTER
    }

    private final Type type;
    private final float minCropWidth;
    private final float minCropHeight;
    private final float maxCropWidth;
    private final float maxCropHeight;
    /**
     * Distance from the touch to the dragged edge, corner or center, so it keeps its place under
     * the finger.
     */
    private final PointF touchOffset = new PointF();

    /**
     * @param type             the part of the window the touch is on
     * @param cropWindowHelper holds the current window and its size limits
     * @param touchX           x of the touch down
     * @param touchY           y of the touch down
     */
    public CropWindowMoveHandler(Type type, CropWindowHelper cropWindowHelper, float touchX, float touchY) {
        this.type = type;
        minCropWidth = cropWindowHelper.getMinCropWindowWidth();
        minCropHeight = cropWindowHelper.getMinCropWindowHeight();
        maxCropWidth = cropWindowHelper.getMaxCropWindowWidth();
        maxCropHeight = cropWindowHelper.getMaxCropWindowHeight();
        calculateTouchOffset(cropWindowHelper.getCropWindowRectCopy(), touchX, touchY);
    }

    /**
     * Updates rect for a drag to x,y.
     *
     * @param rect             the crop window, changed in place
     * @param bounds           the image's bounds in the same (view) coordinates
     * @param fixedAspectRatio whether width / height must stay at aspectRatio
     * @param aspectRatio      width / height of the window when fixed
     */
    public void move(RectF rect, float x, float y, RectF bounds, boolean fixedAspectRatio, float aspectRatio) {
        // Edges never snap to the image bounds here. The library's move also takes the view size
        // and a snap margin, and it pulls an edge that comes within that margin onto the bounds.
        float adjX = x + touchOffset.x;
        float adjY = y + touchOffset.y;

        if (type == Type.CENTER) {
            moveCenter(rect, adjX, adjY, bounds);
        } else if (fixedAspectRatio) {
            resizeFixed(rect, adjX, adjY, bounds, aspectRatio);
        } else {
            resizeFree(rect, adjX, adjY, bounds);
        }
    }

    private void calculateTouchOffset(RectF rect, float touchX, float touchY) {
        float gripX = touchX;
        float gripY = touchY;
        switch (type) {
            case TOP_LEFT:
                gripX = rect.left;
                gripY = rect.top;
                break;
            case TOP_RIGHT:
                gripX = rect.right;
                gripY = rect.top;
                break;
            case BOTTOM_LEFT:
                gripX = rect.left;
                gripY = rect.bottom;
                break;
            case BOTTOM_RIGHT:
                gripX = rect.right;
                gripY = rect.bottom;
                break;
            case LEFT:
                gripX = rect.left;
                break;
            case TOP:
                gripY = rect.top;
                break;
            case RIGHT:
                gripX = rect.right;
                break;
            case BOTTOM:
                gripY = rect.bottom;
                break;
            case CENTER:
                gripX = rect.centerX();
                gripY = rect.centerY();
                break;
        }
        touchOffset.set(gripX - touchX, gripY - touchY);
    }

    /**
     * Moves the window so its center follows x,y, stopping at the bounds.
     */
    private static void moveCenter(RectF rect, float x, float y, RectF bounds) {
        float dx = x - rect.centerX();
        float dy = y - rect.centerY();
        if (rect.left + dx < bounds.left) {
            dx = bounds.left - rect.left;
        }
        if (rect.right + dx > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.top + dy < bounds.top) {
            dy = bounds.top - rect.top;
        }
        if (rect.bottom + dy > bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        rect.offset(dx, dy);
    }

    /**
     * Moves the dragged edges to x and y, each kept within the bounds and the size limits.
     */
    private void resizeFree(RectF rect, float x, float y, RectF bounds) {
        if (movesLeft()) {
            rect.left = clamp(x, Math.max(bounds.left, rect.right - maxCropWidth), rect.right - minCropWidth);
        } else if (movesRight()) {
            rect.right = clamp(x, rect.left + minCropWidth, Math.min(bounds.right, rect.left + maxCropWidth));
        }
        if (movesTop()) {
            rect.top = clamp(y, Math.max(bounds.top, rect.bottom - maxCropHeight), rect.bottom - minCropHeight);
        } else if (movesBottom()) {
            rect.bottom = clamp(y, rect.top + minCropHeight, Math.min(bounds.bottom, rect.top + maxCropHeight));
        }
    }

    /**
     * Resizes at the aspect ratio. A corner drag keeps the opposite corner in place and follows
     * the axis the touch went farther along; an edge drag keeps the opposite edge and the window's
     * center line, and stays inside the bounds.
     */
    private void resizeFixed(RectF rect, float x, float y, RectF bounds, float aspectRatio) {
        float minWidth = Math.max(minCropWidth, minCropHeight * aspectRatio);
        float maxWidth = Math.min(maxCropWidth, maxCropHeight * aspectRatio);

        if (type == Type.LEFT || type == Type.RIGHT) {
            float anchorX = type == Type.LEFT ? rect.right : rect.left;
            float availableWidth = type == Type.LEFT ? anchorX - bounds.left : bounds.right - anchorX;
            float wanted = type == Type.LEFT ? anchorX - x : x - anchorX;
            float width = clamp(wanted, minWidth,
                    Math.min(maxWidth, Math.min(availableWidth, bounds.height() * aspectRatio)));
            float height = width / aspectRatio;
            float centerY = rect.centerY();
            if (type == Type.LEFT) {
                rect.left = anchorX - width;
                rect.right = anchorX;
            } else {
                rect.left = anchorX;
                rect.right = anchorX + width;
            }
            rect.top = centerY - height / 2;
            rect.bottom = centerY + height / 2;
            moveCenter(rect, rect.centerX(), rect.centerY(), bounds);

        } else if (type == Type.TOP || type == Type.BOTTOM) {
            float anchorY = type == Type.TOP ? rect.bottom : rect.top;
            float availableHeight = type == Type.TOP ? anchorY - bounds.top : bounds.bottom - anchorY;
            float wanted = type == Type.TOP ? anchorY - y : y - anchorY;
            float height = clamp(wanted, minWidth / aspectRatio,
                    Math.min(maxWidth / aspectRatio, Math.min(availableHeight, bounds.width() / aspectRatio)));
            float width = height * aspectRatio;
            float centerX = rect.centerX();
            if (type == Type.TOP) {
                rect.top = anchorY - height;
                rect.bottom = anchorY;
            } else {
                rect.top = anchorY;
                rect.bottom = anchorY + height;
            }
            rect.left = centerX - width / 2;
            rect.right = centerX + width / 2;
            moveCenter(rect, rect.centerX(), rect.centerY(), bounds);

        } else {
            float anchorX = movesLeft() ? rect.right : rect.left;
            float anchorY = movesTop() ? rect.bottom : rect.top;
            float availableWidth = movesLeft() ? anchorX - bounds.left : bounds.right - anchorX;
            float availableHeight = movesTop() ? anchorY - bounds.top : bounds.bottom - anchorY;
            float wantedWidth = movesLeft() ? anchorX - x : x - anchorX;
            float wantedHeight = movesTop() ? anchorY - y : y - anchorY;
            float width = clamp(Math.max(wantedWidth, wantedHeight * aspectRatio), minWidth,
                    Math.min(maxWidth, Math.min(availableWidth, availableHeight * aspectRatio)));
            float height = width / aspectRatio;
            if (movesLeft()) {
                rect.left = anchorX - width;
                rect.right = anchorX;
            } else {
                rect.left = anchorX;
                rect.right = anchorX + width;
            }
            if (movesTop()) {
                rect.top = anchorY - height;
                rect.bottom = anchorY;
            } else {
                rect.top = anchorY;
                rect.bottom = anchorY + height;
            }
        }
    }

    private boolean movesLeft() {
        return type == Type.LEFT || type == Type.TOP_LEFT || type == Type.BOTTOM_LEFT;
    }

    private boolean movesRight() {
        return type == Type.RIGHT || type == Type.TOP_RIGHT || type == Type.BOTTOM_RIGHT;
    }

    private boolean movesTop() {
        return type == Type.TOP || type == Type.TOP_LEFT || type == Type.TOP_RIGHT;
    }

    private boolean movesBottom() {
        return type == Type.BOTTOM || type == Type.BOTTOM_LEFT || type == Type.BOTTOM_RIGHT;
    }

    /**
     * value limited to [min, max]; when the two cross, max (the bounds side) wins.
     */
    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }
}
