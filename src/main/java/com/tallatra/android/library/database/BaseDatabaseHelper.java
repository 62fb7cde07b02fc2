/*
 * Base SQLite open helper that leaves the schema to subclasses: onCreate delegates to
 * createTables, and an upgrade drops every table through dropTables and rebuilds it through
 * onCreate, so stored rows are lost on any version change.
 */
package com.tallatra.android.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallatra.android.library.utilities.debug.DebugLog;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQL Database default version
	 */
	protected static final int DATABASE_VERSION = 1;
	protected static final String DATABASE_NAME = "NativePluginDB";

	public BaseDatabaseHelper(Context context) {
		// With only a context the helper opens the shared database name at version 1, so a
		// subclass must pass a higher version to reach onUpgrade.
		this(context, DATABASE_NAME, DATABASE_VERSION);
	}

	public BaseDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.method(7, db, oldVersion, newVersion);
		
		if (newVersion != oldVersion) {
			dropTables(db);
			onCreate(db);
		}
	}

	protected abstract void createTables(SQLiteDatabase db);

	public abstract void deleteTables(SQLiteDatabase db);

	protected abstract void dropTables(SQLiteDatabase db);

}
