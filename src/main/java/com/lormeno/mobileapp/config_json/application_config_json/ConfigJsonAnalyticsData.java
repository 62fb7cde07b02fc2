/*
 * Holds the analytics switch and the list of agent entries read from the analytics section of the
 * app configuration.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonAnalyticsData
{
    public boolean analyticsEnabled;

    /**
     [{
         "agentName":"GoogleAnalytics",
         "apiKey": "xxxx",
         "hostUrl":"yyyy",
         "updateInterval":60
     }]
     */

    public ConfigJsonAnalyticsAgentsData[] analyticsAgents;
    /**
     * With a null object, both fields keep their defaults, false and null. Otherwise
     * analyticsEnabled is false unless the key holds true, and the helper builds the agents array
     * from this same object.
     */
    public ConfigJsonAnalyticsData(JSONObject appConfigJson)
    {
        if(null != appConfigJson)
        {
            analyticsEnabled = appConfigJson.optBoolean(ConfigJsonAnalyticsNames.analyticsEnabled);

            analyticsAgents = ParseConfigDataUtils.parseAnalyticsAgentsArr(appConfigJson);
        }
    }

    /** Const Strings **/
    public static final class ConfigJsonAnalyticsNames
    {
        public static final String analyticsEnabled = "analyticsEnabled";
        public static final String analyticsAgents = "analyticsAgents";
    }
}
