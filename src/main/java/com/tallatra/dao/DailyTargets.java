/*
 * Plain data holder for one DAILY_TARGETS row; DailyTargetsDao fills and reads its fields by
 * column position.
 */
package com.tallatra.dao;

/**
 * Entity mapped to table DAILY_TARGETS.
 */
public class DailyTargets {

    /**
     * Null until the row is inserted; the DAO then stores the assigned row id here.
     */
    private Long id;
    private float value;
    /**
     * Boxed so it can hold null, matching the nullable TARGET_TYPE column.
     */
    private Float targetType;
    /**
     * Tracker type the row belongs to; rows are fetched by this id for that type's targetValues
     * list.
     */
    private long trackerTypeId;

    public DailyTargets() {
    }

    public DailyTargets(Long id) {
        this.id = id;
    }

    public DailyTargets(Long id, float value, Float targetType, long trackerTypeId) {
        this.id = id;
        this.value = value;
        this.targetType = targetType;
        this.trackerTypeId = trackerTypeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Float getTargetType() {
        return targetType;
    }

    public void setTargetType(Float targetType) {
        this.targetType = targetType;
    }

    public long getTrackerTypeId() {
        return trackerTypeId;
    }

    public void setTrackerTypeId(long trackerTypeId) {
        this.trackerTypeId = trackerTypeId;
    }

}
