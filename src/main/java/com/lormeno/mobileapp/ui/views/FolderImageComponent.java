package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class FolderImageComponent extends ImageComponent {
    /**
     * Most recent translation task, replaced for each new classification value.
     */
    private TranslateImageTask mTranslateImageTask;

    protected void translateImageClassifications(String imageUri) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "translateImageClassifications()", imageUri, "---");
        }
        // Cancel the previously started translate task, and start new one.
        if (mTranslateImageTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so an older, slower translation cannot
            // overwrite the image chosen for a newer value.
            mTranslateImageTask.cancel(true);
        }
        mTranslateImageTask = new TranslateImageTask();
        mTranslateImageTask.execute(mDataType, imageUri);
    }

    public FolderImageComponent(Context context, String datatype) {
        super(context, datatype);
    }

    public FolderImageComponent(Context context, String datatype, String mboid, int gridW, int gridH) {
        super(context, datatype, mboid, gridW, gridH);
    }

    public FolderImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }
    }

    @Override
    protected void updateComponentData(Object dataObj) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", dataObj, "---");
        }
        if (dataObj instanceof String) {
            String newImageUrl = (String) dataObj;
            if (!newImageUrl.startsWith("http://") && !newImageUrl.startsWith("https://")) {
                // If this is a "classification" type of value, translate it!
                translateImageClassifications(newImageUrl);
                return;
            }
        }
        super.updateComponentData(dataObj);
    }

    private class TranslateImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "doInBackground()", params, "---");
            }
            // params[0] is mDataType and params[1] the raw value, in the order passed to execute.
            return ComponentUtilities.translateImageClassifications(mContext, mMboid, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the translated address replaces the background URL before it
            // is loaded.
            mImageBackgroundUrl = result;
            setupImage(mImageBackgroundUrl);
        }
    }
}
