package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

/**
 * Keeps each item's alert rows and the OS alarms in step: every change cancels the item's alarms,
 * rewrites its rows, then schedules again from the table.
 */
public class CustomAlertManager
{
	private Context mContext;
	private static CustomAlertManager instance;
	private CustomAlertItemsTable mCustomAlertItemTable;

	private CustomAlertManager(Context context)
	{
		mContext = context;

		mCustomAlertItemTable = CustomAlertItemsTable.getInstance(mContext);
	}

	/**
	 * The context of the first call is kept for the life of the instance; later calls ignore their
	 * argument.
	 */
	public static CustomAlertManager getInstance(Context context)
	{
		if (instance == null)
			instance = new CustomAlertManager(context);

		return instance;
	}

	public boolean isActiveAlert(String mboId, String guid)
	{
		return mCustomAlertItemTable.isActiveAlert(mboId, guid);
	}

	/**
	 * Returns null, not an empty list, when the table has no rows at all, so callers must check
	 * for null.
	 */
	private ArrayList<ContentValues> getCurrentAlerts(String mboId)
	{
		ArrayList<ContentValues> currentAlerts = null;

		if (!mCustomAlertItemTable.isEmpty())
		{
			// get all of the alerts that may exist for this item
			String selArgs[] = new String[1];
			selArgs[0] = mboId;
			currentAlerts = mCustomAlertItemTable.getContentValuesByColumn("MboId", selArgs, null);
		}

		return currentAlerts;
	}

	private void cancelAlerts(ArrayList<ContentValues> currentAlerts)
	{
		// cancel all the current alerts
		if (currentAlerts != null)
		{
			CustomAlertMessage currentAlert = null;
			// Each row is rebuilt into a message so the updater creates an intent with the same
			// alert id category used when the alarm was set.
			for (ContentValues alertItem : currentAlerts)
			{
				 currentAlert = new CustomAlertMessage(alertItem);
				 cancelAlert(currentAlert);
			}
		}
	}

	private void cancelAlert(CustomAlertMessage alert)
	{
		CustomAlertUpdater updater = new CustomAlertUpdater(mContext, alert);
		updater.cancelCustomAlert();
	}

	/**
	 * Only rows whose trigger time is still ahead get an alarm; past rows stay in the table.
	 */
	private void setAlertsFromAlertItemTable(String mboId)
	{
		ArrayList<ContentValues> contentValues = getCurrentAlerts(mboId);
		if (contentValues != null)
		{
			CustomAlertMessage currentAlert;
			for (ContentValues alertItem : contentValues)
			{
				currentAlert = new CustomAlertMessage(alertItem);
				CustomAlertUpdater updater = new CustomAlertUpdater(mContext, currentAlert);
				updater.setCustomAlert();
			}
		}
	}

	// for automatic alerts, replaces all alerts of the item with a
	// new set based on the current set of events.
	public void updateAutoAlerts(ArrayList<CustomAlertMessage> alertMessages)
	{
		if (AppUtility.isValidArrayList(alertMessages))
		{
			// Every message in the list is taken to belong to the first message's item.
			String mboId = alertMessages.get(0).mMboId;

			// cancel all the current alerts
			ArrayList<ContentValues> currentAlerts = getCurrentAlerts(mboId);
			// Cancel before deleting, since the alarms are found through the rows about to be
			// removed.
			cancelAlerts(currentAlerts);

			//First, delete all the alert records from the databsae for this type of item
			String selArgs[] = new String[1];
			selArgs[0] = mboId;
			// Removes every row of the item, whatever its guid.
			mCustomAlertItemTable.deleteSelection("MboId", selArgs);

			//Now re-insert new alerts into database for this item:
			mCustomAlertItemTable.insertAlerts(alertMessages);

			//Finally, get all of the alerts from the database and set them with the OS
			setAlertsFromAlertItemTable(mboId);
		}
	}

	public void addManualAlerts(ArrayList<CustomAlertMessage> alertMessages, String mboId, String guid, boolean replaceAll)
	{
		if (alertMessages != null && alertMessages.size() >0)
		{
			ArrayList<ContentValues> currentAlerts = getCurrentAlerts(mboId);
			// All alarms of the item are cancelled even when only one guid's rows are replaced;
			// the final reschedule restores the rows that remain.
			cancelAlerts(currentAlerts);

			//First, delete all the alert records from the databsae for this type of item
			//See if replace all is true (delete all alerts for item)
			if (replaceAll)
			{
				mCustomAlertItemTable.deleteAlertRecords(mboId);
			}
			else
			{
				//Just delete the alerts for this item only.
				mCustomAlertItemTable.deleteAlertRecords(mboId, guid);
			}

			//Now re-insert new alerts into database for this item:
			mCustomAlertItemTable.insertAlerts(alertMessages);

			//Finally, get all of the alerts from the database and set them with the OS
			setAlertsFromAlertItemTable(mboId);
		}
	}

	/**
	 * Same cancel, delete, reschedule order for one guid; other guids' alarms are set again from
	 * the table.
	 */
	public void deleteManualAlerts(String mboId, String guid)
	{
		ArrayList<ContentValues> currentAlerts = getCurrentAlerts(mboId);
		cancelAlerts(currentAlerts);

		mCustomAlertItemTable.deleteAlertRecords(mboId, guid);

		//Finally, get all of the alerts from the database and set them with the OS
		setAlertsFromAlertItemTable(mboId);
	}
}
