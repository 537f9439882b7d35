/*
 * Holds a number, name and category as public mutable fields and passes them across processes as a
 * Parcelable. writeToParcel and CREATOR use the same three-string order: number, name, category.
 */
package mitara.app.numberassistant;

import android.os.Parcel;
import android.os.Parcelable;

public class YellowPageResult implements Parcelable {
    public String number;
    public String name;
    public String category;

    /**
     * Arguments go straight into the public fields, which callers may later overwrite before the
     * object is parcelled.
     */
    public YellowPageResult(String number, String name, String category) {
        this.number = number;
        this.name = name;
        this.category = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeString(name);
        out.writeString(category);
    }

    public static final Creator<YellowPageResult> CREATOR = new Creator<YellowPageResult>() {
        @Override
        public YellowPageResult createFromParcel(Parcel in) {
            ClassLoader loader = YellowPageResult.class.getClassLoader();
            // The three readString calls mirror the writeString calls in writeToParcel, so the
            // order of the two methods must match.
            String number = in.readString();
            String name = in.readString();
            String category = in.readString();

            return new YellowPageResult(number, name, category);
        }

        @Override
        public YellowPageResult[] newArray(int size) {
            return new YellowPageResult[size];
        }
    };
}
