/*
 * Uploads content values as an authenticated form request, with an optional guid and image ids,
 * using POST unless another method is given. Both callbacks are empty because uploads keep no
 * cache data.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class UploadContentRequest extends MSHttpRequestBase
{
    private String mGuid;
    private ArrayList<String> mImageIds;


    public UploadContentRequest(Context context, String method, String requestUrl, String guid, ArrayList<String> imageIds)
    {
        // Default to POST when no method is given
        super(context, method == null ? "POST" : method, requestUrl);

        mGuid = guid;
        mImageIds = imageIds;
    }


    @Override
    protected void onResponseSuccess()
    {
        // Nothing needed here
    }

    @Override
    protected String onResponseNotModified()
    {
        // Nothing needed here
        return null;
    }

    public MSHttpResponse makeRequest(ContentValues uploadContent)
    {
        DebugLog.d("uploadContent=" + uploadContent);

        MSHttpResponse response = null;
        // Null content, or a URL that is not valid, returns null without sending anything.
        if (uploadContent != null)
        {
            // Check if got data to upload and a valid url
            boolean isUrl = AppUtility.isValidString(mRequestUrl) && HttpUtils.isValidUrl(mRequestUrl);
            if (isUrl)
            {
                try
                {
                    // Content is sent as form parameters with no extra headers, no caching and no
                    // validators, so any earlier conditional headers are removed.
                    response = sendHttpRequest(uploadContent, null, true, mGuid, mImageIds, true, null, false, null, null);
                    DebugLog.d("resp code="+response.respCode);
                }
                catch (IOException ex){DebugLog.ex(ex);}
            }
        }

        return response;
    }
}
