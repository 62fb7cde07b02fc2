/*
 * Moves per-module favorite tables from the old database into per-module USIL data tables. For
 * each module mboid it builds the old table name and reads only its guid column. Each row becomes
 * a pair of module id and item guid, and the pairs are inserted into a new USILDataTable for that
 * module before the old table is dropped. The row conversion and the guid column name are shared
 * with the bookmark converter subclass.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.USILDataTable;

import java.util.ArrayList;

public class USILTableConverter extends TableConverterBase {
    private static final String TAG = USILTableConverter.class.getSimpleName();

    private static final String OLD_USIL_TABLE_FORMAT = "ListItemFavorites_%s";
    protected static final String OLD_USIL_COL_GUID = "guid";

    public USILTableConverter(Context c) {
        super(c);
    }

    public void convertUSILTables(ArrayList<ContentValues> modules) {
        for(ContentValues cv : modules) {
            convertUSILTable(cv.getAsString("mboid"));
        }
    }

    private void convertUSILTable(String mboid) {
        String oldTable = String.format(OLD_USIL_TABLE_FORMAT, mboid);
        if(mSrcDbOpenHelper.oldTableExists(oldTable)) {
            String[] oldTableCols = new String[] {OLD_USIL_COL_GUID};
            // Only the guid column is requested, so any other old column is not carried over.
            ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTable, oldTableCols, null, null, null);
            if(oldTableRows != null && oldTableRows.size() > 0) {
                ArrayList<ContentValues> rows = new ArrayList<>();

                for(ContentValues oldRow : oldTableRows) {
                    rows.add(convertUSILRow(mboid, oldRow));
                }

                USILDataTable table = new USILDataTable(mContext, mboid);
                table.insertRows(rows);
            }
        }

        //Cleanup old database
        boolean delOldTable = cleanupOldDatabase(oldTable);
        Log.d(TAG, "copyUSILTable: delDb=" + delOldTable);
    }

    /**
     * The module id comes from the caller rather than from the row, so every row of one old table
     * gets the same module_mboid.
     */
    protected ContentValues convertUSILRow(String mboid, ContentValues oldRow) {
        ContentValues row = new ContentValues();
        String oCol = OLD_USIL_COL_GUID;

        String nCol = "module_mboid";
        row.put(nCol, mboid);

        nCol = "item_guid";
        String val = getStringFromOldRow(oCol, oldRow);
        row.put(nCol, val);

        return row;
    }
}
