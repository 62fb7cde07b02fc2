/*
 * Turns the inherited detail screen into an input form. It loads the input layout, hides the
 * header and footer, and on request collects the field values and the config's image column names,
 * which it passes to an upload service. Replies arrive as broadcasts on a receiver that is
 * registered in onResume and removed in onPause. Their JSON is parsed and handed to
 * uploadFinished, which subclasses can override. getViewData must run before uploadData, because
 * uploadData sends nothing while the collected values are null.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartInputViewFragment extends SmartDetailViewFragment {
	
	protected ArrayList<String> mImageValues;
	protected ContentValues mInputValues;

	protected static final String SUCCESS = "Success";
	protected static final String STATUS = "STATUS";

	protected JSONObject mResponseJsonObject;
	
	private ResponseReceiver receiver;
	

	/**
	 * Get layout data from config json file.
	 */
	@Override
	protected void getConfigJsonViewData() {
		// Unlike the parent, this ignores mUseEmptyList and always picks the input layout.
		mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
	}
	
	/**
	 * Called with the response from the server; subclasses may override to handle it.
	 * @param json, the JSON object returned by server
	 */
	protected void uploadFinished(JSONObject json) {
		DebugLog.d("uploadFinished:");
	}
	
	/**
	 * Show the given message in a Toast.
	 * @param message, the message to display
	 */
	protected void outputResponseMessage(String message) {
		Toast.makeText(mSmartActivity, message, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	protected void initializeHeaderFooter() {
		// The parent fills the header and footer with view data; the input screen animates them
		// out instead.
		if (mHeaderFooter != null) {
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A new receiver is created on each resume, so onPause always unregisters the one
		// registered last; super.onResume has already registered the parent's local receiver.
		receiver = new ResponseReceiver();
		mSmartActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		// super.onPause then removes the parent's local content receiver.
		mSmartActivity.unregisterReceiver(receiver);
		super.onPause();
	}
	
	
	/**
	 * Hides the keyboard and collects the input values if all required fields are filled.
	 */
	public void getViewData() {
		InputMethodManager inputManager = (InputMethodManager) mSmartActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The fragment's root view supplies the window token for closing the keyboard; it is null
		// before a view exists.
		View currentFocus = getView();
		if (currentFocus != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		
		// Relies on the layout built in the parent's onResume. If validation fails, mInputValues
		// stays null so uploadData does nothing, and the spinner is hidden because no upload will
		// follow.
		if (mDetailViewLayout.requiredFieldsReady()) {
			mInputValues = mDetailViewLayout.getContentValues();
		} else {
			mInputValues = null;
			Toast.makeText(mSmartActivity, R.string.Please_fill_all_fields, Toast.LENGTH_LONG).show();
			mSmartActivity.hideProgressSpinner();
		}
		
		// Runs whether or not validation passed.
		findImageFieldCols(mModuleConfigJO);
		DebugLog.d("getViewData:", "mInputValues=" + mInputValues);
	}
	
	
	/**
	 * Returns the number of image columns, or -1 when the config has no "fields" array or no
	 * parsed field data. For example, three fields with two image fields leaves their two column
	 * names in mImageValues and returns 2. The list is cleared first, so repeated calls do not
	 * pile up names.
	 */
	private int findImageFieldCols(JSONObject configJO) {
		JSONArray fieldsJA = configJO.optJSONArray("fields");
		
		if (fieldsJA != null) {
			ConfigJsonFieldsData fields = new ConfigJsonFieldsData(fieldsJA);

			if (fields.mFieldDataArr != null) {

				if (mImageValues == null) {
					mImageValues = new ArrayList<String>();
				} else {
					mImageValues.clear();
				}

				int numberImageCols = 0;

				for (ConfigJsonFieldData fieldData : fields.mFieldDataArr) {
					if (fieldData != null && fieldData.isImageField()) {
						DebugLog.d("findImageFieldCols:", "col=" + fieldData.mColName);
						mImageValues.add(fieldData.mColName);
						numberImageCols++;
					}
				}

				return numberImageCols;
			}
		}
		return -1;
	}
	
	
	public void uploadData(String mboId) {
		
		if (mInputValues != null) {
			String uploadUrl = mConfigJsonData.generalData.mUploadURL;
			UploadService.uploadUserInput(mSmartActivity, uploadUrl, mInputValues, mImageValues, mboId, mSelectedMboId);
		}
	}
	

	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.tallatra.intent.action.MESSAGE_PROCESSED";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();

			try {
				mSmartActivity.hideProgressSpinner();
				
				if (bundle != null && bundle.containsKey("responseJson")) {
					String responseJson = bundle.getString("responseJson");
					mResponseJsonObject = new JSONObject(responseJson);
					uploadFinished(mResponseJsonObject);
				}
				
			} catch (JSONException e) {
				// A malformed responseJson shows the failure message, and uploadFinished is not
				// called.
				outputResponseMessage(mSmartActivity.getString(R.string.failed_to_upload));
				DebugLog.ex(e);
			}
		}
	}
}
