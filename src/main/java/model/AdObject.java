/*
 * Holds one ad's fields as strings, each starting empty, and lets Android carry the ad through a
 * Parcel, for example inside an Intent. writeToParcel writes the eleven fields in one fixed order.
 * The Parcel constructor reads them back in that same order, and CREATOR is what the system calls
 * to rebuild the object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One house ad, as the ad server lists it. userId and countryCode are set by the app.
 */
public class AdObject implements Parcelable {
    public String icon = "", title = "", company = "", description = "", rating = "", downloads = "",
            userId = "", packageName = "", countryCode = "", type = "", theme = "";

    public AdObject() {
    }

    /**
     * The reads must follow writeToParcel field for field. A field added to only one side, or at a
     * different position, shifts later values into the wrong fields.
     */
    protected AdObject(Parcel in) {
        icon = in.readString();
        title = in.readString();
        company = in.readString();
        description = in.readString();
        rating = in.readString();
        downloads = in.readString();
        userId = in.readString();
        packageName = in.readString();
        countryCode = in.readString();
        type = in.readString();
        theme = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(company);
        dest.writeString(description);
        dest.writeString(rating);
        dest.writeString(downloads);
        dest.writeString(userId);
        dest.writeString(packageName);
        dest.writeString(countryCode);
        dest.writeString(type);
        dest.writeString(theme);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };
}
