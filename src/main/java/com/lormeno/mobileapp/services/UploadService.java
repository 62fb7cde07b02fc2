package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.UploadContentRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UploadService can be called from the Module to upload data.
 */
public class UploadService extends SmartIntentServiceBase
{
    public static final String UPLOAD_URL = "uploadUrl";
    public static final String UPLOAD_CONTENT = "content";
    public static final String IMAGE_ID = "imageId";
    public static final String GUID = "GUID";
    public static final String UPLOAD_MBOID = "uploadMboId";
    public static final String RESPONSE_JSON = "responseJson";

    public static final String SYSID = "sysid";

    /**
     * Starts the UploadService to upload data.
     *
     * @param ctx         context
     * @param url         the url to which the data need to be uploaded.
     * @param content     the collected content from the form
     * @param listOfImgId list of image ids that comprise the entire content.
     * @param guid        GUID for the content.
     */
    public static void uploadUserInput(Context ctx, String url, ContentValues content, ArrayList<String> listOfImgId, String guid, String mboId)
    {
        Intent intent = new Intent(ctx, UploadService.class);
        intent.putExtra(UPLOAD_URL, url);
        intent.putExtra(UPLOAD_CONTENT, content);
        intent.putExtra(IMAGE_ID, listOfImgId);
        // GUID is only added when non-null. Either way, doIntentServiceJob reads null for a
        // missing GUID.
        if (guid != null)
        {
            intent.putExtra(GUID, guid);
        }
        intent.putExtra(UPLOAD_MBOID, mboId);
        ctx.startService(intent);
    }

    /**
     * Uploads the user auth and no listOfImgId needs to be uploaded.
     */
    public static void uploadUserAuth(Context ctx, String url, ContentValues content, String mboId)
    {
        // No IMAGE_ID or GUID extras are set, so both arrive as null in UploadContentRequest.
        Intent intent = new Intent(ctx, UploadService.class);
        intent.putExtra(UPLOAD_URL, url);
        intent.putExtra(UPLOAD_CONTENT, content);
        intent.putExtra(UPLOAD_MBOID, mboId);
        ctx.startService(intent);
    }

    @Override
    protected void doIntentServiceJob(Intent intent)
    {
        // An intent without extras ends here without any broadcast, not even the empty response.
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            ContentValues content = bundle.getParcelable(UPLOAD_CONTENT);
            String url = bundle.getString(UPLOAD_URL);
            String guid = bundle.getString(GUID);
            ArrayList<String> imageId = bundle.getStringArrayList(IMAGE_ID);
            String mboId = bundle.getString(UPLOAD_MBOID);

            ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(this);
            JSONObject configJsonObject = moduleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
            ConfigJsonDCMData dcmData = new ConfigJsonDCMData(configJsonObject, false);
            // The HTTP method comes from the module's auth options. It is null when the config has
            // no auth options.
            String httpMethod = (dcmData.authOptionsData != null) ? dcmData.authOptionsData.method : null;

            // verify network status for mobile app
            if (AppUtility.isNetworkConnected(getApplicationContext()) && content != null && AppUtility.isValidString(url))
            {
                // Reached only with a network connection, non-null content and a valid url.
                UploadContentRequest uploadContentRequest = new UploadContentRequest(this, httpMethod, url, guid, imageId);

                MSHttpResponse responseHolder = uploadContentRequest.makeRequest(content);
                // Only a response with a non-empty body is forwarded. The return skips the
                // empty-response broadcast below.
                if (responseHolder != null && AppUtility.isValidString(responseHolder.bodyText))
                {
                    Intent serverResponseIntent = new Intent();
                    serverResponseIntent.setAction("com.tallatra.intent.action.MESSAGE_PROCESSED");
                    serverResponseIntent.setPackage(getPackageName());
                    serverResponseIntent.putExtra(RESPONSE_JSON, responseHolder.bodyText);
                    // This is a system broadcast restricted to this app's package, unlike the local ones sent by
                    // SmartIntentServiceBase. It uses the same action as the empty response below.
                    sendBroadcast(serverResponseIntent);
                    return;
                }
            }

            // Reached when there is no network, content is null, the url is invalid, the response
            // is null or the body is empty. Listeners on this action therefore always get one
            // reply per request that carried extras.
            HttpUtils.broadcastEmptyResponse(getApplicationContext(), "com.tallatra.intent.action.MESSAGE_PROCESSED");
        }
    }
}
