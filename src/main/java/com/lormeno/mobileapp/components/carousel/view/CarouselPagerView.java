/*
 * Wraps a full-size InfiniteViewPager and, when the config's base data enables page control, a
 * CirclePageIndicator pinned to the bottom. The config also sets an auto-scroll delay in seconds
 * and a transition direction. When the delay is positive, a countdown starts on attach and
 * restarts on every page selection. When a countdown ends, a Timer thread posts a one-page scroll
 * to the main thread. The indicator radius is worked out during measurement from the width and the
 * real page count, and update() clears the cache so it is worked out again.
 */
package com.lormeno.mobileapp.components.carousel.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;

import java.util.Timer;
import java.util.TimerTask;

public class CarouselPagerView extends RelativeLayout {
    private static final int MILLISECONDS_IN_SECOND = 1000;
    protected static final int INDICATOR_HEIGHT = 6;
    private static final int MAX_INDICATOR_RADIUS = 8;
    private static final double MIN_INDICATOR_RADIUS = 2;
    private static final double INDICATOR_WIDTH_FACTOR = 0.25;
    public static final int SCROLL_LEFT = 0;
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_RIGHT = 2;
    public static final int SCROLL_DOWN = 3;
    /**
     * Bound to the main looper so the Timer thread can hand pager calls to the UI thread; all its
     * pending posts are dropped on detach.
     */
    protected Handler uiThreadHandler;
    protected InfiniteViewPager mInfiniteViewPager;
    protected CirclePageIndicator mCirclePageIndicator;
    protected Timer autoScrollTimer;
    protected boolean mShowIndicator;
    /**
     * Seconds between automatic scrolls; zero or less turns auto-scrolling off entirely, since
     * both scheduling points check for a positive value.
     */
    protected double autoScrollDelay;
    protected int autoScrollDirection;
    /**
     * Guards calculateIndicatorRadiusIfNeeded so the radius is computed once, not on every measure
     * pass, until update() clears it.
     */
    private boolean mRadiusCalculated;

