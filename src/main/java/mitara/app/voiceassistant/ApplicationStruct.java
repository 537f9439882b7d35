/*
 * Carries one application's details (name, icon and launch URIs, launch count, index, match name,
 * install state, size and package) as a Parcelable value that Android can pass between components
 * or processes. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and with the same types, because a Parcel holds no field names. CREATOR is what the
 * platform calls to rebuild an instance through that constructor.
 */
package mitara.app.voiceassistant;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationStruct implements Parcelable {

    public String appName;
    public Uri iconUri;
    public Uri startUri;
    public int launchCount;
    /**
     * Starts at -1 only when the no-argument constructor is used; after unparcelling it holds
     * whatever value was written, so a -1 survives a round trip.
     */
    public int appIndex = -1;
    public String matchName;
    public int installedState;
    public String appSize;
    public String packageName;

    public ApplicationStruct() {}

    /**
     * Reads fields in the order writeToParcel wrote them: appName, the two Uris, two ints,
     * matchName, installedState, appSize, packageName. A new field must go into the same position
     * in both methods.
     */
    protected ApplicationStruct(Parcel in) {
        appName = in.readString();
        iconUri = in.readParcelable(Uri.class.getClassLoader());
        startUri = in.readParcelable(Uri.class.getClassLoader());
        launchCount = in.readInt();
        appIndex = in.readInt();
        matchName = in.readString();
        installedState = in.readInt();
        appSize = in.readString();
        packageName = in.readString();
    }

    public static final Creator<ApplicationStruct> CREATOR = new Creator<ApplicationStruct>() {
        @Override
        public ApplicationStruct createFromParcel(Parcel in) {
            return new ApplicationStruct(in);
        }

        @Override
        public ApplicationStruct[] newArray(int size) {
            return new ApplicationStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "mAppName :" + appName + " mIconUri:" + iconUri
                + " mStartUri:" + startUri + " mLaunchCount:" + launchCount
                + " mAppIndex=" + appIndex + " mMatchName = " + matchName
                + " mInstalledState = " + installedState + " mAppSize = " + appSize
                + " mPackageName = " + packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeParcelable(iconUri, flags);
        dest.writeParcelable(startUri, flags);
        dest.writeInt(launchCount);
        dest.writeInt(appIndex);
        dest.writeString(matchName);
        dest.writeInt(installedState);
        dest.writeString(appSize);
        dest.writeString(packageName);
    }
}
