/*
 * Holds a shop or a workshop: id, title and type are fixed by the constructor, and the contact
 * details, coordinates, owner and city ids, photos and products are set afterwards. City keeps
 * instances in separate shops and workshops lists. The images and products lists start empty but
 * can be replaced wholesale through their setters.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop (type 0) or a workshop (type 1).
 */
public class Shop implements Serializable {

    private String id;

    private String title;

    /**
     * Not checked, so values other than 0 and 1 are kept as given.
     */
    private int type;

    private String imagePath;

    private String userImagePath;

    private String phone;

    private String address;

    private String about;

    private String email;

    /**
     * Coordinates are kept as text, and parsing is up to the caller.
     */
    private String latitude;

    private String longitude;

    private String cityId;

    /**
     * Ids here are Strings, unlike Product's long userId, so matching a shop to a product's owner
     * needs a conversion.
     */
    private String userId;

    private List<String> images = new ArrayList<>();

    private List<Product> products = new ArrayList<>();

    public Shop(String id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public void setUserImagePath(String userImagePath) {
        this.userImagePath = userImagePath;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the given list itself, so later addImage calls append to the caller's list. After
     * setImages(null), addImage throws NullPointerException.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void addImage(String image) {
        images.add(image);
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Like setImages, keeps the caller's list rather than a copy, and accepts null.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
