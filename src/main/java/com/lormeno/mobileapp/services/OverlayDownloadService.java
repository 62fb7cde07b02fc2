package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.managers.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
*   This service will download all of the overlay images.
*   When its finished downloading images it will broadcast a local message.
* */
public class OverlayDownloadService extends SmartIntentServiceBase {

    //	Message Mapping To Config
    public static final String OVERLAY_ID = "fileID";
    public static final String OVERLAY_SORT_ORDER = "sortOrder";
    public static final String OVERLAY_PUB_DATE = "pubDate";
    public static final String OVERLAY_EXP_DATE = "expDate";
    public static final String OVERLAY_IS_ACTIVE = "isActive";
    public static final String OVERLAY_URL = "url";

    public static final String DOWNLOAD_IMAGES = "download_images";
    public static final String IMAGE_DOWNLOAD_COUNT = "download_count";
    public static final int OVERLAY_EMPTY = 0;
    public static final int OVERLAY_DOWNLOAD_ERROR = -1;
    private static final String OVERLAY_CONFIG_JSON = "overlay_config_json";
    private String mMboId;
    /**
     * Stays -1 when parsing fails before any overlay is read, so listeners see
     * OVERLAY_DOWNLOAD_ERROR.
     */
    private int mCount = OVERLAY_DOWNLOAD_ERROR;


    @Override
    protected void doIntentServiceJob(Intent intent) {
        //	Create file to hold all of the cached overlay images
        String destDir = getApplicationContext().getCacheDir().getAbsolutePath() + "/images";
        File destDirFile = new File(destDir);
        if (!destDirFile.isDirectory()) {
            destDirFile.mkdirs();
        }
        ArrayList<ContentValues> imageDownloads = null;
        //	Build objects that will be inserted into db and download image file
        try {
            JSONObject configJSON = new JSONObject(intent.getStringExtra(OVERLAY_CONFIG_JSON));
            mMboId = intent.getStringExtra("service_extra1");
            Iterator<String> iter = configJSON.keys();
            // The count goes up before each entry is built. If the third entry lacks a field, the
            // JSONException skips storeToDB and the broadcast reports OVERLAY_DOWNLOAD_ERROR.
            mCount = OVERLAY_EMPTY;
            while (iter.hasNext()) {
                mCount++;
                ContentValues currOverlay = buildOverlayObject(iter.next(), configJSON);
                if (imageDownloads == null) {
                    imageDownloads = new ArrayList<>();
                }
                imageDownloads.add(currOverlay);
                // If mkdirs failed, rows are still stored but no image is fetched.
                if (destDirFile.isDirectory()) {
                    String downloadUrl = currOverlay.getAsString(OVERLAY_URL);
                    ConfigManager.loadOverlayImage(mApplication, downloadUrl, destDir);
                }
            }
            // For an empty config object, imageDownloads stays null and mCount is 0.
            storeToDB(imageDownloads);
        }
        catch (JSONException e) {
            mCount = OVERLAY_DOWNLOAD_ERROR;
            e.printStackTrace();
        }
        //	Throw local message
        sendLocalBroadcast(mCount);
    }

    //	 Build key/value object to insert into db
    private ContentValues buildOverlayObject(String key, JSONObject overlaysJSON) throws JSONException {
        ContentValues overlay = new ContentValues();
        JSONObject overlayJSON = overlaysJSON.getJSONObject(key);
        overlay.put(OVERLAY_ID, key);
        overlay.put(OVERLAY_SORT_ORDER, overlayJSON.getString(OVERLAY_SORT_ORDER));
        overlay.put(OVERLAY_PUB_DATE, overlayJSON.getString(OVERLAY_PUB_DATE));
        overlay.put(OVERLAY_EXP_DATE, overlayJSON.getString(OVERLAY_EXP_DATE));
        // Every overlay is stored as active whatever the JSON says. An entry missing sortOrder,
        // pubDate, expDate or url throws instead.
        overlay.put(OVERLAY_IS_ACTIVE, 1);
        overlay.put(OVERLAY_URL, overlayJSON.getString(OVERLAY_URL));
        return overlay;
    }

    //	Insert list of object to db
    private boolean storeToDB(ArrayList<ContentValues> overlayList) {
        FlexOverlayDataTable flexOverlays = new FlexOverlayDataTable(getApplicationContext(), mMboId);
        return flexOverlays.replaceOverlays(overlayList);
    }

    //	Can be listened to in activity by setting an intent filter with constant and mMboId value
    private void sendLocalBroadcast(int size) {
        // The action is DOWNLOAD_IMAGES plus the module id. For example, mboId "42" gives
        // "download_images42".
        Intent downloadCompleteIntent = new Intent(DOWNLOAD_IMAGES + mMboId);
        downloadCompleteIntent.putExtra("service_request", DOWNLOAD_IMAGES);
        downloadCompleteIntent.putExtra(IMAGE_DOWNLOAD_COUNT, size);
        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(this);
        broadcastMgr.sendBroadcast(downloadCompleteIntent);
    }

    //	Build intent and start downloading the images
    public static void downloadImages(Context context, String jsonArray, String mboId) {
        Intent intent = new Intent(context, OverlayDownloadService.class);
        intent.putExtra("service_request", DOWNLOAD_IMAGES);
        intent.putExtra(OVERLAY_CONFIG_JSON, jsonArray);
        intent.putExtra("service_extra1", mboId);
        context.startService(intent);
    }
}
