/*
 * Describes a media match (artist, aliases, album, file path, duration, related album and song
 * ids, and a match name) as a Parcelable. The lists go through writeList and readArrayList, and
 * the scalars go through typed calls. writeToParcel and the Parcel constructor share one fixed
 * order.
 */
package mitara.app.voiceassistant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaStruct implements Parcelable {

    public String mArtist;
    /**
     * Starts as an empty list, so a default-constructed instance parcels as an empty list rather
     * than null; the Parcel constructor replaces it with the list it reads.
     */
    public ArrayList<String> aliases = new ArrayList();
    public String album;
    public String path;
    public long albumId;
    public long artistId;
    public String matchName;
    public int duration;
    public ArrayList<Long> albumIds = new ArrayList<Long>();
    public ArrayList<Long> songIds = new ArrayList<Long>();

    public MediaStruct() {
    }

    /**
     * Reads in the order aliases, artist, artistId, albumId, album, path, duration, albumIds,
     * songIds, matchName, which matches writeToParcel. Note that artistId comes before albumId
     * here, the reverse of their declaration order.
     */
    protected MediaStruct(Parcel in) {
        aliases = in.readArrayList(List.class.getClassLoader());
        mArtist = in.readString();
        artistId = in.readLong();
        albumId = in.readLong();
        album = in.readString();
        path = in.readString();
        duration = in.readInt();
        albumIds = in.readArrayList(List.class.getClassLoader());
        songIds = in.readArrayList(List.class.getClassLoader());
        matchName = in.readString();
    }

    public static final Creator<MediaStruct> CREATOR = new Creator<MediaStruct>() {
        @Override
        public MediaStruct createFromParcel(Parcel in) {
            return new MediaStruct(in);
        }

        @Override
        public MediaStruct[] newArray(int size) {
            return new MediaStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "mArtist :" + mArtist + " mArtistId:" + artistId + " mAlbum:" + album
                + " mPath:" + path + " mMatchName:" + matchName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(aliases);
        dest.writeString(mArtist);
        dest.writeLong(artistId);
        dest.writeLong(albumId);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeList(albumIds);
        dest.writeList(songIds);
        dest.writeString(matchName);
    }
}
