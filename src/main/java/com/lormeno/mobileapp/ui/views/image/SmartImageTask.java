package com.lormeno.mobileapp.ui.views.image;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

/**
 * One image load of a SmartImageView: tells its listener when the image is in the view.
 */
public class SmartImageTask implements ImageManager.ImageLoadListener {

    /**
     * Called on the UI thread once the image is set.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    private final String mUrl;
    private final OnCompleteListener mOnCompleteListener;

    public SmartImageTask(String url, OnCompleteListener onCompleteListener) {
        mUrl = url;
        mOnCompleteListener = onCompleteListener;
    }

    @Override
    public void onSuccess() {
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete();
        }
    }

    @Override
    public void onError() {
        DebugLog.d("image not loaded:", mUrl);
    }
}
