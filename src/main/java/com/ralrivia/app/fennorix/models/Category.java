/*
 * Id, name and slug are fixed at construction. Image path and body are filled in afterwards
 * through setters and stay null until then.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

/**
 * A service; How-to-use posts travel in it too, with an empty slug.
 */
public class Category implements Serializable {

    /**
     * HowToUseActivity compares this with equals to leave the chosen post out of the related ones.
     */
    private String id;

    private String name;

    private String slug;

    private String imagePath;

    private String body;

    public Category(String id, String name, String slug) {
        this.id = id;
        this.name = name;
        this.slug = slug;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
