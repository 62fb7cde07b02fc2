/*
 * Splash fragment that prepares the app and hands off to its first module. onCreate resets the
 * launched-module record, reads the app config from preferences, converts old database tables when
 * present, then requests permissions; whatever the outcome it calls loadConfiguration. That starts
 * the module front loader and may download the flyout menu and instruction module configs through
 * ConfigDownloadService, with mDownloadedConfigReceiver chaining one download to the next. The
 * flow then shows the lock screen or picks the first module from the registration and access
 * flags, and starts a ModuleLoader. onModuleLoaderComplete adds launch arguments to the loaded
 * fragment and passes it to the activity. onStart separately measures the toolbar and bottom
 * navigation heights into AppConstants and then hides both.
 */
package com.lormeno.mobileapp.modules.splash;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.conveters.BkmarkTableConverter;
import com.lormeno.mobileapp.database.conveters.EUGLTableConverter;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.database.conveters.USILTableConverter;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

public class SplashScreenModule extends FragmentBase implements OnModuleLoaderStateChange
{
    /**
     * Set to true in the arguments of every fragment this splash hands to the activity, so the
     * launched module can tell it was started from here.
     */
    public static final String      KEY_LAUNCH_FROM_SPLASH_SCREEN       = "key_launch_from_splash_screen";

    /**
     * Module type strings passed to getModuleByType to find the list modules whose old tables need
     * converting.
     */
    private static final String     USER_SELECTED_ITEM_LIST_MODULE      = "UserSelectedList";
    private static final String     END_USER_GENERATED_LIST_MODULE      = "EndUserList";

    /**
     * Read in onCreate before the permission request is made, so loadConfiguration,
     * startAppFirstScreen and the receiver, which all dereference it, find it set.
     */
    private AndroidAppConfigJsonData mAppConfigData;
    private ConfigJsonModulesTable  mConfigJsonModulesTable;
    /**
     * Only ever set to true, and only when the chosen first module is the default landing one;
     * onModuleLoaderComplete forwards the deep link only in that case.
     */
    private boolean                 mLaunchHS;
    /**
     * Kept so onDestroy can unsubscribe, which stops a late permission result from calling
     * loadConfiguration on a destroyed fragment.
     */
    private Subscription            mPermissionSubscription;

    /**
     * With a null uri no arguments are set, so getArguments returns null later and
     * onModuleLoaderComplete skips deep link forwarding.
     */
    public static SplashScreenModule newInstance(Uri deepLinkUri)
    {
        SplashScreenModule splashScreenModule = new SplashScreenModule();
        if(deepLinkUri != null)
        {
            Bundle args = new Bundle();
            args.putParcelable("key_deeplink_uri", deepLinkUri);
            splashScreenModule.setArguments(args);
        }

        return splashScreenModule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Clear the record of launched modules
        LaunchedModules.getInstance().resetLaunchedModules();

        // Fetched before the conversions below, because they look up module types in this table.
        if(mConfigJsonModulesTable == null)
            mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);

        mAppConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();

        // Conversion runs synchronously here, before the permission request, so the first screen
        // is only chosen after any old tables are converted.
        if(TableConverterBase.oldDatabaseExist(mSmartActivity))
        {
            convertUSILTables();
            convertEUGLTables();
            convertBkmarkTables();
        }

