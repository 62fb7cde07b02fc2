/*
 * Finishes an activation login: if the response's Success value is 1, it marks the device
 * activated and moves on, and otherwise it reports failure.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ActivationAuthentication extends Authentication {
	public ActivationAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String properties) {
		super(activity, moduleListener, launchedFromSplash, isSyncService, properties);
	}

	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view, mResponseData, mActivity);

		// A null response, or any Success other than 1 (including the default 0 when the key is
		// absent), is a failure.
		if (mResponseData != null && mResponseData.success == 1) {
			authenticationSuccessful();

			AuthenticationManager.commitActivated(mActivity, true);

			setIsUserAuthModule(false);

			if(bLaunchedFromSplash) {
				launchHomeScreenModule();
			} else {
				popBackStack(true);
			}
		} else {
			authenticationFailure();
		}
		// The base class handling runs after both the success and the failure path.
		super.setAuthenticated(view);
	}
}
