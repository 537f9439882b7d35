/*
 * Holds one folder record: its title, note count, preset, deleted and dirty flags, create and
 * modify times, list position and source id. fromCursor fills every field from the current row of
 * a folders cursor, and the getters expose the id, title, position, count and source id.
 */
package com.mitara.notes.v2.folder;

import android.database.Cursor;

public class Folder {
    private int id;
    /**
     * Title and source id start as empty strings, but fromCursor and the setters store whatever
     * value they are given, null included.
     */
    private String title = "";
    private int count;
    private boolean preset;
    private long createTime;
    private long modifyTime;
    private int position;
    private boolean deleted;
    private boolean dirty;
    private String sourceId = "";

    /**
     * Reads the row the cursor already points at, so the caller must move the cursor onto a row
     * first. Returns null only for a null cursor. A flag column counts as true only when it holds
     * exactly 1, so a 2 reads as false.
     */
    public static Folder fromCursor(Cursor cursor) {
        Folder folder = null;
        if (cursor != null) {
            folder = new Folder();
            folder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            folder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            folder.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            folder.setPreset(cursor.getInt(cursor.getColumnIndex("preset")) == 1);
            folder.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            folder.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            folder.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
            folder.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
            folder.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")) == 1);
            folder.setSourceId(cursor.getString(cursor.getColumnIndex("source_id")));
        }
        return folder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setModifyTime(long time) {
        this.modifyTime = time;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getSourceId() {
        return sourceId;
    }
}
