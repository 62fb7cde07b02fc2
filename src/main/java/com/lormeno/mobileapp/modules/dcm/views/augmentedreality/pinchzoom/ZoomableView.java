package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.TouchManager;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.TouchVector;

/**
 * <code>ZoomableView</code> shows an image that can be moved with one finger and zoomed with two.
 * Like every touch listener, it only gets events while the view is enabled.
 */
public class ZoomableView extends ZoomableViewBase implements View.OnTouchListener {

    /** Default scale: the whole image fits inside the area */
    private static final int DEFAULT_SCALE_FIT_INSIDE = 1;
    /** Default scale: the image fills the area, its overflow cut off */
    private static final int DEFAULT_SCALE_FILL = 2;

    private int mDefaultScale = DEFAULT_SCALE_FIT_INSIDE;
    private TouchManager mTouchMgr = new TouchManager();
    /**
     * False until the first draw after an image is set, which places the image at its default
     * scale, centred in the area.
     */
    private boolean mInitialized = false;

    public ZoomableView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public ZoomableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    /**
     * How a new image is first scaled: 1 fits it inside the area, 2 fills the area with it.
     */
    public void setDefaultScale(int defaultScale) {
        mDefaultScale = defaultScale;
    }

    /**
     * Set the image, placed in the whole view.
     */
    public void setImageBitmap(Bitmap image) {
        setImageBitmap(image, 0, 0);
    }

    /**
     * Set the image, placed in the area of the given size at the view's top left corner.
     *
     * @param image  an image
     * @param width  width of the area, or 0 for the view's width
     * @param height height of the area, or 0 for the view's height
     */
    public void setImageBitmap(Bitmap image, int width, int height) {
        mBitmap = image;
        mContainerWidth = width;
        mContainerHeight = height;
        mInitialized = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap == null) {
            return;
        }

        if (!mInitialized) {
            mInitialized = true;
            if (mContainerWidth <= 0 || mContainerHeight <= 0) {
                mContainerWidth = getWidth();
                mContainerHeight = getHeight();
            }
            float scaleX = (float) mContainerWidth / mBitmap.getWidth();
            float scaleY = (float) mContainerHeight / mBitmap.getHeight();
            if (mDefaultScale == DEFAULT_SCALE_FILL) {
                mCurrentScale = Math.max(scaleX, scaleY);
            } else {
                mCurrentScale = Math.min(scaleX, scaleY);
            }
            mMatrix.setScale(mCurrentScale, mCurrentScale);
            mMatrix.postTranslate((mContainerWidth - mBitmap.getWidth() * mCurrentScale) / 2,
                    (mContainerHeight - mBitmap.getHeight() * mCurrentScale) / 2);
        }

        canvas.drawBitmap(mBitmap, mMatrix, mBackgdPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mTouchMgr.update(event);
        if (mTouchMgr.getPressCount() == 1) {
            // One finger moves the image
            TouchVector delta = mTouchMgr.moveDelta(event.getPointerId(0));
            mMatrix.postTranslate(delta.getX(), delta.getY());
        } else if (mTouchMgr.getPressCount() == 2 && event.getPointerCount() > 1) {
            // Two fingers zoom about the point between them
            float curLen = mTouchMgr.getVector(0, 1).getLength();
            float preLen = mTouchMgr.getPreviousVector(0, 1).getLength();
            if (preLen != 0) {
                float scale = curLen / preLen;
                mCurrentScale *= scale;
                mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
        }
        invalidate();
        return true;
    }
}
