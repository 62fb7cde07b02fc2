/*
 * Keeps a per-module SQLite table, named from the module id, that holds incoming item rows along
 * with a fixed set of MAF bookkeeping columns, an autoincrement ID and the module's own field
 * columns. createTableIfNotExists either builds the table from the configured fields or, if the
 * table exists, rebuilds mFieldsColInfoAL from the live column names and adds any missing field
 * columns. Column checks compare against that list, so this step has to run before them. Content
 * enters through storeDCMContentsToDataTable, which either replaces all rows in one transaction or
 * updates rows by GUID and inserts the rest. Local deletes and edits set the SendToServer and
 * SentToServer flags that getNeedToSyncRows reads and the processSync methods clear. The static
 * dcmFullQueryListDataTable only builds SQL text for item lists, from active and visible flags,
 * bookmarks, keyword and classification filters, a date window, sort order and a limit.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;

/**
 * Extends ListDataTable and uses its mDatabaseManager, mTableName and mTableColumns. The
 * constructor sets mTableName only after the superclass constructor has run.
 */
public class FlexModuleDataTable extends ListDataTable {

    public static final String COL_CLASSIFICATION = "classification";
    public static final String COL_EXPIRE = "ExpirationDate";
    public static final String COL_GUID = "GUID";
    public static final String COL_ID = "ID";
    public static final String COL_KEYWORD = "keyword";
    public static final String COL_MAF_CreatedBy = "MAF_CreatedBy";
    public static final String COL_MAF_CreatedDate = "MAF_CreatedDate";
    public static final String COL_MAF_IsActive = "MAF_IsActive";
    public static final String COL_MAF_IsCreatedOnDevice = "MAF_IsCreatedOnDevice";
    public static final String COL_MAF_IsDeletedOnDevice = "MAF_IsDeletedOnDevice";
    public static final String COL_MAF_IsUpdatedOnDevice = "MAF_IsUpdatedOnDevice";
    public static final String COL_MAF_IsVisible = "MAF_IsVisible";
    public static final String COL_MAF_ModifiedBy = "MAF_ModifiedBy";
    public static final String COL_MAF_ModifiedDate = "MAF_ModifiedDate";
    public static final String COL_MAF_SendToServer = "MAF_SendToServer";
    public static final String COL_MAF_SentToServer = "MAF_SentToServer";
    public static final String COL_PASSWORD = "Password";
    public static final String COL_PUBLISH = "PublishDate";
    public static final String COL_USERNAME = "Username";
    public static final String COL_VIRTUAL_ITEM_ID = "virtualItemId";

    /**
     * Pattern for the per-module table name; getFlexModuleDataTableName fills in the module id.
     */
    private static final String FLEX_MODULE_TABLE_FORMAT = "flex_module_%s";
    private String mMboId;

    /**
     * Bookkeeping columns shared by every flex module table, 15 entries. isStaticColumn matches
     * these names in any letter case. doCreateTable places them after the ID column and before the
     * field columns.
     */
    private final ColumnInfo[] staticCols = new ColumnInfo[] {
		    new ColumnInfo(COL_MAF_CreatedDate, "NUMERIC"),
		    new ColumnInfo(COL_MAF_ModifiedDate, "NUMERIC"),
		    new ColumnInfo(COL_MAF_CreatedBy, "TEXT"),
			new ColumnInfo(COL_MAF_ModifiedBy, "TEXT"),
			new ColumnInfo(COL_MAF_IsActive, "INTEGER"),
			new ColumnInfo(COL_MAF_IsVisible, "INTEGER"),
			new ColumnInfo(COL_MAF_IsCreatedOnDevice, "INTEGER"),
			new ColumnInfo(COL_MAF_IsUpdatedOnDevice, "INTEGER"),
			new ColumnInfo(COL_MAF_IsDeletedOnDevice, "INTEGER"),
			new ColumnInfo(COL_MAF_SendToServer, "INTEGER"),
			new ColumnInfo(COL_MAF_SentToServer, "INTEGER"),
			new ColumnInfo(COL_GUID, "TEXT"),
			new ColumnInfo(COL_VIRTUAL_ITEM_ID, "TEXT"),
			new ColumnInfo(COL_KEYWORD, "TEXT"),
			new ColumnInfo(COL_CLASSIFICATION, "TEXT"),
	};
    
	/**
	 * Module-specific field columns, never the static ones or ID. It stays null until
	 * doCreateTable or recoverFieldsColInfoAL fills it. While it is null, isNewFieldsColumn treats
	 * every configured field as new.
	 */
	private ArrayList<ColumnInfo>mFieldsColInfoAL = null;

	/**
	 * The module id is inserted unchanged, so an id of 42 yields flex_module_42.
	 */
	public static String getFlexModuleDataTableName(String mboid) {
		return String.format(FLEX_MODULE_TABLE_FORMAT, mboid);
	}

