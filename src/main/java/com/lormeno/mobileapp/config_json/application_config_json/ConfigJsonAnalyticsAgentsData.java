/*
 * Holds one analytics agent entry, with its name, API key, host URL and update interval, read from
 * a single JSON object.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonAnalyticsAgentsData {
    public String agentName;
    public String apiKey;
    public String hostUrl;
    public int updateInterval;

    /**
     * jsonData must not be null. Missing string keys give empty strings, and a missing or
     * non-numeric updateInterval gives 0.
     */
    public ConfigJsonAnalyticsAgentsData(JSONObject jsonData) {
        agentName = jsonData.optString(ConfigJsonAnalyticsAgentsNames.agentName);
        apiKey = jsonData.optString(ConfigJsonAnalyticsAgentsNames.apiKey);
        hostUrl = jsonData.optString(ConfigJsonAnalyticsAgentsNames.hostUrl);
        updateInterval = jsonData.optInt(ConfigJsonAnalyticsAgentsNames.updateInterval);
    }

    //** Const Strings **/
    public static final class ConfigJsonAnalyticsAgentsNames
    {
        public static final String agentName = "agentName";
        public static final String apiKey = "apiKey";
        public static final String hostUrl = "hostUrl";
        public static final String updateInterval = "updateInterval";
    }
}
