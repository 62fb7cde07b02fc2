/*
 * Keeps one table per module, named by putting the module mboid into usil_data_table_mboid_%s,
 * whose rows pair that mboid with an item guid. The constructor creates the table only for a valid
 * mboid. Lookups and deletes match on the item guid column alone.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.AppUtility;

// Stores item guids for a module in a table named after the module mboid.
public class USILDataTable extends SmartDbTableBase
{
    public static final String COL_MODULE_MBOID = "module_mboid";
    public static final String COL_TIEM_GUID = "item_guid";

    private static final String USIL_TABLE_FORMAT = "usil_data_table_mboid_%s";

    /**
     * _id autoincrements and nothing here checks for an existing guid, so inserting the same guid
     * twice stores two rows.
     */
    protected static final ColumnInfo[] COLUMN_INFOS = {
            new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"), // _id
            new ColumnInfo(COL_MODULE_MBOID, "TEXT"),
            new ColumnInfo(COL_TIEM_GUID, "TEXT"),
    };


    /**
     * With an invalid mboid no table is created and mTableName stays null, which the base class
     * existence checks report as absent.
     */
    public USILDataTable(Context context, String moduleMboid)
    {
        super(context);
        if(AppUtility.isValidString(moduleMboid))
        {
            String tableName = String.format(USIL_TABLE_FORMAT, moduleMboid);
            createTableIfNotExists(tableName, COLUMN_INFOS);
        }
    }


    /**
     * Counts matching rows, then closes the cursor and also the manager's database. Returns false
     * when the query yields no cursor.
     */
    public boolean isItemExist(String item_guid)
    {
        boolean isFound = false;
        String[] where = new String[]{item_guid};
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_TIEM_GUID, where, null);

        if (cursor != null)
        {
            isFound = cursor.getCount() > 0;
            cursor.close();
        }
        mDatabaseManager.closeDatabase();
        return isFound;
    }

    private Cursor queryByGuid(String item_guid) {
        Cursor cursor = null;
        String[] where = new String[]{item_guid};
        cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_TIEM_GUID, where, null);
        return cursor;
    }

    /**
     * Returns the manager's insertRow result for the new row.
     */
    public long insert(String mMboId, String item_guid)
    {
        ContentValues values = new ContentValues();
        values.put(COL_MODULE_MBOID, mMboId);
        values.put(COL_TIEM_GUID, item_guid);
        return mDatabaseManager.insertRow(mTableName, values);
    }

    public int delete(String item_guid) {
        return mDatabaseManager.deleteSelection(mTableName, COL_TIEM_GUID, new String[]{item_guid});
    }

}
