/*
 * Fetches a module's list content and turns it into ContentValues rows. It uses the config it is
 * given or one loaded from prefs, and decides whether to fetch from the config's last-update date,
 * a force flag and remote hosting. When online, it downloads XML and stores it in a CacheXmlFile.
 * If nothing was stored, it falls back to the bundled standalone XML, but only when both module
 * tables are empty or missing. The XML is then parsed for keywords, CTI and classifications before
 * the content rows. getContent sets the response and cache file that getHttpResponseCode and
 * getRootNodeId read afterwards.
 */
package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is to get module content from server or cache
 */
public class ContentManager {

    private Context mContext;
    /**
     * This stays null when no config is passed and none is saved in prefs; mListXmlParser is then
     * null as well, and getContent skips parsing.
     */
    private ConfigJsonDCMData mModuleConfig;
    /**
     * When true, every getContent call with a usable URL fetches, whatever the update date and
     * force flag say.
     */
    private boolean mIsDataRemoteHosted = false;
    private String mMboId;
    /**
     * Assigned only when getContent reaches a network request, so an offline call leaves the
     * previous response in place.
     */
    private MSHttpResponse mHttpResponse;
    private CacheXmlFile mCacheXmlFile;
    private ListXmlParser mListXmlParser;

    public ContentManager(Context context, String mboId, ConfigJsonDCMData config) {
        this.mContext = context;
        this.mMboId = mboId;

        if (config == null) {
            JSONObject configJsonObject = ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(mboId);
            if (configJsonObject != null)
                this.mModuleConfig = new ConfigJsonDCMData(configJsonObject, false);
        } else {
            this.mModuleConfig = config;
        }

        if (mModuleConfig != null) {
            mListXmlParser = new ListXmlParser(mModuleConfig);
            mIsDataRemoteHosted = mModuleConfig.isDataRemoteHosted();
        }
    }

