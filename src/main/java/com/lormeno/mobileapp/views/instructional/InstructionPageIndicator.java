/*
 * Draws a row of small circles that mark pages, with the current page as a filled dot and the
 * others as outlined rings. setItemCount sets how many circles there are, setCurrentItem chooses
 * the filled one and requests a redraw, and onDraw lays the row out from the view width and
 * padding.
 */
package com.lormeno.mobileapp.views.instructional;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;

public class InstructionPageIndicator extends View {
    private static final int INDICATOR_COLOR = Color.argb(0xFF, 100,100,100);

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With a count of 0, onDraw draws nothing.
     */
    private int mCount;
    private int mIndex;

    public InstructionPageIndicator(Context context) {
        this(context, null);
    }

    public InstructionPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public InstructionPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // paint for the outer ring
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(INDICATOR_COLOR);
        mPaintStroke.setStrokeWidth(1);

        // paint for the inner dot
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(INDICATOR_COLOR);
    }

    /**
     * Does not call invalidate, so a new count appears only on the next redraw, such as the one
     * setCurrentItem triggers.
     */
    public void setItemCount(int count) {
        mCount = count;
    }

    public void setCurrentItem(int index) {
        mIndex = index;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCount == 0) {
            return;
        }

        final int w = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        // Each circle fits an 8 px radius, and circle centers are 24 px apart.
        final int radius = 8;
        final int radius_plus = 24;
        float cy = getPaddingTop() + radius;  // center y-coord of each circle

        // Start x for the first circle: with width 400, no padding and 3 items, cx = 0 + 8 + (200
        // - 36) = 172, giving centers at 172, 196 and 220.
        float cx = paddingLeft + radius + ((w-paddingLeft-paddingRight)/2f - (mCount * radius_plus)/2f);
        for (int i = 0; i < mCount; i++, cx += radius_plus) {
            // With the 1 px stroke this draws circles of radius 7.
            final float radius_adj = radius - mPaintStroke.getStrokeWidth();
            // An index outside 0 to count - 1 leaves every circle outlined.
            if (i == mIndex) {
                canvas.drawCircle(cx, cy, radius_adj, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, radius_adj, mPaintStroke);
            }
        }
    }
}
