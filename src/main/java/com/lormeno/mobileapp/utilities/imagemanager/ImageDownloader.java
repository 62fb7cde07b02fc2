package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.cache.CacheUtils;
import com.lormeno.mobileapp.utilities.imagemanager.cache.DiskCache;
import com.squareup.picasso.Downloader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Customized downloader that utilise the utilities of CacheManager 
 * at the same time. 
 */
public class ImageDownloader implements Downloader
{

    //CONSTANTS
    private static final String ACCEPT_HEADER_KEY = "Accept";

    private static final String ACCEPT_HEADER_ALL_VALUE = "*/*";

    /**
     * Read timeout is 20 s and connect timeout is 15 s.
     */
    private static final int URL_CONNECTION_DEFAULT_READ_TIMEOUT = 20 * 1000;

    private static final int URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT = 15 * 1000;

    private static final String CACHE_CONTROL_HEADER = "Cache-Control";

    private static final String LAST_MODIFIED_HEADER = "Last-Modified";

    private static final String NO_STORE = "no-store";

    /**
     * Compared with getContentLength, which is -1 when the length is unknown, so responses of
     * unknown size pass this limit.
     */
    private static final int MAX_IMAGE_SIZE = 5000000;

    /**
     * Shared by all instances so the disk cache is set up only once.
     */
    private static final Object mLock = new Object();
    
    //PROPERTIES
    private final Context mContext;

    private HttpURLConnection openConnection(Uri uri) throws IOException {

        DebugLog.method(DebugLog.START_END_METHOD, uri);
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty(ACCEPT_HEADER_KEY, ACCEPT_HEADER_ALL_VALUE);
        connection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
        return connection;
    }

    ImageDownloader(final Context context) {

        // Holds the application context so the downloader does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }
    
    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {

        DebugLog.method(DebugLog.START_END_METHOD, uri, networkPolicy);
        InputStream inputStream = null;
        boolean isCached = true;

        //Install the disk cache, if it is not already installed
        installCacheIfNeeded(mContext);

        //Cache key will be used for looking up the resource in the standalone directory.
        final String urlString = uri.toString();

        // This key is used only for the standalone directory. The disk cache is keyed by the raw
        // URL.
        String cacheKey = CacheUtilities.toInternalKey(urlString) + CacheUtilities.getExtensionFromUrl(urlString);

        CacheManager cm = CacheManager.getInstance(mContext);

        //check if asset remains in the Standalone directory
        boolean isInStandaloneDir = cm.isAssetInStandaloneDir(cacheKey);
        // Lookup order is standalone directory, then disk cache, then network.
        if (isInStandaloneDir) {

            inputStream = cm.getStandaloneFileIS(mContext, cacheKey);
        }
        if (inputStream == null) {
            // try the disk cache, to avoid a network operation
            DiskCache.InputStreamEntry cachedISEntry = CacheUtils.getInputStreamEntry(urlString);
            if (cachedISEntry != null) {
                inputStream = cachedISEntry.getInputStream();

                Map<String, Serializable> metaData = cachedISEntry.getMetadata();
                // Entries stored with Last-Modified count as misses and are fetched again.
                if (metaData != null && metaData.get(LAST_MODIFIED_HEADER) != null) {
                    // if the metaData contains LAST_MODIFIED_HEADER
                    // we need to compare the time with server

                    //for now, we will consider that anything depend on time is not cache.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    inputStream = null;
                }
            }
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("Cached inputStream =", inputStream);
        }
        // An asset listed in the standalone directory whose stream could not be opened skips the
        // network and ends as an empty stream.
        if (inputStream == null && !isInStandaloneDir) {

            //if we couldn't use cached content, do network operation
            HttpURLConnection connection = openConnection(uri);
            int responseCode = connection.getResponseCode();
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("responseCode =", responseCode);
            }
            // Only 301, 302 and 303 are followed, and only for one hop. Any other status of 300 or
            // above returns null.
            if (responseCode >= 300) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                    //handle redirect
                    connection = handleRedirect(connection);
                    if (connection == null) {
                        //redirect failed, possibly an no longer existed URL
                        return null;
                    }
                }
                else {
                    connection.disconnect();
                    return null;
                }
            }
            try {
                inputStream = connection.getInputStream();

                long contentLength = connection.getContentLength();
                // Oversized bodies are neither cached nor returned.
                if (contentLength < MAX_IMAGE_SIZE) {
                    String cacheControl = connection.getHeaderField(CACHE_CONTROL_HEADER);

                    // With no-store, nothing is cached and the live network stream is returned.
                    if (cacheControl == null || !cacheControl.toLowerCase().contains(NO_STORE)) {
                        String lastModified = connection.getHeaderField(LAST_MODIFIED_HEADER);

                        if (!TextUtils.isEmpty(lastModified)) {
                            Map<String, Serializable> metaData = new HashMap<String, Serializable>();
                            metaData.put(LAST_MODIFIED_HEADER, lastModified);
                            CacheUtils.putInputStream(urlString, inputStream, metaData);
                        }
                        else {
                            //Cache the remote resource
                            CacheUtils.putInputStream(urlString, inputStream);
                        }
                    }
                }
                else {
                    connection.disconnect();
                    inputStream.close();
                    //set the inputStream back to null
                    inputStream = null;
                }
            }
            catch (FileNotFoundException e) {
                // The cache file could not be created, so nothing was read: the whole network
                // stream is kept.
                DebugLog.ex(e);
            }
            catch (Exception e) {
                // A failure while reading or caching is logged only in debug mode. The partly
                // read network stream is dropped, so a truncated image is never returned.
                DebugLog.ex(e);
                IOUtils.closeQuietly(inputStream);
                inputStream = null;
            }

