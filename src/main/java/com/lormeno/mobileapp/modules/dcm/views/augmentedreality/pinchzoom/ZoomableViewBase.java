package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that draw a bitmap through a matrix that the user changes with gestures.
 */
public class ZoomableViewBase extends View {

    /** The image drawn */
    protected Bitmap mBitmap;
    /** Current scale of the image */
    protected float mCurrentScale = 1f;
    /** Size of the area the image is placed in */
    protected int mContainerWidth;
    protected int mContainerHeight;
    /** Transformation from the image to the view */
    protected Matrix mMatrix = new Matrix();
    /** Paint used to draw the image, with bitmap filtering */
    protected Paint mBackgdPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ZoomableViewBase(Context context) {
        super(context);
    }

    public ZoomableViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
