/*
 * Holds one chat message; only its id is fixed at construction. The text, author id, author name
 * and conversation id arrive through setters, so unset numbers read as 0 and unset text as null.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class Message implements Serializable {

    private long id;

    private String message;

    /**
     * The accessors keep the field's underscore form, getUser_id and setUser_id.
     */
    private long user_id;

    private String username;

    private long conversationId;

    public Message(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }
}
