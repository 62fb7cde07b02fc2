package com.lormeno.mobileapp.components.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader fragment. It fetches the module config, decides whether content must be downloaded, then
 * replaces itself with the carousel or empty carousel view in its own container.
 */
public class CarouselModule extends FragmentBase {

	// Fragment bundle constants
	public static final String KEY_MODULE_ID = "key_module_id";
	public static final String KEY_MBOID = "key_mboid";
	public static final String KEY_CONFIG_URL = "key_config_url";
	public static final String KEY_WIDTH = "key_width";
	public static final String KEY_HEIGHT = "key_height";

	// Module identifiers and config URL
	private String mModuleId, mMboId, mConfigUrl;

	// Flex module vars
	private String mModuleType;
	private boolean mIsFlexModule = false;
	private boolean mReceiversRegistered = false;
	private ConfigJsonDCMData mConfigJsonData, mSavedConfigData;

	// Width and height the carousel will take on screen.
	private double mWidth, mHeight;

	/**
	 * 
	 * fragment instantiation *
	 */
	public static CarouselModule newInstance(String moduleId, String mboId, String configUrl, double width, double height) {

		DebugLog.method(5, moduleId, mboId, configUrl, width, height);

		Bundle bundle = new Bundle();
		bundle.putString(KEY_MODULE_ID, moduleId);
		bundle.putString(KEY_MBOID, mboId);
		bundle.putString(KEY_CONFIG_URL, configUrl);
		bundle.putDouble(KEY_WIDTH, width);
		bundle.putDouble(KEY_HEIGHT, height);
		CarouselModule detailFrag = new CarouselModule();
		detailFrag.setArguments(bundle);

		DebugLog.method(6, detailFrag);
		return detailFrag;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		DebugLog.method(5);
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mModuleId = args.getString(KEY_MODULE_ID);
			mMboId = args.getString(KEY_MBOID);
			mConfigUrl = args.getString(KEY_CONFIG_URL);
			mWidth = args.getDouble(KEY_WIDTH);
			mHeight = args.getDouble(KEY_HEIGHT);
		}

