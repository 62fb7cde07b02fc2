/*
 * Holds one DAO per entity type for a single unit of work over a shared database. The constructor
 * copies each DaoConfig from DaoMaster's map and gives the copy its own identity scope of the
 * requested type. It then builds the DAOs on those copies and registers each one under its entity
 * class. Because the scopes live in the copies, cached entities are shared by this session's DAOs
 * but not with other sessions, and clear empties those caches.
 */
package com.tallatra.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes are what clear empties.
     */
    private final DaoConfig trackerTypesDaoConfig;
    private final DaoConfig dailyTargetsDaoConfig;
    private final DaoConfig trackersDaoConfig;
    private final DaoConfig trackerValuesDaoConfig;
    private final DaoConfig medicinesDaoConfig;
    private final DaoConfig medicineTypesDaoConfig;

    private final TrackerTypesDao trackerTypesDao;
    private final DailyTargetsDao dailyTargetsDao;
    private final TrackersDao trackersDao;
    private final TrackerValuesDao trackerValuesDao;
    private final MedicinesDao medicinesDao;
    private final MedicineTypesDao medicineTypesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from altering the config held in DaoMaster's map, which
        // other sessions also copy.
        trackerTypesDaoConfig = daoConfigMap.get(TrackerTypesDao.class).clone();
        trackerTypesDaoConfig.initIdentityScope(type);

        dailyTargetsDaoConfig = daoConfigMap.get(DailyTargetsDao.class).clone();
        dailyTargetsDaoConfig.initIdentityScope(type);

        trackersDaoConfig = daoConfigMap.get(TrackersDao.class).clone();
        trackersDaoConfig.initIdentityScope(type);

        trackerValuesDaoConfig = daoConfigMap.get(TrackerValuesDao.class).clone();
        trackerValuesDaoConfig.initIdentityScope(type);

        medicinesDaoConfig = daoConfigMap.get(MedicinesDao.class).clone();
        medicinesDaoConfig.initIdentityScope(type);

        medicineTypesDaoConfig = daoConfigMap.get(MedicineTypesDao.class).clone();
        medicineTypesDaoConfig.initIdentityScope(type);

        // Each DAO takes its identity scope from its config when built, so the scopes are set up
        // first.
        trackerTypesDao = new TrackerTypesDao(trackerTypesDaoConfig, this);
        dailyTargetsDao = new DailyTargetsDao(dailyTargetsDaoConfig, this);
        trackersDao = new TrackersDao(trackersDaoConfig, this);
        trackerValuesDao = new TrackerValuesDao(trackerValuesDaoConfig, this);
        medicinesDao = new MedicinesDao(medicinesDaoConfig, this);
        medicineTypesDao = new MedicineTypesDao(medicineTypesDaoConfig, this);

        // Registering by entity class lets the session's generic calls, such as insert or load,
        // find the right DAO from the object's type.
        registerDao(TrackerTypes.class, trackerTypesDao);
        registerDao(DailyTargets.class, dailyTargetsDao);
        registerDao(Trackers.class, trackersDao);
        registerDao(TrackerValues.class, trackerValuesDao);
        registerDao(Medicines.class, medicinesDao);
        registerDao(MedicineTypes.class, medicineTypesDao);
    }
    
    public void clear() {
        // Only cached objects are dropped; database rows are untouched, and later loads read fresh
        // copies.
        trackerTypesDaoConfig.getIdentityScope().clear();
        dailyTargetsDaoConfig.getIdentityScope().clear();
        trackersDaoConfig.getIdentityScope().clear();
        trackerValuesDaoConfig.getIdentityScope().clear();
        medicinesDaoConfig.getIdentityScope().clear();
        medicineTypesDaoConfig.getIdentityScope().clear();
    }

    public TrackerTypesDao getTrackerTypesDao() {
        return trackerTypesDao;
    }

    public DailyTargetsDao getDailyTargetsDao() {
        return dailyTargetsDao;
    }

    public TrackersDao getTrackersDao() {
        return trackersDao;
    }

    public TrackerValuesDao getTrackerValuesDao() {
        return trackerValuesDao;
    }

    public MedicinesDao getMedicinesDao() {
        return medicinesDao;
    }

}
