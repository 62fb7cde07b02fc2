/*
 * Declares a one-method listener whose callback receives a LocationState.
 */
package com.zalsavo.faar.service.location;

public interface LocationListener2 {

    void onLocationChanged(LocationState locationState);
}
