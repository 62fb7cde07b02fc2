package com.lormeno.mobileapp.utilities.imagemanager.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * The <strong>CacheUtils</strong> class holds the memory and disk cache storage for bitmap images.
 */
public final class CacheUtils
{

	// Cache versioning - NOT application versioning.
	private static final int CACHE_VERSION = 1;

	private static final String SMART_CACHE = "smart-cache";

	// Static memory cache.
	public static LruCache sImageCache;

	// Static disk cache.
	public static DiskCache sDiskCache;

	// 50MB
	private final static int MAX_DISK_CACHE_SIZE = 52428800;

	// 5MB
	private static final int MIN_DISK_CACHE_SIZE = 5242880;

	private CacheUtils()
	{
	}

	/**
	 * Create mImageCache for images using memory cache.
	 *
	 * @param context
	 */
	public static void initCache( Context context )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "init()", context, "---" );
		if ( context == null )
			return;

		// Created only once; later calls keep the existing memory cache even if given another
		// context.
		if ( sImageCache == null )
		{
			sImageCache = new LruCache( context );
		}

		initDiskCache( context );
	}

	/**
	 * Initializes the LruCache using disk storage.
	 *
	 * @param context
	 */
	public static void initDiskCache( Context context )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "initDiskCache()", context, "+++" );
		if ( context == null )
			return;

		// Opened only once. If opening throws, sDiskCache stays null, every disk wrapper below
		// does nothing or returns null, and the next call tries again.
		if ( sDiskCache == null )
		{
			try
			{
				File cacheDir = createDefaultCacheDir( context );
				long cacheSize = calculateDiskCacheSize( cacheDir );
				if ( DebugLog.isInDebugMode() )
					DebugLog.d( "cacheSize =", cacheSize );
				sDiskCache = DiskCache.open( cacheDir, CACHE_VERSION, cacheSize );
			}
			catch ( Exception e )
			{
				DebugLog.e( e, "Cache Error = " + e.toString() );
			}
		}

		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "---", "initDiskCache()", "---" );
	}

	/**
	 * Wrapper for sDiskCache.put( key, stream ) with exception handler.
	 *
	 * @param key   the md5-ed url and join the cached image destination
	 * @param value input stream of cached image to write to disk.
	 */
	public static void putInputStream( String key, InputStream value ) throws IOException
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "putInputStream()", key, value, "---" );
		// With no disk cache the stream is not read and nothing is stored.
		if ( sDiskCache != null )
			sDiskCache.put( key, value );
	}

	/**
	 * Wrapper for sDiskCache.getInputStream( key ) with exception handler.
	 *
	 * @param key md5-ed url appended with the cached image destination folder to return.
	 * @return Previously cached InputStream of a bitmap in disk storage.
	 */
	public static InputStream getInputStream( String key )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "getInputStream()", key, "---" );
		if ( sDiskCache != null )
		{
			try
			{
				// Any failure is logged and reported as null, the same as a missing entry.
				return sDiskCache.getInputStream( key );
			}
			catch ( Exception e )
			{
				DebugLog.w( e );
			}
		}
		return null;
	}

	/**
	 * Wrapper for sDiskCache.put( key, stream, metadata ) with exception handler.
	 *
	 * @param key      the md5-ed url and join the cached image destination
	 * @param value    input stream of cached image to write to disk.
	 * @param metadata information about the bitmap associated with this cached bitmap
	 */
	public static void putInputStream( String key, InputStream value, Map<String, Serializable> metadata ) throws IOException
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "putInputStream()", key, value, metadata, "---" );
		if ( sDiskCache != null )
			sDiskCache.put( key, value, metadata );
	}

	/**
	 * Wrapper for sDiskCache.getInputStream( key ) with exception handler.
	 *
	 * @param key md5-ed url appended with the cached image destination folder to return.
	 * @return Previously cached InputStreamEntry of a bitmap in disk storage.
	 */
	public static DiskCache.InputStreamEntry getInputStreamEntry( String key )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "getInputStream()", key, "---" );
		if ( sDiskCache != null )
		{
			try
			{
				return sDiskCache.getInputStreamEntry( key );
			}
			catch ( Exception e )
			{
				DebugLog.w( e );
			}
		}
		return null;
	}

	/**
	 * Cleans up all content in memory cache and disk storage.
	 */
	public static void clearCache()
	{
		// Either cache may be null if initCache was never called or failed.
		if ( sImageCache != null )
		{
			sImageCache.clear();
		}
		if ( sDiskCache != null )
		{
			sDiskCache.clear();
		}
	}

	/**
	 * Create cache folder on disk to store temporarily saved bitmap images.
	 *
	 * @param context
	 * @return target location in disk storage.
	 */
	private static File createDefaultCacheDir( Context context )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "createDefaultCacheDir()", context, "+++" );
		if ( context == null )
			return null;

		Context applicationContext = context.getApplicationContext();
		if ( applicationContext == null )
			return null;

		// Lives under the app's internal cache directory. A failed mkdirs is ignored and the path
		// is still returned.
		File cache = new File( applicationContext.getCacheDir(), SMART_CACHE );
		boolean created = false;
		if ( !cache.exists() )
		{
			created = cache.mkdirs();
		}

		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "---", "createDefaultCacheDir()", cache, created, "---" );
		return cache;
	}

	/**
	 * Determine optimum disk cache size based on available space at storage location.
	 *
	 * @param dir possible location for cached images.
	 * @return disk cache size (bytes)
	 */
	private static long calculateDiskCacheSize( File dir )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "calculateDiskCacheSize()", dir, "---" );
		// Stays at 5 MB when StatFs rejects the path.
		long size = MIN_DISK_CACHE_SIZE;

		try
		{
			// If createDefaultCacheDir returned null this throws NullPointerException. That
			// escapes this catch and is caught by initDiskCache, which leaves the disk cache
			// unopened.
			StatFs statFs = new StatFs( dir.getAbsolutePath() );
			// Cast to long before multiplying so large volumes don't overflow int. This takes 2%
			// of the volume's total size. For example, 16 GB gives about 320 MB, clamped to 50 MB;
			// 1 GB gives about 20 MB, kept as is.
			long available = (( ( long ) statFs.getBlockCount() * statFs.getBlockSize() ) / 50 );
			// Target 2% of the total space.
			size = available;
		}
		catch ( IllegalArgumentException e )
		{
			// Fallthrough
		}
		// Bound inside min/max size for disk cache.
		return Math.max( Math.min( size, MAX_DISK_CACHE_SIZE ), MIN_DISK_CACHE_SIZE );
	}

	/**
	 * Get bitmap's size capacity.
	 *
	 * @param bitmap to calculate size for.
	 * @return returns the minimum number of
	 * bytes that can be used to store this bitmap's pixels.
	 */
	public static int getBitmapSize( Bitmap bitmap )
	{
		// A null bitmap throws NullPointerException.
		return bitmap.getByteCount();
	}


}
