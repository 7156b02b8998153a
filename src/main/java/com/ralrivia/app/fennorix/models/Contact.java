/*
 * Holds a contact form's name, email and message, all required by the constructor. The phone is
 * optional and stays null unless setPhone is called.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

public class Contact implements Serializable {

    private String name;

    private String email;

    private String message;

    private String phone;

    public Contact(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
