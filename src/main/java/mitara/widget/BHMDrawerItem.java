/*
 * Describes one row of a BHM list, either a header or a normal item, and builds its view. getView
 * picks the header or item layout by view type and reuses the given view only when it has the
 * right class. The enabled state comes from the view type when the item is constructed. Items can
 * be written to and read from a Parcel, and the setters return the item itself so calls can be
 * chained.
 */
package mitara.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitara.internal.R;

public class BHMDrawerItem implements Parcelable {
    private static final String TAG = BHMDrawerItem.class.getSimpleName();
    /**
     * Parcelable factory; it rebuilds each item through the Parcel constructor.
     */
    public static final Creator<BHMDrawerItem> CREATOR = new Creator<BHMDrawerItem>() {
        public BHMDrawerItem createFromParcel(Parcel in) {
            return new BHMDrawerItem(in);
        }

        public BHMDrawerItem[] newArray(int size) {
            return new BHMDrawerItem[size];
        }
    };
    /**
     * The type values also serve as adapter view types. LAST_VIEW_TYPE must stay the highest value
     * so that DEFAULT_VIEW_TYPE_COUNT (1 + 1 = 2) covers every type.
     */
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_ITEM = 0;
    public static final int LAST_VIEW_TYPE = VIEW_HEADER;

    private static final int DEFAULT_VIEW_TYPE_COUNT = LAST_VIEW_TYPE + 1;

    private int mIconResId;
    private boolean isEnabled;
    private String mTitle;
    private String mCount;
    private int mCountColor;
    private boolean isShowAlert;
    private boolean isShowProgressBar;
    private int mViewType = VIEW_ITEM;
    private String mSubTitle;
    private int mPaddingLeft;

    /**
     * mViewType stays VIEW_ITEM, but isEnabled keeps its default false until setEnabled is called.
     */
    public BHMDrawerItem() {

    }

    public BHMDrawerItem(int viewType) {
        this(viewType, "");
    }

    public BHMDrawerItem(int viewType, String title) {
        // The type is set before calculateEnabled runs, because that method reads it: headers come
        // out disabled, items enabled.
        this.mViewType = viewType;
        this.setEnabled(calculateEnabled());
        this.mTitle = title;
    }

    public BHMDrawerItem(int viewType, String title, int iconResId,
            String count, int countColor, boolean isShowProgressBar,
            boolean isShowAlert, String subTitle, int paddingLeft) {
        // Type, title and enabled state come from the two-argument constructor; the rest fills the
        // display fields.
        this(viewType, title);
        this.mIconResId = iconResId;
        this.mCount = count;
        this.mCountColor = countColor;
        this.isShowProgressBar = isShowProgressBar;
        this.isShowAlert = isShowAlert;
        this.mSubTitle = subTitle;
        this.mPaddingLeft = paddingLeft;
    }

    protected BHMDrawerItem(Parcel in) {
        mViewType = in.readInt();
        mTitle = in.readString();
        mIconResId = in.readInt();
        mCount = in.readString();
        mCountColor = in.readInt();
        isEnabled = in.readByte() != 0;
        isShowProgressBar = in.readByte() != 0;
        isShowAlert = in.readByte() != 0;
        mSubTitle = in.readString();
        mPaddingLeft = in.readInt();
    }

    private View getHeaderView(View view, ViewGroup parent) {
        final TextView retView;
        // A recycled view is reused only if it is a TextView; otherwise the header layout is
        // inflated against parent without attaching it, so parent must be non-null.
        if (view != null && view instanceof TextView) {
            retView = (TextView) view;
        } else {
            retView = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bhm_header_view, parent, false);
        }
        retView.setText(mTitle);
        return retView;
    }

    private View getItemView(View view, ViewGroup parent) {
        BHMItemView itemView;
        if (view != null && view instanceof BHMItemView) {
            itemView = (BHMItemView) view;
        } else {
            // Inflated with a null root, so the root layout_ attributes of the item layout are not
            // applied; parent is used only for its context.
            itemView = (BHMItemView) LayoutInflater.from(parent.getContext())
                    .inflate(mitara.R.layout.bhm_item_view, null, false);
        }

        // Binds on both fresh and recycled views, passing every display field each time.
        itemView.bind(mTitle, mIconResId, mCount, mCountColor,
                isShowProgressBar, isShowAlert, mSubTitle, mPaddingLeft);
        return itemView;
    }

    /**
     * 根据item的ViewType判断是否可以enable当前item 如果BHM中需要不可点击Item，请在这里加判断
     * @return 是否可点击
     */
    public boolean calculateEnabled() {
        switch (mViewType) {
        case VIEW_HEADER:
            return false;

        case VIEW_ITEM:
            return true;
        // Unknown types are logged and treated as clickable.
        default:
            Log.d(TAG, "BHMDrawerItem.isEnabled() for type=" + mViewType);
            return true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCountColor() {
        return mCountColor;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getNumberCount() {
        return mCount;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public String getSubtitle() {
        return mSubTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public View getView(View view, ViewGroup parent) {
        View retval = null;
        switch (mViewType) {
        case VIEW_HEADER:
            retval = getHeaderView(view, parent);
            break;

        case VIEW_ITEM:
            retval = getItemView(view, parent);
            break;
        // Any other type only logs and returns null.
        default:
            Log.d(TAG, "BHMDrawerItem.getView() for custom type="
                    + mViewType);
            break;
        }
        return retval;
    }

    public int getViewType() {
        return mViewType;
    }

    public int getViewTypeCount() {
        // Always 2, whatever this item's own type is.
        return DEFAULT_VIEW_TYPE_COUNT;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isShowAlert() {
        return isShowAlert;
    }

    public boolean isShowProgressBar() {
        return isShowProgressBar;
    }

    public BHMDrawerItem setCountColor(int countColor) {
        mCountColor = countColor;
        return this;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public BHMDrawerItem setIconResId(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    public BHMDrawerItem setNumberCount(String count) {
        mCount = count;
        return this;
    }

    public BHMDrawerItem setPaddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
        return this;
    }

    public BHMDrawerItem setShowAlert(boolean isShowAlert) {
        this.isShowAlert = isShowAlert;
        return this;
    }

    public BHMDrawerItem setShowProgressBar(boolean isShowProgressBar) {
        this.isShowProgressBar = isShowProgressBar;
        return this;
    }

    public BHMDrawerItem setSubtitle(String subTitle) {
        mSubTitle = subTitle;
        return this;
    }

    public BHMDrawerItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BHMDrawerItem setViewType(int viewType) {
        // Changes only the type; isEnabled keeps the value computed at construction or last set
        // through setEnabled.
        mViewType = viewType;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must stay in step with the Parcel constructor, which reads the fields
        // back in this same sequence.
        dest.writeInt(mViewType);
        dest.writeString(mTitle);
        dest.writeInt(mIconResId);
        dest.writeString(mCount);
        dest.writeInt(mCountColor);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isShowProgressBar ? 1 : 0);
        dest.writeInt(isShowAlert ? 1 : 0);
        dest.writeString(mSubTitle);
        dest.writeInt(mPaddingLeft);
    }
}
