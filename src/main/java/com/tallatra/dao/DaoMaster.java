/*
 * Creates, drops and registers the six DAO tables of schema version 1 and hands out DaoSession
 * objects bound to one open database. OpenHelper creates all tables when the database is first
 * made. DevOpenHelper answers a version change by dropping every table and creating them again,
 * which discards all stored rows.
 */
package com.tallatra.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TrackerTypesDao.createTable(db, ifNotExists);
        DailyTargetsDao.createTable(db, ifNotExists);
        TrackersDao.createTable(db, ifNotExists);
        TrackerValuesDao.createTable(db, ifNotExists);
        MedicinesDao.createTable(db, ifNotExists);
        MedicineTypesDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TrackerTypesDao.dropTable(db, ifExists);
        DailyTargetsDao.dropTable(db, ifExists);
        TrackersDao.dropTable(db, ifExists);
        TrackerValuesDao.dropTable(db, ifExists);
        MedicinesDao.dropTable(db, ifExists);
        MedicineTypesDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the database to
            // decide whether onCreate or onUpgrade runs.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs only on a database with no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing on a table that was never created;
            // onCreate then rebuilds the full schema empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which every new session copies.
        registerDaoClass(TrackerTypesDao.class);
        registerDaoClass(DailyTargetsDao.class);
        registerDaoClass(TrackersDao.class);
        registerDaoClass(TrackerValuesDao.class);
        registerDaoClass(MedicinesDao.class);
        registerDaoClass(MedicineTypesDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so loading the same key twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
