/*
 * Wraps a BeaconManager so a caller can start and stop beacon listening. Each sighting is wrapped
 * in GimbalSightingData and forwarded to the GimbalInterface given at construction. mMonitoring
 * records whether start ran more recently than stop.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.ralrelix.android.BeaconEventListener;
import com.ralrelix.android.BeaconManager;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.android.GimbalDebugger;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;

public class GimbalBeaconManager
{
	private GimbalInterface mGimbalCb;
	private BeaconManager mBeaconMgr;
	private BeaconEventListener mBeaconEventLsnr;
	private boolean mMonitoring;

	public GimbalBeaconManager(GimbalInterface gimbalCb)
	{
		mGimbalCb = gimbalCb;
		mBeaconMgr = new BeaconManager();
	}

	public void start(boolean enableDebug)
	{
		// A listener that already exists is reused when start runs again before stop. stop clears
		// it, so the next start creates a fresh one.
		if (mBeaconEventLsnr == null)
		{
			mBeaconEventLsnr = new BeaconEventListener()
			{
				@Override
				public void onBeaconSighting(BeaconSighting beaconSighting)
				{
					GimbalSightingData beaconSightingData =
							new GimbalSightingData(beaconSighting);
					mGimbalCb.onBeaconSighting(beaconSightingData);
				}
			};
		}
		mBeaconMgr.addListener(mBeaconEventLsnr);
		mBeaconMgr.startListening();
		// Sighting logging is turned on only on request, while stop turns it off whenever it is
		// on, regardless of who enabled it.
		if (enableDebug)
		{
			GimbalDebugger.enableBeaconSightingsLogging();
		}
		mMonitoring = true;
	}

	public void stop()
	{
		mBeaconMgr.stopListening();
		mBeaconMgr.removeListener(mBeaconEventLsnr);
		mBeaconEventLsnr = null;
		if (GimbalDebugger.isBeaconSightingsLoggingEnabled())
		{
			GimbalDebugger.disableBeaconSightingsLogging();
		}
		mMonitoring = false;
	}

	public boolean isMonitoring()
	{
		return mMonitoring;
	}
}
