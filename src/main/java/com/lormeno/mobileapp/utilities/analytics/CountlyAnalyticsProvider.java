/*
 * Adapts the Countly SDK to the AnalyticsProvider interface through its shared singleton.
 * startAnalytics must run first with an Activity as context: it calls Countly's creation hook,
 * then init with the server URL, the key and an app id from the application credentials, then
 * enables crash reporting. Session calls map to Countly's start and stop hooks. Each logged event
 * becomes one Countly event with a count of 1 and a map of string segments.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

class CountlyAnalyticsProvider implements AnalyticsProvider
{
    static final String PROVIDER_NAME = "Countly";
    private static final String PACKAGE_ID    = "packageID";
    private static final String BUILD_TYPE    = "build type";
    private static final String MODULE_TYPE = "AppBlock Type";
    private static final String MODULE_ID = "AppBlock Id";
    private static final String PAGE_TYPE = "Page Type";
    private static final String PAGE = "Page";
    private static final String PAGE_ID = "Page Id";

    @Override
    public void startAnalytics(Context context, String apiKey, String serverUrl)
    {
        DebugLog.method(7, context, apiKey);

        startCountlyAnalytics(context, apiKey, serverUrl);
        Countly.sharedInstance().enableCrashReporting();
    }

    @Override
    public void startSession(Context context)
    {
        DebugLog.method(7, context);

        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        Countly.sharedInstance().onStart((Activity) context);
    }

    @Override
    public void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId)
    {
        DebugLog.method(7, context, eventName, moduleTitle, moduleType, moduleId);

        //Log the event provided
        HashMap<String, String> data;

        // Switching on a null string throws NullPointerException; calls through AnalyticsAgent
        // never pass an empty or null name.
        switch (eventName) {
            case "App Launch":
                data = getAppLaunchEventData(context);
                break;
            // AppBlocks and Pages need a title and type but not an id; any other name also needs
            // an id. Otherwise data stays null.
            case "AppBlocks":
            case "Pages":
                if(!TextUtils.isEmpty(moduleTitle) && !TextUtils.isEmpty(moduleType))
                    data = getNewModuleEventData(eventName, moduleTitle, moduleType, moduleId);
                else
                    data = null;
                break;
            default:
                if(!TextUtils.isEmpty(moduleTitle) && !TextUtils.isEmpty(moduleType) && !TextUtils.isEmpty(moduleId))
                    data = getNewModuleEventData(eventName, moduleTitle, moduleType, moduleId);
                else
                    data = null;
        }

        // Null data means required fields were missing, so the event is dropped rather than
        // recorded without segments.
        if(data != null)
            Countly.sharedInstance().recordEvent(eventName, data, 1);
    }

    @Override
    public void logEvent(Context context, String eventName, String appBlockName, String value)
    {
        DebugLog.method(7, context, eventName, appBlockName, value);

        //Log the event provided
        HashMap<String, String> data = new HashMap<>();
        data.put("AppBlock", appBlockName);
        data.put("value", value);

        Countly.sharedInstance().recordEvent(eventName, data, 1);
    }

    @Override
    public void logDataEvent(Context context, String eventName, String valueName, String value)
    {
        DebugLog.method(7, context, eventName, valueName, value);

        //Log the event provided
        HashMap<String, String> data = new HashMap<>();
        // The caller-chosen key is the only segment of the event.
        data.put(valueName, value);

        Countly.sharedInstance().recordEvent(eventName, data, 1);
    }

    @Override
    public void endSession(Context context)
    {
        DebugLog.method(7, context);

        Countly.sharedInstance().onStop();
    }

    private void startCountlyAnalytics(Context context, String apiKey, String eventUrl)
    {
        Countly.onCreate((Activity) context);

        try {
            // Any exception from reading the credentials or from init is only logged, and
            // startAnalytics still goes on to enable crash reporting.
            String appGuid = SmartApplication.sAppCredentials.getMDG();
            Countly.sharedInstance().init(context, eventUrl, apiKey, appGuid);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
    }

    /**
     * Builds the App Launch segments from the app's package name and the compile mode in the
     * back-office credentials.
     */
    private HashMap<String, String> getAppLaunchEventData(Context context)
    {
        String packageName = context.getPackageName();

        String compileMode = SmartApplication.sAppCredentials.getBackOfficeCredentials().compileMode;
        HashMap<String, String> data = new HashMap<>();
        data.put(PACKAGE_ID, packageName);
        data.put(BUILD_TYPE, compileMode);
        return data;
    }

    /**
     * Only the exact name AppBlocks gets the AppBlock keys; Pages and every other name get the
     * Page keys. For example, Pages with title Home, type Feed and an empty id yields {Page=Home,
     * Page Type=Feed} with no Page Id entry.
     */
    private HashMap<String, String> getNewModuleEventData(String eventName, String moduleTitle, String moduleType, String moduleId)
    {
        HashMap<String, String> data = new HashMap<>();
        if (eventName.equals("AppBlocks")) {
            if (!TextUtils.isEmpty(moduleId))
                data.put(MODULE_ID, moduleId);

            data.put("AppBlock", moduleTitle);
            data.put(MODULE_TYPE, moduleType);

        } else {
            if (!TextUtils.isEmpty(moduleId))
                data.put(PAGE_ID, moduleId);

            data.put(PAGE, moduleTitle);
            data.put(PAGE_TYPE, moduleType);
        }

        return data;
    }
}
