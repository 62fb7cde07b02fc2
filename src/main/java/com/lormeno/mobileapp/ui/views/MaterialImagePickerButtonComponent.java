/*
 * Material-styled picker button whose selected image becomes the view's background. setImageUri
 * and String data both end in setupImage, which loads the address through a NetworkImageView and,
 * on success, installs the loaded drawable as the background. String data is also stored under the
 * "selectedImageUri" metadata key. ConfigJsonBaseData only sets placeholder text, and clear
 * removes the background before the parent clears.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class MaterialImagePickerButtonComponent extends MaterialPickerButtonComponent {
    public MaterialImagePickerButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public MaterialImagePickerButtonComponent(Context context, String dataType, String mboid, int gridWidth, int gridHeight) {
        super(context, dataType, mboid, gridWidth, gridHeight);
    }

    public MaterialImagePickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialImagePickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUri(String imageUri) {
        super.setImageUri(imageUri);
        // Loads whatever mImageBackgroundUrl holds after the parent's setImageUri runs.
        setupImage(mImageBackgroundUrl);
    }

    protected void setupImage(String imgUrl) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "setupImage()", imgUrl, "---");
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            final NetworkImageView iv = new NetworkImageView(mContext);
            iv.loadImage(Uri.parse(imgUrl), new ImageManager.ImageLoadListener() {
                @Override
                public void onSuccess() {
                    MaterialImagePickerButtonComponent.this.setBackground(iv.getDrawable());
                }

                @Override
                public void onError() {}
            });
        }
        // Runs even for an empty address, so the button text is cleared in every case.
        setText(null);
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
            setupPlaceHolderText(baseData);
        }
    }

    @Override
    public void clear() {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "clear()", "---");
        }
        // Removed first so no previous image survives the parent's clear.
        setBackground(null);
        super.clear();
    }

    @Override
    public boolean dataReady() {
        // Example: required with an empty URI gives false; not required gives true regardless.
        return (!mRequired || !TextUtils.isEmpty(getImageUri()));
    }
}
