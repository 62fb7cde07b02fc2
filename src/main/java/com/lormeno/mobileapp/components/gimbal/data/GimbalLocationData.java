package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.EstablishedLocation;

/**
 * One of the locations the Gimbal SDK has established for this device.
 */
public class GimbalLocationData
{
    public EstablishedLocation mEstablishedLocation;

    public GimbalLocationData(EstablishedLocation establishedLocation)
    {
        mEstablishedLocation = establishedLocation;
    }
}
