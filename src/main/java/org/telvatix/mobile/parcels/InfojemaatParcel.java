/*
 * Carries seven string fields of one info item between Android components by writing them to a
 * Parcel and rebuilding them through CREATOR. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because Parcel strings are read back by position, not by name.
 */
package org.telvatix.mobile.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class InfojemaatParcel implements Parcelable {
    public String infoId, infoJudul, infoIsi,
            infoWaktu, infoImage,
            infoChurch, infoUri;

    public InfojemaatParcel() {
    }

    /**
     * Reads in the exact order writeToParcel wrote them; a new field has to go in at the same
     * position in both methods, or every later field would shift.
     */
    public InfojemaatParcel(Parcel parcel) {
        infoId = parcel.readString();
        infoJudul = parcel.readString();
        infoIsi = parcel.readString();
        infoWaktu = parcel.readString();
        infoImage = parcel.readString();
        infoChurch = parcel.readString();
        infoUri = parcel.readString();
    }

    public static final Parcelable.Creator<InfojemaatParcel> CREATOR = new Parcelable.Creator<InfojemaatParcel>() {
        @Override
        public InfojemaatParcel createFromParcel(Parcel parcel) {
            return new InfojemaatParcel(parcel);
        }

        @Override
        public InfojemaatParcel[] newArray(int size) {
            return new InfojemaatParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(infoId);
        parcel.writeString(infoJudul);
        parcel.writeString(infoIsi);
        parcel.writeString(infoWaktu);
        parcel.writeString(infoImage);
        parcel.writeString(infoChurch);
        parcel.writeString(infoUri);
    }
}
