package com.lormeno.mobileapp.utilities.imagemanager.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of streams on disk: one file per key (named by the key's MD5), with an optional
 * metadata file beside it. When the files grow past the maximum size, the least recently used
 * entries are removed. Opening the directory with another cache version empties it.
 */
public class DiskCache
{
	private static final String VERSION_FILE = "cache.version";
	private static final String TEMP_EXTENSION = ".tmp";
	private static final String META_EXTENSION = ".meta";
	private static final int BUFFER_SIZE = 8192;

	private final File mDirectory;
	private final long mMaxSize;

	/**
	 * An entry read back: its stream and the metadata stored with it (null when none was).
	 */
	public static class InputStreamEntry
	{
		private final InputStream mInputStream;
		private final Map<String, Serializable> mMetadata;

		InputStreamEntry( InputStream inputStream, Map<String, Serializable> metadata )
		{
			mInputStream = inputStream;
			mMetadata = metadata;
		}

		public InputStream getInputStream()
		{
			return mInputStream;
		}

		public Map<String, Serializable> getMetadata()
		{
			return mMetadata;
		}
	}

	/**
	 * An entry read back as an image.
	 */
	public static class BitmapEntry
	{
		private final Bitmap mBitmap;

		BitmapEntry( Bitmap bitmap )
		{
			mBitmap = bitmap;
		}

		public Bitmap getBitmap()
		{
			return mBitmap;
		}
	}

	private DiskCache( File directory, long maxSize )
	{
		mDirectory = directory;
		mMaxSize = maxSize;
	}

	public static DiskCache open( File directory, int appVersion, long maxSize ) throws IOException
	{
		if ( directory == null || maxSize <= 0 )
		{
			throw new IllegalArgumentException( "directory=" + directory + " maxSize=" + maxSize );
		}
		if ( !directory.isDirectory() && !directory.mkdirs() )
		{
			throw new IOException( "Cannot create cache directory " + directory );
		}

		DiskCache diskCache = new DiskCache( directory, maxSize );

		File versionFile = new File( directory, VERSION_FILE );
		String version = String.valueOf( appVersion );
		if ( !version.equals( readText( versionFile ) ) )
		{
			diskCache.clear();
			writeText( versionFile, version );
		}
		return diskCache;
	}

	public void put( String key, InputStream inputStream ) throws IOException
	{
		put( key, inputStream, null );
	}

	/**
	 * Reads the stream to its end (it is not closed) and stores it under the key, replacing any
	 * earlier entry and its metadata.
	 */
	public synchronized void put( String key, InputStream inputStream, Map<String, Serializable> metadata ) throws IOException
	{
		File dataFile = getDataFile( key );
		File tempFile = new File( mDirectory, dataFile.getName() + TEMP_EXTENSION );

		OutputStream out = new FileOutputStream( tempFile );
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ( ( count = inputStream.read( buffer ) ) != -1 )
			{
				out.write( buffer, 0, count );
			}
		}
		catch ( IOException e )
		{
			out.close();
			tempFile.delete();
			throw e;
		}
		out.close();

		File metaFile = getMetaFile( key );
		metaFile.delete();
		if ( metadata != null )
		{
			ObjectOutputStream metaOut = new ObjectOutputStream( new FileOutputStream( metaFile ) );
			try
			{
				metaOut.writeObject( new HashMap<String, Serializable>( metadata ) );
			}
			finally
			{
				metaOut.close();
			}
		}

		if ( !tempFile.renameTo( dataFile ) )
		{
			tempFile.delete();
			throw new IOException( "Cannot store cache entry " + dataFile );
		}

		trimToSize();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public synchronized InputStream getInputStream( String key ) throws IOException
	{
		File dataFile = getDataFile( key );
		if ( !dataFile.isFile() )
		{
			return null;
		}
		// Reading makes the entry the most recently used one.
		dataFile.setLastModified( System.currentTimeMillis() );
		return new FileInputStream( dataFile );
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	@SuppressWarnings( "unchecked" )
	public synchronized InputStreamEntry getInputStreamEntry( String key ) throws IOException
	{
		InputStream inputStream = getInputStream( key );
		if ( inputStream == null )
		{
			return null;
		}

		Map<String, Serializable> metadata = null;
		File metaFile = getMetaFile( key );
		if ( metaFile.isFile() )
		{
			ObjectInputStream metaIn = new ObjectInputStream( new FileInputStream( metaFile ) );
			try
			{
				metadata = ( Map<String, Serializable> ) metaIn.readObject();
			}
			catch ( ClassNotFoundException e )
			{
				throw new IOException( e );
			}
			finally
			{
				metaIn.close();
			}
		}
		return new InputStreamEntry( inputStream, metadata );
	}

	/**
	 * Returns null when nothing is stored under the key. The bitmap is null when the entry is not
	 * an image.
	 */
	public BitmapEntry getBitmap( String key ) throws IOException
	{
		InputStream inputStream = getInputStream( key );
		if ( inputStream == null )
		{
			return null;
		}
		try
		{
			return new BitmapEntry( BitmapFactory.decodeStream( inputStream ) );
		}
		finally
		{
			inputStream.close();
		}
	}

	/**
	 * Removes every entry.
	 */
	public synchronized void clear()
	{
		File[] files = mDirectory.listFiles();
		if ( files != null )
		{
			for ( File file : files )
			{
				if ( !VERSION_FILE.equals( file.getName() ) && !file.delete() )
				{
					DebugLog.d( "DiskCache: cannot delete", file );
				}
			}
		}
	}

	private File getDataFile( String key )
	{
		return new File( mDirectory, CacheUtilities.toInternalKey( key ) );
	}

	private File getMetaFile( String key )
	{
		return new File( mDirectory, CacheUtilities.toInternalKey( key ) + META_EXTENSION );
	}

	/**
	 * Removes the least recently used entries until the data files fit in the maximum size.
	 */
	private void trimToSize()
	{
		File[] files = mDirectory.listFiles();
		if ( files == null )
		{
			return;
		}

		long size = 0;
		int count = 0;
		File[] dataFiles = new File[files.length];
		for ( File file : files )
		{
			String name = file.getName();
			if ( !VERSION_FILE.equals( name ) && !name.endsWith( META_EXTENSION ) && !name.endsWith( TEMP_EXTENSION ) )
			{
				dataFiles[count++] = file;
				size += file.length();
			}
		}
		if ( size <= mMaxSize )
		{
			return;
		}

		dataFiles = Arrays.copyOf( dataFiles, count );
		Arrays.sort( dataFiles, new Comparator<File>()
		{
			@Override
			public int compare( File lhs, File rhs )
			{
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				return ( l < r ) ? -1 : ( ( l == r ) ? 0 : 1 );
			}
		} );

		for ( int i = 0; i < dataFiles.length && size > mMaxSize; i++ )
		{
			size -= dataFiles[i].length();
			dataFiles[i].delete();
			new File( mDirectory, dataFiles[i].getName() + META_EXTENSION ).delete();
		}
	}

	private static String readText( File file )
	{
		try
		{
			return file.isFile() ? FileIOUtils.readTextFileFromInputStream( new FileInputStream( file ) ) : null;
		}
		catch ( IOException e )
		{
			DebugLog.w( e );
			return null;
		}
	}

	private static void writeText( File file, String text ) throws IOException
	{
		OutputStream out = new FileOutputStream( file );
		try
		{
			out.write( text.getBytes( "UTF-8" ) );
		}
		finally
		{
			out.close();
		}
	}
}