    public CarouselPagerView(Context context, ConfigJsonGeneralViewData viewData) {
        super(context);

        uiThreadHandler = new Handler(context.getMainLooper());

        setGravity(Gravity.BOTTOM);

        // initialize viewpager
        LayoutParams viewLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        viewLayout.alignWithParent = true;
        mInfiniteViewPager = new InfiniteViewPager(context);
        mInfiniteViewPager.setLayoutParams(viewLayout);
        mInfiniteViewPager.setOnPageChangeListener(mCirclePageIndicator);
        addView(mInfiniteViewPager);

        // initialize indicator
        mShowIndicator = viewData.base != null && viewData.base.mHasPageControl;
        if (mShowIndicator) {
            mCirclePageIndicator = new CirclePageIndicator(context);
            final double scale = context.getResources().getDisplayMetrics().density;
            LayoutParams indicatorLayout = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            indicatorLayout.addRule(ALIGN_PARENT_BOTTOM);
            // The bottom margin scales with screen density: a density of 2.0 gives 2.0 × 6 = 12
            // pixels.
            indicatorLayout.setMargins(0, 0, 0, (int) (scale * INDICATOR_HEIGHT));
            mCirclePageIndicator.setLayoutParams(indicatorLayout);
            addView(mCirclePageIndicator);
        }

        ConfigJsonBaseData baseData = viewData.base;
        if (baseData != null) {

            autoScrollDelay = baseData.mPageDelay;
            // Only SCROLL_LEFT and SCROLL_RIGHT are acted on in AutoScrollTimerTask; any other
            // direction leaves the pager still when the timer fires.
            autoScrollDirection = baseData.mTransition.mDirection;

            if (autoScrollDelay > 0) {
                // Any page selection, by swipe or by the timer itself, restarts the countdown, so
                // the next auto-scroll always comes a full delay after the last change.
                // InfiniteViewPager adds this listener alongside earlier ones instead of replacing
                // them.
                mInfiniteViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        scheduleAutoDrag();
                    }
                });
                // The first countdown starts when the view is attached (onAttachedToWindow).
            }
        }

    }

    /**
     * Update indicator and scroll pages to reflect changes to the data
     */

    public void update() {
        if (mCirclePageIndicator != null) {
            // Clearing the flag makes the radius follow a changed page count.
            mRadiusCalculated = false;
            calculateIndicatorRadiusIfNeeded(getMeasuredWidth());
        }

        if (mInfiniteViewPager != null) {
            // Moves the pager back to the same logical page near the centre of its large position
            // range.
            mInfiniteViewPager.updateForInfiniteScroll();
            mInfiniteViewPager.invalidate();
        }
    }

    /**
     * Set view pager adapter used with component.
     * {@link #mInfiniteViewPager} and {@link #mCirclePageIndicator} will be updated accordingly.
     *
     * @param adapter
     */
    public void setAdapter(InfinitePagerAdapter adapter) {
        // The adapter must be set before the indicator binds, because setViewPager throws when the
        // pager has no adapter.
        mInfiniteViewPager.setAdapter(adapter);
        if (mShowIndicator) {
            mCirclePageIndicator.setViewPager(mInfiniteViewPager);
        }
    }

    protected void scheduleAutoDrag() {
        // Cancelling the old timer keeps at most one countdown pending and ends that timer's
        // thread.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
        }
        autoScrollTimer = new Timer();
        // The delay is converted to milliseconds, and any fraction of a millisecond is dropped:
        // 2.5 seconds becomes 2500.
        autoScrollTimer.schedule(new AutoScrollTimerTask(), (long) (autoScrollDelay * MILLISECONDS_IN_SECOND));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first countdown; later ones are started by the page-selected listener.
        if (autoScrollDelay > 0) {
            scheduleAutoDrag();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a countdown that is still pending, and the handler purge below drops any scroll it
        // has already posted, so the pager is not moved after detach.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        uiThreadHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure so the indicator child is measured with the new radius.
        if (mShowIndicator) {
            calculateIndicatorRadiusIfNeeded(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each dot gets a quarter of the width divided by the real page count, capped at 8. For
     * example, 1080 × 0.25 / 4 pages = 67.5 gives 8, while 1080 × 0.25 / 200 = 1.35 is 2 or less
     * and hides the indicator.
     */
    protected void calculateIndicatorRadiusIfNeeded(int widthMeasureSpec) {
        if (mRadiusCalculated) {
            return;
        }

        mRadiusCalculated = true;
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (mInfiniteViewPager != null &&
                mInfiniteViewPager.getAdapter() != null) {
            final int numPages = ((InfinitePagerAdapter) mInfiniteViewPager.getAdapter()).getRealCount();
            // With one page or none there is nothing to indicate, so the indicator is hidden.
            if (numPages > 1) {
                float indicatorSize = (float) (
                        availableWidth * INDICATOR_WIDTH_FACTOR / numPages);
                float radiusSize = Math.min(MAX_INDICATOR_RADIUS,
                        indicatorSize);
                if (radiusSize <= MIN_INDICATOR_RADIUS) {

                    // hide indicator
                    mCirclePageIndicator.setVisibility(GONE);
                } else {

                    // show or update indicator radius
                    mCirclePageIndicator.setRadius(radiusSize);
                    if (mShowIndicator) {
                        mCirclePageIndicator.setVisibility(VISIBLE);
                    }
                }
            } else {
                mCirclePageIndicator.setVisibility(GONE);
            }
        }
    }

    /**
     * Runs on the Timer's own thread and does no view work there. SCROLL_RIGHT steps to the
     * previous item and SCROLL_LEFT to the next, with animation, on the main thread.
     */
    private class AutoScrollTimerTask extends TimerTask {
        @Override
        public void run() {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (autoScrollDirection) {
                        case SCROLL_RIGHT:
                            mInfiniteViewPager.scrollToPreviousItem();
                            break;
                        case SCROLL_LEFT:
                            mInfiniteViewPager.scrollToNextItem();
                            break;
                    }
                }
            });
        }
    }
}
