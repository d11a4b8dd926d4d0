/*
 * Parcelable record of one int and five strings, whose toString returns nama. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package org.telvatix.mobile.items;

import android.os.Parcel;
import android.os.Parcelable;

public final class Klasis implements Parcelable {
    public int id;
    public String nama, alamat, kontak, email, deskripsi;

    public Klasis() {}

    /**
     * The order must match writeToParcel: id, nama, deskripsi, alamat, kontak, email; deskripsi
     * comes second in the parcel even though it is declared last.
     */
    public Klasis(Parcel in) {
        id      = in.readInt();
        nama    = in.readString();
        deskripsi = in.readString();
        alamat  = in.readString();
        kontak  = in.readString();
        email   = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nama);
        dest.writeString(deskripsi);
        dest.writeString(alamat);
        dest.writeString(kontak);
        dest.writeString(email);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<Klasis> CREATOR = new Creator<Klasis>() {
        @Override
        public final Klasis createFromParcel(Parcel in) {
            return new Klasis(in);
        }

        @Override
        public final Klasis[] newArray(int size) {
            return new Klasis[size];
        }

    };

    /**
     * Returns null for an instance made with the empty constructor until nama is assigned.
     */
    @Override
    public final String toString() {
        return nama;
    }
}
