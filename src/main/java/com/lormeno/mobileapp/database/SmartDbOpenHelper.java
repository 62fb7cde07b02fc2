/*
 * Wraps Android's SQLiteOpenHelper with table-level helpers for a database whose onCreate builds
 * no tables: insert, replace, update, delete, query, and schema or content checks on tables named
 * by the caller. Most helpers open the database through the overridden getWritableDatabase or
 * getReadableDatabase, run one statement or transaction, then close it. Those two overrides
 * synchronize on the helper, as most public methods do, and return null instead of throwing.
 * Methods that return a Cursor leave it and its database open. getContentValuesAL later drains
 * such a cursor into a list and closes the helper. Table and column names are pasted into SQL
 * text, while selection values go in as bound arguments.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Purpose: Wrapper class for SQLiteOpenHelper
 * 
 *          Handles basic operations on the database.
 */
public class SmartDbOpenHelper extends SQLiteOpenHelper 
{
	private static final String TAG = "SmartDbOpenHelper";

	private static final String DATABASE_NAME = "Smart_Online_Database";
	/**
	 * Raising this makes the framework call onUpgrade once for each existing database with the
	 * older stored version.
	 */
	private static final int DATABASE_VERSION = 1;

	public SmartDbOpenHelper(Context context)
	{
		this(context, DATABASE_NAME, DATABASE_VERSION);
	}
	
	/**
	 * The database file is not opened here; SQLiteOpenHelper opens or creates it on the first
	 * getWritableDatabase or getReadableDatabase call. The null factory selects the default cursor
	 * factory.
	 */
	public SmartDbOpenHelper(Context context, String dbName, int version) 
	{
		super(context, dbName, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Only logs, so a new database starts without app tables, and every helper below assumes
		// its table was created through SQL run elsewhere.
		if(DebugLog.isInDebugMode())DebugLog.v("onCreate: ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if(DebugLog.isInDebugMode())DebugLog.v("onUpgrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		// Only this one table is dropped on upgrade; all other tables keep their existing schema
		// and rows, and the framework stores newVersion once this returns.
		db.execSQL("drop table if exists config_json_modules_table");
	}	
	
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		if(DebugLog.isInDebugMode())DebugLog.v("+++", "getWritableDatabase()", "---");
		SQLiteDatabase db = null;
		
		// Serializes opening with the synchronized methods on the same helper. Any open failure is
		// logged and turns into a null return; of the callers here, only execSQLCommand and
		// replaceRows check for null.
		synchronized(this)
		{
			try
			{
				if(DebugLog.isInDebugMode())DebugLog.d("Getting Writable Database");
				db = super.getWritableDatabase();
			}
			catch(Exception e)
			{
				DebugLog.ex(e);
			}
		}
		
		return db;
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		if(DebugLog.isInDebugMode())DebugLog.v("+++", "getReadableDatabase()", "---");
		synchronized(this)
		{
			try
			{
				if(DebugLog.isInDebugMode())DebugLog.d("Getting Readable Database");
				return super.getReadableDatabase();
			}
			catch(Exception e)
			{
				DebugLog.ex(e);
				return null;
			}
		}
	}

	/**
	 * The name is concatenated into the statement, so it must be a plain SQL identifier. The
	 * database is closed right after the drop.
	 */
	public void dropTableIfExists(String tableName)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("dropTableIfExists: table=" + tableName);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("drop table if exists " + tableName);
		db.close();
	}
	
	public synchronized boolean bulkInsertQuery(String tableName, List<String> items, String columnName)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("bulkInsertQuery: table=" + tableName + ", column=" + columnName);
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		// One ContentValues is reused for every row; each put replaces the value under the same
		// key, so each insert carries only the current item.
		ContentValues cv = new ContentValues();
		
		db.beginTransaction();
		
		try
		{
			for(String item : items)
			{
				cv.put(columnName, item);
				if(db.insert(tableName, null, cv) == -1)
				{
					result = false;
					break;
				}
			}
			
			// Skipped after a failed insert breaks the loop, so endTransaction rolls back the rows
			// inserted before the failure and the method returns false. An empty list commits
			// nothing and returns true.
			if(result)
			{
				db.setTransactionSuccessful();
			}
		}
		catch(android.database.SQLException sqle)
		{
			// A thrown SQLException also skips setTransactionSuccessful, so the finally block
			// rolls back every row inserted so far.
			if(DebugLog.isInDebugMode())DebugLog.w(sqle);
			result = false;
		}
		finally
		{
			db.endTransaction();
		}
		
