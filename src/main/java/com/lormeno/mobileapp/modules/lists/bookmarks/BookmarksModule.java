/*
 * Hosts the bookmarks list, shown through a BookmarksListFragment, and reacts to its clicks. A
 * click looks up the bookmark's module by mboid in the config modules table and starts the module
 * loader on that module's id. Once the module is loaded, it is launched on the back stack with the
 * selected guid as its argument. A long click deletes either one bookmark or a whole group and
 * rebuilds the list. The two string factories pass mboid and guid as fragment arguments, while the
 * config-data factory sets the config fields directly.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class BookmarksModule extends SmartListModuleBase implements BookmarksListFragment.OnBookmarksListClickListener {

	private String mMboId = null;
	public final static boolean DELETE_GROUP = true;
	public static BookmarksModule newInstance( String itemGuid ) {
		DebugLog.d( "itemGuid=" + itemGuid );
		
		Bundle args = new Bundle();
		args.putString( "key_guid", itemGuid );
		BookmarksModule bookmarksModule = new BookmarksModule();
		bookmarksModule.setArguments(args);
		bookmarksModule.setAllowFoldersView(false);
		
		return bookmarksModule;
	}

	/**
	 * Creates a bookmarks module that targets a specific mboId and item guid.
	 * @param mboId	The mboId of the target module. This param is optional.
	 * @param itemGuid	The guid if the bookmarks module is set to view a specific guid.  This param is optional.
	 * @return	A new BookmarksModule instance
	 */
	public static BookmarksModule newInstance( String mboId, String itemGuid ) {
		DebugLog.d( "mboId=" + mboId,"itemGuid=" + itemGuid );
		
		Bundle args = new Bundle();
		args.putString( "key_mboId", mboId );
		args.putString( "key_guid", itemGuid );
		BookmarksModule bookmarksModule = new BookmarksModule();
		bookmarksModule.setArguments(args);
		bookmarksModule.setAllowFoldersView(false);
		
		return bookmarksModule;
	}
	/**
	 * Creates a bookmarks module from the given module config data
	 * @param configData
	 *            the module data
	 * @param classificationId
	 *            the classification id
	 * @return the new module
	 */
	public static BookmarksModule newInstance( ConfigJsonModuleData configData, String classificationId ) {
		DebugLog.d( "configData=" + configData, "classificationId=" + classificationId );
		// This instance gets no arguments, so onCreate reads nothing and each onResume clears the
		// selected guid.
		BookmarksModule bookmarksModule = new BookmarksModule();
		bookmarksModule.init( configData, classificationId );
		bookmarksModule.setAllowFoldersView(false);
		return bookmarksModule;
	}
	private void init( ConfigJsonModuleData configData, String classificationId ) {
		mModuleConfigData = configData;
		mSLClassificationId = classificationId;
	}
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Bundle args = getArguments();
		if( args != null ) {
			mSelectedItemGuid = args.getString( "key_guid" );
			mMboId = args.getString( "key_mboId" );
		}
	}
	@Override
	protected void inflateModuleFragment() {
		boolean resetLevelIds = false;
		layoutBookmarksContainerView( resetLevelIds );
	}
	
	/**
	 * Shows the bookmarks list, using the config data's mboId when none was given.
	 */
	public void layoutBookmarksContainerView( boolean resetLevelIds ) {
		// An mboid from the arguments wins; otherwise the config data's mboid is used, so
		// mModuleConfigData must be set by then.
		if( !AppUtility.isValidString(mMboId) )	mMboId = mModuleConfigData.mboId;
		String url = mModuleConfigData.contentUrl;
		Fragment bookmarksListFragment = BookmarksListFragment.newInstance( mMboId, url, mSLClassificationId );
		// The list replaces the content view without a back-stack entry, so rebuilding it after a
		// delete adds no step to back navigation.
		boolean addToBackStack = false;
		ModuleUtilities.replaceFragment( mSmartActivity, R.id.view_content, bookmarksListFragment, addToBackStack );
	}
	@Override
	public void onResume() {
		super.onResume();
		// Instances from the config-data factory carry no arguments, so any selection is dropped
		// on each resume.
		if( getArguments() == null ) {
			resetSelectedItemGuid();
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mSmartOptionsMenu.clearMenu();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBookmarksListClick( int position, String mboId, String guid ) {
		// A click on the bookmark already selected does nothing; guid must be non-null here or
		// equals throws.
		if( guid.equals(mSelectedItemGuid) ) {
			return;
		}
		setSelectedItemGuid( guid );
		mSmartActivity.invalidateOptionsMenu();
		boolean isLandscapeMode = AppUtility.isLandscapeMode( mSmartActivity );
		if( isLandscapeMode )	guid = mSelectedItemGuid;
		
		String mboidWhere = "mboid";
		String[] mboidArgs = { mboId };
		String order = null;
		// The bookmark carries only its module's mboid, so the module id comes from the config
		// table row. If no row matches or the id is empty, the click only changes the selection.
		ArrayList<ContentValues> configJsonContentValues = ConfigJsonModulesTable.getInstance(mSmartActivity).getContentValuesByColumn( mboidWhere, mboidArgs, order );
		if( configJsonContentValues != null && configJsonContentValues.size() > 0 ) {
			String moduleId = configJsonContentValues.get(0).getAsString("id");
			if( AppUtility.isValidString(moduleId) ) {
				boolean useCache = false;
				mModuleLoader.start( moduleId, useCache );
			}
		}
	}
	@Override
	public void onModuleLoaderComplete( Fragment moduleFragment ) {
		// The loaded fragment's arguments become a bundle holding only the selected guid. It goes
		// on the back stack, so back returns to the bookmarks.
		Bundle args = new Bundle();
		args.putString( "key_guid", mSelectedItemGuid );
		moduleFragment.setArguments( args );
		
		boolean addToBackStack = true;
		mSmartActivity.launchModuleContainer( moduleFragment, addToBackStack );
	}
	@Override
	public void onModulePermissionsGranted() {
	}

	@Override
	public void onModuleContentReady() {
	}
	@Override
	public void onBookmarksListLongClick( int position, String mboId, String guid ) {
		// A valid guid deletes that one bookmark; with no guid but a valid mboid the whole group
		// is deleted; with neither, the result is -1 and nothing changes.
		int result =  AppUtility.isValidString(guid) ? mSmartBookmarks.deleteBookmark( mboId, guid ) : 
			(AppUtility.isValidString(mboId)) ? mSmartBookmarks.deleteGroup( mboId ) : -1;
		// The selection may point at a removed bookmark, so it is cleared before the list is
		// rebuilt.
		if( result >= 0 ) {
			resetSelectedItemGuid();
			layoutBookmarksContainerView(false);
		}
	}
}
