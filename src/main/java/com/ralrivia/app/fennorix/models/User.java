/*
 * Gathers profile fields for a request. It has only the default constructor, so every field starts
 * unset and is filled in one setter at a time. Strings start null and city starts at -1. Shop and
 * workshop start false, which cannot be told apart from an explicit false.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

/**
 * Profile fields to send. Null strings and a city of -1 mean "not set".
 */
public class User implements Serializable {

    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    private String physicalAddress;

    private String about;

    private String password;

    private String oldPassword;

    /**
     * The setter does not check for "Male" or "Female", so anything passed in is kept.
     */
    private String gender;

    /**
     * Numeric city id, -1 when no city has been picked.
     */
    private long city = -1;

    /**
     * The two flags are independent, so a user can be marked as shop and workshop at once, or as
     * neither.
     */
    private boolean shop;

    private boolean workshop;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress(String physicalAddress) {
        this.physicalAddress = physicalAddress;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * "Male" or "Female".
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public boolean isShop() {
        return shop;
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }

    public boolean isWorkshop() {
        return workshop;
    }

    public void setWorkshop(boolean workshop) {
        this.workshop = workshop;
    }
}
