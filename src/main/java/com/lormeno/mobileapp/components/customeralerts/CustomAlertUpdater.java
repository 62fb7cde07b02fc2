/*
 * Builds an intent aimed at CustomAlertNotifyService for one alert, carrying its id, item id,
 * record id, text and icon. setCustomAlert passes that intent to the SmartUpdater one-time
 * scheduler with the trigger time, and cancelCustomAlert passes it to cancelUpdater.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.updaters.SmartUpdater;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomAlertUpdater extends SmartUpdater
{
	private static final String KEY_ALERT_ICON		= "key_alert_icon";
	private static final String KEY_ALERT_GUID = "key_alert_guid";
	private static final String KEY_ALERT_MBOID = "key_alert_mboid";

	public static final String KEY_ALERT_TITLE = "key_alert_title";
	public static final String KEY_ALERT_MSG = "key_alert_msg";
	public static final String KEY_ALERT_ID = "key_alert_id";

	private static final int DEF_ALERT_ICON = R.drawable.ic_alert_on;

	private long	mAlarmTimeMillis;
	private Intent	mAlertIntent;

	CustomAlertUpdater(Context context, CustomAlertMessage alertMessage)
	{
		super(context);

		// The trigger time is in epoch seconds and is multiplied by 1000 to compare with
		// System.currentTimeMillis.
		mAlarmTimeMillis = alertMessage.mTriggerTimeSecs * 1000; //Converting to milis
		mAlertIntent     = new Intent(mContext, CustomAlertNotifyService.class);

		// The alert id becomes the intent category, so intents for different alerts do not compare
		// equal under Intent.filterEquals, which ignores extras, while a later updater for the
		// same id rebuilds an intent that does compare equal.
		String intentCategory = "" + alertMessage.mAlertId;
		mAlertIntent     = mAlertIntent.addCategory(intentCategory);

		mAlertIntent.putExtra(	      "service_request", "set_alert_notification");
		mAlertIntent.putExtra(          KEY_ALERT_ID, alertMessage.mAlertId);
		mAlertIntent.putExtra(        KEY_ALERT_MBOID, alertMessage.mMboId);
		mAlertIntent.putExtra(        KEY_ALERT_GUID, alertMessage.mGuid);
		// The formatted text is sent as both title and message.
		mAlertIntent.putExtra(       KEY_ALERT_TITLE, alertMessage.mFormattedMsg);
		mAlertIntent.putExtra( 	       KEY_ALERT_MSG, alertMessage.mFormattedMsg);
		mAlertIntent.putExtra(        KEY_ALERT_ICON, DEF_ALERT_ICON);

		DebugLog.d("CustomAlertUpdater: msg=" + alertMessage.mFormattedMsg + ", alertId=" + mAlertIntent.getIntExtra(KEY_ALERT_ID, -1));
	}

	void setCustomAlert()
	{
		long currentTimeMillis = System.currentTimeMillis();
		long gapInMillis = (mAlarmTimeMillis - currentTimeMillis);

		DebugLog.d("setCustomAlert: gapSec=" + gapInMillis / 1000 + ", alertId=" + mAlertIntent.getIntExtra(KEY_ALERT_ID, -1));
		DebugLog.d("setCustomAlert: mAlartmTimeMillis=" + mAlarmTimeMillis + ", nowMillis=" + currentTimeMillis);

		//Only set if the alarm time is still in the future.
		if (currentTimeMillis < mAlarmTimeMillis)
			setOneTimeUpdater(mAlertIntent, mAlarmTimeMillis);
		else
			DebugLog.d("setCustomAlert: Ignored");
	}

	void cancelCustomAlert()
	{
		DebugLog.d("cancelCustomAlert: alertId=" + mAlertIntent.getIntExtra(KEY_ALERT_ID, -1));

		cancelUpdater(mAlertIntent);
	}
}
