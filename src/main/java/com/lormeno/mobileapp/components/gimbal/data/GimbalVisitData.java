/*
 * Records a visit's place together with its arrival, departure and dwell times in milliseconds,
 * all copied from the visit when it is built.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Visit;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

public class GimbalVisitData extends GimbalPlaceData
{
    public long mArrivalTime;
    public long mDepartureTime;
    public long mDwellTime;


    public GimbalVisitData(Visit visit)
    {
        super(visit.getPlace());
        mArrivalTime = visit.getArrivalTimeInMillis();
        mDepartureTime = visit.getDepartureTimeInMillis();
        mDwellTime = visit.getDwellTimeInMillis();
    }

    @Override
    public String getLogMsg(String category)
    {
        String msg = super.getLogMsg(category);
        String arrTime = GimbalUtils.getDateTime(mArrivalTime);
        String depTime = GimbalUtils.getDateTime(mDepartureTime);
        // Dwell time is stored but not logged; only arrival and departure are formatted here.
        return String.format("%s, ArrTime=%s, DepTime=%s", msg, arrTime, depTime);
    }
}
