package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableViewBase;

/**
 * <code>ZoomableRotateView</code> support gestures such as Zoom in/out and rotation.
 */
public class ZoomableRotateView extends ZoomableViewBase implements View.OnTouchListener {

    private static final String TAG = ZoomableRotateView.class.getSimpleName();
    /**
     * Held in radians and converted to degrees only when the matrix is built.
     */
    private float mRotateAngle = 0f;
    private TouchVector mViewCenter = new TouchVector();
    private TouchManager mTouchMgr = new TouchManager();
    /**
     * Once true, onDraw no longer moves mViewCenter to the view centre, so a position given to
     * setBitmap survives the first draw.
     */
    private boolean mInitialized = false;

    // if true, allow image to rotate
    private boolean mRotateImage = true;

    // if true, an image is always centered
    private boolean mCenterImage = true;

    /**
     * Construct an view
     *
     * @param context Context
     */
    public ZoomableRotateView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    /**
     * Construct an view derived from xml.
     *
     * @param context Context
     * @param attrs   attributes from xml
     */
    public ZoomableRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Construct an view derived from xml and used as a custom control.
     *
     * @param context  Context
     * @param attrs    attributes from xml
     * @param defStyle style
     */
    public ZoomableRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    /**
     * Allow image to rotate with two fingers.
     */
    public void setRotateImage(boolean mode) {
        mRotateImage = mode;
    }

    public void setCenterImage(boolean mode) {

        mCenterImage = mode;
    }

    /**
     * Set input image
     *
     * @param image an image
     */
    public void setBitmap(Bitmap image) {
        mBitmap = image;
    }

    /**
     * Set input image
     *
     * @param image   an image
     * @param scale   scale used to draw image
     * @param angle   angle (in radians) used to draw image
     * @param centerX x center of image
     * @param centerY y center of image
     */
    public void setBitmap(Bitmap image, float scale, float angle, float centerX, float centerY) {
        mBitmap = image;
        mCurrentScale = scale;
        mRotateAngle = angle;
        mViewCenter.setVector(centerX, centerY);

        mInitialized = true;
    }

    public float getScale() {
        return mCurrentScale;
    }

    public float getAngle() {
        return mRotateAngle;
    }

    public float getPositionX() {
        return mViewCenter.getX();
    }

    public float getPositionY() {
        return mViewCenter.getY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mContainerWidth = getWidth();
        mContainerHeight = getHeight();

        int width = 0, height = 0;
        if (mBitmap != null) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        // Integer halves. The abs keeps the offset positive when the bitmap is larger than the
        // container, e.g. container 100 and bitmap 300 give 100.
        int x = Math.abs((mContainerWidth - width) / 2);
        int y = Math.abs((mContainerHeight - height) / 2);

        if (!mInitialized) {
            mInitialized = true;
            // Integer division, so a 101-pixel-wide view puts the centre at x = 50.
            mViewCenter.setVector(mContainerWidth / 2, mContainerHeight / 2);
        }

        // The order matters. The bitmap is moved so its centre sits on the origin, then rotated
        // and scaled about that point, then moved to mViewCenter. Reordering shifts the pivot.
        mMatrix.reset();

        if (mCenterImage) {
            mMatrix.postTranslate(-width / 2, -height / 2);
        } else {
            mMatrix.postTranslate(x - width / 2, y - height / 2);
        }

        mMatrix.postRotate(TouchVector.getDegreesFromRadians(mRotateAngle));
        mMatrix.postScale(mCurrentScale, mCurrentScale);
        mMatrix.postTranslate(mViewCenter.getX(), mViewCenter.getY());
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBackgdPaint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mTouchMgr.update(event);
        // Three or more fingers change nothing, but the view is still redrawn.
        if (mTouchMgr.getPressCount() == 1) {
            // Handle one finger
            TouchVector deltaTranslation = mTouchMgr.moveDelta(event.getPointerId(0));
            mViewCenter.add(deltaTranslation);
        } else if (mTouchMgr.getPressCount() == 2) {

            TouchVector curVector = mTouchMgr.getVector(0, 1);
            TouchVector preVector = mTouchMgr.getPreviousVector(0, 1);

            float curLen = curVector.getLength();
            float preLen = preVector.getLength();

            // Skips scaling when the previous two points coincide, avoiding division by zero.
            // Scale compounds per event, e.g. fingers moving from 100 to 150 px apart multiply it
            // by 1.5.
            if (preLen != 0) {

                float newScale = curLen / preLen;
                mCurrentScale *= newScale;
            }

            // allow an image to rotate ?
            if (mRotateImage) {
                // Current is passed as the reference, so the result is previous minus current.
                // Subtracting it turns the image the same way the fingers turn.
                float angle = TouchVector.getSignedAngleBetween(curVector, preVector);
                mRotateAngle -= angle;
            } else {
                // Disabling rotation resets the angle only on the next two-finger event.
                mRotateAngle = 0f;
            }
        }
        invalidate();
        // Consuming every event keeps the move and up events coming to this listener.
        return true;
    }
}
