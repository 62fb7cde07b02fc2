/*
 * Creates an analytics provider from a fully qualified class name by reflection, using its
 * no-argument constructor. An empty name or any failure to load, construct or cast the class is
 * logged and returns null.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class AnalyticsProviderFactory
{
    public static AnalyticsProvider getProvider(String providerClass)
    {
        DebugLog.method(7, providerClass);
        AnalyticsProvider provider = null;

        if(!TextUtils.isEmpty(providerClass)) {
            try {
                Class<?> aClass = Class.forName(providerClass);
                DebugLog.d(aClass);
                provider = (AnalyticsProvider) aClass.newInstance();
            } catch(Exception e) {DebugLog.ex(e, "Analytics");}
        }

        return provider;
    }
}
