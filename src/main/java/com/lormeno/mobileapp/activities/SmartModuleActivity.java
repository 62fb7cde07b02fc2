/*
 * Hosts the app's module screens as fragments inside one portrait-locked activity, and routes
 * navigation, lifecycle events and activity results among them. Creation initializes the
 * application from a raw config resource and picks a flyout-menu layout or a bottom-navigation
 * layout. It then shows the splash module, or relaunches the module fragment saved in the instance
 * state. The back key runs a fixed chain of checks (flyout drawer, Gimbal opt-in, auth module, web
 * applet, custom native module, bottom navigation, back stack) before the standard handling.
 * Static fields shared by all instances record the lifecycle state and whether analytics is on,
 * and the lifecycle callbacks start and stop the app lock, analytics sessions, the sync service
 * and the HTTP cache.
 */
package com.lormeno.mobileapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lormeno.mobileapp.AppLifecycleManager;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.applock.AppLockManager;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsAgentsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.customnative.CustomNativeModule;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsModule;
import com.lormeno.mobileapp.modules.splash.SplashScreenModule;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.modules.webapplet.WebAppletFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageRetriever;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Subscriber;

public class SmartModuleActivity extends ActivityBase implements SmartFlyoutMenu.OnFlyoutMenuListener{
	
	public static final int ACTIVITY_REQUEST_CODE_LAUNCH_DEEPLINK_WEB = 101;
	/**
	 * Bundle keys for the saved module fragment, the current module id, its launched-from value
	 * and the restart flag. onSaveInstanceState writes them together, and both onCreate and
	 * onRestoreInstanceState read them.
	 */
	public final static String KEY_CURRENT_MODULE_FRAGMENT = "key_current_module_fragment";
	public final static String KEY_CURRENT_MODULE_ID = "key_current_module_id";
	public final static String KEY_CURRENT_MODULE_FROM = "key_current_module_from";
	public final static String KEY_CURRENT_MODULE_RESTART = "key_current_module_restart";
	
	/**
	 * Set when the unlock screen returns RESULT_OK in onActivityResult. The next onResume then
	 * skips the lock screen once and clears the flag.
	 */
	private boolean wasJustUnlocked = false;
	/**
	 * Built in onCreateSmartModuleActivity from the app lock credentials. showLockScreen and the
	 * unlock result both use it, so both depend on creation having run.
	 */
	private AppLockManager appLockManager;
	/**
	 * Static, so every instance shares it and it survives activity recreation. Only
	 * startAnalyticService sets it, and it keeps its previous value when there are no analytics
	 * credentials.
	 */
	private static boolean sUsingAnalytics;
    /**
     * Holds one of the ACTIVITY_STATE_* values. Creation sets BACKGROUND, onStart sets FOREGROUND,
     * onStop sets BACKGROUND and onDestroy sets CLOSED. The back key also sets CLOSED when a
     * custom native module is shown with an empty back stack. Before any of these run it holds 0,
     * the same value as CLOSED.
     */
    private static int sActivityState;
	
	// Used for recording the state of the app. The initialized state is not considered.
	private static final int ACTIVITY_STATE_CLOSED = 0;
	private static final int ACTIVITY_STATE_BACKGROUND = 1;
	private static final int ACTIVITY_STATE_FOREGROUND = 2;
	
	/**
	 * Singleton queried in onResume for its counts of started and resumed activities.
	 */
	private AppLifecycleManager appLifecycleManager = AppLifecycleManager.getInstance();
	// Back behaviors a web applet may set:
	//  - '0' navigates back within the WebView when possible, otherwise the standard back behavior is used.
	//  - '-1' uses the standard back behavior.
	// Any other value is executed as javascript or loaded as a URL.
	private static final String BACK_CASE_ZERO = "0";
	private static final String BACK_CASE_NEGATIVE = "-1";

	protected Menu mOptionsMenu;
	/**
	 * When true, the back key goes to handleWebAppletBack instead of the module back-stack logic.
	 */
	protected boolean mIsWebApplet;
	private boolean mUsesBookmarkFilter;

	protected boolean mShareableOnDetailView;
	
	protected boolean mBookmarksOnDetailView;
	protected boolean mAlertsOnDetailView;
		
	/**
	 * When true, the back key finishes this activity instead of navigating inside it.
	 */
	protected boolean mIsUserAuthModule;
	/**
	 * A new receiver is created and registered in each onResume and unregistered in each onPause.
	 * It therefore only receives broadcasts while the activity is resumed.
	 */
	private AlertBroadcastReceiver mAlertBroadcastReceiver;
	
	/**
	 * Screen height divided by width in pixels, measured before the application is initialized and
	 * passed into that initialization.
	 */
	public double mDeviceAspectRatio;

	/**
	 * True only after a restore from a bundle written by onSaveInstanceState, which always stores
	 * true. It gates the relaunch decisions in onCreate and onResume.
	 */
	private boolean mCurrentModuleRestart;
	/**
	 * Only written and logged; it records whether creation relaunched the restored module.
	 */
	private boolean mDebugModuleRelaunched;
		
	/**
	 * Fetched lazily by the first startGimbal call that enables Gimbal, then reused.
	 */
	private GimbalManager mGimbalMgr;
	/**
	 * Kept in a field so that onActivityResult can later pass the retriever created in
	 * retrieveImage to ImageManager.processActivityResult.
	 */
	private ImageRetriever mSmartImageRetvr;

	public final void setIsWebApplet(boolean isWebApplet)
	{
		mIsWebApplet = isWebApplet;
	}

	public final void setOptionsMenu(Menu optionsMenu)
	{
		mOptionsMenu = optionsMenu;
	}
	
	public final boolean isBookmarksOnDetailView() 
	{
		return mBookmarksOnDetailView;
	}
	 
	public final void setBookmarksOnDetailView(boolean BookmarksOnDetailView) 
	{
		mBookmarksOnDetailView = BookmarksOnDetailView;
	}

	 public final boolean isAlertsOnDetailView() 
	 {
		 return mAlertsOnDetailView;
	 }

	 public final void setAlertsOnDetailView(boolean alertsOnDetailView) 
	 {
		 mAlertsOnDetailView = alertsOnDetailView;
	 }

	public final boolean isShareableOnDetailView() 
	{
		return mShareableOnDetailView;
	}
	
	public final void setShareableOnDetailView(boolean ShareableOnDetailView) 
	{
		mShareableOnDetailView = ShareableOnDetailView;
	}

