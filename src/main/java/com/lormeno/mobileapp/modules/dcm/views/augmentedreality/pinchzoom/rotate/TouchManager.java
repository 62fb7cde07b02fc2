package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.view.MotionEvent;

/**
 * Keeps the current and previous positions of the first two fingers on a view, by pointer id.
 */
public class TouchManager {

    private static final int MAX_TOUCH_POINTS = 2;

    private final TouchVector[] mPoints = new TouchVector[MAX_TOUCH_POINTS];
    private final TouchVector[] mPreviousPoints = new TouchVector[MAX_TOUCH_POINTS];

    /**
     * Take the finger positions from a touch event. A finger that goes up is forgotten.
     */
    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < MAX_TOUCH_POINTS; i++) {
                mPoints[i] = null;
                mPreviousPoints[i] = null;
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            int id = event.getPointerId(event.getActionIndex());
            if (id < MAX_TOUCH_POINTS) {
                mPoints[id] = null;
                mPreviousPoints[id] = null;
            }
        } else {
            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                if (id < MAX_TOUCH_POINTS) {
                    mPreviousPoints[id] = mPoints[id];
                    mPoints[id] = new TouchVector(event.getX(i), event.getY(i));
                }
            }
        }
    }

    /**
     * @return how many of the tracked fingers are down
     */
    public int getPressCount() {
        int count = 0;
        for (TouchVector point : mPoints) {
            if (point != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return how far a finger moved since the previous event; zero if it is up or just went down
     */
    public TouchVector moveDelta(int index) {
        if (mPoints[index] != null && mPreviousPoints[index] != null) {
            return TouchVector.subtract(mPoints[index], mPreviousPoints[index]);
        }
        return new TouchVector();
    }

    /**
     * @return the vector from one finger to another; zero if either is up
     */
    public TouchVector getVector(int fromIndex, int toIndex) {
        return getVector(mPoints, fromIndex, toIndex);
    }

    /**
     * @return the vector between the two fingers at the previous event; the current one if a
     * finger just went down
     */
    public TouchVector getPreviousVector(int fromIndex, int toIndex) {
        if (mPreviousPoints[fromIndex] == null || mPreviousPoints[toIndex] == null) {
            return getVector(fromIndex, toIndex);
        }
        return getVector(mPreviousPoints, fromIndex, toIndex);
    }

    private static TouchVector getVector(TouchVector[] points, int fromIndex, int toIndex) {
        if (points[fromIndex] != null && points[toIndex] != null) {
            return TouchVector.subtract(points[toIndex], points[fromIndex]);
        }
        return new TouchVector();
    }
}
