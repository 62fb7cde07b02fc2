/*
 * Shared base for converters that move data out of the old database. The constructor opens the old
 * database file read-only just to read its schema version, then wraps the file in a helper opened
 * at that same version, which subclasses use for reads and drops. cleanupOldDatabase drops one
 * table at a time and deletes the whole file once it holds no tables.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.database.SmartDbOpenHelper;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;

public abstract class TableConverterBase {
    public static final String OLD_DATABASE_NAME = "BaseAppImpl";

    protected Context mContext = null;
    protected SmartDbOpenHelper mSrcDbOpenHelper = null;

    public TableConverterBase(Context c) {
        mContext = c;

        //Get old database version
        String dbPath = c.getDatabasePath(OLD_DATABASE_NAME).getPath();
        // Opening read-only fails when the file does not exist, so callers can check
        // oldDatabaseExist before constructing a converter.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        int dbVer = db.getVersion();
        db.close();
        DebugLog.d("Database Path: " + dbPath + ", Ver:" + dbVer);
        mSrcDbOpenHelper = new SmartDbOpenHelper(mContext, OLD_DATABASE_NAME, dbVer);
    }

    public static boolean oldDatabaseExist(Context c) {
        boolean exist = false;
        File fileObj = c.getDatabasePath(OLD_DATABASE_NAME);
        if(fileObj != null && fileObj.exists()) {
            exist = true;
        }
        DebugLog.d("oldDatabaseExist: " + exist);
        return exist;
    }

    /**
     * Returns true only when this drop left the old database without tables and the file was
     * deleted; otherwise it returns false.
     */
    protected boolean cleanupOldDatabase(String oldTable) {
        boolean deleted = false;
        mSrcDbOpenHelper.dropTableIfExists(oldTable);

        //If no more table delete the whole database
        if(mSrcDbOpenHelper.getTableNames().size() == 0) {
            deleted = mContext.deleteDatabase(OLD_DATABASE_NAME);
        }

        return deleted;
    }

    /**
     * Returns an empty string when the column is absent, while a present key holding null yields
     * null.
     */
    protected String getStringFromOldRow(String oldCol, ContentValues oldRow) {
        String oldVal = "";
        if(oldRow.containsKey(oldCol)) {
            oldVal = oldRow.getAsString(oldCol);
        }
        return oldVal;
    }

    protected boolean tarTableContainsColumn(SmartDbTableBase table, String col) {
        return table.containsColumn(col);
    }
}
