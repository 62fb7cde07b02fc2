/*
 * Variant of the JSON loader that also passes bUseCache to HttpManager; parsing, logging and
 * returning a caught exception as the result work as in the base loader.
 */
package com.tallatra.android.library.loaders;

import android.content.Context;

import com.tallatra.android.library.utilities.debug.DebugLog;
import com.tallatra.android.library.utilities.http.HttpManager;

import org.json.JSONTokener;

public class CachedJSONLoader extends BaseJSONLoader {
	
	/**
	 * Defaults to true; a subclass can clear it before loading so that false is passed to
	 * HttpManager instead.
	 */
	protected boolean bUseCache = true;
	
	public CachedJSONLoader(Context context, String url) {
		super(context, url);
	}
	
	public CachedJSONLoader(Context context, String url, String queryParameters) {
		super(context, url, queryParameters);
	}

	@Override
	public Object loadInBackground() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadInBackground()");
		}

		Object object = null;
		String dataString;
		try {
			dataString = HttpManager.getDataFromServer(mUrl, mQueryParameters, bUseCache);
			DebugLog.d("dataString = " + dataString);
			object = new JSONTokener(dataString).nextValue();
			DebugLog.d("object = " + object);
		} catch(Exception e) {
			object = e;
			DebugLog.ex(e);
		}
		
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("---", object);
		}
		
		return object;
	}
	
}
