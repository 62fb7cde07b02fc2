/*
 * Stand-in for com.ralrelix.android. Visit (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): a stay at a place; its departure time is 0 until
 * PlaceManager reports its end.
 */
package com.ralrelix.android;

public class Visit {
    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private long mDepartureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return mDepartureTimeInMillis;
    }

    /** Time spent so far, or in all once the visit has ended. */
    public long getDwellTimeInMillis() {
        long end = mDepartureTimeInMillis != 0 ? mDepartureTimeInMillis : System.currentTimeMillis();
        return end - mArrivalTimeInMillis;
    }

    void setDepartureTimeInMillis(long departureTimeInMillis) {
        mDepartureTimeInMillis = departureTimeInMillis;
    }
}
