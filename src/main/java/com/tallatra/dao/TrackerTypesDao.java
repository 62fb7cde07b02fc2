/*
 * Maps TrackerTypes entities to the TRACKER_TYPES SQLite table for greenDAO's AbstractDao. It
 * creates and drops the table, binds an entity's two fields to statement parameters and reads them
 * back from cursors by column offset. Properties fixes the column order, so each ordinal is both
 * the bind index minus one and the cursor offset. attachEntity hands the stored DaoSession to each
 * entity, and getTargetValues needs it to query the daily targets.
 */
package com.tallatra.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TRACKER_TYPES.
*/
public class TrackerTypesDao extends AbstractDao<TrackerTypes, Long> {

    /**
     * The SQL below spells the table name out and does not read this constant, so both must change
     * together.
     */
    public static final String TABLENAME = "TRACKER_TYPES";

    /**
     * Properties of entity TrackerTypes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to SQLite's _id column, the name Android cursor
         * adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TypeName = new Property(1, String.class, "typeName", false, "TYPE_NAME");
    };

    /**
     * Kept so that every entity this DAO loads or inserts can resolve its target values.
     */
    private DaoSession daoSession;


    public TrackerTypesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps a session. With the config-only one, daoSession stays null,
     * attached entities get a null session, and getTargetValues throws on them.
     */
    public TrackerTypesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'TRACKER_TYPES'
        // (...), so running it on an existing table changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE_NAME has no NOT NULL, so a type can be stored without a name.
        db.execSQL("CREATE TABLE " + constraint + "'TRACKER_TYPES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE_NAME' TEXT);"); // 1: typeName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRACKER_TYPES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackerTypes entity) {
        // The statement is reused, so bindings are cleared first. Any parameter left unbound is
        // then NULL, not a leftover from the previous entity, and a null id lets SQLite assign a
        // new row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(2, typeName);
        }
    }

    @Override
    protected void attachEntity(TrackerTypes entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a joined row. A NULL _id gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrackerTypes readEntity(Cursor cursor, int offset) {
        TrackerTypes entity = new TrackerTypes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // typeName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackerTypes entity, int offset) {
        // Refreshes an existing instance in place instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackerTypes entity, long rowId) {
        // Receives SQLite's new row id after an insert and makes it the entity's key. For example,
        // an entity with a null id inserted into an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackerTypes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh run on these entities.
        return true;
    }
    
}
