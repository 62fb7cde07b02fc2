/*
 * Stores a content URL and module id, then schedules repeated inexact starts of the content
 * download service with both as extras. The first run is due at once, and each new start replaces
 * this instance's earlier alarm.
 */
package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lormeno.mobileapp.services.ContentDownloadService;

public class SocialMediaUpdater extends SmartUpdater
{
	private static final String TAG = SocialMediaUpdater.class.getSimpleName();
	
	private String mContentUrl = null;
	private String mModuleMboId = null;
	
	public SocialMediaUpdater(Context context, String contentUrl, String moduleMboId) {
		super(context);
		
		mContentUrl = contentUrl;
		mModuleMboId = moduleMboId;
	}
	
	public void startSocialMediaUpdater(long intervalMillis) {
		Log.d(TAG, "startRssFeedUpdater: intervalMillis=" + intervalMillis);
		
		Intent intent = new Intent(mContext, ContentDownloadService.class);
		intent.putExtra("service_extra1", mContentUrl);
		intent.putExtra("service_extra2", mModuleMboId);
		// This uses the same service and extra keys as the RSS updater, so only the values given
		// at construction differ.
		setPeriodicUpdater(intent, intervalMillis);
	}
}
