/*
 * Maps TrackerValues to the TRACKER_VALUES table for greenDAO. It creates and drops the table,
 * binds and reads the six columns in Properties order, and runs the query that fills the values
 * list of a Trackers entry. That query is built once and cached in a field. Each call then takes a
 * per-thread copy of it and binds the tracker id. Unlike TrackersDao, this DAO keeps no
 * DaoSession, and TrackerValues has no session setter to receive one.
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
 * DAO for table TRACKER_VALUES.
*/
public class TrackerValuesDao extends AbstractDao<TrackerValues, Long> {

    /**
     * The SQL below spells the table name out and does not read this constant.
     */
    public static final String TABLENAME = "TRACKER_VALUES";

    /**
     * Properties of entity TrackerValues.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, float.class, "value", false, "VALUE");
        public final static Property ValueType = new Property(2, String.class, "valueType", false, "VALUE_TYPE");
        public final static Property Category = new Property(3, long.class, "category", false, "CATEGORY");
        /**
         * GROUP is an SQL keyword; the quoting of every name in the create statement keeps it
         * usable as a column name.
         */
        public final static Property Group = new Property(4, long.class, "group", false, "GROUP");
        /**
         * Holds the id of the owning Trackers row, the column the relation query filters on.
         */
        public final static Property TrackerId = new Property(5, long.class, "trackerId", false, "TRACKER_ID");
    };

    /**
     * Built on the first relation query and then shared by all threads; this DAO's monitor guards
     * its creation.
     */
    private Query<TrackerValues> trackers_ValuesQuery;

    public TrackerValuesDao(DaoConfig config) {
        super(config);
    }
    
    public TrackerValuesDao(DaoConfig config, DaoSession daoSession) {
        // The session goes to AbstractDao but is not kept here, since no TrackerValues entity
        // takes one.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VALUE, CATEGORY, GROUP and TRACKER_ID are NOT NULL to match the primitive Java fields,
        // which cannot hold null. Only _id and VALUE_TYPE may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TRACKER_VALUES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VALUE' REAL NOT NULL ," + // 1: value
                "'VALUE_TYPE' TEXT," + // 2: valueType
                "'CATEGORY' INTEGER NOT NULL ," + // 3: category
                "'GROUP' INTEGER NOT NULL ," + // 4: group
                "'TRACKER_ID' INTEGER NOT NULL );"); // 5: trackerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRACKER_VALUES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackerValues entity) {
        // Clearing the reused statement makes a skipped id or valueType bind as NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The float widens to double, so 0.1f is stored as the double nearest that float, not as
        // 0.1.
        stmt.bindDouble(2, entity.getValue());
 
        String valueType = entity.getValueType();
        if (valueType != null) {
            stmt.bindString(3, valueType);
        }
        // Primitive fields are bound every time, so an unset category or group is stored as 0.
        stmt.bindLong(4, entity.getCategory());
        stmt.bindLong(5, entity.getGroup());
        stmt.bindLong(6, entity.getTrackerId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrackerValues readEntity(Cursor cursor, int offset) {
        // The primitive columns need no null check because the schema forbids NULL there. Only id
        // and valueType can come back null.
        TrackerValues entity = new TrackerValues( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // valueType
            cursor.getLong(offset + 3), // category
            cursor.getLong(offset + 4), // group
            cursor.getLong(offset + 5) // trackerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackerValues entity, int offset) {
        // Refreshes an existing instance in place, column by column, in the same offsets as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.getFloat(offset + 1));
        entity.setValueType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.getLong(offset + 3));
        entity.setGroup(cursor.getLong(offset + 4));
        entity.setTrackerId(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackerValues entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackerValues entity) {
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
    
    /** Internal query to resolve the "values" to-many relationship of Trackers. */
    public List<TrackerValues> _queryTrackers_Values(long trackerId) {
        // The lock covers only building the shared query, so two threads cannot both build it.
        // Running the query happens outside the lock.
        synchronized (this) {
            if (trackers_ValuesQuery == null) {
                QueryBuilder<TrackerValues> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which each call fills below.
                queryBuilder.where(Properties.TrackerId.eq(null));
                trackers_ValuesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the query, so setting the
        // parameter does not disturb a call on another thread.
        Query<TrackerValues> query = trackers_ValuesQuery.forCurrentThread();
        // For example, trackerId 7 makes the query return the rows whose TRACKER_ID is 7.
        query.setParameter(0, trackerId);
        return query.list();
    }

}
