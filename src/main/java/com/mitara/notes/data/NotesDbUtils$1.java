/*
 * Runnable that marks the note whose _id is noteId as deleted by setting its deleted column to 1,
 * blocking on whichever thread runs it and logging any failure.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.content.Context;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.DebugLog;

final class NotesDbUtils$1 implements Runnable {
    /**
     * Must be set before run; left at 0, the update targets the row with _id 0.
     */
    long noteId;

    @Override
    public void run() {
        Context context = NotesApplication.getAppContext();
        try {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            context.getContentResolver().update(NotesProvider.notesFileUri,
                    values, "_id=" + noteId, null);
        } catch (Exception e) {
            DebugLog.logToCommon("updateCallFolderNotesCount, query or update exception:" + e.toString());
        }
    }
}