            //Prefer the cached copy of the stream if there is one.
            InputStream cacheIs = CacheUtils.getInputStream(urlString);

            // When a cached copy exists, the network stream is closed and the cached copy is
            // returned instead.
            if (inputStream != null && cacheIs != null) {

                inputStream.close();
                inputStream = cacheIs;
            }
            else if (cacheIs != null) {
                cacheIs.close();
            }

            // Marks the response as coming from the network rather than from a cache.
            isCached = false;
        }

        // A stream that cannot be found ends as an empty body, not null.
        if (inputStream == null) {
            inputStream = new ByteArrayInputStream(new byte[] {});
        }
        DebugLog.method(DebugLog.END_METHOD, inputStream);
        // -1 passes an unknown content length.
        return new Downloader.Response(inputStream, isCached, -1);
    }
    
    private HttpURLConnection handleRedirect(HttpURLConnection previousConnection) {

        String location = previousConnection.getHeaderField("Location");
        
        HttpURLConnection connection = null;
        try {
            // The old connection is closed before the redirect target is opened. Any exception on
            // the target is logged and yields null.
            previousConnection.disconnect();
            HttpURLConnection redirectConnection = openConnection(Uri.parse(location));
            int responseCode = redirectConnection.getResponseCode();
            
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("responseCode =", responseCode);
            }
            // A target that itself answers 300 or above is not followed, and the method returns
            // null.
            if (responseCode < 300) {
                //only a successful redirect target is returned
                connection = redirectConnection;
            }
            else {
                redirectConnection.disconnect();
            }
        }
        catch (Exception e) {
            DebugLog.ex(e);
        }
        return connection;
    }

    private static void installCacheIfNeeded(Context context) {

        DebugLog.method(DebugLog.START_END_METHOD, context);

        if (CacheUtils.sDiskCache == null) {
            synchronized (mLock) {
                if (CacheUtils.sDiskCache == null) {
                    CacheUtils.initDiskCache(context);
                }
            }
        }
    }

    @Override
    public void shutdown() {

        // The shared disk cache is kept open after shutdown.
        DebugLog.method(DebugLog.START_END_METHOD);
        //Do nothing.
    }
}