	public FlexModuleDataTable(Context context, String moduleMboId) {
        super(context, moduleMboId);
        mMboId = moduleMboId;
        mTableName = getFlexModuleDataTableName(mMboId);
	}

	/**
	 * Returns the static column names followed by COL_ID. The 15 static entries fill indexes 0 to
	 * 14 and ID lands at index 15, giving a 16-element array.
	 */
	public String[] getAllStaticColumns() {
		int len = staticCols.length;
		String[] arr = new String[len+1];
		for (int i=0; i<len; i++) arr[i] = staticCols[i].mColName;
		arr[len] = COL_ID;
		return arr;
	}

		/**
		 * Wraps the raw JSON field definitions in ConfigJsonFieldsData and delegates to the
		 * overload below.
		 */
		@Override
	public boolean createTableIfNotExists(JSONArray jsonFieldsArr) {
		ConfigJsonFieldsData fieldsData = new ConfigJsonFieldsData(jsonFieldsArr);
		return createTableIfNotExists(fieldsData);
	}

	/**
	 * Returns false and does nothing when the fields are null or empty. Otherwise it returns true
	 * whether it created the table or patched it, because the patch steps report no failure here.
	 * For an existing table, virtualItemId is added first, then the field list is rebuilt from the
	 * real columns, and then only the missing field columns are added. The order matters because
	 * fixFieldsColumns compares against mFieldsColInfoAL.
	 */
	@Override
	public boolean createTableIfNotExists(ConfigJsonFieldsData fieldsData) {

		boolean success =false;

		if (fieldsData!=null && fieldsData.mFieldDataArr!=null && fieldsData.mFieldDataArr.length>0) {
			boolean exists = mDatabaseManager.tableExists(mTableName);
			DebugLog.d("mTableName=" + mTableName + ", exist=" + exists);
			if (exists) {
				addColumnIfNotExist(new ColumnInfo(COL_VIRTUAL_ITEM_ID));
				recoverFieldsColInfoAL();
				fixFieldsColumns(fieldsData);
			}
			else {
				doCreateTable(fieldsData);
			}
			success = true;
		}

		return success;
	}

	/**
	 * Passes the opposite flag value as the match value for MAF_IsActive: activating targets rows
	 * holding "0" and deactivating targets rows holding "1". Returns updateRow's result.
	 */
	public long setColumnMAFIsActive(boolean isActive) {
		ContentValues cv = new ContentValues();
		cv.put(COL_MAF_IsActive, isActive?1:0);
		return updateRow(cv, COL_MAF_IsActive, isActive?"0":"1");
	}
	
	/**
	 * Takes the column names from a first-row query cursor, then closes the cursor and the
	 * database. Every column that is neither static nor ID is recorded as TEXT, whatever its
	 * declared type. If the query gives no cursor, the list keeps its previous contents.
	 */
	private void recoverFieldsColInfoAL() {

		Cursor c = mDatabaseManager.queryTableFirstRow(mTableName);
		String colNames[] = null;
		if (c!=null) {
			colNames = c.getColumnNames();
			c.close();
		}
		closeDatabase();

		if (colNames!=null) {
			mFieldsColInfoAL=new ArrayList<>();
			for (String col : colNames) {
				if (!isStaticColumn(col)) {
					DebugLog.d("col="+col);
					ColumnInfo colInfo = new ColumnInfo(col, "TEXT");
					mFieldsColInfoAL.add(colInfo);
				}
			}
		}
	}
	
