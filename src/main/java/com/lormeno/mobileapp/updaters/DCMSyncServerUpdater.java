/*
 * Schedules repeated starts of the sync service with a fixed request extra; the inherited
 * scheduler cancels this instance's earlier alarm before arming a new one.
 */
package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Class responsible for scheduling sync.
 */
public class DCMSyncServerUpdater extends SmartUpdater {

	public DCMSyncServerUpdater(Context context) {
		super(context);
	}

	public void startSyncServerUpdater(int seconds) {
		DebugLog.method(7, seconds);
		
		Intent mIntent = new Intent(mContext, DCMSyncRemoteSvrService.class);
		mIntent.putExtra("service_request", "dcm_check_offline_to_online");
		// The long literal makes the product long, so 3,000,000 seconds gives 3,000,000,000 ms
		// without leaving int range.
		long mInterval = seconds * 1000l;		// Convert to Milliseconds

		setPeriodicUpdater(mIntent, mInterval);
	}
}
