/*
 * Shared base for authentication flows tied to an activity. It keeps the last server reply, an
 * authenticated flag and an optional dialog, and gives overriding code helpers for toasts, back
 * navigation and loading the default landing module. onAuthenticationResponse wraps the JSON reply
 * and then calls setAuthenticated. authenticationSuccessful and authenticationFailure set the flag
 * that setAuthenticated and isAuthenticated read. startAuthentication does nothing at this level.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class Authentication implements AuthenticationListener
{
	protected ResponseJsonData mResponseData;
	protected Activity mActivity;
	protected OnModuleLoaderStateChange mModule;
	/**
	 * Dismissed on success when non-null; no method in this class assigns it.
	 */
	protected Dialog mDialog;
	/**
	 * Changed only by authenticationSuccessful and authenticationFailure, and false until one of
	 * them runs.
	 */
	protected boolean bAuthenticated;
	protected boolean bLaunchedFromSplash;
	protected boolean bSyncService;
	protected String mTokenKey;

	public Authentication(Activity activity, OnModuleLoaderStateChange module,
			boolean launchedFromSplash, boolean syncService, String tokenKey)
	{
		mActivity = activity;
		mModule = module;
		bLaunchedFromSplash = launchedFromSplash;
		bSyncService = syncService;
		mTokenKey = tokenKey;
	}

	public boolean isAuthenticated()
	{
		return bAuthenticated;
	}

	@Override
	public void startAuthentication(Dialog dlg, View view)
	{
		// Extending classes should override with own implementation
	}

	/**
	 * Re-enables the view only while not authenticated, so a failed or pending attempt can be
	 * started again; after success the view keeps whatever state it had. This method never changes
	 * bAuthenticated.
	 */
	protected void setAuthenticated(View view)
	{
		DebugLog.method(7, view);

		if (view != null)
		{
			if (isAuthenticated() == false)
			{
				view.setEnabled(true);
			}
		}
	}

	@Override
	public void onAuthenticationResponse(JSONObject jsonObject, View view)
	{
		DebugLog.method(7, jsonObject, view);

		// The reply is stored before the view is touched, so mResponseData already holds it once
		// this method returns.
		mResponseData = new ResponseJsonData(jsonObject);
		setAuthenticated(view);
	}

	protected void authenticationSuccessful()
	{
		bAuthenticated = true;
		if (mActivity != null)
		{
			Toast.makeText(mActivity, R.string.authentication_successful, Toast.LENGTH_SHORT).show();
		}
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}

	/**
	 * Unlike success, failure leaves mDialog showing.
	 */
	protected void authenticationFailure()
	{
		bAuthenticated = false;
		if (mActivity != null)
		{
			Toast.makeText(mActivity, R.string.authentication_failure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the default landing module only when the activity is a SmartModuleActivity and a
	 * listener was supplied; otherwise it does nothing.
	 */
	protected void launchHomeScreenModule()
	{
		DebugLog.method(7);

		if(mActivity instanceof SmartModuleActivity)
		{
			if(mModule != null)
			{
				SmartModuleActivity smartActivity = (SmartModuleActivity) mActivity;

				String moduleId = ModuleUtilities.getIdForDefaultLanding(smartActivity);
				ModuleLoader loader = new ModuleLoader(smartActivity);
				loader.setStateChangeListener(mModule);
				loader.start(moduleId, false);
			}
		}
	}

	protected void setIsUserAuthModule(boolean isUserAuthModule)
	{
		if(mActivity instanceof SmartModuleActivity)
		{
			SmartModuleActivity smartActivity = (SmartModuleActivity) mActivity;
			smartActivity.setIsUserAuthModule(isUserAuthModule);
		}
	}

	/**
	 * When nothing was popped and the flag is set, a back event is generated instead. This
	 * includes an activity that is neither a SmartModuleActivity nor a FragmentActivity, because
	 * popped then stays false.
	 */
	protected void popBackStack(boolean generateBackButtonEventIfPopFails)
	{
		boolean popped = false;

		// If mActivity is a SmartModuleActivity, use its smartPopBackStackImmediate() method;
		// otherwise just use the default fragment popBackStackImmediate() method
		if (mActivity instanceof SmartModuleActivity)
		{
			popped = ((SmartModuleActivity) mActivity).smartPopBackStackImmediate(false);
		}
		else if (mActivity instanceof FragmentActivity)
		{
			popped = ((FragmentActivity) mActivity).getSupportFragmentManager().popBackStackImmediate();
		}

		// If nothing was popped, generate a back button event instead
		if (!popped && generateBackButtonEventIfPopFails)
		{
			AppUtility.generateBackButtonEvent(mActivity);
		}
	}
}
