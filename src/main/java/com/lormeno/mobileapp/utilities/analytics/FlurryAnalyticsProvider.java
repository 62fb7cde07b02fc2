/*
 * Adapts the Flurry SDK to the AnalyticsProvider interface through static FlurryAgent calls.
 * startAnalytics initialises Flurry with the key and keeps it. startSession and endSession do
 * nothing until that key is set and non-empty, and they also skip a null context. Every event goes
 * to Flurry as a named event with a map of string parameters.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

class FlurryAnalyticsProvider implements AnalyticsProvider
{
    static final String PROVIDER_NAME = "Flurry";
    private static final String PAGE_ID   = "PageId";
    private static final String PAGE_NAME = "PageName";
    private static final String PAGE_TYPE = "PageType";
    private static final String PAGE_VIEW = "PageView";

    /**
     * Set only by startAnalytics; while it is null or empty the session hooks stay inactive.
     */
    private String mApiKey;

    @Override
    public void startAnalytics(Context context, String apiKey, String eventUrl)
    {
        DebugLog.method(7, context, apiKey);
        mApiKey = apiKey;

        // The event URL is not used here, because Flurry needs only the key.
        FlurryAgent.init(context, apiKey);
        FlurryAgent.setLogEvents(true);

        // Verbose Flurry logging is only turned on when DebugLog reports debug mode.
        if(DebugLog.isInDebugMode()) {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }
    }

    @Override
    public void startSession(Context context)
    {
        DebugLog.method(7, context);

        if(context != null && !TextUtils.isEmpty(mApiKey))
            FlurryAgent.onStartSession(context);
    }

    @Override
    public void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId)
    {
        DebugLog.method(7, context, eventName, moduleTitle, moduleType, moduleId);

        //Log the event provided
        Map<String,String> data = new HashMap<>();
        data.put(PAGE_ID, moduleId);
        data.put(PAGE_NAME, moduleTitle);
        data.put(PAGE_TYPE, moduleType);

        // Every five-argument event is logged under the fixed name PageView. eventName reaches
        // only the debug log, and the page fields are sent even when they are null.
        FlurryAgent.logEvent(PAGE_VIEW, data);
    }

    @Override
    public void logEvent(Context context, String eventName, String appBlockName, String value)
    {
        DebugLog.method(7, context, eventName, appBlockName, value);

        //Log the event provided
        Map<String,String> data = new HashMap<>();
        data.put("AppBlock", appBlockName);
        data.put("value", value);

        FlurryAgent.logEvent(eventName, data);
    }

    @Override
    public void logDataEvent(Context context, String eventName, String valueName, String value)
    {
        DebugLog.method(7, context, eventName, valueName, value);

        //Log the event provided
        Map<String,String> data = new HashMap<>();
        // The caller-chosen key is the only parameter of the event.
        data.put(valueName, value);

        FlurryAgent.logEvent(eventName, data);
    }

    @Override
    public void endSession(Context context)
    {
        DebugLog.method(7, context);

        if(context != null && !TextUtils.isEmpty(mApiKey))
            FlurryAgent.onEndSession(context);
    }
}
