/*
 * Moves one magazine record, an int id plus eight strings, through a Parcel so it can be passed
 * between Android components. The Parcel constructor and writeToParcel mirror each other field by
 * field, and CREATOR is what the framework calls to rebuild an instance.
 */
package org.telvatix.mobile.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class MajalahParcel implements Parcelable {
    public int id;
    public String judul, mejaredaksi, edisi, periode;
    private String thumbCover;
    public String imgCover, filename, uri;

    public MajalahParcel() {
    }

    /**
     * The id is read as an int first, matching writeInt in writeToParcel; reading it as a string
     * would shift every following field.
     */
    public MajalahParcel(Parcel parcel) {
        id = parcel.readInt();
        judul = parcel.readString();
        mejaredaksi = parcel.readString();
        edisi = parcel.readString();
        periode = parcel.readString();
        // The private thumbCover still travels through the parcel, held at the sixth position.
        thumbCover = parcel.readString();
        imgCover = parcel.readString();
        filename = parcel.readString();
        uri = parcel.readString();
    }

    public static final Parcelable.Creator<MajalahParcel> CREATOR = new Parcelable.Creator<MajalahParcel>() {

        @Override
        public MajalahParcel createFromParcel(Parcel parcel) {
            return new MajalahParcel(parcel);
        }

        @Override
        public MajalahParcel[] newArray(int size) {
            return new MajalahParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(judul);
        parcel.writeString(mejaredaksi);
        parcel.writeString(edisi);
        parcel.writeString(periode);
        parcel.writeString(thumbCover);
        parcel.writeString(imgCover);
        parcel.writeString(filename);
        parcel.writeString(uri);
    }
}
