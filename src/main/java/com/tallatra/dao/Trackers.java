package com.tallatra.dao;

import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table TRACKERS: one entry of a tracker, whose numbers are its TrackerValues.
 */
public class Trackers {

    /**
     * Null until the row is inserted. The DAO then sets it from the SQLite row id.
     */
    private Long id;
    private String description;
    /**
     * Nullable. Stored as milliseconds since the epoch.
     */
    private java.util.Date date;
    private long trackerTypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private TrackerTypes trackerTypes;
    private Long trackerTypes__resolvedKey;

    private List<TrackerValues> values;

    public Trackers() {
    }

    public Trackers(Long id) {
        this.id = id;
    }

    public Trackers(Long id, String description, java.util.Date date, long trackerTypeId) {
        this.id = id;
        this.description = description;
        this.date = date;
        this.trackerTypeId = trackerTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public long getTrackerTypeId() {
        return trackerTypeId;
    }

    public void setTrackerTypeId(long trackerTypeId) {
        this.trackerTypeId = trackerTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public TrackerTypes getTrackerTypes() {
        long __key = this.trackerTypeId;
        if (trackerTypes__resolvedKey == null || !trackerTypes__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrackerTypesDao targetDao = daoSession.getTrackerTypesDao();
            TrackerTypes trackerTypesNew = targetDao.load(__key);
            synchronized (this) {
                trackerTypes = trackerTypesNew;
            	trackerTypes__resolvedKey = __key;
            }
        }
        return trackerTypes;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TrackerValues> getValues() {
        if (values == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrackerValuesDao targetDao = daoSession.getTrackerValuesDao();
            List<TrackerValues> valuesNew = targetDao._queryTrackers_Values(id);
            synchronized (this) {
                if(values == null) {
                    values = valuesNew;
                }
            }
        }
        return values;
    }

    /**
     * Gives an entry that is not stored (an average, for example) its values.
     */
    public synchronized void setValues(List<TrackerValues> values) {
        this.values = values;
    }

    /**
     * Copies another entry together with its values and its DAO context, so that a copy shown in
     * a list can be edited and deleted like the stored entry.
     */
    public Trackers(Trackers other) {
        id = other.id;
        description = other.description;
        date = other.date;
        trackerTypeId = other.trackerTypeId;
        daoSession = other.daoSession;
        trackerTypes = other.trackerTypes;
        trackerTypes__resolvedKey = other.trackerTypes__resolvedKey;
        values = other.values;
    }

}
