package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;

/**
 * One analytics back end (Flurry, Firebase, Countly). AnalyticsAgent creates each by its class
 * name, so an implementation needs a no-argument constructor.
 */
public interface AnalyticsProvider
{
    void startAnalytics(Context context, String apiKey, String eventUrl);

    void startSession(Context context);

    void endSession(Context context);

    void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId);

    void logEvent(Context context, String eventName, String name, String value);

    void logDataEvent(Context context, String eventName, String key, String value);
}
