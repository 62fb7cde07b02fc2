/*
 * Wraps HttpURLConnection for text requests: getUrlConnection builds a connection from a base URL
 * plus an appended query string, and processHttpRequest reads the whole body as a string. When a
 * call passes isPost and CacheUtilities is initialized, each successful body is cached under the
 * full URL. That entry is served back when the connection cannot be built or reading fails. The
 * remaining public methods return a raw stream or a line-joined UTF-8 string from a connection the
 * caller opened, and leave disconnecting to the caller.
 */
package com.tallatra.android.library.utilities.http;

import android.text.TextUtils;

import com.tallatra.android.library.utilities.cache.CacheUtilities;
import com.tallatra.android.library.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public final class HttpManager
{
	/**
	 * Used for both the connect and the read timeout, in milliseconds (20 seconds).
	 */
	private static final int TIMEOUT = 20000;
	public static final String UTF8 = "UTF-8";
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";
	
	private static final String RESPONSE_CODE = "Response Code: ";
	private static final String CONTENT_LENGTH = "Content Length: ";
	private static final String CONTENT_SIZE = "Content Size: ";

	
	public static HttpURLConnection getUrlConnection(String baseUrl, String parms) throws IOException
	{
		return getUrlConnection(baseUrl, parms, false);
	}
	
	public static HttpURLConnection getUrlConnection(String baseUrl, String parms, boolean isPost) throws IOException
	{	
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getUrlConnection()", baseUrl, parms, isPost, "---");
		
			
		try
		{
			StringBuilder sb = new StringBuilder(baseUrl);
			sb.append((TextUtils.isEmpty(parms) ? "" : parms));
			
			DebugLog.d(sb.toString());
			URL url = new URL(sb.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIMEOUT);
	        conn.setReadTimeout(TIMEOUT);
	        conn.setRequestMethod(REQUEST_METHOD_GET);			
	        
	        return conn;
		} catch(Exception e)
		{
			DebugLog.ex(e);
			return null;
		}
	}
	
	/**
	 * Opening the stream performs the request, and the response code and length are read only for
	 * logging. Exceptions are logged and rethrown. The caller must close the stream and
	 * disconnect.
	 */
	public static InputStream getInputStreamFromServer(HttpURLConnection conn) throws Exception
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "processHttpRequest()", conn, "---");

		try
		{
			InputStream inputStream = getInputStream(conn);		
			
	        int responseCode = conn.getResponseCode();
	        DebugLog.d(RESPONSE_CODE + responseCode);
	        int contentLength = conn.getContentLength();  
	        DebugLog.d(CONTENT_LENGTH + contentLength);  
	        return inputStream;
		}catch(Exception x)
		{
			DebugLog.ex(x);
			throw x;
		}
	}
	public static InputStream getInputStream(HttpURLConnection connection) throws IOException
	{
		if (connection != null)
			return connection.getInputStream();
		else 
			return null;
	}
	
	public static String processHttpRequest(String baseUrl, String parms, boolean isPost) throws IOException
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "processHttpRequest()", baseUrl, parms, isPost, "---");
		    
		String result = new String();
		HttpURLConnection conn = getUrlConnection(baseUrl, parms);
		// The cache key is the exact URL requested; a null parms adds nothing, which matches how
		// getUrlConnection treats it.
		String key = baseUrl + (parms == null ? "" : parms);
		
		// Without a connection, the result is the cached body for isPost calls, or an empty string
		// otherwise.
		if (conn == null) 
		{
			if (isPost && CacheUtilities.sInitialized)
			{
				result = getCachedData(key);
			}
			return result;
		}
		

		InputStream is = null;
		try
		{			
			is = getInputStream(conn);
			
	        int responseCode = conn.getResponseCode();
	        DebugLog.d(RESPONSE_CODE + responseCode);
	        int contentLength = conn.getContentLength();  
	        DebugLog.d(CONTENT_LENGTH + contentLength);  	        
	        
	        result = IOUtils.toString(is);
	        DebugLog.d(CONTENT_SIZE + result.length());
	       
	        
	        // Only isPost calls refresh the cache, so getDataFromServer's two-argument overload
	        // neither reads nor writes it.
	        if (isPost && CacheUtilities.sInitialized)
	        {
	        	putDataToCache(key,result.toString());
	        }	        		
	        
		} catch (IOException e) 
		{
			DebugLog.ex(e);
			// For isPost calls a read failure is absorbed and the cached body is returned, which
			// is empty on a cache miss; other calls receive the IOException.
			if (isPost && CacheUtilities.sInitialized)
			{
				result = getCachedData(key);
			} else
			{
				throw e;
			}
		}
		finally
		{
			// Runs on every path, including the rethrow.
			conn.disconnect();
		}
		
		return result.toString();
	}
	/**
	 * Returns an empty string when the cache is uninitialized, the key is empty, or reading the
	 * entry fails.
	 */
	private static String getCachedData(String key)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getCachedData()", key, "---");
		
		String data;
		if (CacheUtilities.sInitialized && !TextUtils.isEmpty(key))
		{
			InputStream cached = null;
			try
			{
				cached = CacheUtilities.getInputStream(key);
				data =  IOUtils.toString(cached);
			} catch(Exception e)
			{
				DebugLog.ex(e);
				data = "";
			} finally
			{
				IOUtils.closeQuietly(cached);
			}
		} else
		{
			data = "";
		}
		
		return data;
	}
	
	/**
	 * Empty bodies are never stored, and storage errors are only logged, so the response is still
	 * returned.
	 */
	private static void putDataToCache(String key, String data)
	{		
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "putDataToCache()", key, data, "---");
		
		if (CacheUtilities.sInitialized && 
				!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data))
		{
			try
			{
				CacheUtilities.putInputStream(key, IOUtils.toInputStream(data));
			} catch(Exception e)
			{
				DebugLog.ex(e);
			}
        }			
	}
	
	public static String retrieveResponseFromServer (HttpURLConnection conn) throws IOException
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "retrieveResponseFromServer()", conn, "---");
		  
		          
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), UTF8));
        try
        {
	    String inputLine;
	    String response = "";
	    // readLine strips line terminators, so lines are joined with nothing between them: a body
	    // "a\nb" becomes "ab".
	    while ((inputLine = in.readLine()) != null)
	    {
	    	response += inputLine;
	    }

	    DebugLog.d("response=" + response);
		    
	    return response;
        } finally
        {
        	IOUtils.closeQuietly(in);
        }
	}
	
	
	public static String getDataFromServer(String baseUrl, String parms) throws IOException
	{
		return getDataFromServer(baseUrl, parms, false);
	}
			
	public static String getDataFromServer(String baseUrl, String parms, boolean isPost) throws IOException
	{	    
	    	return processHttpRequest(baseUrl, parms, isPost);	        

	}
}
