/*
 * Maps a view name from the DCM config to a fragment and shows that fragment in the activity's
 * view_content container. launchView builds the fragment for the matching ViewType from the stored
 * mbo id, the record id and the classification id. It then adds the view name to the fragment's
 * arguments, replaces the current content and invalidates the options menu so the menu is rebuilt
 * for the new view. generateViewData is a static lookup from a view name to its per-view config
 * block, used by FlexMenuItems to find navigation settings. The view-name string constants match
 * the ViewType constant names, so ViewType.valueOf can parse them.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMFoldersViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class FlexViewLauncher	
{
	public static final String LIST_VIEW = "listView";
	public static final String DETAIL_VIEW = "detailView";
	public static final String EMPTY_LIST_VIEW = "emptyListView";
	public static final String INPUT_VIEW = "inputView";
	public static final String ITEM_SELECT_VIEW = "itemSelectView";
	public static final String FOLDER_VIEW = "foldersView";
	public static final String OVERLAY_VIEW = "overlayView";
	public static final String MAP_VIEW = "mapView";
	public static final String EDIT_VIEW = "editView";
	public static final String CROP_VIEW = "cropView";

	/**
	 * Parsed from view names with valueOf, so a name outside this list throws
	 * IllegalArgumentException in both launchView and generateViewData.
	 */
	public enum ViewType
	{
		listView,
		detailView,
		emptyListView,
		inputView,
		itemSelectView,
		foldersView,
		overlayView,
		mapView,
		editView,
		cropView
	}

	private ConfigJsonDCMData mConfigJsonDCMData;
	private SmartModuleActivity mSmartActivity;
	private String mMboId;
	/**
	 * Read once in the constructor, so configData.dcmOptions must be non-null when the launcher is
	 * built.
	 */
	private String mDCMType;
	/**
	 * May be null; only handed on to the map fragment.
	 */
	private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;

	public FlexViewLauncher(SmartModuleActivity smartActivity, ConfigJsonDCMData configData, String dcmId,
							FlexLocationSettingsAlert.FlexLocationAlertListener locationListener)
	{
		mSmartActivity = smartActivity;
		mConfigJsonDCMData = configData;
		mMboId = dcmId;
		mDCMType = mConfigJsonDCMData.dcmOptions.mDCMType;
		mLocationSettingsAlertListener = locationListener;
	}

	/**
	 * Shortcut for views that need no row values and no select mode.
	 */
	public void launchView(String viewName, String rootId, String classificationId)
	{
		launchView(viewName, rootId, classificationId, null, 0, 0, false);
	}

	/**
	 * values only reach the map view, and selectMode only reaches the list and item-select views.
	 */
	public void launchView(String viewName, String rootId, String classificationId, List<ContentValues> values, int from, int to, boolean selectMode)
	{		
		DebugLog.d("viewName=" + viewName, "mboId=" + mMboId, "guid=" + rootId, "classificationId=" + classificationId, "mDCMType=" + mDCMType);
		ModuleUtilities.resetFilterOptions(mSmartActivity);
		
		String rootView = mConfigJsonDCMData.generalData.mRootView;
		DebugLog.d("viewName = " + viewName, " rootView = " + rootView);
				
		Fragment fragment = null;
		// editView and cropView have no case here, so fragment stays null and only the options
		// menu is invalidated.
		switch(ViewType.valueOf(viewName))
		{
			case listView:
			{
				DebugLog.d("launchView: List View");
				// Check boxes show only when mHasMark is exactly 1; 0, 2 or any other value hides
				// them.
				boolean showCheckBoxes = (mConfigJsonDCMData.dcmOptions.mHasMark == 1);
				fragment = DCMListViewFragment.newInstance(mMboId, classificationId, showCheckBoxes, viewName, selectMode);
				break;
			}
			case detailView:			
				fragment = DCMDetailViewFragment.newInstance(mMboId, rootId, classificationId);
				break;

			case emptyListView:
				// An AugmentedReality DCM shows the overlay fragment for an empty list, with 0 as
				// the second argument, while overlayView passes 1.
				if ("AugmentedReality".equals(mDCMType))
					fragment = OverlayViewFragment.newInstance(mMboId, 0);
				else
					fragment = DCMEmptyViewFragment.newInstance(mMboId, classificationId);
				break;

			case inputView:
				fragment = DCMInputViewFragment.newInstance(mMboId, viewName, rootId, classificationId);
				break;

			case itemSelectView:
				// Same list fragment as listView, but check boxes are always off.
				fragment = DCMListViewFragment.newInstance(mMboId, classificationId, false, viewName, selectMode);
				break;

			case foldersView:
				fragment = DCMFoldersViewFragment.newInstance(mMboId, classificationId);
				break;

			case overlayView:
				fragment = OverlayViewFragment.newInstance(mMboId, 1);
				break;

			case mapView:
				//The first address field supplies the map locations.
				String addressColumn = null;
				// Null entries are skipped. Example: fields [text, text_address "addr",
				// text_address "home"] give "addr"; with no address field, addressColumn stays
				// null and is passed on as null.
				for(ConfigJsonFieldData mapField : mConfigJsonDCMData.fields.mFieldDataArr)
				{
					if(mapField != null && ComponentConstants.ComponentType.text_address.toString().equals(mapField.mDataType))
					{
						addressColumn = mapField.mColName;
						break;
					}
				}

				// sharableFields is optional; without it the pin title is null.
				String mapPinTitle = mConfigJsonDCMData.sharableFields != null ? mConfigJsonDCMData.sharableFields.mapPinTitle : null;
				SmartButtonMapFragment mapFragment = SmartButtonMapFragment.newInstance(values, addressColumn, mapPinTitle, mMboId, classificationId, true);
				fragment = mapFragment;
				if(mLocationSettingsAlertListener != null)
					mapFragment.setLocationAlertListener(mLocationSettingsAlertListener);
				break;
		}
		
		if (fragment != null)
		{
			// Must come before replaceFragment, because Android's Fragment rejects setArguments
			// once the fragment is active.
			addViewNameToFragment(fragment, viewName);
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
		}
		
		// Runs even when no fragment was built, so the options menu is rebuilt for the requested
		// view.
		mSmartActivity.supportInvalidateOptionsMenu();
	}
	
	/**
	 * Returns null for mapView, overlayView, editView and cropView, which have no per-view config
	 * here; callers must check for null, as populateActionBarWithItems does.
	 */
	public static ConfigJsonGeneralViewData generateViewData(ConfigJsonDCMData dcmConfigData, String viewName)
	{	
		ConfigJsonGeneralViewData viewConfigData = null; 
		switch(ViewType.valueOf(viewName))
		{
			case listView:
			{
				viewConfigData = dcmConfigData.views.mListViewConfigData;
				break;
			}
			case detailView:			
				viewConfigData = dcmConfigData.views.mDetailViewConfigData;		
				break;

			case inputView:
				viewConfigData = dcmConfigData.views.mInputViewConfigData;
				break;

			case itemSelectView:
				viewConfigData = dcmConfigData.views.mSourceListConfigData;
				break;

			case foldersView:
				viewConfigData = dcmConfigData.views.mFoldersViewConfigData;
				break;

			case emptyListView:
				viewConfigData = dcmConfigData.views.mEmptyListViewConfigData;
				break;
		}

		return viewConfigData;
	}
	
	/**
	 * Adds the view name under key_view_name to the fragment's existing arguments. getArguments
	 * returns null when no arguments were set, so each fragment built in launchView must already
	 * carry a Bundle.
	 */
	private void addViewNameToFragment(Fragment frag, String viewName)
	{
		Bundle bundle = frag.getArguments();
		bundle.putString("key_view_name", viewName);
		frag.setArguments(bundle);
	}	
}
