/*
 * Carries four string fields for an SMS sender across processes as a Parcelable. writeToParcel
 * writes number, name, logoPath and logoName in that order, and CREATOR reads them in the same
 * order and passes them straight to the constructor.
 */
package mitara.app.numberassistant;

import android.os.Parcel;
import android.os.Parcelable;

public class SMSCallerIdDetail implements Parcelable {

    private String name;
    private String number;
    private String logoPath;
    private String logoName;

    /**
     * The constructor takes number before name, which is the parcel order, not the order the
     * fields are declared in.
     */
    public SMSCallerIdDetail(String number,String name ,String logoPath, String logoName) {
        this.number = number;
        this.name = name;
        this.logoPath = logoPath;
        this.logoName = logoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "number:" + number +
                ", name:" + name +
                ", logoPath:" + logoPath +
                ", logoName:" + logoName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any nulls are kept, because Parcel.writeString writes a null marker that readString
        // turns back into null.
        out.writeString(number);
        out.writeString(name);
        out.writeString(logoPath);
        out.writeString(logoName);
    }

    public static final Creator<SMSCallerIdDetail> CREATOR = new Creator<SMSCallerIdDetail>() {
        @Override
        public SMSCallerIdDetail createFromParcel(Parcel in) {
            // The reads must stay in the same order as the writes; swapping two of them would
            // silently exchange values, since every field is a string.
            String number = in.readString();
            String name = in.readString();
            String logoPath = in.readString();
            String logoName = in.readString();
            return new SMSCallerIdDetail(number, name, logoPath, logoName);
        }

        @Override
        public SMSCallerIdDetail[] newArray(int size) {
            return new SMSCallerIdDetail[size];
        }
    };
}
