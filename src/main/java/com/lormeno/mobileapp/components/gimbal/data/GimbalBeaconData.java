/*
 * Copies a beacon's name, identifier, battery level, icon URL, UUID and temperature into public
 * fields when it is built, and adds the temperature to the base log line.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Beacon;

public class GimbalBeaconData extends GimbalBaseData
{
    public Beacon.BatteryLevel mBatteryLevel;
    public String mIconUrl;
    public String mUuid;
    public int mTemperature;


    public GimbalBeaconData(Beacon beacon)
    {
        super(beacon.getName(), beacon.getIdentifier());
        mBatteryLevel = beacon.getBatteryLevel();
        mIconUrl = beacon.getIconURL();
        mUuid = beacon.getUuid();
        mTemperature = beacon.getTemperature();
    }

    @Override
    public String getLogMsg(String category)
    {
        String msg = super.getLogMsg(category);
        // Example: category "Beacon" with temperature 21 gives "[Beacon] Name=…, Id=…, Temp=21".
        return String.format("%s, Temp=%d", msg, mTemperature);
    }
}
