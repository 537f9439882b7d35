/*
 * Supplies the notes sync task and two Runnables for account changes, built on one marker: an
 * empty source_id means a note or folder has no server copy. preAddAccount reads the newest
 * matching sync log row and, unless its uid matches the incoming account, blanks server ids and
 * marks everything dirty. preRemoveAccount deletes whatever has a server id. Both only build
 * Runnables, and nothing changes until the caller runs them on a thread of its choosing.
 */
package com.draberen.notes.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draberen.common.accounts.UserInfo;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.data.NotesProvider;

import unnamed.BaseSyncTask;
import unnamed.NoteSyncTask;
import unnamed.SyncContract;
import unnamed.SyncDataStore;

/**
 * The notes app's part of the sync library, which SyncManager builds by name: the notes data task
 * and the account hooks run (and joined) when a cloud account is added or removed.
 */
public class Progress {

    public Progress() {
    }

    /**
     * Returns a new task on every call; no instance is kept.
     */
    public BaseSyncTask getCurrentTask(Context context) {
        return new NoteSyncTask(context);
    }

    /**
     * Notes on the device that carry another user's sync ids (an account removed without its data)
     * become plain local notes, so the new account's first sync uploads them, their positions and
     * folders as its own. The last user who synced notes here keeps the ids, which let the first
     * sync match the server's copies.
     */
    public Runnable preAddAccount(final UserInfo info) {
        return new Runnable() {
            @Override
            public void run() {
                Context context = NotesApplication.getAppContext();
                String lastUid = null;
                // Newest log row with task_type "3" and result "OK"; the LIMIT is carried in the
                // sort-order argument.
                Cursor cursor = SyncDataStore.getInstance(context).query(SyncContract.LogColumns.contentUri,
                        new String[]{"uid"}, "task_type=? AND result=?", new String[]{"3", "OK"}, "time DESC LIMIT 1");
                try {
                    // With no matching row, lastUid stays null.
                    if (cursor.moveToFirst()) {
                        lastUid = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
                // A null info never skips, so the reset runs; a null lastUid with a real uid also
                // resets.
                if (info != null && TextUtils.equals(lastUid, info.getUid())) {
                    return;
                }
                ContentResolver resolver = context.getContentResolver();
                ContentValues folder = new ContentValues();
                // Only folders with preset = 0 lose their server id; preset folders keep theirs.
                folder.put("source_id", "");
                folder.put("dirty", 1);
                resolver.update(NotesProvider.notesFoldersUri, folder, "preset = 0", null);
                ContentValues note = new ContentValues();
                note.put("source_id", "");
                note.put("folderid", "");
                note.put("conflict_id", "");
                note.put("from_device", "");
                note.put("dirty", 1);
                // Every note is reset, not just those with a source_id, and dirty = 1 queues each
                // one for upload.
                resolver.update(NotesProvider.notesFileUri, note, null, null);
                ContentValues pos = new ContentValues();
                // Positions have their own dirty flag, so ordering is re-uploaded too.
                pos.put("pos_dirty", 1);
                resolver.update(NotesProvider.notesPosUri, pos, null, null);
            }
        };
    }

    /**
     * With needDeleteAccount the account's synced notes (with their positions) and folders leave
     * the device; notes never uploaded stay. Without it everything stays as synced, and the sync
     * log the account keeps lets the same user sync on from there.
     */
    public Runnable preRemoveAccount(UserInfo info, final boolean needDeleteAccount) {
        return new Runnable() {
            @Override
            public void run() {
                if (!needDeleteAccount) {
                    return;
                }
                ContentResolver resolver = NotesApplication.getAppContext().getContentResolver();
                // Rows whose source_id is empty, or NULL under SQL comparison, are kept; notes are
                // deleted before folders.
                resolver.delete(NotesProvider.notesFileUri, "source_id != ?", new String[]{""});
                // Preset folders stay even when they were synced.
                resolver.delete(NotesProvider.notesFoldersUri, "source_id != ? AND preset = 0", new String[]{""});
            }
        };
    }
}
