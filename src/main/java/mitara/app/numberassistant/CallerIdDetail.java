/*
 * Holds an immutable set of caller details and carries it across process boundaries as a
 * Parcelable. writeToParcel writes the eleven fields in a fixed order, and CREATOR reads them back
 * in that same order to call the constructor. Both sides must change together, because a parcel
 * has no field names and a mismatch shifts every later value.
 */
package mitara.app.numberassistant;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CallerIdDetail implements Parcelable {
    private final String number;
    private final String name;
    private final String classify;
    private final boolean isVip;
    private final boolean isVerified;
    private final Uri logoUrl;
    private final String slogan;
    private final String warningMsg;
    private final int markedCount;
    private final int source;
    private final String attribute;


    public CallerIdDetail(String number, String name, String classify, boolean isVip,
                          boolean isVerified, Uri logoUrl, String slogan, String warningMsg,
                          int markedCount, int source, String attribute) {
        this.number = number;
        this.name = name;
        this.classify = classify;
        this.isVip = isVip;
        this.isVerified = isVerified;
        this.logoUrl = logoUrl;
        this.slogan = slogan;
        this.warningMsg = warningMsg;
        this.markedCount = markedCount;
        this.source = source;
        this.attribute = attribute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used for logging, so the logo Uri goes through Uri.toSafeString, which redacts common
     * personal details, rather than being printed raw.
     */
    @Override
    public String toString() {
        return "number:" + number +
                ", name:" + name +
                ", classify:" + classify +
                ", isVip:" + isVip +
                ", isVerified:" + isVerified +
                ", logoUrl:" + (logoUrl != null ? logoUrl.toSafeString() : "null") +
                ", slogan:" + slogan +
                ", warningMsg:" + warningMsg +
                ", markedCount:" + markedCount +
                ", source:" + source +
                ", attribute:" + attribute;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeString(name);
        out.writeString(classify);
        // Parcel has no boolean writer used here, so each flag is written as 1 or 0. The reader
        // treats only 1 as true, so any other int reads back as false.
        out.writeInt(isVip ? 1 : 0);
        out.writeInt(isVerified ? 1 : 0);
        // writeParcelable records the Uri's class name before its content, or a null marker when
        // logoUrl is null, so a missing logo round-trips as null.
        out.writeParcelable(logoUrl, 0);
        out.writeString(slogan);
        out.writeString(warningMsg);
        out.writeInt(markedCount);
        out.writeInt(source);
        out.writeString(attribute);
    }

    public static final Creator<CallerIdDetail> CREATOR = new Creator<CallerIdDetail>() {
        @Override
        public CallerIdDetail createFromParcel(Parcel in) {
            // This class loader lets readParcelable resolve the Uri class name that
            // writeParcelable recorded.
            ClassLoader loader = CallerIdDetail.class.getClassLoader();
            // Reads the fields in exactly the order writeToParcel writes them, from number through
            // attribute.
            String number = in.readString();
            String name = in.readString();
            String classify = in.readString();
            boolean isVip = (in.readInt() == 1);
            boolean isVerified = (in.readInt() == 1);
            Uri logoUrl = (Uri) in.readParcelable(loader);
            String slogan = in.readString();
            String warningMsg = in.readString();
            int markedCount = in.readInt();
            int source = in.readInt();
            String attribute = in.readString();
            return new CallerIdDetail(number, name, classify, isVip, isVerified, logoUrl, slogan,
                    warningMsg, markedCount, source, attribute);
        }

        @Override
        public CallerIdDetail[] newArray(int size) {
            return new CallerIdDetail[size];
        }
    };
}
