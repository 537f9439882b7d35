/*
 * Lists the device's images through the media content provider and groups them by the name of the
 * folder that holds each one. groupByFolder calls queryImagePaths and builds one ImageFolder per
 * folder name, using the first path it meets as the cover.
 */
package com.mitara.notes.selectphoto;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    Context context;

    public ImageScanner(Context context){
        this.context = context;
    }

    public ArrayList<String> queryImagePaths() {
        Cursor cursor = null;
        try {
            // The intent is built only for its data URI, the external images content URI, which is
            // then queried.
            Intent action = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Uri data = action.getData();
            ArrayList<String> paths = new ArrayList<String>();
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            // Sorted newest first by date taken, so each folder's cover, the first path seen, is
            // its most recent image.
            cursor = context.getContentResolver().query(data, projection, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String absolutePath = cursor.getString(0);
                File file = new File(absolutePath);
                paths.add(file.getAbsolutePath());
            }
            return paths;
        } catch (Exception e) {
            // Any failure, like a null cursor, yields null rather than an empty list;
            // groupByFolder treats null as no images.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    public List<ImageFolder> groupByFolder() {
        List<String> imagePaths = queryImagePaths();
        Map<String, ImageFolder> folders = new HashMap<String, ImageFolder>();

        if (imagePaths != null) {
            for (String imagePath : imagePaths) {
                File file = new File(imagePath);
                // Folders are keyed by their own name only, so two directories with the same name
                // in different places share one ImageFolder.
                String folderName = file.getParentFile().getName();
                ImageFolder folder = folders.get(folderName);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = folderName;
                    folder.coverPath = imagePath;
                    folder.addImage(imagePath);
                    folders.put(folderName, folder);
                } else {
                    folder.addImage(imagePath);
                }
            }
        }
        // The list takes HashMap order, so it does not follow the scan order.
        List<ImageFolder> folderList = new ArrayList<ImageFolder>(folders.values());
        return folderList;
    }

}
