/*
 * Loads a module or page chosen by id and hands the resulting Fragment to an
 * OnModuleLoaderStateChange listener. start looks the id up in AppConfigDataPrefs, picks the page
 * or module path, records it in LaunchedModules and posts MSG_LOADER_START. From then on each step
 * runs inside mModuleLoaderHandler and posts the next message code, so the load is a chain of
 * messages on one handler rather than a direct call sequence. The module path checks runtime
 * permissions, downloads or reuses the module config JSON through ConfigDownloadService, builds
 * the fragment through ModuleFactory, creates content tables and, for FlexModule entries, requests
 * content through DCMContentDownloadService. Downloads report back through local broadcasts caught
 * by mConfigReceiver and mFlexContentReceiver, and the fields set in start are shared state read
 * by every later step.
 */
package com.lormeno.mobileapp.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.pages.Page;
import com.lormeno.mobileapp.pages.PageFactory;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * ModuleLoader is a class that is responsible for preparing, checking for updates,
 * and loading module configuration data (via ConfigDownloadService) and Content data (via DCMContentDownloadService).
 *
 * @see DCMContentDownloadService
 * @see ConfigDownloadService
 */
public class ModuleLoader {

    /**
     * Values for mLoadingWhat. The handler switches on it at several steps, so with
     * LOADING_NOTHING (the state before any successful start) those steps do nothing.
     */
    private static final int LOADING_NOTHING = 0;
    private static final int LOADING_MODULE = 1;
    private static final int LOADING_PAGE = 2;

