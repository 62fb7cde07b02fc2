/*
 * Manages a per-module SQLite table of list items whose columns come from a JSON field
 * configuration, plus fixed id, version, update-time, guid, keyword and classification columns.
 * When the table is created from a configuration, UpdateHelper compares the existing columns with
 * the wanted ones. When they differ, the surviving rows are read out, the table is dropped and
 * rebuilt, and the rows are inserted again. Other methods insert rows, look items up by guid, and
 * read alert fields. Static methods build keyword, refine and classification filtered SELECT text
 * from the activity's current search state.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.ui.canvas.ViewConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;

public class ListDataTable extends SmartDbTableBase {

    /**
     * Table name template; the module id passed to the constructor fills %s, so each module gets
     * its own table.
     */
    public static final String LIST_DATA_TABLE_FORMAT = "list_data_table_mboid_%s";

    public static final String COL_ITEM_GUID = "guid";
    public static final String COL_UPDATE_TIME = "update_time_millis";
    public static final String COL_TABLE_VERSION = "version";

    // Columns used by keyword based search/refine
    public static final String COL_KEYWORD = "keyword";
    public static final String COL_CLASSIFICATION = "classification";

    /**
     * Fixed TEXT columns that doCreateTable adds after _ID and that UpdateHelper counts as wanted
     * columns, so changing this list makes existing tables look mismatched and triggers a rebuild.
     */
    private static final String[] StaticTextColumns = new String[] {
            COL_TABLE_VERSION,
            COL_UPDATE_TIME,
            COL_ITEM_GUID,
            COL_KEYWORD,
            COL_CLASSIFICATION
    };

    public static final String VERSION_UNKNOWN = "unknown";
    public static final String VERSION_EUGL_OLD = "old euql";
    public static final String VERSION_EUGL_NEW = "new eugl";

    /**
     * Config fields whose columns the table has; cleared when the table is dropped for a rebuild
     * so the new field list is not appended to the old one.
     */
    protected ArrayList<ConfigJsonFieldData> mFieldDataAL = new ArrayList<ConfigJsonFieldData>();

    public ListDataTable(Context context, String mboid) {
        super(context);

        createTableIfNotExists(String.format(LIST_DATA_TABLE_FORMAT, mboid), null);

    }

    /**
     * Wraps the raw JSON field array in ConfigJsonFieldsData and delegates to the overload below.
     */
    public boolean createTableIfNotExists(JSONArray fieldsArr) {
        return createTableIfNotExists(new ConfigJsonFieldsData(fieldsArr));
    }

    // Creates the table from the config fields; if the table exists with different columns,
    // it is recreated and the existing rows are copied over
    public boolean createTableIfNotExists(ConfigJsonFieldsData configJSONFieldsData) {
        // The order is: check existence, let UpdateHelper compare columns and save rows, drop if
        // needed, collect config fields, create, then reinsert the saved rows. The reinsert must
        // come after creation because the saved rows carry the new columns.
        boolean exist = mDatabaseManager.tableExists(mTableName);
        DebugLog.d("mTableName=" + mTableName + ", exist=" + exist);

        UpdateHelper updateHelper = null;
        boolean needUpdate = false;
        if (exist) {    // if list data table exist
            updateHelper = new UpdateHelper();
            // A positive count means rows were saved and the table must be dropped and rebuilt.
            // Zero covers identical columns, unreadable columns, or an empty mismatched table that
            // UpdateHelper has already dropped.
            needUpdate = (updateHelper.getExistTableValues(configJSONFieldsData) > 0);
            DebugLog.d("mTableName=" + mTableName + ", needUpdate=" + needUpdate);
            if (needUpdate) {
                mDatabaseManager.dropTableIfExists(mTableName);
                mFieldDataAL.clear();
            }
        }

        // Null entries in the config are skipped, so the column array below matches mFieldDataAL
        // in size and order.
        for (ConfigJsonFieldData fieldData : configJSONFieldsData.mFieldDataArr) {
            if (fieldData != null)
                mFieldDataAL.add(fieldData);
        }

        // from fields information create table columns
        ColumnInfo[] tableColumines = new ColumnInfo[mFieldDataAL.size()];
        for (int i = 0; i < mFieldDataAL.size(); i++) {
            // Each config type goes through getSQLiteDataType, so a text_datetime field becomes
            // DATETIME and an unknown or empty type becomes TEXT.
            tableColumines[i] =
                    new ColumnInfo(mFieldDataAL.get(i).mColName,
                            getSQLiteDataType(mFieldDataAL.get(i).mDataType).toString());
        }

        doCreateTable(tableColumines);
        if (needUpdate) {
            // Saved rows hold only the columns found in both the old and the new layout, with new
            // columns filled by empty strings, so they fit the rebuilt table.
            mDatabaseManager.insertRows(mTableName, updateHelper.getExistValuesAL());
        }

        return true;
    }

    /**
     * Builds a table whose extra columns are all TEXT, using the names as given.
     */
    public boolean createTableIfNotExists(ArrayList<String> columnNames) {
        ColumnInfo[] tableColumns = new ColumnInfo[columnNames.size()];
        for (int i = 0; i < columnNames.size(); i++) {
            tableColumns[i] = new ColumnInfo(columnNames.get(i), "TEXT");
        }
        return doCreateTable(tableColumns);
    }

    private boolean doCreateTable(ColumnInfo[] columnInfo) {
        // Appends _ID, the static columns and then the given columns to mTableColumns before
        // calling the base no-argument create, so the table's column order is _ID, static, then
        // config.
        mTableColumns.add(new ColumnInfo(android.provider.BaseColumns._ID,
                "INTEGER PRIMARY KEY AUTOINCREMENT"));

        for (String col : StaticTextColumns)
            mTableColumns.add( new ColumnInfo(col, "TEXT") );

        Collections.addAll(mTableColumns, columnInfo);

        return createTableIfNotExists();
    }

    /**
     * Queries rows whose guid equals the argument and reports whether any came back; the cursor
     * and the database are both closed before returning.
     */
    public boolean containsItem(String guid) {
        boolean result = false;
        String itemGuid = guid;
        String[] selectionArgs = {itemGuid};
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_GUID, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null)
            cursor.close();
        mDatabaseManager.closeDatabase();
        DebugLog.d("mTableName=" + mTableName + ", result=" + result);
        return result;
    }


    public boolean insertContentsToDataTable(ArrayList<ContentValues> contentValuesArr, boolean resetTable, boolean printStatement) {
        boolean returnValue = false;

        // Null or empty input inserts nothing and returns false, and the table is not emptied even
        // when resetTable is set.
        if(contentValuesArr != null && contentValuesArr.size() > 0) {
            if(resetTable)
                mDatabaseManager.emptyTable(mTableName);

            if(printStatement) {
                // Every row gets the same current time in milliseconds, stored as a decimal string
                // in update_time_millis and overwriting any value already there.
                String currentDateTime = Long.toString(System.currentTimeMillis());
                for(ContentValues cv : contentValuesArr)
                    cv.put(COL_UPDATE_TIME, currentDateTime);
            }

            long rowID = insertRows(contentValuesArr);

            // A non-negative id from insertRows is taken as success.
            returnValue = rowID >= 0;
        }

        DebugLog.d("mTableName=" + mTableName, "resetTable=" + resetTable, "result=" + returnValue);
        return returnValue;
    }

    /**
     * alertStartTime and alertId are column names, not values; each is projected next to guid only
     * if AppUtility.isValidString accepts it. A valid guid limits the rows to that item, otherwise
     * all rows are returned. For example, alertId "a_id" with no start time projects guid and
     * a_id.
     */
    public ArrayList<ContentValues> getCustomAlertValuesAL(String guid,
                                                           String alertStartTime,
                                                           String alertId) {
        boolean hasStartTimeField = AppUtility.isValidString(alertStartTime);
        boolean hasIdField = AppUtility.isValidString(alertId);
        ArrayList<ContentValues> result;

        if(AppUtility.isValidString(guid)) {
            String guidField = "guid";
            String[] selectionArgs = {guid};
            String selection = DatabaseUtilities.formQuerySelection(guidField, selectionArgs);
            String[] projection;

            if(hasIdField && hasStartTimeField) {
                projection = new String[] {
                        guidField,
                        alertStartTime,
                        alertId
                };
                result = getContentValues(projection, selection, selectionArgs, null);
            } else if(hasIdField) {
                projection = new String[] {
                        guidField,
                        alertId
                };
                result = getContentValues(projection, selection, selectionArgs, null);
            } else if(hasStartTimeField) {
                projection = new String[] {
                        guidField,
                        alertStartTime
                };
                result = getContentValues(projection, selection, selectionArgs, null);
            } else {
                projection = new String[] {
                        guidField
                };
                result = getContentValues(projection, selection, selectionArgs, null);
            }
        } else {
            String[] projection;
            if(hasIdField && hasStartTimeField) {
                projection = new String[] {
                        "guid",
                        alertStartTime,
                        alertId
                };
                result = getContentValues(projection, null, null, null);
            } else if(hasIdField) {
                projection = new String[] {
                        "guid",
                        alertId
                };
                result = getContentValues(projection, null, null, null);
            } else if(hasStartTimeField) {
                projection = new String[] {
                        "guid",
                        alertStartTime
                };
                result = getContentValues(projection, null, null, null);
            } else {
                projection = new String[] {
                        "guid"
                };
                result = getContentValues(projection, null, null, null);
            }
        }
        return result;
    }

    public ArrayList<ContentValues> rawQueryClassification(String classificationTableName,
                                                           String classificationId, boolean executeReturn) {
        // Joins this table with the given classification table on itemId = guid and filters on
        // classificationId, which is bound as a parameter.
        String sql = String.format("SELECT * FROM %s INNER JOIN %s ON %s = %s WHERE %s = ?",
                mTableName, classificationTableName, "itemId",
                COL_ITEM_GUID,
                "classificationId");

        String[] selectionArgs = { classificationId };
        DebugLog.d("sql=" + sql);

        SQLiteDatabase db = mDatabaseManager.openDatabase();
        ArrayList<ContentValues> result = getContentValuesAL(db.rawQuery(sql, selectionArgs));

        // The database is closed only when executeReturn is true; otherwise it is left open for
        // the caller.
        if(executeReturn)
            db.close();
        return result;
    }

    /**
     * Builds the query with no ORDER BY and no LIMIT.
     */
    public static String fullQueryListDataTable(SmartModuleActivity activity,
                                                String contentTable,
                                                String classificationTable,
                                                String classificationItemRelTable,
                                                String classificationId) {
        return fullQueryListDataTable(activity, contentTable, classificationTable, classificationItemRelTable,
                classificationId, null, -1);
    }

    /**
     * Builds the query with the given ordering and no LIMIT.
     */
    public static String fullQueryListDataTable(SmartModuleActivity activity,
                                                String contentTable,
                                                String classificationTable,
                                                String classificationItemRelTable,
                                                String classificationId,
                                                String orderBy) {
        return fullQueryListDataTable(activity, contentTable, classificationTable, classificationItemRelTable,
                classificationId, orderBy, -1);
    }

    /**
     * Returns the SQL text only; nothing is executed. Every active search keyword must match the
     * keyword column. Active refine keywords go in parentheses on the classification column,
     * joined by AND when the module matches all and by OR otherwise. Single quotes in values are
     * doubled before being placed inside quoted literals.
     */
    public static String fullQueryListDataTable(SmartModuleActivity activity,
                                                String contentTable,
                                                String classificationTable,
                                                String classificationItemRelTable,
                                                String classificationId,
                                                String orderBy, int limit) {

        String fullQuery;

        // Build query
        KeywordProperty[] keywords = activity.getCurModuleSearchKeywords();
        KeywordProperty[] refineKeywords = activity.getCurModuleRefineKeywords();

        DebugLog.d("refreshListFragment: keywords=" + keywords);

        // With a classification id the query starts from the classification table aliased c, and
        // the content table d is joined further down; without one it reads d directly.
        if(AppUtility.isValidString(classificationId)) {
            fullQuery = "SELECT DISTINCT d.* FROM " + classificationTable + " c ";
        }
        else {
            fullQuery = "SELECT DISTINCT d.* FROM " + contentTable + " d ";
        }

        String selectivePartQuery = "";
        if((keywords != null) && (keywords.length > 0)) {
            ArrayList<String> activeKeywordsAL = new ArrayList<String>();
            for (KeywordProperty keywordAL : keywords) {
                if(keywordAL.mActive) {
                    activeKeywordsAL.add(keywordAL.mKeyword);
                }
            }
            if(activeKeywordsAL.size() > 0) {
                for (int i = 0; i < activeKeywordsAL.size(); i++) {
                    // Example: active keywords cat and dog give d.keyword LIKE '%cat%' AND
                    // d.keyword LIKE '%dog%'.
                    selectivePartQuery += "d." + ListDataTable.COL_KEYWORD + " LIKE '%"
                            + activeKeywordsAL.get(i).replace("'", "''") + "%' ";
                    if(i+1 < activeKeywordsAL.size())
                        selectivePartQuery += "AND ";
                }
            }
        }

        if((refineKeywords != null) && (refineKeywords.length > 0)) {
            ArrayList<String> activeKeywordsAL = new ArrayList<String>();
            for (KeywordProperty keywordAL : refineKeywords) {
                if(keywordAL.mActive) {
                    activeKeywordsAL.add(keywordAL.mKeyword);
                }
            }
            if(activeKeywordsAL.size() > 0) {
                // AND is added only when search conditions were already written, so the refine
                // group can also stand alone as the first condition.
                if(selectivePartQuery != "")
                    selectivePartQuery += "AND ";
                selectivePartQuery += "( ";
                for (int i = 0; i < activeKeywordsAL.size(); i++) {
                    selectivePartQuery += "d." + ListDataTable.COL_CLASSIFICATION + " LIKE '%"
                            + activeKeywordsAL.get(i).replace("'", "''") + "%' ";
                    if(i+1 < activeKeywordsAL.size()) {
                        // Example: refine keywords red and blue give ( d.classification LIKE
                        // '%red%' OR d.classification LIKE '%blue%' ) unless the module is set to
                        // match all.
                        if(activity.isCurModuleRefineMatchAll()) {
                            selectivePartQuery += "AND ";
                        }
                        else {
                            selectivePartQuery += "OR ";
                        }
                    }
                }
                selectivePartQuery += ") ";
            }
        }

        if(AppUtility.isValidString(classificationId)) {
            if(AppUtility.isValidString(classificationTable) &&
                    AppUtility.isValidString(classificationItemRelTable)) {
                // Example: classificationId 5 yields JOIN rel cti ON c.id = cti.classificationId
                // JOIN content d ON cti.itemId = d.guid and later c.id == '5' in the WHERE clause.
                fullQuery += String.format("JOIN %s cti ON c.%s = cti.%s JOIN %s d ON cti.%s = d.%s ",
                        classificationItemRelTable, "id",
                        "classificationId", contentTable,
                        "itemId", "guid");
            }

            if(selectivePartQuery != "")
                selectivePartQuery += "AND ";
            // The classification filter is appended after any keyword and refine conditions.
            selectivePartQuery += String.format("c.%s == '%s' ", "id",
                    classificationId.replace("'", "''"));
        }

        // WHERE is added only when at least one condition was built.
        if(selectivePartQuery != "") {
            fullQuery += "WHERE " + selectivePartQuery;
        }

        if(AppUtility.isValidString(orderBy)) {
            fullQuery += " ORDER BY " + orderBy;
        }
        // A negative limit, such as the -1 passed by the shorter overloads, means no LIMIT clause.
        if(limit > -1) {
            fullQuery += " LIMIT " + limit;
        }

        DebugLog.d("fullQuery built as : " + fullQuery);
        return fullQuery;
    }

    //************************************************************************************************

    private SQLiteDataType getSQLiteDataType(String dataType) {
        // Null, empty or unrecognised type names fall back to TEXT instead of throwing; valueOf
        // must match an enum constant name exactly.
        if (dataType == null || dataType.length() == 0)
            return SQLiteDataType.TEXT;
        ViewConstants.FieldType fieldType;
        try {
            fieldType = ViewConstants.FieldType.valueOf(dataType);
        } catch (IllegalArgumentException iae) {
            return SQLiteDataType.TEXT;
        }

        switch (fieldType) {
            case text_label:
            case url_web:
            case url_audio:
            case url_video:
            case text_address:
            case text_phone:
            case text_email:
            case text_memo:
            case text_html:
            case img_icon:
            case img_thumbnail:
            case img_full:
                return SQLiteDataType.TEXT;
            // text_datetime is the only field type that maps to a non-TEXT column type.
            case text_datetime:
                return SQLiteDataType.DATETIME;
            default:
                return SQLiteDataType.TEXT;
        }
    }

    /**
     * Constant names are written directly into column definitions through toString.
     */
    private enum SQLiteDataType {
        TEXT, BLOB, DATETIME, INTEGER, NUMERIC;
    }

    /**
     * Inner helper tied to this table's mTableName and mFieldDataAL. It builds the wanted column
     * list, compares it with the existing columns, and holds the rows that survive a rebuild.
     */
    private class UpdateHelper {
        private ArrayList<String> mNewColumnAL = null;
        private ArrayList<ContentValues> mExistValuesAL = null;

        public ArrayList<ContentValues> getExistValuesAL() {
            return mExistValuesAL;
        }

        /**
         * Returns the number of rows saved; 0 means no rows need copying. That covers no existing
         * columns, identical columns, or an empty table, which is dropped when its columns differ.
         */
        public int getExistTableValues(ConfigJsonFieldsData configFieldsData) {
            int numRows = 0;
            // given a list of field names, check the exist table for matching columns and then return a query on those values
            String[] existColumns = null;
            // Only the first row is fetched, to read the existing column names from the cursor.
            Cursor cursor = mDatabaseManager.queryTableFirstRow(mTableName);
            if (cursor != null) {
                existColumns = cursor.getColumnNames();
                cursor.close();
            }

            for (int i = 0; existColumns != null && i < existColumns.length; i++)
                DebugLog.d("i=" + i + ", existColumn=" + existColumns[i]);

            if (initNewColumns(configFieldsData) == 0)
                return 0;

            // Null means there is nothing to copy: either no existing columns could be read or
            // they match the wanted set exactly.
            ArrayList<String> projectionAL = getProjection(existColumns);
            if (projectionAL == null)
                return 0;

            String[] projection = new String[projectionAL.size()];
            for(int i = 0; i < projection.length; i++)
                projection[i] =  projectionAL.get(i);

            Cursor tableCursor = mDatabaseManager.queryTable(mTableName, projection);
            // A cursor that cannot move to its first row means the table is empty.
            if (tableCursor == null || !tableCursor.moveToFirst()) {
                if (tableCursor != null) {
                    tableCursor.close();
                    mDatabaseManager.closeDatabase();
                    // Empty table with different columns: drop it so it is recreated with the new columns.
                    mDatabaseManager.dropTableIfExists(mTableName);
                    mFieldDataAL.clear();
                }
                return 0;
            }

            numRows = tableCursor.getCount();
            DebugLog.d("getExistTableValues: rows to copy from exist table=" + numRows);

            if (numRows > 0) {
                mExistValuesAL = new ArrayList<ContentValues>();
                for (int i = 0; i < numRows; i++) {
                    // Each row keeps only the projected columns, read as strings, and columns new
                    // to the layout are filled with empty strings. Example: old columns title and
                    // oldcol with new config title and author give a row with title copied, author
                    // set to "", and oldcol dropped.
                    ContentValues values = getRowValues(tableCursor, i, projection);
                    addNewColumns(values, "");

                    mExistValuesAL.add(values);
                }
            }
            tableCursor.close();
            mDatabaseManager.closeDatabase();

            return numRows;
        }

        /**
         * Wanted columns are _ID, the static columns, then each non-null config column name, in
         * that order; the returned count includes those six fixed columns.
         */
        private int initNewColumns(ConfigJsonFieldsData configFieldsData) {
            DebugLog.d();
            mNewColumnAL = new ArrayList<String>();
            mNewColumnAL.add(android.provider.BaseColumns._ID);
            for (String col : StaticTextColumns)
                mNewColumnAL.add(col);

            for (ConfigJsonFieldData fieldData : configFieldsData.mFieldDataArr) {
                if (fieldData != null) {
                    mNewColumnAL.add(fieldData.mColName);
                    DebugLog.d("col=" + fieldData.mColName);
                }
            }

            return mNewColumnAL.size();
        }

        /**
         * Adds each wanted column missing from the row with defaultVal and leaves values already
         * present untouched.
         */
        private void addNewColumns(ContentValues values, String defaultVal) {
            for (String col : mNewColumnAL) {
                if (!values.containsKey(col))
                    values.put(col, defaultVal);
            }
        }

        /**
         * Returns null when the cursor is null or the position cannot be reached; every column is
         * read with getString.
         */
        private ContentValues getRowValues(Cursor cursor, int position, String[] columnNames) {
            // return the row index to row: position
            ContentValues values = null;
            if (cursor != null && cursor.moveToPosition(position)) {
                values = new ContentValues();
                for (String field : columnNames)
                    values.put(field, cursor.getString(cursor.getColumnIndex(field)));
            }

            return values;
        }

        private ArrayList<String> getProjection(String[] existColumns) {
            DebugLog.d("getProjection: new table columns=" + mNewColumnAL.size() + ", existing cols="
                    + (existColumns == null ? 0 : existColumns.length));
            if (existColumns == null || existColumns.length == 0)
                return null;

            boolean match = matchColumns(existColumns);
            DebugLog.d("getProjection: match=" + match);
            if (match)
                return null;    // no update nor data backup required

            // The projection is the existing columns that are still wanted, in the existing
            // table's order, so removed columns are not copied.
            ArrayList<String> projectionAL = new ArrayList<String>();
            for (String col : existColumns) {
                if (mNewColumnAL.contains(col)) {
                    projectionAL.add(col);
                    DebugLog.d("getExistTableValues: col=" + col);
                }
            }

            return projectionAL;
        }

        /**
         * Compares the columns as sets through two containment passes, so order does not matter
         * and duplicates are not counted.
         */
        private boolean matchColumns(String[] existColumns) {
            // check if exist columns are identical to new columns
            for (String existCol : existColumns) {
                if (!mNewColumnAL.contains(existCol)) {
                    DebugLog.d("matchColumns: existCol=" + existCol);
                    return false;
                }
            }

            ArrayList<String> existColumnsAL = new ArrayList<String>(Arrays.asList(existColumns));
            for (String newCol : mNewColumnAL) {
                if (!existColumnsAL.contains(newCol)) {
                    DebugLog.d("matchColumns: newCol=" + newCol);
                    return false;
                }
            }

            return true;
        }
    }
}
