/*
 * Finishes a token login: the response must have Success equal to 1 and carry a token. When it
 * does, the token is stored and the session timer started before the user moves on.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class TokenAuthentication extends Authentication {
	public TokenAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String properties) {
		super(activity, moduleListener, launchedFromSplash, isSyncService, properties);
	}

	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view);

		if (mResponseData != null && mResponseData.success == 1) {
			// Success 1 with a token that isValidString rejects, such as a missing Token key that
			// left it null, is still a failure.
			if(AppUtility.isValidString(mResponseData.token)) {
				authenticationSuccessful();

				AuthenticationManager.commitAuthToken(mActivity, mResponseData.token);
				AuthenticationManager.startSessionTimer(mActivity);
				setIsUserAuthModule(false);

				if(bLaunchedFromSplash) {
					launchHomeScreenModule();
				} else {
					popBackStack(true);
				}
			} else {
				authenticationFailure();
			}
		} else {
			authenticationFailure();
		}
		// The base class handling runs after both outcomes.
		super.setAuthenticated(view);
	}
}