	/**
	 * Returns keyword state held in inherited fields; this class only reads them.
	 */
	public final KeywordProperty[] getCurModuleSearchKeywords()
	{
		return mCurModuleSearchKeywords;
	}

	public final boolean isCurModuleRefineMatchAll()
	{
		return mCurModuleRefineMatchAll;
	}

	public final KeywordProperty[] getCurModuleRefineKeywords()
	{
		return mCurModuleRefineKeywords;
	}

	/**
	 * Instance accessor for the static flag, so every instance sees the value set by
	 * startAnalyticService.
	 */
	public final boolean isUsingAnalytics()
	{
		return sUsingAnalytics;
	}
	
    public static int getActivityState() {
        return SmartModuleActivity.sActivityState;
    }
    
    /**
     * Public so code outside the lifecycle callbacks can change the state. The back-key handling
     * here uses it to set CLOSED.
     */
    public static void setActivityState( int activityState ) {
        SmartModuleActivity.sActivityState = activityState;
    }

	public final boolean getUsesBookmarkFilter()
	{
		return mUsesBookmarkFilter;
	}

	public final void setUsesBookmarkFilter(boolean usesBookmarkFilter)
	{
		mUsesBookmarkFilter = usesBookmarkFilter;
	}
	
	/**
	 * A true value makes the next back press finish the activity.
	 */
	public final void setIsUserAuthModule(boolean isUserAuthModule)
	{
		DebugLog.d("setIsUserAuthModule: isUserAuthModule="+isUserAuthModule);
		mIsUserAuthModule = isUserAuthModule;
	}
	
	protected boolean mIsUDF;
	
	public final void setIsUDF(boolean isUDF)
	{
		mIsUDF = isUDF;		
	}
	
