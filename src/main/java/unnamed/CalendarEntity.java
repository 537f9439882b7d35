/*
 * Holds one calendar row as strings and converts it between an Android Cursor row, a JSONObject
 * and a delete record. fromCursor and fromJson both pass each column or key through setField,
 * which maps known names onto fields and ignores the rest. toJson writes the non-empty fields back
 * out under the same names, plus a fixed "v" entry. isSameAs compares only the descriptive fields,
 * leaving out localId, syncId, dirty and deleted, while equals and hashCode look only at syncId.
 * changeType is inherited from SyncItem and is set here only by create.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEntity extends SyncItem {
    // ColumnNames
    public String localId;
    /**
     * Filled from either "sync_id" or "_sync_id"; toJson prefers it over localId, and equals and
     * hashCode depend on it alone.
     */
    public String syncId;
    protected String name;
    protected String calendarDisplayName;
    protected String calendarColor;
    protected String calendarColorIndex;
    protected String calendarAccessLevel;
    /**
     * Read by setField and logged, but toJson never writes it and isSameAs never compares it.
     */
    public String dirty;
    /**
     * toJson writes this as a JSON integer, so "1" becomes 1; a non-numeric value throws inside
     * toJson's try block.
     */
    public String deleted;
    protected String visible;
    protected String syncEvents;
    protected String calendarLocation;
    protected String calendarTimeZone;
    protected String isPrimary;
    protected String canOrganizerRespond;
    protected String canModifyTimeZone;
    protected String canPartiallyUpdate;
    protected String maxReminders;
    protected String allowedReminders;
    protected String allowedAvailability;
    protected String allowedAttendeeTypes;

    public CalendarEntity() {
        super(2);
    }

    /**
     * Fills the record only when mSyncId is non-empty and mId is positive. For example, create(5,
     * "abc") gives localId "5", syncId "abc", deleted "1" and changeType DELETE. create(0, "abc")
     * or create(5, "") returns an entity whose own fields are all null and whose changeType is
     * whatever SyncItem's constructor set.
     */
    public static CalendarEntity create(int mId, String mSyncId) {
        CalendarEntity calendarEntity = new CalendarEntity();
        if (!TextUtils.isEmpty(mSyncId) && mId > 0) {
            calendarEntity.deleted = "1";
            if (!TextUtils.isEmpty(mSyncId)) {
                calendarEntity.syncId = mSyncId;
            }
            calendarEntity.localId = String.valueOf(mId);
            calendarEntity.changeType = ChangeType.DELETE;
        }
        return calendarEntity;
    }

    /**
     * Every JSON key is passed to setField as text, so numbers and booleans are stored by their
     * string form; a JSON 1 becomes "1". A JSON null is skipped, as fromCursor skips that value.
     * Keys that setField does not know are silently dropped. A failing key
     * is logged and the remaining keys are still read.
     */
    public static CalendarEntity fromJson(JSONObject jsonObject) {
        CalendarEntity calendar = new CalendarEntity();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (jsonObject.isNull(key))
                continue;
            try {
                calendar.setField(key, String.valueOf(jsonObject.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                SyncUtils.log("rawCalendar", "parse error,key is " + key);
            }
        }
        return calendar;
    }

    /**
     * Fills the given entity, or a new one when it is null, from the cursor's current row without
     * moving the cursor, so the caller must position it first. A null cursor returns the entity
     * unchanged. Because values are only ever set, never cleared, reusing an entity keeps any
     * field the new row leaves empty.
     */
    public static CalendarEntity fromCursor(CalendarEntity calendar, Cursor cursor) {
        String name;
        if (calendar == null) {
            calendar = new CalendarEntity();
        }
        if (cursor == null) {
            return calendar;
        }
        for (String key : cursor.getColumnNames()) {
            try {
                // Every column is read as text; a column whose getString throws is logged and
                // skipped, and the remaining columns are still read.
                name = cursor.getString(cursor.getColumnIndex(key));
                // Empty values and the literal text "null" are not stored, so they never overwrite
                // a value already on the entity.
                if (!(TextUtils.isEmpty(name) || name.equals("null"))) {
                    calendar.setField(key, name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SyncUtils.log("rawCalendar", "parse error,key is " + key);
            }
        }
        return calendar;
    }

    /**
     * Matching is exact and case-sensitive; note "calendar_displayName" with a capital N. Unknown
     * names are ignored without error. Both "sync_id" and "_sync_id" map to syncId, so when a
     * cursor has both columns, the one read later wins.
     */
    public void setField(String field, String value) {
        if (TextUtils.equals(field, BaseColumns._ID)) {
            this.localId = value;
        } else if (TextUtils.equals(field, "sync_id") || TextUtils.equals(field, "_sync_id")) {
            this.syncId = value;
        } else if (TextUtils.equals(field, "name")) {
            this.name = value;
        } else if (TextUtils.equals(field, "calendar_displayName")) {
            this.calendarDisplayName = value;
        } else if (TextUtils.equals(field, "calendar_color")) {
            this.calendarColor = value;
        } else if (TextUtils.equals(field, "calendar_color_index")) {
            this.calendarColorIndex = value;
        } else if (TextUtils.equals(field, "calendar_access_level")) {
            this.calendarAccessLevel = value;
        } else if (TextUtils.equals(field, "sync_events")) {
            this.syncEvents = value;
        } else if (TextUtils.equals(field, "calendar_location")) {
            this.calendarLocation = value;
        } else if (TextUtils.equals(field, "calendar_timezone")) {
            this.calendarTimeZone = value;
        } else if (TextUtils.equals(field, "isPrimary")) {
            this.isPrimary = value;
        } else if (TextUtils.equals(field, "canOrganizerRespond")) {
            this.canOrganizerRespond = value;
        } else if (TextUtils.equals(field, "canModifyTimeZone")) {
            this.canModifyTimeZone = value;
        } else if (TextUtils.equals(field, "canPartiallyUpdate")) {
            this.canPartiallyUpdate = value;
        } else if (TextUtils.equals(field, "maxReminders")) {
            this.maxReminders = value;
        } else if (TextUtils.equals(field, "allowedReminders")) {
            this.allowedReminders = value;
        } else if (TextUtils.equals(field, "allowedAvailability")) {
            this.allowedAvailability = value;
        } else if (TextUtils.equals(field, "allowedAttendeeTypes")) {
            this.allowedAttendeeTypes = value;
        } else if (TextUtils.equals(field, "visible")) {
            this.visible = value;
        } else if (TextUtils.equals(field, "deleted")) {
            this.deleted = value;
        } else if (TextUtils.equals(field, "dirty")) {
            this.dirty = value;
        }
    }

    /**
     * True only when calendarDisplayName is non-empty and exactly equal to name. With name "Work",
     * display name "Work" gives true and "work" gives false. Both null gives false.
     */
    public boolean isDefaultCalendar() {
        return !TextUtils.isEmpty(this.calendarDisplayName) && TextUtils.equals(this.calendarDisplayName, this.name);
    }

    /**
     * Compares the seventeen descriptive fields through SyncUtils.areEqual and stops at the first
     * mismatch. The argument must not be null, because its fields are read directly.
     */
    public boolean isSameAs(CalendarEntity mCalendarEntity) {
        return SyncUtils.areEqual(this.name, mCalendarEntity.name)
                && SyncUtils.areEqual(this.calendarDisplayName, mCalendarEntity.calendarDisplayName)
                && SyncUtils.areEqual(this.calendarColor, mCalendarEntity.calendarColor)
                && SyncUtils.areEqual(this.calendarColorIndex, mCalendarEntity.calendarColorIndex)
                && SyncUtils.areEqual(this.calendarAccessLevel, mCalendarEntity.calendarAccessLevel)
                && SyncUtils.areEqual(this.syncEvents, mCalendarEntity.syncEvents)
                && SyncUtils.areEqual(this.calendarLocation, mCalendarEntity.calendarLocation)
                && SyncUtils.areEqual(this.calendarTimeZone, mCalendarEntity.calendarTimeZone)
                && SyncUtils.areEqual(this.isPrimary, mCalendarEntity.isPrimary)
                && SyncUtils.areEqual(this.canOrganizerRespond, mCalendarEntity.canOrganizerRespond)
                && SyncUtils.areEqual(this.canModifyTimeZone, mCalendarEntity.canModifyTimeZone)
                && SyncUtils.areEqual(this.canPartiallyUpdate, mCalendarEntity.canPartiallyUpdate)
                && SyncUtils.areEqual(this.maxReminders, mCalendarEntity.maxReminders)
                && SyncUtils.areEqual(this.allowedReminders, mCalendarEntity.allowedReminders)
                && SyncUtils.areEqual(this.allowedAvailability, mCalendarEntity.allowedAvailability)
                && SyncUtils.areEqual(this.allowedAttendeeTypes, mCalendarEntity.allowedAttendeeTypes)
                && SyncUtils.areEqual(this.visible, mCalendarEntity.visible);
    }

    /**
     * Builds a JSON form that fromJson reads back through setField. Empty fields are omitted
     * rather than written as null. The entity is identified by sync_id or by _id, never both.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With syncId "abc" and localId "5", only "sync_id":"abc" is written. With syncId
            // empty and localId "5", "_id":5 is written as a number. With both empty, no
            // identifier is written.
            if (!TextUtils.isEmpty(this.syncId)) {
                jsonObject.put("sync_id", this.syncId);
            } else if (!TextUtils.isEmpty(this.localId)) {
                jsonObject.put(BaseColumns._ID, Integer.valueOf(this.localId));
            }
            if (!TextUtils.isEmpty(this.name)) {
                jsonObject.put("name", this.name);
            }
            if (!TextUtils.isEmpty(this.calendarDisplayName)) {
                jsonObject.put("calendar_displayName", this.calendarDisplayName);
            }
            if (!TextUtils.isEmpty(this.calendarColor)) {
                jsonObject.put("calendar_color", this.calendarColor);
            }
            if (!TextUtils.isEmpty(this.calendarColorIndex)) {
                jsonObject.put("calendar_color_index", this.calendarColorIndex);
            }
            if (!TextUtils.isEmpty(this.calendarAccessLevel)) {
                jsonObject.put("calendar_access_level", this.calendarAccessLevel);
            }
            if (!TextUtils.isEmpty(this.syncEvents)) {
                jsonObject.put("sync_events", this.syncEvents);
            }
            if (!TextUtils.isEmpty(this.calendarLocation)) {
                jsonObject.put("calendar_location", this.calendarLocation);
            }
            if (!TextUtils.isEmpty(this.calendarTimeZone)) {
                jsonObject.put("calendar_timezone", this.calendarTimeZone);
            }
            if (!TextUtils.isEmpty(this.isPrimary)) {
                jsonObject.put("isPrimary", this.isPrimary);
            }
            if (!TextUtils.isEmpty(this.canOrganizerRespond)) {
                jsonObject.put("canOrganizerRespond", this.canOrganizerRespond);
            }
            if (!TextUtils.isEmpty(this.canModifyTimeZone)) {
                jsonObject.put("canModifyTimeZone", this.canModifyTimeZone);
            }
            if (!TextUtils.isEmpty(this.canPartiallyUpdate)) {
                jsonObject.put("canPartiallyUpdate", this.canPartiallyUpdate);
            }
            if (!TextUtils.isEmpty(this.maxReminders)) {
                jsonObject.put("maxReminders", this.maxReminders);
            }
            if (!TextUtils.isEmpty(this.allowedReminders)) {
                jsonObject.put("allowedReminders", this.allowedReminders);
            }
            if (!TextUtils.isEmpty(this.allowedAvailability)) {
                jsonObject.put("allowedAvailability", this.allowedAvailability);
            }
            if (!TextUtils.isEmpty(this.allowedAttendeeTypes)) {
                jsonObject.put("allowedAttendeeTypes", this.allowedAttendeeTypes);
            }
            if (!TextUtils.isEmpty(this.visible)) {
                jsonObject.put("visible", this.visible);
            }
            if (!TextUtils.isEmpty(this.deleted)) {
                jsonObject.put("deleted", Integer.valueOf(this.deleted));
            }
            // Always 1, but it is added last, so it is present only if every earlier put
            // succeeded.
            jsonObject.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Writes one log line per field between two marker lines, including changeType and the
     * computed isDefaultCalendar result; the field labels use m-prefixed names rather than the
     * field names.
     */
    public void logFields() {
        SyncUtils.log("CalendarEntity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        SyncUtils.log("CalendarEntity", "mOperation = " + this.changeType);
        SyncUtils.log("CalendarEntity", "isDefaultCalendar = " + isDefaultCalendar());
        SyncUtils.log("CalendarEntity", "mId = " + this.localId);
        SyncUtils.log("CalendarEntity", "mSyncId = " + this.syncId);
        SyncUtils.log("CalendarEntity", "mDeleted = " + this.deleted);
        SyncUtils.log("CalendarEntity", "mDirty = " + this.dirty);
        SyncUtils.log("CalendarEntity", "mName = " + this.name);
        SyncUtils.log("CalendarEntity", "mCalendarDisplayName = " + this.calendarDisplayName);
        SyncUtils.log("CalendarEntity", "mCalendarColor = " + this.calendarColor);
        SyncUtils.log("CalendarEntity", "mCalendarColorIndex = " + this.calendarColorIndex);
        SyncUtils.log("CalendarEntity", "mCalendarAccessLevel = " + this.calendarAccessLevel);
        SyncUtils.log("CalendarEntity", "mVisible = " + this.visible);
        SyncUtils.log("CalendarEntity", "mSyncEvents = " + this.syncEvents);
        SyncUtils.log("CalendarEntity", "mCalendarLocation = " + this.calendarLocation);
        SyncUtils.log("CalendarEntity", "mCalendarTimeZone = " + this.calendarTimeZone);
        SyncUtils.log("CalendarEntity", "mIsPrimary = " + this.isPrimary);
        SyncUtils.log("CalendarEntity", "mCanOrganizerRespond = " + this.canOrganizerRespond);
        SyncUtils.log("CalendarEntity", "mCanModifyTimeZone = " + this.canModifyTimeZone);
        SyncUtils.log("CalendarEntity", "mCanPartiallyUpdate = " + this.canPartiallyUpdate);
        SyncUtils.log("CalendarEntity", "mMaxReminders = " + this.maxReminders);
        SyncUtils.log("CalendarEntity", "mAllowedReminders = " + this.allowedReminders);
        SyncUtils.log("CalendarEntity", "mAllowedAvailability = " + this.allowedAvailability);
        SyncUtils.log("CalendarEntity", "mAllowedAttendeeTypes = " + this.allowedAttendeeTypes);
        SyncUtils.log("CalendarEntity", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Two entities are equal only when this one has a non-empty syncId that equals the other's. An
     * entity with an empty or null syncId is never equal to anything, itself included.
     */
    @Override
    public boolean equals(Object o) {
        if (TextUtils.isEmpty(this.syncId) || o == null || !(o instanceof CalendarEntity)) {
            return false;
        }
        return this.syncId.equals(((CalendarEntity) o).syncId);
    }

    /**
     * Hashes syncId alone, using 0 when it is null, so entities that equals treats as equal share
     * a hash.
     */
    @Override
    public int hashCode() {
        return this.syncId == null ? 0 : this.syncId.hashCode();
    }
}
