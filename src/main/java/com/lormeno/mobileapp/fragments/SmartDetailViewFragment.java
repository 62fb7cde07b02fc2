package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart Detail Viewer Fragment class.
 */
public class SmartDetailViewFragment extends DetailViewFragmentBase {
	
	private static final String KEY_USE_EMPTY_LIST = "key_empty_list";
	
	protected ItemViewFolderDataMap mFolderDataMap;
	
	private boolean mUseEmptyList;	// if set, the empty-list view is shown instead of the detail view
	
	/**
	 * Factory method for creating fragment using mboID, guid and contentUrl.
	 * @param mboID, the managed business object ID
	 * @param guid, the guid of object being viewed
	 * @param contentUrl, the full URL used to get content
	 */
	public static SmartDetailViewFragment newInstance(final String mboID, final String guid, final String contentUrl) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "newInstance(String mboId, String itemGuid, String contentUrl)", mboID, guid, contentUrl);
		}

		Bundle args = new Bundle();
		args.putString("key_mboId", mboID);
		args.putString("key_guid", guid);
		args.putString("key_contentUrl", contentUrl);
		args.putString("key_view_name", "detailView");
		
		SmartDetailViewFragment fragment = new SmartDetailViewFragment();
		fragment.setArguments(args);
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", fragment);
		}
		return fragment;
	}
	
	/**
	 * Factory method for creating fragment using mboID and no content will be conjured.
	 * @param mboID, the managed business object ID
	 */
	public static SmartDetailViewFragment newInstanceEmptyList(final String mboID) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "newInstance(String mboId)", mboID);
		}

		Bundle args = new Bundle();
		args.putString("key_mboId", mboID);
		args.putBoolean(KEY_USE_EMPTY_LIST, true);
		
		SmartDetailViewFragment fragment = new SmartDetailViewFragment();
		fragment.setArguments(args);
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", fragment);
		}
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreate(Bundle savedInstanceState)", savedInstanceState, "---");
		}
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			DebugLog.d(bundle);
			mContentUrl = bundle.getString("key_contentUrl");
			mUseEmptyList = bundle.getBoolean(KEY_USE_EMPTY_LIST);
		}
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("mContentUrl", mContentUrl);
			DebugLog.d("mUseEmptyList", mUseEmptyList);
		}
		
		if (!mUseEmptyList) {
			mNeedsDataReset = true;
		}
		
		if (mModuleConfigJO == null) {
			DebugLog.d("config json error");
		}
		
		getConfigJsonViewData();
		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, this);
		
		if (mNeedsDataReset && mContentUrl != null) {
			checkContentForUpdate(false);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)", savedInstanceState);
		}
		mDetailViewContainer = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		return mDetailViewContainer;
	}
	
	
	/**
	 * Get layout data from config json file.
	 */
	@Override
	protected void getConfigJsonViewData() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getConfigJsonViewData()", mConfigJsonData, mUseEmptyList);
		}
		
		if (mUseEmptyList) {
			mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
		} else {
			mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", mViewConfigData);
		}
	}
	
	
	/**
	 * Resets header/footer with data for the current layout (empty list or detail).
	 */
	@Override
	protected void initializeHeaderFooter() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeHeaderFooter()", mUseEmptyList, mHeaderFooter, "---");
		}
		
		if (mUseEmptyList) {
			mHeaderFooter.set("emptyListView", null);
			
		} else {
			mHeaderFooter.set("detailView", mDetailViewContentValues);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onResume()", mDetailViewContainer, mNeedsDataReset, mViewConfigData, "---");
		}
		
		if (mDetailViewContainer != null && mNeedsDataReset && mViewConfigData != null) {
			mDetailViewContainer.removeAllViews();
			
			DebugLog.d("onResume:", "height=" + AppConstants.USABLE_HEIGHT, "width=" + AppConstants.USABLE_WIDTH,
					"themeHeight = " + mViewConfigData.theme.height);
			mDetailViewLayout = CanvasViewFactory.getView(mSmartActivity, mSelectedMboId, mViewConfigData,
					AppConstants.USABLE_WIDTH, (int) (AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height),
					new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)), true);
			
			if (mDetailViewLayout != null) {
				mDetailViewContainer.addView(mDetailViewLayout.getView());
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
				mDetailViewLayout.setContentValues(mDetailViewContentValues, true, mFolderDataMap);
				mDetailViewLayout.setButtonListeners(this);
				mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
				mNeedsDataReset = false;
				
				checkForSharableFields();
			}
			
			initializeHeaderFooter();
		}

		// onPause removes the receiver, so it is registered on every resume that has a view.
		if (mDetailViewLayout != null) {
			IntentFilter filter = new IntentFilter("event_listdata_content_change" + mSelectedMboId);
			LocalBroadcastManager.getInstance(mSmartActivity).
					registerReceiver(mDetailViewContentUpdateReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onPause()", mDetailViewContentUpdateReceiver, "---");
		}
		super.onPause();
		
		mNeedsDataReset = false;
		if (mDetailViewContentUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDetailViewContentUpdateReceiver);
		}
	}
	
	
	/**
	 * Get single cursor for given tblGuid from given table and put values in ContentValues.
	 * @param dbTable, table to query
	 * @param value, "guid" value to select query by
	 */
	public void prepareContentValues(String dbTable, String value) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "prepareContentValues(String mboId, String dataTableGuid)", dbTable, value, "---");
		}
		
		SmartDbTableBase database = new ListDataTable(mSmartActivity, dbTable);
		
		if (!database.isEmptyOrNotExists()) {
			Cursor cursor;
	
	    	String[] whereArgs = {};
	
	    	if (value != null) {
					String[] newWhereArgs = {value};
					whereArgs = newWhereArgs;
	    	}
	
	    	cursor = database.queryTableByColumn("guid", whereArgs, null);
	    	
	    	if (cursor != null && cursor.moveToFirst()) {
					mDetailViewContentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, mDetailViewContentValues);
					mFolderDataMap = new ItemViewFolderDataMap(mSmartActivity, mSelectedMboId, mDetailViewContentValues);
					
					cursor.close();
	    	} else {
					DebugLog.d("query failed");
					if (cursor != null) {
						cursor.close();
					}
	    	}
		}
		
		database.closeDatabase();
	}
	

	/**
	 * Initiates process to update data.
	 * @param forceRefresh, if true, a progress spinner is shown while content is downloaded
	 */
	public void checkContentForUpdate(boolean forceRefresh) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "checkContentForUpdate()", "---");
		}
		
		if (AppUtility.isNetworkConnected(mSmartActivity)) {
			if (AppUtility.isValidString(mContentUrl)) {
				// first check to see if content should be updated
				boolean needsUpdate = mSmartActivity.getNeedsContentUpdate();
				DebugLog.d("needUpdate=" + needsUpdate);
				if (needsUpdate) {
					refreshContent(forceRefresh);
					
				} else {
					prepareContentValues(mSelectedMboId, mSelectedItemGuid);
				}
				
			} else {
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
			}
			
		} else {
			ListDataTable database = new ListDataTable(mSmartActivity, mSelectedMboId);
			if (database.isEmptyOrNotExists() == false) {
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
				
			} else {
				Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Refresh the current Detail View content using broadcast receiver.
	 * @param showSpinner, if true, spinner will be shown
	 */
	private void refreshContent(boolean showSpinner) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "refreshContent()", mContentUrl, mSelectedMboId, "---");
		}
		
		if (showSpinner) {
			mSmartActivity.showProgressSpinner();
		}
		
		// this will cause receiver to get downloaded content and if all is OK, turn off spinner & flag
		ContentDownloadService.downloadContentXml(mSmartActivity, mContentUrl, mSelectedMboId, false);
	}

	/**
	 * This is the receiver object sent by the service after downloading a content document.
	 */
	private BroadcastReceiver mDetailViewContentUpdateReceiver = new BroadcastReceiver() {
		int mContentUpdateStatus = -1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "onReceive()", context, intent, "---");
			}
			
			mSmartActivity.setNeedsContentUpdate(false);
			mSmartActivity.hideProgressSpinner();
			
			int status = intent.getIntExtra("key_list_content_status", -1);
			DebugLog.d("status=" + status);
			
			if (status != -1) {
				if (status != 0) {
					mSmartActivity.setNeedsContentUpdate(false);
					prepareContentValues(mSelectedMboId, mSelectedItemGuid);
					if (mDetailViewLayout != null) {
						mDetailViewLayout.setContentValues(mDetailViewContentValues, true);
						mDetailViewLayout.setButtonListeners(SmartDetailViewFragment.this);
						mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
					}
					
				} else {
					// no content was found
					DebugLog.d("no content found");
				}
			} else {
				if (mContentUpdateStatus != -1) {
					DebugLog.d("Error downloading content");
				}
			}
			
			// check for data to be shared
			checkForSharableFields();
			
			mContentUpdateStatus = status;
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// pass clicks on components to the handler together with the detail, header and footer views
		if (v instanceof ViewInterface) {
			ViewInterface component = (ViewInterface) v;
			List<View> listInputViewList = new ArrayList<View>();
			if (mDetailViewLayout != null) {
				listInputViewList.add(mDetailViewLayout.getView());
			}
			CanvasViewInterface headerViewLayout = mHeaderFooter.getHeaderViewLayout();
			CanvasViewInterface footerViewLayout = mHeaderFooter.getFooterViewLayout();
			if (headerViewLayout != null) {
				listInputViewList.add(headerViewLayout.getView());
			}
			if (footerViewLayout != null) {
				listInputViewList.add(footerViewLayout.getView());
			}
			mButtonClickHandler.processClick(component, listInputViewList, mSelectedItemGuid, false);
		}
	}

	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType type, View button) {
		return false;
	}

	@Override
	public boolean onMenuItemClick(int buttonId) {
		return false;
	}
}
