/*
 * Turns one synced CloudNote into a single insert or update on the notes table and queues it on a
 * shared BatchOperation. The constructor copies the note's fields into ContentValues and replaces
 * the server folder id with the matching local folder row id. It then builds an insert for ADD or
 * an update by _id for REPLACE; any other change type queues nothing. Static helpers build bare
 * operations, look up folder ids and count notes. Nothing is written until the caller applies the
 * batch.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class NoteOperationBuilder {
    /**
     * Filled only by the syncing constructor; the two-argument constructor leaves it empty.
     */
    private ContentValues values = new ContentValues();
    private BatchOperation batch;
    private Context context;

    public NoteOperationBuilder(Context context, BatchOperation batch) {
        this.context = context;
        this.batch = batch;
    }

    public NoteOperationBuilder(Context context, CloudNote syncData, BatchOperation batch) {
        this(context, batch);

        ContentProviderOperation.Builder b = null;
        if (syncData.changeType.equals(SyncItem.ChangeType.ADD)) {
            putNoteValues(syncData, values);
            // An empty or "0" folder id keeps whatever putNoteValues set; otherwise notefolderid
            // is overwritten with the local _id whose source_id matches, e.g. folderId "abc" found
            // as row 7 stores 7, and a folder that is not found stores 0.
            if (!TextUtils.isEmpty(syncData.folderId) &&
                    !TextUtils.equals(syncData.folderId, "0")) {
                values.put("notefolderid", findNoteFolderId(context, syncData.folderId));
            }
            b = insertOp(NoteSyncTask.NoteUris.notesNoPosUri).withValues(values);
        } else if (syncData.changeType.equals(SyncItem.ChangeType.REPLACE)) {
            putNoteValues(syncData, values);
            if (!TextUtils.isEmpty(syncData.folderId) &&
                    !TextUtils.equals(syncData.folderId, "0")) {
                values.put("notefolderid", findNoteFolderId(context, syncData.folderId));
            }
            // REPLACE selects the row whose _id equals syncData.url, so url is used here as the
            // local row id.
            b = updateOp(NoteSyncTask.NoteUris.notesNoPosUri, syncData.url).withValues(values);
        }
        if (b != null) {
            batch.add(b.build());
        }
    }

    /**
     * Returns 0 when the query yields no cursor or no rows, or when reading fails; the cursor is
     * always closed in the finally block.
     */
    public static int findNoteFolderId(Context context, String folderId) {
        int id = 0;
        Cursor cursor = context.getContentResolver()
                .query(NoteSyncTask.NoteUris.notesFoldersUri, new String[]{"_id"}, "source_id = ?",
                        new String[]{folderId}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception je) {
            je.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public static ContentProviderOperation.Builder insertOp(Uri uri) {
        return ContentProviderOperation.newInsert(uri);
    }

    public static ContentProviderOperation.Builder updateOp(Uri uri, String id) {
        return ContentProviderOperation.newUpdate(uri)
                .withSelection("_id=?", new String[]{id});
    }

    public static ContentProviderOperation.Builder deleteOp(Uri uri) {
        return ContentProviderOperation.newDelete(uri);
    }

    public static NoteOperationBuilder create(Context context, CloudNote syncData,
                                              BatchOperation batch) {
        return new NoteOperationBuilder(context, syncData, batch);
    }

    public static void putNoteValues(CloudNote data, ContentValues values) {
        try {
            // If this conversion throws NumberFormatException, 0 is stored instead.
            values.put("call_timestamp", Long.valueOf(data.callTimestamp));
        } catch (NumberFormatException e) {
            values.put("call_timestamp", Integer.valueOf(0));
        }
        values.put("call_search_name", data.callSearchName);
        values.put("call_search_number", data.callSearchNumber);
        values.put("deleted", Integer.valueOf(data.deleted));
        values.put("detail", data.detail);
        // An empty dirty string counts as 0; any other value must parse as an int, because a
        // NumberFormatException here is not caught and escapes the method.
        values.put("dirty", Integer.valueOf(TextUtils.isEmpty(data.dirty) ? 0
                : Integer.valueOf(data.dirty).intValue()));
        values.put("favorite", data.favorite);
        values.put("folder_type", data.folderType);
        values.put("location", data.location);
        values.put("modify_time", data.modifyTime);
        values.put("source_id", data.savePath);
        values.put("weather", data.weather);
        values.put("title", data.title);
        values.put("markdown", data.markdown);
        // Every note written through this method gets preset_tip "0", whatever the incoming data
        // holds.
        values.put("preset_tip", "0");
        // Written only when isInvalidId returns false; the constructor may then overwrite it with
        // the looked-up folder row id.
        if (!SyncUtils.isInvalidId(data.noteFolderId)) {
            values.put("notefolderid", data.noteFolderId);
        }
        values.put("position_in_folder", data.positionInFolder);
        values.put("folderid", data.folderId);
        values.put("deleted_time", data.deletedTime);
        values.put("rtf_style", data.rtfStyle);
        values.put("formatting_mode", data.formattingMode);
        values.put("conflict_id", data.conflictId);
        values.put("from_device", data.fromDevice);
    }

    /**
     * Counts rows where deleted is 0 and folder_type is not 3; a null cursor makes getCount throw
     * inside the try, so the method then returns 0.
     */
    public static int countNotes(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(NoteSyncTask.NoteUris.notesNoPosUri,
                new String[]{"_id"}, "deleted = 0 and folder_type != 3", null, null);
        try {
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
