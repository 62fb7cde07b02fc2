/*
 * Holds one alert: the item id, a record id, a trigger time in epoch seconds, the display text and
 * an integer alert id, built from a stored row's ContentValues or from explicit values.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.util.Log;

public class CustomAlertMessage
{
	private static final String TAG = "CustomAlertMessage";

	public int mAlertId = 0;
	public String mMboId = null;
	public String mGuid = null;
	public long mTriggerTimeSecs = 0;
	public String mFormattedMsg = null;

	/**
	 * DateTimeField and AndroidAlertId must be present and non-null, because their boxed values
	 * are unboxed into the long and int fields.
	 */
	public CustomAlertMessage(ContentValues cv)
	{
		mMboId = cv.getAsString("MboId");
		mGuid = cv.getAsString("SysId");
		mTriggerTimeSecs = cv.getAsLong("DateTimeField");
		mFormattedMsg = cv.getAsString("FormattedMessage");
		mAlertId = cv.getAsInteger("AndroidAlertId");
	}

	public CustomAlertMessage(String mboId, String guid, String formattedMsg, long triggerTimeSecs, int alertId)
	{
		this.mMboId = mboId;
		this.mGuid = guid;
		this.mTriggerTimeSecs = triggerTimeSecs;
		this.mFormattedMsg = formattedMsg;
		this.mAlertId = alertId;
	}

	public void logd()
	{
		Log.d(TAG, "logd: mMboId=" + mMboId + ", mGuid=" + mGuid + ", mAlarmTimeSecs=" + mTriggerTimeSecs + ", mFormattedMsg=" + mFormattedMsg + ", mAlertId=" + mAlertId);
	}
}
