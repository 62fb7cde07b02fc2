/*
 * Prepares authentication and then shows the login fragment. onCreate marks the activity as an
 * auth module, disables the flyout drawer, reads launch flags and resolves the URL, type and mboId
 * from config. It then commits session info and installs the listener from
 * AuthenticationTypeFactory into AuthenticationFragment's static slot. onCreateView then swaps in
 * an OAuth or plain fragment, so onCreate must already have set mAuthType and the listener. The
 * loader callbacks launch the loaded fragment or report errors.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.AuthenticationTypeFactory;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.ConfigJsonAuthOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class AuthenticationModule extends SmartModuleBase implements OnModuleLoaderStateChange {

	/**
	 * This flag and mSyncService default to false when there are no arguments or the keys are
	 * missing.
	 */
	private boolean mLaunchFromSplash;
	private boolean mSyncService;
	private String 	mMboId;
	private String 	mAuthUrl;
	private String 	mAuthType;

	public AuthenticationModule() {
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSmartActivity.setIsUserAuthModule(true);
		if(mSmartActivity.getFlyoutMenu() != null) {
			mSmartActivity.getFlyoutMenu().disableDrawer();
		}
		Bundle args = getArguments();

		if (args != null) {
			mLaunchFromSplash = args.getBoolean("key_launch_from_splash_screen");
			mSyncService = args.getBoolean("key_sync_remote_server");
		}

		String mSession = mModuleConfigData.sessionTimeout;
		// When authOptionsData exists, its authurl wins even if it is null; the module's authUrl
		// is used only when that block is absent.
		if(mConfigJsonData != null && mConfigJsonData.authOptionsData != null) {
			mAuthUrl = mConfigJsonData.authOptionsData.authurl;
		} else {
			mAuthUrl = mModuleConfigData.authUrl;
		}
		mAuthType = mModuleConfigData.authType;
		mMboId = mModuleConfigData.mboId;
		String mModuleId = mModuleConfigData.id;
		
		DebugLog.d("mSession=" + mSession, "mAuthUrl=" + mAuthUrl, "authType=" + mAuthType);
		String idField;
		// The token key name goes to the authentication type; without authOptionsData an empty key
		// is passed.
		if(mConfigJsonData != null && mConfigJsonData.authOptionsData != null) {
			idField = mConfigJsonData.authOptionsData.fieldKeys.token;
		}
		else {
			idField = "";
		}
		// Session info is committed before the listener is built.
		AuthenticationManager.commitAuthInfo(mSmartActivity, mSession, mAuthType, mModuleId);
		// Both fragment types read this static listener in onCreateView or on submit, so it has to
		// be set here first.
		AuthenticationFragment.setAuthSuccessListener(AuthenticationTypeFactory.getAuthentication(
				mSmartActivity, this, mLaunchFromSplash, mSyncService, mAuthType, idField, mModuleConfigData));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflateModuleFragment();
		return v;
	}

	@Override
	protected void inflateModuleFragment() {
		AuthenticationFragment fragment = null;
		// This is an exact, case-sensitive match; any other value, including null, gives the plain
		// fragment. The OAuth fragment receives no auth URL.
		if ("OAuth".equals(mAuthType)) {
			fragment = OAuthAuthenticationFragment.newInstance(mMboId);
		} else {
			fragment = AuthenticationFragment.newInstance(mMboId, mAuthUrl);
		}
		// The chosen fragment replaces whatever is in R.id.view_content.
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, false, true);
	}

	
	@Override
	protected void setToolbarBottomNavViewVisibility(String mModuleId) {
		if(mSmartToolbar != null) {
			mSmartToolbar.showOrHide(mSmartActivity, mModuleId);
		}
		
		if(mSmartBottomNav != null) {
			mSmartBottomNav.hide();
		}
		configureModuleContainerSize();
	}

	
	@Override
	public void onModulePermissionsGranted() {
	}

	
	@Override
	public void onModuleContentReady() {
	}

	
	@Override
	public void onModuleContentTableReady() {
	}

	
	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData configData) {
	}

	// OnModuleLoaderStateChange

	
	@Override
	public void onModuleLoaderStart() {
	}

	
	@Override
	public void onModuleLoaderComplete(Fragment result) {
		DebugLog.method(7, result);
		mSmartActivity.launchModuleContainer(result, false);
	}

	
	@Override
	public void onModuleLoaderError(int msgID) {
		DebugLog.method(7, ModuleLoader.getMsgString(msgID));
		// 14: required permissions have not been granted
		if(msgID != 14) {
			// Every code other than 14 gets the generic loader error.
			AppUtility.showError(mSmartActivity, R.string.module_loader_error);
		}
		else {
			PermissionUtils.toastPermissionNotGranted(mSmartActivity);
		}
	}
}
