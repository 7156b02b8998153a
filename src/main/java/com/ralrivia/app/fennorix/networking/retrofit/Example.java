/*
 * Gson's entry point for the reply. The products are reached through getData().getProducts(), and
 * each step is null when its key is missing.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Root of the GraphQL response: {"data": {...}}.
 */
public class Example {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
