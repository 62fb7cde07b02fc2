/*
 * Downloads module content, optionally guided by DCM config data that can change the HTTP method,
 * add request parameters and mark the data as remote hosted. Only remote-hosted requests use the
 * cached Cache-Control, date and ETag, save the response on 200 and report
 * MODULE_CONTENT_NOT_MODIFIED on 304; all others send a plain request. makeRequest retries once
 * without validators when a conditional request gets a bad-request reply.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonPostParamData;
import com.lormeno.mobileapp.config_json.ConfigJsonUploadData;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

public class DownloadContentRequest extends MSHttpRequestBase
{
    /**
     * Sentinel body text returned in place of a body when remote-hosted data gets a 304.
     */
    public static final String MODULE_CONTENT_NOT_MODIFIED = "MODULE_CONTENT_NOT_MODIFIED";
    protected ModuleCacheCtlPrefs mCacheCtlPrefs;

    /**
     * Null when the URL-only constructor is used. Every DCM-dependent step then falls back to
     * defaults: GET, no parameters, and data not remote hosted.
     */
    private ConfigJsonDCMData mDCMConfigData;

    public DownloadContentRequest(Context context, String requestUrl)
    {
        super(context, "GET", requestUrl);

        mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(context);
    }

    public DownloadContentRequest(Context context, String url, ConfigJsonDCMData dcmData)
    {
        this(context, url);
        mDCMConfigData = dcmData;

    }

    @Override
    protected void onResponseSuccess()
    {
        // Local data is never cached here, so no date or ETag is stored for it.
        if (isDataRemoteHosted())
            mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified()
    {
        String value = null;
        // Data that is not remote hosted gets a null body on 304.
        if (isDataRemoteHosted())
            value = MODULE_CONTENT_NOT_MODIFIED;
        return value;
    }

    /**
     * Returns null when the URL is invalid, when no connection is made, or when an IOException is
     * caught.
     */
    public MSHttpResponse makeRequest()
    {
        DebugLog.startPerformance();

        MSHttpResponse response = null;

        boolean isUrl = HttpUtils.isValidUrl(mRequestUrl);

        if (isUrl)
        {
            String serverCacheCtl = null;
            String etag = null;
            String lastModified = null;
            ContentValues params = null;
            boolean useCacheCtl = false;

            if (mDCMConfigData != null && mDCMConfigData.dcmOptions != null)
            {
                ConfigJsonUploadData uploadData = mDCMConfigData.dcmOptions.mRetrieve;

                if (uploadData != null)
                {
                    // A config type such as "post" becomes "POST"; an invalid string keeps the
                    // constructor's GET.
                    if (AppUtility.isValidString(uploadData.type))
                        mMethod = uploadData.type.toUpperCase();
                    params = generateRequestParameters(mContext, uploadData);
                }
            }

            boolean isDataRemote = isDataRemoteHosted();
            if (isDataRemote)
            {
                // Check Server Cache data, date, and etag to see what data needs to be sent to server
                serverCacheCtl = mCacheCtlPrefs.getCacheCtl(mRequestUrl);
                // With no stored Cache-Control the helper returns true, so caching is allowed by
                // default.
                useCacheCtl = doesServerAllowCaching(serverCacheCtl);

                lastModified = mCacheCtlPrefs.getDate(mRequestUrl);
                etag = mCacheCtlPrefs.getEtag(mRequestUrl);
            }

            try
            {
                // The stored headers are passed back in, so sendHttpRequest adds the validators to
                // that same set.
                response = sendHttpRequest(params, mRequestHeaders, true, null, null, false, null, useCacheCtl,
                                           lastModified, etag);

                // Bad request while a cached date or etag was sent, so re-attempt without them
                if (response != null && HttpUtils.isBadRequest(response.respCode) &&
                    (AppUtility.isValidString(lastModified) || AppUtility.isValidString(etag)))
                {
                    // Null validators remove If-Modified-Since and If-None-Match from
                    // mRequestHeaders before the resend; the parameters and cache flag stay the
                    // same.
                    response = sendHttpRequest(params, mRequestHeaders, true, null, null, false, null, useCacheCtl,
                                               null, null);
                }
            }
            catch (IOException ex)
              {DebugLog.ex(ex);}
        }

        DebugLog.endPerformance();
        return response;
    }

    /**
     * Returns true unless the stored value contains no-store, no-cache or max-age=0, checked
     * case-insensitively. For example, "private, max-age=0" gives false and "max-age=600" gives
     * true.
     */
    protected boolean doesServerAllowCaching(String serverCacheCtl)
    {
        boolean allowServerCaching = true;
        DebugLog.d("serverCacheCtl="+serverCacheCtl);
        if (serverCacheCtl != null)
        {
            if (serverCacheCtl.toLowerCase().contains("no-store"))
            {
                allowServerCaching = false;
            }
            else if (serverCacheCtl.toLowerCase().contains("no-cache") || serverCacheCtl.toLowerCase().contains("max-age=0"))
            {
                allowServerCaching = false;
            }

        }

        return allowServerCaching;
    }

    /**
     * Always false without DCM config data.
     */
    private boolean isDataRemoteHosted()
    {
        boolean isRemote = false;
        if (mDCMConfigData != null)
        {
            // Retrieve flag
            isRemote = mDCMConfigData.isDataRemoteHosted();

            // Locations List is always treated as remote hosted
            if (!isRemote && mDCMConfigData.dcmOptions != null && "LocationsList".equals(mDCMConfigData.dcmOptions.mDCMType))
                isRemote = true;
        }
        return isRemote;
    }

    /**
     * Adds parameters in this order: configured key/value pairs, auth token, app GUID, then
     * location. A later put with the same key overwrites the earlier value. The token and GUID are
     * added only when they are valid strings.
     */
    private ContentValues generateRequestParameters(Context ctx, ConfigJsonUploadData uploadData)
    {
        ContentValues params = new ContentValues();

        // Additional request parameters from the config
        if (uploadData.params != null && uploadData.params.param != null)
        {
            for (ConfigJsonPostParamData param : uploadData.params.param)
                params.put(param.mKey, param.mValue);
        }

        // Authentication Token added to paramaters
        if (uploadData.tokenKey != null)
        {
            String authToken = AuthenticationManager.getTokenValue(ctx);
            if (AppUtility.isValidString(authToken))
                params.put(uploadData.tokenKey, authToken);
        }

        // App guidValue
        String guidVal = AuthenticationManager.getAppGuidValue(ctx);
        String guidKey = AuthenticationManager.getAppGuidKey(ctx);
        if (AppUtility.isValidString(guidVal) && AppUtility.isValidString(guidKey))
            params.put(guidKey, guidVal);

        // Geolocation
        getLocationData(uploadData, params);

        return params;
    }

    /**
     * Adds latitude and longitude to the params when their keys are configured,
     * using 0 when location is not enabled in the app.
     *
     * @param uploadData object to read latitude and longitude keys
     * @param params object to add latitude and longitude keys/values
     */
    private void getLocationData(ConfigJsonUploadData uploadData, ContentValues params)
    {
        double latitude = 0;
        double longitude = 0;

        // Get current mobile location
        LocationManager location = LocationManager.getInstance();
        // A null instance or disabled location leaves both values at 0, so any configured key is
        // sent as "0.0".
        if ( (location != null) && location.isLocationEnabled())
        {
            latitude = location.getCurrentLatitude();
            longitude = location.getCurrentLongitude();
        }

        // Add parameters
        if (uploadData.latitudeKey != null)
            params.put(uploadData.latitudeKey, String.valueOf(latitude));
        if (uploadData.longitudeKey != null)
            params.put(uploadData.longitudeKey, String.valueOf(longitude));
    }
}
