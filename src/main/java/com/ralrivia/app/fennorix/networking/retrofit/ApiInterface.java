/*
 * Declares one multipart POST to the "graphql" path under the base URL, sending a query text part
 * and a file part, with the reply parsed as Example.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {
    @Multipart
    @POST("graphql")
    Call<Example> createProduct(@Part("query") RequestBody query,
                                @Part MultipartBody.Part file
    );
}
