/*
 * Receives Gimbal callbacks and routes them. Enable, disable, and place visit start and end go to
 * CellforceManager, which exists only when Cellforce is enabled in the app credentials.
 * Communications become in-app alerts, but one that is a duplicate of the last shown communication
 * has its notification passed to delayCancelNotification and is counted instead. Tapping a
 * communication notification opens SmartModuleActivity only when no activity is in the foreground.
 * Place and beacon sightings are accepted but not acted on.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.managers.PresentNotification;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalCallbackManager extends PresentNotification implements GimbalInterface
{
	private static final String GIMBAL_PLACE_BEACON = "GIMBAL_PLACE_BEACON";
	private static final String GIMBAL_PLACE_FENCE = "GIMBAL_PLACE_FENCE";

	/**
	 * Null when Cellforce is disabled; every method that uses it checks for null first.
	 */
	private CellforceManager mCellFroceMgr;
	/**
	 * The number of duplicates blocked since mDebugLastPushData was stored; it is reset to 0
	 * whenever a new communication goes through.
	 */
	private int mDebugDupPushCount;
	/**
	 * The last communication let through; duplicates are checked against it alone.
	 */
	private GimbalCommData mDebugLastPushData;

	// Public ---------------------------------------------------------------------

	public GimbalCallbackManager(Context context)
	{
		super(context);
		// Could be gimbal is not used
		if(SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
			mCellFroceMgr = CellforceManager.getInstance(context);
		}
	}

	@Override
	public synchronized void onGimbalEnabled()
	{
		if (mCellFroceMgr != null)
		{
			mCellFroceMgr.onGimbalEnabled();
		}
	}

	@Override
	public synchronized void onGimbalDisabled()
	{
		if (mCellFroceMgr != null)
		{
			mCellFroceMgr.onGimbalDisabled();
		}
	}

	@Override
	public Notification.Builder onPrepareCommunication(GimbalCommData commData, int notifyId)
	{
		// Could be disabled
		boolean gimbalActive = GimbalUtils.shouldGimbalActive(mContext);
		DebugLog.d("push=" + commData.mGimbalPush, "title=" + commData.mName, "notifyId=" + notifyId);
		// When Gimbal should not be active, the communication is neither shown nor cancelled here.
		// Push and non-push communications take the same path.
		if (gimbalActive)
		{
			if (commData.mGimbalPush)
			{
				blockDuplicateOrShowGimbalNotifyAlert(commData, notifyId);
			}
			else
			{
				blockDuplicateOrShowGimbalNotifyAlert(commData, notifyId);
			}
		}
		// Always returns null, so no notification builder is supplied from here, and display is
		// left to the alert path.
		return null;
	}

	/**
	 * Cancels a push that duplicates the last one, otherwise shows it as an alert.
	 *
	 * @param commData
	 *            data to push
	 * @param notifyId
	 *            the unique id to cancel the notification
	 */
	private void blockDuplicateOrShowGimbalNotifyAlert(final GimbalCommData commData, int notifyId)
	{
		// for debug
		if (mDebugLastPushData != null && mDebugLastPushData.isDuplicate(commData))
		{
			// Logs the running duplicate count and the absolute gap between the two delivery
			// dates.
			DebugLog.d("mDebugDupPushCount=" + mDebugDupPushCount, "interval=" + Math.abs(commData.mDeliveryDate - mDebugLastPushData.mDeliveryDate));
			delayCancelNotification(notifyId);
			mDebugDupPushCount++;
			return;
		}
		// Only the most recent communication is compared. For example, the sequence A, A, B, A
		// blocks the second A but shows the third, because by then the last one is B. It is stored
		// even if the alert is not shown, so later duplicates are still blocked.
		mDebugLastPushData = commData;
		mDebugDupPushCount = 0;

		showGimbalNotifyAlert(commData, notifyId);
	}

	@Override
	public void onClickCommunicationNotification(GimbalCommData commData)
	{
		DebugLog.d("appInForeGround=" + PresentNotification.isActivityInForeground());
		// Only launch the module activity when no activity is in the foreground
		if (!PresentNotification.isActivityInForeground())
		{
			Intent intent = new Intent(mContext, SmartModuleActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context, and
			// CLEAR_TASK removes any existing task of the app first.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Without a URL the activity is started plainly, with no action or data.
			if (!TextUtils.isEmpty(commData.mUrl))
			{
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(commData.mUrl));
			}

			mContext.startActivity(intent);
		}
	}

	@Override
	public synchronized void onPlaceVisitStart(GimbalVisitData visitData)
	{
		// A visit start is sent to Cellforce as a fence-at event with the visit id as a string;
		// onPlaceVisitEnd sends the matching fence-left event.
		if (mCellFroceMgr != null)
		{
			if(!GIMBAL_PLACE_BEACON.equals(null) && !GIMBAL_PLACE_FENCE.equals(null))
			{
				mCellFroceMgr.sendLocationEventFenceAt(String.valueOf(visitData.mId));
			}
		}
	}

	@Override
	public synchronized void onPlaceVisitEnd(GimbalVisitData visitData)
	{
		if (mCellFroceMgr != null)
		{
			if(!GIMBAL_PLACE_BEACON.equals(null) && !GIMBAL_PLACE_FENCE.equals(null))
			{
				mCellFroceMgr.sendLocationEventFenceLeft(String.valueOf(visitData.mId));
			}
		}
	}

	@Override
	public synchronized void onPlaceSighting(GimbalSightingData sightingData, GimbalVisitData visitData)
	{
	}

	@Override
	public synchronized void onBeaconSighting(GimbalSightingData sightingData)
	{
	}

	/**
	 * Shows the push as an alert when the app and an activity are in the foreground.
	 *
	 * @param commData
	 *            data to push
	 * @param notifyId
	 *            the unique id to cancel the notification
	 */
	private void showGimbalNotifyAlert(final GimbalCommData commData, int notifyId)
	{
		boolean appInForeground = AppUtility.isAppInForeground();
		DebugLog.d("appInForegd=" + appInForeground);
		// The alert is shown only when the app is in the foreground and an activity is registered.
		// Otherwise nothing happens here, and the notification for notifyId is not cancelled.
		if (appInForeground)
		{
			if(PresentNotification.getActivity() != null)
			{
				// The notification is handed to delayCancelNotification before the same title,
				// description and URL are shown as an in-app alert.
				delayCancelNotification(notifyId);
				showNotificationAlert(commData.mName, commData.mDescription, commData.mUrl, notifyId);
			}
		}
	}
}
