/*
 * Draws page dots from three public values that the pager's owner sets: the count, the current
 * page and the scroll fraction. onDraw derives every size from the view's height on each pass and
 * caches nothing, so a change of size only needs a redraw.
 */
package controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page. The current page's dot is filled and slides toward the next dot as
 * the pager is dragged. The owner calls invalidate after setting the values.
 */
public class PageIndicator extends View {

    public int indicatorsCount;
    /** The left-hand page of the pair being scrolled between. */
    public int currentPage;
    /** How far the pager is from currentPage toward the next page, 0 to 1. */
    public float percent;

    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context) {
        super(context);
        initPaints();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public final void initPaints() {
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.DKGRAY);
    }

    public void setIndicatorsCount(int indicatorsCount) {
        this.indicatorsCount = indicatorsCount;
        // Only requests a layout pass; the dots themselves change on the next invalidate.
        requestLayout();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * The dots are as large as the view is high and one dot apart, centred horizontally.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of zero or less draws nothing, which also keeps the spacing formula from running
        // with indicatorsCount - 1 below zero.
        if (indicatorsCount <= 0)
            return;

        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A step of four radii leaves one dot's width of gap between dots. Example: height 20 and
        // no padding give radius 10 and step 40; three dots in a width of 200 start at (200 - 80)
        // / 2 = 60, so they sit at 60, 100 and 140.
        float step = radius * 4;
        float cy = getPaddingTop() + radius;
        float startX = (getWidth() - step * (indicatorsCount - 1)) / 2f;

        for (int i = 0; i < indicatorsCount; i++) {
            canvas.drawCircle(startX + step * i, cy, radius, dotPaint);
        }
        // The filled dot is drawn over the grey ones, currentPage + percent steps from the first:
        // page 1 at percent 0.5 puts it at 60 + 40 × 1.5 = 120, halfway between the second and
        // third dots.
        canvas.drawCircle(startX + step * (currentPage + percent), cy, radius, selectedPaint);
    }
}
