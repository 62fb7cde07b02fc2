/*
 * Manages one overlay table per id, named from FLEX_OVERLAY_TABLE_FORMAT, each holding file id,
 * sort order, publish and expiry dates, URL and an active flag. replaceOverlays marks every
 * existing row inactive and then replaces rows with the supplied list. queryOverlayImageTable
 * builds, but does not run, SQL that returns active rows whose date window covers today, ordered
 * by sortOrder.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class FlexOverlayDataTable extends SmartDbTableBase
{
	private static final String FLEX_OVERLAY_TABLE_FORMAT = "FlexOverlay_%s";
	
	public static final String COL_File_ID = "fileID";
	public static final String COL_SortOrder = "sortOrder";
	public static final String COL_PubDate = "pubDate";
	public static final String COL_ExpDate = "expDate";
	public static final String COL_Url = "url";
	public static final String COL_IsActive = "isActive";
	
	private static final ColumnInfo[] COLUMN_INFOS = { 
		new ColumnInfo(COL_File_ID,			"TEXT PRIMARY KEY NOT NULL"), 
		new ColumnInfo(COL_SortOrder,		"INTEGER"), 
		new ColumnInfo(COL_PubDate,			"TEXT"),
		new ColumnInfo(COL_ExpDate,			"TEXT"),
		new ColumnInfo(COL_Url,				"TEXT"),
		new ColumnInfo(COL_IsActive,		"INTEGER")
	};

	/**
	 * For example, aTableId "42" gives "FlexOverlay_42".
	 */
	public static String getTableName(final String aTableId)
	{
		return String.format(FLEX_OVERLAY_TABLE_FORMAT, aTableId);
	}

	/**
	 * Not a singleton; each construction ensures the table for aTableId exists.
	 */
	public FlexOverlayDataTable(Context context, String aTableId)
	{
		super(context);

		createTableIfNotExists(getTableName(aTableId), COLUMN_INFOS);
	}

	/**
	 * Mark the current rows inactive and replace them with the rows supplied.
	 * 
	 * @param aRows - new list of overlay rows.
	 * @return true if the rows were replaced.
	 */
	public boolean replaceOverlays(final ArrayList<ContentValues> aRows)
	{
		// A null or empty list leaves the table untouched and returns false.
		if(aRows != null && aRows.size() > 0)
		{
			// Every row is set to isActive 0 before the replacement, so a row the new list does
			// not re-supply stays inactive and is filtered out by the active check in
			// queryOverlayImageTable.
			resetIntegerColumn(COL_IsActive, 0);
			if(replaceRows(aRows))
			{
				deleteUnusedOverlays();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean resetIntegerColumn(final String aColumn, final int aValue)
	{
		boolean result = false;
		
		// An empty or missing table gets no update and yields false.
		if(!isEmptyOrNotExists())
		{
			// The value is written as a quoted literal, e.g. 0 becomes '0', matching the quoted
			// '1' comparison in the overlay query.
			final String command = String.format("UPDATE %s SET %s = '%d'",
												 mTableName,
												 aColumn,
												 aValue);
			mDatabaseManager.execSQLCommand(command, true);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Build the sql query for the active overlays whose publish window includes today.
	 * @return the query string.
	 */
	public String queryOverlayImageTable()
	{

		// A missing or empty pubDate becomes yesterday and a missing expDate becomes tomorrow, so
		// open-ended rows pass the window check. For example, on 10 March a row with only expDate
		// 12 March checks 9 March to 12 March and is included.
		String queryTable = "Select * " +
							", CASE WHEN " + COL_PubDate + " NOT NULL AND " + COL_PubDate + " <> '' THEN " + COL_PubDate + " ELSE date('now','localtime', '-1 day') END AS checkPubDate" +
							", CASE WHEN " + COL_ExpDate + " NOT NULL AND " + COL_ExpDate + " <> '' THEN " + COL_ExpDate + " ELSE date('now','localtime', '+1 day') END AS checkExpDate";

		queryTable += " FROM " + mTableName +
					  " WHERE " + COL_IsActive + " = '1'" +
					  " AND ( date('now','localtime') BETWEEN date(checkPubDate) AND date(checkExpDate) )" +
					  " ORDER BY " + COL_SortOrder;

		DebugLog.d("Overlay Query", queryTable);
		
		return queryTable;
	}

	private void deleteUnusedOverlays()
	{
	} 
}
