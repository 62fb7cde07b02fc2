package com.zalsavo.faar.service.location.sensors;

public interface SensorCallback {

    /**
     * Called with true when the app comes to the foreground and false when it leaves it.
     */
    void onStateChanged(Boolean isInForeground);
}
