/*
 * Holds a column's name and SQL type for ALTER TABLE statements, with the one-argument constructor
 * defaulting the type to TEXT.
 */
package com.lormeno.mobileapp.database;

public class ColumnInfo {
	public String mColName;
	public String mColType;
	public static final String DEFAULT_COLUMN_TYPE = "TEXT";
	public ColumnInfo(String name, String type) {
		mColName = name;
		mColType = type;
	}
	public ColumnInfo(String name) {
		mColName = name;
		mColType = DEFAULT_COLUMN_TYPE;
	}
}
