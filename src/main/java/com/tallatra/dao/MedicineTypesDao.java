/*
 * Maps MedicineTypes objects to the MEDICINE_TYPES table through greenDAO's AbstractDao.
 * Properties lists the two columns, the static methods create or drop the table, bindValues fills
 * insert statements, and readEntity, readKey and getKey rebuild objects from cursor rows and keep
 * the id matched to its row. One column order is shared by four places: the Properties ordinals,
 * the CREATE statement, the bind indexes (ordinal plus one) and the cursor offsets. A column
 * change must be made in all four.
 */
package com.tallatra.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MedicineTypesDao extends AbstractDao<MedicineTypes, Long> {

    public static final String TABLENAME = "MEDICINE_TYPES";

    /**
     * Properties of entity MedicineTypes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MedicineName = new Property(1, String.class, "medicineName", false, "MEDICINE_NAME");
    };


    public MedicineTypesDao(DaoConfig config) {
        super(config);
    }
    
    public MedicineTypesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MEDICINE_TYPES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MEDICINE_NAME' TEXT NOT NULL );"); // 1: medicineName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDICINE_TYPES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MedicineTypes entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound after clearBindings, so SQLite fills the INTEGER
        // PRIMARY KEY with a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The name is bound without a null check because the column is NOT NULL. Android's
        // bindString rejects null with IllegalArgumentException, so a name must be set before
        // insert.
        stmt.bindString(2, entity.getMedicineName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public MedicineTypes readEntity(Cursor cursor, int offset) {
        MedicineTypes entity = new MedicineTypes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1) // medicineName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MedicineTypes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMedicineName(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MedicineTypes entity, long rowId) {
        // Copies the row id returned by the insert back into the entity, so later update and
        // delete calls can find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MedicineTypes entity) {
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
    
}
