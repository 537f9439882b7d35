/*
 * Bundles lists of contacts, media, applications and yellow-page results, plus an extra info
 * string, into one Parcelable result. writeToParcel writes the four lists and then the string.
 * readFromParcel reads them back in the same order, giving each list its element class's loader so
 * that the element type can be found when unparcelling.
 */
package mitara.app.voiceassistant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import mitara.app.numberassistant.YellowPageResult;

public class ParcelableObject implements Parcelable {
    private List<ContactStruct> contacts;
    private List<MediaStruct> medias;
    private List<ApplicationStruct> applications;
    private List<YellowPageResult> yellowPages;
    private String extraInfo;

    public ParcelableObject() {
        contacts = new ArrayList<ContactStruct>();
        medias = new ArrayList<MediaStruct>();
        applications = new ArrayList<ApplicationStruct>();
        yellowPages = new ArrayList<YellowPageResult>();
        extraInfo = "";
    }

    /**
     * Parcel.readList appends to the list it is given. Calling this on an object that already
     * holds items therefore adds to them rather than replacing them, while extraInfo is simply
     * overwritten.
     */
    public void readFromParcel(Parcel parcel) {
        parcel.readList(contacts, ContactStruct.class.getClassLoader());
        parcel.readList(medias, MediaStruct.class.getClassLoader());
        parcel.readList(applications, ApplicationStruct.class.getClassLoader());
        parcel.readList(yellowPages, YellowPageResult.class.getClassLoader());
        extraInfo = parcel.readString();
    }

    private ParcelableObject(Parcel parcel) {
        // Runs the default constructor first so that all four lists exist and are empty before
        // readFromParcel appends into them.
        this();
        readFromParcel(parcel);
    }

    public static final Creator<ParcelableObject> CREATOR = new Creator<ParcelableObject>() {
        @Override
        public ParcelableObject createFromParcel(Parcel parcel) {
            return new ParcelableObject(parcel);
        }

        @Override
        public ParcelableObject[] newArray(int i) {
            return new ParcelableObject[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(contacts);
        parcel.writeList(medias);
        parcel.writeList(applications);
        parcel.writeList(yellowPages);
        parcel.writeString(extraInfo);
    }
}
