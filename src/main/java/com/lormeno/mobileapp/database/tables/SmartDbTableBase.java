/*
 * Wraps one SQLite table for subclasses and passes nearly every operation to the DatabaseManager
 * instance from getInstance, along with the table name held in mTableName. A subclass first calls
 * the protected createTableIfNotExists with a name and a column list. That records both and, once
 * the column names prove unique, builds a CREATE TABLE IF NOT EXISTS statement from them. Until a
 * name is set, mTableName is null, and the existence and emptiness checks treat the table as
 * absent or empty. Query methods return either cursors or lists of ContentValues, and the schema
 * methods add a column only when the live table lacks it.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// SmartDbTableBase is the base class for access data tables.
public class SmartDbTableBase
{
    /**
     * Primary key column name; WHERE_COL_ID builds a one-placeholder selection on it, to be paired
     * with a single whereArgs value.
     */
    public static final String BASE_COLUMNS_ID = "_id";
    public static final String WHERE_COL_ID = BASE_COLUMNS_ID + "=?";

    /**
     * Column definitions in declaration order. Both the CREATE statement and getContentValuesAL
     * walk this list, so its order sets the table's column order and decides which columns are
     * copied out of a cursor.
     */
    protected ArrayList<ColumnInfo> mTableColumns;

    protected String mTableName;

    protected Context mContext;
    protected DatabaseManager mDatabaseManager;
    protected SQLiteQueryBuilder mQueryBuilder;

    public SmartDbTableBase(Context context)
    {
        mContext = context;
        // Every table object takes the manager from getInstance, so closeDatabase called through
        // one table goes to that same manager.
        mDatabaseManager = DatabaseManager.getInstance();
        mQueryBuilder = new SQLiteQueryBuilder();
    }

    public String getTableName()
    {
        return mTableName;
    }

    /**
     * Replaces any previous column list with a fresh one, so a second call does not merge
     * definitions. Returns false without touching the database when the array is null or empty,
     * though mTableName is still set.
     */
    protected boolean createTableIfNotExists(String tableName, ColumnInfo[] columnInfos)
    {
        mTableName = tableName;
        mTableColumns = new ArrayList<ColumnInfo>();
        if(columnInfos != null && columnInfos.length > 0)
        {
            Collections.addAll(mTableColumns, columnInfos);
            return createTableIfNotExists();
        }
        return false;
    }

    /**
     * Joins "name type" pairs with commas and closes with ");". Columns (_id, INTEGER PRIMARY KEY
     * AUTOINCREMENT) and (item_guid, TEXT) on table t yield "CREATE TABLE IF NOT EXISTS t (_id
     * INTEGER PRIMARY KEY AUTOINCREMENT, item_guid TEXT);". Returns true once the command is
     * issued, whether or not the table already existed.
     */
    public boolean createTableIfNotExists()
    {
        if(validateColumns()) // check that the column names are unique
        {
            int size = mTableColumns.size();
            String sql = String.format("%s %s (", "CREATE TABLE IF NOT EXISTS", mTableName);
            for(int i=0; i < size; i++)
            {
                sql += String.format("%s %s", mTableColumns.get(i).mColName, mTableColumns.get(i).mColType);
                // The last column closes the parenthesis instead of adding a separator, and
                // validateColumns ensures there is at least one column, so the statement is always
                // closed.
                if (i < (size - 1))
                    sql += ", ";
                else
                    sql += ");";
            }

            DebugLog.d("sql=" + sql);

            mDatabaseManager.execSQLCommand(sql, true);

            return true;
        }
        return false;
    }

    /**
     * Valid only when the list is non-null, non-empty and has no repeated name. The HashSet
     * compares names case-sensitively, so "Name" and "name" both pass.
     */
    private boolean validateColumns()
    {
        boolean bValid = false;

        if(mTableColumns != null)
        {
            int size = mTableColumns.size();
            if(size > 0)
            {
                ArrayList<String> colNames = new ArrayList<String>();
                for(int i=0; i < size; i++)
                {
                    colNames.add(mTableColumns.get(i).mColName);
                }
                // a set drops duplicate entries, so a smaller set means duplicate column names
                Set<String> colSet = new HashSet<String>(colNames);
                if(colSet.size() == size) // see if any duplicates
                    bValid = true;
            }
        }

        DebugLog.d("Columns valid: " + bValid);
        return bValid;
    }

    public void closeDatabase()
    {
        mDatabaseManager.closeDatabase();
    }

    /**
     * Skips null input and any column whose name already exists, compared case-insensitively by
     * isNewColumn, so repeated calls add the column only once.
     */
    protected boolean addColumnIfNotExist(ColumnInfo columnInfo)
    {
        if(columnInfo != null && isNewColumn(columnInfo.mColName))
        {
            mDatabaseManager.addColumn(mTableName, columnInfo);
            return true;
        }
        return false;
    }

    /**
     * Reads the live column names from the database rather than mTableColumns. A null result
     * counts as no columns, so the name is reported as new.
     */
    protected boolean isNewColumn(String checkColName)
    {
        boolean bNewColumn = true;

        String[] colNames = mDatabaseManager.getColumnNames(mTableName);
        if(colNames != null)
        {
            for(String colName : colNames)
            {
                if(checkColName.equalsIgnoreCase(colName))
                {
                    bNewColumn = false;
                    break;
                }
            }
        }
        return bNewColumn;
    }

    public boolean addColumns(ArrayList<ColumnInfo> columnInfos)
    {
        // The mTableName guard keeps a table object whose creation was skipped from reaching the
        // manager.
        return (mTableName != null && mDatabaseManager.addColumns(mTableName, columnInfos));
    }

    public boolean exists()
    {
        return (mTableName != null && mDatabaseManager.tableExists(mTableName));
    }

    public void dropTableIfExists(String tableName)
    {
        if(tableName != null)
        {
            mDatabaseManager.dropTableIfExists(tableName);
        }
    }
    /**
     * A null mTableName counts as empty, so resetIntegerColumn returns early on a table object
     * that was never set up.
     */
    public boolean isEmptyOrNotExists()
    {
        return (mTableName == null || mDatabaseManager.tableEmptyOrNotExists(mTableName));
    }

    public boolean isEmpty()
    {
        return (mTableName == null || mDatabaseManager.tableEmpty(mTableName));
    }

    /**
     * Same as the five-argument form, with the cursor closed after conversion.
     */
    public ArrayList<ContentValues> getContentValues(String[] colNames, String whereClause, String[] whereArgs, String sql)
    {
        return getContentValues(colNames, whereClause, whereArgs, sql, true);
    }

    /**
     * The conversion is done by the manager, not by the protected getContentValuesAL of this
     * class; bCloseCursor is passed straight through to it.
     */
    public ArrayList<ContentValues> getContentValues(String[] colNames, String whereClause, String[] whereArgs, String sql, boolean bCloseCursor)
    {
        Cursor c = queryTable(colNames, whereClause, whereArgs, sql);
        return mDatabaseManager.getContentValuesAL(c, bCloseCursor);
    }

    public Cursor queryTable(String[] colNames, String whereClause, String[] whereArgs, String sql)
    {
        return mDatabaseManager.queryTable(mTableName, colNames, whereClause, whereArgs, sql);
    }

    public ArrayList<ContentValues> rawQueryTable(String query)
    {
        return mDatabaseManager.rawQueryTable(query);
    }

    /**
     * Runs the query and the conversion in one step; the cursor is never returned to the caller.
     */
    public ArrayList<ContentValues> getContentValuesByColumn(String column, String[] selectionArgs, String sql)
    {
        Cursor c = queryTableByColumn(column, selectionArgs, sql);
        ArrayList<ContentValues> values = mDatabaseManager.getContentValuesAL(c, true);
        if (c != null)
            c.close();
        return values;
    }

    public Cursor queryTableByColumn(String column, String[] selectionArgs, String sql)
    {
        return mDatabaseManager.queryTableByColumn(mTableName, column, selectionArgs, sql);
    }

    public int deleteSelection(String whereClause, String[] whereArgs)
    {
        return mDatabaseManager.deleteSelection(mTableName, whereClause, whereArgs);
    }

    /**
     * The column name is written into the SQL text, so it must be a real column identifier. This
     * removes every row where that column holds a value, and returns true once the command is
     * issued.
     */
    public boolean deleteRowsForColumnNotNull(String column) {
        String format = "DELETE FROM %s WHERE %s IS NOT NULL";
        String query = String.format(format, mTableName, column);
        mDatabaseManager.execSQLCommand(query,true);

        return true;
    }

    public void emptyTable()
    {
        mDatabaseManager.emptyTable(mTableName);
    }

    public boolean containsColumn(String checkColName)
    {
        return mDatabaseManager.containsColumn(mTableName, checkColName);
    }

    /**
     * Synchronized on this table object, so concurrent single-row inserts through one instance run
     * one at a time; the other write methods here are not synchronized.
     */
    public synchronized long insertRow(ContentValues values)
    {
        return mDatabaseManager.insertRow(mTableName, values);
    }

    public long insertRows(ArrayList<ContentValues> list)
    {
        return mDatabaseManager.insertRows(mTableName, list);
    }

    public boolean replaceRows(ArrayList<ContentValues> list)
    {
        return mDatabaseManager.replaceRows(mTableName, list);
    }

    public long replaceRow(ContentValues values)
    {
        return mDatabaseManager.replaceRow(mTableName, values);
    }

    public long updateRow(ContentValues values, String where, String whereArgs)
    {
        return mDatabaseManager.updateRow(mTableName, values, where, whereArgs);
    }

    // This function reset the given column to the given value for all rows where MAF_IsCreatedOnDevice and MAF_IsUpdatedOnDevice equal to 0
    public boolean resetIntegerColumn(String colName, int value)
    {
        // Returns false without running anything when there is no table or no rows.
        if(isEmptyOrNotExists())
            return false;

        // Values are quoted as text. With colName "Flag" and value 1 on table t, the statement is
        // UPDATE t SET Flag = '1' WHERE MAF_IsCreatedOnDevice = '0' AND MAF_IsUpdatedOnDevice =
        // '0'.
        String sqlFormat = "UPDATE %s SET %s = '%d' WHERE %s = '%d' AND %s = '%d'";
        String sql = String.format(sqlFormat, mTableName, colName, value, "MAF_IsCreatedOnDevice", 0, "MAF_IsUpdatedOnDevice", 0);

        mDatabaseManager.execSQLCommand(sql, true);

        return true;
    }

    // Create a set of Content Values for the provided cursor
    protected ArrayList<ContentValues> getContentValuesAL(Cursor c)
    {
        // Returns null for a null cursor and an empty list for a cursor with no rows. The cursor
        // is closed only when it is non-null.
        ArrayList<ContentValues> cvList = null;

        if(c != null)
        {
            cvList = new ArrayList<ContentValues>();
            while (c.moveToNext())
            {
                ContentValues values = new ContentValues();
                // Reads each column in mTableColumns by its declared type: INTEGER or NUMERIC as
                // int, BLOB as bytes, REAL as double, anything else as a string. The type must
                // match exactly, so "INTEGER PRIMARY KEY AUTOINCREMENT" falls through to a string
                // read. The cursor must contain every listed column.
                for (ColumnInfo columnInfo : mTableColumns)
                {
                    int index = c.getColumnIndex(columnInfo.mColName);
                    if ("INTEGER".equalsIgnoreCase(columnInfo.mColType) || "NUMERIC".equalsIgnoreCase(columnInfo.mColType))
                        values.put(columnInfo.mColName, c.getInt(index));
                    else if ("BLOB".equalsIgnoreCase(columnInfo.mColType))
                        values.put(columnInfo.mColName, c.getBlob(index));
                    else if ("REAL".equalsIgnoreCase(columnInfo.mColType))
                        values.put(columnInfo.mColName, c.getDouble(index));
                    else
                        values.put(columnInfo.mColName, c.getString(index));
                }
                cvList.add(values);
            }
            c.close();
        }
        return cvList;
    }
}
