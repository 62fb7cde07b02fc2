package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Take the responsibility of CellForce
 * 
 * 1. register/unregister device, 2. update current location to CellForce to
 * monitor location events of fences/beacons
 * 
 */
public class CellforceManager {
	
	/**
	 * 3600 seconds is one hour.
	 */
	public static final long GET_TARGETS_INTERVAL_SEC = 3600;
	/**
	 * A negative interval tells CellforceReqBase never to schedule a retry, so each location event
	 * and target list request is sent once.
	 */
	private static final int POST_LOCATION_INTERVAL_SEC = -1;
	private static final int POST_LOCATION_TEMPTS = 1;
	/**
	 * With a limit of 1, the first failure raises the send count to 1, which is not below the
	 * limit, so the zero interval never triggers a resend.
	 */
	private static final int POST_UNREGISTER_INTERVAL_SEC = 0;
	private static final int POST_UNREGISTER_TEMPTS = 1;
	/**
	 * Retry delay of 2 seconds. With a limit of 1, registration is still attempted once per call.
	 */
	private static final int POST_REGISTER_INTERVAL_SEC = 2;
	private static final int POST_REGISTER_TEMPTS = 1;

	/**
	 * Set only by getInstance(Context). getInstance() returns null until then.
	 */
	private static CellforceManager self;

	private Context mContext;
	private ConfigJsonCellforceData mCellforceConfigData;
	private boolean mGimbalEnabled = false;

	private CellforceReqTargets mGetTargets;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private CellforceManager(Context context) {
		mContext = context;
		// The config is read once here, so config changes made later are not seen by this
		// instance.
		mCellforceConfigData = SmartApplication.sAppCredentials
				.getCellforceConfigData();
	}

	public boolean isGimbalEnabled() {
		return mGimbalEnabled;
	}

	private void setGimbalEnabled(boolean enabled) {
		mGimbalEnabled = enabled;
	}

	/**
	 * Logs and returns null if getInstance(Context) has not run yet.
	 */
	public static CellforceManager getInstance() {
		if (self == null) {
			DebugLog.v("CellforceManager is NOT constructed.");
		}
		return self;
	}

	/**
	 * Only the first call builds the instance and keeps its context. Later calls ignore the
	 * context passed in.
	 */
	public static CellforceManager getInstance(Context context) {
		if (self == null) {
			self = new CellforceManager(context);
			// Registration is posted before target requests start. onDeviceRegistered restarts
			// them once registration completes.
			self.registerDeviceIfNotRegistered();
			self.startRequestTargets();
		}
		return self;
	}

	public boolean isCellforceEnabledInApp() {
		return SmartAppCredentials.getInstance(mContext).isCellforceEnabledInApp();
	}

	public boolean isDeviceRegistered() {
		// Reads the stored flag on every call, so a change written elsewhere is seen at once.
		CellforcePrefs prefs = new CellforcePrefs(mContext);
		return prefs.getDeviceRegistered();
	}

	/**
	 * Register device if the app is the first time using CellForce
	 */
	public void registerDeviceIfNotRegistered() {
		if (!isDeviceRegistered()) {
			registerDevice();
		}
	}

	/**
	 * Register device
	 */
	public void registerDevice() {
		new CellforceReqRegister(mContext,
				mCellforceConfigData.mCellforceApiKey,
				mCellforceConfigData.mDeviceRegistrationURL,
				POST_REGISTER_TEMPTS, POST_REGISTER_INTERVAL_SEC)
				.sendCellforcePost();
	}

	/**
	 * Unregister device
	 */
	public void unregisterDevice() {
		new CellforceReqUnregister(mContext,
				mCellforceConfigData.mCellforceApiKey,
				mCellforceConfigData.mDeviceRegistrationURL,
				POST_UNREGISTER_TEMPTS, POST_UNREGISTER_INTERVAL_SEC)
				.sendCellforcePost();
	}

	public void onGimbalEnabled() {
		setGimbalEnabled(true);
	}

	public void onGimbalDisabled() {
		setGimbalEnabled(false);

	}

	/**
	 * Restart requesting targets once the device is registered
	 */
	public void onDeviceRegistered() {
		DebugLog.d();
		// Stop first: startRequestTargets replaces mGetTargets without stopping the old instance,
		// which would then keep running with no reference left to stop it.
		stopRequestTargets();
		startRequestTargets();
	}

	/**
	 * Stop requesting targets once the device is unregistered
	 */
	public void onDeviceUnregistered() {
		stopRequestTargets();
	}

	/**
	 * User is in the range of one fence
	 */
	public void sendLocationEventFenceAt(String fenceId) {
		DebugLog.d("fenceId=" + fenceId);
		// Events are dropped until targets have been requested and while the id is not in the
		// current list.
		if (mGetTargets != null && mGetTargets.isValidFence(fenceId)) {
			sendLocationEvent("at", "fence", fenceId);
		}
	}

	/**
	 * User is out of the range of one fence
	 */
	public void sendLocationEventFenceLeft(String fenceId) {
		DebugLog.d("fenceId=" + fenceId);
		if (mGetTargets != null && mGetTargets.isValidFence(fenceId)) {
			sendLocationEvent("left", "fence", fenceId);
		}
	}

	/**
	 * User is in the range of one beacon
	 */
	public void sendLocationEventBeaconArrival(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
			sendLocationEvent("arrival", "beacon", beaconId);
		}
	}

	/**
	 * User is close enough to see the beacon
	 */
	public void sendLocationEventBeaconSighted(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
			sendLocationEvent("sighted", "beacon", beaconId);
		}
	}

	/**
	 * User has left the range of the beacon
	 */
	public void sendLocationEventBeaconDeparture(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
			sendLocationEvent("departure", "beacon", beaconId);
		}
	}

	/**
	 * post location event to cellforce
	 */
	private void sendLocationEvent(String event, String type, String targetId) {
		// Each event builds its own request, which reads a fresh location before posting.
		new CellforceReqLocation(mContext,
				mCellforceConfigData.mCellforceApiKey,
				mCellforceConfigData.mCustomLocationURL,
				POST_LOCATION_TEMPTS, POST_LOCATION_INTERVAL_SEC, event, type,
				targetId).sendCellforcePost();
	}

	/**
	 * get Fences/Beacons held by CellForce periodically
	 */
	public void startRequestTargets() {
		DebugLog.d();
		// Uses the location send limit and interval, so a failed target list request is not
		// retried.
		mGetTargets = new CellforceReqTargets(mContext, mCellforceConfigData.mCellforceApiKey, 
				mCellforceConfigData.mCustomTargetListURL, POST_LOCATION_TEMPTS, POST_LOCATION_INTERVAL_SEC);
		mGetTargets.startRequestTargetLists();
	}

	/*
	 * stop periodical calling of target list
	 */
	public void stopRequestTargets() {
		DebugLog.d();
		// Null before the first start, so stopping early does nothing.
		if (mGetTargets != null) {
			mGetTargets.stopRequestTargetLists();
		}
	}

}
