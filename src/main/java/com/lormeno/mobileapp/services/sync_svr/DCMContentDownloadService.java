/*
 * Downloads one module's content and reports the outcome. downloadDCMContentXml packs the URL,
 * mboId and two flags into a start intent, and doIntentServiceJob reads them back on the service
 * thread. It cancels that module's running front-loader task, fetches rows through ContentManager,
 * and on HTTP 200 stores them and records the module's metadata. It then sends a local broadcast
 * carrying the HTTP code and row count. mMboId is set in doIntentServiceJob and later read by
 * storeDCMRemoteDataContent, so it must be assigned before any store.
 */
package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * This class inherits from the ContentDownloadService and provides dcm specific data loading for the given module.
 */
public class DCMContentDownloadService extends ContentDownloadService
{
    /**
     * Senders append the mboId to this action, so mboId "42" gives "event_dcm_content_change42"
     * and receivers listen per module. DCMSyncModuleWrapper sends the same action for failed
     * syncs.
     */
    public static final String EVENT_DCM_CONTENT_CHANGE = "event_dcm_content_change";

    private static final String KEY_CLEAR_LIST = "key_clear_list";

    public static final String KEY_HTTP_RESPONSE = "HTTP_Response"; // send back to the receiver.
    private static final String KEY_DCM_FORCE_DOWNLOAD = "key_dcm_force_download";

    /**
     * Creates a task for the ContentDownloadService and starts downloading xml content.
     *
     * @param ctx               context
     * @param contentUrl        content url
     * @param mboId             required mboId
     * @param forceDataDownload flag to force data download, even module data exist in db.
     * @param clearList         flag to clear the list.
     */
    public static void downloadDCMContentXml(Context ctx, final String contentUrl, final String mboId, boolean forceDataDownload, boolean clearList)
    {
        // SERVICE_EXTRA1 carries the URL and SERVICE_EXTRA2 the mboId. doIntentServiceJob reads
        // these same keys, so both sides must change together.
        Intent contentServiceIntent = new Intent(ctx, DCMContentDownloadService.class);
        contentServiceIntent.putExtra(SERVICE_EXTRA1, contentUrl);
        contentServiceIntent.putExtra(SERVICE_EXTRA2, mboId);
        contentServiceIntent.putExtra(KEY_DCM_FORCE_DOWNLOAD, forceDataDownload);
        contentServiceIntent.putExtra(KEY_CLEAR_LIST, clearList);
        ctx.startService(contentServiceIntent);
    }

    /**
     * A shortcut to append DCMContentDownloadService intent extra to the bundle intent.
     *
     * @param intent acquired at the receiver.
     * @param bundle will append extras from the intent if exist.
     */
    public static void appendContentUpdateIntentToBundle(final Intent intent, Bundle bundle)
    {
        // Only extras present on the intent are copied, so a missing key stays missing in the
        // bundle instead of turning into the 0 or false default. This literal must match the one
        // doIntentServiceJob puts.
        if (intent.hasExtra("key_list_content_status"))
        {
            bundle.putInt("key_list_content_status", intent.getIntExtra("key_list_content_status", 0));
        }

        if (intent.hasExtra(KEY_HTTP_RESPONSE))
        {
            bundle.putInt(KEY_HTTP_RESPONSE, intent.getIntExtra(KEY_HTTP_RESPONSE, 0));
        }

        if (intent.hasExtra(DCMSyncModuleWrapper.KEY_SYNC_REMOTE_SERVER))
        {
            bundle.putBoolean(DCMSyncModuleWrapper.KEY_SYNC_REMOTE_SERVER, intent.getBooleanExtra(DCMSyncModuleWrapper.KEY_SYNC_REMOTE_SERVER, false));
        }
    }

    @Override
    protected void doIntentServiceJob(Intent intent)
    {
        DebugLog.startPerformance();

        String contentUrl = intent.getStringExtra(SERVICE_EXTRA1);
        mMboId = intent.getStringExtra(SERVICE_EXTRA2);
        ContentManager contentManager = new ContentManager(mApplication, mMboId, null);

        Intent dcmEvent = new Intent(EVENT_DCM_CONTENT_CHANGE + mMboId);

        // An intent without the flag forces the download. The clear flag defaults to not clearing.
        boolean forceDataDownload = intent.getBooleanExtra(KEY_DCM_FORCE_DOWNLOAD, true);
        boolean clearList = intent.getBooleanExtra(KEY_CLEAR_LIST, false);

        // With an empty or invalid URL nothing is downloaded, but custom alerts are still
        // processed and the event is still sent, with no HTTP code or status extras.
        if (AppUtility.isValidString(contentUrl))
        {
            // cancel any running content downloads for the given mbo id.
            ModuleFrontLoader.getInstance(mApplication).cancelContentTaskForMboId(mMboId);

            ArrayList<ContentValues> contentValues = contentManager.getContent(contentUrl, forceDataDownload, true);

            int httpResponse = contentManager.getHttpResponseCode();
            dcmEvent.putExtra(KEY_HTTP_RESPONSE, httpResponse);

            DebugLog.d("content=" + (contentValues == null ? contentValues : contentValues.size()), "httpResponse=" + httpResponse);

            // A null or empty result reports status 0. A non-empty result with a code other than
            // 200 or 304 sets no status extra at all.
            if (AppUtility.isValidArrayList(contentValues))
            {
                if ((httpResponse == HttpURLConnection.HTTP_OK) || (httpResponse == HttpURLConnection.HTTP_NOT_MODIFIED))
                {
                    // On 304 nothing is stored, but the row count is still reported. For example,
                    // 304 with 5 rows gives status 5.
                    if (httpResponse == HttpURLConnection.HTTP_OK)
                    {
                        boolean storeDataResult = storeDCMRemoteDataContent(contentValues, clearList);
                        DebugLog.d("storeDataResult=" + storeDataResult);

                        // The module record is written only after the rows were stored, so a
                        // failed store leaves the module metadata unchanged.
                        if (storeDataResult)
                        {
                            rootNodeId = contentManager.getRootNodeId();
                            FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mApplication);
                            flexModulesTable.insertOrUpdateFlexModule(mMboId, contentManager.getGeneralConfigData(), rootNodeId, contentManager.getDCMOptionsData());
                        }
                    }
                    dcmEvent.putExtra("key_list_content_status", contentValues.size());
                }
            }
            else
            {
                dcmEvent.putExtra("key_list_content_status", 0);
            }
        }

        processCustomAlerts(contentManager, true);

        DebugLog.endPerformance();

        // The broadcast is sent last, so receivers only hear of the change after the store and the
        // metadata update are done.
        LocalBroadcastManager.getInstance(this).sendBroadcast(dcmEvent);
    }

    /**
     * Store data operations for the generic DCM module.
     */
    private boolean storeDCMRemoteDataContent(ArrayList<ContentValues> contentValues, boolean clearList)
    {
        DebugLog.d(mMboId);

        DebugLog.startPerformance();

        boolean result = false;

        // Returns false without touching the table when there are no rows or no mboId.
        if (contentValues != null && mMboId != null)
        {
            FlexModuleDataTable dataTable = new FlexModuleDataTable(mApplication, mMboId);
            result = dataTable.storeDCMContentsToDataTable(contentValues, clearList);
        }

        DebugLog.endPerformance();

        return result;
    }

    private ArrayList<ContentValues> retrieveDCMRemoteDataContent()
    {
        FlexModuleDataTable dataTable = new FlexModuleDataTable(mApplication, mMboId);
        return dataTable.getContentValues(null, null, null, null);
    }

}
