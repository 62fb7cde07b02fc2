/*
 * Maps Trackers entries to the TRACKERS table for greenDAO. It creates and drops the table, binds
 * an entry's description, date and tracker type id, and reads them back by column offset. The date
 * is kept as epoch milliseconds in an INTEGER column, with NULL for no date. attachEntity hands
 * the stored DaoSession to each entity, and getTrackerTypes and getValues need it to load the type
 * row and the value rows.
 */
package com.tallatra.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TRACKERS.
*/
public class TrackersDao extends AbstractDao<Trackers, Long> {

    /**
     * The SQL below spells the table name out and does not read this constant.
     */
    public static final String TABLENAME = "TRACKERS";

    /**
     * Properties of entity Trackers.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        /**
         * Holds the key of a TRACKER_TYPES row; Trackers.getTrackerTypes loads the type by it.
         */
        public final static Property TrackerTypeId = new Property(3, long.class, "trackerTypeId", false, "TRACKER_TYPE_ID");
    };

    /**
     * Kept so that every entity this DAO loads or inserts can resolve its type and values.
     */
    private DaoSession daoSession;


    public TrackersDao(DaoConfig config) {
        super(config);
    }
    
    public TrackersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Only this constructor keeps a session. With the config-only one, attached entries get a
        // null session, and their relation getters throw DaoException.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is nullable to match the nullable Date field. TRACKER_TYPE_ID is NOT NULL because
        // its field is a primitive long.
        db.execSQL("CREATE TABLE " + constraint + "'TRACKERS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DESCRIPTION' TEXT," + // 1: description
                "'DATE' INTEGER," + // 2: date
                "'TRACKER_TYPE_ID' INTEGER NOT NULL );"); // 3: trackerTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRACKERS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trackers entity) {
        // Clearing the reused statement makes any skipped nullable field bind as NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // The date is bound as epoch milliseconds; for example, a Date one second past the
            // epoch is bound as 1000.
            stmt.bindLong(3, date.getTime());
        }
        // Bound every time, so an entry whose type was never set is stored with type id 0.
        stmt.bindLong(4, entity.getTrackerTypeId());
    }

    @Override
    protected void attachEntity(Trackers entity) {
        super.attachEntity(entity);
        // The session is set after the base class attaches the entity, so every attached entry can
        // resolve its type and values.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Trackers readEntity(Cursor cursor, int offset) {
        // A NULL DATE gives a null Date. Any other value is rebuilt with new Date(millis), so 1000
        // gives one second past the epoch.
        Trackers entity = new Trackers( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.getLong(offset + 3) // trackerTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trackers entity, int offset) {
        // Refreshes an existing instance in place with the same conversions as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTrackerTypeId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Trackers entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entry's key, which getValues then uses
        // to query its values.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Trackers entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh run on these entries.
        return true;
    }
    
}
