package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes in four directions. Subclasses override the
 * directions they handle.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
    /** Least distance (px) and speed (px/s) of a fling taken as a swipe */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /** Made from the context of the first view touched */
    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (mGestureDetector == null)
        {
            mGestureDetector = new GestureDetector(view.getContext(), new GestureListener());
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight()
    {
    }

    public void onSwipeLeft()
    {
    }

    public void onSwipeTop()
    {
    }

    public void onSwipeBottom()
    {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Claims the gesture so that the rest of it reaches the detector
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (e1 == null || e2 == null)
            {
                return false;
            }

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY))
            {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                {
                    if (diffX > 0)
                    {
                        onSwipeRight();
                    }
                    else
                    {
                        onSwipeLeft();
                    }
                    return true;
                }
            }
            else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
            {
                if (diffY > 0)
                {
                    onSwipeBottom();
                }
                else
                {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
