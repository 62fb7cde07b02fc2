/*
 * Routes analytics calls from the app to every provider that has been started. A static map links
 * a provider name to the fully qualified name of its implementing class, and the static block
 * fills it for the three built-in providers before any method runs. startAnalytics looks the name
 * up, has AnalyticsProviderFactory build an instance by reflection, keeps it in the shared
 * provider list and starts it. The session and logging methods then loop over that list. A name
 * must be registered before startAnalytics is called with it, and events logged before any
 * provider is started reach nobody.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AnalyticsAgent
{
    /**
     * Keyed by provider name; registering the same name again replaces the class name stored for
     * it.
     */
    private static final Map<String, String> ANALYTICS_PROVIDERS = new HashMap<>();
    private static ArrayList<AnalyticsProvider> sProviders = new ArrayList<>();

    static {
        registerProvider(FlurryAnalyticsProvider.PROVIDER_NAME, FlurryAnalyticsProvider.class.getCanonicalName());
        // The Firebase implementation is registered under the key "Google", so startAnalytics must
        // be called with that name to select it.
        registerProvider("Google", FirebaseAnalyticsProvider.class.getCanonicalName());
        registerProvider(CountlyAnalyticsProvider.PROVIDER_NAME, CountlyAnalyticsProvider.class.getCanonicalName());
    }

    /** Non-instantiable class */
    private AnalyticsAgent() {}

    public static void registerProvider(String providerName, String providerClass)
    {
        DebugLog.method(7, providerName, providerClass);

        // A null or empty name or class is skipped silently, so a bad registration only shows up
        // later as startAnalytics adding nothing.
        if(!TextUtils.isEmpty(providerName) && !TextUtils.isEmpty(providerClass)) {
            ANALYTICS_PROVIDERS.put(providerName, providerClass);
        }
    }

    public static void startAnalytics(Context context, String provider, String apiKey, String eventUrl)
    {
        DebugLog.method(7, provider, apiKey, eventUrl);

        if(!TextUtils.isEmpty(provider)) {
            // An unregistered name yields null here; the factory returns null for it, so nothing
            // is added or started.
            String classPath = ANALYTICS_PROVIDERS.get(provider);
            DebugLog.d("Analytics", classPath);

            AnalyticsProvider providerImp = AnalyticsProviderFactory.getProvider(classPath);
            if(providerImp != null) {
                // Each successful call appends a new instance, and nothing here checks whether a
                // provider of that name was already started.
                sProviders.add(providerImp);
                providerImp.startAnalytics(context, apiKey, eventUrl);
            }
            DebugLog.d("Analytics", providerImp);
        }
    }

    public static void startSession(Context context)
    {
        DebugLog.method(7, context);

        // Session hooks are skipped entirely for a null context, while the logging methods pass a
        // null context through to the providers.
        if(context == null)
            return;

        for(AnalyticsProvider provider : sProviders) {
            if(provider != null)
                provider.startSession(context);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void logEvent(Context context, String eventName, String moduleName, String moduleType, String moduleId)
    {
        DebugLog.method(7, context, eventName, moduleName, moduleType, moduleId, "LOG_ANALYTICS");

        for(AnalyticsProvider provider : sProviders) {
            // An empty or null event name is filtered out before it reaches any provider, which
            // matters because some providers switch on the name.
            if(!TextUtils.isEmpty(eventName) && provider != null)
                provider.logEvent(context, eventName, moduleName, moduleType, moduleId);
        }
    }

    public static void logEvent(Context context, String eventName, String moduleName, String value)
    {
        DebugLog.method(7, context, eventName, moduleName, value, "LOG_ANALYTICS");

        for(AnalyticsProvider provider : sProviders) {
            if(!TextUtils.isEmpty(eventName) && provider != null)
                provider.logEvent(context, eventName, moduleName, value);
        }
    }

    public static void logDataEvent(Context context, String eventName, String key, String value)
    {
        DebugLog.method(7, context, eventName, key, value, "LOG_ANALYTICS");

        for(AnalyticsProvider provider : sProviders) {
            if(!TextUtils.isEmpty(eventName) && provider != null)
                provider.logDataEvent(context, eventName, key, value);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void endSession(Context context)
    {
        DebugLog.method(7, context);

        if(context == null)
            return;

        for(AnalyticsProvider provider : sProviders) {
            if(provider != null)
                provider.endSession(context);
        }
    }
}
