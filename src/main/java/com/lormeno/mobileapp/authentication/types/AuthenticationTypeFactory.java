/*
 * Turns a configured authentication type name into the matching Authentication subclass and passes
 * the shared constructor arguments through unchanged; only the OAuth type also receives the module
 * data.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class AuthenticationTypeFactory {
	/**
	 * Matching uses exact, case-sensitive comparison, so "OAuth" matches but "oauth" does not. An
	 * empty, null or unknown type returns null, which callers must handle. "websession" creates
	 * SessionAuthentication and "activationremote" creates RemoteAuthentication.
	 */
	public static Authentication getAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String type, String properties, ConfigJsonModuleData moduleData) {
		DebugLog.method(5, activity, moduleListener, launchedFromSplash, isSyncService, type, properties);

		Authentication retval = null;
		if(!TextUtils.isEmpty(type)) {
			if("token".equals(type)) {
				retval = new TokenAuthentication(activity, moduleListener, launchedFromSplash, isSyncService, properties);
			} else if("websession".equals(type)) {
				retval = new SessionAuthentication(activity, moduleListener, launchedFromSplash, isSyncService, properties);
			} else if("activation".equals(type)) {
				retval = new ActivationAuthentication(activity, moduleListener, launchedFromSplash, isSyncService, properties);
			} else if("activationremote".equals(type)) {
				retval = new RemoteAuthentication(activity, moduleListener, launchedFromSplash, isSyncService, properties);
			} else if("OAuth".equals(type)) {
				retval = new OauthAuthentication(activity, moduleListener, launchedFromSplash, isSyncService, properties, moduleData);
			}
		}
		DebugLog.method(6, retval);
		return retval;
	}
}
