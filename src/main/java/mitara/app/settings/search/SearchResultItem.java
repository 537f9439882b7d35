/*
 * Holds one search result with ten string fields and two int resource ids, and moves it across
 * processes as a Parcelable. readFromParcel and writeToParcel share one fixed field order. New
 * instances can only be made through CREATOR, which calls the private Parcel constructor.
 */
package mitara.app.settings.search;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultItem implements Parcelable{
    public String title;
    public String subtitle;
    public String path;
    public String key;
    public String summary;
    public String iconName;
    public String className;
    public String action;
    public int titleResId;
    public int summaryResId;
    public String extra;
    public String category;

    /**
     * This is the only constructor and it is private, so outside code gets instances only by
     * unparcelling through CREATOR.
     */
    private SearchResultItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel. The order is eight strings,
     * then titleResId and summaryResId, then extra and category, and it must match writeToParcel
     * field for field.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        path = in.readString();
        key = in.readString();
        summary = in.readString();
        iconName = in.readString();
        className = in.readString();
        action = in.readString();
        // The two ints sit between the strings, so moving them in only one of the two methods
        // would misread every field that follows.
        titleResId = in.readInt();
        summaryResId = in.readInt();
        extra = in.readString();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes in the same order as readFromParcel: title through action, the two resource ids,
        // then extra and category.
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(path);
        out.writeString(key);
        out.writeString(summary);
        out.writeString(iconName);
        out.writeString(className);
        out.writeString(action);
        out.writeInt(titleResId);
        out.writeInt(summaryResId);
        out.writeString(extra);
        out.writeString(category);
    }

    public static final Parcelable.Creator<SearchResultItem> CREATOR
            = new Parcelable.Creator<SearchResultItem>() {
        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }

        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

}
