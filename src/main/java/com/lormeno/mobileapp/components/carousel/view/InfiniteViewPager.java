/*
 * A ViewPager that puts logical page indexes far from position 0, at 100 × the real page count, so
 * the user can swipe either way for a long time. The one-argument setCurrentItem reduces the index
 * modulo the real count and adds that offset, and setAdapter uses it to start on logical page 0.
 * Through reflection, the constructors swap ViewPager's private scroller for one that ignores the
 * requested duration and always uses a fixed duration clamped to 250–3000 ms. Listener setters add
 * to a set that a single compound listener fans out to.
 */
package com.lormeno.mobileapp.components.carousel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class InfiniteViewPager extends ViewPager {
    protected static final int DEFAULT_SCROLL_DURATION = 750;
    protected static final int MIN_SCROLL_DURATION = 250;
    protected static final int MAX_SCROLL_DURATION = 3000;
    /**
     * The only listener handed to ViewPager itself; all registered listeners are reached through
     * it.
     */
    protected CompoundPageChangeListener pageChangeListener = new CompoundPageChangeListener();
    private int mScrollDuration = DEFAULT_SCROLL_DURATION;
    /**
     * Stays null if the reflective swap failed, in which case ViewPager keeps its own scroller.
     */
    private SmartScroller mSmartScroller;

    public InfiniteViewPager(Context context) {
        super(context);
        setupScroller();
    }

    public InfiniteViewPager(Context context, AttributeSet attributes) {
        super(context, attributes);
        setupScroller();
    }

    /**
     * Sets view pager adapter,
     * and sets the current item if there are slides
     *
     * @param adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // only update if the adapter has slides
        if (adapter.getCount() > 0) {
            // adapter extends fake count, call initial
            setCurrentItem(0);
        }
    }

    /**
     * Calls to set the current item
     * without changing the page
     */
    public void updateForInfiniteScroll() {
        // Re-centres without changing the page. With 5 real pages, position 498 becomes 498 % 5 +
        // 500 = 503, which is the same logical page 3.
        setCurrentItem(getCurrentItem());
    }

    /**
     * Sets the current item to the given position
     *
     * @param item
     */
    @Override
    public void setCurrentItem(int item) {
        int position;
        int count = getRealItemCount();
        // A count of 0 skips the modulo, which would divide by zero, and passes the item through
        // unchanged.
        if (count > 0) {
            int offset = getOffsetAmount();
            // With 5 real pages, item 7 maps to 7 % 5 + 500 = 502.
            position = item % count + offset;
        } else {
            position = item;
        }
        super.setCurrentItem(position);
    }

    private int getRealItemCount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) getAdapter()).getRealCount();
        }
        return getAdapter().getCount();
    }

    /**
     * Returns the offset
     *
     * @return offset
     */
    private int getOffsetAmount() {
        // With 5 real pages the offset is 500. Other adapters get no offset, so positions pass
        // through unchanged.
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            // start far enough from the edges to allow scrolling in both directions
            return 100 * infAdapter.getRealCount();
        } else {
            return 0;
        }
    }

    /**
     * method to mask setOnPageChangeListener
     * to allow multiple page change listeners to be used
     *
     * @param listener
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // A null listener adds nothing and does not remove earlier ones.
        if (listener != null) {
            pageChangeListener.addListener(listener);
        }

        // ViewPager always receives the compound listener, whatever was passed.
        super.setOnPageChangeListener(pageChangeListener);
    }

    public void scrollToPreviousItem() {
        // Uses the two-argument overload, which is not overridden here, so the raw position moves
        // by one with animation and is not re-centred.
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void scrollToNextItem() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void setScrollDuration(int duration) {
        // Clamped first: 100 becomes 250 and 5000 becomes 3000. If the scroller swap failed, only
        // the stored value changes.
        mScrollDuration = getValidDuration(duration);
        if (mSmartScroller != null) {
            mSmartScroller.setDuration(mScrollDuration);
        }
    }

    private void setupScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            // Reaches ViewPager's private scroller field by name. If that field is missing or
            // cannot be set, the catches below leave the default scroller in place.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            SmartScroller sScroller = new SmartScroller(getContext(), sInterpolator);

            // mScrollDuration already holds its 750 ms default here, because field initializers
            // run before the constructor calls this method.
            sScroller.setDuration(mScrollDuration);
            scroller.set(this, sScroller);
            mSmartScroller = sScroller;
        } catch (NoSuchFieldException e) {
            // Fail Silently
        } catch (IllegalArgumentException e) {
            // Fail Silently
        } catch (IllegalAccessException e) {
            // Fail Silently
        }
    }

    protected static int getValidDuration(int duration) {
        if (duration < MIN_SCROLL_DURATION) {
            duration = MIN_SCROLL_DURATION;
        } else if (duration > MAX_SCROLL_DURATION) {
            duration = MAX_SCROLL_DURATION;
        }
        return duration;
    }

    protected static class CompoundPageChangeListener implements OnPageChangeListener {
        /**
         * A set drops duplicate registrations, but a HashSet notifies listeners in no particular
         * order, not in the order they were added.
         */
        protected Set<OnPageChangeListener> listeners = new HashSet<OnPageChangeListener>();

        public void addListener(OnPageChangeListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (OnPageChangeListener l : listeners) {
                l.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            for (OnPageChangeListener l : listeners) {
                l.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (OnPageChangeListener l : listeners) {
                l.onPageSelected(position);
            }
        }
    }

    // Scroller that always uses a fixed scroll duration
    private static class SmartScroller extends Scroller {
        /**
         * Replaces whatever duration ViewPager asks for in both startScroll overloads.
         */
        private int mDuration = DEFAULT_SCROLL_DURATION;

        public SmartScroller(Context context) {
            super(context);
        }

        public SmartScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public SmartScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public final void setDuration(int duration) {
            mDuration = getValidDuration(duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // always use desired duration
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * The four-argument form gets the same fixed duration instead of Scroller's default.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
