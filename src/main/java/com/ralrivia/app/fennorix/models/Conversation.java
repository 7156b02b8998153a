/*
 * Holds one conversation: its id and both participants' ids are fixed at construction, while the
 * other user's id, username, photo and last-message preview are filled in afterwards. When a row
 * is tapped, MessageListActivity sends username and otherId on to MessageActivity.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class Conversation implements Serializable {

    private long id;

    private long senderId;

    private long receiverId;

    /**
     * Defaults to 0 until setOtherId runs, and is set apart from senderId and receiverId.
     */
    private long otherId;

    private String username;

    private String photo;

    private String preview;

    public Conversation(long id, long senderId, long receiverId) {
        this.id = id;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    public long getId() {
        return id;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public long getOtherId() {
        return otherId;
    }

    public void setOtherId(long otherId) {
        this.otherId = otherId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
