/*
 * Builds a drag shadow that paints a given drawable over an area scaled from the dragged view's
 * size by separate width and height ratios, with the touch point at the centre of that area.
 */
package controllers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CustomDragShadowBuilder extends View.DragShadowBuilder {

    public Drawable shadowDrawable;

    public double widthRatio;
    public double heightRatio;

    public CustomDragShadowBuilder(View view, Drawable drawable,double X,double Y) {

        super(view);
        shadowDrawable=drawable;
        widthRatio=X;
        heightRatio=Y;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        shadowDrawable.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics (Point shadowSize,
                                        Point shadowTouchPoint) {
        int width;
        int height;

        // The int cast truncates: a 333-pixel-wide view with widthRatio 0.5 gives 166.5, which
        // becomes 166, and the touch point x is then 166 / 2 = 83.
        width = (int) (getView().getWidth() *widthRatio);
        height = (int) (getView().getHeight() *heightRatio);

        shadowSize.set(width, height);
        shadowTouchPoint.set(width /2, height /2);
    }
}
