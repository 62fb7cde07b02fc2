package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Uses the same header storage scheme as ModuleCacheCtlPrefs but in its own prefs file, so the two
 * never see each other's entries.
 */
public class ModuleContentInfoPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.lormeno.module_content_info_prefs";

    private static ModuleContentInfoPrefs sSelf;
    
	private static final String KeyPrefix_CacheCtl = "CacheCtl_";
	private static final String KeyPrefix_Date = "Date_";
	private static final String KeyPrefix_Etag = "Etag_";


    /**
     * Creates the single instance lazily; the first context given is the one that is kept.
     */
    public static ModuleContentInfoPrefs getInstance(Context context) {

        if (sSelf == null) {
            sSelf = new ModuleContentInfoPrefs(context);
        }

        return sSelf;
    }

    private ModuleContentInfoPrefs(Context context) {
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
	 * Each header is written with its own commit. Null or empty values are skipped, which keeps
	 * whatever was stored before for that url.
	 */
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
     * A null or empty url yields a null key with no prefix.
     */
    private String getContentInfoKey(String url, String keyPrefix) {
    	
        /*
         * Builds the key from the prefix and a hash of the url, so the
         * shared prefs don't hold the full url as key.
         */
		DebugLog.method(5, url);

        String result = generateKeyFromUrl(url);
        
        if (!TextUtils.isEmpty(url)) {
        	// The prefix separates the three header keys that share one url hash, e.g. "Etag_"
        	// plus the hash versus "Date_" plus the hash.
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
