/*
 * Holds the mapping from classification ids to item ids for one module. The table name comes from
 * getTableName, built from the mboid, so other tables can join against it. insertCTIData replaces
 * the whole contents with the given config data. queryByClassificationId returns a cursor over the
 * rows of one classification.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_data.CTIConfigData;
import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

public class ClassificationToItemsTable extends SmartDbTableBase {
    public static final String COL_classificationId = "classificationId";
    public static final String COL_itemId = "itemId";

    private final static ColumnInfo[] COLUMN_INFOS = {
            new ColumnInfo(COL_classificationId, "TEXT"),
            new ColumnInfo(COL_itemId, "TEXT")
    };

    public static final String CTI_TABLE_NAME_FORMAT = "classification_to_items_table_mboid_%s";

    public static final String getTableName(String mboid) {
        return String.format(CTI_TABLE_NAME_FORMAT, mboid);
    }

    public ClassificationToItemsTable(Context c, String mboid) {
        super(c);
        createTableIfNotExists(String.format(CTI_TABLE_NAME_FORMAT, mboid), COLUMN_INFOS);
    }

    public void insertCTIData(CTIsConfigData ctiConfigData) {
        // Emptying first makes each load a full replacement, so pairs from an earlier config do
        // not survive.
        mDatabaseManager.emptyTable(mTableName);

        ArrayList<ContentValues> ctis = new ArrayList<>();
        for(CTIConfigData d : ctiConfigData.mCTIConfigDataAL) {
            ContentValues cValues = new ContentValues();
            cValues.put(COL_classificationId, d.mClassificationId);
            cValues.put(COL_itemId, d.mCTIItemId);
            ctis.add(cValues);
        }
        // All pairs go to the manager in one batch after the list is complete.
        mDatabaseManager.insertRows(mTableName, ctis);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryByClassificationId(String classificationId) {
        String[] classificationIds = {classificationId};
        return mDatabaseManager.queryTableByColumn(mTableName, COL_classificationId, classificationIds, null);
    }
}
