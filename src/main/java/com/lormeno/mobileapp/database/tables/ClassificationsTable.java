/*
 * Stores the classification tree of one module. Each row has an id, a parent id, a numeric code
 * whose child codes extend it after a dot, a list priority, and icon, image and thumbnail
 * references. insertClassificationsData replaces the table from config data. The query methods
 * read children of a parent by priority, translate between id and name, fetch image fields, and
 * join with the module's classification-to-items table for folder data or for sub-classifications
 * that hold content. The join methods first check that the mapping table exists and return null
 * when it does not.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.config_data.ClassificationConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class ClassificationsTable extends SmartDbTableBase {
    public static final String COL_id = "id";
    public static final String COL_name = "name";
    public static final String COL_numericCode = "numericCode";
    public static final String COL_parentId = "parentId";
    public static final String COL_keywordLevel = "keywordLevel";
    public static final String COL_listPriority = "listPriority";
    public static final String COL_classIcon = "classIcon";
    public static final String COL_classImage = "classImage";
    public static final String COL_classThumb = "classThumb";

    public static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo(COL_id, "TEXT PRIMARY KEY"),
        new ColumnInfo(COL_name, "TEXT"),
        new ColumnInfo(COL_numericCode, "TEXT"),
        new ColumnInfo(COL_parentId, "TEXT"),
        new ColumnInfo(COL_keywordLevel, "INTEGER"),
        new ColumnInfo(COL_listPriority, "INTEGER"),
        new ColumnInfo(COL_classIcon, "TEXT"),
        new ColumnInfo(COL_classImage, "TEXT"),
        new ColumnInfo(COL_classThumb, "TEXT")
    };

    public final static String CLASSIFICATIONS_TABLE_NAME_FORMAT = "classifications_table_mboid_%s";

    /**
     * Keeps the module id to name the classification-to-items table in getFolderDataByGuid.
     */
    private String mMboid;

    public ClassificationsTable(Context c, String mboid) {
        super(c);
        mMboid = mboid;
        createTableIfNotExists(String.format(CLASSIFICATIONS_TABLE_NAME_FORMAT, mboid), COLUMN_INFOS);
    }

    public void insertClassificationsData(ClassificationsConfigData data) {
        // Emptying first makes each insert a full replacement of the module's classifications; ids
        // are the primary key, so duplicates within one config would collide.
        mDatabaseManager.emptyTable(mTableName);
        ArrayList<ContentValues> rows = new ArrayList<>();
        for(ClassificationConfigData cData : data.mClassConfigDataAL) {
            ContentValues cValues = new ContentValues();
            cValues.put(COL_classIcon, cData.mClassIcon);
            cValues.put(COL_classImage, cData.mClassImage);
            cValues.put(COL_classThumb, cData.mClassThumb);
            cValues.put(COL_id, cData.mId);
            cValues.put(COL_keywordLevel, cData.mKeywordLevel);
            cValues.put(COL_listPriority, cData.mListPriority);
            cValues.put(COL_name, cData.mName);
            cValues.put(COL_numericCode, cData.mNumericCode);
            cValues.put(COL_parentId, cData.mParentId);

            rows.add(cValues);
        }
        mDatabaseManager.insertRows(mTableName, rows);
    }

    /**
     * Returns the children of one parent in ascending listPriority, with the parent id bound as an
     * argument. When closeDb is false, the opened database stays open for the caller's further
     * work.
     */
    public ArrayList<ContentValues> rawQueryClassification(String classificationParentId, boolean closeDb) {
        String sql = "SELECT * FROM " + mTableName + " WHERE " + COL_parentId + " = ? ORDER BY " + COL_listPriority;
        String[] args = {classificationParentId};
        DebugLog.d("sql="+sql);
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        ArrayList<ContentValues> rows = getContentValuesAL(db.rawQuery(sql, args));
        if(closeDb){
            db.close();
        }
        return rows;
    }
    
    /**
     * A non-null order names a column, which becomes "column ASC"; with null the rows come in the
     * database's own order.
     */
    private ArrayList<ContentValues> getContentsByParentId(String parentId, String order) {
        String[] classificationParentIds = {parentId};
        String orderBy = null;
        if(order != null) {
            orderBy = order + " ASC";
        }
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_parentId, classificationParentIds, orderBy);
        return mDatabaseManager.getContentValuesAL(cursor, true);
    }

    /**
     * Matches the argument against the id column and returns the first name, or null when no row
     * matches.
     */
    public String rawQueryCategoryName(String parentId){
        String name = null;
        String sql = "SELECT name FROM " + mTableName + " WHERE id = ?";
        String[] args = {parentId};
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        mDatabaseManager.closeDatabase();
        return name;
    }

    /**
     * Names are not constrained unique, so when names repeat this returns the id from whichever
     * matching row the database yields first, or null when none matches.
     */
    public String rawQueryCategoryId(String name){
        String id = null;
        String sql = "SELECT id FROM " + mTableName + " WHERE name = ?";
        String[] args = {name};
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
                cursor.close();
            }
        }
        mDatabaseManager.closeDatabase();
        return id;
    }

    /**
     * type names the column to read and value is the classification id. It returns that column
     * from the first matching row, or null when no row matches or the column is absent.
     */
    public String getFolderImageData(String type, String value) {
        String data = null;

        String cols[] = {type};
        String selectionArgs[] = {value};

        ArrayList<ContentValues> rows = getContentValues(cols, DatabaseUtilities.formQuerySelection(COL_id, selectionArgs), selectionArgs, null);
        if(rows != null && !rows.isEmpty() && rows.get(0).containsKey(type)){
            data = rows.get(0).getAsString(type);
        }
        return data;
    }

    /**
     * Joins the mapping table to this table on classification id and filters by item id. The
     * result holds the parent id and image fields of every classification linked to the guid, so
     * an item in two classifications gives two rows.
     */
    public ArrayList<ContentValues> getFolderDataByGuid(String guid) {
        ArrayList<ContentValues> results = null;
        // Returns null, not an empty list, when the mapping table has not been created.
        if(mDatabaseManager.tableExists(ClassificationToItemsTable.getTableName(mMboid))) {
            // it exists, so run the query
            String sql = String.format("SELECT %s, %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = ?",
                    COL_parentId, COL_classIcon, COL_classThumb, COL_classImage,
                    ClassificationToItemsTable.getTableName(mMboid), mTableName, COL_id,
                    ClassificationToItemsTable.COL_classificationId,
                    ClassificationToItemsTable.COL_itemId
            );
            String[] args = {guid};
            SQLiteDatabase db = mDatabaseManager.openDatabase();
            Cursor cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                results = DatabaseUtilities.getContentValuesAL(cursor);
            }
            mDatabaseManager.closeDatabase();
        }
        return results;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ArrayList<ContentValues> getClassificationsForContent(String mboid, String classificationId){
        ArrayList<ContentValues> results = null;
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "getClassificationsForContent()", mboid);
        }
        // This uses the mboid argument, which may differ from the module this table was built for.
        String ctiTable = String.format(ClassificationToItemsTable.CTI_TABLE_NAME_FORMAT, mboid);
        if(mDatabaseManager.tableExists(ctiTable)) {
            String sql = "SELECT DISTINCT c.name, c.id FROM " + mTableName + " c JOIN " + ctiTable + " cti ON c.id = cti.classificationId" +
                    " WHERE c.numericCode LIKE (SELECT numericCode FROM " + mTableName + " WHERE " + ClassificationsTable.COL_id + " = '" + escapeSqlString(classificationId) + "')  || '.%' ORDER BY c." + ClassificationsTable.COL_listPriority;

            if(DebugLog.isInDebugMode()){
                DebugLog.v("sql", sql);
            }
            SQLiteDatabase db = mDatabaseManager.openDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            results = mDatabaseManager.getContentValuesAL(cursor, true);
            cursor.close();
            mDatabaseManager.closeDatabase();

            if(DebugLog.isInDebugMode()){
                DebugLog.v("---", results);
            }
        }
        return results;
    }
}
