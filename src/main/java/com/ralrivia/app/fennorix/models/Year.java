/*
 * Pairs a year's numeric id with its label, kept as a String, both fixed at construction.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class Year implements Serializable {

    private long id;

    private String year;

    public Year(long id, String year) {
        this.id = id;
        this.year = year;
    }

    public long getId() {
        return id;
    }

    public String getYear() {
        return year;
    }
}
