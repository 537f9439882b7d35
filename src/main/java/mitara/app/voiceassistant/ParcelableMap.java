/*
 * Wraps a String-to-Integer map so it can travel as a Parcelable. writeToParcel stores the map
 * with writeMap, and the private Parcel constructor reads it back into a fresh HashMap.
 */
package mitara.app.voiceassistant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMap implements Parcelable {

    private Map<String, Integer> entries;

    public ParcelableMap() {
        entries = new HashMap<String, Integer>();
    }

    private ParcelableMap(Parcel parcel) {
        entries = new HashMap<String, Integer>();
        // readMap adds the parcelled entries into the empty map created just above, so the rebuilt
        // object holds exactly what was written.
        parcel.readMap(entries, Map.class.getClassLoader());
    }

    public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
        @Override
        public ParcelableMap createFromParcel(Parcel parcel) {
            return new ParcelableMap(parcel);
        }

        @Override
        public ParcelableMap[] newArray(int i) {
            return new ParcelableMap[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeMap(entries);
    }
}
