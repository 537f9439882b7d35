/*
 * Derives facts from parsed note content. It gives a code-point count of only the text segments, a
 * display type chosen from a note's markdown flag and format mode, and whether a segment list in
 * format mode 1 holds any list, quote, title, to-do, layout-17 or bold formatting.
 */
package com.mitara.notes.detail;

import android.content.Context;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttInfo;
import unnamed.TextInfo;

public class NotesContentUtils {

    /**
     * @param context
     * @param content note content
     * @return count of the text parts of the content
     */
    public static int countWords(Context context, String content) {
        // Only TextInfo segments are concatenated, so attachments and other non-text parts add
        // nothing, and a note with no text segments counts as an empty string.
        StringBuilder contentWithoutHeaderInfo = new StringBuilder();
        List<AttInfo> attList = NotesPicDragHelper.parseContent(context, content);
        for (AttInfo att : attList) {
            if (att instanceof TextInfo) {
                contentWithoutHeaderInfo.append(att.getText());
            }
        }
        // Counts code points rather than chars, so a character stored as a surrogate pair counts
        // once.
        return NotesHelper.countCodePoints(contentWithoutHeaderInfo.toString());
    }

    /**
     * Null data maps to 0, and a markdown flag of 1 wins over any format mode by returning 2;
     * otherwise the stored format mode is returned unchanged.
     */
    public static int getDisplayType(NotesData data) {
        if (data == null) {
            return 0;
        }
        if (data.getMarkdown() == 1) {
            return 2;
        }
        return data.getFormatMode();
    }

    public static boolean hasFormattedText(List<AttInfo> mList, int formatMode) {
        // Any mode other than 1, or a null or empty list, answers false without scanning.
        if (formatMode != 1 || mList == null || mList.isEmpty()) {
            return false;
        }
        int size = mList.size();
        // The scan stops at the first qualifying segment, so one list, quote, title or to-do
        // segment, or one normal segment with layout type 17 or bold ranges, is enough.
        for (int i = 0; i < size; i++) {
            AttInfo info = mList.get(i);
            if (info.getType() == NotesPicDragHelper.Type.TEXT_LIST ||
                info.getType() == NotesPicDragHelper.Type.TEXT_QUOTE ||
                info.getType() == NotesPicDragHelper.Type.TEXT_TITLE ||
                info.getType() == NotesPicDragHelper.Type.TEXT_TODO) {
                return true;
            }// check layout type and bold styles
            if (info.getType() == NotesPicDragHelper.Type.TEXT_NORMAL) {
                if (info.getLayoutType() == 17) {
                    return true;
                }
                JSONObject json = info.toJson(false);
                if (json != null) {
                    try {
                        // JSONObject.get throws JSONException when the key is absent, so a normal
                        // segment with no bold entry lands in the catch and the scan moves on, as
                        // it does for an empty bold array.
                        JSONArray boldArray = (JSONArray) json.get("bold");
                        if (boldArray != null && boldArray.length() > 0) {
                            return true;
                        }
                    } catch (JSONException e) {
                        DebugLog.logDebug("There is no bold text");
                    }
                }
            }
        }
        return false;
    }
}