    public ArrayList<ContentValues> getContent(String url, boolean isForce, boolean checkFromConfig) {
        DebugLog.startPerformance();

        // An invalid url falls back to the config's retrieve URL, which assumes mRetrieve is set
        // whenever dcmOptions is.
        if (!AppUtility.isValidString(url)) {
            if ((mModuleConfig != null) && (mModuleConfig.dcmOptions != null)) {
                url = mModuleConfig.dcmOptions.mRetrieve.url;
            } else {
                url = null;
            }
        }

        if (TextUtils.isEmpty(url)) {
            DebugLog.endPerformance();
            return null;
        }

        // Fetching goes ahead if the config reports newer content, or isForce is set, or the data
        // is remote hosted; passing checkFromConfig false makes needUpdate true, so the fetch
        // always goes ahead.
        boolean needUpdate = checkContentUpdateDateInConfig(checkFromConfig);
        DebugLog.d("mMboId=" + mMboId, "forceDownload=" + isForce, "mIsDataRemoteHosted=" + mIsDataRemoteHosted, "needUpdateByConfig=" + needUpdate);
        if (!needUpdate && !isForce && !mIsDataRemoteHosted) {
            DebugLog.endPerformance();
            return null;
        }

        // Cleared so that a failed request never reuses the cache file from an earlier call.
        mCacheXmlFile = null;

        if (AppUtility.isNetworkConnected(mContext)) {
            DownloadContentRequest contentRequest = new DownloadContentRequest(mContext, url, mModuleConfig);
            mHttpResponse = contentRequest.makeRequest();
            DebugLog.d("url=" + url);
            if (mHttpResponse != null) { // Server Response
                switch (mHttpResponse.respCode) {
                    case HttpURLConnection.HTTP_NOT_MODIFIED: // 304 not modified, return the stored content
                        // A 304 returns the stored rows only when checkFromConfig is set;
                        // otherwise mCacheXmlFile stays null and the fallback path below runs.
                        if (checkFromConfig) {
                            FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);
                            ArrayList<ContentValues> result = dataTable.getContentValues(null, null, null, null);
                            DebugLog.endPerformance();
                            return result;
                        }
                        break;
                    case HttpURLConnection.HTTP_OK: // 200
                        // An empty 200 body stores nothing, which also leads to the fallback path.
                        if (AppUtility.isValidString(mHttpResponse.bodyText)) {
                            mCacheXmlFile = new CacheXmlFile(mContext, null, null);
                            mCacheXmlFile.storeCacheXml(mHttpResponse.bodyText); // success! xml text is saved in the cache xml file
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        DebugLog.d("After store mCacheXmlFile=" + mCacheXmlFile);

        if (mCacheXmlFile == null) { // Request failure, no xml text is saved in the cache xml file
            // Assigned before the table check, so even the early return leaves mCacheXmlFile
            // non-null for getRootNodeId.
            mCacheXmlFile = new CacheXmlFile(mContext, null, null);
			/*
			If internal database is not empty, then still return
			*/
            if (!new FlexModuleDataTable(mContext, mMboId).isEmptyOrNotExists()
                    || !new ListDataTable(mContext, mMboId).isEmptyOrNotExists()) {
                // Rows in either table mean the standalone copy is not loaded, and null is
                // returned.
                DebugLog.endPerformance();
                return null;
            }

            // First time use the application and can't get the content from server
            // So Read content xml from stand alone folder
            try {
                // An IOException is only logged, and parsing still runs on whatever the cache file
                // holds.
                InputStream isXmlFile = CacheManager.getStandaloneModuleContent(mContext, mMboId);
                mCacheXmlFile.storeCacheXml(isXmlFile);
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }

        ArrayList<ContentValues> result = null;
        // mCacheXmlFile is always non-null here, so mboId and the module config decide whether parsing runs.
        if (mCacheXmlFile != null && AppUtility.isValidString(mMboId)
                && mModuleConfig != null && mListXmlParser != null) { // cache xml file is ready then parse it
            // The three auxiliary parses always run in this order, and their results are only
            // logged, so a false result does not stop the content parse.
            boolean success = CacheUtilities.parseXmlKeywords(mContext, mListXmlParser, mCacheXmlFile, mMboId);
            DebugLog.d("parseXmlKeywords success=" + success);
            success = CacheUtilities.parseXmlCTI(mContext, mCacheXmlFile, mMboId);
            DebugLog.d("parseXmlCTI success=" + success);
            success = CacheUtilities.parseXmlClassifications(mContext, mCacheXmlFile, mMboId);
            DebugLog.d("parseXmlClassifications success=" + success);
            try {
                // Rows are selected by the config's content-item XPath; an
                // IllegalArgumentException leaves result null.
                result = mListXmlParser.parseXmlContentData(mCacheXmlFile, false, mModuleConfig.contentItemMeta.mContentItemXPath);
            } catch (IllegalArgumentException e) {
                DebugLog.ex(e);
            }
            DebugLog.d("parse xml result=" + (result == null ? result : result.size()));
        }
        DebugLog.endPerformance();
        return result;
    }

    public int getHttpResponseCode() {
        // Returns 200 until some call has reached a request, and afterwards the code of the most
        // recent response.
        return (mHttpResponse != null) ? mHttpResponse.respCode : HttpURLConnection.HTTP_OK;
    }

    public String getRootNodeId() {
        // Null until getContent reaches its fetch step; an early return before that step keeps the
        // value from the previous call.
        if (mCacheXmlFile != null) {
            return mCacheXmlFile.getRootNodeIdFromCacheXML(false);
        }
        return null;
    }

    public ConfigJsonDCMOptionsData getDCMOptionsData() {
        // Dereferences mModuleConfig directly, so a config must have been resolved in the
        // constructor.
        return mModuleConfig.dcmOptions;
    }

    public ConfigJsonGeneralData getGeneralConfigData() {
        return mModuleConfig.generalData;
    }

    public ConfigJsonCustomAlertData getCustomAlertData() {
        return (mModuleConfig != null) ? mModuleConfig.customAlerts : null;
    }

    private boolean checkContentUpdateDateInConfig(boolean checkFromConfig) {
        // Without checkFromConfig the config dates are ignored and an update is always requested.
        if (!checkFromConfig)
            return true;

        if ((mModuleConfig == null) || (mModuleConfig.dcmOptions == null))
            return false;

        long lastUpdate = mModuleConfig.generalData.mLastContentUpdate;

        // A zero or negative date returns false. Otherwise the config date must be strictly later
        // than the stored value: 2000 against 1500 gives true, 1500 against 1500 gives false, and
        // a missing stored value gives false.
        if (lastUpdate > 0) {
            FlexModulesTable table = FlexModulesTable.getInstance(mContext);
            ArrayList<ContentValues> recordList = table.getContentValuesByColumn("MBOID", new String[]{mMboId}, null);
            // Only the first row matching this MBOID is compared.
            if (AppUtility.isValidArrayList(recordList)) {
                ContentValues values = recordList.get(0);
                Long serverLastUpdate = values.getAsLong("ServerLastContentUpdate");
                return (serverLastUpdate != null) && (lastUpdate > serverLastUpdate);
            }
            // No stored record for this module
            return true;
        }
        return false;
    }

}
