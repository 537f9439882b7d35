/*
 * Static helpers that read and write note rows through the content resolver, on the calling thread
 * except where work is posted to a dedicated background thread. That thread is started once in the
 * static initializer and serves post and clearCallTimestamp. The position helpers look up the
 * current maximum ordering values and move a note past them, and insertNote returns the new row's
 * id or -1.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

public class NotesDbUtils {

    /**
     * getLooper returns null for a thread that has not been started, so the static block starts it
     * before building the handler.
     */
    private static final HandlerThread updateThread = new HandlerThread("notes-update-database");
    private static final Handler updateHandler;
    static {
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper());
    }

    /**
     * Largest pos among notes that are not deleted and whose folder_type is not 3; -1 when the
     * resolver returns no cursor or the cursor has no first row.
     */
    public static int queryMaxPosition(Context context) {
        Cursor cursor = context.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"max(pos)"},
                "deleted !=1 AND folder_type != 3", null, null);
        int value = -1;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndex("max(pos)"));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * System folders return -1 without a query. Folder id 3 measures only folder_type 3 rows and
     * any other id excludes them; ids from 100 up are also limited to that folder, so id 150 gives
     * "(deleted !=1) AND (folder_type != 3) AND (notefolderid = 150)", while other ids below 100
     * get no folder filter.
     */
    public static int queryMaxPositionInFolder(Context context, int folderId) {
        if (NotesHelper.isSystemFolder(folderId)) {
            return -1;
        }
        SelectionBuilder builder = new SelectionBuilder();
        builder.where("deleted !=1", new String[0]);
        if (folderId == 3) {
            builder.where("folder_type = 3", new String[0]);
        } else {
            builder.where("folder_type != 3", new String[0]);
        }
        if (folderId >= 100) {
            builder.where("notefolderid = " + folderId, new String[0]);
        }
        Cursor cursor = context.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"max(position_in_folder)"}, builder.getSelection(),
                builder.getSelectionArgs(), null);
        int value = -1;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndex("max(position_in_folder)"));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Blocking insert on the calling thread; modify_time is always the current time, not a value
     * from notesData. The id is parsed from the returned URI's last segment, so a null URI, a
     * non-numeric segment or any provider exception leaves -1.
     */
    public static long insertNote(NotesData notesData) {
        long noteId = -1;
        if (notesData != null) {
            Context context = NotesApplication.getAppContext();
            try {
                ContentValues cv = new ContentValues();
                cv.put("folder_type",notesData.getFolderType());
                cv.put("favorite",notesData.isFavorite()?1:0);
                cv.put("notefolderid", notesData.getFolderId());
                cv.put("folderid", notesData.getFolderSyncId());
                cv.put("modify_time", System.currentTimeMillis());
                cv.put("position_in_folder", notesData.getPositionInFolder());
                cv.put("pos", notesData.getPos());
                cv.put("title", notesData.getTitle());
                cv.put("call_timestamp", notesData.getCallTimestamp());
                cv.put("preset_tip", notesData.isPresetTip()?1:0);
                cv.put("detail", notesData.getDetail());
                final Uri baseUri = NotesProvider.notesFileUri;
                // keep_position=true is appended as a query parameter on the insert URI.
                Uri targetUri = Uri.parse(baseUri.toString()).buildUpon()
                        .appendQueryParameter("keep_position", "true").build();
                Uri uri = context.getContentResolver().insert(targetUri, cv);
                if (uri != null) {
                    String lastString = uri.getLastPathSegment();
                    if (lastString != null) {
                        noteId = Long.parseLong(lastString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logToCommon("updateCallFolderNotesCount, query"
                        + " or update exception:" + e.toString());
            }
        }
        return noteId;
    }

    public static Handler getHandler() {
        return updateHandler;
    }

    /**
     * Moves a note to the end of both orderings: with a global maximum of 12 and the note at pos
     * 5, pos becomes 13, and position_in_folder is handled the same way. Nothing changes when the
     * maximum is 0 or below (including the -1 for a system folder or a failed query), when the
     * note already holds the maximum, or when its value is -1.
     */
    public static void updatePositions(Context context, NotesData notesData) {
        PositionPair positionPair = new PositionPair();

        positionPair.maxPosition = queryMaxPosition(context);
        positionPair.folderMaxPosition = queryMaxPositionInFolder(context, notesData.getFolderId());

        if (positionPair.maxPosition > 0 && notesData.getPos() != positionPair.maxPosition
                && notesData.getPos() != -1) {
            ContentValues cvPos = new ContentValues(2);
            cvPos.put("pos", positionPair.maxPosition + 1);
            // pos is written through notesPosUri keyed by notesId, while the folder position goes
            // to the main notes URI keyed by _id.
            context.getContentResolver().update(NotesProvider.notesPosUri, cvPos,
                    "notesId = " + notesData.getNoteId(), null);
        }

        if (positionPair.folderMaxPosition > 0
                && notesData.getPositionInFolder() != positionPair.folderMaxPosition
                && notesData.getPositionInFolder() != -1) {
            ContentValues cvPosInFolder = new ContentValues(2);
            cvPosInFolder.put("position_in_folder",
                    positionPair.folderMaxPosition + 1);
            context.getContentResolver().update(NotesProvider.notesFileUri, cvPosInFolder,
                    "_id = " + notesData.getNoteId(), null);
        }
    }

    private static class PositionPair {
        int maxPosition;
        int folderMaxPosition;
    }

    public static void post(Runnable action) {
        updateHandler.post(action);
    }

    /**
     * Runs immediately on the calling thread; provider failures are logged, not thrown.
     */
    public static void deleteNote(long noteId) {
        Context context = NotesApplication.getAppContext();
        try {
            context.getContentResolver().delete(NotesProvider.notesFileUri,
                    "_id=" + noteId, null);
        } catch (Exception e) {
            DebugLog.logToCommon("deleteDragNote, exception:" + e.toString());
        }
    }

    /**
     * Queued on the update thread, so the caller returns before call_timestamp is reset to 0.
     */
    public static void clearCallTimestamp(final long noteId) {
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                Context context = NotesApplication.getAppContext();
                try {
                    ContentValues values = new ContentValues();
                    values.put("call_timestamp", 0);
                    context.getContentResolver().update(NotesProvider.notesFileUri,
                            values,
                            "_id=" + noteId, null);
                } catch (Exception e) {
                    DebugLog.logToCommon("deleteDragNote, exception:" + e.toString());
                }
            }
        };
        post(action);
    }
}
