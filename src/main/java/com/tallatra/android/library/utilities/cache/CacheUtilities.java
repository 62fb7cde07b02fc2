/*
 * Keeps one process-wide DiskCache in a static field and passes stream reads, writes and clearing
 * through to it. initCache or initDiskCache must run first. It creates a tallatra-cache folder
 * under the application's cache directory, sizes the cache from that file system's capacity with
 * calculateDiskCacheSize, and opens the DiskCache. Until that succeeds, putInputStream,
 * getInputStream and clearCache do nothing, and getInputStream returns null.
 */
package com.tallatra.android.library.utilities.cache;

import android.content.Context;
import android.os.StatFs;

import com.lormeno.mobileapp.utilities.imagemanager.cache.DiskCache;
import com.tallatra.android.library.utilities.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provide a simple class to manage on-disk caching using the DiskCache.
 * 
 */
public final class CacheUtilities {

    private static final String CACHE_LOCATION = "tallatra-cache";
    public static final int MEGABYTE = 1024 * 1024;
    private static final int CACHE_VERSION = 1;
    private static final int MIN_DISK_CACHE_SIZE = 5 * MEGABYTE;
    private static final int MAX_DISK_CACHE_SIZE = 50 * MEGABYTE;

    public static int sMaxDiskCacheSize = MAX_DISK_CACHE_SIZE;
    public static int sMinDiskCacheSize = MIN_DISK_CACHE_SIZE;

    /**
     * Assigned only by initDiskCache and never set back to null in this class, so null means the
     * cache was never opened or opening failed.
     */
    public static DiskCache sDiskCache = null;
    public static boolean sInitialized = false;

    private CacheUtilities() {
    }

    //
    // public interface
    //
    public static void initCache(final Context context) {

        DebugLog.v(DebugLog.METHOD_START, "init()", context, DebugLog.METHOD_END);

        if (context == null) {
            return;
        }

        // Uses the 5 MB and 50 MB defaults as the bounds passed to calculateDiskCacheSize.
        initDiskCache(context, MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE);
    }

    public static void initCache(final Context context, final int minimumSize, final int maximumSize) {

        DebugLog.v(DebugLog.METHOD_START, "init()", context, minimumSize, maximumSize, DebugLog.METHOD_END);

        if (context == null) {
            return;
        }

        initDiskCache(context, minimumSize, maximumSize);
    }

    public static void initDiskCache(final Context context, final int minimumSize, final int maximumSize) {

        DebugLog.v(DebugLog.METHOD_START, "initDiskCache()", context, minimumSize, maximumSize, DebugLog.METHOD_START);

        if (context == null) {
            return;
        }

        // Only the first successful call opens the cache, so sizes passed on later calls are
        // ignored. A failed attempt leaves sDiskCache null, and the next call tries again.
        if (sDiskCache == null) {
            try {

                final File cacheLocation = createDefaultCacheDir(context);
                final long cacheSize = calculateDiskCacheSize(cacheLocation, minimumSize, maximumSize);

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("cacheSize =", cacheSize);
                }

                sDiskCache = DiskCache.open(cacheLocation, CACHE_VERSION, cacheSize);

                sInitialized = true;
            }
            catch (Exception e) {
                // Any failure is logged and leaves the cache unopened. This includes a null
                // directory from createDefaultCacheDir failing inside calculateDiskCacheSize.
                DebugLog.e(e, "Cache Error = " + e.toString());
            }
        }

        DebugLog.v(DebugLog.METHOD_END, "initDiskCache()", DebugLog.METHOD_END);
    }

    public static void putInputStream(final String key, final InputStream inputStream) throws IOException {

        DebugLog.v(DebugLog.METHOD_START, "putInputStream()", key, inputStream, DebugLog.METHOD_END);

        // Without an opened cache the stream is silently not stored, while an IOException from the
        // cache reaches the caller.
        if (sDiskCache != null) {
            sDiskCache.put(key, inputStream);
        }
    }

    public static InputStream getInputStream(final String key) {

        InputStream iStream;
        DebugLog.v(DebugLog.METHOD_START, "getInputStream()", key, DebugLog.METHOD_END);

        iStream = null;

        // A null result covers both an unopened cache and any exception from the lookup. Such
        // exceptions are only logged as warnings in debug mode.
        if (sDiskCache != null) {
            try {
                iStream = sDiskCache.getInputStream(key);
            }
            catch (Exception e) {
                DebugLog.w(e);
                iStream = null;
            }
        }
        
        return iStream;
    }

    public static void clearCache() {
        if (sDiskCache != null) {
            sDiskCache.clear();
        }
    }

    // Create the default cache directory.
    public static File createDefaultCacheDir(final Context context) {

        DebugLog.v(DebugLog.METHOD_START, "createDefaultCacheDir()", context, DebugLog.METHOD_START);

        final File result;

        if (context == null) {
            return null;
        }
        else {
            // Going through the application context puts the folder in the app-wide cache
            // directory, whatever Context subtype is passed.
            final Context appContext = context.getApplicationContext();

            if (appContext == null) {
                return null;
            }

            final File cache = new File(appContext.getCacheDir(), CACHE_LOCATION);

            boolean createdDir = false;
            // The mkdirs result is only logged; the File is returned even if creation failed.
            if (!cache.exists()) {
                createdDir = cache.mkdirs();
            }

            result = cache;

            if (DebugLog.isInDebugMode()) {
                DebugLog.v(DebugLog.METHOD_END, "createDefaultCacheDir()", cache, createdDir, DebugLog.METHOD_END);
            }
        }

        return result;
    }

    // Calculate the maximum size of the on disk cache.
    public static long calculateDiskCacheSize(final File dir, final int minimumSize, final int maximumSize) {

        DebugLog.v(DebugLog.METHOD_START, "calculateDiskCacheSize()", dir, minimumSize, maximumSize, DebugLog.METHOD_END);

        long size = MIN_DISK_CACHE_SIZE;
        long minSize = minimumSize;
        long maxSize = maximumSize;

        // Make sure the values are positive.
        if ((minSize <= 0) || (maxSize <= 0)) {
            // If either bound is zero or negative, both are replaced, so (0, 100 MB) becomes (5
            // MB, 50 MB).
            minSize = MIN_DISK_CACHE_SIZE;
            maxSize = MAX_DISK_CACHE_SIZE;
        }

        // Make sure the maximum is bigger.
        if (maxSize < minSize) {
            // Example: a minimum of 10 MB with a maximum of 8 MB gives a maximum of 15 MB.
            maxSize = minSize + MIN_DISK_CACHE_SIZE;
        }

        // Base the actual size on the total size of the file system.
        try {
            // StatFs throws IllegalArgumentException for a path it cannot examine, which is
            // handled below. A null dir throws NullPointerException from getAbsolutePath, which
            // this catch does not handle.
            final StatFs stats = new StatFs(dir.getAbsolutePath());

            // Only use up to 2% of the total disk space.
            size = ((long) stats.getBlockCount() * (long) stats.getBlockSize()) / 50;

        }
        catch (IllegalArgumentException e) {
            // The path can't be examined.  Just use the minimum.
            size = minSize;
        }

        // Do not allow the size to be smaller then the min or larger then the max.
        final long result = Math.max(Math.min(size, maxSize), minSize);

        // Example with the default bounds: 1,000,000 blocks of 4096 bytes give 81,920,000 bytes,
        // which is clamped down to 52,428,800. A 200 MB file system gives 4,194,304, which is
        // raised to 5,242,880.
        return result;
    }

}
