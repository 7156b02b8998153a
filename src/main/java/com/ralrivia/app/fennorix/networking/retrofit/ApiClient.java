/*
 * Builds the Retrofit client that talks to the server at Var.BASE_FENNORIX, parsing replies with a
 * lenient Gson, and offers helpers that wrap a file or a string as multipart request parts. A
 * single static Retrofit is cached and shared by both factory methods. Builder reuses whatever is
 * cached. BuilderAuth clears the cache first, so a client that adds a bearer-token header is
 * built. The helpers produce the parts that ApiInterface.createProduct posts: a query text part
 * and an optional file part.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrivia.app.fennorix.utilities.Var;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Cached client shared by both getClient overloads; null means the next call builds a new one.
     */
    private static Retrofit retrofit = null;
    /**
     * Lenient mode lets Gson read some input that strict JSON parsing would reject.
     */
    static Gson gson = new GsonBuilder().setLenient().create();

    private static boolean cash = false;


    /**
     * Builds once and then reuses the cached client. If BuilderAuth filled the cache, the client
     * returned here is that one, token header included.
     */
    private static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
            // Read and connect timeouts are both two minutes.
            okHttpClient.readTimeout(2, TimeUnit.MINUTES);
            okHttpClient.connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = okHttpClient.build();
            // Retrofit requires the base URL to end in "/"; the endpoint path is added by ApiInterface
            retrofit = new Retrofit.Builder()
                    .baseUrl(Var.BASE_FENNORIX)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    private static Retrofit getClient(final String token) {
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
            okHttpClient.readTimeout(2, TimeUnit.MINUTES);
            okHttpClient.connectTimeout(120, TimeUnit.SECONDS);
            // The network interceptor runs on each request just before it goes out, so every call
            // made through this client carries the token.
            okHttpClient.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Copies the request with an added "Authorization: Bearer <token>" header and
                    // keeps its method and body unchanged.
                    Request request = original.newBuilder()
                            .addHeader("Authorization", "Bearer " + token)
                            .method(original.method(), original.body())
                            .build();
                    return chain.proceed(request);
                }
            });
            OkHttpClient client = okHttpClient.build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(Var.BASE_FENNORIX)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    public static ApiInterface Builder() {
        return getClient().create(ApiInterface.class);
    }

    public static ApiInterface BuilderAuth(String access_token) {
        // The client carries the token it was built with, so each signed-in call builds it anew.
        retrofit = null;
        return getClient(access_token).create(ApiInterface.class);
    }

    /**
     * Returns null for a null or empty path. The part's file name is the last path segment, so
     * "/a/b/photo.jpg" is sent as "photo.jpg". The file itself is read when the request body is
     * written.
     */
    public static MultipartBody.Part multipartImage(String name, String path) {
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        return MultipartBody.Part.createFormData(name, file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
    }

    /**
     * Wraps a string as a text/plain part, such as the "query" part of createProduct; OkHttp
     * encodes it as UTF-8 because the media type names no charset.
     */
    public static RequestBody requestBodyString(String string) {
        return RequestBody.create(MediaType.parse("text/plain"), string);
    }
}
