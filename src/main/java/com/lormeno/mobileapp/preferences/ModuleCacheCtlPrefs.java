package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Stores Cache-Control, Date and Etag header values per url, each keyed by a prefix plus a hash of
 * the url.
 */
public class ModuleCacheCtlPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.lormeno.module_cache_control_prefs";

    private static ModuleCacheCtlPrefs sSelf;
    
	private static final String KeyPrefix_CacheCtl = "CacheCtl_";
	private static final String KeyPrefix_Date = "Date_";
	private static final String KeyPrefix_Etag = "Etag_";


    /**
     * Creates the single instance lazily; the first context given is the one that is kept.
     */
    public static ModuleCacheCtlPrefs getInstance(Context context) {

        if (sSelf == null) {
            sSelf = new ModuleCacheCtlPrefs(context);
        }

        return sSelf;
    }

    private ModuleCacheCtlPrefs(Context context) {
        super(context, PREFS_FILE);
    }

    /**
     * Method getDate gets the Date value from SharedPreferences.
     * 
     * @param url to get Date from cache
     * @return Date
     */
	public String getDate(String url) {
		DebugLog.method(5, url);
		String result = getStringValue(getContentInfoKey(url, KeyPrefix_Date));
		DebugLog.method(6, result);
		return result;
	}

    /**
     * Method getEtag gets the Etag value from SharedPreferences.
     * 
     * @param url to get Etag from cache
     * @return Etag
     */
	public String getEtag(String url) {
		DebugLog.method(5, url);
		String result = getStringValue(getContentInfoKey(url, KeyPrefix_Etag));
		DebugLog.method(6, result);
		return result;
	}
	
    /**
     * Method getCacheCtl gets the Cache-Control value from SharedPreferences.
     * 
     * @param url to get Cache-Control from cache
     * @return Cache-Control
     */
	public String getCacheCtl(String url) {
		DebugLog.method(5, url);
		String result = getStringValue(getContentInfoKey(url, KeyPrefix_CacheCtl));
		
		DebugLog.method(6, result);
		return result;
	}

	/**
	 * Each header is committed on its own. A missing or empty header leaves any earlier stored
	 * value for that url untouched, so the stored headers can come from different responses.
	 */
	public void saveHttpResponse(String url, MSHttpResponse response) {
		saveHttpResponseHdr(url, KeyPrefix_CacheCtl, response.hdrCacheCtl);
		saveHttpResponseHdr(url, KeyPrefix_Date, response.hdrDate);
		saveHttpResponseHdr(url, KeyPrefix_Etag, response.hdrEtag);
	}

	public void saveHttpResponse(String url, String CacheControl, String Date, String Etag) {
		saveHttpResponseHdr(url, KeyPrefix_CacheCtl, CacheControl);
		saveHttpResponseHdr(url, KeyPrefix_Date, Date);
		saveHttpResponseHdr(url, KeyPrefix_Etag, Etag);
	}

	private void saveHttpResponseHdr(String url, String keyPrefix, String headerValue) {
		// Only stores non-empty header values for non-empty urls.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(headerValue)) {
			putStringValue(getContentInfoKey(url, keyPrefix), headerValue);
		}
	}
	
    /**
     * For a null or empty url the key stays null and gets no prefix.
     */
    private String getContentInfoKey(String url, String keyPrefix) {
    	
        /*
         * Builds the key from the prefix and a hash of the url, so the
         * shared prefs don't hold the full url as key.
         */
		DebugLog.method(5, url);

        String result = generateKeyFromUrl(url);
        
        if (!TextUtils.isEmpty(url)) {
        	// The prefix keeps the three headers of one url on distinct keys that share the same
        	// hash.
        	result = keyPrefix + result;
        }
        
        DebugLog.method(6, result);
        return result;
    }

    private String generateKeyFromUrl(String url) {
    	
		/*
		 * Generates a hash so we don't have a long shared pref text string key.
		 */
        DebugLog.method(5, url);

        String result = null;
		if (!TextUtils.isEmpty(url)) {
			result = AppUtility.generateHash(url, null);
		}
        
        DebugLog.method(6, result);
        return result;
    }


}
