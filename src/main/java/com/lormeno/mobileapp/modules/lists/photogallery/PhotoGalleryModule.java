package com.lormeno.mobileapp.modules.lists.photogallery;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.lists.photogallery.foldersview.FoldersViewFragment;
import com.lormeno.mobileapp.modules.lists.photogallery.foldersview.FoldersViewModule;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscriber;

public class PhotoGalleryModule extends SmartListModuleBase 
			implements PGListFragment.OnPhotoGalleryContentClickListener,
					   FoldersListFragmentBase.OnFoldersViewClickListener{
	
	public static final String PGListFragmentTag = "PGListFragment";
	public static final String PGDetailFragmentTag = "PGDetailFragment";

	private String						mClassificationId;
	private ConfigJsonGeneralViewData	mGeneralViewConfigData;

	private boolean mShowCameraIcon = true;

	public static PhotoGalleryModule newInstance() {
		return new PhotoGalleryModule();
	}

	/**
	 * These arguments drive later behaviour. With key_guid, onCreate selects that item,
	 * inflateModuleFragment opens the detail view and onPrepareOptionsMenu hides the camera item.
	 */
	public static PhotoGalleryModule newInstance(String mboId, String guid, String classificationId) {
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_guid", guid);
		args.putString("key_classification_id", classificationId);
		PhotoGalleryModule fragment = new PhotoGalleryModule();
		fragment.setArguments(args);
		return fragment;
	}

	// Allow the config json object to be passed in directly.
	public static PhotoGalleryModule newInstance(ConfigJsonModuleData configData, String classificationId) {

		// Set the condition variables for the PhotoGalleryModule.
		PhotoGalleryModule fragment = new PhotoGalleryModule();
		// Unlike the other overload, these values go into fields and nothing is put in the
		// arguments.
		fragment.init(configData, classificationId);
		return fragment;
	}

	// Initialize the PhotoGallery condition variables.
	private void init(ConfigJsonModuleData moduleData, String classificationId) {
		mModuleConfigData = moduleData;
		mClassificationId = classificationId;
		
		// This path is used for leaf modules opened from onFoldersViewItemClick, where
		// classificationId is the clicked folder id.
		setAllowFoldersView(false);
		
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Reset the selected item GUID.
		resetSelectedItemGuid();

		// ******************************************************************
		// Ask for location permission for PhotoGallery module.
		DebugLog.d("PhotoGallery: Ask location permission. isAsking=" + LocationManager.isCheckingPermissions());
		// The flag is static on LocationManager, so only one permission request runs at a time
		// across modules. Every terminal callback clears it, so a finished or failed request never
		// blocks the next attach.
		if (!LocationManager.isCheckingPermissions()) {
			LocationManager.setCheckingPermissions(true);
			RxPermissions.getInstance(mSmartActivity)
					     .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
					     .subscribe(new Subscriber<Boolean>() {
						
						@Override
						public void onCompleted() {
							LocationManager.setCheckingPermissions(false);
						}
						
						@Override
						public void onError(Throwable e) {
							LocationManager.setCheckingPermissions(false);
						}
						
						@Override
						public void onNext(Boolean granted) {							
							LocationManager.setCheckingPermissions(false);
							// RxPermissions emits true only when both location permissions are
							// granted, and only then is a location update started.
							if (granted) {
								mLocationManager.updateLocation(true);
							}
						}
					});
		}
		// ******************************************************************
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			if (args.containsKey("key_guid")) {
				setSelectedItemGuid(args.getString("key_guid"));

			}
			
			if (args.containsKey("key_classification_id")) {
				mClassificationId = args.getString("key_classification_id");				
			}
		}
		
		// inflateModuleFragment reads the column name from the first child of this config. It must
		// therefore parse to a non-null object with at least one child.
		mGeneralViewConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, "photoGalleryDetailView");
	}


	@Override
	protected void inflateModuleFragment() {
		// If guid present in arguments, then show PG Detail Fragment (for a PhotoGallery Leaf).
		String sourceUrl = mGeneralConfigJsonData.mSourceURL;
		String configUrl = mModuleConfigData.configUrl;
		String colName = mGeneralViewConfigData.mChildDataArr[0].base.mColName;
		
		// Otherwise, show PG list fragment (folders/classes or PHoto Gallery list).
		if (AppUtility.isValidString(mSelectedItemGuid)) {
			PGDetailFragment pgDetailFragment = PGDetailFragment.newInstance(mSelectedMboId, sourceUrl, mSelectedItemGuid, colName, mClassificationId);		
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, pgDetailFragment, PGDetailFragmentTag, false, false);
		} else {
			if (isFoldersView()) {
				DebugLog.d("Folder: mSelListItemGuid=" + mSelectedItemGuid);
				// Together with isFoldersView(), this flag hides the camera item in
				// onPrepareOptionsMenu for the root folders menu.
				mShowCameraIcon = false;				
				launchFoldersView(false);				
			} else if (hasClassesMenu()) {
				DebugLog.d("ClassMenu: mSelListItemGuid=" + mSelectedItemGuid);
				launchClassesMenuList();
			} else {
				DebugLog.d("mSelListItemGuid=" + mSelectedItemGuid, "mClassificationId=" + mClassificationId);
				PGListFragment pgListFragment = PGListFragment.newInstance(mSelectedMboId, sourceUrl, configUrl, mClassificationId, colName);
				ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, pgListFragment, PGListFragmentTag, false, false);
			}
		}
	}


	// **********************************************************************************************************
	// Container view on create menu overrides.

	// Module content ready callback (no-op).
	@Override
	public void onModuleContentReady() {}

	// Permissions granted callback (no-op).
	@Override
	public void onModulePermissionsGranted() {}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.d();

		// Reinitialize menu args.
		mSmartOptionsMenu.clearMenu();
		
		// Show the PG camera icon unless uploads are disabled.
		if (mGeneralConfigJsonData != null && mGeneralConfigJsonData.mUploadDisabled == 0) {
			mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.PGCamera);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Show or hide the external banner camera icon.
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		DebugLog.d();

		// Runs after super so these hides override whatever visibility the base class set.
		super.onPrepareOptionsMenu(menu);

		// Don't show banner camera icon if showing PG root menu of folders.
		if (isFoldersView() && !mShowCameraIcon) { 
			AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
		}

		// Turn off the banner camera icon for all detail views (leaves).
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("key_guid")) {
				AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
			}
		}
	}

	// Process the menu item clicks.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// *****************************************************************************************************
		if (item.getItemId() == R.id.options_menu_item_pg_camera) {
			// Launch PGCameraFragment

			// Notify the analytics service to create a track event.
			AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);

			PGCameraFragment photoCameraFragment = PGCameraFragment.newInstance(mModuleConfigData.mboId, mModuleConfigJO.toString(), mGeneralConfigJsonData.mUploadURL, mClassificationId);
			// Goes into R.id.module_layout, not R.id.view_content, so it replaces the whole module
			// rather than its content view.
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.module_layout, photoCameraFragment, true);
			return true;
		}
		// **************************************************************************************************
		
		return super.onOptionsItemSelected(item);
	}

	// **********************************************************************************************************

	// Callback from the PGListFragment (when user clicks on a item in the list).
	@Override
	public void onPhotoGalleryItemClick(int position, String mboId, String guid, String columnName) {	

		DebugLog.d("position=" + position, "mboId=" + mboId, "guid=" + guid);

		// If guid and selected guid are same, then don't relaunch module container. Return from here...
		if (guid.equals(mSelectedItemGuid)) {
			return;
		}

		// Don't launch a nested module in landscape mode when an item is already selected.
		boolean launchNestedModule = true;
		// In portrait every new selection opens a nested module.
		if (AppUtility.isLandscapeMode(mSmartActivity) && mSelectedItemGuid != null) {
			launchNestedModule = false;
		}
		
		// Launch nested module or just replace fragment (top module).
		relaunchModuleContainer(mboId, guid, launchNestedModule);
	}

	@Override
	protected FragmentBase constructModuleContainer(String mboId, String GUID) {
		// Carries the current classification id into the new container along with the clicked
		// item's guid.
		return newInstance(mboId,  GUID, mClassificationId);
	}


	// ****************************************************************************************************
	// Folders view methods for port.

	@Override
	public void onFoldersViewItemClick(int position, String id, String parentId) {
		DebugLog.d("pos=" + position, "id=" + id, "parentId=" + parentId);

		// Check the db for sub-folders (classifications) at the selected level.
		ClassificationsTable classifications = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
		ArrayList folderArray = classifications.rawQueryClassification(id, true);
		
		// If have folders at next level, launch the FoldersViewModule.
		if (folderArray != null && folderArray.size() > 0) {
			DebugLog.d("folders: " + folderArray.size());
			
			mShowCameraIcon = false;
			
			FoldersViewModule foldersViewModule = FoldersViewModule.newInstance(mModuleConfigData, id, null);
			mSmartActivity.launchModuleContainer(foldersViewModule, true);

		} else {
			// If no folders at next level, launch the PhotoGallery module.
			DebugLog.d("PG Leaf: ");
			
			mShowCameraIcon = true;
			
			// The clicked folder id becomes the new module's classification id.
			PhotoGalleryModule pgModule = newInstance(mModuleConfigData, id);
			mSmartActivity.launchModuleContainer(pgModule, true);																					
		}		
	}
	
	// Launch the new Folders MCD view (Port).
	private void launchFoldersView(boolean addToBackStack) {		

		String mboId = mModuleConfigData.mboId;
		String parentId = mGeneralConfigJsonData.mRootNodeId;
		DebugLog.d(String.format("launchFoldersView: Port: mboId=%s, parentId1=%s", mboId, parentId));
		// Starts at the configured root node. When called from inflateModuleFragment it is not
		// added to the back stack.
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, FoldersViewFragment.newInstance(mboId, parentId), addToBackStack);
	}

}
