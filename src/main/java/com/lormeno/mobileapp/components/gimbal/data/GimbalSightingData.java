/*
 * Adds a sighting's signal strength and timestamp to the beacon data copied from the sighted
 * beacon. Both are appended to the beacon log line, with the time formatted by
 * GimbalUtils.getDateTime.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.BeaconSighting;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

public class GimbalSightingData extends GimbalBeaconData
{
    public int mRssi;
    public long mTime;


    public GimbalSightingData(BeaconSighting sighting)
    {
        super(sighting.getBeacon());
        mRssi = sighting.getRSSI();
        mTime = sighting.getTimeInMillis();
    }

    @Override
    public String getLogMsg(String category)
    {
        String timeStr = GimbalUtils.getDateTime(mTime);
        String msg = super.getLogMsg(category);
        return String.format("%s, RSSI=%d, Time=%s", msg, mRssi, timeStr);
    }
}