		/*
		 * Download config json, if network available
		 */
		boolean loadStoredContent = !AppUtility.isValidString(mConfigUrl) || !AppUtility.isNetworkConnected(mSmartActivity);
		if (loadStoredContent) {
			/*
			 * Config URL null, or we are not online, go with what we have for
			 * now
			 */

		} else {
			/*
			 * Load the saved module config, if any.
			 */
			if (!TextUtils.isEmpty(mMboId)) {
				// The saved config is read before the new download overwrites it in prefs.
				// checkLastContentUpdateDate then compares the old content date with the new one.
				JSONObject pagesConfigJsonObj = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
				mSavedConfigData = new ConfigJsonDCMData(pagesConfigJsonObj, false); // we don't really need the config values here
			}

			/*
			 * Always go online to check for an updated config with current
			 * connection, if available
			 */
			ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);

		}

		DebugLog.d("mModuleId=" + mModuleId + ", mMboId=" + mMboId + ", mConfigUrl=" + mConfigUrl);

		// mIsFlexModule must be set before the receivers register, since it picks the content
		// action name.
		ConfigJsonModuleData moduleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefs(mMboId);
		if (moduleConfigData != null) {
			if ("FlexModule".equals(moduleConfigData.dataType)) {
				mIsFlexModule = true;
			}
			mModuleType = moduleConfigData.dataType;
		}

		if (loadStoredContent) {
			if (checkTablesForContent()) {
				loadCarouselViewFragment();
			} else {
				CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
			}
		}

		// Registered only while the fragment is active. onPause unregisters both, so broadcasts
		// sent while paused are not received.
		registerConfigContentReceivers();

		DebugLog.method(6);
	}

	@Override
	protected void logAnalytics() {
	}

	@Override
	public void onResume() {

		DebugLog.method(5);
		super.onResume();

		if (!mReceiversRegistered) {
			registerConfigContentReceivers();
		}

		DebugLog.method(6);
	}

	@Override
	public void onPause() {

		DebugLog.method(5);
		super.onPause();

		LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadConfigJsonReceiver);
		LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mContentUpdateReceiver);
		mReceiversRegistered = false;

		DebugLog.method(6);
	}

	private void registerConfigContentReceivers() {
		/*
		 * Register to receive updates from the configJson download
		 */
		DebugLog.method(5);

		// The mMboId suffix limits each instance to broadcasts for its own module.
		IntentFilter mainIntentFilter = new IntentFilter("download_module_config_json" + mMboId);
		LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadConfigJsonReceiver, mainIntentFilter);

		/*
		 * Register to receive updates from the content download - either DCM
		 * or list data changes
		 */
		DebugLog.d("mMboId=" + mMboId, "mIsFlexModule=" + mIsFlexModule);

		// Flex modules listen for DCM content changes; all other modules listen for list data
		// changes.
		if (mIsFlexModule) {
			mainIntentFilter = new IntentFilter("event_dcm_content_change" + mMboId);
		} else {
			mainIntentFilter = new IntentFilter("event_listdata_content_change" + mMboId);
		}
		LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mContentUpdateReceiver, mainIntentFilter);
		mReceiversRegistered = true;

		DebugLog.method(6);
	}

	/**
	 * a private boolean method that returns whether the last content update
	 * is newer than what we have saved.
	 * 
	 * @return boolean indicating it
	 */
	private boolean checkLastContentUpdateDate() {

		DebugLog.method(7);

		long savedContentDate = 0;
		// With no saved config the saved date stays 0, so any positive new date counts as newer.
		if (mSavedConfigData != null && mSavedConfigData.generalData != null) {
			savedContentDate = mSavedConfigData.generalData.mLastContentUpdate;
		}

		// Only called after mConfigJsonData was just parsed in the config receiver.
		long updatedContentDate = mConfigJsonData.generalData.mLastContentUpdate;

		DebugLog.d("savedContentDate=" + savedContentDate, "updatedContentDate=" + updatedContentDate);

		// Strictly newer: saved 100 and updated 100 means no update is needed.
		return (savedContentDate < updatedContentDate);
	}

	/**
	 * This method checks the Tables for content and returns a state based on
	 * whether or not the module has content
	 * 
	 * @return boolean to indicate the table has content.
	 */
	private boolean checkTablesForContent() {

		DebugLog.method(7);
		boolean hasContent = false;

		SmartDbTableBase smartTable = null;
		if (mIsFlexModule) {
			smartTable = new FlexModuleDataTable(mSmartActivity, mMboId);
		} else {
			smartTable = new ListDataTable(mSmartActivity, mMboId);
		}

		// Content counts only if the table exists and holds at least one row.
		if (smartTable.exists() && !smartTable.isEmpty()) {
			hasContent = true;
		}

		return hasContent;
	}

	/**
	 * This method downloads our xml content.
	 */
	private void downloadXmlContent() {

		DebugLog.method(5);
		String sourceUrl = mConfigJsonData.generalData.mSourceURL;

		// A YouTube source becomes UPLOAD_URL + source + API_UPLOADS. That URL is used only on the
		// list path.
		if ("YouTube".equals(mModuleType)) {
			sourceUrl = YouTubeModule.UPLOAD_URL + sourceUrl + YouTubeModule.API_UPLOADS;
		}

		if (mIsFlexModule) {
			// Flex modules download from the DCM retrieve URL, not from the general source URL.
			String mRetrieveUrl = mConfigJsonData.dcmOptions.mRetrieve.url;

			FlexModuleDataTable flexModuleTable = new FlexModuleDataTable(mSmartActivity, mMboId);
			// The table is created from the config fields before the download starts.
			flexModuleTable.createTableIfNotExists(mConfigJsonData.fields);

			boolean isStandalone = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mMboId);
			DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, mRetrieveUrl, mMboId, isStandalone, ConfigManager.shouldClearModuleContent(mConfigJsonData));

		} else {

			ListDataTable listDataTable = new ListDataTable(mSmartActivity, mMboId);
			listDataTable.createTableIfNotExists(mConfigJsonData.fields);
			ContentDownloadService.downloadContentXml(mSmartActivity, sourceUrl, mMboId, true);
		}
		DebugLog.method(6);
	}

	/**
	 * 
	 * a void method to start up the CarouselViewFragment. This is a
	 * centralized location for starting this since we have 1 state that needs
	 * to request it after we know the module xml and json is already in place.
	 */
	private void loadCarouselViewFragment() {

		DebugLog.method(5);

		// getId() is this fragment's container. The replace is skipped when that view is no longer
		// in the activity.
		if (!(mSmartActivity.findViewById(getId()) == null)) {

			CarouselViewFragment listViewFrag = CarouselViewFragment.newInstance(mMboId, mModuleId, mModuleType, mIsFlexModule, mWidth, mHeight);
			ModuleUtilities.replaceFragment(mSmartActivity, this.getId(), listViewFrag, null, false, true);
		}

		DebugLog.method(6);

	}

	/**
	 * 
	 * a static method that can be called to load an empty carousel view
	 * into view.
	 * 
	 * @param smartActivity
	 * @param moduleId
	 * @param mboId
	 * @param width
	 * @param height
	 * @param containerResId
	 */
	public static void loadEmptyCarouselView(SmartModuleActivity smartActivity, String moduleId, String mboId, double width, double height, int containerResId) {

		DebugLog.method(5);

		// if the container exists, load the module.
		if (!(smartActivity.findViewById(containerResId) == null)) {

			EmptyCarouselViewFragment emptyCarouselFrag = EmptyCarouselViewFragment.newInstance(moduleId, mboId, width, height);
			ModuleUtilities.replaceFragment(smartActivity, containerResId, emptyCarouselFrag, false);
		}

		DebugLog.method(6);

	}

	/*************************************
	 * Broadcast Receivers
	 *************************************/

	/*
	 * Broadcast receiver to take necessary steps after the download of the
	 * config json is complete.
	 */
	private BroadcastReceiver mDownloadConfigJsonReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			DebugLog.method(5);

			String jobRequested = intent.getStringExtra("service_request");
			String jsonObjStr = intent.getStringExtra("service_result");
			DebugLog.d("jsonObjStr=" + jsonObjStr);

			// Any other job on this action is ignored.
			if ("download_module_config_json".equals(jobRequested)) {

				if (AppUtility.isValidString(jsonObjStr)) {

					// The literal "error" is the download failure result. Nothing is loaded in
					// that case.
					if ("error".equals(jsonObjStr)) {
						DebugLog.d("config data error");
					} else {
						// we have a module config json file to process.
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(jsonObjStr);
							// store the config json in prefs.
							ModuleConfigJsonPrefs.getInstance(context).saveModuleConfigJsonString(mMboId, jsonObjStr);
							mConfigJsonData = new ConfigJsonDCMData(jsonObj, true);

							boolean needToUpdateContent = false;
							// A remotely hosted flex module always re-downloads, whatever the
							// content dates say.
							if (mIsFlexModule && mConfigJsonData.dcmOptions.mDataRemotelyHosted == 1) {
								// always re-download flex module content when module remotely hosted
								needToUpdateContent = true;
							} else {
								// Check if we need to update
								needToUpdateContent = checkLastContentUpdateDate();
							}
							DebugLog.d("downloadContent=" + needToUpdateContent);

							// Download content if need to update
							if (needToUpdateContent) {
								downloadXmlContent();

							} else if (checkTablesForContent()) {
								loadCarouselViewFragment();

							} else {
								downloadXmlContent();

							}
						} catch (JSONException e) {
							// On a parse failure nothing is downloaded or shown.
							mConfigJsonData = null;
						}
					}
				}
			} else {
				DebugLog.d("job not matching");
			}
			DebugLog.method(6);
		}
	};

	private BroadcastReceiver mContentUpdateReceiver = new BroadcastReceiver() {

		// Keeps the previous result between broadcasts, so the error log fires only after an
		// earlier broadcast carried a status.
		int mContentUpdateStatus = -1;

		@Override
		public void onReceive(Context context, Intent intent) {

			DebugLog.method(5);

			// Runs for every broadcast, including errors and missing status.
			mSmartActivity.hideProgressSpinner();
			mSmartActivity.setNeedsContentUpdate(false);

			// -1 means the status extra is absent.
			int result = intent.getIntExtra("key_list_content_status", -1);
			if (result != -1) {
				switch (result) {
				case 0:
					DebugLog.d("No content found");
					// The empty view goes into this fragment's own container, replacing it.
					CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
					break;
				case 1:
					// Falls through, so a single record also loads the carousel.
					DebugLog.d("downloaded single record");
				default:
					DebugLog.d("downloaded multiple records");
					loadCarouselViewFragment();
				}
			} else if (mContentUpdateStatus != -1) {
				DebugLog.d("Error downloading content");
			}

			mContentUpdateStatus = result;

			DebugLog.method(6);
		}
	};
}
