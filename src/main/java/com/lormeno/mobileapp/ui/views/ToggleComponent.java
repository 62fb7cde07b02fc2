/*
 * A two-state text component for bookmark and alert toggles, where mToggled picks the selected or
 * normal text and background image. String data is checked against saved bookmarks or active
 * alerts in an AsyncTask, using mMboid and the string. onPostExecute then applies the result on
 * the UI thread through setToggled. Config data only updates the stored texts and shows
 * mContentValue. setupToggle tells a SmartModuleActivity host which toggle menus to show.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class ToggleComponent extends TextComponent {

	protected boolean mToggled; // true = turned on, false = turned off

	public ToggleComponent(Context context, String mmpURL) {
		super(context, mmpURL);
	}

	public ToggleComponent(Context context, String mmpURL, String mmpName, int x, int y) {
		super(context, mmpURL, mmpName, x, y);
	}

	public ToggleComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToggleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "intializeComponent()", "---");
		super.initializeComponent();
	}

	@Override
	protected void setTextGravity() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTextGravity()", "---");
		// Passes true to convertTextAlignment, unlike TextComponent, which passes false.
		mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));	
	}

	@Override
	public void setToggled(boolean isToggled) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setToggled()", isToggled, mImageBackgroundSelectedUrl, mImageBackgroundUrl, "---");

		DebugLog.d("mDisplayTextSelected="+mDisplayTextSelected, "mDisplayText="+mDisplayText, "showing text="+(mTextView != null ? mTextView.getText() : null));

		// toggle the text
		mToggled = isToggled;
        DebugLog.d(mToggled);

        // handle setting the image
        NetworkImageView imageView = mImageView;
        // Without an image view, setupImage("") runs instead of loading a state image.
        if(imageView == null) {
            // make sure to cleanup the image view
            setupImage("");
        } else {
            // set toggled specific image
            if(mToggled) {
                // Loads the URL for the current state with the same corner radius in both cases.
                imageView.loadImage(mImageBackgroundSelectedUrl, mCornerRadius, null);
            } else {
                imageView.loadImage(mImageBackgroundUrl, mCornerRadius, null);
            }
        }

		// handle setting the text
		if (mTextView != null) {
			// When toggled on the selected text is shown, otherwise the normal text; null or empty
			// becomes "".
			String temp = mToggled ? mDisplayTextSelected : mDisplayText;
			mTextView.setText(TextUtils.isEmpty(temp) ? "" : temp);
		}
	}

	@Override
	public boolean isToggled() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "isToggled()", mToggled, "---");
		return mToggled;
	}

	/*
	 * Toggle Bookmark & Alert Components
	 */
	@Override
	protected void updateComponentData(Object dataObject) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", dataObject, "---");
		}
        if (dataObject instanceof String) {
            String data = (String) dataObject;

            // handle this in an async task
            if (mDataType != null) {
                // The check ignores case, and a data type that contains both words is treated as a
                // bookmark.
                if (mDataType.toLowerCase().contains("bookmark")){
                    // A new task is created each time because an AsyncTask instance can only be
                    // executed once.
                    LoadDataTask loadDataTask = new LoadDataTask();
                    loadDataTask.execute("bookmark", data);
                } else if (mDataType.toLowerCase().contains("alert")) {
                    LoadDataTask loadDataTask = new LoadDataTask();
                    loadDataTask.execute("alert", data);
                }
            }
        } else if(dataObject instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData componentData = (ConfigJsonBaseData) dataObject;

            if (!TextUtils.isEmpty(componentData.mDisplayText)) {
                mDisplayText = componentData.mDisplayText;
                mContentValue = componentData.mDisplayText;
		    	mDisplayTextSelected = componentData.mDisplayTextSelected;
            }

            // Shows mContentValue, which keeps an earlier value when the new display text is
            // empty; no placeholder is set up here, unlike the parent.
            setComponentText(mContentValue);
        }
    }

	private class LoadDataTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			// With fewer than two parameters the result stays false, which turns the toggle off.
			if (params.length > 1) {
				String mmpUrl = params[1];
				if ("bookmark".equals(params[0])) {
					// mContext must be a SmartModuleActivity here, or the cast throws
					// ClassCastException on the background thread.
					SmartBookmarks bookmarks = new SmartBookmarks((SmartModuleActivity) mContext);
					result = bookmarks.isBookmarked(mMboid, mmpUrl);
				} else if("alert".equals(params[0])) {
					CustomAlertManager alertManager = CustomAlertManager.getInstance(mContext);
					result = alertManager.isActiveAlert(mMboid, mmpUrl);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so it can safely update the image and text views.
			setToggled(result);
		}

	}

	protected void toggle() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "toggle()", mToggled, "---");
		setToggled(!mToggled);
	}

	/**
	 * Tells the SmartModuleActivity that the detail view has a bookmark or alert toggle.
	 */
	public void setupToggle() {
		// Does nothing unless the host is a SmartModuleActivity and mDataType is non-empty.
		if (mContext instanceof SmartModuleActivity && !TextUtils.isEmpty(mDataType)) {
			SmartModuleActivity parent = (SmartModuleActivity) mContext;
			// check for bookmark or alert data type
			if (mDataType.toLowerCase().contains("bookmark") ||
                mDataType.toLowerCase().contains("alert")){

                if (mDataType.toLowerCase().contains("bookmark")) {
                    parent.setBookmarksOnDetailView(true);
				}
                if (mDataType.toLowerCase().contains("alert")) {
                    parent.setAlertsOnDetailView(true);
                }
                // Rebuilds the options menu so the new flags take effect.
                parent.supportInvalidateOptionsMenu();
			}
		}
	}

    @Override
    protected void positionImage() {
        // the correct image is determined by the mToggled value which is set
        mImageView.resizeImage(mImageCrop);
    }
	
}
