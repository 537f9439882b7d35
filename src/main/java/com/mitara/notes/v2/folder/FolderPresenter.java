/*
 * Carries out folder create, rename and delete by chaining NotesDataManager queries, inserts and
 * updates through their callbacks. Create and rename both query the existing titles and reject a
 * duplicate before they write. Delete recycles or moves each folder's notes and then marks the
 * folder deleted. Results reach the caller's Callback from inside those data callbacks, not when
 * the method returns.
 */
package com.mitara.notes.v2.folder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesProvider;

import java.util.ArrayList;
import java.util.List;

public class FolderPresenter implements FolderOperations {
    private NotesDataManager dataHelper;

    public FolderPresenter(Context context) {
        dataHelper = new NotesDataManager(context);
    }

    /**
     * Looks through every row for an exact, case-sensitive match. A null or empty cursor counts as
     * unused. The cursor is not closed here.
     */
    private boolean isTitleUnused(Cursor cursor, String title) {
        boolean unused = true;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String titleFromCursor = cursor.getString(cursor.getColumnIndex("title"));
                if (title.equals(titleFromCursor)) {
                    unused = false;
                    break;
                }
            } while (cursor.moveToNext());
        }
        return unused;
    }

    /**
     * Rejects a title that is null, empty or only whitespace. Otherwise it checks the title
     * exactly as given, untrimmed, against the rows from queryByTitle, then updates folder id.
     * Success carries a null bundle.
     */
    @Override
    public void renameFolder(final int id, final String title, Callback callback) {
        if (callback == null) {
            callback = Callback.EMPTY;
        }
        final Callback callbackRef = callback;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
            callback.onError(R.string.folder_name_null_reinput);
            return;
        }
        dataHelper.queryByTitle(title, new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                if (!isTitleUnused(cursor, title)) {
                    callbackRef.onError(R.string.folder_name_exist_reinput);
                } else {
                    dataHelper.updateTitle(id, title, new NotesAsyncHelper.UpdateCallback() {
                        @Override
                        public void onUpdated(int rowsAffected) {
                            callbackRef.onSuccess(null);
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    public void createFolder(String title, Callback callback) {
        if (callback == null) {
            callback = Callback.EMPTY;
        }
        final Callback callbackRef = callback;
        if (TextUtils.isEmpty(title)) {
            callback.onError(R.string.folder_name_null_reinput);
            return;
        }
        // Trim and drop any U+FFFF characters before checking the name.
        title = title.trim();
        // Trimming runs before the removal. A title of "Work " followed by U+FFFF therefore
        // becomes "Work " with its space kept, while a title made only of spaces and U+FFFF ends
        // up empty and is refused below.
        final String trimmedTitle = title.replace("\uffff", "");
        if (TextUtils.isEmpty(trimmedTitle)) {
            callback.onError(R.string.folder_name_null_reinput);
            return;
        }
        NotesAsyncHelper.QueryCallback queryCallback = new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                if (!isTitleUnused(cursor, trimmedTitle)) {
                    callbackRef.onError(R.string.folder_name_exist_reinput);
                    return false;
                }
                // The query returns one row per non-deleted folder, so the row count is the folder
                // total. With 104 folders already present, creation fails; with 103, this folder
                // becomes the 104th.
                int folderCount = cursor == null ? 0 : cursor.getCount();
                if (folderCount >= 104) {
                    callbackRef.onError(R.string.create_notes_fail_too_many);
                    return false;
                }
                ContentValues values = new ContentValues();
                values.put("title", trimmedTitle);
                values.put("count", 0);
                values.put("preset", 0);
                values.put("create_time", System.currentTimeMillis());
                values.put("modify_time", System.currentTimeMillis());
                NotesAsyncHelper.InsertCallback insertCallback = new NotesAsyncHelper.InsertCallback() {
                    @Override
                    public void onInserted(Uri uri) {
                        Bundle bundle = new Bundle();
                        // The new row id is read as the last path segment of the returned uri and
                        // sent back as a string, together with the stored title.
                        bundle.putString("_id", uri.getLastPathSegment());
                        bundle.putString("title", trimmedTitle);
                        callbackRef.onSuccess(bundle);
                    }
                };
                dataHelper.asyncInsert(NotesProvider.notesFoldersUri, values, insertCallback);
                return false;
            }
        };
        // Only the title column is fetched, and only for folders whose deleted flag is not 1. The
        // same rows serve both the duplicate check and the count.
        dataHelper.asyncQueryUri(NotesProvider.notesFoldersUri, new String[] {"title"},
                "deleted != 1", null, null, queryCallback);
    }

    /**
     * Unlike create and rename, this method does not replace a null callback with EMPTY, so
     * callback must be non-null. It works on a copy, leaving the caller's list unchanged, and an
     * empty list reports success at once.
     */
    @Override
    public void deleteFolders(final List<Folder> folders, final boolean deleteNotes, final Callback callback) {
        final List<Folder> remaining = new ArrayList<Folder>();
        remaining.addAll(folders);
        if (remaining.size() <= 0) {
            callback.onSuccess(null);
        }
        for (int i = remaining.size() - 1; i >= 0; i--) {
            final Folder folder = remaining.get(i);
            final NotesAsyncHelper.UpdateCallback updateCallback = new NotesAsyncHelper.UpdateCallback() {
                @Override
                public void onUpdated(int rowsAffected) {
                    // Each finished folder leaves the shared remaining list. Success is reported
                    // once, when the last one is removed, in whatever order the updates finish.
                    remaining.remove(folder);
                    if (remaining.size() <= 0) {
                        callback.onSuccess(null);
                    }
                }
            };
            // A folder with a zero count is marked deleted straight away; any other folder has its
            // notes handled first.
            if (folder.getCount() == 0) {
                dataHelper.markDeleted(folder.getId(), updateCallback);
            } else {
                NotesAsyncHelper.QueryCallback queryCallback = new NotesAsyncHelper.QueryCallback() {
                    @Override
                    public boolean onQueried(Cursor cursor) {
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                // Notes go to the recycle bin when deleteNotes is set, and
                                // otherwise to folder id 1. These calls pass no callback, so
                                // nothing waits for them before the folder is marked deleted.
                                if (deleteNotes) {
                                    dataHelper.moveToRecycleBin((long) id, null);
                                } else {
                                    dataHelper.moveNoteToFolder(id, 1, null);
                                }
                            } while (cursor.moveToNext());
                        }
                        dataHelper.markDeleted(folder.getId(), updateCallback);
                        return false;
                    }
                };
                dataHelper.queryFolderNotes(folder.getId(), queryCallback);
            }
        }
    }
}
