/*
 * Stand-in for com.ralrelix.android. Gimbal (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): keeps the API key, whether push messaging is on, and the
 * identifier of this app instance.
 */
package com.ralrelix.android;

import android.app.Application;

import java.util.UUID;

public final class Gimbal {
    private static String sApiKey;
    private static boolean sPushMessagingEnabled;
    private static String sApplicationInstanceIdentifier = UUID.randomUUID().toString();

    private Gimbal() {
    }

    public static synchronized void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    public static synchronized String getApiKey() {
        return sApiKey;
    }

    public static synchronized void enablePushMessaging(boolean enabled) {
        sPushMessagingEnabled = enabled;
    }

    public static synchronized boolean isPushMessagingEnabled() {
        return sPushMessagingEnabled;
    }

    /** Gives this app instance a new identifier, as after an opt-out. */
    public static synchronized void resetApplicationInstanceIdentifier() {
        sApplicationInstanceIdentifier = UUID.randomUUID().toString();
    }

    public static synchronized String getApplicationInstanceIdentifier() {
        return sApplicationInstanceIdentifier;
    }
}
