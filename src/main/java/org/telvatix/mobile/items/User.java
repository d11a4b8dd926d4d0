/*
 * Gson-mapped account record created from a username and password; its other fields stay null
 * until assigned or filled from JSON.
 */
package org.telvatix.mobile.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class User implements Serializable {
    /**
     * Unlike every other field, cookie has no SerializedName or Expose annotation.
     */
    public String cookie;
    @SerializedName("fullname")
    @Expose
    public String fullname;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("role")
    @Expose
    public String role;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("tokencreated")
    @Expose
    public String tokencreated;
    @SerializedName("tokenuser")
    @Expose
    public String tokenuser;

    /**
     * Sets only username and password; every other field starts as null.
     */
    public User(String usr, String pwd) {
        this.username = usr;
        this.password = pwd;
    }
}
