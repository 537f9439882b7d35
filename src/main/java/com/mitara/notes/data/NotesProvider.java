/*
 * Exposes the notes database through a content provider that sends each URI, by its matcher code,
 * to insert, query, update or delete helpers for three tables: notes_file, notes_pos and
 * notes_folders. Notes and positions are linked by notes_pos.notesId. Reads of the positioned
 * notes URIs join the two tables, inserts there also add a position row, and deletes there remove
 * the position rows first. Writes from callers that are not the sync side mark rows dirty, place
 * new rows one past the current maximum position and schedule a sync broadcast. Every successful
 * write notifies a change URI. An item URI adds an "_id" condition, taken from its last path
 * segment, to the caller's selection.
 */
package com.mitara.notes.data;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class NotesProvider extends ContentProvider {
    /**
     * Static, so every provider instance shares it, and it is filled once in the static block
     * below. A URI that matches no pattern yields NO_MATCH, which reaches the default branch of
     * each dispatcher.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Collection URI for notes. A query here joins each note with its position row, and an insert
     * also creates that position row.
     */
    public static final Uri notesFileUri = Uri.parse("content://com.draberen.notet.notesinfo/notes_file");
    /**
     * Same notes table without the position join: a query reads notes_file alone, and an insert
     * adds no position row.
     */
    public static final Uri notesFileNoPosUri = Uri.parse("content://com.draberen.notet.notesinfo/notes_file_no_pos");
    /**
     * Served only by query, through queryUserSearch. Insert, update and delete have no branch for
     * its code.
     */
    public static final Uri notesFileUserSearchUri = Uri.parse("content://com.draberen.notet.notesinfo/notes_fileuser_search");
    public static final Uri notesFoldersUri = Uri.parse("content://com.draberen.notet.notesinfo/notes_folders");
    /**
     * Position rows, one per note and linked by notesId. Their pos values order the notes list.
     */
    public static final Uri notesPosUri = Uri.parse("content://com.draberen.notet.notesinfo/notes_pos");

    /**
     * Assigned in onCreate. Every entry point takes its writable database from this helper, so
     * nested calls back into insert or delete use the same database as their caller.
     */
    private NotesDatabaseHelper dbHelper;

    private final Object lock = new Object();

    static {
        // Each collection path has a "/#" form that matches a numeric row id, and its code is
        // always one above the collection's: 1/2 notes, 3/4 notes without positions, 5/6
        // positions, 8/9 folders. Search (7) has no item form.
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_file", 1);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_file/#", 2);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_file_no_pos", 3);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_file_no_pos/#", 4);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_pos", 5);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_pos/#", 6);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_folders", 8);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_folders/#", 9);
        uriMatcher.addURI("com.draberen.notet.notesinfo", "notes_fileuser_search", 7);
    }

    /**
     * Deletes the notes that match the selection, or one note for an item code. Codes 1 and 2
     * first read the matching ids, delete their position rows, compute the change URI and then
     * delete the notes, all in one transaction. Codes 3 and 4 delete notes only, with no
     * transaction here. An exception in the transactional path is logged, not thrown, and the
     * transaction ends without commit. Returns the number of deleted notes.
     */
    private int deleteNotesFileTable(int code, QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        int returnVal = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The caller's selection and arguments start the builder. An item URI adds its id
        // condition afterwards.
        SelectionBuilder builder = new SelectionBuilder().table("notes_file").where(queryArgs.selection, queryArgs.selectionArgs);
        Uri changeUri = notesFileUri;
        switch (code) {
            case 2:
            case 1: {
                if (code == 2) {
                    // The id is passed as a bound argument taken from the last path segment, which
                    // the "#" pattern guarantees is numeric.
                    builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
                }
                // The position rows and the notes are removed in one transaction. If anything
                // throws before setTransactionSuccessful, neither table keeps the change.
                db.beginTransaction();
                Cursor posCursor = null;
                try {
                    // Reads only _id of the notes that are about to be deleted, so that their
                    // position rows can be found.
                    posCursor = builder.query(db, new String[] { "_id" }, null);
                    if (posCursor != null && posCursor.moveToFirst()) {
                        final long[] ids = new long[posCursor.getCount()];
                        int i = 0;
                        do {
                            ids[i] = posCursor.getLong(posCursor.getColumnIndexOrThrow("_id"));
                            i++;
                        } while (posCursor.moveToNext());
                        // Turns the id array into an SQL list. For example, ids {3, 7} give
                        // Arrays.toString "[3, 7]", and the brackets become parentheses: "notesId
                        // in (3, 7)".
                        String where = "notesId in " + Arrays.toString(ids).replace("[", "(").replace("]", ")");
                        // Goes through this provider's own delete, so the position deletion sends
                        // its own notification. There, the sync flag is worked out again from the
                        // bare position URI and the calling package.
                        delete(notesPosUri, where, null);
                    }
                    // Built before the delete, while the rows that the builder selects can still
                    // be read.
                    changeUri = NoteChangeUris.notesUriForFlag(builder, db, 2);
                    returnVal = builder.delete(db);
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    DebugLog.logToCommon("Fail to delete, ex:" + e.getMessage());
                } finally {
                    if (null != posCursor) {
                        posCursor.close();
                    }
                    // Commits only if setTransactionSuccessful was reached; otherwise the position
                    // and note deletions are both rolled back.
                    db.endTransaction();
                }
            }
            break;

            // Code 4 adds the id condition and then falls through into code 3, which deletes notes
            // without touching notes_pos.
            case 4: {
                builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
            }
            case 3: {
                changeUri = NoteChangeUris.notesUriForFlag(builder, db, 2);
                returnVal = builder.delete(db);
            }
            break;
            default: {
            }
        }

        DebugLog.logDebug("NotesProvider-deleteNotesFileTable:" + builder.toString());
        // Notifications are sent only when at least one note was deleted. Each deletion also
        // notifies the folders URI.
        if (returnVal > 0) {
            notifyChange2(changeUri, isCallerSyncAdapter);
            //Also notify folders
            notifyChange2(NoteChangeUris.buildFoldersUri(null, 512), isCallerSyncAdapter);
        }
        return returnVal;
    }

    /**
     * Updates the notes that match the selection, or one note for codes 2 and 4. Before writing,
     * it recomputes thumb_pic from a new detail, removes position keys, marks rows dirty unless
     * the caller set dirty, and copies a new folder's source_id into folderid. After a successful
     * update it notifies the notes, then the folders when a folder-related column changed, and
     * adds a separate notification for folder_type. markPosDirty then handles updates that mark
     * notes as deleted.
     */
    private int updateNotesFileTable(SQLiteDatabase db, int code, ContentValues contentValues, QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        fillThumbPic(contentValues);
        SelectionBuilder builder = new SelectionBuilder().table("notes_file").where(queryArgs.selection, queryArgs.selectionArgs);
        switch (code) {
            case 2:
            case 4: {
                // The id is written straight into the SQL rather than bound. UriMatcher's "#" only
                // matches digits, so for these codes the segment is numeric.
                builder.where("_id = " + queryArgs.uri.getLastPathSegment(), new String[0]);
            }
        }
        // Both position keys are removed, so this update never carries them to the notes table.
        // List positions change through the notes_pos URIs instead.
        if (contentValues.containsKey("pos")) {
            contentValues.remove("pos");
        }
        if (contentValues.containsKey("position")) {
            contentValues.remove("position");
        }
        // A dirty value supplied by the caller is kept as given. Without one, every updated note
        // is flagged dirty.
        if (!contentValues.containsKey("dirty")) {
            contentValues.put("dirty", 1);
        }
        // Computed before the values are changed any further. Any of these columns makes the
        // update also notify the folders URI.
        boolean notifyFolder = contentValues.containsKey("deleted") ||
                contentValues.containsKey("favorite") ||
                contentValues.containsKey("folder_type") ||
                contentValues.containsKey("notefolderid");
        if (contentValues.containsKey("notefolderid")) {
            int newFolderId = contentValues.getAsInteger("notefolderid");
            // Looks up the target folder's source_id and stores it in folderid, so that both
            // folder references on the note name the same folder. If no folder row has that id,
            // folderid is left as the caller sent it and the note is still updated.
            SelectionBuilder folderBuilder = new SelectionBuilder().table("notes_folders").where("_id = " + newFolderId, new String[0]);
            Cursor folderCursor = folderBuilder.query(db, new String[]{"source_id"}, null);
            try {
                if (null != folderCursor && folderCursor.moveToFirst()) {
                    String sourceId = folderCursor.getString(folderCursor.getColumnIndex("source_id"));
                    contentValues.put("folderid", sourceId);
                } else {
                    DebugLog.logMessage("NotesProvider-moveNoteToNewFolder, can't find the source_id of " + newFolderId + ", ignore it.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != folderCursor) {
                    folderCursor.close();
                }
            }
        }

        // Writes with the builder's full selection and the edited values. Its return value is the
        // count returned to the caller.
        int returnVal = builder.update(db, contentValues);
        DebugLog.logDebug("NotesProvider-updateNotesFileTable, builder:" + builder.toString() + ", values:" + contentValues);
        if (returnVal > 0) {
            // The change URI is derived from the builder, the database and the values, after the
            // update has been applied.
            Uri changeUri = NoteChangeUris.notesUriForValues(builder, db, contentValues);
            notifyChange2(changeUri, isCallerSyncAdapter);
            if (notifyFolder) {
                //Also notify folders
                notifyChange2(NoteChangeUris.buildFoldersUri(null, 512), isCallerSyncAdapter);
            }
            // A folder_type change adds a second notes notification, built with its own flag.
            if (contentValues.containsKey("folder_type")) {
                changeUri = NoteChangeUris.notesUriForFlag(builder, db, 131072);
                notifyChange2(changeUri, isCallerSyncAdapter);
            }
        }

        // Runs whether or not any row changed. It only does work when the values set both dirty
        // and deleted to 1.
        markPosDirty(contentValues, builder.getSelection(), builder.getSelectionArgs(), db, code);

        return returnVal;
    }

    /**
     * Returns the highest value in a column across the whole table, or 0 when the table is empty.
     */
    private long queryMaxValue(SQLiteDatabase db, String table, String column) {
        return queryMaxValueWithWhere(db, table, column, null);
    }

    /**
     * Builds "SELECT max(column) FROM table", adding " WHERE where" when where is not empty. The
     * table, column and where strings go into the SQL text unescaped, so they must be fragments
     * built inside this class.
     */
    private long queryMaxValueWithWhere(SQLiteDatabase db, String table, String column, String where) {
        String stmt =  String.format("SELECT max(%s) FROM %s", column, table);
        if (!TextUtils.isEmpty(where)) {
            stmt += String.format(" WHERE %s", where);
        }
        Cursor cursor = db.rawQuery(stmt, null);
        // On an empty table max() returns NULL, and getInt reads NULL as 0. Callers that add 1
        // therefore start at 1.
        long value = 0;
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Sets position_in_folder for a note being inserted into a folder, and returns the same values
     * object after changing it. The folder is chosen by a positive notefolderid, or else by
     * folderid. With neither, the values come back untouched and dirty is not set here. A supplied
     * position is kept when keepPosition holds for a system folder, or when no note in that folder
     * already has it. Otherwise a new position is computed.
     */
    private ContentValues fillPositionInFolder(SQLiteDatabase db, ContentValues values, boolean keepPosition) {
        String folderId = values.getAsString("folderid");
        if (TextUtils.isEmpty(folderId)) {
            folderId = "";
        }
        Integer notefolderId = values.getAsInteger("notefolderid");
        int newNoteFolderId = -1;
        // A missing, zero or negative notefolderid counts as no numeric folder (-1), and the text
        // folderid decides instead.
        if (null != notefolderId && notefolderId > 0) {
            newNoteFolderId = notefolderId;
        }
        if (newNoteFolderId == -1 && TextUtils.isEmpty(folderId)) {
            return values;
        }

        String where = "";
        // The numeric id goes in as a number. The text folder id is quoted with sqlEscapeString.
        if (newNoteFolderId != -1) {
            where = "notefolderid = " + newNoteFolderId;
        } else {
            where = "folderid = " + DatabaseUtils.sqlEscapeString(folderId);
        }

        Integer finalPos;
        Integer newPos = values.getAsInteger("position_in_folder");

        boolean shouldCalcPos = false;
        if (newPos == null) {
            shouldCalcPos = true;
        } else {
            // isSystemFolder is passed the numeric id, which is -1 when only folderid was given.
            // When it holds and keepPosition is set, the supplied value is used even if another
            // note already has it.
            if (keepPosition && NotesHelper.isSystemFolder(newNoteFolderId)) {
                shouldCalcPos = false;
            } else {
                String tmpWhere = where + " AND position_in_folder = " + newPos.intValue();
                // Checks whether any note in the same folder already sits at the requested
                // position.
                Cursor curTmp = db.query("notes_file", new String[]{"position_in_folder"}, tmpWhere, null, null, null, null);
                if (curTmp != null && curTmp.getCount() > 0) {
                    shouldCalcPos = true;
                }
                if (null != curTmp) {
                    curTmp.close();
                }
                where = tmpWhere;
            }
        }

        // Worked cases: with no supplied position and a folder maximum of 9, the note gets 10. If
        // 5 is requested and already taken, the max is taken over notes at 5 and the result is 6.
        // If 5 is free, 5 is kept.
        if (shouldCalcPos) {
            // add item in the end of the folder or system folder
            finalPos = (int) queryMaxValueWithWhere(db, "notes_file", "position_in_folder", where) + 1;
        } else {
            // using the newPos
            finalPos = newPos.intValue();
        }

        values.put("position_in_folder", finalPos);
        // Any folder placement also flags the note for sync.
        values.put("dirty", 1);

        return values;
    }

    /**
     * Codes 1 and 2 read notes_file INNER JOIN notes_pos, so only notes that have a position row
     * are returned, and position columns such as pos can be selected. Codes 3 and 4 read
     * notes_file alone. When the selection mentions dirty, unsaved images are first handed to
     * SaveBitmapService, unless the URI has a non-empty check_imgs parameter. Returns null for any
     * other code.
     */
    private Cursor queryNotesFile(SQLiteDatabase db, int code, QueryArgs queryArgs) {
        Cursor cursor = null;
        // The match on "dirty" is a plain substring test on the selection text, so any selection
        // containing that word triggers the image check.
        boolean shouldCheckImages = !TextUtils.isEmpty(queryArgs.selection) && queryArgs.selection.contains("dirty")
                && TextUtils.isEmpty(queryArgs.uri.getQueryParameter("check_imgs"));
        if (shouldCheckImages) {
            SaveBitmapService.ensureImagesSaved(getContext(), queryArgs.selection, queryArgs.selectionArgs);
        }
        switch (code) {
            case 2:
            case 1: {
                // Both joined tables have an _id column, so a bare _id would be ambiguous. The
                // selection's _id is qualified as notes_file._id.
                String queryId = String.format("%s.%s", "notes_file", "_id");
                String selection = queryArgs.selection;
                // source_id and conflict_id both contain "_id", so they are masked first and
                // restored afterwards. For example, "source_id = ? AND _id > 5" becomes "source_id
                // = ? AND notes_file._id > 5".
                if (null != selection) {
                    // keep source_id and conflict_id out of the _id qualification
                    selection = selection.replace("source_id", "SOURCEID")
                            .replace("conflict_id", "CONFLICTID")
                            .replace("_id", queryId)
                            .replace("SOURCEID", "source_id")
                            .replace("CONFLICTID", "conflict_id");
                }
                SelectionBuilder builder = new SelectionBuilder().table(buildNotesFileJoinPos())
                        .where(selection, queryArgs.selectionArgs)
                        .alias("_id", queryId);

                // The item id is bound against the qualified notes_file._id.
                if (code == 2) {
                    builder.where(queryId + " = ?", new String[]{queryArgs.uri.getLastPathSegment()});
                }
                // A copy of the projection is passed, so the caller's array is never the one
                // handed to the builder.
                cursor = builder.query(db, queryArgs.projection != null ? queryArgs.projection.clone() : null, queryArgs.sortOrder);
            }
            break;

            case 4:
            case 3: {
                SelectionBuilder builder = new SelectionBuilder().table("notes_file").where(queryArgs.selection, queryArgs.selectionArgs);

                // Without the join, a bare _id is unambiguous.
                if (code == 4) {
                    builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
                }
                cursor = builder.query(db, queryArgs.projection, queryArgs.sortOrder);
            }
            break;
        }
        return cursor;
    }

    /**
     * Runs the joined code-1 notes query with the caller's arguments, then filters the rows in
     * Java. A row is kept when the search text matches call_search_number or call_search_name
     * (ignoring case), or is found in detail. Kept rows are copied into a MatrixCursor whose
     * columns are the caller's projection. That projection must list exactly the 30 columns
     * written below, in that order, because addRow requires one value per column. Any exception
     * stops the copy and is logged, and the rows gathered so far are returned.
     */
    private Cursor queryUserSearch(SQLiteDatabase db, QueryArgs queryArgs) {
        MatrixCursor userSearch = new MatrixCursor(queryArgs.projection);

        // Code 1 is passed explicitly so that the join supplies the pos column read below.
        Cursor originCursor = queryNotesFile(db, 1, queryArgs);
        if (originCursor != null) {
            DebugLog.logDebug("NotesProvider-queryForUserSearch, query find count:" + originCursor.getCount());
            try {
                // The first selection argument is expected to be wrapped in '%': "%abc%" gives
                // "abc". Missing or null arguments, or one shorter than two characters, throw here
                // and are caught below, which leaves the result empty.
                String query = queryArgs.selectionArgs[0].substring(1, queryArgs.selectionArgs[0].length() - 1); // remove '%'
                while (originCursor.moveToNext()) {
                    String detail = originCursor.getString(originCursor.getColumnIndex("detail"));
                    String callSearchNumber = originCursor.getString(originCursor.getColumnIndex("call_search_number"));
                    String callSearchName = originCursor.getString(originCursor.getColumnIndex("call_search_name"));
                    boolean isMatchQuery = false;
                    // Checked in this order: number, then name, then detail. The first match is
                    // enough, and a null number or name is skipped.
                    if (callSearchNumber != null && NotesHelper.matchesIgnoreCase(query, callSearchNumber)) {
                        isMatchQuery = true;
                    } else if (callSearchName != null && NotesHelper.matchesIgnoreCase(query, callSearchName)) {
                        isMatchQuery = true;
                    } else if(NotesHelper.containsSearchText(detail, query)) {
                        isMatchQuery = true;
                    }
                    if (isMatchQuery) {
                        userSearch.addRow(new Object[]{
                                originCursor.getInt(originCursor.getColumnIndex("_id")),
                                originCursor.getLong(originCursor.getColumnIndex("modify_time")),
                                originCursor.getString(originCursor.getColumnIndex("location")),
                                originCursor.getInt(originCursor.getColumnIndex("weather")),
                                originCursor.getInt(originCursor.getColumnIndex("favorite")),
                                originCursor.getInt(originCursor.getColumnIndex("top")),
                                originCursor.getLong(originCursor.getColumnIndex("mark_top_time")),
                                originCursor.getLong(originCursor.getColumnIndex("call_timestamp")),
                                originCursor.getString(originCursor.getColumnIndex("call_search_number")),
                                originCursor.getString(originCursor.getColumnIndex("call_search_name")),
                                originCursor.getInt(originCursor.getColumnIndex("dirty")),
                                originCursor.getInt(originCursor.getColumnIndex("deleted")),
                                originCursor.getString(originCursor.getColumnIndex("source_id")),
                                originCursor.getString(originCursor.getColumnIndex("title")),
                                originCursor.getString(originCursor.getColumnIndex("detail")),
                                originCursor.getString(originCursor.getColumnIndex("weibo_text")),
                                originCursor.getString(originCursor.getColumnIndex("thumb_pic")),
                                originCursor.getInt(originCursor.getColumnIndex("markdown")),
                                originCursor.getInt(originCursor.getColumnIndex("preset_tip")),
                                originCursor.getInt(originCursor.getColumnIndex("notefolderid")),
                                originCursor.getString(originCursor.getColumnIndex("folderid")),
                                originCursor.getInt(originCursor.getColumnIndex("position_in_folder")),
                                originCursor.getLong(originCursor.getColumnIndex("deleted_time")),
                                originCursor.getInt(originCursor.getColumnIndex("folder_type")),
                                originCursor.getString(originCursor.getColumnIndex("rtf_style")),
                                originCursor.getInt(originCursor.getColumnIndex("formatting_mode")),
                                originCursor.getLong(originCursor.getColumnIndex("edit_time")),
                                originCursor.getString(originCursor.getColumnIndex("conflict_id")),
                                originCursor.getString(originCursor.getColumnIndex("from_device")),
                                originCursor.getInt(originCursor.getColumnIndex("pos")),
                        });
                    }
                }
            } catch (Exception ex) {
                DebugLog.logDebug("NotesProvider-queryForUserSearch, error:" + ex.getMessage());
            } finally {
                // The source cursor is always closed here. The MatrixCursor keeps its own copies
                // of the values.
                originCursor.close();
            }
        }
        return userSearch;
    }

    /**
     * Code 1 chooses a list position: the caller's pos when the caller is the sync side or sets
     * keep_position, and otherwise one past the highest pos in notes_pos. It then inserts the note
     * and a position row in one transaction. Code 3 inserts the note alone. For both codes, pos is
     * removed from the note values, and callers other than the sync side get a folder position and
     * dirty = 1. On success the new note's URI and the folders URI are notified. The result is
     * null if the code-1 insert fails.
     */
    private Uri insertNotesFileTable(SQLiteDatabase db, Uri uri, int code, ContentValues values, String callerPackageName) {
        fillThumbPic(values);
        boolean isCallerSyncAdapter = isFromSyncAdapter(uri, callerPackageName);
        long id = -1;
        Uri insertUri = null;
        switch (code) {
            case 1: {
                boolean isCallerKeepPosition = shouldKeepPosition(uri);
                long position;
                // For example, keep_position=true with pos=4 gives 4. Without either condition, a
                // highest pos of 9 gives 10.
                if (values.containsKey("pos") && (isCallerSyncAdapter || isCallerKeepPosition)) {
                    position = values.getAsLong("pos");
                } else {
                    position = queryMaxValue(db, "notes_pos", "pos") + 1;
                }
                // pos is stored only in notes_pos, so it is taken out before the note row is
                // written.
                if (values.containsKey("pos")) {
                    values.remove("pos");
                }
                // Values from the sync side are written as sent, apart from thumb_pic and the
                // removed pos.
                if (!isCallerSyncAdapter) {
                    fillPositionInFolder(db, values, isCallerKeepPosition);
                    values.put("dirty", 1);
                }

                DebugLog.logDebug("NotesProvider-insertNotesFileTable, values:" + values.toString());

                try {
                    db.beginTransaction();
                    id = db.insert("notes_file", "", values);
                    if (id == -1) {
                        // A failed insert is turned into an exception. The catch logs it, the
                        // transaction ends without commit, id stays -1, nothing is notified and
                        // null is returned.
                        throw new SQLException();
                    } else {
                        insertUri = ContentUris.withAppendedId(notesFileUri, id);
                        ContentValues newPos = new ContentValues();
                        newPos.put("notesId", id);
                        newPos.put("pos", position);
                        Uri posUri = notesPosUri;
                        // The sync marker is passed on as a query parameter, so
                        // insertNotesPosTable treats this nested insert as coming from the sync
                        // side.
                        if (isCallerSyncAdapter) {
                            posUri = posUri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
                        }
                        // Goes through the public insert, so the position row takes the code-5
                        // path, including its own notification.
                        insert(posUri, newPos);
                        db.setTransactionSuccessful();
                    }
                } catch (Exception ex) {
                    DebugLog.logMessage("insert note error: " + ex.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
            break;

            case 3: {
                if (values.containsKey("pos")) {
                    values.remove("pos");
                }
                if (!isCallerSyncAdapter) {
                    fillPositionInFolder(db, values, false);
                    values.put("dirty", 1);
                }

                DebugLog.logDebug("NotesProvider-insertNotesFileTable, values:" + values.toString());

                // No position row is created for this URI. If the insert fails, id is -1 and the
                // notifications below are skipped.
                id = db.insert("notes_file", null, values);
                insertUri = ContentUris.withAppendedId(notesFileNoPosUri, id);
            }
            break;
        }

        // Notifies the URI built for the new note's id, and then the folders URI.
        if (id != -1) {
            notifyChange2(NoteChangeUris.buildNotesUri(new int[] { (int) id }, 1), isCallerSyncAdapter);
            notifyChange2(NoteChangeUris.buildFoldersUri(null, 512), isCallerSyncAdapter);
        }
        return insertUri;
    }

    /**
     * Inserts a position row. A supplied pos is kept only for the sync side; everyone else gets
     * one past the current maximum (a highest pos of 9 gives 10) and pos_dirty = 1. Notifies the
     * positions collection URI on success.
     */
    private Uri insertNotesPosTable(SQLiteDatabase db, Uri uri, ContentValues values, String callerPackageName) {
        boolean isCallerSyncAdapter = isFromSyncAdapter(uri, callerPackageName);
        if (!(values.containsKey("pos") && isCallerSyncAdapter)) {
            long position = queryMaxValue(db, "notes_pos", "pos") + 1;
            values.put("pos", position);
        }
        if (!isCallerSyncAdapter) {
            values.put("pos_dirty", 1);
        }

        DebugLog.logDebug("NotesProvider-insertNotesPosTable, values:" + values.toString());
        long id = db.insert("notes_pos", null, values);
        Uri insertUri = ContentUris.withAppendedId(notesPosUri, id);

        if (id != -1) {
            notifyChange2(notesPosUri, isCallerSyncAdapter);
        }
        return insertUri;
    }

    /**
     * Returns "notes_file INNER JOIN notes_pos ON notes_file._id = notes_pos.notesId". Both the
     * notes queries and the position queries use this join.
     */
    private static String buildNotesFileJoinPos() {
        String from = String.format("%s INNER JOIN %s ON %s",
                "notes_file",
                "notes_pos",
                String.format("%s.%s = %s.%s", "notes_file", "_id",
                        "notes_pos", "notesId"));

        return from;
    }

    /**
     * Only acts when detail is among the values. thumb_pic becomes the first image name found in
     * detail, or an empty string when detail is empty or contains no image. The thumbnail
     * therefore always follows the detail being written.
     */
    private void fillThumbPic(ContentValues values) {
        if (values.containsKey("detail")) {
            String detail = values.getAsString("detail");
            if (!TextUtils.isEmpty(detail)) {
                String thumbImage = NotesHelper.getFirstImageName(detail);
                if (!TextUtils.isEmpty(thumbImage)) {
                    values.put("thumb_pic", thumbImage);
                } else {
                    values.put("thumb_pic", "");
                }
            } else {
                values.put("thumb_pic", "");
            }
        }
    }

    /**
     * Acts only when an update set both dirty and deleted to 1. It reads the affected notes again
     * with the update's own selection, deletes every image file named in their detail, and for
     * codes 1 and 2 marks their position rows pos_dirty. Exceptions are logged and not thrown, so
     * the update's result is unaffected.
     */
    private void markPosDirty(ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase db, int code) {
        // updateNotesFileTable adds dirty = 1 when the caller leaves it out. From that path,
        // deleted = 1 is enough unless the caller explicitly sent a dirty other than 1.
        if (!values.containsKey("dirty") || !values.containsKey("deleted")
                || values.getAsInteger("dirty") != 1
                || values.getAsInteger("deleted") != 1) {
            return;
        }

        Cursor cur = null;
        try {
            // Uses the builder's combined selection and arguments, so the same rows that the
            // update matched are read.
            String queryStmt = "select _id, detail from notes_file where " + selection;
            cur = db.rawQuery(queryStmt, selectionArgs);
            // The array is sized to the row count and filled in cursor order, so every slot holds
            // a read id.
            long[] notesIds = new long[cur.getCount()];
            int index = 0;
            while (cur.moveToNext()) {
                long noteId = cur.getLong(cur.getColumnIndexOrThrow("_id"));
                notesIds[index] = noteId;
                String detail = cur.getString(cur.getColumnIndex("detail"));
                java.util.List<String> imgs = NotesHelper.getImageNames(detail);
                for (String img : imgs) {
                    if (TextUtils.isEmpty(img)) {
                        continue;
                    }
                    NotesHelper.deleteImageFile(img);
                }
                index++;
            }
            if (code == 1 || code == 2) {
                // Same id-list format as in deleteNotesFileTable. Codes 3 and 4 leave notes_pos
                // untouched.
                String posWhere = "notesId in " + Arrays.toString(notesIds).replace("[", "(").replace("]", ")");
                ContentValues posValues = new ContentValues();
                posValues.put("pos_dirty", 1);
                db.update("notes_pos", posValues, posWhere, null);
            }
        } catch (Exception ex) {
            DebugLog.logToCommon("Notes update Error: " + ex.getLocalizedMessage());
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Every change is published on the given URI. Changes not made by the sync side also post a
     * sync broadcast through SyncThrottler with a 2000 ms value, so changes the sync side writes
     * itself do not request another sync.
     */
    private void notifyChange2(Uri noteChangeUri, boolean isCallerSyncAdapter) {
        DebugLog.loge("NotesProvider", "notifyChange, isFromSync:" + isCallerSyncAdapter);
        if (!isCallerSyncAdapter) {
            SyncThrottler.getInstance().postThrottled(2000L, new Runnable() {
                @Override
                public void run() {
                    sendCloudSyncBroadcast();
                }
            });
        }
        getContext().getContentResolver().notifyChange(noteChangeUri, null);
    }

    /**
     * Only the exact query parameter value "true" enables this. Any other value or a missing
     * parameter gives false.
     */
    private boolean shouldKeepPosition(Uri uri) {
        return "true".equals(uri.getQueryParameter("keep_position"));
    }

    /**
     * A caller counts as the sync side if the URI has caller_is_syncadapter=true, or if the
     * calling package equals the one fixed sync package name.
     */
    private boolean isFromSyncAdapter(Uri uri, String callerPackageName) {
        return "true".equals(uri.getQueryParameter("caller_is_syncadapter"))
                || "com.mitara.cloudsync".equals(callerPackageName);
    }

    /**
     * Deletes position rows only; the notes they point at stay. Code 6 adds the id condition and
     * falls through into code 5. Other codes delete nothing and return 0.
     */
    private int deleteNotesPosTable(int code, QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        int returnVal = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SelectionBuilder builder = new SelectionBuilder().table("notes_pos").where(queryArgs.selection, queryArgs.selectionArgs);
        switch (code) {
            case 6: {
                builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
            }
            case 5: {
                DebugLog.logDebug("NotesProvider-deleteNotesPosTable:" + builder.toString());
                returnVal = builder.delete(db);
            }
            break;
            default: {
            }
        }
        if (returnVal > 0) {
            notifyChange2(notesPosUri, isCallerSyncAdapter);
        }
        return returnVal;
    }

    /**
     * Updates position rows. A negative pos means "move to the end": with a highest pos of 9, pos
     * = -1 becomes 10. pos_dirty is set to 1 unless supplied, and any dirty key is removed, so
     * this update never writes it. The change URI comes from the builder and values after the
     * update.
     */
    private int updateNotesPosTable(SQLiteDatabase db, int code, ContentValues contentValues,
                                    QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        SelectionBuilder builder = new SelectionBuilder().table("notes_pos").where(queryArgs.selection, queryArgs.selectionArgs);
        if (code == 6) {
            builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
        }
        Integer posValue = contentValues.getAsInteger("pos");
        if (null != posValue && posValue < 0) {
            // add to the end of the list.
            int position = (int) queryMaxValue(db, "notes_pos", "pos") + 1;
            contentValues.put("pos", position);
        }
        if (!contentValues.containsKey("pos_dirty")) {
            contentValues.put("pos_dirty", 1);
        }
        if (contentValues.containsKey("dirty")) {
            contentValues.remove("dirty");
        }
        DebugLog.logDebug("NotesProvider-updateNotesPosTable, builder:" + builder.toString() + ", values:" + contentValues);
        int returnVal = builder.update(db, contentValues);
        if (returnVal > 0) {
            Uri changeUri = NoteChangeUris.notesUriForValues(builder, db, contentValues);
            notifyChange2(changeUri, isCallerSyncAdapter);
        }
        return returnVal;
    }

    /**
     * Reads position rows joined to their notes with a fixed projection, ignoring the caller's.
     * The columns are the position's _id, notesId, pos_dirty and pos, plus the note's deleted,
     * source_id and deleted_time. The selection's _id is qualified as notes_pos._id, and source_id
     * is masked so it stays intact.
     */
    private Cursor queryNotesPos(SQLiteDatabase db, int code, QueryArgs queryArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String from = buildNotesFileJoinPos();
        queryBuilder.setTables(from);
        String queryId = String.format("%s.%s", "notes_pos", "_id");
        String selection = null;
        if (!TextUtils.isEmpty(queryArgs.selection) ) {
            selection = queryArgs.selection.replace("source_id", "SOURCEID")
                    .replace("_id", queryId)
                    .replace("SOURCEID", "source_id");
        } else {
            selection = queryArgs.selection;
        }
        if (code == 6) {
            // The item id goes straight into the SQL. UriMatcher's "#" only matches digits, so it
            // is numeric.
            queryBuilder.appendWhere(queryId + " = " + queryArgs.uri.getLastPathSegment());
        }
        String[] projection = new String[] {
                queryId + " AS _id",
                "notesId",
                "pos_dirty",
                "pos",
                "deleted",
                "source_id",
                "deleted_time"
        };
        // No grouping or having. The caller's sort order is used as given.
        Cursor cursor = queryBuilder.query(db, projection, selection, queryArgs.selectionArgs, null, null, queryArgs.sortOrder);
        return cursor;
    }

    /**
     * Inserts a folder. For the sync side, a title that already exists gets a number: active
     * folders titled exactly the name, or the name plus a space and digits, are counted, and the
     * new title becomes the name, a space and count + 1. For example, existing "Work" and "Work 2"
     * make the new one "Work 3". The folder always gets an explicit _id and dirty = 1. Callers
     * that are not the sync side, and sync callers without a position, get one past the highest
     * position.
     */
    private Uri insertNotesFolderTable(SQLiteDatabase db, Uri uri, ContentValues values, String callerPackageName) {
        boolean isCallerSyncAdapter = isFromSyncAdapter(uri, callerPackageName);
        if (isCallerSyncAdapter && values.containsKey("title")) {
            // make sure the title unique in device
            Cursor cursor = null;
            try {
                String folderName = values.getAsString("title");
                // The LIKE prefix search only narrows the candidates. The regular expression below
                // decides which titles count.
                SelectionBuilder builder = new SelectionBuilder().table("notes_folders")
                        .where("title LIKE ?", new String[]{folderName + "%"})
                        .where("deleted != 1", new String[0]);
                DebugLog.logDebug("NotesProvider-insertNotesFolderTable, query exist folder:" + builder.toString());
                cursor = builder.query(db, new String[] { "title" }, null);
                ArrayList<String> existFolder = new ArrayList<String>();
                // Matches the quoted name, one space and digits only. For example, "Work 12"
                // matches but "Workshop" does not.
                Pattern pattern = Pattern.compile("^" + Pattern.quote(folderName) + " [1-9]?[0-9]*$");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        if (!TextUtils.isEmpty(title)) {
                            DebugLog.logDebug("NotesProvider-insertNotesFolderTable, find exist folder:" + title);
                            if(pattern.matcher(title).matches() || folderName.equals(title)) {
                                existFolder.add(title);
                                DebugLog.logDebug("NotesProvider-insertNotesFolderTable, hit exist folder:" + title);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // One or more clashes give the name a suffix of one more than the number found.
                // With no clash the title is kept.
                if (existFolder.size() > 0) {
                    values.put("title", folderName + " " + (existFolder.size() + 1));
                }
            } catch (Exception ex) {
                DebugLog.logMessage("insert notes folder error: " + ex.getLocalizedMessage());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // The caller's _id is overwritten. A highest id of 120 gives 121, while an empty table or
        // a highest id below 100 gives 100.
        int maxId = (int) queryMaxValue(db, "notes_folders", "_id");
        values.put("_id", maxId >= 100 ? (maxId + 1) : 100);
        values.put("dirty", 1);

        if (!isCallerSyncAdapter || !values.containsKey("position")) {
            int position = (int) queryMaxValue(db, "notes_folders", "position") + 1;
            values.put("position", position);
        }
        long id = db.insert("notes_folders", null, values);
        DebugLog.logDebug("NotesProvider-insertNotesFolderTable, values:" + values.toString());

        Uri insertUri = ContentUris.withAppendedId(notesFoldersUri, id);
        // Notifies the URI built for the new folder's id, and only when the insert succeeded.
        if (id != -1) {
            notifyChange2(NoteChangeUris.buildFoldersUri(new int[] {(int)id}, 1), isCallerSyncAdapter);
        }
        return insertUri;
    }

    /**
     * The intent names an explicit component class inside this app's own package, so only that
     * receiver gets it. The extras are fixed values.
     */
    private void sendCloudSyncBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.draberen.cloudsync.user_data_sync_changed");
        intent.setComponent(new ComponentName(getContext().getPackageName(), "com.draberen.common.sync.services.CommonSyncReceiver"));
        intent.putExtra("taskId", 3);
        intent.putExtra("manual", true);
        intent.putExtra("isChecked", true);
        intent.putExtra("force_sync_data", false);
        getContext().sendBroadcast(intent);
    }

    /**
     * Deletes the matching folders, or one folder for code 9. The notes that reference them are
     * not changed here. The change URI is built before the delete, while the rows still exist.
     */
    private int deleteNotesFolderTable(int match, QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        int returnVal = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SelectionBuilder builder = new SelectionBuilder().table("notes_folders").where(queryArgs.selection, queryArgs.selectionArgs);

        if (match == 9) {
            builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
        }
        DebugLog.logDebug("NotesProvider-deleteNotesFolderTable:" + builder.toString());
        Uri changeUri = NoteChangeUris.foldersUriForFlag(builder, db, 2);
        returnVal = builder.delete(db);

        if (returnVal > 0) {
            notifyChange2(changeUri, isCallerSyncAdapter);
        }

        return returnVal;
    }

    /**
     * Updates folders in a transaction. When source_id is among the values, the new source_id is
     * also copied into folderid on every note of the first matched folder, and those notes are
     * marked dirty. Notification uses noteChangeFlags of the values, or the folders collection URI
     * when that gives 0.
     */
    private int updateNotesFolderTable(SQLiteDatabase db, int match, ContentValues contentValues,
                                    QueryArgs queryArgs, boolean isCallerSyncAdapter) {
        SelectionBuilder builder = new SelectionBuilder().table("notes_folders").where(queryArgs.selection, queryArgs.selectionArgs);
        int ret = 0;
        if (match == 9) {
            builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
        }
        DebugLog.logDebug("NotesProvider-updateNotesFolderTable, builder:" + builder.toString() + ", values:" + contentValues);
        if (!contentValues.containsKey("dirty")) {
            contentValues.put("dirty", 1);
        }
        db.beginTransaction();
        try {
            ret = builder.update(db, contentValues);
            if (contentValues.containsKey("source_id")) {
                // Reads the folders after the update, with the same selection. Only the first row
                // is used, so when several folders match, notes in the others keep their old
                // folderid.
                Cursor folderCur = builder.query(db, new String[] {"_id"}, null);
                if (null != folderCur && folderCur.moveToFirst()) {
                    String sourceId = contentValues.getAsString("source_id");
                    int noteFolderId = (int) folderCur.getLong(folderCur.getColumnIndex("_id"));

                    ContentValues noteValues = new ContentValues();
                    noteValues.put("folderid", sourceId);
                    noteValues.put("dirty", 1);
                    SelectionBuilder updateBuilder = new SelectionBuilder().table("notes_file")
                            .where("notefolderid = " + noteFolderId, new String[0]);
                    updateBuilder.update(db, noteValues);
                }
                if (null != folderCur) {
                    folderCur.close();
                }
            }
            // The folder update and the note update commit together. An exception is logged and
            // both are rolled back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logToCommon("Fail to update, e:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        if (ret > 0) {
            int changeType = NoteChangeUris.noteChangeFlags(contentValues);
            if (changeType != 0) {
                Uri changeUri = NoteChangeUris.foldersUriForFlag(builder, db, changeType);
                notifyChange2(changeUri, isCallerSyncAdapter);
            } else {
                notifyChange2(notesFoldersUri, isCallerSyncAdapter);
            }
        }
        return ret;
    }

    private Cursor queryNotesFolder(SQLiteDatabase db, int code, QueryArgs queryArgs) {
        SelectionBuilder builder = new SelectionBuilder().table("notes_folders").where(queryArgs.selection, queryArgs.selectionArgs);
        if (code == 9) {
            builder.where("_id = ?", new String[]{queryArgs.uri.getLastPathSegment()});
        }
        return builder.query(db, queryArgs.projection, queryArgs.sortOrder);
    }

    /**
     * Wraps the whole batch in one transaction on the helper's database. Each operation's insert,
     * update or delete runs inside it, so an exception from any operation skips
     * setTransactionSuccessful and rolls back everything done so far.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Handles three methods: the editing state, copying an image through SaveBitmapService, and
     * whether a note search has results. Each argument-based method does nothing when arg is
     * empty. An unknown or empty method returns an empty bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(method)) {
            if (method.equals("isEditStatus")) {
                bundle.putBoolean("pref_note_editing", NotesHelper.isNoteEditing());
            } else if (method.equals("copyAndChangeImageName")) {
                if (!TextUtils.isEmpty(arg)) {
                    String path = SaveBitmapService.copyFileToImageDir(arg);
                    bundle.putString("changed_image_name", path);
                }
            } else if ("searchAppContent".equals(method)) {
                if (!TextUtils.isEmpty(arg)) {
                    Cursor cursor = null;
                    boolean hasData = false;
                    try {
                        Context context = getContext();
                        // Only the presence of rows is reported; the cursor is closed in finally
                        // whether or not the query throws.
                        cursor = NotesDataManager.queryNoteList(context, arg, 1);
                        if (null != cursor && cursor.getCount() > 0) {
                            hasData = true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    bundle.putBoolean("has_data", hasData);
                }
            }
        }
        return bundle;
    }

    /**
     * Sends deletes to the table helper for the matched code, and returns 0 for the search URI or
     * unmatched URIs. getCallingPackage is only read on KitKat or later. Below that, the caller is
     * never treated as the sync side unless this path changes.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DebugLog.logDebug("NotesProvider-delete called, caller:" + getCallingPackage() + ", uri:" + uri);
        } else {
            DebugLog.logDebug("NotesProvider-delete called, uri:" + uri);
        }

        int ret = 0;
        boolean isCallerSyncAdapter = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isCallerSyncAdapter = isFromSyncAdapter(uri, getCallingPackage());
        }
        QueryArgs queryArgs = new QueryArgs(uri, selection, selectionArgs);
        int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    ret = deleteNotesFileTable(match, queryArgs, isCallerSyncAdapter);
                }
                break;
                case 5:
                case 6: {
                    ret = deleteNotesPosTable(match, queryArgs, isCallerSyncAdapter);
                }
                break;
                case 8:
                case 9: {
                    ret = deleteNotesFolderTable(match, queryArgs, isCallerSyncAdapter);
                }
                break;
                default: {

                }
            }
        return ret;
    }

    /**
     * Item codes return the item MIME type and collection codes, including search, return the
     * directory type. Any other URI throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String mimeType;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 2:
            case 4:
            case 6:
            case 9:
            mimeType = "vnd.android.cursor.item/vnd.com.mitara.notes";
            break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            mimeType = "vnd.android.cursor.dir/vnd.com.mitara.notes";
            break;
            default:
            throw new IllegalArgumentException("Unknown URL : " + uri);
        }
        return mimeType;
    }

    /**
     * Only the collection codes 1, 3, 5 and 8 accept inserts. Item URIs, search and unmatched URIs
     * are logged and return null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String callerPackageName = getCallingPackage();
        DebugLog.logDebug("NotesProvider-insert called, caller:" + callerPackageName + ", uri:" + uri);
        if (isFromSyncAdapter(uri, callerPackageName)) {
            DebugLog.logDebug("NotesProvider-insert called, sync app called. original values:" + values);
        }

        Uri insertUri = null;
        int match = uriMatcher.match(uri);
            SQLiteDatabase db =  dbHelper.getWritableDatabase();
            switch (match) {
                case 1:
                case 3: {
                    insertUri = insertNotesFileTable(db, uri, match, values, callerPackageName);
                }
                break;

                case 5: {
                    insertUri = insertNotesPosTable(db, uri, values, callerPackageName);
                }
                break;

                case 8: {
                    insertUri = insertNotesFolderTable(db, uri, values, callerPackageName);
                }
                break;

                default : {
                    DebugLog.logMessage("NotesProvider-insert: unsupported uri:" + uri);
                }
                break;
            }

        return insertUri;
    }

    /**
     * Takes the database helper from its shared getInstance and always reports success.
     */
    @Override
    public boolean onCreate() {
        dbHelper = NotesDatabaseHelper.getInstance(getContext(), "notes_info.db", null, 31);
        return true;
    }

    /**
     * Runs the read with this process's identity, restored in finally even if the read throws. The
     * cursor's notification URI is the request URI, so its observers hear later notifyChange calls
     * on that URI. Unmatched codes return null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long token = Binder.clearCallingIdentity();
        Cursor cursor = null;
        try {
            QueryArgs queryArgs = new QueryArgs(uri, projection, selection, selectionArgs, sortOrder);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            int match = uriMatcher.match(uri);
                switch (match) {
                    case 1:
                    case 2:
                    case 4:
                    case 3: {
                        cursor = queryNotesFile(db, match, queryArgs);
                    }
                    break;

                    case 5:
                    case 6: {
                        cursor = queryNotesPos(db, match, queryArgs);
                    }
                    break;

                    case 7: {
                        cursor = queryUserSearch(db, queryArgs);
                    }
                    break;

                    case 8:
                    case 9: {
                        cursor = queryNotesFolder(db, match, queryArgs);
                    }
                    break;

                    default: {
                        DebugLog.logMessage("NotesProvider-query: unsupported uri:" + uri);
                    }
                    break;
                }
       } finally {
            Binder.restoreCallingIdentity(token);
        }
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    /**
     * Sends updates to the table helper for the matched code. Unlike delete, it reads the calling
     * package with no version check. Search and unmatched URIs return -1 rather than 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean isCallerSyncAdapter = isFromSyncAdapter(uri, getCallingPackage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DebugLog.logDebug("NotesProvider-update called, caller:" + getCallingPackage() + ", uri:" + uri);
            if (isCallerSyncAdapter) {
                DebugLog.logDebug("NotesProvider-update called, sync app called. original values:" + values);
            }
        } else {
            DebugLog.logDebug("NotesProvider-update called, uri:" + uri);
        }

        int updateRet = -1;
        QueryArgs queryArgs = new QueryArgs(uri, selection, selectionArgs);
        SQLiteDatabase db =  dbHelper.getWritableDatabase();

        int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                case 3:
                case 2:
                case 4: {
                    updateRet = updateNotesFileTable(db, match, values, queryArgs, isCallerSyncAdapter);
                }
                break;

                case 5:
                case 6: {
                    updateRet = updateNotesPosTable(db, match, values, queryArgs, isCallerSyncAdapter);
                }
                break;

                case 8:
                case 9: {
                    updateRet = updateNotesFolderTable(db, match, values, queryArgs, isCallerSyncAdapter);
                }
                break;

                default: {
                    DebugLog.logMessage("NotesProvider-update: unsupported uri:" + uri);
                }
                break;
            }
        return updateRet;
    }

    /**
     * Immutable holder for one request's URI and query parts, so the helpers can take a single
     * argument.
     */
    private static final class QueryArgs {
        public final Uri uri;
        public final String[] projection;
        public final String selection;
        public final String[] selectionArgs;
        public final String sortOrder;

        /**
         * Used by delete and update, which have no projection or sort order; sortOrder becomes an
         * empty string.
         */
        public QueryArgs(Uri uri, String selection, String[] selectionArgs) {
            this(uri, null, selection, selectionArgs, "");
        }

        public QueryArgs(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }
    }
}
