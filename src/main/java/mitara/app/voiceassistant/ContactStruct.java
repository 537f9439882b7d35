/*
 * Holds one contact's ids, display name, phone number, sort key, location text, photo URI, lookup
 * key, type and email as a Parcelable value. The Parcel constructor and writeToParcel mirror each
 * other field by field: two longs, six strings, an int, then email. CREATOR rebuilds instances
 * through that constructor.
 */
package mitara.app.voiceassistant;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactStruct implements Parcelable {

    public long contactId;
    public long rawContactId;
    public String displayName;
    public String phoneNumber;
    public String sortKey;
    public String numberLocationInfo;
    public String photoUri;
    public String lookupKey;
    public int contactType;
    public String email;

    public ContactStruct() {
    }

    /**
     * Must read in the write order, because a Parcel is positional; reading one string too early
     * would shift every later value, for example putting the phone number into displayName.
     */
    protected ContactStruct(Parcel in) {
        contactId = in.readLong();
        rawContactId = in.readLong();
        displayName = in.readString();
        phoneNumber = in.readString();
        sortKey = in.readString();
        numberLocationInfo = in.readString();
        photoUri = in.readString();
        lookupKey = in.readString();
        contactType = in.readInt();
        email = in.readString();
    }

    public static final Creator<ContactStruct> CREATOR = new Creator<ContactStruct>() {
        @Override
        public ContactStruct createFromParcel(Parcel in) {
            return new ContactStruct(in);
        }

        @Override
        public ContactStruct[] newArray(int size) {
            return new ContactStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints only id, name, number and location text; rawContactId, sortKey, photoUri, lookupKey,
     * contactType and email are left out.
     */
    @Override
    public String toString() {
        return "contactId :" + contactId + " displayName:" + displayName
                + " phoneNumber:" + phoneNumber + " numberLocationInfo:" + numberLocationInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeLong(rawContactId);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeString(sortKey);
        dest.writeString(numberLocationInfo);
        dest.writeString(photoUri);
        dest.writeString(lookupKey);
        dest.writeInt(contactType);
        dest.writeString(email);
    }
}
