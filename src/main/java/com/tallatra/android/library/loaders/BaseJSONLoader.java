/*
 * Background loader that fetches mUrl with mQueryParameters through HttpManager and parses the
 * response with JSONTokener, so the result may be a JSON object, an array or a scalar value.
 */
package com.tallatra.android.library.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.tallatra.android.library.utilities.debug.DebugLog;
import com.tallatra.android.library.utilities.http.HttpManager;

import org.json.JSONTokener;

public class BaseJSONLoader extends AsyncTaskLoader<Object> {
	
	protected String mUrl;
	/**
	 * Stays null when the URL-only constructor is used.
	 */
	protected String mQueryParameters;
	
	public BaseJSONLoader(Context context, String url) {
		super(context);
		mUrl = url;
	}
	
	public BaseJSONLoader(Context context, String url, String queryParameters) {
		super(context);
		mUrl = url;
		mQueryParameters = queryParameters;
	}

	@Override
	public Object loadInBackground() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadInBackground()");
		}

		Object object = null;
		String dataString;
		try {
			dataString = HttpManager.getDataFromServer(mUrl, mQueryParameters);
			DebugLog.d("dataString = " + dataString);
			object = new JSONTokener(dataString).nextValue();
			DebugLog.d("object = " + object);
		} catch(Exception e) {
			// A failure is returned as the exception object instead of null, so callers always get
			// a non-null result after an error and must check its type.
			object = e;
			DebugLog.ex(e);
		}
		
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("---", object);
		}
		
		return object;
	}
	
}
