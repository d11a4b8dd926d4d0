/*
 * Gson-mapped record with id, nama and created, each read from the JSON key of the same name;
 * toString returns nama, so a list of these shows that value.
 */
package org.telvatix.mobile.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Direktori implements Serializable {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("nama")
    @Expose
    public String nama;
    @SerializedName("created")
    @Expose
    public String created;

    @Override
    public final String toString() {
        return this.nama;
    }
}
