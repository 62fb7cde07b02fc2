/*
 * Image component that, when on the home screen with no crop mode configured, sets the crop mode
 * to RESIZE_STRETCH before resizing its image.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FullImageComponent extends ImageComponent {
    /**
     * Set only by the six-argument constructor; every other constructor leaves it false, so no
     * default is applied there.
     */
    boolean isOnHomeScreen;

    public FullImageComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public FullImageComponent(Context context, String dataType, String mboid, int gridWidth, int gridHeight, boolean isOnHomeScreen) {
        super(context, dataType, mboid, gridWidth, gridHeight);
        this.isOnHomeScreen = isOnHomeScreen;
    }

    public FullImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void positionImage() {
        // The default is written into mImageCrop, so later calls keep it.
        if (TextUtils.isEmpty(mImageCrop) && isOnHomeScreen) {
            mImageCrop = "RESIZE_STRETCH";
        }
        mImageView.resizeImage(mImageCrop);
    }
}
