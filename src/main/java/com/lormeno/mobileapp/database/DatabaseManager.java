/*
 * Wraps one shared SQLiteDatabase behind a process-wide singleton: initialize() stores the
 * instance and its open helper once, getInstance() hands it out, and each operation brackets its
 * work with openDatabase() and closeDatabase(). Those two keep a reference count so overlapping
 * users share one connection, and the connection is closed only when the count falls back to zero.
 * All instance methods except getTableNames and getTableColumns are synchronized on the instance.
 * The methods that return a Cursor leave their open count in place, so the caller must later call
 * closeDatabase(), which getContentValuesAL(cursor, true) does.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton implementation for firing up a connection to the database.
 */
public class DatabaseManager {

	/**
	 * Set once by initialize(); openDatabase() obtains the writable database from it.
	 */
	private static SmartDbOpenHelper sDatabaseHelper;
	private static final String SELECT_FROM_S_LIMIT_1 = "SELECT * FROM %s LIMIT 1";
	private static final String SELECT_COUNT_1_FROM = "SELECT COUNT(1) FROM ";
	private static DatabaseManager sInstance;
	/**
	 * Number of openDatabase() calls not yet matched by closeDatabase(); the connection is closed
	 * when it returns to zero.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;

	/**
	 * Passing a null helper makes the two-argument overload build a default SmartDbOpenHelper from
	 * the context.
	 */
	public static synchronized void initialize(Context context) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "initialize()", context, "---"); }
		
		initialize(context, null);
	}
	public static synchronized void initialize(Context context, SmartDbOpenHelper helper) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "initialize(context, helper)", context, helper); }
		
		// Only the first call has any effect, so a later call with a different helper keeps the
		// original helper.
		if (sInstance == null) {
		
			sInstance = new DatabaseManager();
			if (helper == null) {
			
				sDatabaseHelper = new SmartDbOpenHelper(context);
				
			} else {
				
				sDatabaseHelper = helper;
			}
		}
	}

	public static synchronized DatabaseManager getInstance() {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getInstance()", sInstance, "---"); }
		
		// Every caller depends on the helper stored by initialize(), so using the manager before
		// that call fails fast here.
		if (sInstance == null) {
		
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initialize(..) method first.");
		}

		return sInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "openDatabase()", mOpenCounter.get(), "---"); }
		
		// If the connection is null or closed, the check short-circuits before the increment and
		// the count is reset to 1. Otherwise the count is incremented: from 0 to 1 the database is
		// reopened, while from 1 to 2 the existing connection is simply returned.
		if (mDatabase == null || ! mDatabase.isOpen() || mOpenCounter.incrementAndGet() == 1) {
			
			if (DebugLog.isInDebugMode()) { DebugLog.d("Opening Database", mOpenCounter.get()); }
			mDatabase = sDatabaseHelper.getWritableDatabase();
			mOpenCounter.set(1);
		}
		
		return mDatabase;
	}
	
	public synchronized void closeDatabase() {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "closeDatabase()", mOpenCounter.get(), "---"); }
		
		if (mDatabase != null && mDatabase.isOpen()) {

			// With two open calls outstanding, the first close brings the count to 1 and leaves
			// the connection open; only the second close actually closes it.
			if (mOpenCounter.decrementAndGet() == 0) {

				if (DebugLog.isInDebugMode()) { DebugLog.d("Closing Database", mOpenCounter.get()); }

				// Closing database..
				mDatabase.close();
			}
		}
	}
	
	/**
	 * Bulk insert rows from the given list of values into the given table and column.
	 * 
	 * @param tableName the name of the table into which the new rows will be inserted
	 * @param valueList a list of row's values to insert
	 * @param columnName the name of a column where individual values will be inserted in each row
	 * 
	 * @return true in case of success insertion into all rows, false on any failure
	 */
	public synchronized boolean bulkInsertQuery(String tableName, List<String> valueList, String columnName) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "bulkInsertQuery()", tableName, valueList, columnName,  "---"); }
		
		boolean result = true;
		
		// One ContentValues is reused for every row, and each put overwrites the single columnName
		// key, so ["a","b"] inserts two one-column rows.
		ContentValues initialValues = new ContentValues();
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
	
			db.beginTransaction();
			
			try {
				
				// An empty list commits an empty transaction and returns true.
				for(String value: valueList) {
					
					initialValues.put(columnName, value);
					long id = db.insert(tableName, null, initialValues);
					
					// insert() reports failure by returning -1 rather than by throwing, so the
					// loop stops at the first failed row and the transaction is left uncommitted.
					if (id == -1) {
					
						result = false;
						break;
					}
				}
				
				// Only commits when every insert succeeded, so a failed insert rolls back the batch.
				if (result) {
					db.setTransactionSuccessful();
				}
				
			}
			catch (SQLException e) {
				
				if (DebugLog.isInDebugMode()) { DebugLog.w(e); }
				
				result = false;
			}
			finally {
				
				// Ending the transaction without setTransactionSuccessful() discards every insert
				// in the batch.
				db.endTransaction();
			}
			
			closeDatabase();	
		}
		
		return result;
	}

	/**
	 * Execute the given SQL command
	 * 
	 * @param sqlCommand the Sql command to execute
	 * @param transaction only logged
	 */
	public synchronized void execSQLCommand(String sqlCommand, boolean transaction) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "execSQLCommand()", sqlCommand, transaction, "---"); }
		
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
		
			DebugLog.d("sqlCommand=" + sqlCommand);
			
			try {
			
				db.execSQL(sqlCommand);
			}
			catch (SQLException e) {
				
				// Errors are only logged here, so the caller cannot tell whether the command ran.
				DebugLog.ex(e);
			}
			closeDatabase();	
		}
	}
	
	/**
	 * Add multiple new columns to the given table
	 * 
	 * @param tableName name of the table to add columns to
	 * @param colList the columns to add
	 * @return true
	 */
	public synchronized boolean addColumns(String tableName, ArrayList<ColumnInfo> colList) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "addColumns()", tableName, colList, "---"); }
		
		boolean result = true;
		
		if (colList != null) {
		
			SQLiteDatabase db = openDatabase();
			if (db != null) {
			
				String alterQueryPrefix = "ALTER TABLE " + tableName + " ADD COLUMN ";
				try {
				for (ColumnInfo colInfo : colList) {
				
					// For example, a column ("age", "INTEGER") on table "users" produces "ALTER
					// TABLE users ADD COLUMN age INTEGER".
					String alterQuery = alterQueryPrefix + colInfo.mColName + " " + colInfo.mColType;
					db.execSQL(alterQuery);
				}
				} finally {
					// Closing in finally keeps the open count balanced when an ALTER fails. The
					// exception still propagates, and any columns added before the failure remain
					// in place.
					closeDatabase();
				}
			}
		}
		
		return result;
	}

	public synchronized boolean addColumn(String table, ColumnInfo colInfo) {

		boolean result = true;
		
		if (colInfo != null) {
		
			SQLiteDatabase db = openDatabase();
			
			// A ColumnInfo built with the name-only constructor yields, for example, "ALTER TABLE
			// t ADD COLUMN note TEXT".
			String alterQuery = String.format("ALTER TABLE %s ADD COLUMN %s %s", table, colInfo.mColName, colInfo.mColType);
			try {
				db.execSQL(alterQuery);
			} finally {
				closeDatabase();
			}
			
		}
		return result;
	}
	
	/**
	 * Get an array of column names for the given table name
	 * @param tableName name of the table whose columns we need object of
	 * @return array of column names
	 */
	public synchronized String[] getColumnNames(String tableName) {
		
		String[] colsArr = null;
		// Returns null without touching the database when AppUtility.isValidString rejects the
		// table name.
		if (AppUtility.isValidString(tableName)) {
			
			SQLiteDatabase db = openDatabase();

			String query = "select * from " + tableName;
			Cursor cursor = db.rawQuery(query, null);

			// Column names come from the cursor's metadata, so they are available even when the
			// table holds no rows.
			colsArr = cursor.getColumnNames();
			cursor.close();
			closeDatabase();
		}
		return colsArr;
	}

	public synchronized long updateRow(String tableName, ContentValues colValues, 
			String colRef, String value) {

		// Closes the database after the update; the five-argument form lets a caller keep it open.
		return updateRow(tableName, colValues, colRef, value, true);
	}
	
	public synchronized long updateRow(String tableName, ContentValues colValues, 
			String colRef, String value, boolean closeAfterQuery) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "updateRow()", tableName, colValues, colRef, value, "---"); }
	
		long result = 0;
		
		SQLiteDatabase db = openDatabase();

		String[] whereArgs = {value};
		String whereQuery = DatabaseUtilities.formQuerySelection(colRef, whereArgs);
		
		if (db != null) {
		
			result = db.update(tableName, colValues, whereQuery, whereArgs);
			// When closeAfterQuery is false, the open count stays incremented, and the caller must
			// call closeDatabase() itself.
			if (closeAfterQuery) {
			
				closeDatabase();
			}
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(String.format("updateRow: table=%s, where=%s, result=%d", tableName, whereQuery, result)); }

		return result;	
	}
	
	
	public synchronized boolean replaceRows(String tableName, ArrayList<ContentValues> rows) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "replaceRows()", tableName, rows, "---"); }
	
		boolean result = true;

		try {
			SQLiteDatabase db = openDatabase();
			if (db != null)  {
				try {
				// These replaces run outside a transaction, so rows written before a failure stay
				// written.
				for (ContentValues row: rows) {
					
					// replaceOrThrow throws on failure, and the outer catch turns that into false
					// after the finally has already closed the database.
					long resultId = db.replaceOrThrow(tableName, null, row);
					if (resultId == -1) {
					
						result = false;
						break;
					}
				}
				} finally {
					closeDatabase();
				}
			}
		}
		catch (SQLException e) {

			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Replace any existing row with the given row.
	 * @param tableName
	 * @param row
	 * @return the row ID of the replaced row, or -1 on failure
	 */
	public synchronized long replaceRow(String tableName, ContentValues row) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "replaceRow()", tableName, row, "---"); }
	
		long result = -1;

		SQLiteDatabase db = openDatabase();

		if (db != null) {

			// prepare a transaction
			db.beginTransaction();
			try {

				result = db.replaceOrThrow(tableName, null, row);
				// Only reached if the replace did not throw; otherwise the transaction ends
				// uncommitted and result stays -1.
				db.setTransactionSuccessful();
			}
			catch (SQLException e) {

				e.printStackTrace();
			}
			finally {
				// end the transaction
				db.endTransaction();
				closeDatabase();	
			}
		}
		return result;
	}
	
	
    public synchronized long insertRows(String tableName, ArrayList<ContentValues> rows) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "insertRows()", tableName, rows, "---"); }
	
		DebugLog.startPerformance();
		long result = -1;

		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
		
			db.beginTransaction();
			try {
				
				int rowCount = 0;
				for (ContentValues row: rows) {
				
					// Each row's failure is caught and logged here, so the rest of the batch
					// continues and is committed.
					try {
						
						long resultId = db.insertOrThrow(tableName, null, row);
						if (resultId != -1) {
						
							rowCount ++;
						}
					}
					catch(Exception e) {
						
						DebugLog.ex(e);
					}
				}
				
				// For example, with three rows of which one violates a constraint, the method
				// returns 2 and commits the other two rows.
				result = rowCount;
				
				db.setTransactionSuccessful();
			}
			catch (SQLException e) {

				DebugLog.ex(e);
			}
			finally {

				db.endTransaction();
				closeDatabase();	
			}
		}
		
		DebugLog.endPerformance();
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(result); }
		
		return result;
	}
	
	/**
	 * Insert the given row into the given table.
	 * 
	 * @param tableName
	 * @param row
	 * @return
	 */
	public synchronized long insertRow(String tableName, ContentValues row) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "insertRow()", tableName, "---"); }
	
		long result = -1;

		SQLiteDatabase db = openDatabase();

		if (db != null) {
		
			// prepare a transaction
			db.beginTransaction();
			try {

				result = db.insertOrThrow(tableName, null, row);
				db.setTransactionSuccessful();
			}
			catch (SQLException e) {

				DebugLog.ex(e);
			}
			finally {
				// end the transaction
				db.endTransaction();
				closeDatabase();	
			}
		}
		return result;
	}
	
	/**
	 * This method is used to run a query in the database and return the resulting rows.
	 * 
	 * @param queryString The query that has to be executed in the database. The query might include all 
	 * keywords like SELECT, FROM, INNER JOIN,etc
	 * @return List of row values if the query returned rows, otherwise null.
	 */
	public synchronized ArrayList<ContentValues> rawQueryTable(String queryString) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "rawQueryTable()", queryString, "---"); }
	
	    ArrayList<ContentValues> resultAL = null;
	    Cursor cur = null;
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
		
			try {
			
				cur = db.rawQuery(queryString, null);
			}
			catch (Exception e) {
				
				DebugLog.ex(e);
			}
			
			// When the query yields rows, getContentValuesAL(cur, true) releases this method's
			// open count; otherwise the else branch releases it.
			if (cur != null && cur.moveToFirst()) {
			
				resultAL = getContentValuesAL(cur, true);
			}
			else {
				if (cur != null) {
					cur.close();
				}
			
				closeDatabase();
			}
		}
	    
		return resultAL;
	}

	public synchronized ArrayList<ContentValues> 
					getContentValuesAL(String tableName, String[] columns, String selection,
								String[] selectionArgs, String orderBy) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getContentValuesAL()", tableName, columns, selection, selectionArgs, orderBy, "---"); }
	
		// The database opened by queryTable is released by the getContentValuesAL overload called
		// with true.
		return getContentValuesAL(queryTable(tableName, columns, selection, selectionArgs, orderBy), true);
	}
	
	public synchronized ArrayList<ContentValues> getContentValuesAL(Cursor cursor, boolean closeDbAfterQuery) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getContentValuesAL()", cursor, closeDbAfterQuery, "---"); }
	
	    ArrayList<ContentValues> resultAL = DatabaseUtilities.getContentValuesAL(cursor);
	
	    // Passing false leaves the count from the query that produced the cursor open for the
	    // caller to close.
	    if (closeDbAfterQuery) {
		
			// closing database..
			closeDatabase();
	    }
	    
		return resultAL;
	}

	
	// table manipulation and querying methods
	public ArrayList<String> getTableNames() {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getTableNames()", "---"); }
	
	    // openDatabase() and closeDatabase() wrap the helper call, so the open count returns to
	    // its previous value.
	    ArrayList<String> resultAL = DatabaseUtilities.getTableNames(openDatabase(), false);
		closeDatabase();
		
	    return resultAL;
	}
	
	public ArrayList<String> getTableColumns(String tableName) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getTableColumns()", tableName, "---"); }
	
	    ArrayList<String> resultAL = DatabaseUtilities.getTableColumns(openDatabase(), tableName, false);
		closeDatabase();
		
	    return resultAL;
	}
	
	public synchronized void emptyTable(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "emptyTable()", tableName, "---"); }
	
		// tableExists() opens and closes its own count before this method opens the database
		// again.
		if (tableExists(tableName)) {
		
			SQLiteDatabase db = openDatabase();
			
			if (db != null) {
			
				db.delete(tableName, null, null);
				closeDatabase();
			}
		}
	}
	
	public synchronized Cursor queryTable(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "queryTable()", tableName, "---"); }
	
		if (DebugLog.isInDebugMode()) { DebugLog.v("queryTable: table=" + tableName); }
		
		return queryTable(tableName, null);
	}
	
	public synchronized Cursor queryTable(String tableName, String[] columns) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "queryTable()", tableName, columns, "---"); }
	
		return queryTable(tableName, columns, null, null, null);
	}
	
	public synchronized Cursor 
				queryTable(String tableName, String[] columns, String selection,
									String[] selectionArgs, String orderBy) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "queryTable()", tableName, columns, selection, selectionArgs, orderBy, "---"); }
	
		Cursor cursor = null;
		// The database is left open for the returned cursor, so the caller must balance this call
		// with closeDatabase().
		SQLiteDatabase db = openDatabase();
	
		if (db != null) {
		
			try {
				
				cursor = db.query(tableName, 
						columns, 
						selection, 
						selectionArgs, 
						null, 
						null, 
						orderBy);
			}
			catch (Exception e) {
				
				DebugLog.ex(e);
			}
		}
		
		return cursor;
	}
	
	public synchronized Cursor 
	queryTableByColumn(String tableName, String columnName, 
			String[] selectionArgs, String orderBy) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "queryTableByColumn()", tableName, columnName, selectionArgs, selectionArgs, orderBy, "---"); }
	
		String selection = null;
		Cursor cursor = null;
		
		SQLiteDatabase db = openDatabase();
	
		if (db != null) {
		
			// Without a valid column name, the arguments are dropped and the query returns every
			// row of the table.
			if (AppUtility.isValidString(columnName)) {
			
				selection = DatabaseUtilities.formQuerySelection(columnName, selectionArgs);
			}
			else { 
				
				selectionArgs = null;
			}
			
			try {
			
				cursor = db.query(tableName, 
						null, 
						selection, 
						selectionArgs, 
						null, 
						null, 
						orderBy);
			}
			catch (Exception e) {
				
				DebugLog.ex(e);
			}
		}
		return cursor;
	}
	
	public synchronized ContentValues getTableFirstRowValues(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getTableFirstRowValues()", "---"); }
	
		ContentValues firstRowValues = null;
		
		Cursor cur = queryTableFirstRow(tableName);
		// Passing true releases the open count that queryTableFirstRow left in place.
		ArrayList<ContentValues> rowsAL = getContentValuesAL(cur, true);
		
		if (rowsAL != null && rowsAL.size() > 0) {
		
			firstRowValues = rowsAL.get(0);
		}
		
		return firstRowValues;
	}
	
	public synchronized Cursor queryTableFirstRow(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getTableFirstRowValues()", tableName, "---"); }
	
		// For a table named users, the query becomes "SELECT * FROM users LIMIT 1".
		String query = String.format(SELECT_FROM_S_LIMIT_1, tableName);
		Cursor cur = null;
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
		
			try {
			
				cur = db.rawQuery(query, null);
			}
			catch (Exception e) {
				
				DebugLog.ex(e);
			}
		}
		
		// Returns null if the query threw, for example on a missing table; in either case the open
		// count stays with the caller.
		return cur;
	}
	
	public synchronized boolean containsColumn(String tableName, String columnName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "containsColumn()", tableName, columnName, "---"); }
	
		boolean result = false;
		
		String query = String.format(SELECT_FROM_S_LIMIT_1, tableName);
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
		
			Cursor cur = null;
			try {
			
				cur = db.rawQuery(query, null);
			}
			catch (Exception e) {
				
				DebugLog.ex(e);
			}
			
			if (cur != null) {
			
				// Column names are available without a row, so an empty table is checked too.
					
				result = cur.getColumnIndex(columnName) != -1;
				cur.close();
			}
			closeDatabase();
		}
		
		return result;
	}
	
	public synchronized boolean tableExists(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "tableExists()", tableName, "---"); }
	
		boolean exists = true;
		// A null cursor means rawQuery threw, which is how a missing table is detected.
		Cursor cur = queryTableFirstRow(tableName);
		if (cur != null) {
		
			cur.close();
		}
		else {
		
			exists = false;
		}
		
		// Balances the open made inside queryTableFirstRow, whether or not a cursor was returned.
		closeDatabase();
		
		return exists;
	}
	
	public synchronized boolean tableEmptyOrNotExists(String tableName) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "tableEmptyOrNotExists()", tableName, "---"); }
	
		boolean emptyResult = true;
		
		// A missing table counts as empty, so tableEmpty() is only asked about tables that exist.
		if (tableExists(tableName)) {
		
			emptyResult = tableEmpty(tableName);
		}
	
		return emptyResult;
	}

	public synchronized boolean tableEmpty(String tableName) {
	
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "tableEmpty()", tableName, "---"); }
	
		boolean result = true;
		
		SQLiteDatabase db = openDatabase();
		
		if (db != null) {
			
			String query = SELECT_COUNT_1_FROM + tableName;
			Cursor cur = db.rawQuery(query, null);
			
			if (cur != null && cur.getCount() > 0) {
			
				cur.moveToFirst();
				// COUNT(1) returns a single row, so the value in column 0 is the row count; a null
				// or rowless cursor leaves the result true.
				result = (cur.getInt(0) <= 0);
				cur.close();
			}
			closeDatabase();
		}
		
		return result;
	}
	public synchronized int countTableRows(String tableName, String ...columns) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "countTableRows()", tableName, columns, "---"); }
	
		// Stays -1 only when no database could be opened; otherwise it holds the number of rows
		// the query returned.
		int result = -1;
		SQLiteDatabase db = openDatabase();
		if (db != null) {
		
			Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
			if (cursor != null) {
			
				result = cursor.getCount();
				cursor.close();
			}
			closeDatabase();
		}
		
		return result;
	}
	
	public synchronized int deleteSelection(String tableName, String colRef, String[] mSelectionArgs) {
		
		return deleteSelection(null, tableName, colRef, mSelectionArgs);
	}
	
	public synchronized int deleteSelection(SQLiteDatabase db, String tableName, String colRef, String[] mSelectionArgs) {

		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "deleteSelection()", tableName, colRef, mSelectionArgs, "---"); }
	
		int result = 0;
	
		// only a database opened here is closed here
		SQLiteDatabase targetDb = db;
		if (targetDb == null) {
		
			targetDb = openDatabase();
		}
		
		String selection = DatabaseUtilities.formQuerySelection(colRef, mSelectionArgs);

		if (targetDb != null) {
		
			// Without a database, nothing is deleted and 0 is returned.
			result = targetDb.delete(tableName, selection, mSelectionArgs);
		}
		if (db == null) {
		
			closeDatabase();
		}
		if (DebugLog.isInDebugMode()) { DebugLog.v(String.format("deleteSelection: table=%s, column=%s, result=%d", tableName, colRef, result)); }
		
		return result;
	}
	
	public synchronized void dropTableIfExists(String tableName) {
		
		if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "dropTableIfExists()", tableName, "---"); }
	
		// openDatabase() returns mDatabase itself, so this assignment only adds one to the open
		// count, and closeDatabase() below releases it.
		mDatabase = openDatabase();
		DatabaseUtilities.dropTableIfExists(mDatabase, tableName, false);
		closeDatabase();
	}
}
