/*
 * Interface to add LocationListener2 listeners and to get or set the LocationState.
 */
package com.zalsavo.faar.service.location;

public interface LocationTracker {

    void addListener(LocationListener2 listener);

    LocationState getCurrent();

    void setCurrent(LocationState current);
}
