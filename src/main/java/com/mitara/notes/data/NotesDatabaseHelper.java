/*
 * Keeps the notes database for the app in three tables: notes_file holds the note rows, notes_pos
 * holds a display position for each note keyed by notesId, and notes_folders holds folders. One
 * shared instance comes from getInstance, and SQLiteOpenHelper decides on first open whether
 * onCreate, onUpgrade or onDowngrade runs. onCreate builds the tables, appends the preset notes
 * with descending positions, and then inserts the default folders with their counts. onUpgrade
 * falls through a switch from the stored version, running each schema or data step in its own
 * transaction; several steps rebuild notes_file by renaming it to old_notes_file and copying the
 * rows across. Most steps guard ALTER TABLE with hasColumn, and the steps that add tip notes
 * append each one at max(pos) + 1.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.FormattingUtils;
import com.mitara.notes.utils.NotesHelper;

import unnamed.FoldersTable;
import unnamed.NotesPosTable;
import unnamed.NotesTable;

public class NotesDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Lazily created by getInstance; the method is synchronized, so concurrent first calls still
     * build only one helper.
     */
    private static NotesDatabaseHelper instance = null;

    /**
     * Application context passed in by getInstance; it is used only to resolve preset note text
     * and folder titles through getString.
     */
    private Context context;

    /**
     * Private, so every caller goes through getInstance; name, factory and version go straight to
     * SQLiteOpenHelper, which compares the version with the stored one to choose the lifecycle
     * callback.
     */
    private NotesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Inserts one preset tip note plus its notes_pos row and returns the new note id. The content
     * first goes through replaceFirstImageWithFile, and that result is both stored as detail and
     * used for the thumbnail. The title is element 0 of a split on line breaks, taken after image
     * tags have been replaced with line breaks. If that text is empty, split still returns one
     * empty element, so the title becomes "".
     */
    private long insertPresetNote(SQLiteDatabase db, long notePos, String content) {
        long notesId;
        content = NotesHelper.replaceFirstImageWithFile(content);
        String title = NotesHelper.replaceImageTags(content, "\n");
        String[] textArray = title.split("\n");
        ContentValues values = new ContentValues();
        values.put("detail", content);
        values.put("title", textArray[0]);
        values.put("favorite", 0);
        values.put("top", 0);
        values.put("mark_top_time", 0);
        values.put("markdown", 0);
        values.put("preset_tip", 1);

        values.put("modify_time", System.currentTimeMillis());
        values.put("dirty", 1);
        values.put("deleted", 0);

        // thumb_pic is the name taken from the first image tag of the stored content; see
        // getImageName for how the name is cut out.
        values.put("thumb_pic", getImageName(content));

        // The row id returned by insert is what links the note to its notes_pos row below. The
        // same ContentValues object is cleared and reused for that second insert.
        notesId = db.insert("notes_file", null, values);
        values.clear();

        values.put("notesId", Long.valueOf(notesId));
        values.put("pos", Long.valueOf(notePos));
        db.insert("notes_pos", null, values);
        return notesId;
    }

    /**
     * Same pairing of a notes_file row with a notes_pos row as insertPresetNote. Here the title
     * comes from trimToSummary of the whole detail, and no thumbnail is set. The note is placed in
     * folder 1 with folder_type 0, so it appears in the first preset folder and outside the
     * recycle bin.
     */
    private long insertNoteWithPos(SQLiteDatabase db, long pos, String detail, boolean isLastTip) {
        long notesId;
        ContentValues values = new ContentValues();
        ContentValues valuesPos = new ContentValues();
        values.put("detail", detail);
        values.put("title", NotesHelper.trimToSummary(detail));
        values.put("favorite", 0);
        values.put("top", 0);
        values.put("mark_top_time", 0);
        values.put("markdown", 0);
        values.put("preset_tip", 1);
        values.put("modify_time", System.currentTimeMillis());
        values.put("dirty", 1);
        values.put("deleted", 0);
        // Folder id 1 is the first preset folder inserted by insertDefaultFolders and
        // rebuildFolders, because both give the all-notes folder _id 1.
        values.put("notefolderid", 1);
        // rebuildFolders counts recycle-bin notes as folder_type = 3, so 0 keeps this note in the
        // normal folder counts.
        values.put("folder_type", 0);
        notesId = db.insert("notes_file", null, values);
        valuesPos.put("notesId", Long.valueOf(notesId));
        valuesPos.put("pos", Long.valueOf(pos));
        db.insert("notes_pos", null, valuesPos);
        values.clear();
        return notesId;
    }

    /**
     * The arguments only take effect on the first call; later calls return the existing helper
     * even if they pass a different name or version. Holding the application context rather than
     * the caller's context keeps the singleton from retaining a short-lived component.
     */
    public static synchronized NotesDatabaseHelper getInstance(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null) {
            instance = new NotesDatabaseHelper(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    /**
     * Inserts the four preset folders with fixed _id values 1 to 4 and positions 0 to 3. Only the
     * first folder, all notes, is given a count: the number of notes not marked deleted. The other
     * three start at 0. onCreate calls this after inserting the preset notes, so the count
     * includes them.
     */
    private void insertDefaultFolders(SQLiteDatabase db) {
        int [] id = {R.string.folder_all_notes, R.string.folder_star, R.string.folder_recycle_bin,
                R.string.folder_calling};
        Cursor cursor = null;
        int newId = 1;
        int count = 0;
        try {
            // The count is read only when moveToFirst succeeds, so an empty notes_file leaves it
            // at 0.
            cursor = db.query("notes_file", null, "deleted != 1", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            for (int i = 0; i < id.length; i++) {
                String title = context.getString(id[i]);
                ContentValues values = new ContentValues();
                // Explicit ids follow the array order: all notes 1, star 2, recycle bin 3, calling
                // 4. Other code relies on id 1 being the default folder.
                values.put("_id", newId++);
                values.put("title", title);
                values.put("count", i == 0 ? count : 0);
                values.put("preset", 1);
                values.put("position", i);
                values.put("create_time", System.currentTimeMillis());
                values.put("modify_time", System.currentTimeMillis());
                values.put("deleted", 0);
                values.put("dirty", 0);
                values.put("source_id", "");
                db.insert("notes_folders", null, values);
            }
        } catch (Exception e) {
            // Failures are only logged. Folders inserted before the failure stay, and the caller's
            // transaction still commits.
            DebugLog.logDebug("upgradeDatabaseToVersion21: " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName){
        // Returns true when the column can be selected from the table, whether or not the table
        // has any rows.
        String sql = String.format("select %s from %s;", columnName, tableName);
        Cursor cursor = null;
        try {
            // rawQuery throws when the column or the table does not exist; the catch turns that
            // into false.
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only if rawQuery returns null without throwing.
        return false;
    }

    /**
     * Checks membership in NotesTable.columnNameList. migrateNotesWithPos uses it to copy only the
     * columns the current notes_file schema lists.
     */
    private boolean isKnownColumn(String name) {
        if (NotesTable.columnNameList.contains(name)) {
            return true;
        }
        return false;
    }

    /**
     * Cuts the value after "name=" out of the first image tag, excluding the tag's last character.
     * For a tag of 20 characters with "name=" starting at index 5, begin is 10 and end is 19, so
     * characters 10 to 18 are returned. Without "name=", indexOf gives -1 and begin becomes 4. The
     * result is null when end is not past begin.
     */
    private String getImageName(String tag) {
        String text = NotesHelper.getImageTags(tag).get(0);
        int begin = text.indexOf("name=") + 5;
        int end = text.length() - 1;
        String name = null;
        if (end > begin) {
            name = text.substring(begin, end);
        }
        return name;
    }

    /**
     * Runs the CREATE statements supplied by the three table classes. onCreate calls it on an
     * empty database; the rename-and-copy migrations call it after notes_file has been renamed
     * away.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(NotesTable.createTableSql());
        db.execSQL(NotesPosTable.createTableSql());
        db.execSQL(FoldersTable.createTableSql());
    }

    /**
     * Adds the conflict_id and from_device TEXT columns when they are missing, then sets both to
     * "" on every row, including rows that already had the columns. The try covers the whole step,
     * so an error is logged here rather than reaching onUpgrade. That transaction therefore still
     * commits and the upgrade moves on.
     */
    private void addConflictColumns(SQLiteDatabase db) {
        try {
            String tableName = "notes_file";
            if (!hasColumn(db, tableName, "conflict_id")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;",
                        "notes_file", "conflict_id");
                db.execSQL(sql);
            }
            if (!hasColumn(db, tableName, "from_device")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;",
                        "notes_file", "from_device");
                db.execSQL(sql);
            }
            ContentValues cv = new ContentValues();
            cv.put("conflict_id", "");
            cv.put("from_device", "");
            // A null where-clause updates every row of notes_file.
            db.update(tableName, cv, null, null);
        } catch(Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion30: Error", e);
        }
    }
    /**
     * Adds top and mark_top_time with default 0. The update then runs whether or not the columns
     * were just added, so any existing pinned state on every note is reset to 0.
     */
    private void addTopColumns(SQLiteDatabase db) {
        try {
            String tableName = "notes_file";
            if (!hasColumn(db, tableName, "top")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;",
                        "notes_file", "top");
                db.execSQL(sql);
            }
            if (!hasColumn(db, tableName, "mark_top_time")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s LONG DEFAULT 0;",
                        "notes_file", "mark_top_time");
                db.execSQL(sql);
            }
            ContentValues cv = new ContentValues();
            cv.put("top", 0);
            cv.put("mark_top_time", 0);
            db.update(tableName, cv, null, null);
        } catch(Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion31: Error", e);
        }
    }
    /**
     * The column is added and filled with 0 only when it is missing; an existing edit_time column
     * is left untouched. Errors are logged and do not abort the upgrade.
     */
    private void addEditTimeColumn(SQLiteDatabase db) {
        String tableName = "notes_file";
        if (!hasColumn(db, tableName, "edit_time")) {
            try {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s LONG DEFAULT 0;",
                        "notes_file", "edit_time");
                db.execSQL(sql);
                ContentValues cv = new ContentValues();
                cv.put("edit_time", 0);
                db.update(tableName, cv, null, null);
            } catch (Exception e) {
                DebugLog.logException("upgradeDatabaseToVersion29: Error", e);
            }
        }
    }

    /**
     * Moves notes whose notefolderid is -100 into folder 1, and sets folder_type to 0 where it is
     * null. This lets folder counts that compare folder_type match those rows, since comparisons
     * with NULL are never true in SQLite.
     */
    private void fixFolderIds(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("notefolderid", 1);
            db.update("notes_file", values, "notefolderid = ?",
                    new String[]{String.valueOf(-100)});
            values.clear();
            values.put("folder_type", 0);
            // "is null" is needed because "= null" matches no rows in SQL.
            db.update("notes_file", values, "folder_type is null", null);
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion26: Error", e);
        }
    }

    /**
     * Appends one tip note after every existing position. For example, if max(pos) is 7 the note
     * gets pos 8.
     */
    private void insertWeiboRewardTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // An aggregate query without GROUP BY returns exactly one row even on an empty table,
            // so moveToFirst succeeds and the note is still inserted.
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                insertNoteWithPos(db, pos, context.getString(R.string.preset_tip9_weibo_reward), false);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion22: Error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same append-at-max(pos)+1 pattern as the other tip steps. It also sets the saveDb25Flag
     * preference before inserting, so the flag is already stored if the insert then fails.
     */
    private void insertNoteTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                NotesHelper.saveDb25Flag(true);
                insertNoteWithPos(db, pos, context.getString(R.string.preset_note_002), false);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion25: Error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds formatting_mode with 0 for all existing rows when it is missing.
     * FormattingUtils.onFormattingModeUpgrade is called in every case: when the column already
     * existed and also when the ALTER failed and was logged.
     */
    private void addFormattingMode(SQLiteDatabase db) {
        String tableName = "notes_file";
        if (!hasColumn(db, tableName, "formatting_mode")) {
            try {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;",
                        "notes_file", "formatting_mode");
                db.execSQL(sql);
                ContentValues cv = new ContentValues();
                cv.put("formatting_mode", 0);
                db.update(tableName, cv, null, null);
            } catch (Exception e) {
                DebugLog.logException("upgradeDatabaseToVersion28: Error", e);
            }
        }
        FormattingUtils.onFormattingModeUpgrade();
    }

    /**
     * Adds the nullable rtf_style TEXT column when it is missing. onDowngrade looks for this
     * column to decide whether a downgrade to version 26 can keep the data.
     */
    private void addRtfStyle(SQLiteDatabase db) {
        String tableName = "notes_file";
        if (!hasColumn(db, tableName, "rtf_style")) {
            try {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "notes_file",
                        "rtf_style");
                db.execSQL(sql);
                ContentValues contentValues = new ContentValues();
                db.update(tableName, contentValues, null, null);
            } catch (Exception e) {
                DebugLog.logException("upgradeDatabaseToVersion27: Error", e);
            }
        }
    }

    /**
     * Preset folders use _id 1 to 4, so "_id < 100" finds them. Only when none are left does
     * rebuildFolders run, which drops and recreates the whole folder table.
     */
    private void rebuildFoldersIfEmpty(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_folders", new String[] {
                "_id"
            }, "_id < 100", null, null, null, null);
            if (cursor != null && cursor.getCount() == 0) {
                rebuildFolders(db);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion24: Error", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Makes sure folder_type exists, recreates notes_folders from scratch, and inserts the four
     * preset folders with counts taken from the current notes. It then maps the negative folder
     * ids on notes to folder 1. The folder order here is all notes, star, recycle bin, calling, so
     * the recycle bin is _id 3. rebuildFoldersAndIds uses a different order.
     */
    private void rebuildFolders(SQLiteDatabase db) {
        String tableName = "notes_file";
        if (!hasColumn(db, tableName, "folder_type")) {
            try {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;",
                        "notes_file", "folder_type");
                db.execSQL(sql);
                ContentValues cv = new ContentValues();
                cv.put("folder_type", 0);
                // deleted_time is written here as well; it is one of the columns added by
                // rebuildFoldersAndIds in the earlier version-20 step.
                cv.put("deleted_time", 0);
                db.update(tableName, cv, null, null);
            } catch (Exception e) {
                DebugLog.logException("upgradeDatabaseToVersion23: Error", e);
            }
        }
        // Dropping removes every folder, including any not created by this method. Notes keep
        // whatever notefolderid they had.
        db.execSQL("DROP TABLE IF EXISTS notes_folders;");
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folders( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, count INTERGER DEFAULT 0, preset INTERGER DEFAULT 0, "
                + "position INTERGER DEFAULT 0, create_time LONG, modify_time LONG, "
                + "dirty INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, source_id TEXT );");
        int[] id = {
                R.string.folder_all_notes, R.string.folder_star,
                R.string.folder_recycle_bin, R.string.folder_calling
        };
        Cursor cursor = null;
        int newId = 1;
        for (int i = 0; i < id.length; i++) {
            try {
                // All notes counts rows outside folder_type 3, star also requires favorite = 1,
                // calling requires call_timestamp > 0, and the recycle bin counts folder_type 3.
                // Every one of these filters also excludes deleted = 1.
                String params = id[i] == R.string.folder_all_notes ?
                        "deleted != 1 AND folder_type != 3" :
                        (id[i] == R.string.folder_star ? "deleted != 1 AND favorite = 1 AND folder_type != 3" :
                                (id[i] == R.string.folder_calling
                                        ? "deleted != 1 AND call_timestamp > 0 AND folder_type != 3" :
                                        (id[i] == R.string.folder_recycle_bin ? "deleted != 1  AND folder_type = 3" : "")));
                cursor = db.query("notes_file", null, params, null, null, null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    String title = context.getString(id[i]);
                    ContentValues values = new ContentValues();
                    // newId advances only when a folder row is built. After an error the loop
                    // stops, so the remaining folders are not inserted, but the remapping below
                    // still runs.
                    values.put("_id", newId++);
                    values.put("title", title);
                    values.put("count", count);
                    values.put("preset", 1);
                    values.put("position", i);
                    values.put("create_time", System.currentTimeMillis());
                    values.put("modify_time", System.currentTimeMillis());
                    values.put("deleted", 0);
                    values.put("dirty", 1);
                    values.put("source_id", "");
                    db.insert("notes_folders", null, values);
                    cursor.close();
                }
            } catch (Exception e) {
                // The break ends the folder loop early. The remapping of negative folder ids below
                // is still attempted.
                DebugLog.logToCommon("upgradeDatabaseToVersion23: " + e);
                break;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Walks every note with a negative folder id. -98, -99 and -100 become folder 1. -97
        // becomes folder 1 with folder_type 3, so a note at -97 is then counted in the recycle bin
        // and no longer in all notes.
        try {
            cursor = db.query("notes_file", new String[] {
                "notefolderid"
            }, "notefolderid < 0", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id2 = cursor.getInt(cursor.getColumnIndex("notefolderid"));
                    ContentValues values = new ContentValues();
                    if (id2 == -98) {
                        values.put("notefolderid", 1);
                    } else if (id2 == -100) {
                        values.put("notefolderid", 1);
                    } else if (id2 == -99) {
                        values.put("notefolderid", 1);
                    } else if (id2 == -97) {
                        values.put("notefolderid", 1);
                        values.put("folder_type", 3);
                    }
                    // The update matches every note sharing that id, so a value seen on several
                    // rows is rewritten once per row. This is harmless, because the result is the
                    // same each time.
                    db.update("notes_file", values, "notefolderid = " + id2, null);
                }
            }
        } catch(Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion23: Error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds a nullable notes_content_md5 TEXT column when it is missing. Existing rows keep NULL,
     * since no update follows.
     */
    private void addNotesContentMd5(SQLiteDatabase db) {
        try {
            if (!hasColumn(db, "notes_file", "notes_content_md5")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "notes_file",
                        "notes_content_md5");
                db.execSQL(sql);
                DebugLog.logDebug("upgradeDatabaseToVersion17: " + sql);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion17: Error", e);
        }
    }

    /**
     * Scans the notes flagged preset_tip = 1 for the first whose detail equals the fixed string
     * exactly. It replaces that note's detail with the localized tip text and rebuilds its title
     * from that text. The noteId > 0 test means nothing changes when no row matches, because row
     * ids start at 1.
     */
    private void updateMarkdownPresetTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_file", null, "preset_tip = 1",
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long noteId = -1;
                int idIndex = cursor.getColumnIndex("_id");
                int detailIndex = cursor.getColumnIndex("detail");
                final String tip = context.getString(R.string.preset_tip5_markdown);
                do {
                    final String detail = cursor.getString(detailIndex);
                    if (!TextUtils.isEmpty(detail)
                            && detail.equals("Markdown Preset Tip.")) {
                        noteId = cursor.getLong(idIndex);
                        break;
                    }
                } while (cursor.moveToNext());
                if (noteId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("detail", tip);
                    values.put("title",
                            NotesHelper.trimToSummary(NotesHelper.trimWhitespace(tip)));
                    values.put("preset_tip", 1);
                    db.update("notes_file", values, "_id ="
                            + noteId, null);
                }
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion20: Error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates notes_folders if it does not exist, then inserts the four preset folders with counts
     * based on deleted_time. If the table already exists, its rows are kept: insert does not throw
     * on a duplicate _id, it returns -1, so the existing folders stay. Afterwards the
     * folder-related columns are added to notes_file.
     */
    private void rebuildFoldersAndIds(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_folders( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, count INTERGER DEFAULT 0, preset INTERGER DEFAULT 0, "
                + "position INTERGER DEFAULT 0, create_time LONG, modify_time LONG, "
                + "dirty INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, source_id TEXT );");
        int[] id = {

                R.string.folder_all_notes, R.string.folder_star,
                R.string.folder_calling,
                R.string.folder_recycle_bin
        };
        int newId = 1;
        // count is shared across iterations and is overwritten only when the query returns a
        // cursor.
        int count = 0;
        Cursor cursor = null;
        try {
            for (int i = 0; i < id.length; i++) {
                try {
                    // Here the recycle bin means deleted_time > 0 and every other folder requires
                    // deleted_time = 0. rebuildFolders later uses folder_type for the same split.
                    String params = id[i] == R.string.folder_all_notes ? "deleted != 1 AND deleted_time = 0"
                            : (id[i] == R.string.folder_star ? "deleted != 1 AND favorite = 1 AND deleted_time = 0"
                            : (id[i] == R.string.folder_calling
                            ? "deleted != 1 AND call_timestamp > 0 AND deleted_time = 0"
                            : (id[i] == R.string.folder_recycle_bin ? "deleted != 1  AND deleted_time > 0" : "")));
                    cursor = db.query("notes_file", null, params , null, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    String title = context.getString(id[i]);

                    ContentValues values = new ContentValues();
                    // The ids follow this array's order: all notes 1, star 2, calling 3, recycle
                    // bin 4.
                    values.put("_id", newId++);
                    values.put("title", title);
                    values.put("count", count);
                    values.put("preset", 1);
                    values.put("position", i);
                    values.put("create_time", System.currentTimeMillis());
                    values.put("modify_time", System.currentTimeMillis());
                    values.put("deleted", 0);
                    values.put("dirty", 1);
                    values.put("source_id", "");
                    db.insert("notes_folders", null, values);
                } catch (Exception e) {
                    DebugLog.logDebug("upgradeDatabaseToVersion21: " + e);
                    break;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String tableName = "notes_file";
        // The columns are added only when both notefolderid and position_in_folder are missing; if
        // either exists, all four ALTERs are skipped. The update then puts every existing note in
        // folder 1 at position 0, with an empty folderid and deleted_time 0.
        if (!hasColumn(db, tableName, "notefolderid")
                && !hasColumn(db, tableName, "position_in_folder")) {
            try {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;",
                        "notes_file", "notefolderid");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "notes_file",
                        "position_in_folder");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "notes_file",
                        "folderid");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD COLUMN %s LONG;", "notes_file",
                        "deleted_time");
                db.execSQL(sql);

                ContentValues cv = new ContentValues();
                cv.put("notefolderid", 1);
                cv.put("position_in_folder", 0);
                cv.put("folderid", "");
                cv.put("deleted_time", 0);
                db.update(tableName, cv, null, null);
            } catch (Exception e) {
                DebugLog.logException("upgradeDatabaseToVersion21: Error", e);
            }
        }
    }

    /**
     * Unlike the other tip steps, this goes through insertPresetNote, so the note's title is its
     * first line and thumb_pic comes from its image tag.
     */
    private void insertImageTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                insertPresetNote(db, pos, context.getString(R.string.preset_tip4_insert_image));
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion19: Error", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the share-link tip after the current last position through insertNoteWithPos.
     */
    private void insertShareLinkTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                insertNoteWithPos(db, pos, context.getString(R.string.preset_tip6_share_by_link), false);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion18: Error", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds preset_tip when it is missing and sets it to 0 on all rows. It then marks rows with _id
     * 1 to 4 as preset tips whatever their content, and appends a further tip note at max(pos) +
     * 1. updateMarkdownPresetTip, run at version 19, searches exactly these flagged rows.
     */
    private void addPresetTipColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String tableName = "notes_file";
            if (!hasColumn(db, tableName, "preset_tip")) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
                        "notes_file", "preset_tip");
                db.execSQL(sql);
                DebugLog.logDebug("upgradeDatabaseToVersion15: " + sql);
            }
            ContentValues cv = new ContentValues();
            cv.put("preset_tip", 0);
            db.update(tableName, cv, null, null);
            cv.clear();
            cv.put("preset_tip", 1);
            db.update(tableName, cv, "(_id = 1 or _id = 2 or _id = 3 or _id = 4)", null);
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                insertNoteWithPos(db, pos, context.getString(R.string.preset_tip5_markdown), true);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion15: Error", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the web notes tip after the current last position, in its own transaction from
     * onUpgrade.
     */
    private void insertWebNotesTip(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notes_pos", new String[] {
                "max(pos)"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                long pos = cursor.getLong(0) + 1;
                insertNoteWithPos(db, pos, context.getString(R.string.preset_tip8_web_notes), false);
            }
        } catch (Exception e) {
            DebugLog.logException("upgradeDatabaseToVersion16: Error", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * No try here, so a failing ALTER or update reaches onUpgrade's catch. That rolls back this
     * step and leads to the tables being dropped and recreated.
     */
    private void addMarkdownColumn(SQLiteDatabase db) {
        String tableName = "notes_file";
        if (!hasColumn(db, tableName, "markdown")) {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;",
                    "notes_file", "markdown");
            db.execSQL(sql);
            DebugLog.logDebug("upgradeDatabaseToVersion14: " + sql);

            ContentValues cv = new ContentValues();
            cv.put("markdown", 0);
            db.update(tableName, cv, null, null);
        }
    }

    /**
     * Renames notes_file to old_notes_file, creates the current tables, and copies every old row
     * into the new notes_file in a stable order, then drops the old table. Nothing here catches
     * errors, so any failure reaches onUpgrade and the whole step rolls back, including the
     * rename.
     */
    private void migrateNotesTableLegacy(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes_file RENAME TO old_notes_file;");
        createTables(db);
        Cursor cursor = db.query("old_notes_file",
                new String[] {
                        "max(_id)"
                }, null, null, null, null, null);
        cursor.moveToFirst();
        // Ids for rows whose _id is below 1 continue after the old maximum. If max(_id) is 12, the
        // first such row gets 13 and the next 14.
        int id = cursor.getInt(0) + 1;
        cursor.close();

        cursor = db.query("old_notes_file", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int totalCount = cursor.getCount();
            cursor.close();
            // Copy the old rows in pages of five, ordered by modify time
            int pageCount = (int)Math.ceil(totalCount / 5.0);
            long modifyTime = 0;
            for (int i = 0; i < pageCount; i++) {
                cursor = db.query("old_notes_file", null,
                        null, null, null, null, "modify_time ASC, _id ASC ", (i * 5) + ",5");
                if (cursor != null && cursor.getCount() > 0) {
                    int idx = 0;
                    cursor.moveToFirst();
                    while (idx < cursor.getCount()) {
                        ContentValues cv = new ContentValues();
                        int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                        if (rowId < 1) {
                            rowId = id;
                            id++;
                        }
                        cv.put("_id", rowId);
                        modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
                        int pos = cursor.getInt(cursor.getColumnIndex("pos"));
                        String location = cursor.getString(cursor
                                .getColumnIndex("location"));
                        int weather = cursor.getInt(cursor.getColumnIndex("weather"));
                        int like = cursor.getInt(cursor.getColumnIndex("favorite"));
                        String detail = cursor.getString(cursor.getColumnIndex("detail"));
                        // getColumnIndex returns -1 for a missing column; the "> 0" test also
                        // treats index 0 as absent. Each of these optional old columns is copied
                        // only when found.
                        if (cursor.getColumnIndex("call_info") > 0) {
                            String callInfo = cursor.getString(cursor
                                    .getColumnIndex("call_info"));
                            cv.put("call_info", callInfo);
                        }
                        if (cursor.getColumnIndex("call_search_number") > 0) {
                            String searchNumber = cursor.getString(cursor
                                            .getColumnIndex("call_search_number"));
                            cv.put("call_search_number", searchNumber);
                        }
                        if (cursor.getColumnIndex("call_search_name") > 0) {
                            String searchName = cursor.getString(cursor
                                    .getColumnIndex("call_search_name"));
                            cv.put("call_search_name", searchName);
                        }
                        cv.put("modify_time", modifyTime);
                        cv.put("pos", pos);
                        cv.put("location", location);
                        cv.put("weather", weather);
                        cv.put("favorite", like);
                        cv.put("detail", detail);
                        // When the old table lacks dirty or deleted, the row is copied as dirty 1
                        // and deleted 0.
                        if (cursor.getColumnIndex("dirty") > 0) {
                            int dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
                            cv.put("dirty", dirty);
                        } else {
                            cv.put("dirty", 1);
                        }
                        if (cursor.getColumnIndex("deleted") > 0) {
                            int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
                            cv.put("deleted", deleted);
                        } else {
                            cv.put("deleted", 0);
                        }
                        if (cursor.getColumnIndex("title") > 0) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            cv.put("title", title);
                        } else {
                            // Without an old title column, the title is the first 40 characters of
                            // detail. A 55-character detail keeps characters 0 to 39; a shorter
                            // detail is used whole.
                            if (detail.length() > 40) {
                                cv.put("title", detail.substring(0, 40));
                            } else {
                                cv.put("title", detail);
                            }
                        }
                        db.insert("notes_file", null, cv);
                        idx++;
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    // An empty page ends the copy early, before pageCount is reached.
                    break;
                }
            }
            db.execSQL("DROP TABLE IF EXISTS old_notes_file;");
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.execSQL("DROP TABLE IF EXISTS old_notes_file;");
        }
    }

    /**
     * Adds a nullable weibo_text column when it is missing.
     */
    private void addWeiboTextColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "notes_file", "weibo_text")) {
            db.execSQL("ALTER TABLE notes_file ADD COLUMN weibo_text TEXT");
        }
    }

    /**
     * Rebuilds notes_file under the schema from createTables by copying every column, matched by
     * name, from the renamed table. Rows are read in ascending pos, and pos is renumbered from 1
     * by cursor position, so old positions 3, 10 and 42 become 1, 2 and 3. Values are copied as
     * strings, and SQLite column affinity converts them on insert.
     */
    private void copyNotesTable(SQLiteDatabase db) {
        String tableName = "notes_file";
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO old_notes_file;");
        createTables(db);
        Cursor cursor = null;
        try {
            cursor = db.query("old_notes_file", null, null, null, null, null,
                    "pos ASC");
            if (null != cursor) {
                ContentValues cv = new ContentValues();
                while (cursor.moveToNext()) {
                    cv.clear();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        if ("pos".equals(name)) {
                            // The cursor position is 0-based, so the first row gets pos 1.
                            cv.put(name, cursor.getPosition() + 1);
                        } else {
                            cv.put(name, cursor.getString(i));
                        }
                    }
                    db.insert(tableName, null, cv);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        db.execSQL("DROP TABLE IF EXISTS old_notes_file;");
    }

    /**
     * Permanently deletes notes that have no pos. This has to happen while pos is still a
     * notes_file column, before the version-12 step moves positions into notes_pos.
     */
    private void deleteNotesWithoutPos(SQLiteDatabase db) {
        db.delete("notes_file", "pos is null", null);
    }

    /**
     * DEFAULT 0 fills existing rows. The calling folder counts in rebuildFolders and
     * rebuildFoldersAndIds select call_timestamp > 0.
     */
    private void addCallTimestampColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "notes_file", "call_timestamp")) {
            db.execSQL("ALTER TABLE notes_file ADD COLUMN call_timestamp INTEGER DEFAULT 0");
        }
    }

    /**
     * Splits positions out of notes_file. Each old row is copied with only the columns NotesTable
     * lists, and its pos becomes a notes_pos row holding the old _id as notesId and a renumbered
     * pos of 1, 2, 3 and so on in ascending old pos order. The notes_pos row is inserted before
     * the note row; the link holds only if _id is among the copied columns.
     */
    private void migrateNotesWithPos(SQLiteDatabase db) {
        String tableName = "notes_file";
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO old_notes_file;");
        createTables(db);
        Cursor cursor = null;
        try {
            cursor = db.query("old_notes_file", null, null, null, null, null,
                    "pos ASC");
            if (null != cursor) {
                ContentValues cv = new ContentValues();
                ContentValues cvForPos = new ContentValues();
                while (cursor.moveToNext()) {
                    cv.clear();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        if (isKnownColumn(name)) {
                            if ("pos".equals(name)) {
                                cvForPos.clear();
                                cvForPos.put("notesId",
                                        cursor.getLong(cursor.getColumnIndex("_id")));
                                cvForPos.put("pos", cursor.getPosition() + 1);
                                db.insert("notes_pos", null, cvForPos);
                            } else {
                                cv.put(name, cursor.getString(i));
                            }
                        }
                    }
                    db.insert(tableName, null, cv);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        db.execSQL("DROP TABLE IF EXISTS old_notes_file;");
    }

    /**
     * Recomputes every note's title by passing its current title through trimToSummary, updating
     * one row at a time by _id.
     */
    private void rebuildTitles(SQLiteDatabase db) {
        String tableName = "notes_file";
        String[] columns = {
                "_id", "title"
        };
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
        long id;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {

                    ContentValues cv = new ContentValues(1);
                    String titleText = cursor.getString(1);
                    cv.put("title", NotesHelper.trimToSummary(titleText));
                    id = cursor.getLong(0);
                    db.update(tableName, cv, "_id =" + id,
                            null);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Adds a nullable thumb_pic TEXT column when it is missing; insertPresetNote fills it for
     * later tip notes.
     */
    private void addThumbPicColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "notes_file", "thumb_pic")) {
            db.execSQL("ALTER TABLE notes_file ADD COLUMN thumb_pic TEXT");
        }
    }

    /**
     * Runs only for a new database. Notes are inserted before folders so that insertDefaultFolders
     * can count them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        int[] presets = new unnamed.PresetNotesInserter().getNotePresetIds();
        for (int i = 0; i < presets.length; i++) {
            // Positions count down, so with 3 presets the first gets pos 3, the second 2 and the
            // last 1.
            insertNoteWithPos(db, presets.length - i, context.getString(presets[i]), false);
        }
        insertDefaultFolders(db);
        // Records a full install; onUpgrade stores false in the same flag.
        NotesHelper.saveFullInstall(true);
    }

    /**
     * A downgrade to version 26 keeps the data when rtf_style exists, only blanking that column on
     * every row. Any other downgrade drops all three tables and rebuilds them through onCreate, so
     * user notes are lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String tableName = "notes_file";
        if (hasColumn(db, tableName, "rtf_style") && newVersion == 26) {
            DebugLog.logDebug("onDowngrade >>>>>>>>> ok");
            ContentValues contentValues = new ContentValues();
            contentValues.put("rtf_style", "");
            db.update(tableName, contentValues, null, null);
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS notes_file");
        db.execSQL("DROP TABLE IF EXISTS notes_pos");
        db.execSQL("DROP TABLE IF EXISTS notes_folders");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        DebugLog.logDebug("oldVersion:" + oldVersion + "  currentVersion:" + currentVersion);
        // Records that this database came from an upgrade rather than a fresh install.
        NotesHelper.saveFullInstall(false);
        // Each step falls through to the next; a failed step leaves the switch and recreates the tables
        switch (oldVersion) {
            // Versions 1 to 5 share the first step. From then on each case checks whether
            // currentVersion is already reached and returns if so. Upgrading 20 to 23 runs the
            // steps for 20, 21 and 22, then returns at case 23.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (currentVersion <= 5) {
                    return;
                }
                // Each step commits only if setTransactionSuccessful runs. The break in the catch
                // still passes through finally, so endTransaction rolls back just the failed step
                // before control leaves the switch.
                db.beginTransaction();
                try {
                    migrateNotesTableLegacy(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            // Steps that catch their own errors, such as the folder and tip steps, never reach
            // these catches. Their transactions commit and the upgrade continues.
            case 6:
                if (currentVersion <= 6) {
                    return;
                }
                db.beginTransaction();
                try {
                    copyNotesTable(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 7:
                if (currentVersion <= 7) {
                    return;
                }
                db.beginTransaction();
                try {
                    // The column is added only when it is missing, so this step can run against a
                    // table that already has it.
                    addWeiboTextColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 8:
                if (currentVersion <= 8) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Must run while pos is still in notes_file. The version-12 step below moves
                    // pos into notes_pos and recreates the table.
                    deleteNotesWithoutPos(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 9:
                if (currentVersion <= 9) {
                    return;
                }
                db.beginTransaction();
                try {
                    // The call_timestamp column added here is read by the folder counts in the
                    // version-20 and version-22 steps.
                    addCallTimestampColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 10:
                if (currentVersion <= 10) {
                    return;
                }
                db.beginTransaction();
                try {
                    // A failure here rolls back the whole title rewrite, not just some of the
                    // rows.
                    rebuildTitles(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 11:
                if (currentVersion <= 11) {
                    return;
                }
                db.beginTransaction();
                try {
                    addThumbPicColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 12:
                if (currentVersion <= 12) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Creates notes_pos and fills it; every later step that reads max(pos) from
                    // notes_pos depends on this step having run.
                    migrateNotesWithPos(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 13:
                if (currentVersion <= 13) {
                    return;
                }
                db.beginTransaction();
                try {
                    addMarkdownColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 14:
                if (currentVersion <= 14) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Must precede the version-19 step, which selects rows by preset_tip = 1.
                    addPresetTipColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 15:
                if (currentVersion <= 15) {
                    return;
                }
                db.beginTransaction();
                try {
                    insertWebNotesTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 16:
                if (currentVersion <= 16) {
                    return;
                }
                db.beginTransaction();
                try {
                    addNotesContentMd5(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 17:
                if (currentVersion <= 17) {
                    return;
                }
                db.beginTransaction();
                try {
                    insertShareLinkTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 18:
                if (currentVersion <= 18) {
                    return;
                }
                db.beginTransaction();
                try {
                    insertImageTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 19:
                if (currentVersion <= 19) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Finds and rewrites the tip note appended by the version-14 step, using the
                    // preset_tip flags set there.
                    updateMarkdownPresetTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 20:
                if (currentVersion <= 20) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Creates the deleted_time and notefolderid columns that the version-22
                    // rebuildFolders and version-25 fixFolderIds steps write to.
                    rebuildFoldersAndIds(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 21:
                if (currentVersion <= 21) {
                    return;
                }
                db.beginTransaction();
                try {
                    insertWeiboRewardTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 22:
                if (currentVersion <= 22) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Recreates the folder table from scratch and maps negative notefolderid
                    // values.
                    rebuildFolders(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 23:
                if (currentVersion <= 23) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Rebuilds the folders only when no preset folder id below 100 remains.
                    rebuildFoldersIfEmpty(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 24:
                if (currentVersion <= 24) {
                    return;
                }
                db.beginTransaction();
                try {
                    insertNoteTip(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 25:
                if (currentVersion <= 25) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Handles notes still carrying -100 or a null folder_type after the earlier
                    // folder steps.
                    fixFolderIds(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 26:
                if (currentVersion <= 26) {
                    return;
                }
                db.beginTransaction();
                try {
                    // After this step, a later downgrade to version 26 can keep the data, because
                    // onDowngrade finds rtf_style.
                    addRtfStyle(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 27:
                if (currentVersion <= 27) {
                    return;
                }
                db.beginTransaction();
                try {
                    addFormattingMode(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 28:
                if (currentVersion <= 28) {
                    return;
                }
                db.beginTransaction();
                try {
                    addEditTimeColumn(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 29:
                if (currentVersion <= 29) {
                    return;
                }
                db.beginTransaction();
                try {
                    addConflictColumns(db);
                    db.setTransactionSuccessful();
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            case 30:
                if (currentVersion <= 30) {
                    return;
                }
                db.beginTransaction();
                try {
                    // Last step. The return after committing keeps control from falling into
                    // default and on to the drop-and-recreate code below the switch.
                    addTopColumns(db);
                    db.setTransactionSuccessful();
                    return;
                } catch (Throwable tx) {
                    Log.e("NotesDatabaseHelper", tx.getMessage(), tx);
                    break;
                } finally {
                    db.endTransaction();
                }
            // An oldVersion outside 1 to 30, such as 31 or higher, runs no step and goes straight
            // to rebuilding the tables.
            default:
                break;
        }
        // Reached when a step throws or oldVersion is past 30: all three tables are dropped and
        // onCreate then recreates them and inserts the preset notes and folders again, so a failed
        // upgrade starts from an empty database.
        db.execSQL("DROP TABLE IF EXISTS notes_file");
        db.execSQL("DROP TABLE IF EXISTS notes_pos");
        db.execSQL("DROP TABLE IF EXISTS notes_folders");
        onCreate(db);
    }
}