	public boolean getIsUDF()
	{
		return mIsUDF;		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	// Only gathers the app name and launch URI and delegates. onCreateSmartModuleActivity
    	// already records the BACKGROUND state, so the call below sets it a second time.
    	DebugLog.method(5, savedInstanceState);
    	
    	String appName = getResources().getString(R.string.app_name);
    	final Uri intentUri = getIntent().getData();
    	
    	// The launch intent's data URI is passed along so the splash module receives any deep link
    	// the app was opened with.
    	onCreateSmartModuleActivity(savedInstanceState, appName, R.raw.android_app_config, SmartApplication.getAppIconResId(), intentUri);
    	
        // Set the state.
        setActivityState( ACTIVITY_STATE_BACKGROUND );
        DebugLog.method(6);
    }
    
    
    /**
     * Runs creation in order: framework onCreate, screen metrics, image sizes, orientation, HTTP
     * cache, then application init. Credentials for the app lock and the layout choice are read
     * only after init. A saved bundle restores the module fragment, the current module id with its
     * launch origin, and the restart flag; without a bundle, the analytics current module id is
     * reset. Finally, either the splash module starts on a cleared back stack, or the flyout menu
     * is built and the restored module is relaunched.
     */
    public void onCreateSmartModuleActivity(Bundle savedInstanceState, String appName, int appCfgRawResId, int appIconResId, final Uri intentUri) 
    {
        DebugLog.method(5, savedInstanceState, appName, appIconResId, intentUri);
       
        super.onCreate(savedInstanceState);

        // Stored so the splash launch and later deep-link handling can read the launch URI.
        mIntentData = intentUri;
        // Measured before initSmartApplication, which receives mDeviceAspectRatio.
        setInitialAspectRatio();

        // Prime ImageManager with image size parms.
        ImageManager.setupImageSizes(this);
        
        // Always render in portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Installs the process-wide HTTP response cache, which onStop later flushes.
        enableHttpCaching();	

		// Setup the App; this is fundamental to getting started.
		mSmartApp.initSmartApplication(appName, appIconResId, mDeviceAspectRatio, appCfgRawResId);
				
		// Read after initSmartApplication has run with the app's config resource.
		SmartAppCredentials ac = SmartAppCredentials.getInstance(SmartModuleActivity.this);
		appLockManager = new AppLockManager(ac.getAppLockCredentials().appLockData);

        // FLAG_SECURE keeps window content out of screenshots and the recent-apps preview while
        // the app lock is enabled.
        if (appLockManager.isEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

		// Only the non-flyout layout creates a bottom navigation view here. Later code therefore
		// checks mSmartBottomNav for null before using it.
		boolean hasFlyout = ac.hasFlyout();
		if (hasFlyout)
			setContentView(R.layout.module_container_layout_flyout_menu);
		else
		{
			setContentView(R.layout.module_container_layout);
			mSmartBottomNav = new SmartBottomNavView(this);
		}
		
		mSmartToolbar = new SmartToolbar(this);
		
		mFrameLayout  = (FrameLayout) findViewById(R.id.module_layout);
		mProgressView = (ProgressBar) findViewById(R.id.progressBar);
		// The progress bar starts hidden.
		mProgressView.setVisibility(View.GONE);
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CURRENT_MODULE_FRAGMENT)) {
				// Restores the fragment instance that onSaveInstanceState stored with putFragment.
				mCurrentModuleContainer = getSupportFragmentManager().getFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT);
			}
			if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_ID))
			{
				String curModuleId = savedInstanceState.getString(KEY_CURRENT_MODULE_ID);
				int from = savedInstanceState.getInt(KEY_CURRENT_MODULE_FROM);
				// Re-registers the restored module as current, so the back-key and bottom-nav
				// logic see the same module as before recreation.
				LaunchedModules.getInstance().setCurrentModule(curModuleId, from);


				// Re-highlights the restored module's bottom navigation item, but only when the
				// bottom nav is shown in the app config.
				if( mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig() )
					mSmartBottomNav.setCheckedItemByModuleId(curModuleId);	

			}
			
			if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_RESTART))
			{
				mCurrentModuleRestart = savedInstanceState.getBoolean(KEY_CURRENT_MODULE_RESTART);
			}
			
		} else
			AnalyticsTrackService.resetAnalyticsCurrentModuleId();
		
		// Read once here and used for the relaunch decision below.
		boolean checkingPermissions = LocationManager.isCheckingPermissions();
		
		DebugLog.d("mCurrentModuleContainer="+mCurrentModuleContainer, "sCurrentModuleId="+LaunchedModules.getInstance().getCurrentModuleId(),
				"mCurrentModuleRestart="+mCurrentModuleRestart, "isCheckingPermission="+checkingPermissions, "mDebugModuleRelaunched="+mDebugModuleRelaunched);
		
		// Starts the analytics agents before any module launches, so sUsingAnalytics is already
		// set when onStart checks it.
		startAnalyticService();
		
		// A null container means a fresh start, or a bundle that holds no saved module.
		if(mCurrentModuleContainer == null)
		{
			DebugLog.d("launch SplashScreen");
			
			// At the launch of the app, the backstack needs to be cleared.
			clearAllFragmentsOnBackStack();
			// For example, a cold start from a deep-link intent hands that URI to the splash
			// module. With no intent data, the URI is null.
			launchModuleContainer(SplashScreenModule.newInstance(mIntentData), false);
		}
		else
		{
			// On this restore path the flyout menu is built here. The fresh-start path above does
			// not call initFlyoutMenu.
			initFlyoutMenu();
			mDebugModuleRelaunched = false;
			// Relaunch the module unless it is being restored while permissions are being checked.
			if(!mCurrentModuleRestart || !checkingPermissions)
			{
				DebugLog.d("launchModuleContainer");
				// Case table: restart false relaunches here; restart true with checking false also
				// relaunches here; restart true with checking true relaunches nothing here and
				// leaves the module to onResume.
				launchModuleContainer(mCurrentModuleContainer, false);
				mDebugModuleRelaunched = true;
			}
		}
		setActivityState( ACTIVITY_STATE_BACKGROUND );

        DebugLog.method(6);
    }


    @Override
    protected void onStart() {
        
        DebugLog.method(5);
        
		if(DebugLog.isInTraceMode())
			DebugLog.startTracing(this.getString(R.string.app_name));
        
        // If the app is using Analytics, then start the session.
        if (isUsingAnalytics()) {
            // Opens the analytics session that onStop closes with endSession.
            AnalyticsAgent.startSession(this);
        }

        // Sync service: starts using a fixed id; the alarm service then watches for the return
        // online, to send what was saved offline (onDestroy stops it).
        DCMSyncRemoteSvrService.startSyncServerService(this, "dcm_sync_remote_server");
        DCMSyncRemoteSvrService.startSyncServerService(this, "dcm_start_alarm_service");

        // FOREGROUND is recorded only after super.onStart returns.
        super.onStart();

        // Set the state.
        setActivityState( ACTIVITY_STATE_FOREGROUND );
        
        DebugLog.method(6);
    }
    
    @Override
    public void onResume() {

        DebugLog.method(5);

        // Evaluated before super.onResume. It is true only when the lifecycle manager counts
        // exactly one started activity and zero resumed ones, and it gates the lock screen below.
        boolean isActivityLevelFirstLaunch = appLifecycleManager.getActivitiesStarted() == 1 && appLifecycleManager.getActivitiesResumed() == 0;
        super.onResume();

        // If the app lock has just been unlocked, clear the flag and avoid an immediate re-display.
        if (wasJustUnlocked) {

            // The skip applies once; clearing the flag lets the next resume apply the normal lock
            // rules again.
            wasJustUnlocked = false;

        } else {

            // The splash screen handles the lock screen itself.
            if ( !isCurrentModuleSplashScreen() ) {

                // Display the app lock on the first launch of the activity.
				if(isActivityLevelFirstLaunch) {
					// The lock result is not used here.
					showLockScreen();
				}
            }
        }
        
        String moduleName = null;

        // Checked on every resume, not only on first launch. The authentication module can
        // therefore be launched again whenever the activity returns.
        boolean needsAuth = AuthenticationManager.needsAuthentication(this, null, false);
        
        DebugLog.d("needsAuth="+needsAuth, "mCurrentModuleRestart="+mCurrentModuleRestart);
	    
        // If auth is required launch it.
        if (needsAuth) {

        	AuthenticationManager.launchAuthenticationModule(this, this);
        }

        // Register broadcast receiver to allow updates of the options menu.
        IntentFilter alertFilter = new IntentFilter(AlertBroadcastReceiver.ALERT_BR0ADCAST);
        alertFilter.addCategory(Intent.CATEGORY_DEFAULT);
        
        mAlertBroadcastReceiver = new AlertBroadcastReceiver();
        // Paired with unregisterReceiver in onPause.
        registerReceiver(mAlertBroadcastReceiver, alertFilter);
        
        // Alert the user when there is no network connection.
        checkNetworkConnection();

		// Handle case of being restored from background while within a run-time permission
        if ( mCurrentModuleContainer != null && mCurrentModuleRestart ) {
            
            if(mCurrentModuleContainer != null)
            	moduleName =  mCurrentModuleContainer.getClass().getSimpleName();
        	
        	DebugLog.d("moduleName="+moduleName,"sCurrentModuleId="+LaunchedModules.getInstance().getCurrentModuleId(), "mCurrentModuleContainer="+mCurrentModuleContainer, "mCurrentModuleRestart="+mCurrentModuleRestart,
        			"isCheckingPermission="+LocationManager.isCheckingPermissions(), "mDebugModuleRelaunched="+mDebugModuleRelaunched);
        	
        	boolean isPermissionRelatedModule = false;
        	// The module type is the flex module type of the module's mboId. When that is empty,
        	// the module's configured dataType is used instead.
        	ConfigJsonModuleData moduleData = AppConfigUtility.getModuleConfigByModuleId(this, LaunchedModules.getInstance().getCurrentModuleId());
        	String modDt = null;
        	if(moduleData != null)
        	{
    			String mboId = moduleData.mboId;
    			modDt = AppConfigUtility.getFlexModuleType(this, mboId);
    			if(TextUtils.isEmpty(modDt))
    				modDt = moduleData.dataType;
    			DebugLog.d("moduleType="+modDt);
        	}
        	
        	// A module type with a non-empty permission list is reloaded through ModuleLoader
        	// using the fragment's simple class name, so its permission flow runs again. Any other
        	// module gets the restored fragment re-added directly.
        	String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(modDt);
        	
        	if(permissions != null && permissions.length > 0)
        		isPermissionRelatedModule = true;
        	
        	if(isPermissionRelatedModule)
        	{
                new ModuleLoader(this, this).start(moduleName, true);
        	}
        	else
            {
            	DebugLog.d("launchModuleContainer");
              	
            	launchModuleContainer(mCurrentModuleContainer, false);
            }

        }
              
        DebugLog.method(6);
    }


    @Override
    protected void onPause() {
        
        DebugLog.method(5);
        
        // Stop receiving broadcast intents while the app is in the background.
        unregisterReceiver(mAlertBroadcastReceiver);       
        super.onPause();
        // Clears the analytics current module id on every pause.
        AnalyticsTrackService.resetAnalyticsCurrentModuleId();
        DebugLog.method(6);
    }

    
    @Override
    protected void onStop() {
    	
        DebugLog.method(5);

        // BACKGROUND is recorded before the cache flush and the end of the analytics session.
        setActivityState( ACTIVITY_STATE_BACKGROUND );
        
		HttpResponseCache myResponseCache = HttpResponseCache.getInstalled();

		// If caching is inited flush it. If not, then leave that alone!
		if (myResponseCache != null) {
			// flush writes buffered cache operations to the file system.
			myResponseCache.flush();
		}

        // If the app is using Analytics, then track this end of the session.
        if (isUsingAnalytics()) {
            // Closes the session opened in onStart.
            AnalyticsAgent.endSession(this);
        }

        super.onStop();
        DebugLog.method(6);
    }
    
    
    @Override
    public void onDestroy() {
    	
        DebugLog.method(5);

        // Set to CLOSED before the framework onDestroy runs.
        setActivityState( ACTIVITY_STATE_CLOSED );

        // DCM: Shutdown the sync service.
        DCMSyncRemoteSvrService.stopSyncServerService();

        super.onDestroy();
        DebugLog.method(6);
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
        DebugLog.method(5, savedInstanceState);
        
        // The framework calls this after onStart, and only when saved state exists, so the bundle
        // is not null here. It repeats the reads done during creation, so the fields match the
        // bundle.
        super.onRestoreInstanceState(savedInstanceState);

        if ( savedInstanceState.containsKey(KEY_CURRENT_MODULE_FRAGMENT) ) {
            mCurrentModuleContainer = getSupportFragmentManager().getFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT);
        }

		if (savedInstanceState.containsKey(KEY_CURRENT_MODULE_ID)) {
			String curModuleId = savedInstanceState.getString(KEY_CURRENT_MODULE_ID);
			int from = savedInstanceState.getInt(KEY_CURRENT_MODULE_FROM);
			LaunchedModules.getInstance().setCurrentModule(curModuleId, from);

			if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
				mSmartBottomNav.setCheckedItemByModuleId(curModuleId);
		}
		
		if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_RESTART))
		{
			mCurrentModuleRestart = savedInstanceState.getBoolean(KEY_CURRENT_MODULE_RESTART);
		}

    }

   
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        DebugLog.method(5, savedInstanceState);
        DebugLog.d("mCurrentModuleContainer="+mCurrentModuleContainer);
        
        // Only save the state when there is a current module.
        if (mCurrentModuleContainer != null) {

        	try{
	            // The module fragment, module id, launch-origin value and restart flag are written
	            // in sequence. If one of them throws, the exception is logged and the entries
	            // after it are skipped.
	            getSupportFragmentManager().putFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT, mCurrentModuleContainer);
	            savedInstanceState.putString(KEY_CURRENT_MODULE_ID, LaunchedModules.getInstance().getCurrentModuleId());
	            savedInstanceState.putInt(KEY_CURRENT_MODULE_FROM, LaunchedModules.getInstance().getModuleLaunchedFrom(LaunchedModules.getInstance().getCurrentModuleId()));
	            // Always true when written, so any restore from this bundle counts as a restart.
	            savedInstanceState.putBoolean(KEY_CURRENT_MODULE_RESTART, true);
        	}
        	catch(Exception e)
        	{
        		DebugLog.ex(e);
        	}
        }

        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	
    	DebugLog.method(5, savedInstanceState);
        super.onPostCreate(savedInstanceState);
        // mFlyoutMenu stays null until doInitFlyoutMenu has run, so this sync is skipped before
        // then.
        if(mFlyoutMenu != null)
        	mFlyoutMenu.syncState();
        DebugLog.method(6);
    }

    /**
     * Returns true when one of the custom back steps consumed the key. Otherwise the event reaches
     * super.onKeyDown: this happens after finish() for an auth module, for a non-bottom-nav module
     * with an empty back stack, and for the menu key after it toggles the navigation view.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	
    	DebugLog.method(5, keyCode, event);
    	
        boolean handled = false;
        Fragment curModule;
        int backStackCount = 0;

        FragmentManager fragmentManager = getSupportFragmentManager();
        
        switch (keyCode) {
        
            case KeyEvent.KEYCODE_BACK:
            	
            	// Assure the back key has been pressed.
            	ModuleUtilities.sBackPressed = true;
            	
            	// An open flyout drawer is closed and the key consumed, without running any other
            	// back step.
            	if(mFlyoutMenu != null && mFlyoutMenu.isDrawerOpen())
            	{
            		mFlyoutMenu.closeDrawer();
            		return true;
            	}
            	
            	// Check if gimbal opt-in is being displayed and hide it.
                Fragment fragment = fragmentManager.findFragmentByTag("gimbal_opt_in");
                
				// While the opt-in fragment is attached, back is always consumed and the fragment
				// is popped off the back stack.
				if (fragment != null) {

					// The flag is cleared and the up arrow hidden only while the opt-in flag is
					// still set. The pop below happens either way.
					if (GimbalOptInView.isShowingGimbalOptIn()) {
						// Flag off so we don't process opt-in again
						GimbalOptInView.setShowingGimbalOptIn(false);

						// Remove the back button
						ActionBar actionBar = getSupportActionBar();
						
						if (actionBar != null) {
							actionBar.setDisplayHomeAsUpEnabled(false);
						}
					}

					// update analytics to be previous active module
					AnalyticsTrackService.resetAnalyticsCurrentModuleId();

					// Pops the transaction that showCustomOptInMessage added with the
					// gimbal_opt_in tag.
					fragmentManager.popBackStack();

					return true;
				}
				
				// Remove the instructional fragment if it is showing.
	            Fragment instructionFragment = fragmentManager.findFragmentByTag("InstructionalFragment");
	            
				// Removing the instructional fragment does not consume the key; back handling
				// continues below.
				if (instructionFragment != null) {

			        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			        ft.remove(instructionFragment);
			        ft.commit();
				}				

				// The toolbar and bottom nav are re-enabled on every back press that gets this
				// far.
				enableToolbarAndBottomNavView();
				
				if(mIsUserAuthModule)
				{
					// Assure user does not end up going right back into auth (just left)
					AnalyticsTrackService.resetAnalyticsCurrentModuleId();
					// No return follows, so after finish() the key still reaches super.onKeyDown
					// at the end.
					finish();
				}
				else if (mIsWebApplet) {
					return handleWebAppletBack(keyCode, event);
				} else {
                    // If the navigation view exists and is visible, back only toggles it and
                    // consumes the key. If it is hidden, the navigation views are removed and back
                    // handling continues.
                    if(findViewById(R.id.smartNavigationView) != null) {                        
                        if (ModuleUtilities.navigationViewVisible(SmartModuleActivity.this)) {
                            ModuleUtilities.setVisibilityNavigationView(SmartModuleActivity.this);
                            return true;
                        } else {
                            ModuleUtilities.removeNavigationViews(SmartModuleActivity.this);
                        }
                    }
                	// Regular backstack handling.
				    backStackCount = fragmentManager.getBackStackEntryCount();
                    if(DebugLog.isInDebugMode()) {
                        DebugLog.d("backStackCount=" + backStackCount);
                        DebugLog.f(fragmentManager);
                    }
				    // The fragment currently in module_layout decides the special cases below.
				    Fragment curModule2 = fragmentManager.findFragmentById(R.id.module_layout);
				    if (curModule2 instanceof CustomNativeModule)
					{
						DebugLog.d("NPI Backstack", backStackCount);
						// With an empty back stack, CLOSED is recorded before the module is asked,
						// even if the module then handles the key.
						if(backStackCount  < 1) {
							SmartModuleActivity.setActivityState( ACTIVITY_STATE_CLOSED );
						}

				    	// A custom native module may consume back itself. If it does not, handling
				    	// falls through to the launch-origin logic.
				    	boolean isHandled = ((CustomNativeModule) curModule2).handleBackButton(keyCode, event);
						DebugLog.d("NPI handled = " + isHandled);
				    	if (isHandled)
				    		return true;
				    }
					else if (curModule2 instanceof HomeScreenModule)
					{
					}

					DebugLog.d("backStackCount="+backStackCount);

					// update analytics to be previous active module
					AnalyticsTrackService.resetAnalyticsCurrentModuleId();
					LaunchedModules launchedModules = LaunchedModules.getInstance();
					// A module counts as launched from bottom nav if LaunchedModules says so for
					// the current module. Failing that, the launched-module record stored for its
					// id is checked.
					boolean fromBottomNavView = launchedModules.isCurrentModuleFromBottomNav();
					String moduleId = launchedModules.getCurrentModuleId();
					DebugLog.d("curModuleId="+moduleId, "fromBottomNavView="+fromBottomNavView);

					// Check whether the current module was launched from the bottom nav view.
					if(!fromBottomNavView)
					{
						CurrentModule curModule3 = launchedModules.getLaunchedModule(moduleId);
						if(curModule3 != null)
							fromBottomNavView = curModule3.isFromBottomNavView();
					}
					
					// For a bottom-nav module: on the home screen, the activity finishes. On its
					// root fragment, the module is reset, its fragment removed, the back stack
					// cleared and the default landing module loaded. Otherwise onBackPressed runs.
					// Every one of these paths returns true.
					if(fromBottomNavView)
					{
                        // The app is finished if user is on home screen.
						if(launchedModules.getCurrentModule().isHomeScreen(this))
                            finish();

                        else if (launchedModules.isCurrentModuleShowingRootFragment()) {
                            // Reset current module.
                            launchedModules.resetCurrentModule();

                            curModule = fragmentManager.findFragmentById(R.id.module_layout);
                            DebugLog.d("curModule=" + curModule);

                            if (curModule != null) {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.remove(curModule);
                                fragmentTransaction.commit();
                            }

                            clearAllFragmentsOnBackStack();

                            // Go back to the default landing module.
                            final String homeMboId = ModuleUtilities.getIdForDefaultLanding(this);
                            final ModuleLoader moduleLoader = new ModuleLoader(this, this);
                            moduleLoader.start(homeMboId, true);
                            // Marks the current module as coming from bottom nav after the loader
                            // starts, so a later back press takes this branch again.
                            launchedModules.getCurrentModule().setFromBottomNavView();


                        } else {
                            onBackPressed();
                        }

						return true;
					}
					else
					{
						// With entries on the back stack the key is consumed, even when
						// removeCurrentFragment pops nothing. With an empty stack the key reaches
						// super.onKeyDown.
						if (backStackCount > 0) {
							removeCurrentFragment();
							return true;
						}
					}
				}
            
               break;
            case KeyEvent.KEYCODE_MENU:
              // When null, there is nothing to be done.
              if(findViewById(R.id.smartNavigationView) != null)
                  ModuleUtilities.setVisibilityNavigationView(SmartModuleActivity.this);
              break;
        }

        handled = super.onKeyDown(keyCode, event);

        DebugLog.method(6);
        
        return handled;
    }
    

    /**
     * A custom native module receives every result directly, and nothing else runs. Otherwise the
     * toolbar state is synced first, then request code 60 is treated as the unlock result and 61
     * shows the lock again. Finally the result goes either to JumioManager or through image
     * processing to the framework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
        
    	DebugLog.method(7, requestCode, resultCode, data);
    	DebugLog.d("requestCode="+requestCode, "resultCode="+resultCode, "data="+data);
    	
        // The enabled state is synced to SmartToolbar.isToolbarActive only when the toolbar is
        // shown.
        if (mSmartToolbar != null && mSmartToolbar.isShown()) {
            if (SmartToolbar.isToolbarActive())
                enableToolbarAndBottomNavView();
            else
                disableToolbarAndBottomNavView();
        }

        Fragment curModule = getSupportFragmentManager().findFragmentById(R.id.module_layout);

        if (curModule instanceof CustomNativeModule) {
            curModule.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Result of the unlock screen.
        else if (requestCode == 60) {

            if (resultCode == RESULT_OK) {

                // onResume follows this result, and the flag stops it from showing the lock again
                // immediately.
                wasJustUnlocked = true;
                appLockManager.onAppUnlocked(this);

                if (curModule instanceof SplashScreenModule) {
                    curModule.onActivityResult(requestCode, resultCode, data);
                    return;
                }

            } else {
                // Any other unlock-screen result closes the activity, although the processing
                // below still runs.
                finish();
            }
        }

        if (requestCode == 61) {
            showLockScreen();
        }

        // Codes 1000 or 2000 go to JumioManager as a sticky bus event only when Jumio fast fill is
        // enabled. All other results take the image path.
        if (SmartApplication.sAppCredentials.isJumioFastFillEnabledInApp() && (requestCode == 1000 || requestCode == 2000)) {
            JumioManager.postStickyBusEventForJumioResult("SmartModuleActivity", requestCode, resultCode, data);
        } else {

            Intent returnIntent = null;
            // A non-OK result passes null data to the framework. An OK result passes whatever
            // ImageManager.processActivityResult returns, in place of the original data.
            if (resultCode == RESULT_OK)
                returnIntent = ImageManager.processActivityResult(this, mSmartImageRetvr, requestCode, resultCode, data);

            DebugLog.method(6);
            super.onActivityResult(requestCode, resultCode, returnIntent);
        }
    }
        
	/**
	 * Returns true whenever the applet consumes the key. A value of "-1" uses super, and "0" goes
	 * back in WebView history or uses super when there is none. Any other value, for example
	 * "page2.html", loads javascript:document.location='page2.html' and resets the behavior to
	 * "0", so the next press walks WebView history. A value starting with "javascript" in any
	 * letter case is loaded unchanged.
	 */
	private boolean handleWebAppletBack(int keyCode, KeyEvent event) 
	{
		boolean doSuper;			
		
		if (BACK_CASE_NEGATIVE.equals(WebAppletFragment.getBackBehavior())) 
		{
			// Standard backbehavior.
			doSuper = true;
			// The analytics module id is reset before the standard back handling.
			AnalyticsTrackService.resetAnalyticsCurrentModuleId();

		} else if (BACK_CASE_ZERO.equals(WebAppletFragment.getBackBehavior())) 
		{
			// If possible, browse back through multiple URLs in WebView. Else standard back behavior.
			doSuper = false;
			
			WebView webView = (WebView) SmartModuleActivity.this.findViewById(R.id.generic_webpage);
			
			if (webView != null && webView.canGoBack()) 
				webView.goBack();
			else 
			{
				AnalyticsTrackService.resetAnalyticsCurrentModuleId();
				doSuper = true;
			}
		} else 
		{
			// Execute the back behavior as javascript, or load it as a URL.
			doSuper = false;

			if (WebAppletFragment.getBackBehavior().toLowerCase().startsWith("javascript")) 
				((WebView) findViewById(R.id.generic_webpage)).loadUrl(WebAppletFragment.getBackBehavior());
			else
				((WebView) findViewById(R.id.generic_webpage)).loadUrl("javascript:document.location='" + WebAppletFragment.getBackBehavior() + "'");

			// Back operation has been processed.  Set back behavior to 0.
			WebAppletFragment.setBackBehavior(BACK_CASE_ZERO);
		}
		
		// Use the standard key handling when the web applet did not consume the event.
		if (doSuper)
			return super.onKeyDown(keyCode, event);
		
		return true;
	}
	
	/**
	 * The retriever is created and stored before the camera permission request, replacing any
	 * earlier one. Retrieval starts only in onNext when permission is granted; a denial or an
	 * error is only logged.
	 */
	public void retrieveImage(final int imgRetrivalMedia, OnImageRetrieve imgRetrieveHandler, String frmid)
	{
        DebugLog.method(5, imgRetrivalMedia, imgRetrieveHandler, frmid );
		mSmartImageRetvr = new ImageRetriever(this, imgRetrieveHandler, frmid);
		
		// Must be done during a runtime permissions request
		RxPermissions.getInstance(this)
		       .request(Manifest.permission.CAMERA)
		       .subscribe(
		    		   new Subscriber<Boolean>(){
		    	       		@Override
		    	       		public void onError(Throwable throwable)
		    	       		{	
		    	       			DebugLog.d(getString(R.string.Permission_error));
		    	       		}

		    	       		@Override
		    	       		public void onNext(Boolean granted)
		    	       		{
		    	       			if(granted)
		    	       				mSmartImageRetvr.start(imgRetrivalMedia);
		    	       			else
		    	       			{
		    	       				DebugLog.d(getString(R.string.Permission_not_granted));
		    	       				
		    	       			}

		    	       		}

		    	       		@Override
		    	       		public void onCompleted()
		    	       		{
		    	       	       // Intentionally blank
		    	       		}
		    	       });

		
		DebugLog.method(6);

	}// retrieveImage(...)


	/**
	 * The flag comes from the analytics credentials when they exist. Each configured agent is then
	 * started in array order with its name, API key and host URL. When the flag is true, the loop
	 * reads the agents array from those credentials.
	 */
	private void startAnalyticService()
	{
        DebugLog.method(7);

        // See if this App has any Analytics settings.
        SmartAppCredentials.AnalyticsCredentials ac = SmartApplication.sAppCredentials.getAnalyticsCredentials();

        // If it has Analytics, see whether they are enabled.
        if( ac != null && ac.mAnalytics != null) {
            sUsingAnalytics = ac.mAnalytics.analyticsEnabled;
        }
        
        // Has Analytics and Analytics is enabled in the config file.
        if ( sUsingAnalytics ) {
            
        	for(int i = 0, size = ac.mAnalytics.analyticsAgents.length; i < size; i++) {
        		
        		ConfigJsonAnalyticsAgentsData agt = ac.mAnalytics.analyticsAgents[i];
        		
				AnalyticsAgent.startAnalytics(this/* context */, agt.agentName, agt.apiKey, agt.hostUrl);
        	}
        }
        
    }// startAnalyticService()

	/**
	 * Logs an "App Launch" event only while analytics is enabled.
	 */
	public void trackAppLaunch()
	{
        if ( sUsingAnalytics )
            AnalyticsAgent.logEvent( this, "App Launch", null, null, null );
	}
    
    
	/**
	 * Returns the app lock manager's result. It needs the appLockManager created during creation.
	 */
	public boolean showLockScreen() {
        return appLockManager.lock(this);
    }


	/**
	 * The media value doubles as the request code for SmartCameraActivity, so its result comes
	 * back to onActivityResult under that code. The camera opens only when the permission is
	 * granted.
	 */
	public void launchSmartCameraActivity(final int imgRetrivalMedia)
	{
		DebugLog.method(7, imgRetrivalMedia);

		// Must be done during a runtime permissions request
		RxPermissions.getInstance(this)
		   .request(Manifest.permission.CAMERA)
		   .subscribe(
			   new Subscriber<Boolean>(){
	       		@Override
	       		public void onError(Throwable throwable)
	       		{	
	       			DebugLog.d(getString(R.string.Permission_error));
	       		}

	       		@Override
	       		public void onNext(Boolean granted)
	       		{
	       			if(granted)
	       			{
	       				// Intent to launch SmartCameraActivity
	       				Intent imageIntent = new Intent(getBaseContext(), SmartCameraActivity.class);
						startActivityForResult(imageIntent, imgRetrivalMedia);

	       			}
	       			else
	       			{
	       				DebugLog.d(getString(R.string.Permission_not_granted));
	       			}
	       		}

	       		@Override
	       		public void onCompleted()
	       		{
	       	       // Intentionally blank
	       		}
	       });

	}

	@Override
	public void onFlyoutOpen() 
	{
		
	}
	

	@Override
	public void onFlyoutClose() 
	{
		
	}
	
	/**
	 * Ignores an mboId that AppUtility.isValidString rejects. Otherwise it loads the module
	 * through a new ModuleLoader.
	 */
	@Override
	public void onFlyoutMenuItemClick(String mboId) 
	{		
		DebugLog.method(7, mboId);

		final ModuleLoader moduleLoader = new ModuleLoader(this, this);
		
		// See if list item can be launched
		if(AppUtility.isValidString(mboId))
			moduleLoader.start(mboId, false, false, 2);

	}
	
	/**
	 * Builds the drawer only when the app config declares a flyout menu and the stored flyout menu
	 * JSON has at least one key. An empty object such as {} leaves no drawer.
	 */
	public void initFlyoutMenu()
	{
		if(AppConfigUtility.hasFlyoutMenu(this))
		{
			AndroidAppConfigJsonData configData = AppConfigUtility.getAppConfigData(this);
			configData.getModuleConfigDataById(configData.applicationConfigData.configData.flyoutMenuListID);
			JSONObject menuJo = AppConfigDataPrefs.getInstance(this).getFlyoutMenuConfigJO();

			// Only set up the flyout menu when there is menu config data.
			if(menuJo != null && menuJo.length() > 0)
				doInitFlyoutMenu();
		}
	}//initFlyoutMenu()
	
	/**
	 * Sets the initial resolution before subtracting the toolbar height from the shared usable
	 * height. It then attaches the drawer to module_drawer_layout, with the toolbar and this
	 * activity as its listener, and syncs its state.
	 */
	private void doInitFlyoutMenu()
	{	
		DebugLog.method( 5 );
		
	    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.module_drawer_layout);
	    
		setInitialResolution();

	    if(mSmartToolbar != null)
	    {
	    	// AppConstants.USABLE_HEIGHT is static, so every reader sees the change. getHeight
	    	// returns 0 if the toolbar has not been laid out yet.
	    	AppConstants.USABLE_HEIGHT -= mSmartToolbar.getHeight();
	    }
	    
	    mFlyoutMenu = new SmartFlyoutMenu(this, drawerLayout, mSmartToolbar, this) 
	    {
	    };

	    mFlyoutMenu.syncState();
	    
		DebugLog.method( 6 );
	}
	
	/**
	 * For example, a 1080×1920 display gives 1920/1080 ≈ 1.78. The double casts keep the division
	 * in floating point; integer division would give 1.
	 */
	private void setInitialAspectRatio()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mDeviceAspectRatio = (double)displayMetrics.heightPixels / (double)displayMetrics.widthPixels;
	}


	 /**
	  * Inflates with no parent, so the root element's layout_ attributes are ignored and the
	  * caller must attach the returned view itself.
	  */
	 public View inflateView(int resource) 
	 {
		 DebugLog.method(7);
	     return getLayoutInflater().inflate(resource, null);
	 }
	 
	/**
	 * Installs the cache in the app's cache directory under the configured file name and size. On
	 * IOException the error is logged and the app runs uncached, which onStop handles by checking
	 * getInstalled for null.
	 */
	private void enableHttpCaching() {
		// For caching...
		try {
			/*
			 * Turn on response caching to improve page loading time. Also, the
			 * cache improves the user experience by offering limited support
			 * for offline browsing.
			 */
			File httpCacheDir = new File(getCacheDir(),
					AppConstants.HttpCacheFile);
			HttpResponseCache.install(httpCacheDir, AppConstants.HttpCacheSize);			

		} catch (IOException e) {
			DebugLog.ex(e);
		}
	}
	
	/**
	 * Shows Gimbal settings as a module fragment through launchModuleContainer; no separate
	 * activity is started.
	 */
	public final void launchGimbalSettingsActivity(){
		DebugLog.method(7);
		
		Fragment fragment = new GimbalSettingsModule();
		launchModuleContainer(fragment, true);
		
	}
	

	/**
	 * A null URI returns false without a toast. For an app-block URL, mIntentData is set and the
	 * mbo id is read: "home" succeeds without loading anything, and any other non-empty id
	 * succeeds but loads a module only if its config is in preferences. A valid web URL succeeds
	 * when IntentUtils opens it. Any other URI, or an app-block URL with an empty id, shows the
	 * invalid deep link toast.
	 */
	public boolean launchDeepLinkUri(Uri intentUri){
		DebugLog.method(5, intentUri);
		
		boolean success = false;
		
		if (intentUri == null)
			return false;		
		
		String uriString = intentUri.toString();
		
		if(UriUtils.isValidAppblockUrl(uriString)) {
			
			mIntentData = intentUri;
			// Obtain the mbo id from the URI and launch the matching module.
			String boID = UriUtils.getMboIdFromIntentData(mIntentData);
			ModuleLoader loader;
			
			if ("home".equals(boID)) {
				success = true;
				DebugLog.d("launch home: mboId=" + boID);
			} else {
				
				if (AppUtility.isValidString(boID)) {
					AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(this);
					ConfigJsonModuleData moduleData = appConfigDataPrefs.getModuleConfigDataFromPrefs(boID);
					
					if(moduleData != null){
					
						loader = new ModuleLoader(this, this);
						// Loads by the module's configured id rather than by the mbo id taken from
						// the URI.
						loader.start(moduleData.id, false);
					}
					
					success = true;
				}
			}
		} 
		else if (UriUtils.isValidWebUrl(uriString))
		{
			success = IntentUtils.launchValidWebUri(this, intentUri);
		}
		
		if(!success)
			Toast.makeText(this, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
		
		DebugLog.method(6);
		return success;
	}

	

	/**
	 * Shows a non-cancelable dialog when there is no network and stand-alone mode is off. onResume
	 * calls this, so the dialog can appear again on every return; OK only logs and closes it.
	 */
	protected void checkNetworkConnection() 
	{
		DebugLog.method(7);

		if (!AppUtility.isNetworkConnected(this) && !SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
			
			  new AlertDialog.Builder(this)
			    .setTitle(R.string.network)
			    .setMessage(R.string.no_network_connection)
			    .setCancelable(false)
			    .setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						DebugLog.d("onClick: OK");
				    	
					}
				}).create().show();
		}
	}
	
	// Broadcast receiver that refreshes the options menu on alerts.
	public class AlertBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * The action matched by the filter that onResume registers, together with the default
		 * category.
		 */
		public static final String ALERT_BR0ADCAST = "alert_broadcast";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			DebugLog.method(7, context, intent);
			// A non-static inner class, so it can invalidate the enclosing activity's options
			// menu, which makes the framework rebuild it.
			invalidateOptionsMenu();
		}//onReceive(...) 
		
	}//class AlertBroadcastReceiver
	
	/**
	 * Pops one entry synchronously and returns true, or returns false when the stack is empty.
	 * When requested, the analytics reset happens in both cases.
	 */
	public boolean smartPopBackStackImmediate(boolean isResetCurrentModuleId)
	{
		DebugLog.method(7, isResetCurrentModuleId);
    	if(isResetCurrentModuleId)
    		AnalyticsTrackService.resetAnalyticsCurrentModuleId();
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
		int backStackCount = fragmentManager.getBackStackEntryCount();

        DebugLog.d("backstack count="+backStackCount);

        if(backStackCount > 0)
		{
			fragmentManager.popBackStackImmediate();
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * With POP_BACK_STACK_INCLUSIVE, the named entry and every entry above it are popped
	 * synchronously. Nothing is popped when the stack is empty.
	 */
	public void clearFragmentBackStack(String name)
	{
		DebugLog.method(7, name);
		
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null && fm.getBackStackEntryCount() > 0)
			fm.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);		
		
		DebugLog.d("count="+fm.getBackStackEntryCount());
	}
	
	/**
	 * Reads the count once, then pops once per entry. For 3 entries it pops 3 times and returns
	 * true; for 0 it returns false. The animation flag is set to true before each pop and is not
	 * reset in this method.
	 */
	public boolean clearAllFragmentsOnBackStack()
	{
		DebugLog.method(7);
		
		FragmentManager fm = getSupportFragmentManager();
		int backStackCount = fm.getBackStackEntryCount();
		DebugLog.d("backstack count="+backStackCount);
		boolean popped = false;
		
		for(int i = 0; i < backStackCount; i++)
		{
			// Disable fragment animations while the backstack is cleared.
			AnimationUtilities.sDisableFragmentAnimations = true;
			fm.popBackStackImmediate();
			DebugLog.d(i + ": backstack count="+fm.getBackStackEntryCount());
			popped = true;
		}
		
		return popped;		
	}

	
	public Fragment getCurrentViewFragment()
	{
		// Looks in view_content rather than module_layout, and returns null when no fragment is
		// attached there.
		return getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	
    /**
     * Pops one back-stack entry only when the module_layout fragment exists and is neither a
     * ListFragmentBase nor a ModuleViewBase. For those two types nothing is popped.
     */
    private void removeCurrentFragment() {

    	DebugLog.method(7);
    	
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment curModule = fragmentManager.findFragmentById(R.id.module_layout);
        
        if(DebugLog.isInDebugMode()) {
            DebugLog.d(fragmentManager);
            DebugLog.d(curModule);
        }

        if ((curModule != null)
        		&& !(curModule instanceof ListFragmentBase)
        		&& !(curModule instanceof ModuleViewBase)) {
        	
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("Pop backstack, backStackCount="+fragmentManager.getBackStackEntryCount());
                
                // Log the contents of the backstack.
                DebugLog.f(fragmentManager);
            }
            
            fragmentManager.popBackStackImmediate();

        }
    }
    
    public boolean isCurrentModuleSplashScreen()
    {
    	// False when no module container is set.
    	return (mCurrentModuleContainer instanceof SplashScreenModule);
    }
    
   	/**
   	 * The opt-in URL and mbo id come from the module whose data type is "GimbalMgr". When that
   	 * module's config URL is empty, both are replaced by the values in the Gimbal credentials. The
   	 * view is added over module_container with the gimbal_opt_in tag and a back-stack entry, which
   	 * onKeyDown looks up and pops.
   	 */
   	public void showCustomOptInMessage() {
		
   		DebugLog.method(7);
   		
		final String moduleIdType = "GimbalMgr";
		
		AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(this);
		ConfigJsonModuleData moduleData = appConfigDataPrefs.getModuleConfigDataFromPrefsByDataType(moduleIdType);
		
		String optInUrl = moduleData.configUrl;
		String mboIdGimbal = moduleData.mboId;
		
		if(TextUtils.isEmpty(optInUrl)){
			
			ConfigJsonGimbalData gimbalData = SmartApplication.sAppCredentials.getConfigJsonGimbalData();
			optInUrl = gimbalData.mOptInUrl;
			mboIdGimbal = gimbalData.mMboId;
		}
		
		DebugLog.d("mboId="+moduleData.mboId, "url="+optInUrl);
		
	    GimbalOptInView gimbalOptInView = GimbalOptInView.newInstance(this, optInUrl, mboIdGimbal, GimbalUtils.shouldGimbalActive(this));		
	    FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager  
                .beginTransaction();  
        
        fragmentTransaction.add(R.id.module_container, gimbalOptInView, "gimbal_opt_in");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
	}
	

	/**
	 * With custom opt-in and the opt-in already taken, Gimbal is enabled only if it should be
	 * active. With custom opt-in not yet taken, the opt-in is shown unless it is already showing.
	 * Without custom opt-in, Gimbal is enabled only if it should be active.
	 */
	public void startGimbal(){
		
		if(GimbalUtils.isUsingCustomOptIn()){
		
			if(GimbalPrefs.isOneShotOptInTaken(this)){
				
				if(GimbalUtils.shouldGimbalActive(this)){
					
					if(mGimbalMgr == null)
						mGimbalMgr = GimbalManager.getInstance(this, getApplication());
					
					mGimbalMgr.enableGimbal();
				}
			}
			else{
				
				// The opt-in has not been taken yet, so show it unless it is already showing.
				if(!GimbalOptInView.isShowingGimbalOptIn())
					showCustomOptInMessage();
			}
		}
		else
		{
			if(GimbalUtils.shouldGimbalActive(this)){
				
				if(mGimbalMgr == null)
					mGimbalMgr = GimbalManager.getInstance(this, getApplication());
				
				mGimbalMgr.enableGimbal();
			}
		}
	}// startGimbal()

}// SmartModuleActivity.java
