package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.updaters.DCMSyncServerUpdater;
import com.lormeno.mobileapp.updaters.SmartUpdater;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Data tracker management service to be able to allow data to be entered in the offline mode and then when it does go 
 * online the data will be sent up to the remote server.
 *
 */
public class DCMSyncRemoteSvrService extends SmartIntentServiceBase {

	/** key starts service to sync remote server */
	public static final String DCM_SYNC_REMOTE_SERVER = "dcm_sync_remote_server";
	/** key starts service start remote server alarm service */
	public static final String DCM_START_ALARM_SERVICE = "dcm_start_alarm_service";
	/** key starts service for checking of going from offline to online mode so any data tracker data can be sent to the remote server */
	public static final String DCM_CHECK_OFFLINE_TO_ONLINE = "dcm_check_offline_to_online";
	
	/** the time in 'seconds' to check for network connection */
	private static final int SYNC_REMOTE_SERVER_INTERVAL_SEC = 5;


	/** field used to determine if the app went offline */
	private static boolean mHasGoneOffline = false;


	/**
	 * Shared by every delivery of this service; created on the first alarm request and cancelled
	 * by stopSyncServerService.
	 */
	private static DCMSyncServerUpdater mUpdater = null;

	
	/** for setting the field that tells whether the app went offline or not */
	private static void setHasGoneOffline(boolean hasGoneOffline) { 
		// Static, so the offline state carries over from one check request to the next.
		mHasGoneOffline = hasGoneOffline;
	}

	
	private static int mTestCount;
	/**
	 * Perform the check for the network connection and if it is up then connect to the server
	 * @see com.lormeno.mobileapp.services.SmartIntentServiceBase#doIntentServiceJob(android.content.Intent)
	 */
	@Override
	protected synchronized void doIntentServiceJob(Intent workIntent) {
		
		// Keeps the counter within 1..1000: after 1000 it goes back to 1. It only feeds the debug
		// log.
		if (mTestCount < 1000) {
			mTestCount++;
		}
		else {
			mTestCount = 1;
		}
		
		DebugLog.d("mServiceRequest=" + mServiceRequest + ", mTestCount=" + mTestCount + ", mHasGoneOffline=" + mHasGoneOffline);
		
		 if (DCM_START_ALARM_SERVICE.equals(mServiceRequest)) {
			
			int interval = SYNC_REMOTE_SERVER_INTERVAL_SEC;
			DebugLog.d("interval sec=" + interval);
			
			if (mUpdater == null) {		
				mUpdater = new DCMSyncServerUpdater(mApplication);
			}
			
			// Any running schedule is cancelled first, so a repeated alarm request leaves one
			// updater running at the new interval.
			mUpdater.cancelUpdater();
			
			mUpdater.startSyncServerUpdater(interval);
			
		}
		// PURPOSE: To check for any going offline to any online.  If so then initiate the sync back up to the server 
		else if (DCM_CHECK_OFFLINE_TO_ONLINE.equals(mServiceRequest)) {
			if (AppUtility.isNetworkConnected(mApplication)) { // this is the online mode
				if (mHasGoneOffline) { // has gone offline to online - start this puppy up!
					// A sync is requested only on the offline-to-online change; checks that find
					// the app still online start nothing.
					startSyncServerService(mApplication, DCM_SYNC_REMOTE_SERVER);// start up the service to send back up to the server!
				}
				setHasGoneOffline(false);//went online reset the offline field to false
			}
			else { // going offline from this point on so notify
				setHasGoneOffline(true);
			}
		}
		else if (DCM_SYNC_REMOTE_SERVER.equals(mServiceRequest)) {
			
			// Reads every flex module row, with no selection or ordering.
			ArrayList<ContentValues> flexModuleValues = FlexModulesTable.getInstance(mApplication).getContentValues(null, null, null,
					null);
			
			DCMSyncModuleWrapper dcmSyncModules = null;

			if (flexModuleValues != null) {
				
				dcmSyncModules = new DCMSyncModuleWrapper(mApplication);
				for (ContentValues contentValues : flexModuleValues) {
					// Each row must carry SendToServer; a missing or null value cannot be unboxed
					// to int and throws here.
					int sendToServer = contentValues.getAsInteger("SendToServer");
					if (sendToServer == 1) {	// Call method for Sync/Upload selected entries only to the Remote Server
						dcmSyncModules.syncRemoteServer(contentValues);

					}
				}

			}
		}
	}

	/**
	 * Start up the service to perform the various jobs based upon the syncJob passed
	 * @param context - the calling context
	 * @param syncJob - job to be done for the sync to hapen
	 */
	public static void startSyncServerService(Context context, String syncJob) {
		// With a null context nothing is started and no error is raised.
		if (context != null) {
			DebugLog.d("syncJob=" + syncJob);

			try {
				Intent serviceIntent = new Intent(context, DCMSyncRemoteSvrService.class);
				// The job key is sent as the "service_request" extra.
				serviceIntent.putExtra("service_request", syncJob);
				context.startService(serviceIntent);

			} catch (Exception e) {
				// A failure to start the service is only logged; callers never see it.
				DebugLog.ex(e);
			}
		}
	}
	
	/**
	 * Stop the sync server updater
	 */
	public static void stopSyncServerService() {
		
		// A local copy keeps the null check and the cancel call on the same reference.
		SmartUpdater updater = mUpdater;
		if (updater != null) {		
			updater.cancelUpdater();
		}
	}
}
