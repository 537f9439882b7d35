/*
 * Reads and writes notes and folders through the app's content provider. Static helpers build the
 * filter and sort order for a folder id. In that filter, ids 1 to 4 and ids from 100 up are
 * handled as special or user folders. The helpers serve both the synchronous queryNoteList and the
 * asynchronous query methods. Note edits such as favorite, pin, move, restore and delete build
 * ContentValues and go through updateNote to asyncUpdate, which hands them to the NotesAsyncHelper
 * built in the constructor. restoreNote and moveNoteToFolder first query the resolver on the
 * calling thread to find a folder or position.
 */
package com.mitara.notes.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.FoldersTable;
import unnamed.NotesTable;

public class NotesDataManager {

    private Context context;
    /**
     * Every async query, update, insert, delete, batch and posted task of this class goes through
     * this one helper.
     */
    private NotesAsyncHelper asyncHandler;

    public NotesDataManager(Context context) {
        this.context = context;
        this.asyncHandler = new NotesAsyncHelper(context);
    }

    /**
     * Synchronous: the query runs on the caller's thread, and the last argument is the sort order.
     */
    private static Cursor query3(Context context, Uri baseUri, String[] selection, String where,
                                 String[] selectionArgs, String select) {
        return context.getContentResolver().query(baseUri,
                selection, where, selectionArgs, select);
    }

