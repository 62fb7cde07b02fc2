/*
 * Holds one shared table of bookmarked items, each identified by a module id and an item guid.
 * getInstance builds it on first use, and later calls return that instance whatever Context they
 * pass. Existence checks and single deletions build SQL text with escaped literals, while group
 * deletion passes the module id as a selection argument.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class BookmarksDataTable extends USILDataTable {
    public static final String BOOKMARKS_TABLE = "bookmarks_data_table";

    private static BookmarksDataTable self = null;

    private BookmarksDataTable(Context c) {
        super(c, null);
        createTableIfNotExists(BOOKMARKS_TABLE, COLUMN_INFOS);
        //Check columns if already created and new columns added are added
        createTableIfNotExists();
    }

    /**
     * The first Context passed is kept for the life of the instance.
     */
    public static BookmarksDataTable getInstance(Context c) {
        if(self == null) {
            self = new BookmarksDataTable(c);
        }
        return self;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public boolean isBookmarkItemExist(String mboid, String guid) {
        boolean result = false;

        String sql = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
                mTableName, "module_mboid", escapeSqlString(mboid), "item_guid", escapeSqlString(guid));
        ArrayList<ContentValues> rslt = mDatabaseManager.rawQueryTable(sql);
        // Any non-empty result counts as present, as judged by isValidArrayList.
        if(AppUtility.isValidArrayList(rslt)) {
            result = true;
        }

        return result;
    }

    public int deleteBookmarkItem(String mboid, String guid) {
        String sql = String.format("DELETE FROM %s WHERE %s = '%s' AND %s = '%s'",
                mTableName, "module_mboid", escapeSqlString(mboid), "item_guid", escapeSqlString(guid));
        mDatabaseManager.execSQLCommand(sql, true);

        // Returns 1 whether or not a matching row existed, because the command's effect is not
        // read back.
        return 1;
    }

    /**
     * Removes every bookmark of one module and returns the count reported by the manager.
     */
    public int deleteBookmarkGroup(String mboid){
        String[] selectionArgs = {mboid};
        return mDatabaseManager.deleteSelection(mTableName, "module_mboid", selectionArgs);
    }
}
