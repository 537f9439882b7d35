/*
 * Builds, converts and stores notes. Static helpers create a new NotesData for a folder, fill its
 * detail, title and rich-text style from a list of attachment sections, and flatten it into
 * ContentValues keyed by column names. An instance uses NotesDataManager to update or delete a
 * note row by id. saveNote marks the row dirty and, when the modify time changes, queues a
 * position update through NotesDbUtils.
 */
package com.mitara.notes.detail;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesDbUtils;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttInfo;
import unnamed.TextInfo;

public class NoteSaver {
    private NotesDataManager notesDao;
    private Context context;

    public NoteSaver(Context context) {
        this.notesDao = new NotesDataManager(context);
        this.context = context;
    }

    public static NotesData createNoteFromFolder(FolderIdName folder) {
        return createNoteFromFolder(folder, null);
    }

    /**
     * Same as buildNote with an empty detail; callElements may be null.
     */
    public static NotesData createNoteFromFolder(FolderIdName folder, Pair<String, String[]> callElements) {
        NotesData notesData = buildNote("", folder, callElements);

        return notesData;
    }

    public static NotesData buildNote(String detail, FolderIdName folder, Pair<String, String[]> callElements) {
        NotesData notesData = new NotesData();

        notesData.setModifyTime(System.currentTimeMillis());
        // Notes created in a system folder are filed under folder id 1, while the folder sync id
        // still comes from the folder's name.
        boolean isSystemFolder = NotesHelper.isSystemFolder(folder.getId());
        notesData.setFolderId(isSystemFolder ? 1 : folder.getId());
        notesData.setFolderSyncId(folder.getName());
        notesData.setDetail(detail);
        notesData.setTitle(NotesHelper.getNoteSummary(detail));
        notesData.setFolderType(0);
        // Format mode 2 also sets the markdown flag to 1; other modes clear it.
        notesData.setFormatMode(NotesHelper.getTextFormat());
        if (notesData.getFormatMode() == 2) {
            notesData.setMarkdown(1);
        } else {
            notesData.setMarkdown(0);
        }
        // Folder id 2 marks the new note as favorite.
        notesData.setFavorite(isSpecialFolder(folder));

        // The call timestamp is set whenever callElements is given, even with no numbers; numbers
        // are joined with '%', so {"123", "456"} becomes "123%456".
        if (callElements != null) {
            notesData.setCallTimestamp(System.currentTimeMillis());
            notesData.setCallSearchName(callElements.first);
            String[] phoneNumbers = callElements.second;
            if (phoneNumbers != null && phoneNumbers.length > 0) {
                StringBuilder sb = new StringBuilder(phoneNumbers[0]);
                for (int i = 1; i < phoneNumbers.length; i++) {
                    sb.append('%').append(phoneNumbers[i]);
                }
                notesData.setCallSearchNumber(sb.toString());
            }
        }

        return notesData;
    }

    /**
     * Serializes sections into a JSON object keyed "0", "1" and so on in list order. A section
     * gets toJson(true) only when it and the next one are both TextInfo, so the last section
     * always gets false. A JSONException stops the loop, and the keys written so far are returned.
     */
    private static String itemsToJson(List<AttInfo> sectionItems) {
        JSONObject jsonObject = new JSONObject();
        int index = 0;
        try
        {
            for (int i = 0, size = sectionItems.size(); i < size; i++, index++)
            {
                AttInfo section = sectionItems.get(i);
                AttInfo next = null;
                if (i + 1 < size) {
                    next = sectionItems.get(i + 1);
                }
                if (section instanceof TextInfo && next instanceof TextInfo) {
                    jsonObject.put(String.valueOf(index), section.toJson(true));
                } else {
                    jsonObject.put(String.valueOf(index), section.toJson(false));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static void fillNoteContent(NotesData notesData, List<AttInfo> sections) {
        // Detail comes from the sections' text; the rich-text style JSON is built only in format
        // mode 1 and is empty otherwise.
        String sectionsString = AttInfoHelper.toText(sections, notesData.getFormatMode(), true);
        String rtfStyle = "";
        if (notesData.getFormatMode() == 1) {
            rtfStyle = itemsToJson(sections);
        }
        // Whitespace-only content is stored as an empty detail, but the title is still derived
        // from the untrimmed string.
        notesData.setDetail(TextUtils.isEmpty(sectionsString.trim()) ? "" : sectionsString);
        notesData.setTitle(NotesHelper.getNoteSummary(sectionsString));
        notesData.setRtfStyle(rtfStyle);
    }

    public static ContentValues toContentValues(NotesData notes) {
        ContentValues values = new ContentValues();

        // A null note gives empty values rather than an error.
        if (notes == null) {
            return values;
        }

        values.put("detail", notes.getDetail());
        values.put("title", notes.getTitle());
        values.put("favorite", notes.isFavorite() ? 1 : 0);
        values.put("modify_time", notes.getModifyTime());
        values.put("dirty", notes.isDirty() ? 1 : 0);
        values.put("deleted", notes.isDeleted() ? 1 : 0);
        values.put("markdown", notes.getMarkdown());
        values.put("preset_tip", notes.isPresetTip() ? 1 : 0);
        values.put("deleted_time", notes.getDeletedTime());
        values.put("notefolderid", notes.getFolderId());
        values.put("folderid", notes.getFolderSyncId());
        values.put("folder_type", notes.getFolderType());
        values.put("rtf_style", notes.getRtfStyle());
        values.put("formatting_mode", notes.getFormatMode());
        values.put("edit_time", notes.getEditTime());
        values.put("from_device", notes.getFromDevice());
        values.put("conflict_id", notes.getConflictId());
        // Call fields are added only when set, so they are absent from the values otherwise.
        if (notes.getCallSearchNumber() != null) {
            values.put("call_search_number", notes.getCallSearchNumber());
        }
        if (notes.getCallSearchName() != null) {
            values.put("call_search_name", notes.getCallSearchName());
        }
        if (notes.getCallTimestamp() > 0) {
            values.put("call_timestamp", notes.getCallTimestamp());
        }

        return values;
    }

    private static boolean isSpecialFolder(FolderIdName folder) {
        return folder.getId() == 2;
    }

    public void deleteNote(final NotesData note) {
        // Only ids of 1 or more are deleted; the delete runs asynchronously with a selection on
        // _id.
        if (note != null && note.getNoteId() >= 1) {
            notesDao.asyncDelete(NotesProvider.notesFileUri, "_id=" + note.getNoteId(), null, null);
        }
    }

    /**
     * Synchronized so saves through one instance run one at a time. Returns false for a null note
     * or an id below 1, otherwise true once the update is issued.
     */
    public synchronized boolean saveNote(final NotesData note, boolean changModifyTime) {
        if (note == null || note.getNoteId() < 1) {
            return false;
        }

        ContentValues contentValues = toContentValues(note);
        // Every save marks the row dirty, overriding the note's own flag.
        contentValues.put("dirty", 1);
        if (changModifyTime) {
            // Two separate clock reads, so modify_time and edit_time can differ by a millisecond.
            contentValues.put("modify_time", System.currentTimeMillis());
            contentValues.put("edit_time", System.currentTimeMillis());
        }
        notesDao.updateNote(note.getNoteId(), contentValues, null);
        // Positions are recomputed in the background only when the modify time was changed.
        if (changModifyTime) {
            NotesDbUtils.post(new Runnable() {
                @Override
                public void run() {
                    NotesDbUtils.updatePositions(context, note);
                }
            });
        }

        return true;
    }
}
