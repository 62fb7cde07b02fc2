package com.tallatra.dao;

/**
 * Entity mapped to table TRACKER_VALUES: one number of a tracker entry.
 */
public class TrackerValues {

    /**
     * Null until the row is inserted. The DAO then sets it from the SQLite row id.
     */
    private Long id;
    private float value;
    /**
     * The name of the tracker the number was entered in.
     */
    private String valueType;
    /**
     * What the number measures, e.g. a FoodTrackerFragment.FoodCategory ordinal.
     */
    private long category;
    /**
     * The group the entry belongs to, e.g. a FoodTrackerFragment.MealGroup ordinal.
     */
    private long group;
    private long trackerId;

    public TrackerValues() {
    }

    public TrackerValues(Long id) {
        this.id = id;
    }

    public TrackerValues(Long id, float value, String valueType, long category, long group, long trackerId) {
        this.id = id;
        this.value = value;
        this.valueType = valueType;
        this.category = category;
        this.group = group;
        this.trackerId = trackerId;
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

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public long getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(long trackerId) {
        this.trackerId = trackerId;
    }

}
