/*
 * Builds change-notification URIs for notes and folders. A flag word is derived from which columns
 * a ContentValues update touches, and the ids of the affected rows are read by running a
 * SelectionBuilder query. Both are packed into the query string of a provider URI, and
 * parseQueryParams reads such a query string back into a map. Most columns set their bit just by
 * being present, while the deleted column sets its bit only when its value is 1.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NoteChangeUris {

    /**
     * Example: values holding title and deleted=1 give 0x100 | 0x1000 = 0x1100. A deleted value of
     * 0, a missing deleted key or a value that does not convert to an integer adds no bit.
     */
    static int noteChangeFlags(ContentValues vals) {
        int flag = 0x0;
        if (vals.containsKey("title")) {
            flag |= 0x100;
        }

        if (vals.containsKey("position")) {
            flag |= 0x400;
        }

        if (vals.containsKey("source_id")) {
            flag |= 0x800;
        }

        final Integer state = vals.getAsInteger("deleted");
        final boolean isDeleted = (state != null && state == 1);
        if (isDeleted) {
            flag |= 0x1000;
        }

        return flag;
    }

    static Uri notesUriForFlag(SelectionBuilder builder, SQLiteDatabase db, int flag) {
        // The ids are those the builder's selection matches at call time; when no row matches, the
        // array is null.
        final int[] noteIds = queryNoteIds(builder, db);
        return buildNotesUri(noteIds, flag);
    }

    static Uri notesUriForValues(SelectionBuilder builder, SQLiteDatabase db, ContentValues vals) {
        int flag = folderChangeFlags(vals);
        return notesUriForFlag(builder, db, flag);
    }

    /**
     * Arrays.toString wraps the ids in brackets with comma-space separators, so ids 3 and 7 with
     * flag 256 give ?_id=[3, 7]&note_change_flag=256, and a null array gives _id=null.
     */
    static Uri buildNotesUri(int[] idArray, int flag) {
        String id = Arrays.toString(idArray);
        return Uri.parse(NotesProvider.notesFileUri + "?_id=" + id + "&note_change_flag=" + flag);
    }

    /**
     * Splits on & and then on =, keeping the second piece as the value, and a later duplicate key
     * overwrites an earlier one. A pair with no value such as "k=" splits to a single piece, and a
     * URI with no query makes getQuery return null; either failure is caught, and the whole result
     * becomes null rather than a partial map.
     */
    static Map<String, String> parseQueryParams(Uri uri) {
        Map<String, String> params = null;
        try {
            String id_raw = uri.getQuery();
            String[] ids = id_raw.split("&");
            params = new HashMap<String, String>();
            for (String kvs : ids) {
                String[] kv = kvs.split("=");
                params.put(kv[0], kv[1]);
            }

        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Reads only the _id column of every matching row into an array sized by the cursor count. An
     * empty or null cursor leaves the result null, and the cursor is closed here whenever it is
     * non-null.
     */
    private static int[] queryNoteIds(SelectionBuilder builder, SQLiteDatabase db) {
        int[] array = null;
        final Cursor c = builder.query(db, new String[] {
            BaseColumns._ID
        }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                array = new int[c.getCount()];
                int i = 0;
                do {
                    array[i++] = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
                } while (c.moveToNext());
            }

            c.close();
        }
        return array;
    }

    /**
     * Uses the same presence-based scheme as noteChangeFlags but with its own bit assignments, so
     * a flag value means different columns depending on which URI carries it; for example, 0x1000
     * is source_id here but deleted for notes.
     */
    private static int folderChangeFlags(ContentValues vals) {
        int flag = 0x0;
        if (vals.containsKey("favorite")) {
            flag |= 0x400;
        }

        if (vals.containsKey("source_id")) {
            flag |= 0x1000;
        }

        if (vals.containsKey("title")) {
            flag |= 0x100;
        }

        if (vals.containsKey("detail")) {
            flag |= 0x200;
        }

        if (vals.containsKey("notefolderid")) {
            flag |= 0x2000;
        }

        if (vals.containsKey("folderid")) {
            flag |= 0x4000;
        }

        if (vals.containsKey("formatting_mode")) {
            flag |= 0x800;
        }

        if (vals.containsKey("conflict_id")) {
            flag |= 0x8000;
        }

        // "position_in_folder" and "pos" share the same flag bit
        if (vals.containsKey("position_in_folder")) {
            flag |= 0x10000;
        }

        if (vals.containsKey("pos")) {
            flag |= 0x10000;
        }

        final Integer state = vals.getAsInteger("deleted");
        final boolean isDeleted = (state != null && state == 1);
        if (isDeleted) {
            flag |= 0x20000;
        }

        return flag;
    }

    /**
     * Uses the same id lookup as notesUriForFlag, but packs the result into the folders URI under
     * folder_change_flag.
     */
    static Uri foldersUriForFlag(SelectionBuilder builder, SQLiteDatabase db, int flag) {
        final int[] noteIds = queryNoteIds(builder, db);
        return buildFoldersUri(noteIds, flag);
    }

    static Uri buildFoldersUri(int[] idArray, int flag) {
        String id = Arrays.toString(idArray);
        return Uri.parse(NotesProvider.notesFoldersUri + "?_id=" + id + "&folder_change_flag=" + flag);
    }
}
