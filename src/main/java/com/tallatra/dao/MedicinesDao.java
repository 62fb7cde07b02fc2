/*
 * Maps Medicines objects to the MEDICINES table through greenDAO's AbstractDao. Properties fixes
 * the six columns in ordinal order, and createTable and dropTable manage the table. bindValues
 * writes an entity into an insert statement, readEntity turns a cursor row back into an entity,
 * and updateKeyAfterInsert and getKey keep the object's id matched to its row. Four numbers must
 * stay equal for each column: its ordinal, its CREATE position, its bind index minus one and its
 * cursor offset. Adding or moving a column means changing all four places.
 */
package com.tallatra.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MedicinesDao extends AbstractDao<Medicines, Long> {

    public static final String TABLENAME = "MEDICINES";

    /**
     * Properties of entity Medicines.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MedicineReason = new Property(1, String.class, "medicineReason", false, "MEDICINE_REASON");
        public final static Property MedicineName = new Property(2, String.class, "medicineName", false, "MEDICINE_NAME");
        public final static Property MedicineDosage = new Property(3, String.class, "medicineDosage", false, "MEDICINE_DOSAGE");
        public final static Property MedicineDoctorName = new Property(4, String.class, "medicineDoctorName", false, "MEDICINE_DOCTOR_NAME");
        public final static Property MedicinePhoto = new Property(5, String.class, "medicinePhoto", false, "MEDICINE_PHOTO");
    };


    public MedicinesDao(DaoConfig config) {
        super(config);
    }
    
    public MedicinesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike MEDICINE_TYPES, every text column here is nullable, which is why bindValues and
        // readEntity test each field for null.
        db.execSQL("CREATE TABLE " + constraint + "'MEDICINES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MEDICINE_REASON' TEXT," + // 1: medicineReason
                "'MEDICINE_NAME' TEXT," + // 2: medicineName
                "'MEDICINE_DOSAGE' TEXT," + // 3: medicineDosage
                "'MEDICINE_DOCTOR_NAME' TEXT," + // 4: medicineDoctorName
                "'MEDICINE_PHOTO' TEXT);"); // 5: medicinePhoto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDICINES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Medicines entity) {
        // Clearing first matters because the statement is reused between inserts: a field skipped
        // for being null would otherwise keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns a fresh row id to the INTEGER
        // PRIMARY KEY; a set id inserts with that key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String medicineReason = entity.getMedicineReason();
        // Each null text field is skipped rather than bound, which stores SQL NULL. The bind index
        // is the property ordinal plus one, so medicineReason, with ordinal 1, binds at 2.
        if (medicineReason != null) {
            stmt.bindString(2, medicineReason);
        }
 
        String medicineName = entity.getMedicineName();
        if (medicineName != null) {
            stmt.bindString(3, medicineName);
        }
 
        String medicineDosage = entity.getMedicineDosage();
        if (medicineDosage != null) {
            stmt.bindString(4, medicineDosage);
        }
 
        String medicineDoctorName = entity.getMedicineDoctorName();
        if (medicineDoctorName != null) {
            stmt.bindString(5, medicineDoctorName);
        }
 
        String medicinePhoto = entity.getMedicinePhoto();
        if (medicinePhoto != null) {
            stmt.bindString(6, medicinePhoto);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Medicines readEntity(Cursor cursor, int offset) {
        // Values are read at offset plus ordinal, so with offset 3 the name comes from cursor
        // column 5; NULL columns come back as null.
        Medicines entity = new Medicines( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // medicineReason
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // medicineName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // medicineDosage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // medicineDoctorName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // medicinePhoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Medicines entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMedicineReason(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMedicineName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMedicineDosage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedicineDoctorName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMedicinePhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Medicines entity, long rowId) {
        // Stores the row id returned by the insert in the entity, so getKey then yields it for
        // later update or delete.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Medicines entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows from changed entities, which
        // DatabaseManager.update relies on for medicines.
        return true;
    }
    
}
