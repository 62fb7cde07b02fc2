/*
 * Downloads a configuration JSON in a background service and hands the result back by local
 * broadcast. downloadConfigJson packs the URL, the mboId and an action into an Intent and starts
 * the service. doIntentServiceJob then fetches the JSON through ConfigManager and passes the
 * request name, the JSON and the mboId to sendLocalBroadcast.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ConfigDownloadService extends SmartIntentServiceBase
{
    public static final String DOWNLOAD_MODULE_CONFIG_JSON = "download_module_config_json";
    public static final String DOWNLOAD_FLYOUT_MENU_CONFIG = "download_flyout_menu_config";
    public static final String DOWNLOAD_INSTRUCTION_MODULE_CONFIG = "download_instruction_module_config";

    @Override
    protected void doIntentServiceJob(Intent intent)
    {
        String configUrl = intent.getStringExtra("service_extra1");
        String mboId = intent.getStringExtra("service_extra2");
        DebugLog.d("mboId=" + mboId, "configUrl=" + configUrl);

        // A request that matches none of the three constants downloads nothing and sends no
        // broadcast.
        if (DOWNLOAD_MODULE_CONFIG_JSON.equals(mServiceRequest))
        {
            String json = ConfigManager.getModuleConfig(this, configUrl, mboId, "config_%s.json");
            // An empty or failed download is reported as "error", which fails the module load.
            sendLocalBroadcast(mServiceRequest, TextUtils.isEmpty(json) ? "error" : json, mboId, true);
        }
        else if (DOWNLOAD_FLYOUT_MENU_CONFIG.equals(mServiceRequest) || DOWNLOAD_INSTRUCTION_MODULE_CONFIG.equals(mServiceRequest))
        {
            String json = ConfigManager.getModuleConfig(this, configUrl, mboId, "config_%s.json");
            // Sent even when empty, so the splash screen goes on without that config.
            sendLocalBroadcast(mServiceRequest, json, mboId, false);
        }
    }

    public static void downloadConfigJson(Context context, String configJsonUrl, String mboID)
    {
        // Defaults the action to the module config request, so a failed download reaches the
        // listener as "error" rather than as an empty string.
        downloadConfigJson(context, configJsonUrl, mboID, DOWNLOAD_MODULE_CONFIG_JSON);
    }

    public static void downloadConfigJson(Context context, String configJsonUrl, String mboID, String action)
    {
        Intent intent = new Intent(context, ConfigDownloadService.class);
        // With an invalid URL the service is not started and no broadcast follows, so a caller
        // waiting for one gets nothing.
        if (AppUtility.isValidString(configJsonUrl))
        {
            // Removes every "amp;", so an escaped "a?x=1&amp;y=2" becomes "a?x=1&y=2". It also
            // removes "amp;" from anywhere else in the URL.
            configJsonUrl = configJsonUrl.replace("amp;", "");
            intent.putExtra("service_request", action);
            intent.putExtra("service_extra1", configJsonUrl);
            intent.putExtra("service_extra2", mboID);
            context.startService(intent);
        }
    }
}
