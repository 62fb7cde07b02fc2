/*
 * Holds one medicine record: an id key plus five text fields that MedicinesDao stores as columns.
 * It also carries a loadAll flag that is never stored and only steers DatabaseManager.read, which
 * returns every medicine when the flag is true and otherwise queries by id.
 */
package com.tallatra.dao;

/**
 * Custom class representing a Medicine instance
 * <p/>
 * 
 *         Used to store Medicine values to Database 
 */
public class Medicines {

    private Long id;
    private String medicineReason;
    private String medicineName;
    private String medicineDosage;
    private String medicineDoctorName;
    private String medicinePhoto;
    /**
     * Defaults to false, so a Medicines built with only an id makes read look up that id; set it
     * to true to fetch all rows.
     */
    public boolean loadAll;

    public Medicines() {
    }

    public Medicines(Long id) {
        this.id = id;
    }

    /**
     * MedicinesDao.readEntity calls this with values in column order, and any of them may be null.
     */
    public Medicines(Long id, String medicineReason, String medicineName, String medicineDosage, String medicineDoctorName, String medicinePhoto) {
        this.id = id;
        this.medicineReason = medicineReason;
        this.medicineName = medicineName;
        this.medicineDosage = medicineDosage;
        this.medicineDoctorName = medicineDoctorName;
        this.medicinePhoto = medicinePhoto;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMedicineReason() {
        return medicineReason;
    }

    public void setMedicineReason(String medicineReason) {
        this.medicineReason = medicineReason;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineDosage() {
        return medicineDosage;
    }

    public void setMedicineDosage(String medicineDosage) {
        this.medicineDosage = medicineDosage;
    }

    public String getMedicineDoctorName() {
        return medicineDoctorName;
    }

    public void setMedicineDoctorName(String medicineDoctorName) {
        this.medicineDoctorName = medicineDoctorName;
    }

    public String getMedicinePhoto() {
        return medicinePhoto;
    }

    public void setMedicinePhoto(String medicinePhoto) {
        this.medicinePhoto = medicinePhoto;
    }

    /**
     * Copies the six stored fields but not loadAll, so the copy always starts with loadAll false;
     * a null argument throws NullPointerException.
     */
    public Medicines(Medicines medicines) {
        id = medicines.id;
        medicineReason = medicines.medicineReason;
        medicineName = medicines.medicineName;
        medicineDosage = medicines.medicineDosage;
        medicineDoctorName = medicines.medicineDoctorName;
        medicinePhoto = medicines.medicinePhoto;

    }


}
