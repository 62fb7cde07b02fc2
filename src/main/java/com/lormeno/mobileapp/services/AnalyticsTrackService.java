/*
 * Sends screen and event analytics through an intent service: the static trackModule and trackData
 * methods pack a request name, a config id and optional event data into an Intent and start this
 * service. doIntentServiceJob later reads them back, looks up a display name and data type for the
 * id in AppConfigDataPrefs, and passes them to AnalyticsAgent. The static sCurrentAnalyticsId is
 * shared by the three static methods and suppresses repeated trackModule calls for the same id
 * until the id changes or is reset.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class AnalyticsTrackService extends SmartIntentServiceBase
{
    /**
     * Last id sent by trackModule or trackData; it is null at start and after
     * resetAnalyticsCurrentModuleId, and equalsIgnoreCase(null) is false, so the next trackModule
     * call always starts the service.
     */
    private static String sCurrentAnalyticsId;

    @Override
    protected void doIntentServiceJob(Intent intent)
    {
        String id = intent.getStringExtra("service_config_id");
        // An intent with an empty or missing id logs nothing, whatever its request.
        if (TextUtils.isEmpty(id) == false)
        {
            String request = intent.getStringExtra("service_request");
            String eventValue = intent.getStringExtra("service_data");
            AppConfigDataPrefs appConfigPrefs = AppConfigDataPrefs.getInstance(this);

            if (request.equals("AppBlocks"))
            {
                ConfigJsonModuleData moduleConfigData = appConfigPrefs.getModuleConfigDataFromPrefs(id);
                if (moduleConfigData != null)
                {
                    DebugLog.d("event, displayName, dataType, id: ", request, moduleConfigData.displayName, moduleConfigData.dataType, id);
                    AnalyticsAgent.logEvent(this, request, moduleConfigData.displayName, moduleConfigData.dataType, id);
                }
            }
            else if (request.equals("Pages"))
            {
                ConfigRESTAppPage appPage = appConfigPrefs.getAppPageConfigDataFromPrefsById(id);
                if (appPage != null)
                {
                    DebugLog.d("event, displayName, dataType, id: ", request, appPage.displayName, appPage.dataType, id);
                    AnalyticsAgent.logEvent(this, request, appPage.displayName, appPage.dataType, id);
                }
            }
            else if (TextUtils.isEmpty(eventValue) == false)
            {
                // The name comes from the module config first, then from the page config, and
                // stays empty if neither has this id.
                String moduleName = "";
                ConfigJsonModuleData moduleConfigData = appConfigPrefs.getModuleConfigDataFromPrefs(id);
                if (moduleConfigData != null)
                {
                    moduleName = moduleConfigData.displayName;
                }
                else
                {
                    ConfigRESTAppPage appPage = appConfigPrefs.getAppPageConfigDataFromPrefsById(id);
                    if (appPage != null)
                    {
                        moduleName = appPage.displayName;
                    }
                }

                DebugLog.d(request, moduleName, id, eventValue);
                AnalyticsAgent.logEvent(this, request, moduleName, eventValue);
            }
        }
    }

    public static void trackModule(Context context, String action, String moduleId)
    {
        DebugLog.d(7, "id: ", moduleId);
        // Ids are compared ignoring case, so after "Abc" a call with "ABC" is skipped; the action
        // is not compared, so the same id under another action is skipped too.
        boolean moduleChanged = moduleId.equalsIgnoreCase(sCurrentAnalyticsId) == false;
        if (moduleChanged)
        {
            Intent intent = new Intent(context, AnalyticsTrackService.class);
            intent.putExtra("service_request", action);
            intent.putExtra("service_config_id", moduleId);
            context.startService(intent);
            sCurrentAnalyticsId = moduleId;
        }
    }

    public static void trackData(Context context, String action, String configId, String event)
    {
        DebugLog.d(7, action, configId, event);
        Intent intent = new Intent(context, AnalyticsTrackService.class);
        intent.putExtra("service_request", action);
        intent.putExtra("service_config_id", configId);
        intent.putExtra("service_data", event);
        context.startService(intent);
        // Unlike trackModule, this always starts the service, but it still records the id, so a
        // following trackModule call for the same id is skipped.
        sCurrentAnalyticsId = configId;
    }

    public static void resetAnalyticsCurrentModuleId()
    {
        sCurrentAnalyticsId = null;
    }
}
