/*
 * Finishes a remote activation. Success means the response JSON contains the field named by
 * mTokenKey. On success, that field's value is saved as the app GUID together with the key used to
 * find it, and the device is marked activated.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;

public class RemoteAuthentication extends Authentication {
	public RemoteAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String properties) {
		super(activity, moduleListener, launchedFromSplash, isSyncService, properties);
	}

	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view);

		if (mResponseData != null && mResponseData.responseJsonObject != null) {
			// The Success value plays no part here; only the presence of the key matters, and a
			// key that isValidString rejects counts as failure.
			if (AppUtility.isValidString(mTokenKey) && mResponseData.responseJsonObject.has(mTokenKey)) {
				authenticationSuccessful();

				// Successful
				String token = null;
				try {
					// If reading the value throws, the exception is ignored and token stays null,
					// and that null is then committed as the GUID.
					token = mResponseData.responseJsonObject.getString(mTokenKey);
				} catch (JSONException e) {
				}
				AuthenticationManager.commitActivated(mActivity, true);
				AuthenticationManager.commitAppGuid(mActivity, token);
				AuthenticationManager.commitRemoteTokenKey(mActivity, mTokenKey);

				// Unlike the other types, this always launches the home screen, whatever
				// bLaunchedFromSplash is.
				launchHomeScreenModule();
			} else {
				authenticationFailure();
			}
		} else {
			authenticationFailure();
		}
		// The base class handling runs on every path.
		super.setAuthenticated(view);
	}
}
