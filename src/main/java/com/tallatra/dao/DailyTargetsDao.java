/*
 * Maps DailyTargets objects to the DAILY_TARGETS table for greenDAO: it creates and drops the
 * table, binds an entity's fields into insert and update statements, and rebuilds entities from
 * cursor rows. Column order is fixed in four places that must agree: Properties, the CREATE TABLE
 * statement, the bind indexes and the cursor offsets. It also serves the targetValues list of a
 * tracker type by fetching every row whose TRACKER_TYPE_ID matches the given id.
 */
package com.tallatra.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table DAILY_TARGETS.
*/
public class DailyTargetsDao extends AbstractDao<DailyTargets, Long> {

    public static final String TABLENAME = "DAILY_TARGETS";

    /**
     * Properties of entity DailyTargets.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions used as readEntity offsets and, plus one, as
         * bindValues indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, float.class, "value", false, "VALUE");
        public final static Property TargetType = new Property(2, Float.class, "targetType", false, "TARGET_TYPE");
        public final static Property TrackerTypeId = new Property(3, long.class, "trackerTypeId", false, "TRACKER_TYPE_ID");
    };

    /**
     * Built on the first call to _queryTrackerTypes_TargetValues and reused afterwards.
     */
    private Query<DailyTargets> trackerTypes_TargetValuesQuery;

    public DailyTargetsDao(DaoConfig config) {
        super(config);
    }
    
    public DailyTargetsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on every start.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a null id gets a new
        // key assigned.
        db.execSQL("CREATE TABLE " + constraint + "'DAILY_TARGETS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VALUE' REAL NOT NULL ," + // 1: value
                "'TARGET_TYPE' REAL," + // 2: targetType
                "'TRACKER_TYPE_ID' INTEGER NOT NULL );"); // 3: trackerTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAILY_TARGETS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DailyTargets entity) {
        // The compiled statement is reused, so clearing first makes a null id or targetType go in
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getValue());
 
        Float targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindDouble(3, targetType);
        }
        stmt.bindLong(4, entity.getTrackerTypeId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so key column 0 is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DailyTargets readEntity(Cursor cursor, int offset) {
        DailyTargets entity = new DailyTargets( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // targetType
            cursor.getLong(offset + 3) // trackerTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DailyTargets entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.getFloat(offset + 1));
        entity.setTargetType(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setTrackerTypeId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DailyTargets entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id ends up holding its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DailyTargets entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "targetValues" to-many relationship of TrackerTypes. */
    public List<DailyTargets> _queryTrackerTypes_TargetValues(long trackerTypeId) {
        synchronized (this) {
            if (trackerTypes_TargetValuesQuery == null) {
                QueryBuilder<DailyTargets> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the actual tracker type id is set on
                // each call below.
                queryBuilder.where(Properties.TrackerTypeId.eq(null));
                trackerTypes_TargetValuesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the shared query, so setting the
        // parameter here does not disturb other threads.
        Query<DailyTargets> query = trackerTypes_TargetValuesQuery.forCurrentThread();
        query.setParameter(0, trackerTypeId);
        return query.list();
    }

}
