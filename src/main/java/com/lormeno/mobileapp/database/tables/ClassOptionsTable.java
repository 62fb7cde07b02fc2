/*
 * Stores class option items for one module in a table named from its mboid. Each row holds an
 * auto-increment key, an option id, a display name, a dropdown position and the base column it
 * belongs to. Callers insert options from config data, JSON or an old and new value pair, and look
 * them up by id. containsItem and queryTableByItemId close the database through the manager after
 * each query.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassOptionsTable extends SmartDbTableBase {
    public final static String COL_ITEM_ID = "id";
    public final static String COL_ITEM_NAME = "name";
    public final static String COL_DROPDOWN_POS = "dropdown_index";
    public final static String COL_BASE_COL_NAME = "col_name";

    private final static ColumnInfo[] COLUMN_INFOS = {
            new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
            new ColumnInfo(COL_ITEM_ID, "TEXT"),
            new ColumnInfo(COL_ITEM_NAME, "TEXT"),
            new ColumnInfo(COL_DROPDOWN_POS, "INTEGER"),
            new ColumnInfo(COL_BASE_COL_NAME, "TEXT"),
    };

    public static final String CLASS_OPTIONS_TABLE_FORMAT = "class_options_table_mboid_%s";

    public ClassOptionsTable (Context c, String mboid) {
        super(c);
        createTableIfNotExists(String.format(CLASS_OPTIONS_TABLE_FORMAT, mboid), COLUMN_INFOS);
    }

    /**
     * Any matching row count above zero means present. The cursor and then the database are closed
     * before returning, so the method leaves no connection open.
     */
    public boolean containsItem(String itemId) {
        boolean result = false;
        String items[] = {itemId};

        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, items, null);
        if(cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        if(cursor != null) {
            cursor.close();
        }
        mDatabaseManager.closeDatabase();

        if(DebugLog.isInDebugMode()) {
            DebugLog.d("containsItem: mTableName=" + mTableName + ", result=" + result);
        }

        return result;
    }

    /**
     * Returns -1 without inserting when the id is not a valid string or is already stored.
     * Otherwise it returns whatever the manager's insert returns. The dropdown position and base
     * column name are stored as given.
     */
    public long insertRowIfNotExists(int dropdownPos, ConfigJsonClassOptionData data, String baseColName) {
        long result = -1;

        if(DebugLog.isInDebugMode()) {
            DebugLog.d("insertRow: mTableName=" + mTableName + ", data.mId=" + data.mId);
        }


        if(AppUtility.isValidString(data.mId) && !containsItem(data.mId)) {
            ContentValues values = new ContentValues();
            values.put(ClassOptionsTable.COL_ITEM_ID, data.mId);
            values.put(ClassOptionsTable.COL_ITEM_NAME, data.mName);
            values.put(ClassOptionsTable.COL_DROPDOWN_POS, dropdownPos);
            values.put(ClassOptionsTable.COL_BASE_COL_NAME, baseColName);
            result = mDatabaseManager.insertRow(mTableName, values);
        }

        return result;
    }

    /**
     * Inserts without checking whether the id exists. If the JSON lacks id or name, the exception
     * is printed and the insert still runs with whichever values were set before the failure; a
     * missing name, for example, leaves only the id set.
     */
    public long insertRowIfNotExists(JSONObject obj, String baseColName) {
        ContentValues cv = new ContentValues();
        try {
            cv.put(ClassOptionsTable.COL_ITEM_ID, obj.getString("id"));
            cv.put(ClassOptionsTable.COL_ITEM_NAME, obj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mDatabaseManager.insertRow(mTableName, cv);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Treats oldVal as the option id and newVal as its name. Returns 0 when a row with that id
     * already exists; otherwise the row is written through replaceRow and that result is returned.
     */
    public long insertRowIfNotExists(String oldVal, String newVal) {
        ContentValues cv = new ContentValues();
        cv.put("id", oldVal);
        cv.put("name", newVal);
        String sql = "SELECT * FROM "+mTableName+" WHERE id = '"+escapeSqlString(oldVal)+"'";
        ArrayList<ContentValues> result = mDatabaseManager.rawQueryTable(sql);
        if (result!=null && result.size()>0) {
            return 0;
        }
        return mDatabaseManager.replaceRow(mTableName, cv);
    }


    /**
     * Synchronized on this instance. It reads only the first matching row and builds the option
     * from its id and name columns, returning null when nothing matches.
     */
    public synchronized ConfigJsonClassOptionData queryTableByItemId(String itemId) {
        ConfigJsonClassOptionData result = null;
        String itemIds[] = {itemId};

        try {
            Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, itemIds, null);
            if(cursor != null && cursor.moveToFirst()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex(COL_ITEM_ID));
                    String name = cursor.getString(cursor.getColumnIndex(COL_ITEM_NAME));
                    result = new ConfigJsonClassOptionData(id, name);
                } finally {
                    cursor.close();
                }


            } else if(cursor != null) {
                cursor.close();
            }
        } finally {
            if(mDatabaseManager != null) {
                mDatabaseManager.closeDatabase();
            }
        }

        return result;
    }
}
