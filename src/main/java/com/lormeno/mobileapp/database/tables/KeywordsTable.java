/*
 * Stores keyword strings for one module id in a table with an autoincrement id and a single text
 * column.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

public class KeywordsTable extends SmartDbTableBase {
	
    private static final String TABLE_NAME = "list_content_keywords_table_mboid_%s";
	public static final String LIST_CONTENT_KEYWORD = "content_keywords";
	
	private static final ColumnInfo[] COLUMN_INFOS = {
		new ColumnInfo(android.provider.BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
		new ColumnInfo(LIST_CONTENT_KEYWORD, "TEXT")
	};
	
    protected ArrayList<String> mKeywordsArr = new ArrayList<String>();
    
    public KeywordsTable(Context context, String mboid) {
        super(context);
        createTableIfNotExists(String.format(TABLE_NAME, mboid), COLUMN_INFOS);
    }
	
	/**
	 * A null list does nothing and returns false. A missing table is created, and an existing one
	 * is emptied only when resetTable is true. Each string is then bulk inserted into
	 * content_keywords, and the insert result is returned.
	 */
	public boolean storeListKeywordsToDataBase(List<String> listKeyWords, boolean resetTable) {
		boolean result = false;

		if(listKeyWords != null){
			if(!exists())
				createTableIfNotExists();
			else if(resetTable)
				mDatabaseManager.emptyTable(mTableName);
			
			result = mDatabaseManager.bulkInsertQuery(mTableName, listKeyWords, LIST_CONTENT_KEYWORD);
		}
		return result;
	}
}
