/*
 * Holds an ad for one item: id and name are fixed by the constructor, and every other field is
 * filled in through setters afterwards. Service, brand, car model, country and year are each
 * stored as an id plus a separate display value. The ids start at -1, so an untouched one can be
 * told apart from a real choice. Reviews and images start as empty lists that grow only through
 * addReview and addImage, and their getters return the live lists.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad. Ids of -1 mean "not set".
 */
public class Product implements Serializable {

    private String id;

    private String name;

    private String nameEn;

    private String descEn;

    private String description;

    /**
     * Stored as text; nothing here parses or checks it as a number.
     */
    private String price;

    private String currency;

    private long serviceId = -1;

    private String serviceName;

    /**
     * Each setter changes only its own field, so setBrandId does not touch brandName, and the two
     * can disagree until both are set.
     */
    private long brandId = -1;

    private String brandName;

    private long carModelId = -1;

    private String carModelName;

    private long countryId = -1;

    private String country;

    /**
     * yearId starts at -1 but year starts at 0, so the year value itself has no -1 marker and
     * reads 0 when unset.
     */
    private long yearId = -1;

    private long year;

    private String imagePath;

    private String phone;

    /**
     * Coordinates are kept as text, as in Shop and City, and parsing is up to the caller.
     */
    private String latitude;

    private String longitude;

    /**
     * Stays -1 until setUserId runs, while userName and userImagePath stay null until their own
     * setters run.
     */
    private long userId = -1;

    private String userName;

    private String userImagePath;

    /**
     * Both lists start empty and have no setter, so addReview and addImage always have a list to
     * append to, duplicates included.
     */
    private List<Review> reviews = new ArrayList<>();

    private List<String> images = new ArrayList<>();

    /**
     * Only id and name are required; every other id stays -1 until it is set.
     */
    public Product(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescEn() {
        return descEn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The price alone, without the currency.
     */
    public String getPurePrice() {
        // Returns the stored price field unchanged, the same value getPrice gives; the currency
        // lives in its own field.
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public long getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(long carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public void setUserImagePath(String userImagePath) {
        this.userImagePath = userImagePath;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void addReview(Review review) {
        reviews.add(review);
    }

    public List<String> getImages() {
        return images;
    }

    public void addImage(String image) {
        images.add(image);
    }
}