		db.close();
		return result;
	}

	public synchronized void execSQLCommand(String sqlCommand, boolean isReadWrite)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("execSQLCommand: sql=" + sqlCommand);
		// isReadWrite only picks which open method is used; SQL that writes needs the writable
		// path. If opening fails, the command is silently skipped.
		SQLiteDatabase db = isReadWrite ? getWritableDatabase() : getReadableDatabase();
		
		if(db != null)
		{
			db.execSQL(sqlCommand);
			db.close();
		}
	}
	
	public synchronized boolean addColumns(String tableName, ArrayList<ColumnInfo> additionalColumns)
	{
		// A null list opens nothing and still returns true.
		if(additionalColumns != null)
		{
			SQLiteDatabase db = getWritableDatabase();
			String alterTable = "ALTER TABLE " + tableName + " ADD COLUMN ";
			
			// Each column gets its own ALTER statement outside any transaction, so a failure on a
			// later column leaves earlier ones added and the exception propagates. For example,
			// columns (a, TEXT) and (b, INTEGER) run "ALTER TABLE t ADD COLUMN a TEXT" then "ALTER
			// TABLE t ADD COLUMN b INTEGER".
			for(ColumnInfo col : additionalColumns)
			{
				db.execSQL(alterTable + col.mColName + " " + col.mColType);
			}
			
			db.close();
		}
		
		return true;
	}
	
	/**
	 * @return number of rows affected
	 */
	public synchronized long updateRow(String tableName, ContentValues updatedValues, String whereArg, String whereArgValues)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("+++", "updateRow()", tableName, updatedValues, whereArg, whereArgValues);
		SQLiteDatabase db = getWritableDatabase();
  
		// The single value is wrapped in an array that both shapes the selection built by
		// formQuerySelection and is bound to it, so the two stay in step.
		String valueArray[] = new String[1];
  		valueArray[0] = whereArgValues;
  		String selection = DatabaseUtilities.formQuerySelection(whereArg, valueArray);
  
  	  	int result = db.update(tableName, updatedValues, selection, valueArray);
  	  	db.close();
  	  	if(DebugLog.isInDebugMode())DebugLog.v(String.format("updateRow: table=%s, where=%s, result=%d", tableName, selection, result));
  	  	
  	  	return (long) result;
	}
	
	public synchronized boolean replaceRows(String tableName, ArrayList<ContentValues> insertValues)
	{
		boolean result = true;
		SQLiteDatabase db = null;
		
		try
		{
			db = getWritableDatabase();
			
			if(db != null)
			{
				// No transaction wraps the loop, so each replace is committed on its own and rows
				// written before a failure stay written.
				for(ContentValues cv : insertValues)
				{
					if(db.replaceOrThrow(tableName, null, cv) == -1)
					{
						result = false;
						break;
					}
				}
			}
			
			if(db != null)
			{
				db.close();
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	public synchronized long replaceRow(String tableName, ContentValues cv)
	{
		long result = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try
		{
			//result is the row ID
			result = db.replaceOrThrow(tableName, null, cv);
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
		
		return result;
	}
	
	public synchronized long insertRows(String tableName, ArrayList<ContentValues> insertValues)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("insertRows: table=" + tableName);
		long result = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try
		{
			//result is the number of inserted rows
			for(ContentValues cv : insertValues)
			{
				if(db.insertOrThrow(tableName, null, cv) == -1)
				{
					// Returning here still runs the finally block, which ends the transaction
					// without success, so earlier inserts in this call roll back, and closes the
					// database.
					return -1;
				}
			}
			
			// The count equals the list size only because any failure leaves the loop early. Three
			// values give 3, and an empty list gives 0.
			result = insertValues.size();
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
		
		if(DebugLog.isInDebugMode())DebugLog.v("insertRows: table=" + tableName + ", result=" + result);
		return result;
	}
	
	public synchronized long insertRow(String tableName, ContentValues cv)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("insertRow: table=" + tableName);
		long result = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try
		{
			//result is the row ID
			result = db.insertOrThrow(tableName, null, cv);
			
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
		
		return result;
	}
	
	public synchronized ArrayList<ContentValues> rawQueryTable(String sqlCommand)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		ArrayList<ContentValues> result = null;
		
		try
		{
			cursor = db.rawQuery(sqlCommand, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		// A query with no rows gives null, not an empty list, and so does a query that threw.
		if(cursor != null && cursor.moveToFirst())
		{
			result = getContentValuesAL(cursor, true);
			db.close();
		}
		else
		{
			if(cursor != null)
			{
				cursor.close();
			}
			db.close();
		}
		
		return result;
	}
	
	public synchronized ArrayList<ContentValues> getContentValuesAL(String tableName, String[] columns, String column, String[] args, String sortOrder)
	{
		// A failed query yields a null cursor, which getContentValuesAL turns into a null result
		// after closing the helper.
		Cursor cursor = queryTable(tableName, columns, column, args, sortOrder);
		
		return getContentValuesAL(cursor, true);
	}

	public synchronized ArrayList<ContentValues> getContentValuesAL(Cursor cursor, boolean shouldCloseDbHelper)
	{
		ArrayList<ContentValues> cvAl = null;
		
		if(cursor != null)
		{
			// The result is null when the cursor has no rows. Otherwise each row, starting from
			// the first, becomes its own ContentValues keyed by column name.
			if(cursor.moveToFirst())
			{
				cvAl = new ArrayList<ContentValues>();
				
				do
				{
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					cvAl.add(cv);
				}
				while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		// Closing the helper closes its open database, so the next helper call reopens it; callers
		// that still hold cursors from this helper should pass false.
		if(shouldCloseDbHelper)
		{
			close();
		}
		
		return cvAl;
	}
	
	public ArrayList<String> getTableNames()
	{
		ArrayList<String> tableNames = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// sqlite_master lists every table in name order, including android_metadata, which the
		// Android framework creates itself and is skipped below. With no app tables, the list is
		// empty.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
		if(cursor != null)
		{
			String tableName = "";
			while(cursor.moveToNext())
			{
				tableName = cursor.getString(0);
				if("android_metadata".equals(tableName))
				{
					if(DebugLog.isInDebugMode())DebugLog.v("getTableNames: Skip: table=" + tableName);
				}
				else
				{
					if(DebugLog.isInDebugMode())DebugLog.v("getTableNames: Add: table=" + tableName);
					tableNames.add(tableName);
				}
			}
			cursor.close();
		}
		
		db.close();
		
		return tableNames;
	}

	public ArrayList<String> getTableColumns(String tableName)
	{
		String sql = String.format("PRAGMA table_info(%s)", tableName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		ArrayList<String> tableColumns = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				tableColumns = new ArrayList<String>();
				do
				{
					tableColumns.add(cursor.getString(1));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		db.close();
		
		return tableColumns;
	}
	
	public synchronized void emptyTable(String tableName)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("emptyTable: table=" + tableName);
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row but keeps the table and its schema.
		db.delete(tableName, null, null);
		db.close();
	}
	
	public synchronized Cursor queryTable(String tableName)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("queryTable: table=" + tableName);
		return queryTable(tableName, null);
	}

	public synchronized Cursor queryTable(String tableName, String[] columns) 
	{
		return queryTable(tableName, columns, null, null, null);
	}
	
	/**
	 * The column argument is a raw WHERE clause whose ? placeholders take args in order. On
	 * success the cursor and database stay open for the caller to close; on failure the database
	 * is closed and null returned.
	 */
	public synchronized Cursor queryTable(String tableName, String[] columns, String column, String[] args, String sortOrder)
	{
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		
		try
		{
			cursor = db.query(tableName, columns, column, args, null, null, sortOrder);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		return cursor;	
	}
	
	public synchronized Cursor queryTableByColumn(String tableName, String column, String[] args, String sortOrder)
	{
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		
		String columnSelector = null;
		String[] argsSelector = null;
		
		// When the column name fails isValidString, both selection and args stay null and every
		// row of the table is returned.
		if(AppUtility.isValidString(column))
		{
			columnSelector = DatabaseUtilities.formQuerySelection(column, args);
			argsSelector = args;
		}
		
		try
		{
			cursor = db.query(tableName, null, columnSelector, argsSelector, null, null, sortOrder);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		return cursor;	
	}
	
	public synchronized ContentValues getTableFirstRowValues(String tableName)
	{
		// LIMIT 1 yields at most one row, so the list holds zero or one entry. A missing table or
		// an empty table both give null.
		ArrayList<ContentValues> cvAl = getContentValuesAL(queryTableFirstRow(tableName), true);
		
		if(cvAl != null && cvAl.size() > 0)
		{
			return cvAl.get(0);
		}
		
		return null;
	}
	
	public synchronized boolean queryTableForContent(String tableName)
	{
		// A missing table makes rawQuery throw; the exception is caught, so the method reports
		// false instead of failing.
		String sql = String.format("SELECT * FROM %s", tableName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		boolean tableEmpty = true;
		
		try
		{
			cursor = db.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		if(cursor != null && cursor.moveToFirst())
		{
			tableEmpty = false;
		}
		
		if(cursor != null)
		{
			cursor.close();
			db.close();
		}
		
		return !tableEmpty; 
	}
	
	public synchronized Cursor queryTableFirstRow(String tableName)
	{
		// A missing table makes rawQuery throw and null is returned, which tableExists uses as its
		// existence test. An empty table still yields a non-null cursor.
		String sql = String.format("SELECT * FROM %s LIMIT 1", tableName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		
		try
		{
			cursor = db.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		return cursor;
	}
	
	/**
	 * Checks if the provided table contains a column with name <br>
	 * <code>columnName</code>
	 * 
	 * @param tableName
	 * @param columnName
	 * @return true if the column name is found in the given table
	 */
	public synchronized boolean containsColumn(String tableName, String columnName)
	{
		String sql = String.format("SELECT * FROM %s LIMIT 1", tableName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		boolean columnFound = false;
		
		try
		{
			cursor = db.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
		}
		
		// The column is checked from the result's column names, so an empty table is checked too.
		if(cursor != null)
		{
			columnFound = cursor.getColumnIndex(columnName) != -1 ? true : false;
			cursor.close();
		}
		
		db.close();
		
		return columnFound;
	}
	
	/**
	 * 
	 * @param tableName The name of the table to look for.
	 * @return false if no table was found, true otherwise. The name given does 
	 * 			not necessarily relate to a table containing content. Use the 
	 * 			method <code>oldTableExists</code> for checking if the table has 
	 * 			content.
	 */
	public synchronized boolean tableExists(String tableName)
	{		
		// Any name that SELECT accepts counts, including a view, whatever its row count. close()
		// then shuts the database that queryTableFirstRow left open.
		boolean exists = false;
		Cursor cursor = queryTableFirstRow(tableName);
		if(cursor != null)
		{
			cursor.close();
			exists = true;
		}
		
		close();
		return exists;
	}
	
	public synchronized boolean tableEmptyOrNotExists(String tableName)
	{
		if(DebugLog.isInDebugMode())DebugLog.v("tableEmptyOrNotExists: table=" + tableName);
		boolean result = true;
		if(tableExists(tableName))
		{
			SQLiteDatabase db = getReadableDatabase();
			// count(1) always returns exactly one row. For a table holding 5 rows, getInt(0) is 5
			// and the result is false. A table that does not exist skips this block and the method
			// returns true.
			String qs = "select count(1) from " + tableName;
			Cursor c = db.rawQuery(qs, null);
			
			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				result = c.getInt(0) > 0 ? false : true;
				c.close();
			}
			db.close();
		}
		
		return result;
	}
	
	public synchronized boolean tableEmpty(String tableName)
	{
		boolean result = true;
		
		SQLiteDatabase db = getReadableDatabase();
		
		// No existence check is made, so a missing table makes rawQuery throw and the exception
		// reaches the caller.
		String qs = "select count(1) from " + tableName;
		Cursor c = db.rawQuery(qs, null);
		
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			result = c.getInt(0) > 0 ? false : true;
			c.close();
		}
		
		db.close();
		
		return result;
	}
	
	/**
	 * 
	 * @param tableName The name of the table to look for.
	 * @return false if no table was found or the table has no content, true otherwise.
	 */
	public synchronized boolean oldTableExists(String tableName)
	{
		if(queryTableForContent(tableName))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param tableName
	 * @param columns
	 * @return number of rows, or -1 if the query returned no cursor
	 */
	public synchronized int countTableRows(String tableName, String... columns)
	{
		int numRows = -1;
		SQLiteDatabase db = getReadableDatabase();
		// getCount steps through the whole result to count it, so the columns choose what is read,
		// not how many rows are counted.
		Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
		
		if(cursor != null)
		{
			numRows = cursor.getCount();
			cursor.close();
		}
		
		db.close();
		
		return numRows;
	}
	
	public synchronized int deleteSelection(String tableName, String columnName, String[] values)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		// values supply both the selection's shape and its bound arguments. The result is the
		// number of rows deleted, 0 when none match.
		String selection = DatabaseUtilities.formQuerySelection(columnName, values);
		int result = db.delete(tableName, selection, values);
		if(DebugLog.isInDebugMode())DebugLog.v(String.format("deleteSelection: table=%s, column=%s, result=%d", tableName, columnName, result));
		
		db.close();
		return result;
	}
	
}
