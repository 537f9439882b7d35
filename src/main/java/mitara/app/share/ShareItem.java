/*
 * Describes a custom share target as a Parcelable value. create builds one with the fixed custom
 * type and no activity name, isValid screens it, and the Parcel constructor and writeToParcel
 * carry all six fields across processes. The parcel layout is type, icon id, label id, target,
 * package name, then activity name, and both sides must keep that order. Once built, an instance
 * cannot be changed from outside, since only getters are exposed.
 */
package mitara.app.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ShareItem implements Parcelable {

    /** 自定义分享平台的类型 */
    private static final int TYPE_ONCEAGAIN = 2;

    /** 分享平台的图标对应的资源 ID */
    private int mImgResId;

    /** 分享平台的名称对应的资源 ID */
    private int mLabelResId;

    /**
     * Free-form target string passed to create; isValid does not check it, so it may be null or
     * empty.
     */
    private String mTarget;

    private int mType;

    private String mPackageName;

    /**
     * Only the Parcel constructor can fill this; create always leaves it null.
     */
    private String mActivityName;


    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later field
     * into the wrong slot.
     */
    private ShareItem(Parcel in) {
        mType = in.readInt();
        mImgResId = in.readInt();
        mLabelResId = in.readInt();
        mTarget = in.readString();
        mPackageName = in.readString();
        mActivityName = in.readString();
    }

    /** 创建一个自定义分享平台对象 */
    public static ShareItem create(String packageName, int imgResId,
            int labelResId, String target) {
        return new ShareItem(packageName, TYPE_ONCEAGAIN, imgResId, labelResId,
                target, null);
    }

    private ShareItem(String packageName, int type, int imgResId, int labelResId,
            String target, String activityName) {
        mType = type;
        mImgResId = imgResId;
        mLabelResId = labelResId;
        mTarget = target;
        mPackageName = packageName;
        mActivityName = activityName;
    }

    /**
     * Returns true only when the item is non-null and has the custom type, a non-empty package
     * name, and non-zero icon and label ids. For example, an item made by create("", 5, 6, t)
     * fails on the empty package name.
     */
    public static boolean isValid(ShareItem item) {
        if (item == null
                || item.getType() != TYPE_ONCEAGAIN
                || TextUtils.isEmpty(item.getPackageName())
                || item.getLabelResId() == 0
                || item.getImgResId() == 0) {
            return false;
        }
        return true;
    }

    public int getType() {
        return mType;
    }

    public int getImgResId() {
        return mImgResId;
    }

    public String getTarget() {
        return mTarget;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public static final Parcelable.Creator<ShareItem> CREATOR
            = new Parcelable.Creator<ShareItem>() {

        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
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

    /**
     * Field order must match the Parcel constructor.
     */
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
