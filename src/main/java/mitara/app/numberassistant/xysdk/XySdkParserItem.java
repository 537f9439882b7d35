/*
 * Holds a parsed message result, with a type, message id, status, sign and a list of URL spans,
 * and parcels it across processes. The outer writeToParcel writes its scalars and then the list
 * through writeList. The Parcel constructor reads them back in the same order, and readArrayList
 * builds the list elements through UrlItem.CREATOR. UrlItem parcels its own six fields separately,
 * in a fixed order that its CREATOR mirrors.
 */
package mitara.app.numberassistant.xysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class XySdkParserItem implements Parcelable {

    /**
     * Both type and status start at -2016 and keep that value until they are assigned or read from
     * a parcel.
     */
    public int type = -2016;
    public long msgId;
    public int status = -2016;
    public String sign = "";
    /**
     * Starts as an empty list so that toString, which calls urlItems.toString() directly, works on
     * a default-constructed item.
     */
    public ArrayList<UrlItem> urlItems = new ArrayList<UrlItem>();

    public XySdkParserItem() {
    }

    /**
     * Reads in the same order writeToParcel writes: type, msgId, status, sign, then the list.
     */
    public XySdkParserItem(Parcel in) {
        type = in.readInt();
        msgId = in.readLong();
        status = in.readInt();
        sign = in.readString();
        // writeList records each element's class name, so UrlItem's class loader is needed here to
        // find and build the UrlItem elements.
        urlItems = in.readArrayList(UrlItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "type=" + type +
                ", msgId=" + msgId +
                ", status=" + status +
                ", sign=" + sign +
                ", urlItems=" + urlItems.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(msgId);
        dest.writeInt(status);
        dest.writeString(sign);
        dest.writeList(urlItems);
    }

    public static final Creator<XySdkParserItem> CREATOR = new Creator<XySdkParserItem>() {
        @Override
        public XySdkParserItem createFromParcel(Parcel in) {
            XySdkParserItem item = new XySdkParserItem(in);
            return item;
        }

        @Override
        public XySdkParserItem[] newArray(int size) {
            return new XySdkParserItem[size];
        }
    };

    /**
     * Describes one span within a message: text, a type, start and end indexes, a warning flag,
     * and an instruction string. It has no explicit constructor, so it is filled either field by
     * field or by its CREATOR.
     */
    public static class UrlItem implements Parcelable {

        public String text;
        public int type;
        public int startIndex;
        public int endIndex;
        public boolean isWarningUrl;
        public String instruct;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "text=" + text +
                    ", type=" + type +
                    ", startIndex=" + startIndex +
                    ", endIndex=" + endIndex +
                    ", isWarningUrl=" + isWarningUrl +
                    ", instruct=" + instruct;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(type);
            dest.writeInt(startIndex);
            dest.writeInt(endIndex);
            // The flag is written as 1 or 0, and createFromParcel treats only 1 as true.
            dest.writeInt(isWarningUrl ? 1 : 0);
            dest.writeString(instruct);
        }

        public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel in) {
                // Builds an empty item and then fills its fields in the same order writeToParcel
                // writes them.
                UrlItem item = new UrlItem();
                item.text = in.readString();
                item.type = in.readInt();
                item.startIndex = in.readInt();
                item.endIndex = in.readInt();
                item.isWarningUrl = in.readInt() == 1;
                item.instruct = in.readString();
                return item;
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };
    }
}
