/*
 * Holds one note's row as a mutable object: built empty, read from the current row of a Cursor, or
 * copied from another instance. loadFromCursor reads each column by name and then normalizes the
 * markdown and formatMode pair. Some setters tell registered NotesDataListener objects about the
 * change, others only store the value. equals compares the note fields one by one and logs the
 * first differing one, and hashCode hashes the same fields joined into one string, so the two stay
 * consistent.
 */
package com.mitara.notes.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NotesData {

    /**
     * Public and outside both equals and hashCode. The copy constructor carries state over but not
     * lineCount.
     */
    public int state;
    public int lineCount;
    /**
     * Stays -1 until set by setNoteId or read from the "_id" column.
     */
    private long noteId;
    private long modifyTime;
    private String location;
    private int weather;
    private boolean favorite;
    private boolean top;
    private long topModifyTime;
    private long callTimestamp;
    private String callSearchNumber;
    private String callSearchName;
    private boolean dirty;
    private boolean deleted;
    private String sourceId;
    private String title;
    private String detail;
    private String weiboText;
    private String thumbPic;
    /**
     * Read as a 0/1 column value; loadFromCursor may rewrite it together with formatMode.
     */
    private int markdown;
    private boolean presetTip;
    private int folderId;
    private int positionInFolder;
    private String folderSyncId;
    private long deletedTime;
    private int folderType;
    private String rtfStyle;
    /**
     * Values seen here are 0, 1 and 2. Only 1 makes loadFromCursor read rtf_style, and 2 is
     * produced only by the markdown normalization in loadFromCursor.
     */
    private int formatMode;
    private long editTime;
    private int extraFlag;
    private String conflictId;
    private String fromDevice;
    private int pos;
    /**
     * Holds no null and no duplicate (by equals) entries, because addListener filters both. Each
     * instance owns its own list, including copies.
     */
    private List<NotesDataListener> listeners;

    public static interface NotesDataListener {
        void onDataChanged(NotesData notesData);
    }

    /**
     * Sets the same defaults as the Cursor constructor. Fields not named here, such as favorite,
     * top, dirty, deleted, weather and the time fields, keep Java's false or 0.
     */
    public NotesData() {
        noteId = -1;
        modifyTime = 0;
        location = null;
        topModifyTime = 0;
        callSearchNumber = null;
        callSearchName = null;

        sourceId = null;
        title = null;
        detail = null;
        weiboText = null;
        thumbPic = null;
        markdown = 0;

        folderId = 0;
        positionInFolder = 0;
        folderSyncId = null;
        folderType = 0;

        rtfStyle = null;
        formatMode = 0;

        conflictId = null;
        fromDevice = null;
        pos = -1;

        extraFlag = 0;
        listeners = new ArrayList<NotesDataListener>();
    }

    /**
     * The cursor must already be positioned on a row. An IllegalStateException thrown while
     * reading is only logged. Fields read before the failure keep their loaded values and the rest
     * keep the defaults set above, so a partly filled object can result.
     */
    public NotesData(Cursor cursor) {
        noteId = -1;
        modifyTime = 0;
        location = null;
        topModifyTime = 0;
        callSearchNumber = null;
        callSearchName = null;

        sourceId = null;
        title = null;
        detail = null;
        weiboText = null;
        thumbPic = null;
        markdown = 0;
        folderId = 0;
        positionInFolder = 0;
        folderSyncId = null;
        folderType = 0;

        rtfStyle = null;
        formatMode = 0;

        conflictId = null;
        fromDevice = null;
        pos = -1;

        extraFlag = 0;
        listeners = new ArrayList<NotesDataListener>();
        // Defaults are assigned first so that a failed or partial load still leaves known values,
        // such as noteId -1 and pos -1.
        try {
            loadFromCursor(cursor);
        } catch (IllegalStateException e) {
            DebugLog.logMessage("Initialize notes data, exception:" + e.toString());
        }
    }

    /**
     * Copies every stored field, including state. Strings are shared by reference, which works
     * because String is immutable. The copy starts with an empty listener list, so listeners of
     * data are not told about changes made to the copy.
     */
    public NotesData(NotesData data) {
        extraFlag = 0;
        listeners = new ArrayList<NotesDataListener>();
        this.state = data.state;
        this.noteId = data.noteId;
        this.modifyTime = data.modifyTime;
        this.location = data.location;
        this.weather = data.weather;
        this.favorite = data.favorite;
        this.top = data.top;
        this.topModifyTime = data.topModifyTime;
        this.callTimestamp = data.callTimestamp;
        this.callSearchNumber = data.callSearchNumber;
        this.callSearchName = data.callSearchName;
        this.dirty = data.dirty;
        this.deleted = data.deleted;
        this.sourceId = data.sourceId;
        this.title = data.title;
        this.detail = data.detail;
        this.weiboText = data.weiboText;
        this.thumbPic = data.thumbPic;
        this.markdown = data.markdown;
        this.presetTip = data.presetTip;
        this.folderId = data.folderId;
        this.positionInFolder = data.positionInFolder;
        this.folderSyncId = data.folderSyncId;
        this.deletedTime = data.deletedTime;
        this.folderType = data.folderType;
        this.rtfStyle = data.rtfStyle;
        this.formatMode = data.formatMode;
        this.editTime = data.editTime;
        this.conflictId = data.conflictId;
        this.fromDevice = data.fromDevice;
        this.pos = data.pos;
    }

    /**
     * Reads columns by name through getColumnIndex, so the column order in the query does not
     * matter. Most columns are read without checking that the index is valid.
     */
    private void loadFromCursor(Cursor cursor) {
        noteId = cursor.getLong(cursor.getColumnIndex("_id"));
        modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
        location = cursor.getString(cursor.getColumnIndex("location"));
        weather = cursor.getInt(cursor.getColumnIndex("weather"));
        favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
        top = cursor.getInt(cursor.getColumnIndex("top")) == 1;
        topModifyTime = cursor.getLong(cursor.getColumnIndex("mark_top_time"));
        callTimestamp = cursor.getLong(cursor.getColumnIndex("call_timestamp"));
        callSearchNumber = cursor.getString(cursor.getColumnIndex("call_search_number"));
        callSearchName = cursor.getString(cursor.getColumnIndex("call_search_name"));
        dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
        deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
        sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        weiboText = cursor.getString(cursor.getColumnIndex("weibo_text"));
        markdown = cursor.getInt(cursor.getColumnIndex("markdown"));
        presetTip = cursor.getInt(cursor.getColumnIndex("preset_tip")) == 1;
        editTime = cursor.getLong(cursor.getColumnIndex("edit_time"));
        conflictId = cursor.getString(cursor.getColumnIndex("conflict_id"));
        fromDevice = cursor.getString(cursor.getColumnIndex("from_device"));
        pos = cursor.getInt(cursor.getColumnIndex("pos"));
        folderType = cursor.getInt(cursor.getColumnIndex("folder_type"));
        folderId = cursor.getInt(cursor.getColumnIndex("notefolderid"));
        // Any exception reading folderid leaves folderSyncId as an empty string rather than null.
        try {
            folderSyncId = cursor.getString(cursor.getColumnIndex("folderid"));
        } catch (Exception e) {
            // fall back to an empty id if the folderid column can't be read
            folderSyncId = "";
        }
        positionInFolder = cursor.getInt(cursor.getColumnIndex("position_in_folder"));
        deletedTime = cursor.getLong(cursor.getColumnIndex("deleted_time"));
        // thumb_pic is optional. When the column is absent (index -1), thumbPic keeps its previous
        // value, which is null when called from the constructor.
        int thumbPicIndex = cursor.getColumnIndex("thumb_pic");
        if (thumbPicIndex != -1) {
            thumbPic = cursor.getString(thumbPicIndex);
        }

        // Only a present but null detail becomes an empty string. An absent column leaves detail
        // as it was, so null is still possible after loading.
        int detailIndex = cursor.getColumnIndex("detail");
        if (detailIndex != -1) {
            detail = cursor.getString(detailIndex);
            // detail must not be null
            if (null == detail) {
                detail = "";
            }
        }

        // rtf_style is read only when formatMode is 1. Every other mode stores an empty string, so
        // getRtfStyle never returns null for those modes.
        formatMode = cursor.getInt(cursor.getColumnIndex("formatting_mode"));
        if (formatMode == 1) {
            rtfStyle = cursor.getString(cursor.getColumnIndex("rtf_style"));
        } else {
            rtfStyle = "";
        }

        // Normalizes markdown notes. With markdown 1 and formatMode 0, formatMode becomes 2 and
        // markdown stays 1. With markdown 1, formatMode 1 and a non-empty rtfStyle, markdown is
        // cleared to 0 and formatMode stays 1. With markdown 1, formatMode 1 and an empty
        // rtfStyle, or any other formatMode, nothing changes.
        if (markdown == 1 && (formatMode == 0 || (formatMode == 1 && !TextUtils.isEmpty(rtfStyle)))) {
            if (formatMode == 0) {
                formatMode = 2;
            } else {
                markdown = 0;
                formatMode = 1;
            }
        }
    }

    /**
     * Walks from the last listener to the first. If a listener removes itself inside
     * onDataChanged, the entries still to be called keep their indexes. Listeners run
     * synchronously on the caller's thread.
     */
    private void notifyListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onDataChanged(this);
        }
    }

    public long getNoteId() {
        return noteId;
    }

    /**
     * Does not notify listeners, unlike setFolderId and the other setters that follow it.
     */
    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
        notifyListeners();
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
        notifyListeners();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        notifyListeners();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        notifyListeners();
    }

    /**
     * Stores the title without notifying listeners. setDetail, by contrast, does notify.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
        notifyListeners();
    }

    /**
     * None of the call setters, setFolderSyncId, setModifyTime or setMarkdown notify listeners.
     * Callers that rely on onDataChanged must use a notifying setter or trigger the change another
     * way.
     */
    public void setCallTimestamp(long timestamp) {
        this.callTimestamp = timestamp;
    }

    public void setCallSearchNumber(String number) {
        this.callSearchNumber = number;
    }

    public void setCallSearchName(String name) {
        this.callSearchName = name;
    }

    public void setFolderSyncId(String folderSyncId) {
        this.folderSyncId = folderSyncId;
    }

    public void setTop(boolean top) {
        this.top = top;
        notifyListeners();
    }

    public boolean isTop() {
        return top;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMarkdown(int markdown) {
        this.markdown = markdown;
    }

    public String getCallSearchNumber() {
        return callSearchNumber;
    }

    public String getCallSearchName() {
        return callSearchName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getCallTimestamp() {
        return callTimestamp;
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getThumbPic() {
        return thumbPic;
    }

    public String getFolderSyncId() {
        return folderSyncId;
    }

    /**
     * Adding a null listener, or one already present, is silently ignored.
     */
    public void addListener(NotesDataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing if the listener is not registered.
     */
    public void removeListener(NotesDataListener listener) {
        listeners.remove(listener);
    }

    public boolean isPresetTip() {
        return presetTip;
    }

    public int getMarkdown() {
        return markdown;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getPositionInFolder() {
        return positionInFolder;
    }

    public int getFolderType() {
        return folderType;
    }

    public long getDeletedTime() {
        return deletedTime;
    }

    public String getRtfStyle() {
        return rtfStyle;
    }

    public int getFormatMode() {
        return formatMode;
    }

    /**
     * Notifies listeners, but does not re-run the markdown and formatMode normalization done in
     * loadFromCursor.
     */
    public void setFormatMode(int formatMode) {
        this.formatMode = formatMode;
        notifyListeners();
    }

    public void setRtfStyle(String rtfStyle) {
        this.rtfStyle = rtfStyle;
        notifyListeners();
    }

    public String getConflictId() {
        return conflictId;
    }

    public long getEditTime() {
        return editTime;
    }

    public String getFromDevice() {
        return fromDevice;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Compares the title with a localized string resource, looked up through the application
     * context each time it is called. A null title gives false, because equals is called on the
     * resource string.
     */
    public boolean isDragSidebarTitle() {
        Context context = NotesApplication.getAppContext();
        String drag_sidebar_title = context.getResources().getString(R.string.drag_sidebar_title);
        return drag_sidebar_title.equals(title);
    }

    /**
     * Leaves out state, lineCount, extraFlag and listeners, so two objects that differ only in
     * those compare equal. It returns at the first differing field. Most checks log that field and
     * both values before returning, while weather, presetTip, location, weiboText and fromDevice
     * return without logging.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // NotesData.
        if (o == null || getClass() != o.getClass()) return false;

        NotesData b = (NotesData)o;
        if (noteId != b.noteId) {
            DebugLog.logDebug("NotesData: different in mId. a=" + noteId + "b=" + b.noteId);
            return false;
        }
        if (modifyTime != b.modifyTime) {
            DebugLog.logDebug("NotesData: different in mModifyTime. a=" + modifyTime + "b=" + b.modifyTime);
            return false;
        }
        if (weather != b.weather) return false;
        if (favorite != b.favorite) {
            DebugLog.logDebug("NotesData: different in mFavorite. a=" + favorite + "b=" + b.favorite);
            return false;
        }
        if (top != b.top) {
            DebugLog.logDebug("NotesData: different in mTop. a=" + top + "b=" + b.top);
            return false;
        }
        if (topModifyTime != b.topModifyTime) {
            DebugLog.logDebug("NotesData: different in mTopModifyTime. a=" + topModifyTime + "b=" + b.topModifyTime);
            return false;
        }
        if (callTimestamp != b.callTimestamp) {
            DebugLog.logDebug("NotesData: different in mCallTimeStamp. a=" + callTimestamp + "b=" + b.callTimestamp);
            return false;
        }
        if (dirty != b.dirty) {
            DebugLog.logDebug("NotesData: different in mDirty. a=" + dirty + "b=" + b.dirty);
            return false;
        }
        if (deleted != b.deleted) {
            DebugLog.logDebug("NotesData: different in mDelete. a=" + deleted + "b=" + b.deleted);
            return false;
        }
        if (markdown != b.markdown) {
            DebugLog.logDebug("NotesData: different in mMarkdown. a=" + markdown + "b=" + b.markdown);
            return false;
        }
        if (presetTip != b.presetTip) return false;
        if (folderId != b.folderId) {
            DebugLog.logDebug("NotesData: different in mFolderId. a=" + folderId + "b=" + b.folderId);
            return false;
        }
        if (positionInFolder != b.positionInFolder) {
            DebugLog.logDebug("NotesData: different in mPositionInFolder. a=" + positionInFolder + "b=" + b.positionInFolder);
            return false;
        }
        if (deletedTime != b.deletedTime) {
            DebugLog.logDebug("NotesData: different in mDeletedTime. a=" + deletedTime + "b=" + b.deletedTime);
            return false;
        }
        if (folderType != b.folderType) {
            DebugLog.logDebug("NotesData: different in mFolderType. a=" + folderType + "b=" + b.folderType);
            return false;
        }
        if (formatMode != b.formatMode) {
            DebugLog.logDebug("NotesData: different in mFormatMode. a=" + formatMode + "b=" + b.formatMode);
            return false;
        }
        if (editTime != b.editTime) {
            DebugLog.logDebug("NotesData: different in mLastEditTime. a=" + editTime + "b=" + b.editTime);
            return false;
        }
        if (pos != b.pos) {
            DebugLog.logDebug("NotesData: different in mPos. a=" + pos + "b=" + b.pos);
            return false;
        }
        // Each string check is null-safe: two nulls match, but null and an empty string do not.
        if (location != null ? !location.equals(b.location) : b.location != null) return false;
        if (callSearchNumber != null ? !callSearchNumber.equals(b.callSearchNumber) :
                b.callSearchNumber != null) {
            DebugLog.logDebug("NotesData: different in mCallNumber. a=" + callSearchNumber + "b=" + b.callSearchNumber);
            return false;
        }
        if (callSearchName != null ? !callSearchName.equals(b.callSearchName) :
                b.callSearchName != null) {
            DebugLog.logDebug("NotesData: different in mCallName. a=" + callSearchName + "b=" + b.callSearchName);
            return false;
        }
        if (sourceId != null ? !sourceId.equals(b.sourceId) : b.sourceId != null) {
            DebugLog.logDebug("NotesData: different in mSourceID. a=" + sourceId + "b=" + b.sourceId);
            return false;
        }
        if (title != null ? !title.equals(b.title) : b.title != null) {
            DebugLog.logDebug("NotesData: different in mTitle. a=" + title + "b=" + b.title);
            return false;
        }
        if (detail != null ? !detail.equals(b.detail) : b.detail != null) {
            DebugLog.logDebug("NotesData: different in mDetail. a=" + detail + "b=" + b.detail);
            return false;
        }
        if (weiboText != null ? !weiboText.equals(b.weiboText) : b.weiboText != null) return false;
        if (thumbPic != null ? !thumbPic.equals(b.thumbPic) : b.thumbPic != null) {
            DebugLog.logDebug("NotesData: different in mThumbPic. a=" + thumbPic + "b=" + b.thumbPic);
            return false;
        }
        if (folderSyncId != null ? !folderSyncId.equals(b.folderSyncId) : b.folderSyncId != null) {
            DebugLog.logDebug("NotesData: different in mFolderSyncId. a=" + folderSyncId + "b=" + b.folderSyncId);
            return false;
        }
        if (rtfStyle != null ? !rtfStyle.equals(b.rtfStyle) : b.rtfStyle != null) {
            DebugLog.logDebug("NotesData: different in mRtfStyle. a=" + rtfStyle + "b=" + b.rtfStyle);
            return false;
        }
        if (conflictId != null ? !conflictId.equals(b.conflictId) : b.conflictId != null) {
            DebugLog.logDebug("NotesData: different in mConflictId. a=" + conflictId + "b=" + b.conflictId);
            return false;
        }
        if (fromDevice != null ? !fromDevice.equals(b.fromDevice) : b.fromDevice != null) return false;
        return true;
    }

    /**
     * Joins the same fields equals compares into one string and hashes it, so equal objects give
     * equal hashes. Values are joined with no separator. For example, noteId 12 with modifyTime 3
     * and noteId 1 with modifyTime 23 both start "123", which can collide, as hashCode allows.
     * Most setters change fields used here, so an instance kept in a hashed collection must be
     * removed before it is mutated.
     */
    @Override
    public int hashCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(noteId);
        sb.append(modifyTime);
        // TextUtils.isEmpty is true for null, so a null string adds nothing rather than the text
        // "null". Null and "" therefore hash alike even though equals tells them apart.
        if (TextUtils.isEmpty(location)) {
            sb.append("");
        } else {
            sb.append(location);
        }
        sb.append(weather);
        sb.append(favorite);
        sb.append(top);
        sb.append(topModifyTime);
        sb.append(callTimestamp);
        if (TextUtils.isEmpty(callSearchNumber)) {
            sb.append("");
        } else {
            sb.append(callSearchNumber);
        }
        if (TextUtils.isEmpty(callSearchName)) {
            sb.append("");
        } else {
            sb.append(callSearchName);
        }
        sb.append(dirty);
        sb.append(deleted);
        if (TextUtils.isEmpty(sourceId)) {
            sb.append("");
        } else {
            sb.append(sourceId);
        }
        if (TextUtils.isEmpty(title)) {
            sb.append("");
        } else {
            sb.append(title);
        }
        if (TextUtils.isEmpty(detail)) {
            sb.append("");
        } else {
            sb.append(detail);
        }
        if (TextUtils.isEmpty(weiboText)) {
            sb.append("");
        } else {
            sb.append(weiboText);
        }
        if (TextUtils.isEmpty(thumbPic)) {
            sb.append("");
        } else {
            sb.append(thumbPic);
        }
        sb.append(markdown);
        sb.append(presetTip);
        sb.append(folderId);
        sb.append(positionInFolder);
        if (TextUtils.isEmpty(folderSyncId)) {
            sb.append("");
        } else {
            sb.append(folderSyncId);
        }
        sb.append(deletedTime);
        sb.append(folderType);
        if (TextUtils.isEmpty(rtfStyle)) {
            sb.append("");
        } else {
            sb.append(rtfStyle);
        }
        sb.append(formatMode);
        sb.append(editTime);
        if (TextUtils.isEmpty(conflictId)) {
            sb.append("");
        } else {
            sb.append(conflictId);
        }
        if (TextUtils.isEmpty(fromDevice)) {
            sb.append("");
        } else {
            sb.append(fromDevice);
        }
        sb.append(pos);
        // Hashing the built string costs time proportional to the total text length, detail
        // included, on every call.
        return sb.toString().hashCode();
    }
}
