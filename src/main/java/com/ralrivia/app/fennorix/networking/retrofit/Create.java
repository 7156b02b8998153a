/*
 * Gson maps the create reply onto these fields by the names in @SerializedName. Every field
 * carries @Expose, so each is read whether or not Gson is limited to exposed fields. Any key
 * missing from the JSON leaves its field null.
 */
package com.ralrivia.app.fennorix.networking.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of Products.Create: {"status", "message", "errors": [...], "response": {"id"}}.
 */
public class Create {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null, not an empty list, when the reply has no "errors" key.
     */
    @SerializedName("errors")
    @Expose
    private List<String> errors;

    @SerializedName("response")
    @Expose
    private Response response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Static, so Gson can build it without an enclosing Create; it holds the new record's id as a
     * String.
     */
    public static class Response {

        @SerializedName("id")
        @Expose
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

}
