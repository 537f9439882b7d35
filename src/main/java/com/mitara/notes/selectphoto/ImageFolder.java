/*
 * Holds one folder of images: its display name, a cover image path and its image paths in order.
 * It can be passed through a Parcel between components.
 */
package com.mitara.notes.selectphoto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder implements Parcelable {

    public List<String> images = new ArrayList<String>();
    public String name;
    public String coverPath;

    public ImageFolder() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, coverPath, then the image
     * list; changing one side alone corrupts the other.
     */
    protected ImageFolder(Parcel in) {
        name = in.readString();
        coverPath = in.readString();
        images = in.createStringArrayList();
    }

    public void addImage(String image) {
        images.add(image);
    }

    public static final Creator<ImageFolder> CREATOR = new Creator<ImageFolder>() {
        @Override
        public ImageFolder createFromParcel(Parcel in) {
            return new ImageFolder(in);
        }

        @Override
        public ImageFolder[] newArray(int size) {
            return new ImageFolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(coverPath);
        dest.writeStringList(images);
    }
}
