/*
 * Holds one customer contact person as private fields, each with a plain getter and setter that
 * neither checks nor converts values. customerId ties the contact to its customer.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable contact person of one customer; ids and the default flag are plain ints, zero until
 * set.
 */
public class CustomerContactBean extends BaseBean implements Serializable {

    /**
     * Serialized instances written with a different value here cannot be read back.
     */
    private static final long serialVersionUID = 1739443552384596695L;

    private int contactId;

    /**
     * Kept separately from contactId so a record can carry two ids; nothing here relates the two.
     */
    private int contactOldId;

    /**
     * The owning customer's id; nothing here checks that it exists.
     */
    private int customerId;

    /**
     * First and last name are stored apart, and no combined name is built here.
     */
    private String firstName;

    private String lastName;

    private String jobTitle;

    /**
     * Phone numbers are Strings, so their formatting and any leading zeros stay as given.
     */
    private String workPhone;

    private String mobilePhone;

    /**
     * The email and IM values are stored as given, with no validation.
     */
    private String email;

    private String im;

    /**
     * Free text, null until set.
     */
    private String note;

    /**
     * An int flag rather than a boolean. Nothing here keeps only one contact of a customer marked
     * as default.
     */
    private int isDefault;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactOldId() {
        return contactOldId;
    }

    public void setContactOldId(int contactOldId) {
        this.contactOldId = contactOldId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

}
