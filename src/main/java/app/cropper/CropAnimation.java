/*
 * Animates the crop window, its eight bounds-point values and the image matrix from a recorded
 * start state to a recorded end state, blending each number linearly by the interpolated time.
 * Callers record the start with setStartState, move the crop window and image, record the end with
 * setEndState, then start the animation on the image view. Each applyTransformation call writes
 * the blended values straight into the overlay and the image view, and the instance listens to
 * itself so it detaches from the image view when finished.
 */
package app.cropper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropOverlayView;

public final class CropAnimation extends Animation implements Animation.AnimationListener {
    public final float[] startPoints = new float[8];
    public final float[] endPoints = new float[8];
    public final RectF startRect = new RectF();
    public final RectF endRect = new RectF();
    public final float[] startMatrix = new float[9];
    public final float[] endMatrix = new float[9];
    public final RectF currentRect = new RectF();
    public final float[] currentPoints = new float[8];
    public final float[] currentMatrix = new float[9];
    public final ImageView imageView;
    public final CropOverlayView cropOverlayView;

    public CropAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        this.imageView = imageView;
        this.cropOverlayView = cropOverlayView;
        // Runs for 300 ms, eased in and out; fill-after keeps the final transformation applied
        // once the animation ends.
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    /**
     * Set the crop window/view target state of what will be animated.
     */
    public void setEndState(float[] boundsPoints, Matrix imageMatrix) {
        // boundsPoints needs at least eight values, as four x,y pairs; a shorter array throws
        // ArrayIndexOutOfBoundsException. The crop window rect is read at call time, so call this
        // after the window has reached its target.
        System.arraycopy(boundsPoints, 0, endPoints, 0, 8);
        endRect.set(cropOverlayView.getCropWindowRect());
        imageMatrix.getValues(endMatrix);
    }

    /**
     * Each value is start + (end - start) * t; for example, a left edge moving from 10 to 30
     * becomes 20 at t = 0.5.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {

        // Interpolate the left, top, right and bottom edges of the crop window
        currentRect.left = startRect.left + (endRect.left - startRect.left) * interpolatedTime;
        currentRect.top = startRect.top + (endRect.top - startRect.top) * interpolatedTime;
        currentRect.right = startRect.right + (endRect.right - startRect.right) * interpolatedTime;
        currentRect.bottom =
                startRect.bottom + (endRect.bottom - startRect.bottom) * interpolatedTime;

        // Continue animating the drawn crop window rectangle
        cropOverlayView.setCropWindowRect(currentRect);

        // Continue animating the Crop Overlay points
        for (int i = 0; i < currentPoints.length; i++) {
            currentPoints[i] =
                    startPoints[i] + (endPoints[i] - startPoints[i]) * interpolatedTime;
        }

        // Apply the interpolated bounds to the overlay
        cropOverlayView.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());

        // Continue animating the Matrix
        for (int i = 0; i < currentMatrix.length; i++) {
            currentMatrix[i] =
                    startMatrix[i] + (endMatrix[i] - startMatrix[i]) * interpolatedTime;
        }

        // Sets the current matrix
        Matrix imageMatrix = imageView.getImageMatrix();
        // Writes the nine blended values into the view's matrix, then passes it back with
        // setImageMatrix so the view uses the new transform.
        imageMatrix.setValues(currentMatrix);
        imageView.setImageMatrix(imageMatrix);

        imageView.invalidate();
        cropOverlayView.invalidate();
    }

    /**
     * Set the crop window/view starting state point of what will be animated.
     */
    public void setStartState(float[] boundsPoints, Matrix imageMatrix) {
        // reset() clears the previous run's timing so the same instance can be started again; the
        // start rect is read from the overlay as it is now, so call this before changing the
        // window.
        reset();
        System.arraycopy(boundsPoints, 0, startPoints, 0, 8);
        startRect.set(cropOverlayView.getCropWindowRect());
        imageMatrix.getValues(startMatrix);
    }

    //region: Animation events
    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaches this animation from the image view; the values written by the last
        // applyTransformation stay in the overlay and the matrix.
        imageView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NOOP
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NOOP
    }
}
