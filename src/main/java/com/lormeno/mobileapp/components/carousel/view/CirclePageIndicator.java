/*
 * Draws one outlined dot for each real page, spaced three radii apart centre to centre and centred
 * across the view's width, plus one filled dot that follows the pager. The filled dot tracks the
 * pager's current position and scroll offset, which arrive through the page-change callbacks after
 * setViewPager registers the view as a listener. Raw pager positions can be large, so they are
 * reduced modulo the real page count at draw time. The radius comes from outside through setRadius
 * and drives both drawing and measuring.
 */
package com.lormeno.mobileapp.components.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;

/**
 * <p>
 * Circle page indicator modified to work with infinite view pager
 * </p>
 */
public class CirclePageIndicator extends View implements
        ViewPager.OnPageChangeListener {
    /**
     * Holds paint color
     */
    private static final int INDICATOR_COLOR = Color.argb(255, 100, 100, 100);
    /**
     * Holds paint stroke
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds paint fill
     */
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds radius length
     */
    private float mRadius = 0;
    /**
     * Holds view pager
     */
    private InfiniteViewPager mViewPager;
    /**
     * Holds scroll state
     */
    private int mScrollState;
    /**
     * Holds current page
     */
    private int mCurrentPage;
    /**
     * Holds page offset
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the paints are left unconfigured.
        if (isInEditMode()) {
            return;
        }

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(INDICATOR_COLOR);
        // A stroke width above 0 is what makes onDraw draw the outlines, shrunk by that width.
        mPaintStroke.setStrokeWidth(1);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(INDICATOR_COLOR);
    }

    /**
     * Returns stroke width
     *
     * @return float
     */
    public float getStrokeWidth() {
        return mPaintStroke.getStrokeWidth();
    }

    /**
     * Sets radius length
     *
     * @param radius
     */
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewPager == null) {
            return;
        }
        // Uses the real page count, not the adapter's enlarged count, so there is one dot per
        // actual slide.
        final int count = ((InfinitePagerAdapter) mViewPager.getAdapter()).getRealCount();
        if (count == 0) {
            return;
        }
        // For example, with 4 pages, position 402 becomes 402 % 4 = 2.
        if (mCurrentPage >= count) {
            mCurrentPage = mCurrentPage % count;
        }

        int paddingLeft = getPaddingLeft();
        float radius = mRadius;
        float shortOffset = getPaddingTop() + radius;
        float longOffset = paddingLeft + radius;
        float spaceBetweenCenters = 3 * radius;
        // Centres the row. For example, with width 300, no padding, radius 8 and 4 pages, the
        // spacing is 24 and the first centre is 8 + 150 − 48 = 110, so the centres fall at 110,
        // 134, 158 and 182.
        longOffset += ((getWidth() - paddingLeft - getPaddingRight()) / 2.0f) - (count * spaceBetweenCenters / 2.0f);

        float dX;
        float dY;

        if (mPaintStroke.getStrokeWidth() > 0)
            radius -= mPaintStroke.getStrokeWidth();

        // Draw stroked circles
        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + (i * spaceBetweenCenters);
            dX = drawLong;
            dY = shortOffset;
            // Only stroke the circles if the stroke has a width
            if (radius != mRadius) {
                canvas.drawCircle(dX, dY, mRadius - getStrokeWidth(), mPaintStroke);
            }
        }

        // Draw the filled circle according to the current scroll
        float cx = mCurrentPage * spaceBetweenCenters;
        if (mCurrentPage != count - 1) {
            cx += (spaceBetweenCenters * mPageOffset);
        }
        // On the last page the dot does not slide right. Once past halfway it jumps to the first
        // slot, matching the wrap to page 0.
        if (mCurrentPage == count - 1 && mPageOffset >= 0.5) {
            cx = 0;
        }

        dX = longOffset + cx;
        dY = shortOffset;
        canvas.drawCircle(dX, dY, mRadius - getStrokeWidth(), mPaintFill);
    }

    /**
     * Sets view pager
     *
     * @param view
     */
    public void setViewPager(InfiniteViewPager view) {
        // Rebinding the same pager is a no-op, which avoids a second registration.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        // Requires the adapter to be set before binding; CarouselPagerView.setAdapter follows that
        // order.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only settled selections such as programmatic jumps update here; during scrolling,
        // onPageScrolled already tracks the page.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    /**
     * Measure length of indicator
     *
     * @param measureSpec
     * @return int
     */
    private int measureLong(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact width is taken as given; otherwise the natural width is used, limited by an
        // at-most bound.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (mViewPager != null) {
            // The width covers count dots of diameter 2r with gaps of r, plus padding and 1. Here
            // count comes from getCount: 4 × 16 + 3 × 8 + 1 = 89 for r = 8.
            final int count = mViewPager.getAdapter().getCount();
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * Measure short of indicator
     *
     * @param measureSpec
     * @return int
     */
    private int measureShort(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The natural height is one diameter plus vertical padding and 1, so 17 for radius 8
            // with no padding.
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
