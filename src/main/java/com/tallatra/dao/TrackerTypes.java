package com.tallatra.dao;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table TRACKER_TYPES.
 */
public class TrackerTypes {

    /**
     * Null until the row is inserted. The DAO then sets it from the SQLite row id.
     */
    private Long id;
    /**
     * The tracker's name. Rows are looked up by it, so it works as the tracker's key.
     */
    private String typeName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<DailyTargets> targetValues;

    public TrackerTypes() {
    }

    public TrackerTypes(Long id) {
        this.id = id;
    }

    public TrackerTypes(Long id, String typeName) {
        this.id = id;
        this.typeName = typeName;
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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DailyTargets> getTargetValues() {
        if (targetValues == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DailyTargetsDao targetDao = daoSession.getDailyTargetsDao();
            List<DailyTargets> targetValuesNew = targetDao._queryTrackerTypes_TargetValues(id);
            synchronized (this) {
                if(targetValues == null) {
                    targetValues = targetValuesNew;
                }
            }
        }
        return targetValues;
    }

    /**
     * Sets the daily target of a tracker with one target: the last target in the list gets the
     * value, and an empty list gets a new target for this type. The change is kept in memory; an
     * upsert of this type stores it.
     */
    public void setDailyTargetValue(float value) {
        List<DailyTargets> targets = editableTargetValues();
        if (targets.isEmpty()) {
            targets.add(new DailyTargets(null, value, null, id));
        } else {
            targets.get(targets.size() - 1).setValue(value);
        }
    }

    /**
     * Sets the target at index (for food 0 = calories, 1 = carbohydrates) together with its
     * target type, adding new targets for this type until the index exists.
     */
    public void setDailyTargetValue(float value, int targetType, int index) {
        List<DailyTargets> targets = editableTargetValues();
        while (targets.size() <= index) {
            targets.add(new DailyTargets(null, 0f, null, id));
        }
        DailyTargets target = targets.get(index);
        target.setValue(value);
        target.setTargetType((float) targetType);
    }

    /**
     * The loaded list may not take new targets (a query without results gives an unmodifiable
     * one), so the targets are kept in a list of this entity's own.
     */
    private synchronized List<DailyTargets> editableTargetValues() {
        targetValues = new ArrayList<DailyTargets>(getTargetValues());
        return targetValues;
    }

}
