package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.customeralerts.CustomAlertMessage;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * 
 *         Used to hold Custom Alert items. An MboId can have multiple entries, each with its own sysid.
 * 
 */
public class CustomAlertItemsTable extends SmartDbTableBase
{
	/**
	 * One MboId can have many rows, told apart by SysId. ID is autoincremented and never supplied
	 * by callers.
	 */
	private final static String CUSTOM_ALERT_ITEMS_TABLE = "CustomAlertItems";

	// Column names for the table
	public static final String COL_ID = "ID";
	public static final String COL_MboId = "MboId";
	public static final String COL_SysId = "SysId";
	public static final String COL_DateTimeField = "DateTimeField";
	public static final String COL_FormattedMessage = "FormattedMessage";
	public static final String COL_AndroidAlertId = "AndroidAlertId";

	private static final ColumnInfo[] COLUMN_INFOS = { new ColumnInfo(COL_ID,					"INTEGER PRIMARY KEY AUTOINCREMENT"), 
													   new ColumnInfo(COL_MboId, 				"TEXT"),
													   new ColumnInfo(COL_SysId, 				"TEXT"), 
													   new ColumnInfo(COL_DateTimeField,		"NUMERIC"), 
													   new ColumnInfo(COL_FormattedMessage, 	"TEXT"), 
													   new ColumnInfo(COL_AndroidAlertId, 		"NUMERIC") };

	private static CustomAlertItemsTable self = null;

	/**
	 * Only creates the table when missing, so alerts persist across instances and launches.
	 */
	private CustomAlertItemsTable(final Context aContext)
	{
		super(aContext);

		createTableIfNotExists(CUSTOM_ALERT_ITEMS_TABLE, COLUMN_INFOS);
	}

	public static CustomAlertItemsTable getInstance(final Context aContext)
	{
		if (self == null)
			self = new CustomAlertItemsTable(aContext);

		return self;
	}

	/**
	 * Escapes single quotes so the value can be used inside a quoted SQL literal.
	 */
	private static String escapeSql(final String aValue)
	{
		// Doubles each single quote, so "O'Neil" becomes "O''Neil". String.valueOf turns null into
		// the text "null", which is then matched literally.
		return String.valueOf(aValue).replace("'", "''");
	}

	/**
	 * Inserts a record for the inputed customAlertMessage into the database.
	 * @param aCustomAlertMessage
	 *            This object contains the values that will be inserted into the Database for retrieval later.
	 */
	public long insertAlert(final CustomAlertMessage aCustomAlertMessage)
	{
		final ContentValues values = new ContentValues();

		values.put(COL_MboId, aCustomAlertMessage.mMboId);
		values.put(COL_SysId, aCustomAlertMessage.mGuid);
		// Trigger time is in seconds, stored in a NUMERIC column.
		values.put(COL_DateTimeField, aCustomAlertMessage.mTriggerTimeSecs);
		values.put(COL_FormattedMessage, aCustomAlertMessage.mFormattedMsg);
		values.put(COL_AndroidAlertId, aCustomAlertMessage.mAlertId);

		return insertRow(values);
	}

	/**
	 * Insert all custom alert entries into the database table.
	 * 
	 * @param aCustomAlertMessageAL
	 *            List of records to insert into the table.
	 */
	public long insertAlerts(final ArrayList<CustomAlertMessage> aCustomAlertMessageAL)
	{
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();

		for (CustomAlertMessage alert : aCustomAlertMessageAL)
		{
			ContentValues values = new ContentValues();
			values.put(COL_MboId, alert.mMboId);
			values.put(COL_SysId, alert.mGuid);
			values.put(COL_DateTimeField, alert.mTriggerTimeSecs);
			values.put(COL_FormattedMessage, alert.mFormattedMsg);
			values.put(COL_AndroidAlertId, alert.mAlertId);
			cvs.add(values);
		}

		return insertRows(cvs);
	}

	/**
	 * Delete an alert item from the custom alerts table.
	 */
	public void deleteAlertRecords(final String aMboId, final String aGuid)
	{
		// A row is deleted only when both the MboId and the SysId match.
		final String command = "DELETE FROM " + mTableName + " WHERE " + COL_MboId + " = '" + escapeSql(aMboId) + "' AND " + COL_SysId + "= '" + escapeSql(aGuid) + "';";

		mDatabaseManager.execSQLCommand(command, true);
	}

	/**
	 * Delete all alert items corresponding with this mbo id.
	 */
	public void deleteAlertRecords(final String aMboId)
	{
		final String command = "DELETE FROM " + mTableName + " WHERE " + COL_MboId + " = '" + escapeSql(aMboId) + "'";

		mDatabaseManager.execSQLCommand(command, true);
	}

	/**
	 * For a given mboid and sysId, returns true if they both exist in the database.
	 */
	public boolean isActiveAlert(final String aMboId, final String aGuid)
	{
		// True when at least one row matches both values. A null result counts as inactive.
		boolean isActive = false;

		final String activeQuery = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'", CUSTOM_ALERT_ITEMS_TABLE, COL_MboId, escapeSql(aMboId), COL_SysId, escapeSql(aGuid));
		final ArrayList<ContentValues> contentValuesAL = mDatabaseManager.rawQueryTable(activeQuery);

		if (contentValuesAL != null)
			if (contentValuesAL.size() > 0)
				isActive = true;

		return isActive;
	}

	/**
	 * Uses the same match as isActiveAlert but returns the matching rows themselves.
	 */
	public ArrayList<ContentValues> getAlertItems(final String aMboId, final String aSysId)
	{
		ArrayList<ContentValues> dataAL = null;

		final String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'", mTableName, COL_MboId, escapeSql(aMboId), COL_SysId,	escapeSql(aSysId));

		dataAL = mDatabaseManager.rawQueryTable(query);

		return dataAL;
	}
}
