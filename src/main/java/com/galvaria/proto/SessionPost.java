/*
 * Request body for opening a session by email, new-account email, Facebook or Google; it has no
 * getters, and any field not set stays null.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

/**
 * Request body of the session endpoint; the method is sent in lower case.
 */
public class SessionPost extends ProtoObject {

    /**
     * Through LowercaseEnumTypeAdapterFactory these go out as "email", "email_create", "facebook"
     * and "google".
     */
    public enum Method {
        EMAIL,
        EMAIL_CREATE,
        FACEBOOK,
        GOOGLE
    }

    @Expose
    private Method method;
    @Expose
    private String email;
    @Expose
    private String password;
    @Expose
    private String token;

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