	/* Handler Message Types */
    public static final int MSG_LOADER_START                    = 1;
    public static final int MSG_CONFIG_DATA_READY               = 2;
    public static final int MSG_CONFIG_DATA_ERROR               = 3;
    public static final int MSG_MODULE_NOT_SUPPORTED            = 4;
    public static final int MSG_MODULE_CONTAINER_READY          = 5;
    public static final int MSG_MODULE_CONTAINER_ERROR          = 6;
    public static final int MSG_CONTENT_TABLE_READY             = 7;
    public static final int MSG_CONTENT_TABLE_ERROR             = 8;
    public static final int MSG_CONTENT_READY                   = 9;
    public static final int MSG_CONTENT_ERROR                   = 10;
    public static final int MSG_MODULE_PERMISSIONS_GRANTED      = 11;
    public static final int MSG_FLEXMODULE_PERMISSIONS_GRANTED  = 12;
    public static final int MSG_PERMISSIONS_ERROR               = 13;
    public static final int MSG_PERMISSIONS_NOTGRANTED          = 14;
    /**
     * Terminal code. Only its handler case passes the built fragment to the listener.
     */
    public static final int MSG_LOADER_COMPLETE                 = 100;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the ModuleLoader. Every step of the load, and every listener callback,
     * therefore runs on that thread in posting order.
     */
    private Handler mModuleLoaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "handleMessage()", getMsgString(msg.what), "---");
            }
            // Drops any still-queued copies of the same code, so a step posted twice before it
            // runs is handled only once.
            removeMessages(msg.what);

            // The listener is called without a null check in most cases, so setStateChangeListener
            // must have supplied one before start posts the first message.
            switch (msg.what) {
                case MSG_LOADER_START:
                    mStateChangeListener.onModuleLoaderStart();
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // An empty dataType has no permission entry to look up, so the load
                            // skips straight to the granted step.
                            if (TextUtils.isEmpty(mAppConfigModule.dataType)) {
                                // Do not need to check Module permissions
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else if (!mLoadingFlexModule) {
                                // Handle generic modules
                                checkModulePermissions(mAppConfigModule.dataType);
                            } else {
                                // We need to check FlexModule permissions after retrieving the
                                // dcmType from the ModuleConfig.json - so don't do anything here.
                                // Send MSG_MODULE_PERMISSIONS_GRANTED so that the loader can continue
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            }
                            // For a FlexModule the permissions depend on the dcmType inside the
                            // module config JSON. That file is only read after config loading, so
                            // the check is deferred to the MSG_CONFIG_DATA_READY step.
                            break;

                        case LOADING_PAGE:
                            // Pages have no permission check and go straight to the granted step.
                            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            break;
                    }
                    break;

                // Reached from prepareModuleConfigData when no download is needed, or from
                // mConfigReceiver after a download finishes. At this point mModuleConfigJO holds
                // the newest saved config when one exists.
                case MSG_CONFIG_DATA_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            mStateChangeListener.onModuleConfigDataReady(mAppConfigModule);
                            // The config broadcast is no longer needed once the config step is
                            // done. Unregistering here also keeps a later broadcast for the same
                            // id from posting this step again.
                            unregisterConfigReceiver();
                            if (mLoadingFlexModule) {
                                // At this point we've (maybe) retrieved the ModuleConfig.json file.
                                // Now we can check the permissions the module needs.
                                checkFlexModulePermissions(mModuleMboId);
                                // Go to MSG_FLEXMODULE_PERMISSIONS_GRANTED to finish (depends on result of checkFlexModulePermissions())
                            } else {
                                // Non-Flex modules already passed their permission check in
                                // MSG_LOADER_START, so the container can be built now.
                                prepareModuleContainer();
                            }
                            break;

                        case LOADING_PAGE:
                            // Pages have no module config, so the listener receives null here.
                            mStateChangeListener.onModuleConfigDataReady(null);
                            preparePageContainer();
                            break;
                    }
                    break;

                case MSG_MODULE_CONTAINER_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // Finish right away if there is no content table to prepare
                            if (!prepareContentTable()) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                            }
                            break;

                        case LOADING_PAGE:
                            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                            break;
                    }
                    break;

                case MSG_CONTENT_TABLE_READY:
                    mStateChangeListener.onModuleContentTableReady();
                    // Only registers for FlexModule entries with a valid mboId, which are the only
                    // ones that go on to request content below.
                    registerContentReceiver();

                    // Content is only downloaded when online and only for FlexModule entries.
                    // Every other case completes immediately with whatever content is already
                    // stored.
                    if (AppUtility.isNetworkConnected(mActivity)) {
                    	if (mLoadingFlexModule) {
                    		// Either starts a download whose result reaches mFlexContentReceiver,
                    		// or completes at once when the config has no retrieve options.
                    		prepareFlexModuleContent();
                    	} else {
		                    mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                    	}
                    } else {
                        // We didn't need to start content download, so go ahead and create the fragment.
                        mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                    }
                    break;

                // Posted by mFlexContentReceiver after it has merged the download result into the
                // fragment arguments.
                case MSG_CONTENT_READY:
                    mStateChangeListener.onModuleContentReady();
                    mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                    break;

                case MSG_LOADER_COMPLETE:
                    // Pairs with registerContentReceiver and only unregisters for FlexModule
                    // loads. This matches the only case in which that receiver was registered.
                    unregisterContentReceiver();
                    mActivity.hideProgressSpinner();
                    // mModuleFragment is the container built by prepareModuleContainer or
                    // preparePageContainer.
                    mStateChangeListener.onModuleLoaderComplete(mModuleFragment);
                    break;

                // These error cases hide the spinner and report the code without resetting
                // LaunchedModules, unlike the config and content error cases below.
                case MSG_MODULE_NOT_SUPPORTED:
                case MSG_MODULE_CONTAINER_ERROR:
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                case MSG_PERMISSIONS_ERROR:
                case MSG_PERMISSIONS_NOTGRANTED:
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                case MSG_CONFIG_DATA_ERROR:
                    unregisterConfigReceiver();
                    // start recorded this id as the current module before loading began. start
                    // compares against that record to decide whether a repeated id needs loading,
                    // so it is reset when the load fails.
                    LaunchedModules.getInstance().resetCurrentModule();
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                // A content error also has the content receiver registered, so it unregisters it
                // and then shares the table-error handling.
                case MSG_CONTENT_ERROR:
                    unregisterContentReceiver();
                    // fall through
                case MSG_CONTENT_TABLE_ERROR:
                    LaunchedModules.getInstance().resetCurrentModule();
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                case MSG_MODULE_PERMISSIONS_GRANTED:
                    mStateChangeListener.onModulePermissionsGranted();
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // The spinner stays visible until MSG_LOADER_COMPLETE or one of the
                            // error cases hides it.
                            mActivity.showProgressSpinner();
                            // Defaults to needing a content update; mConfigReceiver may turn it
                            // off when the downloaded config is older than the saved one.
                            mActivity.setNeedsContentUpdate(true);
                            // prepareModuleConfigData either starts an asynchronous download that
                            // reports through mConfigReceiver, or posts MSG_CONFIG_DATA_READY or
                            // MSG_CONFIG_DATA_ERROR directly. In every case the receiver below is
                            // registered in this same handler callback.
                            prepareModuleConfigData();
                            registerConfigReceiver();
                            break;

                        case LOADING_PAGE:
                            // Saves the page config before the container is built.
                            // preparePageContainer itself reads the mAppConfigPage field directly.
                            mAppConfigDataPrefs.saveAppPageConfigToSharedPrefs(mAppConfigPage);
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                            break;
                    }
                    break;

                // A separate code from MSG_MODULE_PERMISSIONS_GRANTED because that code would
                // restart config loading. This one goes straight to building the container after
                // the config step.
                case MSG_FLEXMODULE_PERMISSIONS_GRANTED:
                    mStateChangeListener.onModulePermissionsGranted();
                    prepareModuleContainer();
                    break;
            }
        }
    };

    /**
     * Chooses the page or module branch at each handler step. It is set in start and only read
     * after that.
     */
    private int mLoadingWhat = LOADING_NOTHING;
    private ActivityBase mActivity;
    /**
     * The fragment handed to the listener on completion. start resets it to null before each new
     * load, and the prepare*Container methods fill it.
     */
    private Fragment mModuleFragment;
    /**
     * Called from the handler at each stage. It is null when the one-argument constructor is used,
     * until setStateChangeListener is called.
     */
    private OnModuleLoaderStateChange mStateChangeListener;
    private ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    private AppConfigDataPrefs mAppConfigDataPrefs;
    /**
     * The app-config entry for the module being loaded. It stays from a previous load when start
     * takes the page path.
     */
    private ConfigJsonModuleData mAppConfigModule;
    /**
     * Parsed form of mModuleConfigJO, used for dcmOptions (the content retrieve URL and the
     * dcmType). It is only rebuilt when mModuleConfigJO is non-null, so it can hold an earlier
     * value when parsing fails.
     */
    private ConfigJsonDCMData mModuleConfigData;
    private ConfigRESTAppPage mAppConfigPage;

    /**
     * Module config JSON loaded from ModuleConfigJsonPrefs. It is first read in start and reloaded
     * after each successful download. Null means no usable saved config, which makes
     * prepareContentTable report a table error.
     */
    private JSONObject mModuleConfigJO;
    /**
     * The id passed to start. It is used to find the page or module entry and is the id recorded
     * in LaunchedModules.
     */
    private String mToLoadEntityId;
    /**
     * The mboId from the module entry. It keys the config prefs, the broadcast actions, the
     * content tables and the permission lookups.
     */
    private String mModuleMboId;
    private boolean mRootPage;
    /**
     * Passed through to LaunchedModules. preparePageContainer uses it to decide overlay mode,
     * where 1 or 2 select overlay.
     */
    private int mLaunchedFrom;
    /**
     * True when the module's dataType is "FlexModule". It adds the deferred permission check, the
     * Flex data table and the content download steps.
     */
    private boolean mLoadingFlexModule = false;

    public ModuleLoader(ActivityBase activity) {
        // No listener is set this way, so setStateChangeListener must be called before start.
        this(activity, null);
    }

    public ModuleLoader(ActivityBase activity, OnModuleLoaderStateChange listener) {
        this.mActivity = activity;
        this.mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mActivity);
        this.mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mActivity);
        // The prefs singletons are fetched once here and shared by every later load through this
        // instance.
        setStateChangeListener(listener);
    }

    /*----------------------------------------------------------------*/

    public void setStateChangeListener(OnModuleLoaderStateChange listener) {
        this.mStateChangeListener = listener;
    }

    /**
     * The action is suffixed with mModuleMboId, so only config broadcasts for the module being
     * loaded reach mConfigReceiver. Without a valid mboId nothing is registered.
     */
    public void registerConfigReceiver() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerConfigReceiver()", mAppConfigModule, "---");
        }
        if (AppUtility.isValidString(mModuleMboId)) {
            IntentFilter filter = new IntentFilter();
            // Example: for mboId "abc" the receiver listens for "download_module_config_json"
            // followed by "abc".
            filter.addAction("download_module_config_json" + mModuleMboId);
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mConfigReceiver, filter);
        }
    }

    public void unregisterConfigReceiver() {
        // Called at the end of the config step, whether it ends in ready or in error.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mConfigReceiver);
    }

    public void registerContentReceiver() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerConfigReceiver()", mAppConfigModule, "---");
        }
        if (AppUtility.isValidString(mModuleMboId) && mLoadingFlexModule) {
	        // The action follows the same pattern as the config action: "event_dcm_content_change"
	        // with the mboId appended.
	        final IntentFilter filter = new IntentFilter("event_dcm_content_change" + mModuleMboId);
	        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFlexContentReceiver, filter);
        }
    }

    public void unregisterContentReceiver() {
    	// The guard mirrors the registration condition for FlexModule loads.
    	if (mLoadingFlexModule) {
    		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFlexContentReceiver);
    	}
    }

    public void start(String moduleMboId, boolean forceReload) {
        DebugLog.method(7, moduleMboId, forceReload);
        // Delegates with rootPage false and launchedFrom 0, so pages load without overlay mode.
        start(moduleMboId, forceReload, false, 0);
    }

    public void start(String moduleMboId, boolean forceReload, boolean rootPage) {
        DebugLog.method(7, moduleMboId, forceReload);
        start(moduleMboId, forceReload, rootPage, 0);
    }

    /**
     * Entry point. It decides page or module, fills the shared fields and posts MSG_LOADER_START,
     * or returns without posting anything when no load is needed.
     */
    public void start(String moduleMboId, boolean forceReload, boolean rootPage, int launchedFrom) {
        DebugLog.method(7, moduleMboId, forceReload, launchedFrom);
        // An invalid id is rejected with a toast before any field is changed, so the previous
        // load's state is kept.
        if (!AppUtility.isValidString(moduleMboId)) {
            Toast.makeText(mActivity, "Invalid module id: " + moduleMboId, Toast.LENGTH_LONG).show();
            return;
        }

        mToLoadEntityId = moduleMboId;
        mRootPage = rootPage;
        mLaunchedFrom = launchedFrom;
        // A page lookup is tried first. Only when the entry is absent, or not a page type, does
        // the module lookup below run.
        mAppConfigPage = mAppConfigDataPrefs.getAppPageConfigDataFromPrefsById(mToLoadEntityId);
        boolean pageType = (mAppConfigPage == null) ? false : isPageType(mAppConfigPage.dataType);

        DebugLog.d("mToLoadEntityId=" + mToLoadEntityId, "mModuleLoaderHandler=" + mModuleLoaderHandler);
        DebugLog.d("mAppConfigPage=" + mAppConfigPage, "pageType=" + pageType);
        // A page always reloads. There is no same-id check like the one the module path has below.
        if (mAppConfigPage != null && pageType) {
            mLoadingWhat = LOADING_PAGE;
            mModuleFragment = null;
            mActivity.setCurModuleSearchKeywords(null);
            mActivity.setCurModuleRefineKeywords(null, false);
            // The message is only queued here, so the current-module record and bottom-nav
            // selection below are set before the handler's first step runs.
            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_START);
            LaunchedModules.getInstance().setCurrentModule(mToLoadEntityId, mLaunchedFrom);

            // Click selector if Smart Bottom Nav is present.
            SmartBottomNavView bnv = mActivity.getSmartBottomNav();
            if (bnv != null && bnv.isShownInAppConfig()) {
                bnv.setCheckedItemByModuleId(mToLoadEntityId);
            }
        } else if (!TextUtils.isEmpty(mToLoadEntityId)) {
            mAppConfigModule = mAppConfigDataPrefs.getModuleConfigDataFromPrefsById(mToLoadEntityId);

            if (mAppConfigModule != null && !pageType) {
                mLoadingWhat = LOADING_MODULE;
                mAppConfigDataPrefs.saveAppModuleConfigToSharedPrefs(mAppConfigModule);

                mModuleMboId = mAppConfigModule.mboId;
                // Only an exact "FlexModule" match selects the Flex path.
                mLoadingFlexModule = "FlexModule".equals(mAppConfigModule.dataType);
                DebugLog.d("mModuleMboId=" + mModuleMboId, "mLoadingFlexModule=" + mLoadingFlexModule, "dataType=" + (mAppConfigModule != null ? mAppConfigModule.dataType : "null"));

                // Prepare the module config JSON
                mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleMboId);
                // A missing or unparsable saved config is only logged here. The load still goes
                // on: the config step may download a fresh copy, and later steps check
                // mModuleConfigJO for null.
                if (mModuleConfigJO == null) {
                    DebugLog.d("Module config JSON error. mboId=" + mModuleMboId);
                } else {
                    mModuleConfigData = new ConfigJsonDCMData(mModuleConfigJO, false);
                }

                // InstructionalModule entries are shown directly and skip the message chain
                // entirely, so no listener callback fires for them.
                if (!handleCustomModuleTypes(mAppConfigModule)) {
                    // Handle forceReload
                    if (!forceReload) {
                        // Some module types reload every time even when the caller did not ask for
                        // it.
                        forceReload = ModuleUtilities.isForceReloadModule(mAppConfigModule.dataType);
                    }

                    // Complete load if we're going to different module or if we're inflating for the first time.
                    final String CUR_MODULE_ID = LaunchedModules.getInstance().getCurrentModuleId();
                    DebugLog.d("CUR_MODULE_ID=" + CUR_MODULE_ID, "mToLoadEntityId=" + mToLoadEntityId, "forceReload=" + forceReload);
                    // Reloads when the id differs from the current module or a reload is forced.
                    // When CUR_MODULE_ID is null, equalsIgnoreCase returns false, so the load
                    // proceeds. The same id with no forced reload leaves everything as it is and
                    // posts nothing.
                    if (!mToLoadEntityId.equalsIgnoreCase(CUR_MODULE_ID) || forceReload) {
                        mModuleFragment = null;
                        mActivity.setCurModuleSearchKeywords(null);
                        mActivity.setCurModuleRefineKeywords(null, false);
                        mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_START);
                        LaunchedModules.getInstance().setCurrentModule(mToLoadEntityId, mLaunchedFrom);

                        // Click selector if Smart Bottom Nav is present.
                        SmartBottomNavView bnv = mActivity.getSmartBottomNav();
                        if (bnv != null && bnv.isShownInAppConfig()) {
                            bnv.setCheckedItemByModuleId(mToLoadEntityId);
                        }
                    }
                }
            }
        }
    }


    /*----------------------------------------------------------------*/

    private boolean handleCustomModuleTypes(ConfigJsonModuleData appConfigModule) {
        // Returns true only when it has handled the module itself, which tells start to skip the
        // normal load.
        if ("InstructionalModule".equals(appConfigModule.dataType)) {
            mActivity.launchInstructionalFragment(InstructionalModule.newInstance(mActivity), true, true);
            return true;
        }
        return false;
    }

    /*----------------------------------------------------------------*/

    /**
     * Registers app components (for third party module), checks for config updates,
     * and retrieves module config JSON data.
     */
    private void prepareModuleConfigData() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareConfigData()", "---");
        }

        // Runs before any config decision, so a CustomNative module is registered even when the
        // config step later fails.
        checkThirdPartyModule();
        try {
            if (mAppConfigModule != null) {
                // Check with the module to see if the config JSON needs updating
                DebugLog.d("mboId=" + mModuleMboId, "dataType=" + mAppConfigModule.dataType);
                DebugLog.d("configUrl=" + mAppConfigModule.configUrl);
                DebugLog.d("contentUrl=" + mAppConfigModule.contentUrl);
                // Without a configUrl there is nothing to download, so the load continues with
                // whatever config is already saved.
                if (AppUtility.isValidString(mAppConfigModule.configUrl)) {
                    // Downloads when online, or when the module config is available in standalone
                    // mode, even offline. The method returns so that mConfigReceiver posts the
                    // next step once the service replies.
                    if (AppUtility.isNetworkConnected(mActivity) || ConfigManager.isModuleConfigInStandalone(mActivity, mModuleMboId)) {
                        ConfigDownloadService.downloadConfigJson(mActivity, mAppConfigModule.configUrl, mModuleMboId);
                        return;
                    } else if ("Applet".equals(mAppConfigModule.dataType)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                        return;
                    } else if (!mModuleConfigJsonPrefs.hasModuleConfigJsonString(mModuleMboId)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                        return;
                    }
                }
            }

            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Toast.makeText(mActivity, R.string.Module_configuration_error, Toast.LENGTH_SHORT).show();
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
        }
    }

    /**
     * Prepares module fragment container and sets up fragment arguments for future use.
     */
    private void prepareModuleContainer() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareModuleContainer()", mAppConfigModule, "---");
        }

        // For a FlexModule the dcmType from the config JSON picks which container ModuleFactory
        // builds. It is null when no config or dcmOptions is present.
        String dcmType = getDCMType();
        mModuleFragment = ModuleFactory.getModuleFragmentContainer(mAppConfigModule, dcmType);
        if (mModuleFragment != null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            // Only built when ModuleFactory has no container for this entry. The text names the
            // module for the debug alert.
            String errMsg = String.format("Type : %s\nID : %s\nDisplayName : %s\npath : null",
                    mAppConfigModule.dataType, mAppConfigModule.id, mAppConfigModule.displayName);
            DebugLog.showDebugAlert(mActivity, "Module Not Supported", errMsg, R.string.OK, true);
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }
    }

    /**
     * Prepares the fragment container for the Page and sets up arguments for the future.
     */
    private void preparePageContainer() {
        DebugLog.method(7);
        int containerType = mLaunchedFrom;
        // Example: launchedFrom 2 or 1 gives an overlay page. The default 0 from the shorter start
        // overloads does not.
        boolean isOverlayType = (containerType == 2
                || containerType == 1);

        Page page = PageFactory.getPage(mAppConfigPage, isOverlayType, mRootPage);
        // A Page that is not a Fragment leaves mModuleFragment null and is reported as not
        // supported.
        if (page instanceof Fragment) {
            mModuleFragment = (Fragment) page;
        }
        DebugLog.d(mModuleFragment);
        if (mModuleFragment != null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }
    }

    /**
     * Gets DCM Type from the ModuleConfigJsonObject
     */
    private String getDCMType() {
        // Checks mModuleConfigJO rather than mModuleConfigData, because both are assigned together
        // whenever the JSON parses.
        if (mModuleConfigJO != null) {
            ConfigJsonDCMOptionsData dcmOptions = mModuleConfigData.dcmOptions;
            if (dcmOptions != null) {
                return dcmOptions.mDCMType;
            }
        }
        return null;
    }

    /**
     * Checks the third party module and register if it is the correct module.
     */
    private void checkThirdPartyModule() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "checkThirdPartyModule()", mAppConfigModule);
        }

        // Only CustomNative entries are registered here. Every other type is left unchanged.
        if (mAppConfigModule != null && "CustomNative".equals(mAppConfigModule.dataType)) {
            ModuleUtilities.registerCustomNativeModule(mActivity, mModuleMboId);
        }
    }

    /**
     * Prepares and creates the tables that will store keywords and content data.
     */
    private boolean prepareContentTable() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareContentTable()", mAppConfigModule, "---");
        }

        // The module type is derived from the dataType and mboId. Only types whose ModuleInfo
        // reports content data get tables.
        ModuleUtilities.ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(
                ModuleUtilities.getModuleType(mAppConfigModule.dataType, mModuleMboId));
        // Returning false tells the MSG_MODULE_CONTAINER_READY step to finish the load at once.
        if (moduleInfo == null || !moduleInfo.hasContentData()) {
            // Some modules don't have database content data
            return false;
        }

        // A module that needs content but has no config JSON can't define its columns, so this is
        // a table error. It still returns true, because a message has been posted.
        if (mModuleConfigJO == null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
        } else {
            try {
                // getJSONArray throws JSONException when "fields" is missing or not an array. That
                // exception leads to MSG_CONTENT_TABLE_ERROR below.
                JSONArray configFields = mModuleConfigJO.getJSONArray("fields");
                if (configFields != null && configFields.length() != 0) {
                    SmartDbTableBase keywordsTable = new KeywordsTable(mActivity, mModuleMboId);
                    // Flex modules store content in a FlexModuleDataTable, other modules in a
                    // ListDataTable. Both are built from the same "fields" array, and both share a
                    // KeywordsTable keyed by mboId.
                    if (mLoadingFlexModule) {
                    	FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mActivity, mModuleMboId);
                        // The keywords table is only created after the data table succeeds. The
                        // result of creating the keywords table is not checked.
                        if (flexModuleDataTable.createTableIfNotExists(configFields)) {
                        	keywordsTable.createTableIfNotExists();
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
                        } else {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                        }
                    } else {
	                    ListDataTable listDataTable = new ListDataTable(mActivity, mModuleMboId);

	                    if (listDataTable.createTableIfNotExists(configFields)) {
	                        // If list data table is created, continue by creating keywords table.
	                        keywordsTable.createTableIfNotExists();
	                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
	                    } else {
	                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
	                    }
                    }
                } else {
                    // Config fields empty
                    return false;
                }
            } catch (JSONException e) {
                DebugLog.ex(e);
                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
            }
        }
    	return true;
    }

    /**
     * Retrieves the list of data via REST (using DCMContentDownloadService).
     */
    private void prepareFlexModuleContent() {
        // In standalone mode the download is requested with the forced flag set.
        boolean forced = ConfigManager.isModuleConfigInStandalone(mActivity, mModuleMboId);
        // Content can only be requested when the config names a retrieve URL. Otherwise the load
        // completes with whatever content is already stored.
        if(mModuleConfigData != null && mModuleConfigData.dcmOptions != null && mModuleConfigData.dcmOptions.mRetrieve != null) {
            DebugLog.d("forced=" + forced);
            // The result arrives later as a local broadcast that mFlexContentReceiver turns into
            // MSG_CONTENT_READY. ConfigManager decides from the config whether existing content is
            // cleared first.
            DCMContentDownloadService.downloadDCMContentXml(mActivity,
                    mModuleConfigData.dcmOptions.mRetrieve.url,
                    mModuleMboId, forced, ConfigManager.shouldClearModuleContent(mModuleConfigData));
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
        }
    }

    /**
     * Compares the last config date in the newly downloaded module config JSON
     * with the currently saved version to decide whether the content needs updating.
     *
     * @param newModuleConfigJSON new module config JSON
     */
    private void checkLastContentUpdateDate(String newModuleConfigJSON) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "checkLastContentUpdateDate()", newModuleConfigJSON, "---");
        }
        try {
            // The old date comes from mModuleConfigJO, the config saved before this download. That
            // is why mConfigReceiver calls this before it saves and reloads the new file.
            JSONObject json = new JSONObject(newModuleConfigJSON);
            ConfigJsonGeneralData newConfig = new ConfigJsonGeneralData(json);
            ConfigJsonGeneralData oldConfig = new ConfigJsonGeneralData(mModuleConfigJO);
            long newTime = (newConfig.mLastConfigDate != 0) ? newConfig.mLastConfigDate : 0;
            long oldTime = (oldConfig.mLastConfigDate != 0) ? oldConfig.mLastConfigDate : 0;
            // Content is updated when the new config is at least as recent as the old one.
            // Example: old 100, new 200 gives true; equal dates also give true; old 300, new 200
            // gives false.
            if (oldTime <= newTime) {
                mActivity.setNeedsContentUpdate(true);
            } else {
                mActivity.setNeedsContentUpdate(false);
            }
        } catch (Exception e) {
            DebugLog.ex(e);
            // Any failure, such as unparsable JSON, keeps the default of updating content that was
            // set in MSG_MODULE_PERMISSIONS_GRANTED.
            mActivity.setNeedsContentUpdate(true);
        }
    }


    private boolean isPageType(String dataType) {
        // Only these two dataType values are treated as pages. Everything else goes through the
        // module path.
        return ("RESTInputPage".equals(dataType)
                || "RESTPage".equals(dataType));
    }

    private void checkModulePermissions(String moduleDataType) {
        DebugLog.d("moduleDataType=" + moduleDataType);
        // Permissions are looked up by the module's dataType. A type with no entry, or an empty
        // array, continues at once without asking the user.
        String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(moduleDataType);
        if (permissions != null && permissions.length > 0) {
            // The request is asynchronous. The subscriber posts the next step from its callbacks,
            // so the loader simply waits while the system dialog is shown.
            RxPermissions.getInstance(mActivity)
                    .request(permissions)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.d(mActivity.getString(R.string.Permission_error));
                            mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                        }

                        @Override
                        public void onNext(Boolean granted) {
                            DebugLog.d("granted=" + granted);
                            if (granted) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                            }
                        }
                    });
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
        }

    }

    private void checkFlexModulePermissions(String moduleMboId) {
        // The dcmType is read for this mboId after the config step, so it reflects a config
        // downloaded just before.
        String dcmType = AppConfigUtility.getFlexModuleType(mActivity, moduleMboId);
        DebugLog.d("dcmType=" + dcmType);
        // With no dcmType, or no permissions mapped to it, the load continues straight to building
        // the container.
        if (!TextUtils.isEmpty(dcmType)) {
            String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(dcmType);
            if (permissions != null && permissions.length > 0) {
                RxPermissions.getInstance(mActivity)
                        .request(permissions)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLog.d(mActivity.getString(R.string.Permission_error));
                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                            }

                            @Override
                            public void onNext(Boolean granted) {
                                DebugLog.d("granted=" + granted);
                                if (granted) {
                                    // Posts the Flex-specific granted code, which moves on to
                                    // prepareModuleContainer rather than restarting config
                                    // loading.
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
                                } else {
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                                }
                            }
                        });
            } else {
                mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
            }

        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
        }
    }

    /*----------------------------------------------------------------*/

    private BroadcastReceiver mConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "onReceive()", context, intent, "---");
            }
            // "service_request" names the job and "service_result" carries either the downloaded
            // JSON text or the literal "error".
            String jobName = intent.getStringExtra("service_request");
            String newModuleConfigJSON = intent.getStringExtra("service_result");
            DebugLog.d("job", jobName);
            if ("download_module_config_json".equals(jobName)) {
                if (AppUtility.isValidString(newModuleConfigJSON)) {
                    // The service reports failure through the result text "error" rather than an
                    // empty result.
                    if ("error".equals(newModuleConfigJSON)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);

                    } else {
                        // The ModuleConfig.json was downloaded;
                        // Check last config of the module JSON to see if the content needs to be updated
                        if (mModuleConfigJsonPrefs.hasModuleConfigJsonString(mModuleMboId)) {
                            // A saved module config exists, so compare it with the new one
                            checkLastContentUpdateDate(newModuleConfigJSON);
                        }

                        // Save the new ModuleConfig.json
                        mModuleConfigJsonPrefs.saveModuleConfigJsonString(mModuleMboId, newModuleConfigJSON);
                        // Re-reads the stored copy so that mModuleConfigJO and mModuleConfigData
                        // reflect the new file. Later steps such as getDCMType and
                        // prepareContentTable then use it.
                        mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleMboId);

                        if (mModuleConfigJO == null) {
                            DebugLog.d("Module config JSON error. mboId=" + mModuleMboId);
                        } else {
                            mModuleConfigData = new ConfigJsonDCMData(mModuleConfigJO, false);
                        }

                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                    }
                } else {
                	// An empty result is tolerated only for Applet modules, which can run without
                	// a config file.
                	if("Applet".equals(mAppConfigModule.dataType)){
                		mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                	} else {
                		mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                	}
                }
            } else if ("Applet".equals(mAppConfigModule.dataType)) {
                mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
            } else {
                mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
            }
        }
    };

    /**
     * Registered only for FlexModule loads. It stores the content download result in the fragment
     * arguments before the fragment is handed to the listener.
     */
    private BroadcastReceiver mFlexContentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mModuleFragment is normally set by now, because content is only requested after the
            // container step.
            if (mModuleFragment != null) {
                Bundle args = mModuleFragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                }

                // Inform the fragment that it's being loaded from the ModuleLoader
                // so that it knows it can try to prepare the content to display (if not already available).
                args.putBoolean("load_from_ModuleLoader", true);
                DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, args);
                mModuleFragment.setArguments(args);
            }
            // Posted even when no fragment exists, so the load still completes.
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_READY);
        }
    };

    /**
     * Same handling as mFlexContentReceiver: it marks the fragment as loaded from here, appends
     * the intent's update data and posts MSG_CONTENT_READY.
     */
    private BroadcastReceiver mModuleContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mModuleFragment != null) {
                Bundle args = mModuleFragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                }

                // Inform the fragment that it's being loaded from the ModuleLoader
                // so that it knows it can try to prepare the content to display (if not already available).
                args.putBoolean("load_from_ModuleLoader", true);
                DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, args);
                mModuleFragment.setArguments(args);
            }
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_READY);
        }
    };

    /*----------------------------------------------------------------*/

    public static String getMsgString(int msg) {
        // Used for debug logging of handler messages. Any code without a case below returns null.
        String msgString = null;
        switch (msg) {
            case MSG_LOADER_START:                  msgString = "MSG_LOADER_START"; break;
            case MSG_CONFIG_DATA_READY:             msgString = "MSG_CONFIG_DATA_READY"; break;
            case MSG_CONFIG_DATA_ERROR:             msgString = "MSG_CONFIG_DATA_ERROR"; break;
            case MSG_MODULE_NOT_SUPPORTED:          msgString = "MSG_MODULE_NOT_SUPPORTED"; break;
            case MSG_MODULE_CONTAINER_READY:        msgString = "MSG_MODULE_CONTAINER_READY"; break;
            case MSG_MODULE_CONTAINER_ERROR:        msgString = "MSG_MODULE_CONTAINER_ERROR"; break;
            case MSG_CONTENT_TABLE_READY:           msgString = "MSG_CONTENT_TABLE_READY"; break;
            case MSG_CONTENT_TABLE_ERROR:           msgString = "MSG_CONTENT_TABLE_ERROR"; break;
            case MSG_CONTENT_READY:                 msgString = "MSG_CONTENT_READY"; break;
            case MSG_CONTENT_ERROR:                 msgString = "MSG_CONTENT_ERROR"; break;
            case MSG_LOADER_COMPLETE:               msgString = "MSG_LOADER_COMPLETE"; break;
            case MSG_PERMISSIONS_ERROR:             msgString = "MSG_PERMISSIONS_ERROR"; break;
            case MSG_PERMISSIONS_NOTGRANTED:        msgString = "MSG_PERMISSIONS_NOTGRANTED"; break;
        }
        return msgString;
    }
}
