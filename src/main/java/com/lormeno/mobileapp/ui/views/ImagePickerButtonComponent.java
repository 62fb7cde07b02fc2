/*
 * Picker button that shows a chosen image instead of text. A String from updateComponentData
 * becomes the background URL and the "selectedImageUri" metadata entry before loading, while
 * ConfigJsonBaseData only sets placeholder text. Loading forces a zero corner radius and blanks
 * the text view. dataReady requires a non-empty image URI only when the field is required.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImagePickerButtonComponent extends PickerButtonComponent {
    public ImagePickerButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ImagePickerButtonComponent(Context context, String dataType, String mboid, int gridWidth, int gridHeight) {
        super(context, dataType, mboid, gridWidth, gridHeight);
    }

    public ImagePickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Set after the parent's init so the parent's value does not remain.
        bForceHeightWidth = false;
    }

    @Override
    protected void setupImage(String imgUrl) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "setupImage()", imgUrl, "---");
        }
        // Set before the parent's setupImage so that call already sees a zero radius.
        mCornerRadius = 0;
        super.setupImage(imgUrl);
        if (mTextView != null) {
            // Blanked after loading so no text remains over the chosen image.
            mTextView.setText(null);
        }
    }

    @Override
    protected void updateComponentData(Object obj) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "updateComponentData()", obj, "---");
        }
        if( obj instanceof String ) {
            String imgUri = (String)obj;
            mImageBackgroundUrl = imgUri;
            setMetaData("selectedImageUri", mImageBackgroundUrl);
            setupImage(mImageBackgroundUrl);
        } else if (obj instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData)obj;
            setupPlaceHolderText(baseData, mTextView);
        }
    }

    @Override
    public void clear() {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "clear()", "---");
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
        super.clear();
    }

    @Override
    public boolean dataReady() {
        // Example: not required gives true at once; required with an empty URI gives false.
        return (!mRequired || !TextUtils.isEmpty(getImageUri()));
    }

    @Override
    protected void positionImage() {
        mImageView.resizeImage(mImageCrop);
    }
}
