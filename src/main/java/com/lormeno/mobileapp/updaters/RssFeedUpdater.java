/*
 * Stores a content URL and module id, then schedules repeated inexact starts of the content
 * download service with both as extras. The first run is due at once, and each start replaces this
 * instance's previous alarm.
 */
package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lormeno.mobileapp.services.ContentDownloadService;

public class RssFeedUpdater extends SmartUpdater
{
	private static final String TAG = RssFeedUpdater.class.getSimpleName();
	
	private String mContentUrl = null;
	private String mModuleMboId = null;
	
	public RssFeedUpdater(Context context, String contentUrl, String moduleMboId) {
		super(context);
		
		mContentUrl = contentUrl;
		mModuleMboId = moduleMboId;
	}
	
	public void startRssFeedUpdater(long intervalMillis) {
		Log.d(TAG, "startRssFeedUpdater: intervalMillis=" + intervalMillis);
		
		Intent intent = new Intent(mContext, ContentDownloadService.class);
		intent.putExtra("service_extra1", mContentUrl);
		intent.putExtra("service_extra2", mModuleMboId);
		// The interval is already in milliseconds, unlike the seconds the sync updater takes.
		setPeriodicUpdater(intent, intervalMillis);
	}
}
