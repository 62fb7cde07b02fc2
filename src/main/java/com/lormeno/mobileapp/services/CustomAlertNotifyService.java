/*
 * Runs custom-alert work on a background intent service. The static helpers put a request string,
 * plus an optional module id and item guid, into an Intent. doIntentServiceJob then dispatches on
 * that string. Add and schedule requests read the module's rows (ListDataTable for plain modules,
 * FlexModuleDataTable for DCM ones), use the date/time and event-name fields named in
 * CustomAlertPrefs, turn the rows into CustomAlertMessage objects through ModuleCustomAlerts, and
 * hand them to the CustomAlertManager singleton. Delete requests go straight to the manager. Only
 * manual add, schedule and delete requests end with an "alert_broadcast" broadcast.
 */
package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertMessage;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.customeralerts.ModuleCustomAlerts;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class CustomAlertNotifyService extends SmartIntentServiceBase {
	/**
	 * Notification id used when the intent carries no "key_alert_id" extra.
	 */
	private static final int DEFAULT_ALERT_ID = 1;
	/**
	 * Extra keys written by startAlertService and read back in doIntentServiceJob.
	 * startAlertService leaves them out when the value is empty, so the reads then return null.
	 */
	private static final String KEY_ALERT_MBOID = "alert_mboid";
	private static final String KEY_ALERT_GUID = "alert_guid";
	/**
	 * Values of the "service_request" extra. Each static helper below picks one of them.
	 * SET_ALERT_NOTIFICATION has no helper in this class.
	 */
	public static final String SET_ALERT_NOTIFICATION = "set_alert_notification";
	public static final String SCHEDULE_AUTO_ALERTS = "schedule_auto_alerts";
	public static final String SCHEDULE_DCM_AUTO_ALERTS = "schedule_dcm_auto_alerts";
	public static final String SCHEDULE_MANUAL_ALERTS = "schedule_manual_alerts";
	public static final String ADD_MANUAL_ALERT = "add_manual_alert";
	public static final String DEL_MANUAL_ALERT = "del_manual_alert";
	public static final String SCHEDULE_DCM_MANUAL_ALERTS = "schedule_dcm_manual_alerts";
	public static final String ADD_DCM_MANUAL_ALERT = "add_dcm_manual_alert";
	public static final String DEL_DCM_MANUAL_ALERT = "del_dcm_manual_alert";

	@Override
	protected void doIntentServiceJob(Intent intent) {
		// A null intent does nothing, not even a broadcast.
		if (intent != null) {
			String httpRequest = intent.getStringExtra("service_request");
			DebugLog.d("doIntentServiceJob: httpRequest=" + httpRequest);
			// Starts true. Branches that do not change the manual alert list clear it, so only the
			// four manual add, schedule and delete branches broadcast.
			boolean sendAlertBroadcast = true;
			if (SET_ALERT_NOTIFICATION.equals(httpRequest)) {
				String alertTitle = intent.getStringExtra("key_alert_title");
				String alertMsg = intent.getStringExtra("key_alert_msg");
				int alertId = intent.getIntExtra("key_alert_id", DEFAULT_ALERT_ID);
				DebugLog.d("doIntentServiceJob: alertId=" + alertId);
				//show the notification
				NotificationUtility.showNotification(getApplicationContext(), alertId, alertTitle, alertMsg, "", true,
						SmartApplicationImpl.class);
				sendAlertBroadcast = false;
			}
			else if (SCHEDULE_AUTO_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				processAutoAlerts(mboId);
				sendAlertBroadcast = false;
			}
			else if (SCHEDULE_DCM_AUTO_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				processDCMAutoAlerts(mboId);
				sendAlertBroadcast = false;
			}
			else if (ADD_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processAddManualAlert(mboId, guid);
			}
			else if (DEL_MANUAL_ALERT.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteManualAlert(mboId, guid);
			}

			else if (ADD_DCM_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_DCM_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processAddDCMManualAlert(mboId, guid);
			}
			else if (DEL_DCM_MANUAL_ALERT.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteDCMManualAlert(mboId, guid);
			}
			else {
				// Unknown requests, and a missing request extra (null never equals a constant),
				// also send no broadcast.
				sendAlertBroadcast = false;
			}
			if (sendAlertBroadcast) {
				//notify alert is updated
				Intent broadcast = new Intent();
				broadcast.setAction("alert_broadcast");
				sendBroadcast(broadcast);
			}
		}
	}

	/**
	 * Reads the module's config row by "mboid" and returns its "dataType" value. When there are
	 * several matches, the first one is used. Returns null when no row matches.
	 */
	private String getModuleType(String mboId) {
		String moduleType = null;
		//get the module type
		ConfigJsonModulesTable configJsonModulesTable = ConfigJsonModulesTable.getInstance(mApplication);
		ArrayList<ContentValues> moduleConfigJsonAL = configJsonModulesTable.getContentValuesByColumn("mboid",
				new String[]{mboId}, null);
		if (moduleConfigJsonAL != null && moduleConfigJsonAL.size() > 0) {
			ContentValues configValues = moduleConfigJsonAL.get(0);
			moduleType = configValues.getAsString("dataType");
		}
		return moduleType;
	}

	/**
	 * Builds auto alerts for a plain module. An empty list table only logs. Otherwise the rows are
	 * fetched with a null guid, and the false flag tells ModuleCustomAlerts this is the non-DCM
	 * path. Unlike the manual whole-module path, no alert-off filtering is applied.
	 */
	private void processAutoAlerts(String mboId) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAutoAlerts: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		}
		else {
			String moduleType = getModuleType(mboId);

			CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = customAlertPrefs.getDateTimeField();
			String eventNameField = customAlertPrefs.getEventNameField();
			//get the list data for the alert
			ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
			DebugLog.d("processAutoAlerts: mMboId=" + mboId + ", moduleType=" + moduleType + ", dateTimeField=" + dateTimeField +
					", eventNameField=" + eventNameField + ", alertValuesAL size: " + (alertValuesAL == null ? -1 : alertValuesAL.size()));
			// The manager is called only when there is at least one row.
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				ModuleCustomAlerts customAlert = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlert.getCustomAlertMsgs();
				DebugLog.d("processAutoAlerts: alertMessageAL size=" + (alertMessageAL == null ? -1 : alertMessageAL.size()));
				CustomAlertManager.getInstance(mApplication).updateAutoAlerts(alertMessageAL);
			}
		}
	}


	/**
	 * DCM counterpart of processAutoAlerts. It reads FlexModuleDataTable, passes true to
	 * ModuleCustomAlerts, and checks the list with AppUtility.isValidArrayList instead of an
	 * explicit null and size test.
	 */
	private void processDCMAutoAlerts(String mboId) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("empty table: " + flexModuleDataTable.getTableName());
		}
		else {
			CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = customAlertPrefs.getDateTimeField();
			String eventNameField = customAlertPrefs.getEventNameField();
			//get the list data for the alert
			ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
			DebugLog.d("mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField +
					", alertValuesAL size: " + (alertValuesAL == null ? -1 : alertValuesAL.size()));
			if (AppUtility.isValidArrayList(alertValuesAL)) {
				ModuleCustomAlerts customAlert = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlert.getCustomAlertMsgs();
				DebugLog.d("processDCMAutoAlerts: alertMessageAL size=" + (alertMessageAL == null ? -1 : alertMessageAL.size()));
				CustomAlertManager.getInstance(mApplication).updateAutoAlerts(alertMessageAL);
			}
		}
	}

	/**
	 * With a guid, only that item's rows are fetched and sent to addManualAlerts. With a null guid
	 * (the schedule request), the whole module is fetched, trimmed by removeAlertOffItems, and
	 * flagged wholeModule. An empty list table stops everything before any query.
	 */
	private void processAddManualAlert(String mboId, String guid) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAddManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		}
		else {
			CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = customAlertPrefs.getDateTimeField();
			String eventNameField = customAlertPrefs.getEventNameField();
			//get the list data for the alert
			ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
			//check for unselected items that are meant to be Alerted Off
			boolean wholeModule = false;
			// Example: CustomAlertItemsTable holds SysIds A and B for this mboId, and the module
			// rows have guids A, B and C. C is dropped, so alerts are built only for A and B.
			if (guid == null) {
				removeAlertOffItems(mboId, alertValuesAL, false);
				wholeModule = true;
			}
			DebugLog.d("processAutoAlerts: mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField +
					", alertValuesAL size: " + (alertValuesAL == null ? -1 : alertValuesAL.size()) + ", guid=" + guid);
			// When filtering leaves nothing, addManualAlerts is not called at all.
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				ModuleCustomAlerts customAlert = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlert.getCustomAlertMsgs();
				DebugLog.d("processAutoAlerts: alertMessageAL size=" + (alertMessageAL == null ? -1 : alertMessageAL.size()));
				CustomAlertManager.getInstance(mApplication).addManualAlerts(alertMessageAL, mboId, guid, wholeModule);
			}
		}
	}

	/**
	 * Deletion happens only when the module's list table has rows. guid is null when the caller's
	 * guid was empty, and it is passed to deleteManualAlerts unchanged.
	 */
	private void processDeleteManualAlert(String mboId, String guid) {
		SmartDbTableBase listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processDeleteManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		}
		else {
			//delete the alert
			CustomAlertManager.getInstance(mApplication).deleteManualAlerts(mboId, guid);
		}
	}


	/**
	 * DCM counterpart of processAddManualAlert. Rows come from FlexModuleDataTable, and the true
	 * flag makes removeAlertOffItems read the "GUID" column.
	 */
	private void processAddDCMManualAlert(String mboId, String guid) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processAddDCMManualAlert: empty table: " + flexModuleDataTable.getTableName());
		}
		else {
			CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = customAlertPrefs.getDateTimeField();
			String eventNameField = customAlertPrefs.getEventNameField();
			//get the list data for the alert
			ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
			//check for unselected items that are meant to be Alerted Off
			boolean wholeModule = false;
			if (guid == null) {
				removeAlertOffItems(mboId, alertValuesAL, true);
				wholeModule = true;
			}
			DebugLog.d("processAddDCMManualAlert: mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField +
					", alertValuesAL size: " + (alertValuesAL == null ? -1 : alertValuesAL.size()));
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				ModuleCustomAlerts customAlert = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlert.getCustomAlertMsgs();
				DebugLog.d("processAddDCMManualAlert: alertMessageAL size=" + (alertMessageAL == null ? -1 : alertMessageAL.size()));
				CustomAlertManager.getInstance(mApplication).addManualAlerts(alertMessageAL, mboId, guid, wholeModule);
			}
		}
	}

	/**
	 * Same guard as processDeleteManualAlert, but the emptiness check is on the module's
	 * FlexModuleDataTable.
	 */
	private void processDeleteDCMManualAlert(String mboId, String guid) {
		SmartDbTableBase flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processDeleteDCMManualAlert: mboId=" + mboId + ", empty table: " + flexModuleDataTable.getTableName());
		}
		else {
			//delete the alert
			CustomAlertManager.getInstance(mApplication).deleteManualAlerts(mboId, guid);
		}
	}

	/**
	 * Keeps only alert rows whose "guid" appears as an "item_guid" in the module's USILDataTable.
	 * An empty table clears the list. A non-empty table whose query returns no rows leaves the
	 * list untouched.
	 */
	private void removeUnselectedItems(String mboId, ArrayList<ContentValues> alertValuesAL) {
		SmartDbTableBase uSILDataTable = new USILDataTable(mApplication, mboId);
		if (uSILDataTable.isEmpty()) {
			alertValuesAL.clear();
		}
		else {
			ArrayList<ContentValues> contentValuesAL = uSILDataTable.getContentValues(new String[]{"item_guid"},
					null, null, null);
			if (contentValuesAL != null && contentValuesAL.size() > 0) {
				ArrayList<String> guidAL = new ArrayList<String>();
				for (ContentValues contentValues : contentValuesAL) {
					guidAL.add(contentValues.getAsString("item_guid"));
				}
				// Walks backwards so that remove(i) only shifts items that have already been
				// checked.
				for (int i = alertValuesAL.size() - 1; i >= 0; i--) {
					ContentValues alertValues = alertValuesAL.get(i);
					if (!guidAL.contains(alertValues.getAsString("guid"))) {
						//remove it from alert list
						alertValuesAL.remove(i);
					}
				}
			}
		}
		DebugLog.d("removeUnselectedItems: alertValuesAL size=" + (alertValuesAL == null ? -1 : alertValuesAL.size()));
	}

	//remove those items that have their alerts turned off
	private void removeAlertOffItems(String mboId, ArrayList<ContentValues> alertValuesAL, boolean isDCM) {
		// Precondition: alertValuesAL is non-null, since every path clears or indexes it. Rows
		// stay only if their guid is recorded as a SysId for this mboId in CustomAlertItemsTable,
		// which means their alert is switched on.
		SmartDbTableBase customAlertItemsTable = CustomAlertItemsTable.getInstance(mApplication);
		// With no alert records at all, nothing in the module is alerted.
		if (customAlertItemsTable.isEmpty()) {
			alertValuesAL.clear();
		}
		else {
			String columns[] = new String[]{"SysId"};
			String selectionKey = "MboId";
			String selectionArgs[] = new String[]{mboId};
			// Fetches only the SysId column of rows whose MboId matches, using a selection that
			// DatabaseUtilities builds from the key and arguments.
			ArrayList<ContentValues> scheduledItemsValuesAL = customAlertItemsTable.getContentValues(columns,
					DatabaseUtilities.formQuerySelection(selectionKey, selectionArgs), selectionArgs, null);
			DebugLog.d("removeAlertOffItems: scheduledItemsValuesAL size=" + (scheduledItemsValuesAL == null ? -1 : scheduledItemsValuesAL.size()));
			if (scheduledItemsValuesAL != null && scheduledItemsValuesAL.size() > 0) {
				ArrayList<String> scheduledGuidArr = new ArrayList<String>();
				for (ContentValues contentValues : scheduledItemsValuesAL) {
					scheduledGuidArr.add(contentValues.getAsString("SysId"));
				}
				DebugLog.d("removeAlertOffItems: scheduledGuidArr size=" + scheduledGuidArr.size());
				// Backwards walk, so removals do not skip the next item.
				for (int i = alertValuesAL.size() - 1; i >= 0; i--) {
					ContentValues alertValues = alertValuesAL.get(i);
					String itemSysId;
					// DCM rows key their id as "GUID" and list rows as "guid", so the wrong flag
					// would remove every row.
					if (isDCM) {
						itemSysId = alertValues.getAsString("GUID");
					}
					else {
						itemSysId = alertValues.getAsString("guid");
					}
					if (!scheduledGuidArr.contains(itemSysId)) {
						//remove it from alert list
						alertValuesAL.remove(i);
					}
				}
			}
			else {
				// The table has records, but none for this module, so every item counts as alerted
				// off.
				alertValuesAL.clear();
			}
		}
		DebugLog.d("removeAlertOffItems: alertValuesAL size=" + alertValuesAL.size());
	}

	/**
	 * Queues a whole-module auto-alert rebuild, with no guid, on the list or DCM path chosen by
	 * isDCM.
	 */
	public static void scheduleAutoAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", isDCM=" + isDCM);
		String httpRequest;
		if (isDCM) {
			httpRequest = SCHEDULE_DCM_AUTO_ALERTS;
		}
		else {
			httpRequest = SCHEDULE_AUTO_ALERTS;
		}
		startAlertService(context, httpRequest, mboId, null);
	}

	/**
	 * Queues a whole-module manual schedule. Because the guid is null, the service filters out
	 * alerted-off items.
	 */
	public static void scheduleManualAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", isDCM=" + isDCM);
		String httpRequest;
		if (isDCM) {
			httpRequest = SCHEDULE_DCM_MANUAL_ALERTS;
		}
		else {
			httpRequest = SCHEDULE_MANUAL_ALERTS;
		}
		startAlertService(context, httpRequest, mboId, null);
	}

	/**
	 * Queues manual alerts for a single item. If guid is empty it is dropped from the intent, and
	 * the service then behaves like a whole-module schedule.
	 */
	public static void addManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		String httpRequest;
		if (isDCM) {
			httpRequest = ADD_DCM_MANUAL_ALERT;
		}
		else {
			httpRequest = ADD_MANUAL_ALERT;
		}
		startAlertService(context, httpRequest, mboId, guid);
	}

	/**
	 * Queues deletion of manual alerts for the item identified by mboId and guid.
	 */
	public static void deleteManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		String httpRequest;
		if (isDCM) {
			httpRequest = DEL_DCM_MANUAL_ALERT;
		}
		else {
			httpRequest = DEL_MANUAL_ALERT;
		}
		startAlertService(context, httpRequest, mboId, guid);
	}

	/**
	 * Empty mboId or guid values are left out of the intent rather than stored as empty strings.
	 * Work runs later on the service, so callers get no result here, only the "alert_broadcast"
	 * broadcast for manual requests.
	 */
	static private void startAlertService(Context context, String httpRequest, String mboId, String guid) {
		Intent intent = new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", httpRequest);
		if (!TextUtils.isEmpty(mboId)) {
			intent.putExtra(CustomAlertNotifyService.KEY_ALERT_MBOID, mboId);
		}
		if (!TextUtils.isEmpty(guid)) {
			intent.putExtra(CustomAlertNotifyService.KEY_ALERT_GUID, guid);
		}
		context.startService(intent);
	}

}
