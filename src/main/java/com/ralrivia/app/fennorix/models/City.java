/*
 * Keeps a city's id and title from construction; currency and coordinates are set later and are
 * null until then. Shops and workshops go into two separate lists that grow only through addShop
 * and addWorkshop. The getters return those live lists, so changes a caller makes reach this
 * object.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city with its coordinates and the shops and workshops in it; countries travel in it too,
 * with a currency.
 */
public class City implements Serializable {

    private String id;

    private String title;

    private String currency;

    /**
     * Coordinates are kept as text, and any parsing to numbers is left to the caller.
     */
    private String latitude;

    private String longitude;

    private List<Shop> shops = new ArrayList<>();

    /**
     * Starts empty and has no setter, so it is never null.
     */
    private List<Shop> workshops = new ArrayList<>();

    public City(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public List<Shop> getShops() {
        return shops;
    }

    public void addShop(Shop shop) {
        shops.add(shop);
    }

    public List<Shop> getWorkshops() {
        return workshops;
    }

    public void addWorkshop(Shop workshop) {
        workshops.add(workshop);
    }
}
