/*
 * Copies per-module list tables from the old database into new list data tables. For each module's
 * mboid it reads every row of the matching old table and collects the columns whose names start
 * with the data prefix into mDataCols. It then creates the new table with those columns, maps each
 * row, inserts the rows in one batch and drops the old table. mDataCols is filled for a table
 * before any of its rows are converted, so convertEUGLRow depends on that order and on conversions
 * not overlapping.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class EUGLTableConverter extends TableConverterBase {
    private static final String OLD_EUGL_TABLE_FORMAT = "ListItems_%s";

    private static final String OLD_EUGL_COL_GUID = "id";
    private static final String OLD_EUGL_COL_KEYWORD = "keyword";
    private static final String OLD_EUGL_COL_CLASSIFICATION = "classification";
    private static final String OLD_EUGL_COL_CREATEDDATE = "createdDate";
    private static final String OLD_EUGL_DATA_COL_PREFIX = "soln";

    /**
     * Holds the data column names of the table being converted. It is rebuilt for each table and
     * read by convertEUGLRow.
     */
    private ArrayList<String> mDataCols;

    public EUGLTableConverter(Context c) {
        super(c);
    }

    public void convertEUGLTables(ArrayList<ContentValues> modules) {
        for(ContentValues cv : modules) {
            // Each module entry must carry an mboid value, which is formatted into the old table
            // name, for example "ListItems_7".
            convertEUGLTable(cv.getAsString("mboid"));
        }
    }

    private void convertEUGLTable(String mboid) {
        String oldTable = String.format(OLD_EUGL_TABLE_FORMAT, mboid);
        if(mSrcDbOpenHelper.oldTableExists(oldTable)) {
            ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTable, null, null, null, null);
            if(oldTableRows != null && oldTableRows.size() > 0) {
                DebugLog.d("oldTableRows Size=" + oldTableRows.size());

                //Get old data table columns
                ArrayList<String> oldTableCols = mSrcDbOpenHelper.getTableColumns(oldTable);
                // A fresh list per table keeps the data columns of one module from leaking into
                // the next.
                mDataCols = new ArrayList<>();
                for(String col : oldTableCols) {
                    if(col.startsWith(OLD_EUGL_DATA_COL_PREFIX)) {
                        mDataCols.add(col);
                    }
                }

                //Create new table
                ListDataTable table = new ListDataTable(mContext, mboid);
                table.createTableIfNotExists(mDataCols);

                //Insert new rows
                ArrayList<ContentValues> rows = new ArrayList<>();
                for(ContentValues oldRow : oldTableRows) {
                    rows.add(convertEUGLRow(oldRow));
                }

                DebugLog.d("insert result=" + table.insertRows(rows));
            }
        }

        //Cleanup old database
        boolean delOldTb = cleanupOldDatabase(oldTable);
        DebugLog.d("delDb=" + delOldTb);
    }

    /**
     * Maps one old row to the new layout: a fixed version marker, createdDate as text in
     * update_time_millis, then classification, guid and keyword, then each data column under its
     * unchanged name. A column absent from the old row becomes an empty string.
     */
    private ContentValues convertEUGLRow(ContentValues oldRow) {
        ContentValues row = new ContentValues();

        row.put("version", "old euql");

        String oCol = OLD_EUGL_COL_CREATEDDATE;
        String nCol = "update_time_millis";
        String val = "";
        // A missing or null createdDate leaves the value as an empty string. Otherwise the number
        // is appended to "", so 1500 is stored as the text "1500".
        if(oldRow.containsKey(OLD_EUGL_COL_CREATEDDATE)) {
            Long createdDate = oldRow.getAsLong(OLD_EUGL_COL_CREATEDDATE);
            if(createdDate != null) {
                val += createdDate;
            }
        }
        row.put(nCol, val);
        DebugLog.d("newCol=" + nCol + ", oldCol=" + oCol + ", value=" + val);


        oCol = OLD_EUGL_COL_CLASSIFICATION;
        nCol = "classification";
        val = getStringFromOldRow(oCol, oldRow);
        row.put(nCol, val);
        DebugLog.d("newCol=" + nCol + ", oldCol=" + oCol + ", value=" + val);

        oCol = OLD_EUGL_COL_GUID;
        nCol = "guid";
        val = getStringFromOldRow(oCol, oldRow);
        row.put(nCol, val);
        DebugLog.d("newCol=" + nCol + ", oldCol=" + oCol + ", value=" + val);

        oCol = OLD_EUGL_COL_KEYWORD;
        nCol = "keyword";
        val = getStringFromOldRow(oCol, oldRow);
        row.put(nCol, val);
        DebugLog.d("newCol=" + nCol + ", oldCol=" + oCol + ", value=" + val);

        // Only columns matching the data prefix are copied here; any other old column not mapped
        // above is dropped.
        for(String oldCol : mDataCols) {
            //Data columns keep their old names
            nCol = oldCol;
            val = getStringFromOldRow(oldCol, oldRow);
            row.put(nCol, val);
        }

        return row;
    }
}
