/*
 * Holds a car brand's id and name, an optional image path and its list of models, and is
 * Serializable so it can travel in Intent extras and Bundles.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Brand implements Serializable {

    private String id;

    private String name;

    private String imagePath;

    /**
     * Starts as an empty list. getModels hands out this live list, and setModels replaces it, null
     * included.
     */
    private List<CarModel> models = new ArrayList<>();

    public Brand(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<CarModel> getModels() {
        return models;
    }

    public void setModels(List<CarModel> models) {
        this.models = models;
    }
}
