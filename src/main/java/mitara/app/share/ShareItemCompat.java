/*
 * Holds the same six share fields as ShareItem and reads and writes them in the same parcel order,
 * so a parcel written by either class can be read into the other. It can only be built from a
 * Parcel through CREATOR and has no getters, so its contents show only through toString or by
 * writing it back out.
 */
package mitara.app.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareItemCompat implements Parcelable{

    private int mType;
    private int mImgResId;
    private int mLabelResId;
    private String mTarget;

    private String mPackageName;

    private String mActivityName;

    /**
     * This is the only constructor, so every field comes from the parcel. The read order of type,
     * icon id, label id, target, package and activity mirrors writeToParcel.
     */
    private ShareItemCompat(Parcel in) {
        mType = in.readInt();
        mImgResId = in.readInt();
        mLabelResId = in.readInt();
        mTarget = in.readString();
        mPackageName = in.readString();
        mActivityName = in.readString();
    }

    public static final Parcelable.Creator<ShareItemCompat> CREATOR
            = new Parcelable.Creator<ShareItemCompat>() {

        @Override
        public ShareItemCompat createFromParcel(Parcel in) {
            return new ShareItemCompat(in);
        }

        @Override
        public ShareItemCompat[] newArray(int size) {
            return new ShareItemCompat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format(
                "{ mType=%d, mImgResId=%d, mLabelResId=%d, mTarget=%s, mPackageName=%s, mActivityName=%s }",
                mType,
                mImgResId,
                mLabelResId,
                mTarget == null ? "null" : mTarget,
                mPackageName == null ? "null" : mPackageName,
                mActivityName == null ? "null" : mActivityName
                );
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
        out.writeInt(mImgResId);
        out.writeInt(mLabelResId);
        out.writeString(mTarget);
        out.writeString(mPackageName);
        out.writeString(mActivityName);
    }

}
