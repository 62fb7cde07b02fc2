package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.UploadContentRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.config_json.ConfigJsonPostParamData;
import com.lormeno.mobileapp.config_json.ConfigJsonUploadData;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use this class to sync the module individually without using service thread.
 */
public class DCMSyncModuleWrapper
{
    /**
     * Set to true on sync failure broadcasts, so receivers can tell them apart from download
     * results on the same action.
     */
    public static final String KEY_SYNC_REMOTE_SERVER = "key_sync_remote_server";

    private static final String VALUE_TOKEN = "token";
    private static final String VALUE_SYSID = "sysid";

    private Context mContext = null;

    private ContentValues mModuleValuesToSync = null;
    private String mMboId = null;

    private String mGuid = null;
    private ArrayList<String> mImgFieldCols = null;

    private String mSyncMethod = "POST"; // POST is the default used method for updating server data.

    private ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    private FlexModuleDataTable mFlexModuleDataTable = null;

    private DCMSyncModuleResult mSyncModuleResult = null;

    /**
     * syncRemoteServer runs on the caller's thread and makeRequest returns the response directly,
     * so network requests block that thread.
     */
    public DCMSyncModuleWrapper(Context ctx)
    {
        mContext = ctx;
        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mContext);
    }

    /**
     * Sync the given module to the remote server. The rows that need syncing are read from the database table.
     */
    public void syncRemoteServer(ContentValues moduleValuesToSync)
    {
        mModuleValuesToSync = moduleValuesToSync;

        // MBOID must be present; a missing value fails when unboxed. A non-positive id returns
        // without syncing anything.
        int mboId = mModuleValuesToSync.getAsInteger("MBOID");
        if (mboId <= 0)
        {
            return;
        }

        // For example, 17 becomes "17", the key used for the prefs and the module table.
        mMboId = "" + mboId;

        JSONObject configJson = ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(mMboId);
        mImgFieldCols = null;
        if (configJson != null)
        {
            // Image columns are appended to mImgFieldCols. Without a config the list stays null
            // and requests carry no image columns.
            findImageFieldCols(configJson);
        }

        mFlexModuleDataTable = new FlexModuleDataTable(mContext, mMboId);
        if (mFlexModuleDataTable.isEmptyOrNotExists())
        {
            return;
        }

        ArrayList<ContentValues> moduleDataRows = mFlexModuleDataTable.getNeedToSyncRows(); // rows of the module that need to be synced.
        if (moduleDataRows != null && moduleDataRows.size() > 0)
        {
            // One map entry per row, keyed by the row's GUID.
            mSyncModuleResult = new DCMSyncModuleResult(moduleDataRows);

            for (ContentValues row : moduleDataRows)
            {
                // Rows are sent one at a time. Network state is checked again for each row.
                ArrayList<DCMSyncJob> dcmSyncJobs = determineSyncJobs(row);
                if (dcmSyncJobs != null) // no jobs means nothing to sync for this row.
                {
                    syncRowToRemoteServer(row, dcmSyncJobs); // single row to the server. This is where the server side sync operation is performed.
                }
            }
        }
    }

    /**
     * Detects and assembles a list of sync jobs base on the given attributes in the row.
     *
     * @param row current ContentValues type containing data row, will not be altered in any way.
     * @return a list of sync jobs for the row, or null if there is nothing to sync.
     */
    private ArrayList<DCMSyncJob> determineSyncJobs(ContentValues row)
    {
        // The three flag columns must be non-null; any value above 0 counts as set.
        boolean isCreatedOnDevice = row.getAsInteger("MAF_IsCreatedOnDevice") > 0;
        boolean isUpdatedOnDevice = row.getAsInteger("MAF_IsUpdatedOnDevice") > 0;
        boolean isDeletedOnDevice = row.getAsInteger("MAF_IsDeletedOnDevice") > 0;

        String createUrl = mModuleValuesToSync.getAsString("CreateUrl");
        String updateUrl = mModuleValuesToSync.getAsString("UpdateUrl");
        String deleteUrl = mModuleValuesToSync.getAsString("DeleteUrl");

        // Result table: created and not deleted gives create. Created and deleted gives nothing.
        // Not created and deleted gives delete. Updated only gives update. No flags gives nothing.
        // Each list holds at most one job.
        ArrayList<DCMSyncJob> arrayList = null;

        if (isCreatedOnDevice)
        {
            if (isUpdatedOnDevice)
            {
                // An entity created and then updated on the device is sent as create only.

                if (isDeletedOnDevice)
                {
                    // Entity is created then updated and then deleted on the device, so do nothing here.
                    arrayList = null; // do nothing
                }
                else
                {
                    arrayList = new ArrayList<DCMSyncJob>();
                    arrayList.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_CREATE, createUrl)); // Add only create, the updates are part of the created values.
                }
            }
            else
            {
                // Entity was created on the device and never updated, so either create or do nothing!

                if (isDeletedOnDevice)
                {
                    // Create-delete case is do nothing just don't send any job at the time being
                    arrayList = null; // do nothing
                }
                else
                {
                    // We know the latest snapshot of the entity right now, so just create it by sending only one sync job.
                    arrayList = new ArrayList<DCMSyncJob>();
                    arrayList.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_CREATE, createUrl));
                }
            }
        }
        else
        {
            // This entity is not created on the device but might be updated.

            if (isUpdatedOnDevice)
            {
                arrayList = new ArrayList<DCMSyncJob>();

                if (isDeletedOnDevice)
                {
                    // Entity updated and deleted on the device, send the delete only.
                    arrayList.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_DELETE, deleteUrl));
                }
                else
                {
                    // Entity was updated on the device, send the update.
                    arrayList.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_UPDATE, updateUrl));
                }
            }
            else
            {
                if (isDeletedOnDevice)
                {
                    arrayList = new ArrayList<DCMSyncJob>(); // Simply delete this entity.
                    arrayList.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_DELETE, deleteUrl));
                }
                else
                {
                    // Entity was not changed on the device, nothing to sync.
                    arrayList = null; // do nothing
                }
            }
        }

        return arrayList;
    }

    /**
     * Find all image fields from the configJson supplied.
     *
     * @param configJson
     * @return image fields count found in the configJson data, or -1 if there are no fields.
     */
    private int findImageFieldCols(JSONObject configJson)
    {
        // Returns -1 when there is no "fields" array or no parsed fields. Otherwise it returns the
        // count; for example, two image fields give 2.
        int result = -1;

        JSONArray configJsonData = configJson.optJSONArray("fields");
        if (configJsonData != null)
        {
            ConfigJsonFieldsData fields = new ConfigJsonFieldsData(configJsonData);
            if (fields.mFieldDataArr != null)
            {
                if (mImgFieldCols == null)
                {
                    mImgFieldCols = new ArrayList<String>();
                }

                result = 0;

                for (ConfigJsonFieldData field : fields.mFieldDataArr)
                {
                    if (field != null && field.isImageField())
                    {
                        mImgFieldCols.add(field.mColName);
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Inserts tokens, locationInfo and configured params for the remote server to process.
     *
     * @param moduleDataRow - the current row to be sent to the server.
     * @param dcmConfigData - container for the server config options.
     * @param dcmSyncJobs   - sync jobs to be processed in the server.
     */
    private ContentValues insertParamsForRemoteSrvr(ContentValues moduleDataRow, ConfigJsonDCMData dcmConfigData, ArrayList<DCMSyncJob> dcmSyncJobs)
    {
        // Work on a copy so the caller's row is not changed.
        ContentValues mutableContentValues = new ContentValues();
        mutableContentValues.putAll(moduleDataRow); // these are the values which will be sent to the remote server.

        ConfigJsonUploadData dcmServerOptionsData = null;

        // determineSyncJobs yields at most one job, so this loop runs once per row. With more
        // jobs, later values overwrite earlier keys in the same map.
        for (DCMSyncJob dcmSyncJob : dcmSyncJobs)
        {
            if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_CREATE))
            {
                // dcmOptions must be non-null here. When the options for this job type are null,
                // the token, coordinates and params are skipped, but the remote token is still
                // added.
                dcmServerOptionsData = dcmConfigData.dcmOptions.mCreate;
            }

            if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_UPDATE))
            {
                dcmServerOptionsData = dcmConfigData.dcmOptions.mUpdate;
            }

            if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_DELETE))
            {
                dcmServerOptionsData = dcmConfigData.dcmOptions.mDelete;
            }

            // Insert tokenValue.
            if (dcmServerOptionsData != null && dcmServerOptionsData.tokenKey != null)
            {
                String tokenValue = AuthenticationManager.getTokenValue(mContext);
                mutableContentValues.put(dcmServerOptionsData.tokenKey, tokenValue);
            }

            // Insert remote token.
            AuthenticationManager.addRemoteToken(mContext, mutableContentValues);

            // LocationHolder is a local inner class used to insert this into the content values at this point.
            LocationHolder locationHolder = new LocationHolder();
            // Coordinates default to 0 so the configured keys are still sent when location is off
            // or no manager exists.
            locationHolder.latitude = 0D;
            locationHolder.longitude = 0D;

            LocationManager locationManager = LocationManager.getInstance();

            if (locationManager != null && locationManager.isLocationEnabled())
            {
                // save lat and lng into the location holder instance.
                locationHolder.latitude = locationManager.getCurrentLatitude();
                locationHolder.longitude = locationManager.getCurrentLongitude();
            }

            // Insert locationHolder (latitude and longitude) into mutableContentValues.
            if (dcmServerOptionsData != null && dcmServerOptionsData.latitudeKey != null)
            {
                mutableContentValues.put(dcmServerOptionsData.latitudeKey, locationHolder.latitude);
            }

            if (dcmServerOptionsData != null && dcmServerOptionsData.longitudeKey != null)
            {
                mutableContentValues.put(dcmServerOptionsData.longitudeKey, locationHolder.longitude);
            }

            // Dynamic params take the current GUID (sysid) or the value of the named column, which is then removed.
            if (dcmServerOptionsData != null && dcmServerOptionsData.params != null && dcmServerOptionsData.params.param != null)
            {
                ConfigJsonPostParamData[] postParamArr = dcmServerOptionsData.params.param;

                for (int i = 0; i < postParamArr.length; ++i)
                {
                    String paramKey = postParamArr[i].mKey;
                    String paramValue = postParamArr[i].mValue;

                    if (postParamArr[i].mIsDynamic)
                    {
                        // "sysid" takes mGuid, which syncRowToRemoteServer sets before calling
                        // this method. Any other dynamic value names a column whose value is moved
                        // to paramKey. For example, key "id" with value "RecordId" sends the row's
                        // RecordId as "id" and drops "RecordId".
                        if (VALUE_SYSID.equals(paramValue))
                        {
                            paramValue = mGuid;
                        }
                        else
                        {
                            String srcKey = paramValue;
                            // The named column must hold a String, or the cast throws. A missing
                            // column yields null.
                            paramValue = (String) mutableContentValues.get(srcKey);
                            mutableContentValues.remove(srcKey);
                        }
                    }

                    // Static params put their literal value, replacing any column with the same
                    // key.
                    mutableContentValues.put(paramKey, paramValue);
                }
            }
        }

        return mutableContentValues;
    }

    /**
     * Inserts classification information into the content values for the appropriate sync jobs.
     */
    private ContentValues insertClassificationParameters(ContentValues contentValues, ArrayList<DCMSyncJob> dcmSyncJobs)
    {
        ContentValues mutableContentValues = new ContentValues();
        mutableContentValues.putAll(contentValues);

        for (DCMSyncJob dcmSyncJob : dcmSyncJobs)
        {
            if (DCMSyncJob.DCM_SYNC_JOB_CREATE.equals(dcmSyncJob.mSyncJob) || DCMSyncJob.DCM_SYNC_JOB_UPDATE.equals(dcmSyncJob.mSyncJob))
            {
                // For create and update, the classification name is replaced by its category id. A
                // null or empty name removes the key altogether. Delete drops the key.
                if (mutableContentValues.containsKey("classification"))
                {
                    // get the name of the classification for the where param
                    String classificationValue = mutableContentValues.getAsString("classification");

                    // replace the classification name with its category id.
                    mutableContentValues.remove("classification");

                    // get the categoryId for this submission
                    ClassificationsTable classificationsTable = new ClassificationsTable(mContext, mMboId);
                    if (classificationValue != null && classificationValue.length() > 0)
                    {
                        mutableContentValues.put("classification", classificationsTable.rawQueryCategoryId(classificationValue));
                    }
                }
            }
            else
            {
                if (mutableContentValues.containsKey("classification"))
                {
                    mutableContentValues.remove("classification");
                }
            }
        }

        return mutableContentValues;
    }

    /**
     * Sync content values to the remote server.
     */
    private void syncRowToRemoteServer(ContentValues row, ArrayList<DCMSyncJob> dcmSyncJobs)
    {
        // make sure network connectivity is available.
        if (!AppUtility.isNetworkConnected(mContext))
        {
            DebugLog.d("Network not connected.");
        }
        else
        {
            // mGuid must be set before the param insertion and the request below, which both read
            // it.
            mGuid = row.getAsString("GUID");

            // need to only send columns that pertain to dynamic data in the mbt server.  Removed all static rows
            ContentValues mutableContentValues = new ContentValues();
            mutableContentValues.putAll(row);
            // Static columns are removed, except classification, which
            // insertClassificationParameters converts next.
            for (String col : mFlexModuleDataTable.getAllStaticColumns())
            {
                if (mutableContentValues.containsKey(col) && !"classification".equals(col))
                {
                    mutableContentValues.remove(col);
                }
            }

            JSONObject configJson = ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(mMboId);
            ConfigJsonDCMData dcmConfigData = new ConfigJsonDCMData(configJson, false);

            mutableContentValues = insertParamsForRemoteSrvr(mutableContentValues, dcmConfigData, dcmSyncJobs); // each row is treated separately in DCM.
            mutableContentValues = insertClassificationParameters(mutableContentValues, dcmSyncJobs); // insert additional params to the content values < classifications >

            for (DCMSyncJob dcmSyncJob : dcmSyncJobs)
            {
                // A job whose url is empty after adding the token is skipped without a request or
                // broadcast.
                if (AppUtility.isValidString(dcmSyncJob.mServerUrl))
                {
                    // POST stays only if no job type matches. Otherwise the options for that job
                    // type must be non-null, since their type is read directly.
                    String httpMethod = "POST";

                    if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_CREATE))
                    {
                        httpMethod = dcmConfigData.dcmOptions.mCreate.type;
                    }

                    if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_UPDATE))
                    {
                        httpMethod = dcmConfigData.dcmOptions.mUpdate.type;
                    }

                    if (dcmSyncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_DELETE))
                    {
                        httpMethod = dcmConfigData.dcmOptions.mDelete.type;
                    }

                    // only the keys are logged, the values contain tokens.
                    DebugLog.d("valuesToUpload=" + mutableContentValues.keySet());

                    UploadContentRequest uploadContentRequest = new UploadContentRequest(mContext, httpMethod, dcmSyncJob.mServerUrl, mGuid, mImgFieldCols);
                    final MSHttpResponse response = uploadContentRequest.makeRequest(mutableContentValues);
                    if (response != null)
                    {
                        String mAuthenticationType = AuthenticationManager.getAuthenticationType(mContext);
                        FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);

                        // Only 200 marks the row as synced. Any other code broadcasts a failure,
                        // and a null response does nothing.
                        if (response.respCode == HttpURLConnection.HTTP_OK)
                        {
                            dataTable.processSyncSuccess(mGuid);
                        }
                        else
                        {
                            // A 401 under "activationremote" authentication gets extra handling
                            // before the broadcast.
                            if (response.respCode == HttpURLConnection.HTTP_UNAUTHORIZED && "activationremote".equals(mAuthenticationType))
                            {
                                dataTable.processRemoteAuthSyncFailure(mGuid);
                            }

                            // This is the same action as DCMContentDownloadService's event for
                            // this module, so the same receivers get sync failures.
                            Intent dcmEvent = new Intent();
                            dcmEvent.setAction(DCMContentDownloadService.EVENT_DCM_CONTENT_CHANGE + mMboId);
                            dcmEvent.putExtra(DCMContentDownloadService.KEY_HTTP_RESPONSE, response.respCode);
                            dcmEvent.putExtra(KEY_SYNC_REMOTE_SERVER, true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(dcmEvent);
                        }
                    }
                } //<-- each job
            }
        }
    }

    /**
     * Local placeholder for gps coordinates.
     */
    private class LocationHolder
    {
        double latitude;
        double longitude;
    }

    /**
     * Defines one unit of work.
     */
    private class DCMSyncJob
    {
        public static final String DCM_SYNC_JOB_UNDEFINED = "DCM_SYNC_JOB_UNDEFINED";
        public static final String DCM_SYNC_JOB_CREATE = "DCM_SYNC_JOB_CREATE";
        public static final String DCM_SYNC_JOB_DELETE = "DCM_SYNC_JOB_DELETE";
        public static final String DCM_SYNC_JOB_UPDATE = "DCM_SYNC_JOB_UPDATE";

        public String mSyncJob = DCM_SYNC_JOB_UNDEFINED;
        public String mServerUrl = null;

        public DCMSyncJob(String syncJob, String serverUrl)
        {
            mSyncJob = syncJob;
            // The stored url already has the token added, and it is the url the request uses.
            mServerUrl = AuthenticationManager.addTokenToContentUrl(mContext, serverUrl);
        }
    }

    /**
     * Maps the sync result and determines whether all start sync jobs have been processed.
     */
    private class DCMSyncModuleResult
    {
        /**
         * A null value means that GUID has no successful result yet.
         */
        private Map<String, ServerResponseJsonData> map = new HashMap<String, ServerResponseJsonData>();

        public DCMSyncModuleResult(ArrayList<ContentValues> listOfContentValues)
        {
            for (ContentValues contentValues : listOfContentValues)
            {
                // just init all sync data with nulls, so we can check for completeness at any time. If all items are processed, null is replaced with a sync result object.
                map.put(contentValues.getAsString("GUID"), null);
            }
        }

        /**
         * Stores the reference to the result and initiates processing if supplied is valid.
         */
        public boolean handleSyncResult(ServerResponseJsonData serverResponseJsonData)
        {
            // A success whose GUID is not in the map falls through to processSyncResponse and
            // returns false.
            if (serverResponseJsonData.isStatusSuccess())
            {
                String guid = serverResponseJsonData.mGuid;

                if (map.containsKey(guid))
                {
                    map.put(guid, serverResponseJsonData);

                    mFlexModuleDataTable.processSyncSuccess(serverResponseJsonData);

                    return true;
                }
            }

            // may optionally process unsuccessful results
            mFlexModuleDataTable.processSyncResponse(serverResponseJsonData);

            return false;
        }

        /**
         * Iterates over all syncJobs until it finds one that hasn't been processed.
         */
        public boolean isAllSyncJobsCompleted()
        {
            boolean result = false;

            if (map == null)
            {
                result = false;
            }
            else
            {
                // An empty map counts as complete. Any null or unsuccessful entry makes it
                // incomplete.
                result = true;

                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext())
                {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    ServerResponseJsonData valueParcel = (ServerResponseJsonData) pairs.getValue();
                    if (valueParcel == null || !valueParcel.isStatusSuccess())
                    {
                        result = false;
                        break;
                    }
                }
            }

            return result;
        }
    }
}
