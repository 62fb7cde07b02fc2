package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Module container that manages the DCM list, detail, item select and folders views.
 */
public class FlexModule extends SmartModuleBase implements
		DCMListViewFragment.OnDCMListContentClickListener,
		DCMListViewFragment.OnDCMListGestureListener,
		FoldersListFragmentBase.OnFoldersViewClickListener,
		DCMDetailViewFragment.OnDCMDetailViewClickListener,
		OnModuleLoaderStateChange,
		FlexLocationSettingsAlert.FlexLocationAlertListener {

    /**
     * Receives the list view and directions toolbar clicks from this module.
     */
    public interface OnMapNavButtonPressed {
        void handleNavButtonClick(MenuItem item);
    }

	/**
	 * When true, onCreate does not start the remote sync service.
	 */
	public static final String KEY_SHOULD_NOT_SYNC = "key_should_not_sync";

	public static final String KEY_MAP_VIEW_ARRAY_LIST = "key_map_array_list";

	public static final String KEY_BACKSTACK_COUNT = "key_backstack_count";
	/** Bundle key- animation start param **/
	public static final String KEY_FRAGMENT_ANIM_START = "key_anim_start";
	/** Bundle key- animation end param **/
	public static final String KEY_FRAGMENT_ANIM_END = "key_anim_end";
    public static final String KEY_SHOW_MAP_VIEW = "key_show_map_view";
    public static final String LOAD_FROM_ModuleLoader = "load_from_ModuleLoader";
    /**
     * Compared as a string against the MAF_IsActive column.
     */
    private static final String IS_ACTIVE_TRUE = "1";
	protected FlexMenuItems 				mFlexMenu;
	protected FlexViewLauncher 				mViewLauncher;
	private FlexButtonHandler 				mFlexButtonHandler;
	private FlexModuleDataTable 			mFlexModuleDataTable;
	protected String 						mDCMType; //user specified value in JSON (SingleItem, LocationsList etc) 
	protected String                        mRootView;
    protected FlexLocationSettingsAlert		mFlexLocationSettingsAlert;
	protected int 							mAnimStart; //param used for fragment transitions
	protected int 							mAnimEnd; //param used for fragment transitions
	/** Holds the lat/long values passed in the arguments for the map views **/
	protected ArrayList<ContentValues> mMapValuesAL;
    /**
     * Set while an overlay fragment is showing or when the button handler asks for it.
     */
    private boolean                         mBlockPress;
	private boolean							mNoSyncService;
	private boolean							mSyncService;
	private OnMapNavButtonPressed mMapNavListener;
    private boolean                         mShowMapView;

    public void setMapNavListener(OnMapNavButtonPressed listener) {
        mMapNavListener = listener;
    }

    public FlexModule() { }

    public void setShowMapView(boolean shouldShowMapView) {
        mShowMapView = shouldShowMapView;
    }

	/**
	 The download could not occur and/or the data in the flex data table has been updated.
	 We use the status and the bundle to determine what to happen next.
	 */
	protected void processContentUpdateBundle(final Bundle bundle) {
		mSmartActivity.hideProgressSpinner();
		/* this must come after Progress spinner is closed */
		mSmartActivity.setNeedsContentUpdate(false);

		// Remembered so onModuleLoaderComplete can pass it on to the next module fragment.
		mSyncService = bundle.getBoolean("key_sync_remote_server", false);
		// -1 when the bundle carries no response code; a true return from the handler ends
		// processing before any view is chosen.
		int responseCode = bundle.getInt("HTTP_Response", -1);
		/* stop here if the server response code has been handled */
		if (HttpUtils.handleServerResponseCode(mSmartActivity, this, mSelectedMboId, responseCode)) {
			return;
		}
		
		// A missing status (-1) or 0 falls back to inspecting the table; 1 means exactly one
		// record came down, and any other value means several.
		int status = bundle.getInt("key_list_content_status", -1);
		if (status == -1 || status == 0) {//table might have records
			checkForContentToShow();
		} else if (status == 1) {
			/* since we know that the table has at least 1 record, set mSelectedGuid
			 * to that value to avoid the flickery appearance of rootView then this */
			DebugLog.d("downloaded single record");
			// With a single record, its guid is taken so the detail view opens directly instead of
			// the root view.
			retrieveGuidFromTable();
			if (mSelectedItemGuid != null) {
				mShownFragmentType = "detailView";
			} else {
				mShownFragmentType = mRootView;
			}
		} else {
			DebugLog.d("downloaded multiple records");
			// With several records, a guid that was already selected is kept; otherwise the root
			// view is shown.
			if (mSelectedItemGuid != null) {
				mShownFragmentType = "detailView";
			} else {
				mShownFragmentType = mRootView;
			}
		}
		DebugLog.d("status=" + status, "mShownFragmentType=" + mShownFragmentType, "mShownFragmentType=" + mShownFragmentType);
		// Stays null when the status is -1 or 0, the table does not exist and no type was set
		// earlier; no view is launched then.
		if (mShownFragmentType != null) {
			mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
		}
		/* only after everything about the table is set up do we check if we need to launch an attached deeplink */
		tryLaunchAttachedDeeplink();
		
		// The Handler binds to the calling thread's looper, so permission setup runs on that
		// thread 250 ms after the view launch has been requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LocationManager.getInstance().setupPermissions();
			}
		}, 250);
	}
	
	/** Creates a new instance of FlexModule that manages a ListFragment/DetailFragment/ItemSelectFragment/FoldersListFragment pair.
	 *  @param shownFragmentType the view type to show
	 *  @param mboId the mbo id
	 *  @param guid the item guid
	 *  @param classificationId the classification id
	 *  @param trackAnalytics true to track analytics
	 *  @return FlexModule 
	 */
	public static FlexModule newInstance(String shownFragmentType, String mboId, String guid, String classificationId, boolean trackAnalytics) {
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId); 
		args.putString("key_guid", guid);
		args.putString("key_shown_fragment_type", shownFragmentType);
		args.putString("key_classificationId", classificationId);
        args.putBoolean("key_track_analytics", trackAnalytics);
		args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
		FlexModule flexModule = new FlexModule();
		flexModule.setArguments(args);
		return flexModule;
	}

	/** Creates a new instance of FlexModule that manages a ListFragment/DetailFragment/ItemSelectFragment/FoldersListFragment pair.
	 *  @param shownFragmentType the view type to show
	 *  @param mboId the mbo id
	 *  @param guid the item guid
	 *  @param classificationId the classification id
	 *  @param animStart the int value passed on to the FragmentTransaction object
	 *  @param animEnd the int value passed on to the FragmentTransaction object
	 *  @param showMapView true to show the map view
	 *  @return FlexModule 
	 */
	public static FlexModule newInstance(String shownFragmentType, String mboId, String guid, String classificationId,
                                         int animStart, int animEnd, boolean showMapView) {
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId); 
		args.putString("key_guid", guid);
		args.putString("key_shown_fragment_type", shownFragmentType);
		args.putString("key_classificationId", classificationId);
		args.putInt(KEY_FRAGMENT_ANIM_START, animStart);
	 	args.putInt(KEY_FRAGMENT_ANIM_END, animEnd);
		args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
		args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);

		FlexModule flexModule = new FlexModule();
		flexModule.setArguments(args);
		return flexModule;
	}

    /** Creates a new instance of FlexModule that manages a ListFragment/DetailFragment/ItemSelectFragment/FoldersListFragment pair.
     *  @param shownFragmentType the view type to show
     *  @param mboId the mbo id
     *  @param guid the item guid
     *  @param classificationId the classification id
     *  @param mapValues the values for the map views
     *  @param animStart the int value passed on to the FragmentTransaction object
     *  @param animEnd the int value passed on to the FragmentTransaction object
     *  @param showMapView true to show the map view
     *  @return FlexModule
     */
	public static FlexModule newInstance(String shownFragmentType, String mboId, String guid, String classificationId,
                                         ArrayList<ContentValues> mapValues, int animStart, int animEnd, boolean showMapView) {
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId); 
		args.putString("key_guid", guid);
		args.putString("key_shown_fragment_type", shownFragmentType);
		args.putString("key_classificationId", classificationId);	
		args.putParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST, mapValues);
		args.putInt(KEY_FRAGMENT_ANIM_START, animStart);
	 	args.putInt(KEY_FRAGMENT_ANIM_END, animEnd);
		args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
        args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);
		FlexModule flexModule = new FlexModule();
		flexModule.setArguments(args);
		return flexModule;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d("mConfigJsonData=" + mConfigJsonData);
        // Without config, onCreate returns before any helper is built, so the launcher, menu,
        // button handler and data table stay null.
        if (mConfigJsonData == null) {
            return;
        }

        // The config default applies unless the arguments carry KEY_SHOW_MAP_VIEW; the first
        // newInstance overload never does.
        mShowMapView = mConfigJsonData.generalData.showMapFirst;
		
		Bundle args = getArguments();
		if (args != null) {
			mShownFragmentType = args.getString("key_shown_fragment_type");
			// The first newInstance overload is the only factory that sets this key; the others
			// get the default of true.
			mTrackAnalytics = args.getBoolean("key_track_analytics", true);
			mNoSyncService = args.getBoolean(KEY_SHOULD_NOT_SYNC);
			if (args.containsKey(KEY_SHOW_MAP_VIEW)) {
                mShowMapView = args.getBoolean(KEY_SHOW_MAP_VIEW);
            }
			// Null when no map values were passed; it is handed to launchView as is.
			mMapValuesAL = args.getParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST);
			//members used for fragment transitions
			mAnimStart = args.getInt(KEY_FRAGMENT_ANIM_START);
			mAnimEnd = args.getInt(KEY_FRAGMENT_ANIM_END);
		}
        mFlexLocationSettingsAlert = new FlexLocationSettingsAlert(mSmartActivity, this);

		mDCMType = mConfigJsonData != null && mConfigJsonData.dcmOptions != null ? mConfigJsonData.dcmOptions
				.mDCMType : null;
		
		
		// The helpers receive the mbo id and classification id values present now; a later
		// reassignment of mClassificationId does not reach them.
		mViewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mSelectedMboId, this);
		mFlexButtonHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
		mFlexMenu = new FlexMenuItems(mSmartActivity, mSmartOptionsMenu, mConfigJsonData, mModuleConfigJO, mSelectedMboId, mClassificationId);
		mRootView = mGeneralConfigJsonData.mRootView;
		mFlexModule = true;
		mFlexModuleDataTable = new FlexModuleDataTable(mSmartActivity, mSelectedMboId);
		// Every newInstance overload sets KEY_SHOULD_NOT_SYNC, so only instances built without it
		// start the sync service here.
		if (!mNoSyncService) {
			DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items do not accumulate each time the menu is rebuilt.
		menu.clear();
		if (AppUtility.isValidString(mShownFragmentType)) {
			mFlexMenu.populateActionBarWithItems(menu, mShownFragmentType, mSelectedItemGuid);
            // Location settings are offered only at list level; once an item is selected they are
            // removed.
            if ("LocationsList".equals(mDCMType)) {
                if (AppUtility.isValidString(mSelectedItemGuid)) {
                    DebugLog.d("Remove mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
                    mFlexMenu.removeFlexLocationSettings();
                } else {
                    DebugLog.d("Append mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
                    mFlexMenu.appendFlexLocationSettings();
                }
            }

		}
		super.onCreateOptionsMenu(menu, inflater);		
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.options_menu_item_flex_loc_settings);
        DebugLog.d("menuItem=" + item);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        /* block the menu buttons if the gimbal opt-in or instructional fragment is showing */
        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
        Fragment gimbalFrag = fm.findFragmentByTag("gimbal_opt_in");
        Fragment instFrag = fm.findFragmentByTag("InstructionalFragment");
        // Recomputed on every menu preparation, so a block set by a menu click lasts only until
        // the menu is next prepared.
        mBlockPress = (gimbalFrag != null || instFrag != null);

        final CustomAlertPrefs prefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);

        if (menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
            // The alert icon shows as on when at least one alert time is stored.
            if (prefs.getAlertTimesInSecs().size() > 0) {
                MenuItem repeatProximityItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (repeatProximityItem != null) {
                    repeatProximityItem.setIcon(R.drawable.ic_alert_on);
                }
            } else {
                MenuItem repeatProximityItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (repeatProximityItem != null) {
                    repeatProximityItem.setIcon(R.drawable.ic_alert_off);
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**	Process the action bar menu buttons.
	 * 	@param item the MenuItem instance
	 *  @return boolean 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		// While blocked, every item is consumed here, including home and the alert preferences.
		if (mBlockPress) {
			return true;
		}
		switch (item.getItemId()) {
        case android.R.id.home:
        case R.id.options_menu_item_alert_prefs:
            return super.onOptionsItemSelected(item);
        case R.id.options_menu_item_flex_loc_settings:
            mFlexLocationSettingsAlert.showAlert(false);
            return true;
        case R.id.options_menu_item_more:
            new SmartNavigationView(mSmartActivity).toggleVisibility();
            return true;
        // mMapNavListener must be set through setMapNavListener before these items can be pressed.
        case R.id.action_list_view:
        case R.id.action_directions:
            mMapNavListener.handleNavButtonClick(item);
			return super.onOptionsItemSelected(item);
		default:
			// mBlockPress is always false at this point because of the check at the top of the
			// method.
			if (!mBlockPress) {
				DebugLog.d("mSelectedItemGuid=" + mSelectedItemGuid);
				// The handler's result becomes the block flag, so a true return ignores further
				// menu clicks until onPrepareOptionsMenu runs again.
				mBlockPress = mFlexButtonHandler.processMenuItemClick(item, mSelectedItemGuid);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		inflateModuleFragment();
		return root;	
	}

	/**	To simplify the onCreateView method.  */
	@Override
	protected void inflateModuleFragment() {
		DebugLog.d("mShownFragmentType=" + mShownFragmentType);
		final Bundle args = getArguments();
		// Arguments are required here; when this flag is set they are treated as a content update
		// bundle, and nothing is processed if the toolbar is null.
		if (args.getBoolean(FlexModule.LOAD_FROM_ModuleLoader, false)) {
			if (mSmartToolbar != null) {
				// The toolbar height is checked once; after the 200 ms delay the bundle is
				// processed whether or not layout has happened.
				if (mSmartToolbar.getHeight() == 0) {
					/* the toolbar has not been laid out yet; give it time before processing the content */
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							processContentUpdateBundle(args);
						}
					}, 200);
				} else {
					processContentUpdateBundle(args);
				}
			}
		} else if (mShownFragmentType == null) {
			// With no view type yet, content is downloaded first; the view is chosen when the
			// content update broadcast arrives.
			downloadDCMContent(ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId));
		} else {
			mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
		}
	}

	@Override
	protected FragmentBase constructModuleContainer(String action, String guid) {
		FragmentBase moduleContainer = null;
		if (AppUtility.isValidString(guid)) {
			// Returns null when the guid is empty; the action string is used as the mbo id.
			moduleContainer = newInstance(FlexViewLauncher.ViewType.detailView.toString(), action, guid, null, false);
		}	
		return moduleContainer;
	}

    private BroadcastReceiver mContentUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = new Bundle();
			DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, args);
			// Intents that add nothing to the bundle are ignored.
			if (args.size() > 0) {
				processContentUpdateBundle(args);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The action includes the mbo id, so only updates for this module arrive; an mbo id of
		// "42" listens for "event_dcm_content_change42".
		IntentFilter filter = new IntentFilter("event_dcm_content_change" + mSelectedMboId);
		// Registered in onResume and removed in onPause, so updates broadcast while paused are not
		// received.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mContentUpdateReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mContentUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mContentUpdateReceiver);
		}
	}
	
	/**
	 * Main method to get new DCM data.
	 * @param forceDownload true if we force the download even if the content is supposed
	 * to work in standalone mode
	 */
	protected void downloadDCMContent(boolean forceDownload) {
		DebugLog.d("forceDownload=" + forceDownload);
		// Nothing is downloaded when the module has no retrieve settings.
		if (mConfigJsonData != null && mConfigJsonData.dcmOptions != null && mConfigJsonData.dcmOptions.mRetrieve != null) {
			DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, mConfigJsonData.dcmOptions.mRetrieve.url, mSelectedMboId, forceDownload, ConfigManager.shouldClearModuleContent(mConfigJsonData));
		}
	}
	
	/**
	 * Checks the module data table for active rows and picks the view to show:
	 * the detail view if a guid is selected, otherwise the root view, or the empty list view
	 * if there is nothing to show.
	 */
	protected void checkForContentToShow() {
		boolean hasRows = false;
		int rowCount;
		String autoOpenXML = IS_ACTIVE_TRUE;
		String[] params = {autoOpenXML}; //below we query for all rows where "MAF_IsActive = 1"		
		Cursor moduleDataC;
		// When the table does not exist, mShownFragmentType is left unchanged.
		if (mFlexModuleDataTable.exists()) {
			moduleDataC = mFlexModuleDataTable.queryTableByColumn("MAF_IsActive", params, null);
			if (moduleDataC != null) {
				// moveToFirst returns false for an empty result, so hasRows covers the no-rows
				// case.
				hasRows = moduleDataC.moveToFirst();
				rowCount = moduleDataC.getCount();
				moduleDataC.close();
				
				// Exactly one active row in a SingleItem module with no guid selected picks that
				// row, so the detail view opens directly.
				if (hasRows && rowCount == 1) { //if table has only 1 record we have a record to zoom into
					if ("SingleItem".equals(mDCMType) && mSelectedItemGuid == null) {
						retrieveGuidFromTable();
					}
				}
				if (hasRows && rowCount > 0) {
					/* we already have a guid */
					if (mSelectedItemGuid != null) {
						mShownFragmentType = "detailView";
					} else {
						mShownFragmentType = mRootView;
					}
				} else {
					// Uses the configured root view, not mRootView, which onDCMMenuItemClick may
					// have replaced.
					if ("listView".equals(mGeneralConfigJsonData.mRootView)) {
						mShownFragmentType = "emptyListView";
					} else {
						mShownFragmentType = mRootView;	
					}
				}	
			} else { /* was null (despite the exists() check), so show table is empty page. */
				mShownFragmentType = "emptyListView";
			}
			DebugLog.d("mShownFragmentType=" + mShownFragmentType);
		}
		
	}
	/** Retrieves the Guid of the first active row from the module data table and sets it as the selected item guid.
	 */
	private void retrieveGuidFromTable() {
		String[] singleRowSelection = {IS_ACTIVE_TRUE};
		String emptyProjection = null;
		ArrayList<ContentValues> cvAL = mFlexModuleDataTable
                .getContentValuesByColumn("MAF_IsActive", singleRowSelection, emptyProjection);
		// Only the first active row is used; with several rows, the one returned first wins.
		if (cvAL != null && cvAL.size() > 0) {
			ContentValues cv = cvAL.get(0);
			setSelectedItemGuid(cv.getAsString("GUID"));
		}
	}
	
	/**
     * Launches the detail view for the clicked list item.
     * @param position the position from the onItemClick parent
     * @param mboId the mbo
     * @param guid the guid of the clicked item
	 */
	@Override
	public void onDCMListContentItemClick(int position, String mboId, String guid) {
		DebugLog.d("onDCMListContentItemClick:", "mboid=" + mboId, "guid=" + guid);
		// The new container does not sync and does not track analytics.
		FlexModule frag = newInstance("detailView", mboId, guid, null, false);
		mSmartActivity.launchModuleContainer(frag, true);
	}
	
	@Override
	public void onDCMListContentItemLongClick(String dataTableGuid, boolean isDeslect) {
        DebugLog.d("onDCMListContentItemLongClick:", "dataTableGuid=" + dataTableGuid);
        // Deselecting toggles the visibility mark; otherwise the row is deleted and the current
        // view is relaunched instead of popping the back stack.
        if (isDeslect) {
            deselectItemFromDataTable(dataTableGuid);
        } else {
            deleteItemFromDataTable(dataTableGuid, false);
        }
	}
	
	/** Stores the classification selected from the classes menu.
	 * @param categoryName the selected classification
	 */
	@Override
	public void onDCMClassesMenuItemClick(String categoryName) {
		mClassificationId = categoryName;
	}
	
	/**	Executes in ListFragment after context menu click on any of the options. <p>
	 *	Reloads the current list view based on the option pressed by the user.
	 *	@param action the new root view
	 */
	@Override
	public void onDCMMenuItemClick(String action) {
		if (action != null) {
			/* reset shown fragment type so the view is chosen again once the content is reloaded */
			mShownFragmentType = null;
			mRootView = action;
			DebugLog.d("Process Refresh menu click");
			// Assumes dcmOptions and its retrieve settings are present.
			if (AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
				DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
				// A refresh always forces the download, even in standalone mode.
				downloadDCMContent(true);
			}
		}
	}

	@Override
	public void onEmptyListViewLaunch() {
		mShownFragmentType = "emptyListView";
	}
	
	/**
	 * On swipe refresh, run the Content retrieval method
	 */
	@Override
	public void onDCMListSwipeRefresh() {
        // Assumes dcmOptions and its retrieve settings are present.
        if (AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
            DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
            downloadDCMContent(true);
        }
	}
	
	@Override
	public void onListViewLaunch() {
		mShownFragmentType = "listView";
	}
	
	/**
	 * Launches another instance of FlexModule for the clicked folder.
	 * @param position the clicked position
	 * @param classificationId the classification id of the clicked folder
	 * @param extra unused
	 */
	@Override
	public void onFoldersViewItemClick(int position, String classificationId, String extra) {
		processFolderClick(classificationId);
	}
	
	/**
	 * Launches a folders view if the clicked folder has children, otherwise the leaf view.
	 * @param classificationId the classification_id from MAF_Category represents folder that was clicked on
	 */
	private void processFolderClick(String classificationId) {
		FlexModule frag = null;
		ClassificationsTable classificationsTable = new ClassificationsTable(mSmartActivity, mModuleConfigData
                .mboId);
		/* query the children of the folder */
		ArrayList<ContentValues> folderToBeRemovedAL = classificationsTable.rawQueryClassification(classificationId, true);
		
		// A null or empty child list is treated as a leaf folder.
		if (folderToBeRemovedAL != null && folderToBeRemovedAL.size() > 0) {
			DebugLog.d("folders: " + folderToBeRemovedAL.size());
			String viewType = "foldersView";
			frag = newInstance(viewType, mSelectedMboId, null, classificationId, false);
		} else { //get the folder's view type and launch the proper submodule flex container
			DebugLog.d("Leaf: ");
			frag = processLeafFolderClick(classificationId);
		}
		
		mSmartActivity.launchModuleContainer(frag, true);
	}
	
	/**
	 * Helper for processFolderClick, only called if it was a leaf folder view clicked.
	 * @param classificationId the classification_id from MAF_Category represents folder that was clicked on
	 * @return value: a flex container (with item select view or a list view)
	 */
	private FlexModule processLeafFolderClick(String classificationId) {
		FlexModule frag;
		String viewType;
		// Only a value of exactly 1 leads to the item select view.
		if (mConfigJsonData.dcmOptions.mHasMark == 1) { //user selects which rows to show in a list
			viewType = "itemSelectView";
		} else { //go right to list view populated with all items
			viewType = "listView";	
		}
		frag = newInstance(viewType, mSelectedMboId, null, classificationId, false);
		
		return frag;
	}	
	
	/**
	 * Handle deleteItemFromDataTable.
	 * @param dataTableGuid the dataTableGuid
	 */
	@Override
	public void onDCMDeleteClick(String dataTableGuid) {
		deleteItemFromDataTable(dataTableGuid, true);
	}
	
	/**
	 * Handle marking an item in the DataTable.
	 * @param dataTableGuid the dataTableGuid
	 */
	@Override
	public void onDCMMarkClick(String dataTableGuid) {
		markItemFromDataTable(dataTableGuid);
	}
	/**
	 * Handle saving a set of fields in the DB.
	 * @param index the adapter position
	 */
	@Override
	public void onDCMSaveClick(String dataTableGuid, ContentValues assembledCV, int index) {
		int needSyncServer = mConfigJsonData.dcmOptions.mSendToServer;
		final int getsDeletedWhenContentNukedFromManager = 1;
		// A null guid inserts a new row under a freshly generated GUID; otherwise the existing row
		// is updated.
		if (dataTableGuid == null) {
			saveItemInDataTable(assembledCV, needSyncServer, getsDeletedWhenContentNukedFromManager);
		} else { //we already have a GUID (user reopened item to edit)
			updateItemInDataTable(assembledCV, needSyncServer, getsDeletedWhenContentNukedFromManager, dataTableGuid);
		}
		// The back stack is popped whether or not the insert or update succeeded.
		onSaveFinished(index);
	}
	
	protected void onSaveFinished(int index) {
		mSmartActivity.smartPopBackStackImmediate(false);
	}

	/**
	 * Deletes an item from the data table.
	 * @param dataTableGuid the dataTableGuid
	 * @param smartPop true to call smartPopBackstack
	 */
	private void deleteItemFromDataTable(String dataTableGuid, boolean smartPop) {
		long rowID = mFlexModuleDataTable.deleteDCMRow(mConfigJsonData.dcmOptions.mSendToServer, dataTableGuid);
		/* Start sync server service if this item needs to be deleted from remote server */
		if (rowID >= 0) {
			DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
		}
		if (smartPop) {
			mSmartActivity.smartPopBackStackImmediate(false);
		/* otherwise we launch it directly. */
		} else {
			// Relaunches the current view type with no guid so the list reflects the deletion.
			mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView );
		}
	}

    /**
     * Deselects an item from the data table. Similar to deleteItemFromDataTable.
     * @param dataTableGuid the dataTableGuid
     */
    public void deselectItemFromDataTable(final String dataTableGuid) {
        markItemFromDataTable(dataTableGuid);
        mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView );
    }
	
	/**
	 * Toggles the visibility of an item in the data table.
	 * @param dataTableGuid the dataTableGuid
	 */
	private void markItemFromDataTable(String dataTableGuid) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "markItemFromDataTable()", dataTableGuid, "---");
		}
		// Toggles visibility: a stored 1 becomes 0, and any other value becomes 1.
		int isVisible = ModuleUtilities.getVisibilityOfDatabaseItem(mSmartActivity, mSelectedMboId, dataTableGuid) == 1 ? 0 : 1;
		DebugLog.d("handleItemMark:", "visible=" + isVisible);
		ContentValues assembledCV = new ContentValues();

		boolean notClearingClassification = true;
		int isVisited = 0, willNotifyServer = 1;
		/* adds Datatable mandatory and visibility columns such as GUID to the set of values */
		assembledCV.putAll(mFlexModuleDataTable.addStaticColsForUpdate(assembledCV, notClearingClassification, isVisible, isVisited, willNotifyServer, 0, 0, dataTableGuid));
		DebugLog.d(assembledCV);
		mFlexModuleDataTable.updateRow(assembledCV, "GUID", dataTableGuid);
	}
	
	/**
	 * Inserts a new record into the data table and starts the sync over the server if the insert succeeded.
	 */
	private void saveItemInDataTable(ContentValues assembledCV, int needSyncServer, int getsDeletedWhenContentNukedFromManager) {
		/* adds the classification name of the selected folder */
		if (AppUtility.isValidString(mClassificationId)) {
			ClassificationsTable classTable = new ClassificationsTable(mSmartActivity, mSelectedMboId);
			String categoryName = classTable.rawQueryCategoryName(mClassificationId);
			assembledCV.put("classification", categoryName);
		}

		int willBeVisible = 1;
		String compositeID = AppUtility.getGUIDAsString();
		assembledCV = mFlexModuleDataTable.addStaticColsForInsert(assembledCV, needSyncServer, willBeVisible, getsDeletedWhenContentNukedFromManager, compositeID);
		/* Inserts the joined CV set into the MAFModuleData table  */
		long rowID = mFlexModuleDataTable.insertRow(assembledCV);
		/* start sync service if the item requires updating/creating a record on remote server */
		if (rowID >= 0) {
			DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
		}
	}
	
	/**
	 * Updates an existing record in the data table and starts the sync over the server if the update succeeded.
	 */
	private void updateItemInDataTable(ContentValues assembledCV, int needSyncServer, int getsDeletedWhenContentNukedFromManager, String guid) {
		assembledCV = mFlexModuleDataTable.addStaticColsForUpdate(assembledCV, false, 0, 1, getsDeletedWhenContentNukedFromManager, needSyncServer, 0, guid);
		long rowID = mFlexModuleDataTable.updateRow(assembledCV, "GUID", guid);
		// A negative row id means the update failed, so no sync is started.
		if (rowID >= 0) {
			DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
		}
	}
	
	@Override
	public void onModuleLoaderStart() {
		//noop
	}
	
	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData config) {
		//noop
	}
	
	@Override
	public void onModuleContentTableReady() {
		//noop
	}
	
	@Override
	public void onModuleContentReady() {
		//noop
	}
	
	@Override
	public void onModulePermissionsGranted() {
		//noop
	}
	
	@Override
	public void onModuleLoaderComplete(Fragment moduleFragment) {
		// A fragment without arguments gets a new bundle so the sync flag can be attached.
		Bundle args = moduleFragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putBoolean("key_sync_remote_server", this.mSyncService);
		moduleFragment.setArguments(args);
		mSmartActivity.launchModuleContainer(moduleFragment, true);
	}
	
	@Override
	public void onModuleLoaderError(int resultCode) {
		DebugLog.method(7, ModuleLoader.getMsgString(resultCode));
		// Only result code 14 shows a toast; every other error is only logged.
		if (resultCode == 14) {
			PermissionUtils.toastPermissionNotGranted(mSmartActivity);
		}	
	}

    @Override
    public void onFlexLocationSettingsCancel() {
        // Cancelling leaves the module when no location has been obtained yet.
        if (!mLocationManager.hasLocationUpdated()) {
            mSmartActivity.smartPopBackStackImmediate(true);
        }
    }

    @Override
    public void onFlexLocationSettingsOK(String address) {
        DebugLog.d("cityOrZip=" + address);
        // An empty entry switches to GPS and opens the system location settings; downloading waits
        // for the return from settings.
        if (TextUtils.isEmpty(address)) {
            SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
            if ("listView".equals(mShownFragmentType)) {
                // Started from this fragment, the result comes back to its onActivityResult;
                // started from the activity, it goes to the activity's onActivityResult instead.
                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), UNIQUE_ACTIVITY_REQUEST_CODE);
            } else {
                mSmartActivity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                        UNIQUE_ACTIVITY_REQUEST_CODE);
            }
            return;
        } else if ("com.tallatra.LOCATION_SETTINGS_USE_CURRENT_SELECTED".equals(address)) {
            SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
            mLocationManager.updateLocation(false); /* 'Use Current Location' */
            mLocationManager.setLocation(null);
        } else if (LocationUtilities.isValidZipCode(address)) {
            SettingsPrefs.setFlexLocationUseZip(mSmartActivity, address);
            Address addr = LocationUtilities.getAddress(mSmartActivity, address);
            // When geocoding returns null, the stored location is left as it was.
            if (addr != null) {
                DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
                mLocationManager.setLocation(addr);
            }
        } else if (LocationUtilities.isValidCityAddress(address)) {
            SettingsPrefs.setFlexLocationUseCity(mSmartActivity, address);
            Address addr = LocationUtilities.getAddress(mSmartActivity, address);
            if (addr != null) {
                DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
                mLocationManager.setLocation(addr);
            }
        }
        /* once the location has been updated, reload the content so the user gets new results */
        boolean allowDataUpdate = true;
        // Content is reloaded only when the location manager reports an update, and the download
        // is forced.
        if (mLocationManager.hasLocationUpdated()) {
            downloadDCMContent(allowDataUpdate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request, including a cancel, triggers a GPS update.
        if (requestCode == UNIQUE_ACTIVITY_REQUEST_CODE) {
            mLocationManager.updateLocation(true); /* GPS */
            boolean allowDataUpdate = true;
            if (mLocationManager.hasLocationUpdated()) {
                downloadDCMContent(allowDataUpdate);
            }
        }
    }

    /**
     * Must differ from other request codes handled by this fragment and its activity, and fit in
     * 16 bits for support fragments (3141 < 65535).
     */
    private static final int UNIQUE_ACTIVITY_REQUEST_CODE = 3141;

}
