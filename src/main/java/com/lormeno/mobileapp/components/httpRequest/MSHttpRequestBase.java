/*
 * Base for the app's HTTP requests: subclasses set the method and URL, call sendHttpRequest and
 * handle the callbacks. sendHttpRequest writes validator headers into mRequestHeaders, opens the
 * connection through HttpUtils and wraps it in an MSHttpResponse. On 200 it reads the body and
 * calls onResponseSuccess; on 304 it takes the body from onResponseNotModified. The latest
 * response is kept in mResponse so the callbacks can read it.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class MSHttpRequestBase
{
    protected Context mContext;
    /**
     * Assigned before either callback runs, so subclasses read the current reply from it.
     */
    protected MSHttpResponse mResponse;

    protected String mMethod;
    protected String mRequestUrl;
    protected ContentValues mRequestHeaders;


    public MSHttpRequestBase(Context context)
    {
        mContext = context;
    }

    public MSHttpRequestBase(Context context, String method, String requestUrl)
    {
        this(context);
        mMethod = method;
        mRequestUrl = requestUrl;
    }


    protected abstract void onResponseSuccess();
    protected abstract String onResponseNotModified();

    protected MSHttpResponse sendHttpRequest(ContentValues postParams, ContentValues requestHeaders, boolean authenticate,
                                             String guid, ArrayList<String> imageIds, boolean isForm, JSONObject postBodyJson,
                                             boolean useCacheCtl, String lastModified, String etag) throws IOException
    {
        // Replaces the instance headers with the argument, so passing null drops headers from an
        // earlier call; the validators below are then added to this set.
        mRequestHeaders = requestHeaders;

        fixLastModified("If-Modified-Since", lastModified);
        fixLastModified("If-None-Match", etag);

        DebugLog.d("cacheResponse="+useCacheCtl,"date="+lastModified,", etag="+etag);
        HttpURLConnection conn = HttpUtils.getUrlConnection(mContext, mMethod, mRequestUrl, postParams, mRequestHeaders,
                                                            authenticate, guid, imageIds, isForm, postBodyJson, useCacheCtl);

        if (conn != null)
        {
            mResponse = new MSHttpResponse(conn);
            // Any other status keeps the empty body set by MSHttpResponse and triggers no
            // callback.
            switch (mResponse.respCode)
            {
                case HttpURLConnection.HTTP_OK:
                    mResponse.bodyText = HttpUtils.getResponseBody(conn);
                    onResponseSuccess();
                    break;

                case HttpURLConnection.HTTP_NOT_MODIFIED:         // 304
                    mResponse.bodyText = onResponseNotModified();
                    break;
            }
            return mResponse;
        }

        return null;
    }

    /**
     * Connects directly rather than through HttpUtils and asks for cached data only. No callback
     * runs, and any exception gives null.
     */
    protected MSHttpResponse forceCacheResponse()
    {
        DebugLog.d();

        String urlStr = mRequestUrl;

        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(mMethod);
            conn.setUseCaches(true);
            conn.addRequestProperty("Cache-Control", "only-if-cached");

            mResponse = new MSHttpResponse(conn);
            mResponse.bodyText = HttpUtils.getResponseBody(conn);
            return mResponse;
        }
        catch (Exception ex){ DebugLog.ex(ex);}

        return null;
    }

    /**
     * Puts the header when the value is non-empty, creating the header set if needed, and removes
     * it when the value is null or empty. For example, a null etag with an existing If-None-Match
     * drops that header.
     */
    private void fixLastModified(String modifiedHeaderName, String lastModifiedDate)
    {
        if (TextUtils.isEmpty(lastModifiedDate))
        {
            // Empty or null date, so remove old value if needed
            if ((mRequestHeaders != null) && mRequestHeaders.containsKey(modifiedHeaderName))
                mRequestHeaders.remove(modifiedHeaderName);
        }
        else
        {
            // Date not empty,so make sure have items to put to
            if (mRequestHeaders == null)
                mRequestHeaders = new ContentValues();

            // Set the date modified header
            mRequestHeaders.put(modifiedHeaderName, lastModifiedDate);
        }
    }
}
