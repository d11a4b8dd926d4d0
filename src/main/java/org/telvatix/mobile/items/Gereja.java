/*
 * Parcelable record of two ints and eleven strings that can be passed between Android components.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds each instance through that constructor.
 */
package org.telvatix.mobile.items;

import android.os.Parcel;
import android.os.Parcelable;

public final class Gereja implements Parcelable {
    public int id;
    public String nama_gereja, sejarah, alamat, telp, email, kebaktian, uri, pendetas, imgPath, bajem, blog;
    public int klasis_id;

    public Gereja() {}

    /**
     * The order must match writeToParcel: id, nama_gereja, klasis_id, sejarah, kebaktian, alamat,
     * blog, email, telp, uri, pendetas, imgPath, bajem. A field added to only one side shifts
     * every later read.
     */
    public Gereja(Parcel in) {
        id              = in.readInt();
        nama_gereja     = in.readString();
        klasis_id       = in.readInt();
        sejarah         = in.readString();
        kebaktian       = in.readString();
        alamat          = in.readString();
        blog            = in.readString();
        email           = in.readString();
        telp            = in.readString();
        uri             = in.readString();
        pendetas        = in.readString();
        imgPath         = in.readString();
        bajem           = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nama_gereja);
        dest.writeInt(klasis_id);
        dest.writeString(sejarah);
        dest.writeString(kebaktian);
        dest.writeString(alamat);
        dest.writeString(blog);
        dest.writeString(email);
        dest.writeString(telp);
        dest.writeString(uri);
        dest.writeString(pendetas);
        dest.writeString(imgPath);
        dest.writeString(bajem);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Gereja> CREATOR = new Parcelable.Creator<Gereja>() {
        @Override
        public final Gereja createFromParcel(Parcel in) {
            return new Gereja(in);
        }

        @Override
        public final Gereja[] newArray(int size) {
            return new Gereja[size];
        }
    };
}
