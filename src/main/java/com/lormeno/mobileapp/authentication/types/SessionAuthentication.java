/*
 * Finishes a web session login; the response counts as successful when its STATUS field equals
 * "SUCCESS" in any letter case.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SessionAuthentication extends Authentication {
	public SessionAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String properties) {
		super(activity, moduleListener, launchedFromSplash, isSyncService, properties);
	}

	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view);

		// "success" or "Success" also passes; the numeric Success field is ignored.
		if (mResponseData != null && mResponseData.status != null && "SUCCESS".equalsIgnoreCase(mResponseData.status)) {
			authenticationSuccessful();

			if(bLaunchedFromSplash) {
				launchHomeScreenModule();
			} else {
				// The remote sync service start and the cleared user-auth flag happen only on the
				// non-splash path; a splash launch goes straight to the home screen.
				if(bSyncService) {
					DCMSyncRemoteSvrService.startSyncServerService(mActivity, "dcm_sync_remote_server");
				}
				setIsUserAuthModule(false);

				popBackStack(true);
			}
		} else {
			authenticationFailure();
		}
		super.setAuthenticated(view);
	}
}
