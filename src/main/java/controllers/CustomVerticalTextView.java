/*
 * Lays text out as an ordinary TextView would, then turns it on screen by measuring against
 * swapped constraints and drawing through a rotated canvas.
 */
package controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn rotated 90 degrees, reading from top to bottom, for the photobook spine. Width
 * and height are measured swapped, so the view is as wide as one line of text and as tall as the
 * text is long.
 */
public class CustomVerticalTextView extends TextView {

    public CustomVerticalTextView(Context context) {
        super(context);
    }

    public CustomVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomVerticalTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is passed as the width limit, so the text wraps against the
        // vertical space it will fill once rotated.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The result is swapped back: text laid out 300 wide and 40 high makes a view 40 wide and
        // 300 high.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * The background is drawn by the view as usual; only the text is rotated.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Moving the origin to the right edge and then rotating 90 degrees clockwise makes the
        // layout's x axis run down the view, with the top of the text at the right edge.
        canvas.translate(getWidth(), 0);
        canvas.rotate(90);
        // Applied after the rotation, so these padding offsets are in the text's own rotated
        // coordinates.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
