/*
 * Provides sidebar folder data by watching the notes folders table. onCreate decodes five icon
 * bitmaps and then starts a CursorLoader over rows that are not deleted, sorted by position and
 * then by modify time, both descending. Each completed load rebuilds the folder list. Folders with
 * ids 1 to 4 get fixed icons and move to the front; all others get the document icon and keep
 * cursor order. Afterwards a change is notified on the provider's URI. parseQuery is a separate
 * static helper that splits a URI query into decoded key/value pairs.
 */
package com.mitara.notes.sidebar.provider;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mitara.content.FolderCompat;
import mitara.content.FolderContentProviderCompat;

public class LeftSideBarProvider extends FolderContentProviderCompat {

    private static final String TAG = "LeftSideBarProvider";

    /**
     * A load with rows replaces this with a new list. An empty cursor leaves the previous contents
     * in place.
     */
    private ArrayList<MyFolder> folders = new ArrayList<MyFolder>();

    /**
     * The index order is 0 all, 1 favorite, 2 trash, 3 call and 4 document. It comes from the add
     * order in loadIcons, and the id switch in the load listener relies on it.
     */
    private ArrayList<Bitmap> icons = new ArrayList<Bitmap>();

    private Integer[] iconIndexes = new Integer[] {
        4
    };

    /**
     * Adds the folder's source_id column value to the base folder fields.
     */
    private static class MyFolder extends FolderCompat {
        String sourceId;
    }

    public static final Uri FOLDER_URI = Uri.parse("content://com.mitara.notes.FolderContentProvider");

    private CursorLoader cursorLoader;

    /**
     * For example, "a=1&b=x%20y" yields {a=1, b=x y}. A later duplicate key overwrites an earlier
     * one. The result is null if the URI has no query or any pair lacks "=", because splitting
     * null or reading kv[1] then throws.
     */
    public static Map<String, String> parseQuery(Uri uri) {
        Map<String, String> rst = null;
        try {
            String query = uri.getQuery();
            String[] args = query.split("&");
            rst = new HashMap<String, String>();
            for (String arg : args) {
                String[] kv = arg.split("=");
                rst.put(kv[0], Uri.decode(kv[1]));
            }
        } catch (Exception e) {
            rst = null;
        }
        return rst;
    }

    /**
     * Each resource is cast to BitmapDrawable, so every icon listed here must decode to a bitmap
     * drawable, or the cast throws.
     */
    private void loadIcons() {
        int iconAll = R.drawable.sidebar_folder_icon_all;
        icons.add(
                ((BitmapDrawable) getContext().getResources().getDrawable(iconAll)).getBitmap());

        int iconFavorite = R.drawable.sidebar_folder_icon_favorite;
        icons.add(
                ((BitmapDrawable) getContext().getResources().getDrawable(iconFavorite)).getBitmap());

        int iconTrash = R.drawable.sidebar_folder_icon_trash;
        icons.add(
                ((BitmapDrawable) getContext().getResources().getDrawable(iconTrash)).getBitmap());

        int iconCall = R.drawable.ic_call_folder;
        icons.add(
                ((BitmapDrawable) getContext().getResources().getDrawable(iconCall)).getBitmap());

        int iconDefault = R.drawable.sidebar_folder_icon_document;
        icons.add(
                ((BitmapDrawable) getContext().getResources().getDrawable(iconDefault)).getBitmap());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreate() {
        boolean rst = super.onCreate();
        // Icons are loaded before the loader is created, because the listener indexes icons 0 to 4
        // on every load.
        loadIcons();
        String[] projection = {
                "_id",
                "title",
                "source_id",
                "count",
        };
        // This produces "position DESC, modify_time DESC".
        String order = String.format(
                "%s DESC, %s DESC",
                "position",
                "modify_time"
         );
        cursorLoader = new CursorLoader(
                getContext(),
                NotesProvider.notesFoldersUri,
                projection,
                "deleted!=1",
                null,
                order
        );
        cursorLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
                loadFolders(loader, data);
            }

            private void loadFolders(Loader<Cursor> loader, Cursor data) {
                if (data != null && !data.isClosed()) {
                    try {
                        // An empty cursor returns before the notifyChange below, so observers are
                        // not told and the old folder list stays.
                        if (!data.moveToFirst()) {
                            return;
                        }
                        folders = new ArrayList<MyFolder>(data.getCount());
                        do {
                            int id = data.getInt(data.getColumnIndex("_id"));
                            String title = data.getString(data.getColumnIndex("title"));
                            String sourceId = data.getString(data.getColumnIndex("source_id"));
                            int count = data.getInt(data.getColumnIndex("count"));
                            // folders 2, 3 and 4 are only shown when they hold notes
                            if (count <= 0 && (id == 2 || id == 3 || id == 4)) {
                                continue;
                            }
                            MyFolder folder = new MyFolder();
                            folder.title = title;
                            folder.id = id;
                            folder.sourceId = sourceId;
                            // Each special folder is inserted at index 0, so they end up in
                            // reverse cursor order ahead of the others. For example, rows 7, 1, 2,
                            // 9 build [7], then [1,7], then [2,1,7], then [2,1,7,9].
                            switch (id) {
                            case 1:
                                folder.icon = icons.get(0);
                                folders.add(0, folder);
                                break;
                            case 2:
                                folder.icon = icons.get(1);
                                folders.add(0, folder);
                                break;
                            case 3:
                                folder.icon = icons.get(2);
                                folders.add(0, folder);
                                break;
                            case 4:
                                folder.icon = icons.get(3);
                                folders.add(0, folder);
                                break;
                            default:
                                folder.icon = icons.get(4);
                                folders.add(folder);
                                break;
                            }
                        } while (data.moveToNext());
                    } catch (Exception e) {
                        // A failure partway through the rows leaves folders holding only the rows
                        // read so far. The notification below still fires.
                        DebugLog.logException(TAG + ", load folder info failed.", e);
                    }
                    // This URI is the same string as FOLDER_URI. The notification runs after every
                    // pass over a non-empty cursor, whether it succeeded or failed.
                    getContext().getContentResolver().notifyChange(Uri.parse("content://com.mitara.notes.FolderContentProvider"), null);
                }
            }
        });
        cursorLoader.startLoading();
        return rst;
    }

}
