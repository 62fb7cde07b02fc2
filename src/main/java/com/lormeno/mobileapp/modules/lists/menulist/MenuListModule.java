/*
 * Hosts the menu list by putting a MenuListFragment for its config mboid into the content view.
 * When a row is clicked, it loads the module that row targets and launches it on the back stack.
 * Loader errors are reported either as a permission toast or as a general loader error.
 */
package com.lormeno.mobileapp.modules.lists.menulist;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MenuListModule extends SmartListModuleBase implements MenuListFragment.OnMenuListClickListener {
	public static MenuListModule newInstance() {
		return new MenuListModule();
	}
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "onCreateOptionsMenu()", menu, menuInflater, "---" );
		// Clearing first leaves only what the base class adds.
		mSmartOptionsMenu.clearMenu();
		super.onCreateOptionsMenu( menu, menuInflater );
	}
	@Override
	protected void inflateModuleFragment() {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "inflateModuleFragment()", mModuleConfigData, "---" );
		Fragment menuListFragment = MenuListFragment.newInstance( mModuleConfigData.mboId );
		// The list replaces the content without a back-stack entry, while launched modules do add
		// one.
		boolean addToBackStack = false;
		ModuleUtilities.replaceFragment( mSmartActivity, R.id.view_content, menuListFragment, addToBackStack );
				
	}
	@Override
	protected String analyticsTracker() {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "analyticsTracker()", "---" );
		return mModuleConfigData.displayName;
	}
	@Override
	public void onMenuListItemClick( int position, ConfigJsonChildData appBlockConfig ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "onMenuListItemClick)", position, appBlockConfig, "---" );
		ConfigJsonAppBlockTargetData target = appBlockConfig.mAppBlockTarget;
		// Rows without a target do nothing, which matches the fragment showing no pressed state
		// for them. A target with an empty id also starts no load.
		if( target == null ) {
			DebugLog.d( "onMenuListItemClick: appBlockConfigData is null" );
			return;
		} 
		
		if( AppUtility.isValidString(appBlockConfig.mAppBlockTarget.id) ) {
			// Passes false for the cache flag, as the bookmarks module does, so the target is not
			// loaded from cache.
			mModuleLoader.start( appBlockConfig.mAppBlockTarget.id, false );
		}
	}
	@Override
	public void onModuleContentReady(){
		
	}
	@Override
	public void onModuleLoaderComplete( Fragment moduleFragment ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "onModuleLoaderComplete()", moduleFragment, "---" );
		// A null fragment from the loader is ignored; otherwise the module opens on the back
		// stack, so back returns to this menu.
		if( moduleFragment != null ) {
			boolean addToBackStack = true;
			mSmartActivity.launchModuleContainer( moduleFragment, addToBackStack );
		}
	}
	@Override
	public void onModuleLoaderError( int error ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++", "onModuleLoaderError()", ModuleLoader.getMsgString( error ), "---" );
		// 14: module permission not granted
		if( error != 14 ) {
			AppUtility.showError( mSmartActivity, R.string.module_loader_error );
		} else {
			PermissionUtils.toastPermissionNotGranted( this.mSmartActivity );
		}
	}
	@Override
	public void onModulePermissionsGranted() {
	}
}
