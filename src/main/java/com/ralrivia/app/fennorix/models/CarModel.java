/*
 * Pairs a car model's numeric id with its name, both fixed at construction and Serializable for
 * passing between screens.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class CarModel implements Serializable {

    private long id;

    private String name;

    public CarModel(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
