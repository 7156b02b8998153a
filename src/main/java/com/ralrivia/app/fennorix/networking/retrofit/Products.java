/*
 * Gson model that binds the JSON key "Create" to one Create object, read and written through a
 * getter and a setter.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Products {

    @SerializedName("Create")
    @Expose
    private Create create;

    public Create getCreate() {
        return create;
    }

    public void setCreate(Create create) {
        this.create = create;
    }

}
