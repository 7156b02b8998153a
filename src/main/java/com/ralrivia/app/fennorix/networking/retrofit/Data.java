/*
 * Middle level of the GraphQL reply, into which Gson reads the object under the key "Products",
 * matched with its capital P.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("Products")
    @Expose
    private Products products;

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }

}
