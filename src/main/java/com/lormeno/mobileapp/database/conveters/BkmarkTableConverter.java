/*
 * Migrates bookmark tables from the old database into the single shared bookmarks table. It scans
 * every table name in the old database and picks those that start with the old bookmark prefix.
 * For each one it copies the guid column as rows keyed by the module id taken from the table name,
 * then drops the source table. Row conversion and cleanup are inherited from the USIL converter
 * and its base, so each old table is read before cleanup removes it.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.BookmarksDataTable;

import java.util.ArrayList;

public class BkmarkTableConverter extends USILTableConverter {
    private static final String TAG = BkmarkTableConverter.class.getSimpleName();
    private static final String OLD_BKMARK_TABLE_PREFIX = "ListItemFavorites_";

    public BkmarkTableConverter(Context c) {
        super(c);
    }

    public void convertBkmarkTables() {
        ArrayList<String> tableNames = mSrcDbOpenHelper.getTableNames();
        Log.d(TAG, "convertBkmarkTables: tableNames=" + tableNames.size());

        if(tableNames.size() > 0) {
            for(String t : tableNames) {
                if(isOldBkmarkTable(t)) {
                    convertBkmarkTable(t);
                }
            }
        }
    }

    private boolean isOldBkmarkTable(String tableName) {
        return tableName.startsWith(OLD_BKMARK_TABLE_PREFIX);
    }

    private void convertBkmarkTable(final String oldTable) {
        boolean exist = mSrcDbOpenHelper.oldTableExists(oldTable);
        Log.d(TAG, "convertBkmarkTable: oldTable=" + oldTable + ", exists=" + exist);

        if(exist) {
            // The module id is whatever follows the prefix, so a table named
            // "ListItemFavorites_42" yields "42".
            String mboid = oldTable.substring(OLD_BKMARK_TABLE_PREFIX.length());
            String[] oldTableCols = new String[] {OLD_USIL_COL_GUID};
            ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTable, oldTableCols, null, null, null);
            Log.d(TAG, "convertBkmarkTable: oldTableRows=" + oldTableRows.size() + ", mboId=" + mboid);

            if(oldTableRows != null && oldTableRows.size() > 0) {
                ArrayList<ContentValues> rows = new ArrayList<>();
                for(ContentValues row : oldTableRows) {
                    Log.d(TAG, "convertBkmarkTable: oldRow=(" + row.toString() + ")");
                    rows.add(convertUSILRow(mboid, row));
                }

                BookmarksDataTable.getInstance(mContext).insertRows(rows);
            }
        }

        // This runs even when the table was missing or had no rows, so the source table is still
        // dropped. Once no tables remain, the whole old database file is deleted.
        cleanupOldDatabase(oldTable);
    }
}
