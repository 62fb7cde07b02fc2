package com.lormeno.mobileapp.components.gimbal;

import android.app.Notification;

import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;

/**
 * Receives what GimbalManager and GimbalBeaconManager report from the Gimbal SDK: monitoring
 * switched on or off, communications to show or opened, place visits and sightings.
 */
public interface GimbalInterface
{
	void onGimbalEnabled();

	void onGimbalDisabled();

	/**
	 * Returns the notification to show for the communication, or null to leave it to the SDK.
	 */
	Notification.Builder onPrepareCommunication(GimbalCommData commData, int notifyId);

	void onClickCommunicationNotification(GimbalCommData commData);

	void onPlaceVisitStart(GimbalVisitData visitData);

	void onPlaceVisitEnd(GimbalVisitData visitData);

	void onPlaceSighting(GimbalSightingData sightingData, GimbalVisitData visitData);

	void onBeaconSighting(GimbalSightingData sightingData);
}
