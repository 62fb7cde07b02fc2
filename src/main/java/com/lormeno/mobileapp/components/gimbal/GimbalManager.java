/*
 * Wraps the beacon and place SDK behind one process-wide instance whose construction sets the API
 * key and turns on push messaging, recording each in GimbalPrefs. enableGimbal builds the app
 * callback, stores the active flag, then starts place, communication, beacon and
 * established-location monitoring before notifying the callback; disableGimbal stops the same
 * services and clears the flag. SDK events reach the app through two anonymous listeners that wrap
 * SDK objects in the data classes and forward them to the shared GimbalInterface callback.
 * getStatus and the two array getters query the SDK managers' current state on demand.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.widget.Toast;

import com.ralrelix.android.BeaconSighting;
import com.ralrelix.android.Communication;
import com.ralrelix.android.CommunicationListener;
import com.ralrelix.android.CommunicationManager;
import com.ralrelix.android.EstablishedLocation;
import com.ralrelix.android.EstablishedLocationsManager;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.android.Push;
import com.ralrelix.android.Visit;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class GimbalManager {
	/**
	 * Handed to every GimbalBeaconManager.start call made by startBeaconManager.
	 */
	public static final boolean GIMBAL_LOG_SIGHTING = false;
    public static final String GIMBAL_SDK_VERSION = "4.01";
	
	public static final boolean DECODE_DEEPLINK_FROM_GIMBAL = true;
	
	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static GimbalManager self;

	/**
	 * Null until the first enableGimbal, which replaces it with a new GimbalCallbackManager each
	 * time; the listeners and disableGimbal check for null because they can run before any enable.
	 */
	private GimbalInterface mGimbalCb;
	private Context mContext;
	private GimbalBeaconManager mGimbalBeaconMgr;
	private PlaceEventListener mPlaceEventLsnr;
	private CommunicationListener mCommunicationLsnr;
				
	/**
	 * Only the first call's context and app are used; later calls return the existing instance and
	 * ignore their arguments.
	 */
	public static GimbalManager getInstance(Context context, Application app) {
		if (self == null) {
			self = new GimbalManager(context, app);
		}
				
		return self;
	}
	
	/**
	 * Registration happens here, but no monitoring starts until enableGimbal is called.
	 */
	private GimbalManager(Context context, Application app) {
		mContext = context;
		registerAppApiKey(app);
		boolean registered = registerGCMSenderId();
		DebugLog.d("regStatus="+registered);
	}
	
	/**
	 * Both enable and disable go through here, keeping the stored flag and the settings checkbox
	 * in step.
	 */
	private void setGimbalActive(boolean active) {
		GimbalPrefs.setGimbalAcitve(mContext, active);
		GimbalSettingsFragment.setGimbalServicesChkbox(active);
	}
	
	private void registerAppApiKey(Application app) {
		String apiKey = SmartApplication.sAppCredentials.getGimbalApiKey();
		DebugLog.d("gimbalApiKey=" + apiKey);
		Gimbal.setApiKey(app, apiKey);
		// The pref is set to true right after the SDK call, without checking any result.
		GimbalPrefs.setApikeyRegistered(mContext, true);
	}
	
	private boolean registerGCMSenderId() {
        Gimbal.enablePushMessaging(true);
		// The flag and the pref are both set to true after enabling push, whatever the SDK call
		// did.
		boolean success = true;
		GimbalPrefs.setPushRegistered(mContext, true);
		return success;
	}
	
	/**
	 * Enables all gimbal services
	 */
	public void enableGimbal() {
		DebugLog.d("enableGimbal");
		// The callback must exist before the start calls, because startBeaconManager passes the
		// current mGimbalCb to the new beacon manager.
		mGimbalCb = new GimbalCallbackManager(mContext);
		setGimbalActive(true);
		// Listeners are attached before each SDK manager starts, so events from the first moment
		// reach mGimbalCb.
		startPlaceManager();
		startCommunicationManager();
		startBeaconManager();
		startEstablishedLocationsManager();
		// The callback hears about enabling only after all four services have been started.
		mGimbalCb.onGimbalEnabled();
	}
	
	/**
	 * Disables all gimbal services
	 */
	public void disableGimbal() {
		DebugLog.d("disableGimbal");
		// Passing false keeps the SDK's application instance identifier.
		disableGimbal(false);
	}
	
	/**
	 * Disables all gimbal services
	 * @param optOutAndDeleteData, if true use Gimbal Method for App ID
	 * "Gimbal.resetApplicationInstanceIdentifier();"
	 */
	public void disableGimbal(boolean optOutAndDeleteData) {
		DebugLog.d("resetAppId=" +optOutAndDeleteData);
		stopPlaceManager();
		stopCommunicationManager();
		stopBeaconManager();
		stopEstablishedLocationsManager();
		// The identifier is reset only on opt-out, and only after every service has already been
		// stopped.
		if (optOutAndDeleteData) {
			Gimbal.resetApplicationInstanceIdentifier();
		}
		setGimbalActive(false);
		// mGimbalCb is null only if no enable has run yet; it is not cleared here, so it stays set
		// after a disable.
		if (mGimbalCb != null) {
			mGimbalCb.onGimbalDisabled();
		}
	}
	
	private static final String STATUS_NEGATIVE = "Not Monitoring";
	private static final String STATUS_POSITIVE = "Monitoring";
	private static final String STATUS_NOT_CREATED = "Not Created";

	/**
	 * Builds a four-line report, e.g. "Place Manager : Monitoring\nCommunication : Not
	 * Monitoring\nBeacon Manager : Not Created\nLocations : Monitoring"; Not Created for beacons
	 * means mGimbalBeaconMgr is null, as before any enable or after a disable.
	 */
	public String getStatus() {
		String placeStatus = PlaceManager.getInstance().isMonitoring()
				? STATUS_POSITIVE : STATUS_NEGATIVE;
		String commStatus = CommunicationManager.getInstance().isReceivingCommunications()
				? STATUS_POSITIVE : STATUS_NEGATIVE;
		
		String beaconMgrStatus = STATUS_NOT_CREATED;
		if (mGimbalBeaconMgr != null) {
			beaconMgrStatus = mGimbalBeaconMgr.isMonitoring()
					? STATUS_POSITIVE : STATUS_NEGATIVE;
		}
		
		String establishedLocMgrStatus = STATUS_NOT_CREATED;
		EstablishedLocationsManager m = EstablishedLocationsManager.getInstance();
		if (m != null) {
			establishedLocMgrStatus = m.isMonitoring()
					? STATUS_POSITIVE : STATUS_NEGATIVE;
		}
		
		String format = "Place Manager : %s\nCommunication : %s" +
				"\nBeacon Manager : %s\nLocations : %s";
		return String.format(format, placeStatus, commStatus,
				beaconMgrStatus, establishedLocMgrStatus);
	}
	
	/**
	 * Returns null rather than an empty array when place monitoring is off or the SDK list is null
	 * or empty, so callers must null-check; otherwise elements keep the SDK's order.
	 */
	public GimbalVisitData[] getCurrentVisitsData() {
		GimbalVisitData[] visitsData = null;
		PlaceManager mgr = PlaceManager.getInstance();
		if (mgr.isMonitoring()) {
			List<Visit> visits = mgr.currentVisits();
			if (visits != null) {
				int visitCnt = visits.size();
				if (visitCnt > 0) {
					visitsData = new GimbalVisitData[visitCnt];
					for (int x = 0; x < visitCnt; x++) {
						Visit v = visits.get(x);
						visitsData[x] = new GimbalVisitData(v);
					}
				}
			}
		}
		return visitsData;
	}
	
	/**
	 * Same null-when-nothing contract as getCurrentVisitsData; when the SDK manager instance is
	 * absent it also shows a short toast before returning null.
	 */
	public GimbalLocationData[] getEstablishedLocations() {
		GimbalLocationData[] locData = null;
		EstablishedLocationsManager mgr2 = EstablishedLocationsManager.getInstance();
		if (mgr2 == null) {
			Toast.makeText(mContext, R.string.gimbal_not_enabled, Toast.LENGTH_SHORT).show();
		}
		else if (mgr2.isMonitoring()) {
			List<EstablishedLocation> locations = mgr2.getEstablishedLocations();
			if (locations != null) {
				int locCount = locations.size();
				if (locCount > 0) {
					locData = new GimbalLocationData[locCount];
					for (int x = 0; x < locCount; x++) {
						EstablishedLocation l = locations.get(x);
						locData[x] = new GimbalLocationData(l);
					}
				}
			}
		}
		return locData;
	}
	
	private void startPlaceManager() {
		DebugLog.method(7);
		
		// A non-null listener means an earlier start; stopping first removes it, but only if the
		// manager was monitoring, otherwise the field stays set and constructPlaceEventListener
		// reuses that same object.
		if (mPlaceEventLsnr != null) {
			stopPlaceManager();
		}
		
		constructPlaceEventListener();
		
		PlaceManager placeMgr = PlaceManager.getInstance();
		placeMgr.addListener(mPlaceEventLsnr);
		
		// Now, start monitoring for visits and place sightings
		placeMgr.startMonitoring();
	}
	
	private void stopPlaceManager() {
		DebugLog.method(7);
		PlaceManager mgr = PlaceManager.getInstance();
		// The listener is removed and the field cleared only while monitoring is on; otherwise
		// both are left as they are.
		if (mgr.isMonitoring()) {
			mgr.stopMonitoring();
			mgr.removeListener(mPlaceEventLsnr);
			mPlaceEventLsnr = null;
		}
	}
	
	private void startCommunicationManager() {
		DebugLog.method(7);
		
		if(mCommunicationLsnr != null){
			stopCommunicationManager();
		}
		
		constructCommunicationListener();
				
		CommunicationManager mgr = CommunicationManager.getInstance();
		mgr.addListener(mCommunicationLsnr);
		
		// Now, start receiving communications
		mgr.startReceivingCommunications();
	}
	
	private void stopCommunicationManager() {
		DebugLog.method(7);
		CommunicationManager mgr = CommunicationManager.getInstance();
		// As with places, the listener is removed and cleared only while communications are being
		// received.
		if (mgr.isReceivingCommunications()) {
			mgr.stopReceivingCommunications();
			mgr.removeListener(mCommunicationLsnr);
			mCommunicationLsnr = null;
		}
	}
	
	private void startBeaconManager() {
		DebugLog.method(7);
		
		// create a new instance every time start is called
		if (mGimbalBeaconMgr != null) {
			stopBeaconManager();
		}
		
		// The new beacon manager keeps whatever mGimbalCb holds at this moment.
		mGimbalBeaconMgr = new GimbalBeaconManager(mGimbalCb);
		mGimbalBeaconMgr.start(GIMBAL_LOG_SIGHTING);
	}
	
	private void stopBeaconManager() {
		DebugLog.method(7);
		if(mGimbalBeaconMgr != null) {
			mGimbalBeaconMgr.stop();
			// Nulling the field makes getStatus report Not Created and turns a second stop into a
			// no-op.
			mGimbalBeaconMgr = null;
		}
	}
	
	private void startEstablishedLocationsManager() {
		EstablishedLocationsManager mgr = EstablishedLocationsManager.getInstance();
		// No listener is attached for established locations; their results are only read later
		// through getEstablishedLocations.
		if (!mgr.isMonitoring()) {
			mgr.startMonitoring();
		}
	}
	
	private void stopEstablishedLocationsManager() {
		EstablishedLocationsManager mgr = EstablishedLocationsManager.getInstance();
		if (mgr.isMonitoring()) {
			mgr.stopMonitoring();
		}
	}
	
	private void constructPlaceEventListener() {
		// Builds only when the field is null, so a stop must clear it for a new listener to be
		// made.
		if (mPlaceEventLsnr == null) {
			mPlaceEventLsnr = new PlaceEventListener() {			
				@Override
				public void onVisitStart(Visit v) {
					if (mGimbalCb != null) {
						GimbalVisitData placeVisit = new GimbalVisitData(v);
						mGimbalCb.onPlaceVisitStart(placeVisit);
					}
				}
				
				@Override
				public void onVisitEnd(Visit v) {
					if (mGimbalCb != null) {
						GimbalVisitData placeVisit = new GimbalVisitData(v);
						mGimbalCb.onPlaceVisitEnd(placeVisit);
					}
				}
				
		    	/*
		    	 * Called after each beacon sighting, with the visits matching the sighting.
		    	 * */
				@Override
				public void onBeaconSighting(BeaconSighting s, List<Visit> v) {
					// One sighting wrapper is shared by every matching visit; an empty visit list
					// produces no callback at all.
					GimbalSightingData placeSighting = new GimbalSightingData(s);
					
					for(Visit visit : v){
						if (mGimbalCb != null) {
							GimbalVisitData placeVisit = new GimbalVisitData(visit);
							mGimbalCb.onPlaceSighting(placeSighting, placeVisit);
						}
					}
				}
				
			};
		}
	}
	
	private void constructCommunicationListener() {
		if (mCommunicationLsnr == null) {
			mCommunicationLsnr = new CommunicationListener() {
				@Override
				public Notification.Builder prepareCommunicationForDisplay(Communication c, Visit v, int badgeCount) {
					Notification.Builder builder = null;
					// For visit communications the builder returned by the callback goes back to
					// the SDK; it stays null when there is no callback.
					if ((mGimbalCb != null)) {
						DebugLog.d(
								"VISIT: " +v.getPlace().getName());
						boolean isPushNotification = false;
						GimbalCommData cd = new GimbalCommData(c, isPushNotification);
						
						builder = mGimbalCb.onPrepareCommunication(cd, badgeCount);
						
					}
					return builder;
				}
				
				@Override
				public Notification.Builder prepareCommunicationForDisplay(Communication c, Push p, int badgeCount) {
					if (mGimbalCb != null) {
						DebugLog.d("PUSH: Title=" +c.getTitle(),
								"Description=" +c.getDescription(),
								"URL=" +c.getURL());
						boolean isPushNotification = true;
						GimbalCommData cd = new GimbalCommData(c, isPushNotification);
						
						// the callback is notified, but no builder is returned for pushes
						mGimbalCb.onPrepareCommunication(cd, badgeCount);
					}
					return null;
				}
				
				@Override
				public void onNotificationClicked(List<Communication> com) {
					if (mGimbalCb != null) {
						for (Communication c : com) {
							// Null entries are skipped, and each remaining communication yields
							// one click callback with the push flag false.
							if (c != null) {
								GimbalCommData cd = new GimbalCommData(c, false);
								mGimbalCb.onClickCommunicationNotification(cd);
							}
						}
					}
				}
			};
		}
	}
}
