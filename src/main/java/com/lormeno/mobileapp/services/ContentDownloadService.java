/*
 * Downloads list content for one module, stores it in that module's ListDataTable and announces
 * the outcome by local broadcast. downloadContentXml packs a URL, an mboId and a force flag into
 * an Intent. doIntentServiceJob reads the module's JSON config and, unless the module type is RSS
 * or YouTube, adds an auth token and the current location to the URL. It then fetches rows through
 * ContentManager, stores them with storeRemoteContentsData, broadcasts a status and updates custom
 * alerts. mMboId is set at the start of each job and is read by getModuleType,
 * storeRemoteContentsData and processCustomAlerts, so it must be set before they run.
 */
package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContentDownloadService extends SmartIntentServiceBase
{
    public static final String EVENT_LISTDATA_CONTENT_CHANGE = "event_listdata_content_change";
    protected static final String KEY_FORCE_DOWNLOAD = "key_force_download";

    /**
     * Per-job state set by doIntentServiceJob; storeRemoteContentsData does nothing while mMboId
     * is null.
     */
    protected String mMboId;
    protected String mModuleType;
    public String rootNodeId;

    public static void downloadContentXml(Context context, String url, String mboId, boolean isForceDownload)
    {
        DebugLog.d();
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.putExtra("service_extra1", url);
        intent.putExtra("service_extra2", mboId);
        intent.putExtra(KEY_FORCE_DOWNLOAD, isForceDownload);
        context.startService(intent);
    }

    private class LocationHolder
    {
        double latitude;
        double longitude;
    }

    @Override
    protected void doIntentServiceJob(Intent intent)
    {
        DebugLog.startPerformance();

        boolean isForceDownload = intent.getBooleanExtra(KEY_FORCE_DOWNLOAD, false);
        String url = intent.getStringExtra("service_extra1");
        // A missing URL, an empty mboId or a missing module config ends the job before any
        // broadcast, so listeners hear nothing in those cases.
        if (url == null)
        {
            return;
        }

        mMboId = intent.getStringExtra("service_extra2");
        if (TextUtils.isEmpty(mMboId))
        {
            return;
        }

        // Get the module configuration for this module
        JSONObject configJson = ModuleConfigJsonPrefs.getInstance(this).getModuleConfigJsonObject(mMboId);
        if (configJson == null)
        {
            return;
        }

        ConfigJsonDCMData configJsonDCMData = new ConfigJsonDCMData(configJson, false);
        mModuleType = getModuleType();
        // getModuleType returns null when the module is not in the table, and null falls through
        // to the else branch, so such a module still gets the token and location added.
        if ("RSS".equals(mModuleType) || "YouTube".equals(mModuleType))
        {
            // We are RSS or YouTube. do nothing
        }
        else
        {
            url = AuthenticationManager.addTokenToContentUrl(mApplication, url);

            LocationHolder location = new LocationHolder();
            location.latitude = 0;
            location.longitude = 0;

            LocationManager locationManager = LocationManager.getInstance();
            if (locationManager != null)
            {
                if (locationManager.isLocationEnabled() == true)
                {
                    location.latitude = locationManager.getCurrentLatitude();
                    location.longitude = locationManager.getCurrentLongitude();
                    url = HttpUtils.addLatLongToContentUrl(url, location.latitude, location.longitude);
                }
            }
        }

        DebugLog.startPerformance("DOWNLOAD");
        ContentManager contentManager = new ContentManager(this, mMboId, configJsonDCMData);
        ArrayList<ContentValues> contentValues = contentManager.getContent(url, isForceDownload, false);
        // Maps the outcome to a status: null means the download failed (-1), otherwise it is the
        // row count, so 0 means a download that returned no rows.
        int result = contentValues == null ? -1 : contentValues.size();
        DebugLog.endPerformance("DOWNLOAD");

        // The action carries the mboId, so only listeners for this module receive it; for mboId
        // "42" the action is "event_listdata_content_change42".
        Intent localIntent = new Intent(EVENT_LISTDATA_CONTENT_CHANGE + mMboId);
        if (result == -1)
        {
            // Content manager returned error. Do not do anything, leaves current data content if existed
            localIntent.putExtra("key_list_content_status", -1);
        }
        else if (result == 0)
        {
            // Content manager returned with download but nothing.
            storeRemoteContentsData(contentValues, true);
            localIntent.putExtra("key_list_content_status", 0);
        }
        else
        {
            // All other cases do normal processing
            if (storeRemoteContentsData(contentValues, true))
            {
                localIntent.putExtra("key_list_content_status", result);
            }
			else
            {
                // Rows arrived but were not stored, so listeners see the same -1 as for a failed
                // download.
                localIntent.putExtra("key_list_content_status", -1);
            }
        }

        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(localIntent);
        // Runs for every result, including -1, and only after the broadcast has been sent.
        processCustomAlerts(contentManager, false);

        DebugLog.endPerformance();
    }

    protected void processCustomAlerts(ContentManager contentManager, boolean isFlexModule)
    {
        DebugLog.d("alert updated maybe, isFlexModule=" + isFlexModule);

        // Update custom definitions.
        ConfigJsonCustomAlertData customAlertData = contentManager.getCustomAlertData();
        // Without alert data, or when the alerts are not automatic, only a debug log is written
        // and nothing is scheduled.
        if (customAlertData == null)
        {
            DebugLog.d("doIntentServiceJob: alert config error");
        }
        else if (new CustomAlertPrefs(mApplication, mMboId, customAlertData).isAutoAlert() == true)
        {
            CustomAlertNotifyService.scheduleAutoAlerts(mApplication, mMboId, isFlexModule);
        }
        else
        {
            customAlertData.logd();
        }
    }

    protected String getModuleType()
    {
        ConfigJsonModulesTable table = ConfigJsonModulesTable.getInstance(mApplication);
        // Looks up the module row by its mboid column and reads dataType from the first match; if
        // several rows match, only the first counts.
        ArrayList<ContentValues> cvList = table.getContentValuesByColumn("mboid", new String[] { mMboId }, null);
        if ((cvList != null) && (cvList.size() > 0))
        {
            return cvList.get(0).getAsString("dataType");
        }
        return null;
    }

    /**
	 * Given a list of ContentValues objects, store them in the appropriate ListDataTable table.
	 */
	public boolean storeRemoteContentsData(ArrayList<ContentValues> contentsValues, boolean clearTable)
	{
	    DebugLog.d(clearTable);
        DebugLog.startPerformance();
		boolean updateSuccessful = false;

		// Prepare for insert into ListDataTable table
        if (mMboId != null && contentsValues != null)
        {
            ListDataTable listDataTable = new ListDataTable(mApplication, mMboId);
            // Returns true only when a non-empty list was inserted successfully; an empty list, a
            // null list or a null mMboId gives false, even when the table was cleared.
            if (contentsValues.size() > 0)
            {
                updateSuccessful = listDataTable.insertContentsToDataTable(contentsValues, clearTable, true);
            }
            else if (clearTable)
            {
                listDataTable.emptyTable();           // Remove existing module content
            }
        }

		DebugLog.endPerformance();
		return updateSuccessful;
	}
}
