/*
 * Fetches a module's configuration JSON, keyed by an mbo id, and keeps it in preferences.
 * makeRequest sends a conditional GET using the date and ETag cached for the URL. On 200 the body,
 * a modified flag and the response headers are saved; on 304 the previously saved body is returned
 * instead. A request string that is not a valid URL is read from bundled assets.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DownloadConfigRequest extends MSHttpRequestBase
{
    private String mMboId;

    private ModuleConfigJsonPrefs mConfigJsonPrefs;
    private ModuleCacheCtlPrefs mCacheCtlPrefs;


    public DownloadConfigRequest(Context context, String requestUrl, String mboId)
    {
        super(context, "GET", requestUrl);

        mMboId = mboId;
        mConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
        mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(context);
    }


    @Override
    protected void onResponseSuccess()
    {
        // Marks the config as modified and stores the body under the mbo id. Saving the response
        // keeps its date and ETag for the next conditional request in makeRequest.
        mConfigJsonPrefs.saveModuleConfigModified(mMboId, true);
        mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, mResponse.bodyText);
        mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified()
    {
        // A 304 means the stored JSON is still current, so the modified flag is cleared.
        mConfigJsonPrefs.saveModuleConfigModified(mMboId, false);

        // Try to return previously saved data
        String bodyText = mConfigJsonPrefs.getModuleConfigJsonString(mMboId);
        if (TextUtils.isEmpty(bodyText))
        {
            // No saved data, so re-attempt the request without date and etag

            boolean useHeader = (mRequestHeaders != null && mRequestHeaders.size() > 0);
            try
            {
                // Both validators are null here, so fixLastModified removes them from the headers
                // and the server is asked for a full body. A 200 reply saves through
                // onResponseSuccess, and a failure leaves bodyText empty or null.
                bodyText = sendHttpRequest(null,null,useHeader,null,null,false,null,false,null,null).bodyText;
            }
            catch (Exception ex){DebugLog.ex(ex);}
        }

        return bodyText;
    }

    /**
     * Returns the config text, or null when an exception is caught.
     */
    public String makeRequest()
    {
        String bodyText = null;

        try
        {
            if (HttpUtils.isValidUrl(mRequestUrl))
            {
                boolean useHeader = (mRequestHeaders != null) && (mRequestHeaders.size() > 0);
                String etag = mCacheCtlPrefs.getEtag(mRequestUrl);
                bodyText = sendHttpRequest(null, null, useHeader, null, null, false, null, false,
                                           mCacheCtlPrefs.getDate(mRequestUrl),
                                           etag).bodyText;
            }
            else
            {
                // A string that is not a valid URL is treated as an asset path. Its text is saved
                // directly because no HTTP callback runs on this branch.
                bodyText = CacheUtilities.readStandaloneAssetTextFile(mContext, mRequestUrl);
                mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, bodyText);
            }
        }
        catch (Exception ex){DebugLog.e(ex);}

        return bodyText;
    }
}