    /**
     * Synchronous form of querySearchNotes, with the same selection and sort order, run on the
     * caller's thread.
     */
    public static Cursor queryNoteList(Context context, String query, int folderId) {
        SelectionBuilder selectionBuilder = buildSearchSelection(query, folderId);
        String orderBy = getSortOrder(folderId);
        return query3(context, NotesProvider.notesFileUserSearchUri, NotesTable.getColumnNames(),
                selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), orderBy);
    }

    /**
     * Adds clauses in order. Folder 2 gives deleted !=1, favorite =1 and folder_type != 3; folder
     * 3 gives deleted !=1 and folder_type = 3; folder 120 gives deleted !=1, folder_type != 3 and
     * notefolderid = 120. Any other id, such as 1, gets only the first two clauses.
     */
    private static SelectionBuilder buildFilter(int folderId) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        String whereClause = "deleted !=1";
        selectionBuilder.where(whereClause, new String[]{});
        // 2: favorites, 4: notes from phone calls
        if (folderId == 2) {
            String name = "favorite =1 ";
            selectionBuilder.where(name, new String[]{});
        } else if (folderId == 4) {
            String name = "call_timestamp >0 ";
            selectionBuilder.where(name, new String[]{});
        }
        // 3: recycle bin
        if (folderId == 3) {
            String name = "folder_type = 3";
            selectionBuilder.where(name, new String[]{});
        } else {
            // Every folder other than 3 hides recycle-bin notes, favorites and call notes
            // included.
            String name = "folder_type != 3";
            selectionBuilder.where(name, new String[]{});
        }
        // ids from 100 on are user folders
        if (folderId >= 100) {
            selectionBuilder.where("notefolderid = " + folderId, new String[]{});
        }
        return selectionBuilder;
    }

    /**
     * Adds one like clause over detail, call_search_number and call_search_name and binds the
     * query wrapped in % on both sides once per column; a query of ab binds %ab% three times.
     */
    private static SelectionBuilder buildSearchSelection(String query, int folderId) {
        SelectionBuilder selectionBuilder = buildFilter(folderId);
        String selection = NotesHelper.buildLikeSelection("detail",
                "call_search_number", "call_search_name");
        selectionBuilder.where(selection, "%"+query+"%", "%"+query+"%",
                "%"+query+"%");
        return selectionBuilder;
    }

    private void queryNotesAsync(int folderId, boolean nonEmpty,
                                 final NotesAsyncHelper.QueryCallback queryCallback) {
        final SelectionBuilder selectionBuilder = buildFilter(folderId);
        // nonEmpty true leaves out notes whose detail is the empty string.
        String nonEmptyClause = nonEmpty ? "detail != \"\"" : null;
        selectionBuilder.where(nonEmptyClause, new String[]{});
        String orderBy = getSortOrder(folderId);
        asyncQuery(NotesProvider.notesFileUri, NotesTable.getColumnNames(),
                selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                orderBy, queryCallback);
    }

    /**
     * Builds position updates for cursor rows start to end with NotePositionUpdater and applies
     * them as one batch; the system-folder flag comes from the current folder, not from the
     * cursor.
     */
    private void loadCursor(Cursor cursor, int start, int end, boolean fromLoader) {
        asyncHandler.applyBatch(NotePositionUpdater.makeUpdateOperations(cursor, start, end,
                NotesHelper.isSystemFolder(NotesHelper.getCurrentFolder().getId())));
    }

    /**
     * Flags matching notes as changed: clears conflict_id and from_device, sets dirty to 1 and
     * modify_time to now.
     */
    private void markDirtyWhere(String where) {
        ContentValues values = new ContentValues();
        values.put("conflict_id", "");
        values.put("from_device", "");
        values.put("dirty", 1);
        values.put("modify_time", System.currentTimeMillis());
        asyncUpdate(NotesProvider.notesFileUri, values, where, null, null);
    }

    /**
     * Queries the folders table, not notes, and adds deleted!=1 after the caller's clause. A TIME
     * setting orders by position then modify_time, both descending; any other value puts preset
     * rows first, then titles in localized ascending order.
     */
    private void querySortedNotes(String where, String[] args, NotesAsyncHelper.QueryCallback queryCallback) {
        String sortOrder;
        if ("TIME".equals(NotesHelper.getFolderSortOrder())) {
            sortOrder = String.format("%s DESC, %s DESC",
                            "position", "modify_time");
        } else {
            sortOrder = String.format("%s DESC, %s COLLATE LOCALIZED ASC",
                    "preset", "title");
        }

        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.where(where, args).where("deleted!=1", new String[0]);
        asyncQueryUri(NotesProvider.notesFoldersUri, FoldersTable.getColumnNames(),
                selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                sortOrder, queryCallback);
    }

    /**
     * Pinned rows come first (top, then newest mark_top_time), then position and modify_time in
     * the user's direction, which is appended as given. System folders order by pos, other folders
     * by position_in_folder; with direction ASC, folder 120 gives top DESC, mark_top_time DESC,
     * position_in_folder ASC, modify_time ASC.
     */
    private static String getSortOrder(int folderId) {
        String direction = NotesHelper.getNoteSortOrder();
        String systemFolderOrder = String.format("%s DESC, %s DESC, %s " + direction + ", %s " + direction,
                "top", "mark_top_time", "pos", "modify_time");
        return !NotesHelper.isSystemFolder(folderId)
                ? String.format("%s DESC, %s DESC, %s " + direction + ", %s " + direction,
                "top", "mark_top_time", "position_in_folder", "modify_time") : systemFolderOrder;
    }

    private void asyncQuery(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String orderBy,
                            NotesAsyncHelper.QueryCallback queryCallback) {
        asyncQueryUri(uri, projection, selection, selectionArgs, orderBy, queryCallback);
    }

    /**
     * Synchronous resolver query on the caller's thread.
     */
    public Cursor query2(Uri baseUri, String[] selection, String where, String[] selectionArgs,
                         String select) {
        return context.getContentResolver().query(baseUri, selection, where, selectionArgs, select);
    }

    public Uri insert2(Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    /**
     * One task shared by every instance, created with the Context of the first updateFolderCounts
     * call and reused afterwards.
     */
    private static DeleteEmptyNotesTask sDeleteTask;

    static class DeleteEmptyNotesTask implements Runnable {

        /**
         * Weak, so the static task doesn't keep that first Context alive.
         */
        private WeakReference<Context> contextRef;

        DeleteEmptyNotesTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            // Returns once that Context has been collected, and nothing is deleted then.
            if (null == contextRef.get()) {
                return;
            }
            // A real row delete, not the deleted flag used elsewhere: every note whose detail
            // equals the empty string is removed.
            int count = contextRef.get().getContentResolver().delete(NotesProvider.notesFileUri,
                    "detail = \"\"", null);
            DebugLog.logDebug("delete empty note, count=" + count);
        }
    }

    public void refreshFolderCounts() {
        // Queues the empty-note cleanup on the helper without waiting for it.
        updateFolderCounts(false);
    }

    public void queryFolderNotes(int folderId, NotesAsyncHelper.QueryCallback queryCallback) {
        queryNotesAsync(folderId, false, queryCallback);
    }

    /**
     * Soft delete of a folder row, flagged deleted and dirty; its notes are not changed by this
     * call.
     */
    public void markDeleted(int folderId, NotesAsyncHelper.UpdateCallback updateCallback) {
        final ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("dirty", 1);

        String where = "_id =" + folderId;
        asyncUpdate(NotesProvider.notesFoldersUri, values, where, null, updateCallback);
    }

    public void updateTitle(int folderId, String title, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("dirty", 1);
        String where = "_id =" + folderId;
        asyncUpdate(NotesProvider.notesFoldersUri, values, where, null, updateCallback);
    }

    /**
     * Ids below 1 are ignored, so 0 or a negative id never reaches the update.
     */
    public void markDirtyById(long id) {
        if (id < 1) {
            return;
        }
        String where = "_id = " + id;
        markDirtyWhere(where);
    }

    /**
     * Negative ids are ignored and 3 goes through moveToRecycleBin. Any other target takes the
     * note out of the recycle bin (folder_type 0); notefolderid becomes 1 when isSystemFolder
     * holds, else the target id.
     */
    public void moveNoteToFolder(long noteId, int folderId, NotesAsyncHelper.UpdateCallback updateCallback) {
        if (folderId < 0) {
            return;
        }
        if (folderId == 3) {
            moveToRecycleBin(noteId, updateCallback);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("folder_type", 0);
        values.put("notefolderid",
                NotesHelper.isSystemFolder(folderId) ? 1 : folderId);
        // Moving into 2 also marks the note favorite; other targets leave favorite as it was.
        if (folderId == 2) {
            values.put("favorite", 1);
        }
        if (!NotesHelper.isSystemFolder(folderId)) {
            // Queries on the caller's thread to append at the end: if folder 120's highest
            // position is 7, the note gets 8.
            int max = NotesDbUtils.queryMaxPositionInFolder(context, folderId);
            values.put("position_in_folder", max + 1);
        }
        updateNote(noteId, values, updateCallback);
    }

    public void updateNote(long id, ContentValues values, NotesAsyncHelper.UpdateCallback updateCallback) {
        String where = "_id=" + id;
        asyncUpdate(NotesProvider.notesFileUri, values, where, null,
                updateCallback);
    }

    public void queryNoteById(long noteIdid, NotesAsyncHelper.QueryCallback queryCallback) {
        String where = "_id=" + noteIdid;
        asyncQuery(NotesProvider.notesFileUri, NotesTable.getColumnNames(), where, null,
                null, queryCallback);
    }

    /**
     * Sends the note to the recycle bin as folder_type 3, unfavorited and unpinned, after the
     * bin's highest position. notefolderid is left as is, and restoreNote reads it to send the
     * note back.
     */
    public void moveToRecycleBin(long noteId, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("folder_type", 3);
        values.put("favorite", 0);
        values.put("top", 0);
        values.put("edit_time", System.currentTimeMillis());
        values.put("position_in_folder", NotesDbUtils.queryMaxPositionInFolder(context, 3) + 1);
        updateNote(noteId, values, updateCallback);
    }

    public void loadCursorRange(Cursor cursor, int from, int to) {
        loadCursor(cursor, from, to, false);
    }

    public void asyncInsert(Uri uri, ContentValues values, NotesAsyncHelper.InsertCallback insertCallback) {
        asyncHandler.insert(uri, values, insertCallback);
    }

    public void asyncUpdate(Uri uri, ContentValues values, String where,
                            String[] selectionArgs, NotesAsyncHelper.UpdateCallback updateCallback) {
        asyncHandler.update(uri, values, where, selectionArgs, updateCallback);
    }

    public void asyncDelete(Uri uri, String where, String[] selectionArgs,
                            NotesAsyncHelper.DeleteCallback deleteCallback) {
        asyncHandler.delete(uri, where, selectionArgs, deleteCallback);
    }

    public void asyncQueryUri(Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String orderBy,
                           NotesAsyncHelper.QueryCallback queryCallback) {
        asyncHandler.query(uri, projection, selection, selectionArgs,
                orderBy, queryCallback);
    }

    /**
     * All live folder rows in the folder sort order; no clause is added besides deleted!=1.
     */
    public void queryAllNotes(NotesAsyncHelper.QueryCallback queryCallback) {
        querySortedNotes(null, null, queryCallback);
    }

    /**
     * Soft delete of every recycle-bin note at once: the rows stay, flagged deleted and dirty.
     */
    public void deleteRecycledNotes(NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("dirty", 1);
        String where = "folder_type = 3";
        asyncUpdate(NotesProvider.notesFileUri, values, where,
                null, updateCallback);
    }

    /**
     * Substring match on folder titles: a title of ab binds %ab%.
     */
    public void queryByTitle(String title, NotesAsyncHelper.QueryCallback queryCallback) {
        String selection = "title like ?";
        querySortedNotes(selection, new String[]{"%" + title + "%"}, queryCallback);
    }

    public void querySearchNotes(String query, int folderId, NotesAsyncHelper.QueryCallback queryCallback) {
        SelectionBuilder selectionBuilder = buildSearchSelection(query, folderId);
        String orderBy = getSortOrder(folderId);
        asyncQuery(NotesProvider.notesFileUserSearchUri, NotesTable.getColumnNames(),
                selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), orderBy, queryCallback);
    }

    public void applyBatch(ArrayList<ContentProviderOperation> operations) {
        asyncHandler.applyBatch(operations);
    }

    public void updateFolderCounts(boolean sync) {
        if (sDeleteTask == null) {
            sDeleteTask = new DeleteEmptyNotesTask(context);
        }
        // The shared task is passed to cancelPending before it is run or posted again.
        asyncHandler.cancelPending(sDeleteTask);
        // With sync true the cleanup runs on the caller's thread; otherwise it is posted to the
        // helper.
        if (sync) {
            sDeleteTask.run();
        } else {
            asyncHandler.post(sDeleteTask);
        }
    }

    /**
     * Sets favorite to 1 or 0 and stamps edit_time; the recount in FolderCountUpdater counts
     * favorite 1 toward folder 2.
     */
    public void setFavorite(boolean isFavorite, long noteId, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues(2);
        values.put("dirty", 1);
        values.put("favorite", isFavorite ? 1 : 0);
        values.put("edit_time", System.currentTimeMillis());
        updateNote(noteId, values, updateCallback);
    }

    /**
     * Looks up a row by id on the folders URI with the folder sort order.
     */
    public void queryNoteRow(int noteId, NotesAsyncHelper.QueryCallback queryCallback) {
        querySortedNotes("_id=" + noteId, null, queryCallback);
    }

    public void restoreNote(long noteId, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("folder_type", 0);
        values.put("edit_time", System.currentTimeMillis());
        // Synchronous lookups on the caller's thread find the folder the note belonged to.
        Cursor c = context.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"notefolderid"}, "_id=" + noteId,
                null, null);
        if (null != c) {
            if (c.moveToFirst()) {
                int folderId = c.getInt(c.getColumnIndex("notefolderid"));
                Cursor folderCursor = context.getContentResolver().query(NotesProvider.notesFoldersUri,
                        new String[]{"_id"}, "_id=" + folderId + " AND deleted!=1",
                        null, null);
                // the note's folder is gone: restore into folder 1
                if (null == folderCursor || folderCursor.getCount() <= 0) {
                    values.put("notefolderid", 1);
                    // folderId is reset too, so the position step below works with folder 1.
                    folderId = 1;
                }
                if (folderCursor != null) {
                    folderCursor.close();
                }
                // A note from folder 120 that still exists, where the highest position is 4, comes
                // back at 5.
                if (!NotesHelper.isSystemFolder(folderId)) {
                    int max = NotesDbUtils.queryMaxPositionInFolder(context, folderId);
                    values.put("position_in_folder", max + 1);
                }
            }
            c.close();
        }
        // If the note row isn't found, the update still goes out with only dirty, folder_type and
        // edit_time.
        updateNote(noteId, values, updateCallback);
    }

    /**
     * mark_top_time is now when pinning and 0 when unpinning; getSortOrder sorts by it after top,
     * so the most recently pinned note comes first.
     */
    public void setTop(boolean isTop, long noteId, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues(3);
        values.put("dirty", 1);
        values.put("top", isTop ? 1 : 0);
        values.put("mark_top_time", isTop ? System.currentTimeMillis() : 0L);
        updateNote(noteId, values, updateCallback);
    }

    /**
     * Soft delete: sets deleted and edit_time on the note row.
     */
    public void deleteNote(long noteId, NotesAsyncHelper.UpdateCallback updateCallback) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        values.put("edit_time", System.currentTimeMillis());
        updateNote(noteId, values, updateCallback);
    }

}
