/*
 * Gathers note and folder statistics from the notes content provider and compares each with the
 * value NotesHelper stored. It saves every value that differs and returns a JSON report only when
 * at least one changed, otherwise null. The notes pass counts markdown, favorite, rich-text and
 * image-free notes. The folder pass counts non-preset folders and reads the recycle-bin count. Two
 * settings flags are compared the same way. getVersionCode decides whether the markdown_on key is
 * included.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesStatusCollector {
    static JSONObject getStatus() {
        JSONObject response = null;
        boolean isChanged = false;

        int notesCount = 0;
        int starCount = 0;
        int markdownCount = 0;
        int plainTextCount = 0;
        int richTextCount = 0;
        int trashNotesCount = 0;

        // folder_type and notefolderid are fetched but not read in the loop below.
        String[] projection = new String[]{"markdown", "favorite", "folder_type", "notefolderid", "detail", "formatting_mode"};
        ContentResolver contentResolver = NotesApplication.getAppContext().getContentResolver();
        // Skips deleted notes and notes whose folder_type is 3.
        Cursor notesCursor = contentResolver.query(NotesProvider.notesFileUri, projection, "deleted!=1 AND folder_type!=3", null, null);
        if (notesCursor != null) {
            ArrayList<String> idList = new ArrayList<>();
            // Taken from the row count before the loop, so it stays correct even if reading a row
            // throws, while the per-row counters keep whatever they reached.
            notesCount = notesCursor.getCount();
            try {
                if (notesCursor.moveToFirst()) {
                    int markdownIndex = notesCursor.getColumnIndex("markdown");
                    int favoriteIndex = notesCursor.getColumnIndex("favorite");
                    int columnDetailIndex = notesCursor.getColumnIndex("detail");
                    int formatIndex = notesCursor.getColumnIndex("formatting_mode");
                    do {
                        if (notesCursor.getInt(markdownIndex) == 1) {
                            markdownCount++;
                        }
                        if (notesCursor.getInt(favoriteIndex) == 1) {
                            starCount++;
                        }
                        if (notesCursor.getInt(formatIndex) == 1) {
                            richTextCount++;
                        }
                        String detail = notesCursor.getString(columnDetailIndex);
                        // A note counts as plain text when its detail is non-empty and contains no
                        // image tags, regardless of its markdown or rich-text flags, so one note
                        // can be counted in several totals.
                        if (!TextUtils.isEmpty(detail) && NotesHelper.countImageTags(detail) == 0) {
                            plainTextCount++;
                        }
                    } while (notesCursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.logMessage("DataTracker, getStatus, note, exception:" + e.toString());
            } finally {
                notesCursor.close();
            }
        }
        String[] projections = {"_id", "count", "preset"};
        Cursor folderCursor = contentResolver.query(NotesProvider.notesFoldersUri, projections, "deleted!=1", null, null);
        int foldersCount = 0;
        if (folderCursor != null) {
            try {
                if (folderCursor.moveToFirst()) {
                    // Read only when at least one row exists, so an empty result leaves the count
                    // at 0.
                    foldersCount = folderCursor.getCount();
                    int localIdIndex = folderCursor.getColumnIndex("_id");
                    int countIndex = folderCursor.getColumnIndex("count");
                    int presetIndex = folderCursor.getColumnIndex("preset");
                    int presetCount = 0;
                    do {
                        long folderId = folderCursor.getLong(localIdIndex);
                        // folder 3 holds the recycle bin's note count
                        if (folderId == 3L) {
                            trashNotesCount = folderCursor.getInt(countIndex);
                        }
                        if (folderCursor.getInt(presetIndex) == 1) {
                            presetCount++;
                        }
                    } while (folderCursor.moveToNext());
                    // Preset folders are excluded: for example, 7 rows with 2 preset gives 5.
                    foldersCount = foldersCount - presetCount;
                }
            } catch (Exception e) {
                DebugLog.logMessage("DataTracker, getStatus, folder, exception:" + e.toString());
                // A failure while reading folders reports 0, and that 0 is then compared and
                // stored like any real count.
                foldersCount = 0;
            } finally {
                folderCursor.close();
            }
        }
        // Each stat that differs is saved right away, so stored values are updated even if
        // building the JSON later fails.
        if (notesCount != NotesHelper.getNoteCount()) {
            NotesHelper.saveNoteCount(notesCount);
            isChanged = true;
        }
        if (foldersCount != NotesHelper.getFolderCount()) {
            NotesHelper.saveFolderCount(foldersCount);
            isChanged = true;
        }

        if (markdownCount != NotesHelper.getMarkdownCount()) {
            NotesHelper.saveMarkdownCount(markdownCount);
            isChanged = true;
        }

        if (starCount != NotesHelper.getFavoriteCount()) {
            NotesHelper.saveFavoriteCount(starCount);
            isChanged = true;
        }

        if (trashNotesCount != NotesHelper.getRecycleBinNoteCount()) {
            NotesHelper.saveRecycleBinNoteCount(trashNotesCount);
            isChanged = true;
        }

        // The footer flag is persisted and can set isChanged, but it is not itself added to the
        // report.
        int footerFlag = NotesHelper.isFooterNormal() ? 1 : 0;
        if (footerFlag != NotesHelper.getFooterFlag()) {
            NotesHelper.saveFooterFlag(footerFlag);
            isChanged = true;
        }

        int markdownFlag = NotesHelper.isRichTextFormat() ? 1 : 0;
        if (markdownFlag != NotesHelper.getMarkdownFlag()) {
            NotesHelper.saveMarkdownFlag(markdownFlag);
            isChanged = true;
        }
        if (plainTextCount != NotesHelper.getPlainTextCount()) {
            NotesHelper.savePlainTextCount(plainTextCount);
            isChanged = true;
        }

        if (richTextCount != NotesHelper.getRichNoteCount()) {
            NotesHelper.saveRichNoteCount(richTextCount);
            isChanged = true;
        }

        // only report when one of the stored statistics changed
        if (isChanged) {
            response = new JSONObject();
            try {
                response.put("notes_count", notesCount);
                response.put("folders_count", foldersCount);
                response.put("star_count", starCount);
                response.put("markdown_count", markdownCount);
                response.put("plain_text_count", plainTextCount);
                response.put("rich_text_count", richTextCount);
                response.put("recylebinnote_count", trashNotesCount);
                NotesHelper.isFooterNormal();

                // getVersionCode returns 0 when lookup fails, so in that case markdown_on is
                // included.
                if (getVersionCode() < 33) {
                    response.put("markdown_on", NotesHelper.isRichTextFormat() ? 1 : 0);
                }
                response.put("typesetting", NotesHelper.getTextFormat());

            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the caller gets null although the new counts were already saved,
                // so the next call sees no change.
                response = null;
            }
        }
        return response;
    }

    /**
     * Returns the app's version code, or 0 when there is no context, no package info, or the
     * package is not found.
     */
    private static int getVersionCode() {
        int versionCode = 0;
        try {
            Context context = NotesApplication.getAppContext();
            if (context != null) {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
