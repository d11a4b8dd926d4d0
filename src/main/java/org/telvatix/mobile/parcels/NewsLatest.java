/*
 * Holds one news entry as eight strings and serializes it into a Parcel for passing between
 * Android components. writeToParcel and the Parcel constructor process the fields in one fixed
 * order, newsId through uri, and CREATOR uses that constructor to rebuild the object.
 */
package org.telvatix.mobile.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsLatest implements Parcelable {
    public String newsId, categoryName, categoryId,
            newsTitle, newsContent, newsImage,
            newsDate, uri;

    public NewsLatest(){}
    public NewsLatest(Parcel parcel){
        newsId = parcel.readString();
        categoryName = parcel.readString();
        categoryId = parcel.readString();
        newsTitle = parcel.readString();
        newsContent = parcel.readString();
        newsImage = parcel.readString();
        newsDate = parcel.readString();
        uri = parcel.readString();
    }

    public static final Creator<NewsLatest> CREATOR = new Creator<NewsLatest>() {
        @Override
        public NewsLatest createFromParcel(Parcel parcel) {
            return new NewsLatest(parcel);
        }

        @Override
        public NewsLatest[] newArray(int size) {
            return new NewsLatest[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null field is written as a null string and reads back as null.
        parcel.writeString(newsId);
        parcel.writeString(categoryName);
        parcel.writeString(categoryId);
        parcel.writeString(newsTitle);
        parcel.writeString(newsContent);
        parcel.writeString(newsImage);
        parcel.writeString(newsDate);
        parcel.writeString(uri);
    }
}
