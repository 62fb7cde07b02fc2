/*
 * Holds one MEDICINE_TYPES row as a plain entity: an id and a medicine name, set through the
 * constructors or setters and read back through the getters, with no checks on either value.
 */
package com.tallatra.dao;

/**
 * Entity mapped to table MEDICINE_TYPES.
 */
public class MedicineTypes {

    private Long id;
    /**
     * Not null: the column rejects NULL.
     */
    private String medicineName;

    public MedicineTypes() {
    }

    /**
     * Leaves medicineName null, so it has to be set before this row is written.
     */
    public MedicineTypes(Long id) {
        this.id = id;
    }

    public MedicineTypes(Long id, String medicineName) {
        this.id = id;
        this.medicineName = medicineName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

}