	/**
	 * Removes fields whose names clash with static columns. It then fills mTableColumns as ID, the
	 * 15 static columns and the remaining fields, and the superclass creates the table from that
	 * list.
	 */
	private void doCreateTable(ConfigJsonFieldsData fieldsData) {
	
		ColumnInfo[] fieldsColInfoArray = fieldsData.getColumnInfoArr();
		if (fieldsColInfoArray!=null && fieldsColInfoArray.length>0)
			mFieldsColInfoAL=new ArrayList<>( Arrays.asList(fieldsColInfoArray) );
		
		ArrayList<ColumnInfo> staticColsAL=new ArrayList<>( Arrays.asList(staticCols) );
		for (int i=0; i<mFieldsColInfoAL.size(); i++) {
			ColumnInfo fdColInfo = mFieldsColInfoAL.get(i);
			// Decrementing i after a removal rechecks the element that shifted into this index;
			// without it the next entry would be skipped. A field named keyword or GUID, in any
			// letter case, is dropped here.
			if (staticColsAL.contains(fdColInfo) || isStaticColumn(fdColInfo.mColName))
				mFieldsColInfoAL.remove(i--);
		}
		
		// The two-argument parent call runs before mTableColumns is filled. The no-argument parent
		// create at the end runs only after the ID, static and field columns are in place.
		createTableIfNotExists(mTableName, null);
		
		// add Primary Key column
		mTableColumns.add(new ColumnInfo(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"));
		// then add static columns
		Collections.addAll(mTableColumns, AppUtility.concatColumnInfoArr(staticCols, mFieldsColInfoAL.toArray(new ColumnInfo[0])));
        super.createTableIfNotExists();
	}
	
	/**
	 * Returns true whenever new columns were found, even if addColumns failed. The field list is
	 * rebuilt only after a successful add, so it keeps matching the table. Returns false when no
	 * column was missing.
	 */
	private boolean fixFieldsColumns(ConfigJsonFieldsData fieldsData) {
	
		ArrayList<ColumnInfo> newFieldsColInfoAL=getNewColumnsFromFields(fieldsData);
		if (newFieldsColInfoAL!=null) {
			boolean success=addColumns(newFieldsColInfoAL);
			if (success)
				recoverFieldsColInfoAL();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null, not an empty list, when no configured field is missing, so callers test for
	 * null. Because the comparison ignores case, existing fields [a, B] and configured fields [A,
	 * b, c] give [c].
	 */
	private ArrayList<ColumnInfo> getNewColumnsFromFields(ConfigJsonFieldsData fieldsData) {

		ColumnInfo[] fieldsColInfoArray = fieldsData.getColumnInfoArr();
		ArrayList<ColumnInfo> newColsAL = null;
		DebugLog.d("fieldsCols="+(fieldsColInfoArray!=null?fieldsColInfoArray.length:0));
		if (fieldsColInfoArray!=null) {
			for (ColumnInfo colInfo : fieldsColInfoArray) {
				boolean newCol=isNewFieldsColumn(colInfo.mColName);
				if (newCol) {
					if (newColsAL==null)
						newColsAL=new ArrayList<>();
					newColsAL.add(colInfo);
					DebugLog.d("colInfo name="+colInfo.mColName);								
				}
			}
		}

		return newColsAL;
	}
	
	/**
	 * A null field list means no column is known yet, so every name counts as new.
	 */
	private boolean isNewFieldsColumn(String colName) {
		if (mFieldsColInfoAL!=null) {
			for (ColumnInfo colInfo : mFieldsColInfoAL) {
				if (colName.equalsIgnoreCase(colInfo.mColName))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * ID must match exactly, including case, while static columns match in any case. For example
	 * "guid" counts as static but "id" does not.
	 */
	private boolean isStaticColumn(String colName) {
		if (COL_ID.equals(colName)) return true;
		
		for (ColumnInfo colInfo : staticCols) {
			if (colInfo.mColName.equalsIgnoreCase(colName))
				return true;
		}
		return false;
	}

	/**
	 * True when at least one row has this GUID; a null or empty result counts as absent.
	 */
	@Override
	public boolean containsItem(String sGuid) {
		ArrayList<ContentValues> cvs = getContentValuesByColumn(COL_GUID, new String[]{sGuid}, null);
		return cvs!=null && cvs.size()>0;
	}

	/**
	 * Returns false without touching the table when cvs is null. Otherwise it calls
	 * resetIntegerColumn on MAF_IsActive with 0, deletes every row that has a virtualItemId, and
	 * then loads the incoming rows. In the update path only rows present in cvs get MAF_IsActive
	 * back to 1, so the other rows drop out of list queries, which require MAF_IsActive = '1'.
	 */
	public boolean storeDCMContentsToDataTable(ArrayList<ContentValues> cvs, boolean removeOldRows) {
		DebugLog.startPerformance(); 
		boolean success = false;
		
		if (cvs!=null) {
			boolean posActiveCol = resetIntegerColumn(COL_MAF_IsActive, 0);
			DebugLog.d(mTableName, posActiveCol);
			
			deleteRowsForColumnNotNull(COL_VIRTUAL_ITEM_ID);
			success = deleteAndInsertDCMRows(cvs, removeOldRows);
		}

		DebugLog.endPerformance(); 	
		return success;
	}

	/**
	 * When isFullReset is true, the whole table is replaced. Otherwise each incoming row is
	 * updated by its GUID. Rows that no update reached are inserted afterwards, outside the
	 * transaction and after the database is closed. Each row's GUID is read from the lowercase
	 * "guid" key, and the caller's ContentValues are changed in place.
	 */
	private boolean deleteAndInsertDCMRows(ArrayList<ContentValues> cvs, boolean isFullReset) {
		DebugLog.startPerformance(); 
		
		ArrayList<ContentValues> cvToInsertArr = new ArrayList<>();
		SQLiteDatabase db = mDatabaseManager.openDatabase();
		boolean success = true;
		
		if (isFullReset) {
			DebugLog.startPerformance("DB_DELETE");
			
			db.beginTransaction();
			try
			{
				
				for (ContentValues cv : cvs) {
					String sGuid = cv.getAsString("guid");
					// New rows are not queued for the server, not created on device, active and
					// not visible.
					cvToInsertArr.add(addStaticColsForInsert(cv, 0, 0, 1, 0, sGuid));
				}
				
				// All existing rows are deleted and the replacement rows inserted inside this
				// transaction, so a failed insert rolls back the delete and the old rows stay.
				db.delete(mTableName, null, null);
				if (insertRows(cvToInsertArr) != cvToInsertArr.size())
					throw new SQLException("Rows not inserted into " + mTableName);
				db.setTransactionSuccessful(); 
			}
			catch (Exception e)
			{
				DebugLog.ex(e);
				success = false;
			}
			finally
			{
				db.endTransaction();
				// The reset's rows went in above or not at all; none are left for the insert below.
				cvToInsertArr.clear();
			}
			
			DebugLog.endPerformance("DB_DELETE");
		}
		else {
			
			DebugLog.startPerformance("DB_UPSERT");
			db.beginTransaction();
			try
			{
				for (ContentValues cv : cvs) {
					String sGuid = cv.getAsString("guid");
					// Marks the row active and drops MAF_IsVisible, so an update keeps the stored
					// visibility. Rows that go on to insertion get visibility 0 from
					// addStaticColsForInsert.
					cv.put(COL_MAF_IsActive, 1);
					cv.remove(COL_MAF_IsVisible);
					long rowid = mDatabaseManager.updateRow(mTableName, cv, COL_GUID, sGuid, false);
					DebugLog.d(rowid);
					// An update result below 1 is taken to mean no row matched, so the row is
					// queued for insertion.
					if (rowid<1) {
						cvToInsertArr.add(addStaticColsForInsert(cv, 0, 0, 1, 0, sGuid));
					}
				}
				db.setTransactionSuccessful(); 
			}
			catch (Exception e)
			{
				DebugLog.ex(e);
				success = false;
			}
			finally
			{
				db.endTransaction();
			}
			DebugLog.endPerformance("DB_UPSERT");
			
		}
		
		mDatabaseManager.closeDatabase();
		
		long pos=-1;
		if (cvToInsertArr.size()>0) {
			DebugLog.startPerformance("DB_INSERT");
			pos=insertRows(cvToInsertArr);
			DebugLog.endPerformance("DB_INSERT");
			// insertRows must report exactly the number of rows queued. For example, queuing 5
			// rows and getting 4 back marks the whole call as failed.
			if (pos != cvToInsertArr.size()) success = false;
		}
		
		DebugLog.endPerformance(); 
		
		DebugLog.d("pos="+pos);
		
		// False when a transaction step threw or a new row was not inserted.
		return success;
	}
	
	/**
	 * Reads the row for this GUID and deletes it through dbIn, which is null when called from
	 * processRemoteAuthSyncFailure. Returns the row's MAF_IsVisible as it was before deletion. If
	 * no row matches, nothing is deleted; a missing row or a null value gives 0.
	 */
	private int deleteDCMRowFromTable(SQLiteDatabase dbIn, String sGuid) {
		
		String[] whereArr = new String[]{sGuid};
		String where = DatabaseUtilities.formQuerySelection(COL_GUID, whereArr);
		ArrayList<ContentValues> cvs = getContentValues(null, where, whereArr, null);

		Integer isVisible = 0;
		if (cvs!=null && cvs.size()>0) {
			mDatabaseManager.deleteSelection(dbIn, mTableName, COL_GUID, whereArr);
			isVisible = cvs.get(0).getAsInteger(COL_MAF_IsVisible);
		}

		return isVisible!=null ? isVisible : 0;
	}
	
	/**
	 * Same lookup as deleteDCMRowFromTable but without deleting, and it passes false as the extra
	 * getContentValues argument. Returns 0 for a missing row or a null value.
	 */
	private int getVisibility(String sGuid) {
		
		String[] whereArr = new String[]{sGuid};
		String where = DatabaseUtilities.formQuerySelection(COL_GUID, whereArr);
		ArrayList<ContentValues> cvs = getContentValues(null, where, whereArr, null, false);
		
		Integer isVisible = 0;
		if (cvs!=null && cvs.size()>0) {
			isVisible = cvs.get(0).getAsInteger(COL_MAF_IsVisible);
		}
		
		return isVisible!=null ? isVisible : 0;
		
	}

	public long deleteDCMRow(int isVisCache, String sGuid) {
		// Marks the cached item as deleted: updates MAF columns but keeps the content fields.
		
		long now = System.currentTimeMillis();
		String colNames[] = new String[] {COL_MAF_IsCreatedOnDevice};
		String[] whereArr = new String[]{sGuid};
		String where = DatabaseUtilities.formQuerySelection(COL_GUID, whereArr);
		ArrayList<ContentValues> cvs = getContentValues(null, where, whereArr, null);
		
		if (cvs!=null && cvs.size()>0) {
			Integer isCreatedOnDevice = cvs.get(0).getAsInteger(COL_MAF_IsCreatedOnDevice);
			// A row created on device forces SendToServer to 0, so deleting it queues nothing for
			// the server. Otherwise SendToServer takes isVisCache; a value of 1 puts the row into
			// getNeedToSyncRows.
			if (isCreatedOnDevice==1) isVisCache=0;
		}

		ContentValues cv = new ContentValues();
		DebugLog.d("sendToSvr="+isVisCache);
		cv.put(COL_MAF_ModifiedDate, now);
		cv.put(COL_MAF_IsActive, 0);
		cv.put(COL_MAF_IsVisible, 0);
		cv.put(COL_MAF_IsDeletedOnDevice, 1);
		cv.put(COL_MAF_SendToServer, isVisCache);
		cv.put(COL_MAF_SentToServer, 0);
		
		// Returns updateRow's result for the GUID match.
		return updateRow(cv, COL_GUID, sGuid);
		
	}
	
	/**
	 * Five-argument form; visibility defaults to 0.
	 */
	public ContentValues addStaticColsForInsert(ContentValues cv, int beingSendToSvr, int isCreatedOnDevice, int isActive, String sGuid) {
		return addStaticColsForInsert(cv, beingSendToSvr, isCreatedOnDevice, isActive, 0, sGuid);
	}
	
	
	/**
	 * Fills every static column except virtualItemId, keyword and classification, then returns the
	 * same cv it mutated. Created and modified dates both get the current time in milliseconds,
	 * and creator and modifier are empty strings. The updated, deleted and sent flags start at 0.
	 */
	public ContentValues addStaticColsForInsert(ContentValues cv, int beingSendToSvr, int isCreatedOnDevice, int isActive, int isVisible, String sGuid) {
		
		long now = System.currentTimeMillis();
		cv.put(COL_MAF_CreatedDate, now);
		cv.put(COL_MAF_ModifiedDate, now);

		cv.put(COL_MAF_CreatedBy, "");
		cv.put(COL_MAF_ModifiedBy, "");
		cv.put(COL_MAF_IsActive, isActive);
		cv.put(COL_MAF_IsVisible, isVisible);
		cv.put(COL_MAF_IsCreatedOnDevice, isCreatedOnDevice);
		cv.put(COL_MAF_IsUpdatedOnDevice, 0);
        cv.put(COL_MAF_IsDeletedOnDevice, 0);
        cv.put(COL_MAF_SendToServer, beingSendToSvr);
        cv.put(COL_MAF_SentToServer, 0);
		cv.put(COL_GUID, sGuid);
        
        DebugLog.d(cv);
		return cv;
	}
	
	/**
	 * Sets the modified time, active flag and queue flags for an edit. MAF_IsVisible changes only
	 * when isVisibleRequired is true. MAF_CreatedDate and MAF_IsDeletedOnDevice are left as they
	 * are. Mutates and returns cv.
	 */
	public ContentValues addStaticColsForUpdate(ContentValues cv, boolean isVisibleRequired, int didSetVisible, int didUpdateOnDevice, int isActive, int beingSentToSvr, int sentToSvr, String sGuid) {
		// The argument dump is built only in debug mode, so the string work is skipped otherwise.
		if (DebugLog.isInDebugMode())
			DebugLog.v(
                    "+++",
					"addStaticColsForUpdate()",
					cv,
					"isVisible = "+isVisibleRequired,
					"visible = "+didSetVisible,
					"updated = "+didUpdateOnDevice,
					"isActive = "+isActive,
					beingSentToSvr,
					sentToSvr,
					sGuid,
					"---"
			);

		long now = System.currentTimeMillis();
		cv.put(COL_MAF_ModifiedDate, now);
		if (isVisibleRequired) cv.put(COL_MAF_IsVisible, didSetVisible);
		cv.put(COL_MAF_IsActive, isActive);
		cv.put(COL_MAF_IsUpdatedOnDevice, didUpdateOnDevice);
		cv.put(COL_MAF_SendToServer, beingSentToSvr);
		cv.put(COL_MAF_SentToServer, sentToSvr);

		cv.put(COL_GUID, sGuid);

		return cv;
	}

	/**
	 * Clears all three on-device change flags and moves the row from queued to sent, which removes
	 * it from getNeedToSyncRows. The GUID is written back unchanged as part of the update values.
	 */
	public long processSyncSuccess(ServerResponseJsonData serverResponseJsonData) {
		
		ContentValues cv = new ContentValues();
		cv.put(COL_GUID, serverResponseJsonData.mGuid);
		cv.put(COL_MAF_IsCreatedOnDevice, 0);
		cv.put(COL_MAF_IsUpdatedOnDevice, 0);
		cv.put(COL_MAF_IsDeletedOnDevice, 0);
		cv.put(COL_MAF_SendToServer, 0);
		cv.put(COL_MAF_SentToServer, 1);
		return updateRow(cv, COL_GUID, serverResponseJsonData.mGuid);
	}
	
	/**
	 * Same update as the overload above, keyed by a plain GUID string.
	 */
	public long processSyncSuccess(String guid) {
		
		ContentValues cv = new ContentValues();
		cv.put(COL_GUID, guid);
		cv.put(COL_MAF_IsCreatedOnDevice, 0);
		cv.put(COL_MAF_IsUpdatedOnDevice, 0);
		cv.put(COL_MAF_IsDeletedOnDevice, 0);
		cv.put(COL_MAF_SendToServer, 0);
		cv.put(COL_MAF_SentToServer, 1);
		return updateRow(cv, COL_GUID, guid);
	}
	
	/**
	 * Unlike processSyncSuccess, only the queue flags change; the created, updated and deleted
	 * flags stay as they were.
	 */
	public long processSyncResponse(ServerResponseJsonData serverResponseJsonData) {
			
		long rowid = -1;

		ContentValues cv = new ContentValues();
		cv.put(COL_GUID, serverResponseJsonData.mGuid);
		cv.put(COL_MAF_SendToServer, 0);
		cv.put(COL_MAF_SentToServer, 1);
		rowid = updateRow(cv, COL_GUID, serverResponseJsonData.mGuid);
		

		return rowid;
	}
	
	/**
	 * Deletes the row locally. The returned value is the deleted row's former MAF_IsVisible, or 0
	 * when nothing matched, not a row id or a count.
	 */
	public long processRemoteAuthSyncFailure(String sGuid) {
		return deleteDCMRowFromTable(null, sGuid);
	}

	/**
	 * Selects rows queued for the server but not yet sent. For example, after deleteDCMRow a row
	 * has SendToServer 1 and SentToServer 0 and is selected; processSyncSuccess sets them to 0 and
	 * 1 and the row leaves this set. The flag values are written as quoted literals.
	 */
	public ArrayList<ContentValues> getNeedToSyncRows() {
		
		String sql = String.format("SELECT * FROM %s WHERE %s = '%d' AND %s = '%d'", mTableName, COL_MAF_SendToServer, 1, COL_MAF_SentToServer, 0);
		return mDatabaseManager.rawQueryTable(sql);
		
	}
	
	/**
	 * The projection always includes GUID, plus whichever of titleField and textField are valid
	 * strings. A valid sGuid restricts the result to that GUID; otherwise all rows are read.
	 */
	@Override
	public ArrayList<ContentValues> getCustomAlertValuesAL(String sGuid, String titleField, String textField) {
		ArrayList<ContentValues> cvs;
		if (AppUtility.isValidString(sGuid)) {
			String[] items = new String[]{sGuid};
			String wc = DatabaseUtilities.formQuerySelection(COL_GUID, items);
			if (AppUtility.isValidString(textField) && AppUtility.isValidString(titleField)) {
				cvs = getContentValues(new String[]{COL_GUID, titleField, textField}, wc, items, null);
			}
			else if (AppUtility.isValidString(textField)) {
				cvs = getContentValues(new String[]{COL_GUID, textField}, wc, items, null);
			}
			else if (AppUtility.isValidString(titleField)) {
				cvs = getContentValues(new String[]{COL_GUID, titleField}, wc, items, null);
			}
			else {
				cvs = getContentValues(new String[]{COL_GUID}, wc, items, null);
			}
		}
		else {
			if (AppUtility.isValidString(textField) && AppUtility.isValidString(titleField)) {
				cvs = getContentValues(new String[]{COL_GUID, titleField, textField}, null, null, null);
			}
			else if (AppUtility.isValidString(textField)) {
				cvs = getContentValues(new String[]{COL_GUID, textField}, null, null, null);
			}
			else if (AppUtility.isValidString(titleField)) {
				cvs = getContentValues(new String[]{COL_GUID, titleField}, null, null, null);
			}
			else {
				cvs = getContentValues(new String[]{COL_GUID}, null, null, null);
			}
		}
		return cvs;
	}

	/**
	 * Static, so every call shares these values. Each query build resets them to 0 and sets them
	 * from the current location only when distance sorting is requested and location is enabled.
	 */
	private static double	sLatitude = 0;
	private static double	sLongitude = 0;

	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String sqlEscape(String value) {
		// Null passes through unchanged; for example it's becomes it''s.
		return value != null ? value.replace("'", "''") : value;
	}

	/**
	 * Defaults: no date window, no limit (-1) and no distance sort.
	 */
	public static String dcmFullQueryListDataTable(SmartModuleActivity containerAct, String sortField, String flexModuleTableName, String classificationDataTableName, String classificationId, String mboId, String itemGuid, boolean checkVisibility) {
		return dcmFullQueryListDataTable(containerAct, sortField, flexModuleTableName, classificationDataTableName, classificationId, mboId, itemGuid, checkVisibility, false, -1, false);
	}

	/**
	 * Defaults the limit to -1 and turns distance sorting off.
	 */
	public static String dcmFullQueryListDataTable(SmartModuleActivity containerAct, String sortField, String flexModuleTableName, String classificationDataTableName, String classificationId, String mboId, String itemGuid, boolean checkVisibility, boolean checkActiveDatesAndNumbers) {
		return dcmFullQueryListDataTable(containerAct, sortField, flexModuleTableName, classificationDataTableName, classificationId, mboId, itemGuid, checkVisibility, checkActiveDatesAndNumbers, -1, false);
	}

	/**
	 * Defaults distance sorting to off.
	 */
	public static String dcmFullQueryListDataTable(SmartModuleActivity containerAct, String sortField, String flexModuleTableName, String classificationDataTableName, String classificationId, String mboId, String itemGuid, boolean checkVisibility, boolean checkActiveDatesAndNumbers, int limit) {
		return dcmFullQueryListDataTable(containerAct, sortField, flexModuleTableName, classificationDataTableName, classificationId, mboId, itemGuid, checkVisibility, checkActiveDatesAndNumbers, limit, false);
	}

	/**
	 * Only builds the SQL text; nothing is run here. The search keywords, refine keywords,
	 * bookmark use and refine match mode come from containerAct. With a classificationId, the FROM
	 * starts at the classification table and the item table d is joined later through the
	 * classification-to-items table; without one, it starts at d.
	 */
	public static String dcmFullQueryListDataTable(SmartModuleActivity containerAct, String sortField, String flexModuleTableName, String classificationDataTableName, String classificationId, String mboId, String itemGuid, boolean checkVisibility, boolean checkActiveDatesAndNumbers, int limit, boolean sortByDistance) {

		final String cti = ClassificationToItemsTable.getTableName(mboId);

		KeywordProperty[] keywords = containerAct.getCurModuleSearchKeywords();
		KeywordProperty[] refineRuleKeywords = containerAct.getCurModuleRefineKeywords();

		String queryExt="";
		// Adds checkPubDate and checkExpDate columns. A null or empty PublishDate becomes
		// yesterday and an empty ExpirationDate becomes tomorrow, both in local time, so missing
		// dates never push a row outside the date window checked later.
		if (checkActiveDatesAndNumbers) {
			queryExt +=", "+ "CASE WHEN d." + COL_PUBLISH + " NOT NULL AND d." + COL_PUBLISH + " <> '' THEN d." + COL_PUBLISH + " ELSE datetime('now','localtime', '-1 day') END AS checkPubDate"
					+ ", "+"CASE WHEN d." + COL_EXPIRE + " NOT NULL AND d." + COL_EXPIRE + " <> '' THEN d." + COL_EXPIRE + " ELSE datetime('now','localtime', '+1 day') END AS checkExpDate";
		}

		// The condition is filled next with the active-flag test, so every later clause is joined
		// with AND.
		String where = "";
		String fullQuery;
		if (AppUtility.isValidString(classificationId)) {
			if (containerAct.getUsesBookmarkFilter()) {
				fullQuery = "SELECT d.* "+queryExt+" FROM " + classificationDataTableName + " c, " + "bookmarks_data_table" + " b ";
			} else {
				fullQuery = "SELECT d.* "+queryExt+" FROM " + classificationDataTableName + " c ";
			}
		} else {
			if (containerAct.getUsesBookmarkFilter()) {
				fullQuery = "SELECT d.* "+queryExt+" FROM " + flexModuleTableName + " d, " + "bookmarks_data_table" + " b ";
			} else {
				fullQuery = "SELECT d.* "+queryExt+" FROM " + flexModuleTableName + " d ";
			}
		}

		where = COL_MAF_IsActive+" = '1' ";
		if(checkVisibility)
		{
			where += "AND "+COL_MAF_IsVisible+" = '1' ";
		}

		boolean filterByBookmarks = containerAct.getUsesBookmarkFilter();
		if(filterByBookmarks)
		{
			DebugLog.d("filter by bookmarks");

			// Restricts items to bookmarks of this module, matching each bookmark's item_guid to
			// the item's GUID.
			if (!where.equals("")) 	where += "AND ";
			where += "b."+"module_mboid"+" = '"+sqlEscape(mboId)+"' AND ";
			where += "b."+"item_guid"+" = d."+COL_GUID+" ";
		}

		boolean keywordSearch = keywords!=null && keywords.length>0;
		if (keywordSearch) {

			ArrayList<String> keywordSearchAL=new ArrayList<>();
			for (KeywordProperty keywordProperty : keywords) {
				if (keywordProperty.mActive)
					keywordSearchAL.add(keywordProperty.mKeyword);
			}

			if (keywordSearchAL.size()>0) {
				if (!where.equals("")) 	where += "AND ";
				// Active keywords are joined with OR in parentheses, e.g. two give "( d.keyword
				// LIKE '%a%' OR d.keyword LIKE '%b%' )", so the conditions around them still apply.
				where += "( ";
				for(int i = 0; i < keywordSearchAL.size(); i++)
				{
					where += "d."+ COL_KEYWORD+" LIKE '%"+sqlEscape(keywordSearchAL.get(i))+"%' ";
					if(i+1<keywordSearchAL.size())
					{
						where += "OR ";
					}
				}
				where += ") ";
			}
		}

		// For RefineRule
		if(refineRuleKeywords!=null && refineRuleKeywords.length > 0)
		{
			ArrayList<String> refineRuleTableDataAL = new ArrayList<>();
			for(KeywordProperty property : refineRuleKeywords)
			{
				if(property.mActive)
				{
					refineRuleTableDataAL.add(property.mKeyword);
				}
			}
			if(refineRuleTableDataAL.size() > 0)
			{
				if (!where.equals("")) 	where += "AND ";
				where += "( ";
				for(int i = 0; i < refineRuleTableDataAL.size(); i++)
				{
					// For complying formatting differences between Database and rules, format with str,str,str
					where += "','||d."+COL_CLASSIFICATION+"||',' LIKE '%,"+sqlEscape(refineRuleTableDataAL.get(i))+",%' ";
					if(i+1 < refineRuleTableDataAL.size())
					{
						// In match-all mode every active refine keyword must be present; otherwise
						// one is enough.
						if(containerAct.isCurModuleRefineMatchAll())
						{
							where += "AND ";
						}
						else
						{
							where += "OR ";
						}
					}
				}
				where += ") ";
			}
		}

		boolean classificationIdSearch = AppUtility.isValidString(classificationId);
		if(classificationIdSearch)
		{
			// Items match on virtualItemId when it is set, and on GUID otherwise. These JOIN
			// clauses are added to fullQuery before the WHERE text, which is appended at the end.
			fullQuery += "JOIN " + cti + " cti ON c."+"id" + " = cti."+"classificationId" + " "
					   + "JOIN " + flexModuleTableName + " d ON cti."+"itemId" + " = IFNULL(d."+COL_VIRTUAL_ITEM_ID+", d."+COL_GUID+") ";
			if(where != "")
			{
				where += "AND ";
			}
			where += "c."+"id"+" == '"+sqlEscape(classificationId)+"' ";
		}

		if(itemGuid!=null)
		{
			if (!where.equals("")) 	where += "AND ";
			where += "d."+COL_GUID+" = '"+sqlEscape(itemGuid)+"' ";
		}

		DebugLog.d(where);
		// Uses the checkPubDate and checkExpDate aliases from the select list, which queryExt adds
		// only when this same flag is set.
		if (checkActiveDatesAndNumbers) {
			if (!where.equals("")) 	where += "AND ";
			where += "(datetime('now','localtime') BETWEEN datetime(checkPubDate) AND datetime(checkExpDate))";
		}

		if (!where.equals("")) {
			fullQuery += "WHERE " + where;
		}

		sLatitude = 0;
		sLongitude = 0;
		if (sortByDistance && LocationManager.getInstance().isLocationEnabled())
		{
			sLatitude = LocationManager.getInstance().getCurrentLatitude();
			sLongitude = LocationManager.getInstance().getCurrentLongitude();
		}

		// A simple distance: the sum of the absolute latitude and longitude differences, in
		// degrees. At (10, 20), an item at (11, 18) scores 1 + 2 = 3. With location off both
		// values are 0, so items sort by distance from 0,0.
		String distSumAbs = "ABS(" + sLatitude + " - latitude) + ABS(" + sLongitude + " - longitude)";
		// When both are given, distance only breaks ties after sortField. sortField is appended as
		// raw SQL.
		if(sortField != null && sortField.length() > 0)
		{
			fullQuery += " ORDER BY " + sortField;

			if(sortByDistance) fullQuery += ", "+ distSumAbs + " ASC ";
		}
		else if (sortByDistance) {
			fullQuery += " ORDER BY " + distSumAbs + " ASC ";
		}

		// Any limit of 0 or more is appended, so 0 yields LIMIT 0, while -1 leaves the query
		// without a limit.
		if (limit>-1) {
			fullQuery += " LIMIT " + limit;
		}

		DebugLog.d("fullQuery built as : " + fullQuery);

		return fullQuery;
	}


}
