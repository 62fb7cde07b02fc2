/*
 * Downloads one file into the app's cache directory on a background intent service and reports the
 * result with a local broadcast. downloadFile puts the action suffix, URL and file name into
 * extras. doIntentServiceJob reads them back, picks a default name if none is given, and calls
 * HttpUtils.downloadFile. It then broadcasts either SUCCESS with the path or FAILURE with the
 * error.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.IOException;

public class DownloadService extends SmartIntentServiceBase {
    public static final String DEFAULT_FILE_NAME = "file_";
    public static final String DEFAULT_EXTENSION = ".dat";
    public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
    public static final String SERVICE_RESULT = "service_result";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";

    @Override
    protected void doIntentServiceJob(Intent intent) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onHandleIntent()", intent);
        }
        String resultKey = intent.getStringExtra("service_extra1");
        String downloadUrl = intent.getStringExtra("service_extra2");
        String fileName = intent.getStringExtra("service_data");
        // The action is DOWNLOAD_FILE plus the caller's key. For example, key "logo" gives
        // "DOWNLOAD_FILElogo", and a null key gives "DOWNLOAD_FILE". Listeners must register for
        // exactly that string.
        Intent outroIntent = new Intent(DOWNLOAD_FILE + (resultKey == null ? "" : resultKey));
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("service_extra1", resultKey);
            DebugLog.v("service_extra2", downloadUrl);
            DebugLog.v("service_data", fileName);
        }
        if (TextUtils.isEmpty(fileName)) {
            // Default name is "file_" + current millis + ".dat", so two unnamed downloads in the
            // same millisecond would share a file.
            fileName = DEFAULT_FILE_NAME + System.currentTimeMillis() + DEFAULT_EXTENSION;
        }
        String errStr = null;
        // An empty URL fails at once, without any network call.
        if (TextUtils.isEmpty(downloadUrl)) {
            errStr = "Empty URL";
        }

        if (errStr != null) {
            outroIntent.putExtra(SERVICE_RESULT, FAILURE);
            outroIntent.putExtra("service_data", errStr);
        }
        else {
            try {
                Context context = getApplicationContext();
                File cacheDir = context.getCacheDir();
                File destFile = new File(cacheDir, fileName);
                // A false result is turned into an exception so it takes the same failure path as
                // thrown errors.
                if (!HttpUtils.downloadFile(downloadUrl, destFile)) {
                    throw new IOException("No connection for " + downloadUrl);
                }
                String filePath = destFile.getAbsolutePath();
                if (DebugLog.isInDebugMode()) {
                    DebugLog.v("Downloaded File", filePath);
                }
                outroIntent.putExtra(SERVICE_RESULT, SUCCESS);
                outroIntent.putExtra("service_data", filePath);
            }
            catch (Exception e) {
                DebugLog.w(e);
                outroIntent.putExtra(SERVICE_RESULT, FAILURE);
                // Here "service_data" carries the Exception object, while the empty-URL failure
                // carries a String, so receivers must handle both types.
                outroIntent.putExtra("service_data", e);
            }
        }
        // Every path reaches this line, so exactly one result is sent per request, and only to
        // receivers in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(outroIntent);
    }

    /**
     * @param imageIntentFilter The filter string that represents the intent to broadcast when images have been downloaded.
     * @param imageUrl
     * @param imageName
     */
    public static void downloadFile(Context context, String imageIntentFilter, String imageUrl, String imageName) {
        // imageIntentFilter becomes the suffix of the result broadcast's action. imageName may be
        // empty, in which case a generated name is used.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("service_request", DOWNLOAD_FILE);
        intent.putExtra("service_extra1", imageIntentFilter);
        intent.putExtra("service_extra2", imageUrl);
        intent.putExtra("service_data", imageName);
        context.startService(intent);
    }

}
