/*
 * Loads module configuration JSON and overlay images, preferring the bundled standalone directory
 * over the network, and classifies a parsed config to decide whether module content is cleared.
 * getModuleConfig reads a standalone file named from a format and the mboId; if there is none, it
 * downloads from the config URL when online and shows a toast when offline. loadOverlayImage first
 * tries a local file keyed by the URL's hash, then the standalone PNG, then an HTTP fetch, and
 * writes what it decodes back to that local file so a later call succeeds at the first step. Every
 * method is static, and the only state they share is what CacheManager.getInstance returns.
 */
package com.lormeno.mobileapp.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is here to deal with the call flow
 * Get module config from cache and server
 * Download overlay image
 */
public class ConfigManager {

    public static boolean isModuleConfigInStandalone(Context context, String mboId) {
        // An empty or null mboId returns false without touching the cache; otherwise the asset
        // name follows a fixed pattern, so mboId 42 checks config_42.json.
        return !TextUtils.isEmpty(mboId) && CacheManager.getInstance(context).isAssetInStandaloneDir(String.format("config_%s.json", mboId));
    }

    private static boolean isBasicList(ConfigJsonDCMData config) {
        // A basic list is a StandardList or empty type with all four capability flags at 0, so
        // mHasCreate 1 makes it false; mDCMType must be non-null because the isEmpty call
        // dereferences it.
        boolean basicList = ("StandardList".equals(config.dcmOptions.mDCMType)
                || config.dcmOptions.mDCMType.isEmpty())
                && config.dcmOptions.mHasCreate == 0
                && config.dcmOptions.mHasUpdate == 0
                && config.dcmOptions.mHasDelete == 0
                && config.dcmOptions.mHasMark == 0;
        DebugLog.method(7, "basicList = " + basicList);
        return basicList;
    }

    /**
     * Module content is cleared for locations lists and basic lists.
     */
    public static boolean shouldClearModuleContent(ConfigJsonDCMData config) {
        // A LocationsList type short-circuits the OR, so isBasicList and its log run only for
        // other types.
        boolean clearContent = "LocationsList".equals(config.dcmOptions.mDCMType)
                || ConfigManager.isBasicList(config);
        DebugLog.method(7,
                "config.dcmOptions.mDCMType = "
                        + config.dcmOptions.mDCMType
                        + " clearContent = "
                        + clearContent);
        return clearContent;
    }

    public static String getModuleConfig(Context context,
                                         String configUrl,
                                         String mboId, String format) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        // filename stays null when mboId is empty, and that null is what the standalone check
        // below receives.
        String filename = null;
        String configJsonString = null;

        if (!TextUtils.isEmpty(mboId)) {
            filename = String.format(format, mboId);
        }

        // A standalone copy is used even when a URL is given; with no standalone file and an empty
        // URL, or while offline, the method returns null.
        if (cacheManager.isAssetInStandaloneDir(filename)) {
            configJsonString = cacheManager.readConfigFromStandaloneDir(context, filename);
        } else if (!TextUtils.isEmpty(configUrl)) {
            if (AppUtility.isNetworkConnected(context)) {
                DownloadConfigRequest downloadConfigRequest = new DownloadConfigRequest(context,
                        configUrl, mboId);
                configJsonString = downloadConfigRequest.makeRequest();
            } else {
                Toast.makeText(context, R.string.failed_to_get_config, Toast.LENGTH_SHORT).show();
            }
        }

        return configJsonString;
    }

    public static void loadOverlayImage(Context context,
                                        final String imageUrl,
                                        final String overLayImagePath) {
        // Load the image from the standalone dir or the network if it isn't stored yet
        final String fileName = String.valueOf(imageUrl.hashCode());
        // The local file name is the URL's hashCode as a decimal string, which may be negative,
        // placed inside overLayImagePath.
        final File overLayImage = new File(overLayImagePath, fileName);
        final Bitmap imageBitmap = BitmapFactory.decodeFile(overLayImage.getPath());
        // A null decode means the file is missing or unreadable, and only then is a source looked
        // up; an image that is already stored costs only this decode.
        if (imageBitmap == null) {
            InputStream imageInputStream = null;
            // The standalone asset name is the URL's internal cache key with a .png suffix.
            String timesTamp = String.format("%s.png", CacheUtilities.toInternalKey(imageUrl));

            if (CacheManager.getInstance(context).isAssetInStandaloneDir(timesTamp)) {
                imageInputStream = CacheManager.getStandalonePngFileIS(context, imageUrl);
            } else {
                try {
                    // When offline, the stream stays null, so nothing is written and the next call
                    // tries again.
                    if (AppUtility.isNetworkConnected(context)) {
                        final URL url = new URL(imageUrl);
                        imageInputStream = ((HttpURLConnection) url.openConnection()).getInputStream();
                    }
                } catch (IOException e) {
                    DebugLog.e(e);
                }
            }

            if (imageInputStream != null) {
                // The decoded bitmap is saved as PNG at the hashed path so the first check finds
                // it next time, and the stream is closed only after the write.
                Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
                FileIOUtils.writeBitmapToFileAsPng(bitmap, overLayImage);
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    DebugLog.ex(e);
                }
            }
        }
    }
}
