/*
 * Image component that turns incoming data into a background image. setData replaces null or an
 * empty string with the default background URL, or an empty string when none is set, before
 * passing it on. updateComponentData then loads a String as the image address, resizes the image
 * for mapped ConfigJsonBaseData and loads an empty address for null. clear drops the drawable only
 * when needsClear reports true.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImageComponent extends ViewComponent {
    public ImageComponent(Context context, String datatype) {
        super(context, datatype);
    }

    public ImageComponent(Context context, String datatype, String mboid, int gridWidth, int gridHeight) {
        super(context, datatype, mboid, gridWidth, gridHeight);
    }

    public ImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent() {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

    }

    @Override
    public void setData(Object obj) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "setData()", obj, "---");
        }
        // && binds tighter than ||, so this reads as null or an empty String; a non-empty String
        // or any other object goes straight to the parent.
        if ((obj == null) || (obj instanceof String) && (TextUtils.isEmpty((String)obj))) {
            setupThemeImage();
        } else {
            super.setData(obj);
        }
        DebugLog.d("mContainerHeight=" + mContainerHeight, "mHeight=" + mHeight);
    }

    private void setupThemeImage() {
        if (!TextUtils.isEmpty(mDefaultBackgroundUrl)) {
            super.setData(mDefaultBackgroundUrl);
        } else {
            super.setData("");
        }
    }

    @Override
    protected void updateComponentData(Object obj) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "updateComponentData()", obj, "---");
        }
        if( obj instanceof String ) {
            String imgUrl = (String)obj;
            mImageBackgroundUrl = imgUrl;
            setupImage(mImageBackgroundUrl);
        }
        else if (obj instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData simpleObj = (ConfigJsonBaseData)obj;
            // Only mapped data triggers a resize; the image address stays as it was.
            if( !TextUtils.isEmpty(simpleObj.mMapping) ) {
                mImageView.resizeImage(mImageCrop);
            }
        }
        else if (obj == null){
            setupImage("");
        }
    }

    @Override
    public void clear() {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "clear()", "---");
        }
        // The parent's clear runs whether or not the drawable was removed.
        if( needsClear() ) {
            if (mImageView != null) {
                mImageView.setImageDrawable(null);
            }
        }
        super.clear();
    }
}