        // Request phone state and location permissions, then load the configuration either way
        mPermissionSubscription = RxPermissions.getInstance(getContext())
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Subscriber<Boolean>()
                {
                    @Override
                    public void onCompleted()
                    {
                        loadConfiguration();
                    }

                    // An error in the permission stream leads on to loading as well, so the splash
                    // does not stall on a failed request.
                    @Override
                    public void onError(Throwable e)
                    {
                        loadConfiguration();
                    }

                    // Per-permission grant results are ignored; a denied permission does not
                    // change which screen starts.
                    @Override
                    public void onNext(Boolean aBoolean)
                    {

                    }
                });

        mSmartActivity.trackAppLaunch();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The background is set on the activity's module_layout, not on the view this method
        // returns, and only for a positive id, since 0 is never a valid resource id.
        View viewLayout = mSmartActivity.findViewById(R.id.module_layout);
        if(SmartApplication.getSplashScreenResId() > 0)
            viewLayout.setBackgroundResource(SmartApplication.getSplashScreenResId());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void logAnalytics()
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The toolbar is shown so it gets laid out and measured. On the first layout pass the
        // listener removes itself, stores the height if positive and hides the bar; a measured
        // height of 0 leaves the previous TOOLBAR_HEIGHT in place.
        if(mSmartToolbar != null)
        {
            mSmartToolbar.show();
            mSmartToolbar.getToolbar().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // Removed first so later layout passes do not overwrite the height or
                            // hide the bar again.
                            mSmartToolbar.getToolbar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (mSmartToolbar.getHeight() > 0)
                                AppConstants.TOOLBAR_HEIGHT = mSmartToolbar.getHeight();
                            mSmartToolbar.hide();
                        }
                    });
        }

        // Same one-shot measurement for the bottom navigation, stored in BOTTOMNAV_HEIGHT.
        if(mSmartBottomNav != null)
        {
            mSmartBottomNav.show();
            mSmartBottomNav.getBottomNavView().getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                mSmartBottomNav.getBottomNavView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (mSmartBottomNav.getHeight() > 0)
                                    AppConstants.BOTTOMNAV_HEIGHT = mSmartBottomNav.getHeight();
                                mSmartBottomNav.hide();
                            }
                        });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 60 with RESULT_OK continues to the first screen; any other code or
        // result does nothing here.
        if(requestCode == 60)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                startAppFirstScreen();
            }
        }

    }

    @Override
    public void onModuleContentReady()
    {
    }

    @Override
    public void onModuleContentTableReady()
    {
        DebugLog.d("onModuleContentTableReady");
    }

    @Override
    public void onDestroy()
    {
        // Unregistering the receiver stops a download broadcast that arrives after destruction
        // from starting a screen.
        if(mPermissionSubscription != null)
            mPermissionSubscription.unsubscribe();

        if(mDownloadedConfigReceiver != null)
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);

        super.onDestroy();
    }

    private void loadConfiguration()
    {
        SmartApplication.sAppCredentials.getMDG();

        final ModuleFrontLoader mfl = ModuleFrontLoader.getInstance(mSmartActivity);
        // The front loader starts whenever module config data exists, whichever branch below is
        // then taken.
        if(mAppConfigData.modulesConfigData != null)
            mfl.startModuleFrontLoader(mAppConfigData.modulesConfigData);

        ConfigJsonApplicationConfigData appConfigData = mAppConfigData.applicationConfigData.configData;

        // A flyout takes precedence over the instruction module. Online with both set, the flyout
        // config is downloaded first and the receiver chains the instruction download; offline,
        // both downloads are skipped.
        if(appConfigData.hasFlyout)
        {
            if(AppUtility.isNetworkConnected(mSmartActivity))
            {
                // If this lookup yields null, downloadConfigData skips the download and continues
                // straight to the lock screen or first screen.
                ConfigJsonModuleData menuData = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.flyoutMenuListID);
                downloadConfigData(menuData, "download_flyout_menu_config");
            }
            else
            {
                // Offline, the flyout is built from the menu config stored at an earlier start.
                mSmartActivity.initFlyoutMenu();
                showAppLockOrStartFirstScreen();
            }
        }
        else if(AppUtility.isValidString(appConfigData.instructionalModuleID))
        {
            // Only reached without a flyout; offline the instruction config download is skipped
            // and startup goes on without it.
            if(AppUtility.isNetworkConnected(mSmartActivity))
            {
                ConfigJsonModuleData data = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                downloadConfigData(data, "download_instruction_module_config");
            }
            else
                showAppLockOrStartFirstScreen();
        }
        else
            showAppLockOrStartFirstScreen();
    }


    /**
     * Downloads one module config and lets mDownloadedConfigReceiver continue the startup when the
     * result is broadcast.
     */
    private void downloadConfigData(ConfigJsonModuleData configData, String receiverAction)
    {
        if(configData != null)
        {
            DebugLog.d("mboId=" + configData.mboId, "configUrl=" + configData.configUrl);

            // Unregistering first leaves only the filter for the current action registered when
            // the receiver chains from the flyout download to the instruction download.
            if(mDownloadedConfigReceiver != null)
                LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);

            IntentFilter filter = new IntentFilter(receiverAction);
            // The receiver is registered before the service is started so the result broadcast
            // cannot arrive before anyone listens.
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, filter);
            ConfigDownloadService.downloadConfigJson(mSmartActivity, configData.configUrl, configData.mboId, receiverAction);
        }
        else
        {
            // With no module config there is nothing to download, so startup goes on at once
            // instead of waiting for a broadcast.
            mSmartActivity.initFlyoutMenu();
            showAppLockOrStartFirstScreen();
        }
    }

    private void showAppLockOrStartFirstScreen()
    {
        // When the lock screen is shown nothing is started here; the only other path to
        // startAppFirstScreen in this class is onActivityResult.
        boolean showLock = mSmartActivity.showLockScreen();
        if(!showLock)
            startAppFirstScreen();
    }


    /**
     * Picks the first module. Registration is checked before access restriction, and both flags
     * must equal exactly 1. For example, registrationRequired 1 with an empty registration table
     * launches the registration module and leaves mLaunchHS unchanged, while accessRestricted 1
     * with no registration requirement launches the access module only if authentication is
     * needed.
     */
    private void startAppFirstScreen()
    {
        ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
        String launchModuleId = null;

        ConfigJsonApplicationConfigData appConfigData = mAppConfigData.applicationConfigData.configData;

        final int registrationRequired = appConfigData.registrationRequired;
        final int accessRestricted = appConfigData.accessRestricted;

        if(registrationRequired == 1)
        {
            // The registration data table is named by the mboId of the Registration module.
            String mboId = mConfigJsonModulesTable.getModuleMboId("Registration");
            ListDataTable registrationTable = new ListDataTable(mSmartActivity,  mboId);

            if(registrationTable.isEmptyOrNotExists())
            {
                launchModuleId = mConfigJsonModulesTable.getRegistrationModuleId();
            }
            else
            {
                // All rows are read, but only the first row's guid is used. If the query returns
                // no valid list, the landing module is still chosen without setting it.
                String query = "SELECT * FROM " + registrationTable.getTableName();
                ArrayList<ContentValues> values = registrationTable.rawQueryTable(query);
                if(AppUtility.isValidArrayList(values))
                {
                    String guid = values.get(0).getAsString("guid");
                    SmartApplication.sAppCredentials.setMUG(guid);
                }

                launchModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                mLaunchHS = true;
            }

        }
        else if(accessRestricted == 1)
        {
            String authModuleType = mConfigJsonModulesTable.getAuthModuleType();
            boolean isAuthReqrd = AuthenticationManager.needsAuthentication(mSmartActivity, authModuleType, true);
            DebugLog.d("needsAuth=" + isAuthReqrd);
            if(isAuthReqrd)
                launchModuleId = mAppConfigData.applicationConfigData.configData.accessRestrictedModuleId;
            else
            {
                launchModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                mLaunchHS = true;
            }

        }
        else
        {
            launchModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
            mLaunchHS = true;
        }

        // With no valid module id, for example a missing registration module id, no module is
        // loaded and the splash remains.
        if(AppUtility.isValidString(launchModuleId))
            moduleLoader.start(launchModuleId, mLaunchHS, false, 3);
    }

    /**
     * Handles both download results. After the flyout result it chains the instruction download
     * when an instruction module id is set and returns early, so the first screen starts once,
     * after the last download. An empty or missing response saves nothing but still reaches
     * initFlyoutMenu and the first screen, so a failed download does not block startup.
     */
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String receiverType = intent.getStringExtra("service_request");
            String jsonResponse = intent.getStringExtra("service_result");
            String mboId = intent.getStringExtra("service_config_id");

            AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(mSmartActivity);
            if("download_flyout_menu_config".equals(receiverType))
            {
                if(AppUtility.isValidString(jsonResponse))
                    prefs.saveFlyoutMenuConfigJsonString(jsonResponse);

                // Download the instruction module config next; this receiver is called again when it arrives
                if(AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID))
                {
                    ConfigJsonModuleData data = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                    downloadConfigData(data, "download_instruction_module_config");
                    return;
                }

            }
            else if("download_instruction_module_config".equals(receiverType) && AppUtility.isValidString(jsonResponse))
            {
                prefs.saveInstructionModuleConfigJsonString(jsonResponse);
            }

            mSmartActivity.initFlyoutMenu();
            showAppLockOrStartFirstScreen();
        }
    };

    // Convert the tables of an old database, if one exists
    private void convertUSILTables()
    {
        // A null result means there are no modules of this type, and conversion is skipped.
        ArrayList<ContentValues> values = mConfigJsonModulesTable.getModuleByType(USER_SELECTED_ITEM_LIST_MODULE);
        if(values != null)
        {
            USILTableConverter tableConverter = new USILTableConverter(mSmartActivity);
            tableConverter.convertUSILTables(values);
        }
    }

    private void convertEUGLTables()
    {
        ArrayList<ContentValues> values = mConfigJsonModulesTable.getModuleByType(END_USER_GENERATED_LIST_MODULE);
        if(values != null)
        {
            EUGLTableConverter tableConverter = new EUGLTableConverter(mSmartActivity);
            tableConverter.convertEUGLTables(values);
        }
    }

    private void convertBkmarkTables()
    {
        // Unlike the list conversions, this one does not depend on module lookups and runs
        // whenever the old database exists.
        BkmarkTableConverter converter = new BkmarkTableConverter(mSmartActivity);
        converter.convertBkmarkTables();
    }


    @Override
    public void onModuleLoaderStart()
    {
        DebugLog.d("onModuleLoaderStart");
    }

    @Override
    public void onModulePermissionsGranted()
    {
        DebugLog.d("onModulePermissionsGranted");
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configData)
    {
        DebugLog.d("onModuleConfigDataReady");

    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment)
    {
        // Existing arguments of the loaded fragment are kept and extended; a null bundle is
        // replaced by a new one.
        Bundle newArgs = fragment.getArguments();
        DebugLog.d("mLaunchHS=" + mLaunchHS, "newArgs=" + newArgs);
        if(newArgs == null)
            newArgs = new Bundle();

        newArgs.putBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN, true);

        // Pass the deep link on to the default landing module
        Bundle args = getArguments();
        // The deep link goes only to the landing module, under a different key, so a registration
        // or access module never receives it.
        if(mLaunchHS && args != null)
        {
            Uri uri = args.getParcelable("key_deeplink_uri");
            if(uri != null)
            {
                newArgs.putParcelable("key_deeplink_uri_launch", uri);
            }
        }

        fragment.setArguments(newArgs);

        // Handing off to the activity is the last step of the splash flow.
        mSmartActivity.launchModuleContainer(fragment, false);
    }

    @Override
    public void onModuleLoaderError(int errorType)
    {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorType));

        // Only error type 14 shows the permission-not-granted toast; other errors are just logged
        // and the splash stays.
        if(errorType == 14)
        {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

}
