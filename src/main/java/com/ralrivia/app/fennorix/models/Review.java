/*
 * Holds one review: the id, body and the reviewer's last and first names are fixed at
 * construction, and only the reviewer's image path can change afterwards.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class Review implements Serializable {

    private long id;

    private String body;

    private String lastName;

    private String firstName;

    /**
     * Null until setImagePath runs, so code that shows it has to allow for null.
     */
    private String imagePath;

    public Review(long id, String body, String lastName, String firstName) {
        this.id = id;
        this.body = body;
        this.lastName = lastName;
        this.firstName = firstName;
    }

    public long getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
