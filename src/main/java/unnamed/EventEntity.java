/*
 * Holds one calendar event as plain strings and converts it between provider cursor rows, JSON and
 * back. fillFromCursor and fromJson both feed each column or key through putField, which maps a
 * provider or JSON name to a field and ignores any other name. toJson writes the fields back under
 * the same names, parsing numeric ones into Integer or Long. Identity for equals and hashCode
 * rests only on the inherited savePath (the sync id). contentEquals compares the event's content
 * fields instead. createDeleted builds a deletion record that carries only the row id and the sync
 * id.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited url, savePath and changeType fields hold the provider row id, the sync id and the
 * pending operation. All other event values are kept here as unparsed strings.
 */
public class EventEntity extends SyncItem {
    /**
     * Filled from the "dirty" column. toJson never writes it.
     */
    public String dirtyFlag;
    protected String lastSynced;
    public String calendarId;
    /**
     * Set from either "calendar_sync_id" or "sync_data10". toJson prefers it over calendarId.
     */
    public String calendarSyncId;
    public String calendarName;
    /**
     * Maps to the "minutes" key. reminderMethod below maps to "method".
     */
    public String reminderMinutes;
    public String color;

    protected String dtEnd;
    /**
     * Starts at "0", so toJson writes eventStatus 0 unless a cursor or JSON source sets another
     * value.
     */
    protected String status ;
    protected String reminderMethod;
    protected String selfAttendeeStatus;
    protected String dtStart;
    protected String accessLevel;
    protected String allDay;
    protected String availability;
    protected String hasAlarm;
    protected String lastDate;
    protected String hasExtendedProperties;
    protected String hasAttendeeData;
    protected String guestsCanModify;
    protected String isOrganizer;
    protected String deleted;
    protected String colorIndex;
    protected String timezone;
    /**
     * Read from and written to the "sync_data5" key.
     */
    protected String data5;
    protected String title;
    protected String location;
    protected String rrule;
    protected String description;
    protected String duration;
    protected String rdate;
    protected String exdate;
    protected String exrule;
    protected String organizer;
    protected String originalSyncId;
    protected String originalInstanceTime;
    protected String endTimezone;
    /**
     * Maps to the "guestsCanInviteOthers" key, not to a key of the same name.
     */
    protected String guestsCanInvite;
    protected String guestsCanSeeGuests;

    /**
     * The constructor does not set url, savePath or changeType. Those come from putField,
     * createDeleted or the caller.
     */
    public EventEntity() {
        super(2);
        this.status = "0";
    }

    /**
     * Returns a blank entity when savePath is empty or url is zero or negative, so the caller gets
     * no DELETE operation in that case. For example, createDeleted(42, "abc") sets url "42",
     * savePath "abc" and deleted "1". Its toJson then holds _id 42, deleted 1, sync_id "abc",
     * eventStatus 0 and v 1.
     */
    public static EventEntity createDeleted(int url,String savePath) {
        EventEntity event = new EventEntity();
        if (TextUtils.isEmpty(savePath) || url <= 0) {
            return event;
        }
        event.deleted = "1";
        if (!TextUtils.isEmpty(savePath))
            event.savePath = savePath;
        event.url = String.valueOf(url);
        event.changeType = ChangeType.DELETE;
        return event;
    }

    /**
     * Copies every JSON key through putField as its String.valueOf form. Unknown keys are dropped
     * silently. A JSON null is skipped, as fillFromCursor skips it.
     */
    public static EventEntity fromJson(JSONObject json) {
        EventEntity event = new EventEntity();
        Iterator<String> itr = json.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            // A key that fails here is logged, and the loop goes on with the remaining keys.
            if (json.isNull(key))
                continue;
            try {
                // Numbers are turned into decimal text; for example, a dtstart of 1700000000000
                // becomes "1700000000000". toJson can parse that text back.
                event.putField(key, String.valueOf(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                SyncUtils.log("rawEvent", "parse error,key is " + key);
            }
        }
        return event;
    }

    /**
     * Fills the given entity, or a new one if it is null, from the row the cursor is on now, so
     * the caller must have moved the cursor to a row first. With a null cursor the entity comes
     * back unchanged.
     */
    public static EventEntity fillFromCursor(EventEntity event,Cursor cursor) {
        if (event == null){
            event =  new EventEntity();
        }
        if(cursor==null)
            return event;
        for (String key : cursor.getColumnNames()) {
            try {
                // The index always exists, because key comes from getColumnNames. SQL NULL comes
                // back as a null String, which the next check skips.
                String value = cursor.getString(cursor.getColumnIndex(key));
                // Unlike fromJson, this also skips empty text and the literal text "null". A
                // reused entity therefore keeps its old value for those columns instead of having
                // it cleared.
                if(TextUtils.isEmpty(value)||value.equals("null"))
                    continue;
                event.putField(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                SyncUtils.log("rawEvent", "parse error,key is " + key);
            }
        }
        return event;
    }

    /**
     * Numeric fields must hold decimal text. Integer.valueOf and Long.valueOf throw
     * NumberFormatException otherwise, and that exception passes through, because only
     * JSONException is caught.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Only non-empty fields are written, so a null field and an empty field both leave
            // their key out.
            if (!TextUtils.isEmpty(this.url)) {
                json.put("_id", Integer.valueOf(this.url));
            }
            if (!TextUtils.isEmpty(this.color)) {
                json.put("eventColor", Integer.valueOf(this.color));
            }
            if (!TextUtils.isEmpty(this.status)) {
                json.put("eventStatus", Integer.valueOf(this.status));
            }
            if (!TextUtils.isEmpty(this.dtStart)) {
                // Long is needed for time values. An epoch-millisecond value such as 1700000000000
                // is far above Integer.MAX_VALUE (2147483647), and Integer.valueOf would throw on
                // it.
                json.put("dtstart", Long.valueOf(this.dtStart));
            }
            if (!TextUtils.isEmpty(this.dtEnd)) {
                json.put("dtend", Long.valueOf(this.dtEnd));
            }
            if (!TextUtils.isEmpty(this.allDay)) {
                json.put("allDay", Integer.valueOf(this.allDay));
            }
            if (!TextUtils.isEmpty(this.accessLevel)) {
                json.put("accessLevel", Integer.valueOf(this.accessLevel));
            }
            if (!TextUtils.isEmpty(this.lastDate)) {
                json.put("lastDate", Long.valueOf(this.lastDate));
            }
            if(!TextUtils.isEmpty(hasAttendeeData))
                json.put("hasAttendeeData",Integer.valueOf(hasAttendeeData));
            if(!TextUtils.isEmpty(guestsCanModify))
                json.put("guestsCanModify",Integer.valueOf(guestsCanModify));
            if(!TextUtils.isEmpty(guestsCanInvite))
                json.put("guestsCanInviteOthers",Integer.valueOf(guestsCanInvite));
            if(!TextUtils.isEmpty(guestsCanSeeGuests))
                json.put("guestsCanSeeGuests",Integer.valueOf(guestsCanSeeGuests));
            if(!TextUtils.isEmpty(isOrganizer))
                json.put("isOrganizer",Integer.valueOf(isOrganizer));
            if(!TextUtils.isEmpty(deleted))
                json.put("deleted",Integer.valueOf(deleted));
            if(!TextUtils.isEmpty(reminderMinutes))
                json.put("minutes",Integer.valueOf(reminderMinutes));
            if(!TextUtils.isEmpty(reminderMethod))
                json.put("method",Integer.valueOf(reminderMethod));
            if(!TextUtils.isEmpty(hasAlarm))
                json.put("hasAlarm",Integer.valueOf(hasAlarm));
            if(!TextUtils.isEmpty(availability))
                json.put("availability",Integer.valueOf(availability));
            // The sync id is always written as "sync_id", although putField also accepts
            // "_sync_id" when reading.
            if (!TextUtils.isEmpty(this.savePath))
                json.put("sync_id", this.savePath);
            if(!TextUtils.isEmpty(title))
                json.put("title",title);
            if(!TextUtils.isEmpty(location))
                json.put("eventLocation",location);
            if(!TextUtils.isEmpty(description))
                json.put("description",description);
            // The colour index, the time zones and originalInstanceTime are written as strings,
            // not as numbers.
            if(!TextUtils.isEmpty(colorIndex))
                json.put("eventColor_index",colorIndex);
            if(!TextUtils.isEmpty(timezone))
                json.put("eventTimezone",timezone);
            if(!TextUtils.isEmpty(duration))
                json.put("duration",duration);
            if(!TextUtils.isEmpty(rrule))
                json.put("rrule",rrule);
            if(!TextUtils.isEmpty(rdate))
                json.put("rdate",rdate);
            if(!TextUtils.isEmpty(exrule))
                json.put("exrule",exrule);
            if(!TextUtils.isEmpty(exdate))
                json.put("exdate",exdate);
            if(!TextUtils.isEmpty(organizer))
                json.put("organizer",organizer);
            if(!TextUtils.isEmpty(endTimezone))
                json.put("eventEndTimezone",endTimezone);
            if(!TextUtils.isEmpty(data5))
                json.put("sync_data5",data5);
            if(!TextUtils.isEmpty(originalSyncId))
                json.put("original_sync_id",originalSyncId);
            if(!TextUtils.isEmpty(originalInstanceTime))
                json.put("originalInstanceTime",originalInstanceTime);
            // Only one calendar reference is written, and calendar_sync_id wins.
            if (!TextUtils.isEmpty(this.calendarSyncId))
                json.put("calendar_sync_id",this.calendarSyncId);
            else if(!TextUtils.isEmpty(this.calendarId))
                json.put("calendar_id", this.calendarId);
            // The "v" key with value 1 is added every time, whatever the other fields hold.
            json.put("v",1);
        } catch (JSONException e) {
            // On a JSONException, the keys written before the failure stay in the object that is
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each recognised key overwrites its field, so the last value wins when the same key comes
     * twice. Most keys match the ones toJson writes, so toJson followed by fromJson restores those
     * fields. "dirty" and "hasExtendedProperties" are read here but are never written by toJson.
     */
    protected void putField(String key, String value) {
        if (key.equals("_id")) {
            this.url = value;
        } else if (key.equals("dirty")) {
            this.dirtyFlag = value;
        } else if (key.equals("eventStatus")) {
            this.status = value;
        } else if (key.equals("dtstart")) {
            this.dtStart = value;
        } else if (key.equals("dtend")) {
            this.dtEnd = value;
        }else if (key.equals("allDay")){
            this.allDay = value;
        }else if(key.equals("accessLevel")){
            this.accessLevel = value;
        }else if(key.equals("lastDate")){
            this.lastDate = value;
        }else if(key.equals("hasAttendeeData")){
            this.hasAttendeeData = value;
        }else if(key.equals("guestsCanModify")){
            this.guestsCanModify = value;
        }else if(key.equals("guestsCanInviteOthers")){
            this.guestsCanInvite = value;
        }else if(key.equals("guestsCanSeeGuests")){
            this.guestsCanSeeGuests = value;
        }else if(key.equals("isOrganizer")){
            this.isOrganizer = value;
        } else if (key.equals("deleted")) {
            this.deleted = value;
        } else if (key.equals("minutes")) {
            this.reminderMinutes = value;
        } else if (key.equals("hasAlarm")) {
            this.hasAlarm = value;
        } else if (key.equals("availability")) {
            this.availability = value;
        } else if (key.equals("method")) {
            this.reminderMethod=value;
        }else if (key.equals("hasExtendedProperties")) {
            this.hasExtendedProperties = value;
        } else if (key.equals("_sync_id") || key.equals("sync_id")) {
            this.savePath = value;
        } else
        if(key.equals("title")){
            this.title = value;
        }
        else if(key.equals("eventLocation")){
            this.location = value;
        }
        else if(key.equals("description")){
            this.description = value;
        }
        else if(key.equals("eventColor_index")) {
            this.colorIndex = value;
        }
        else if(key.equals("eventTimezone")){
            this.timezone = value;
        }
        else if(key.equals("duration")){
            this.duration = value;
        }
        else if(key.equals("rrule")){
            this.rrule = value;
        }
        else if(key.equals("rdate")) {
            this.rdate = value;
        }
        else if(key.equals("exrule")){
            this.exrule = value;
        }
        else if(key.equals("exdate")) {
            this.exdate = value;
        }
        else if(key.equals("organizer")){
            this.organizer = value;
        }
        else if (key.equals("eventEndTimezone")) {
            this.endTimezone = value;
        }
        else if (key.equals("sync_data5")) {
            this.data5 = value;
        }
        else if(key.equals("original_sync_id")){
            this.originalSyncId = value;
        }
        else if(key.equals("originalInstanceTime")){
            this.originalInstanceTime = value;
        }
        else if (key.equals("eventColor")) {
            this.color = value;
        } else if (key.equals("calendar_id")) {
            this.calendarId = value;
        } else if (key.equals("calendar_sync_id") || key.equals("sync_data10")) {
            this.calendarSyncId = value;
        }
    }

    /**
     * Compares event content through SyncUtils.isEqual. It ignores url, savePath, color,
     * colorIndex, organizer, the calendar fields, dirtyFlag, lastSynced and hasExtendedProperties,
     * so two rows can differ in those and still count as equal. event must not be null.
     */
    public boolean contentEquals(EventEntity event) {
        return SyncUtils.isEqual(this.accessLevel,event.accessLevel) &&
                SyncUtils.isEqual(this.allDay,event.allDay) &&
                SyncUtils.isEqual(this.availability,event.availability) &&
                SyncUtils.isEqual(this.data5,event.data5) &&
                SyncUtils.isEqual(this.dtStart,event.dtStart) &&
                SyncUtils.isEqual(this.dtEnd,event.dtEnd) &&
                SyncUtils.isEqual(this.duration,event.duration) &&
                SyncUtils.isEqual(this.deleted,event.deleted) &&
                SyncUtils.isEqual(this.description,event.description) &&
                SyncUtils.isEqual(this.exdate,event.exdate) &&
                SyncUtils.isEqual(this.exrule,event.exrule) &&
                SyncUtils.isEqual(this.endTimezone,event.endTimezone) &&
                SyncUtils.isEqual(this.guestsCanInvite,event.guestsCanInvite) &&
                SyncUtils.isEqual(this.guestsCanModify,event.guestsCanModify) &&
                SyncUtils.isEqual(this.guestsCanSeeGuests,event.guestsCanSeeGuests) &&
                SyncUtils.isEqual(this.hasAlarm,event.hasAlarm) &&
                SyncUtils.isEqual(this.hasAttendeeData,event.hasAttendeeData) &&
                SyncUtils.isEqual(this.isOrganizer,event.isOrganizer) &&
                SyncUtils.isEqual(this.lastDate,event.lastDate) &&
                SyncUtils.isEqual(this.location,event.location) &&
                SyncUtils.isEqual(this.originalInstanceTime,event.originalInstanceTime) &&
                SyncUtils.isEqual(this.originalSyncId,event.originalSyncId) &&
                SyncUtils.isEqual(this.rdate,event.rdate) &&
                SyncUtils.isEqual(this.reminderMethod,event.reminderMethod) &&
                SyncUtils.isEqual(this.reminderMinutes,event.reminderMinutes) &&
                SyncUtils.isEqual(this.rrule,event.rrule) &&
                SyncUtils.isEqual(this.selfAttendeeStatus,event.selfAttendeeStatus) &&
                SyncUtils.isEqual(this.status,event.status) &&
                SyncUtils.isEqual(this.timezone,event.timezone) &&
                SyncUtils.isEqual(this.title,event.title);
    }

    /**
     * changeType must not be null here, because toString is called on it directly.
     */
    public void logDetails() {
        SyncUtils.log("EventEntity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        SyncUtils.log("EventEntity", "mOperation = " + changeType.toString());
        SyncUtils.log("EventEntity", "mId = " + url);
        SyncUtils.log("EventEntity", "mSyncId = " + savePath);
        SyncUtils.log("EventEntity", "mLastSynced = " + lastSynced);
        SyncUtils.log("EventEntity", "mCalendarId = " + calendarId);
        SyncUtils.log("EventEntity", "mCalendarName = " + calendarName);
        SyncUtils.log("EventEntity", "mCalendarSyncId = " + calendarSyncId);
        SyncUtils.log("EventEntity", "mTitle = " + title);
        SyncUtils.log("EventEntity", "mLocation = " + location);
        SyncUtils.log("EventEntity", "mDescription = " + description);
        SyncUtils.log("EventEntity", "mColor = " + color);
        SyncUtils.log("EventEntity", "mColorIndex = " + colorIndex);
        SyncUtils.log("EventEntity", "mStatus" + status);
        SyncUtils.log("EventEntity", "mSelfAttendeeStatus = " + selfAttendeeStatus);
        SyncUtils.log("EventEntity", "mDtStart = " + dtStart);
        SyncUtils.log("EventEntity", "mDtEnd = " + dtEnd);
        SyncUtils.log("EventEntity", "mTimezone = " + timezone);
        SyncUtils.log("EventEntity", "mDuration = " + duration);
        SyncUtils.log("EventEntity", "mAllDay = " + allDay);
        SyncUtils.log("EventEntity", "mAccessLevel = " + accessLevel);
        SyncUtils.log("EventEntity", "mAvailability = " + availability);
        SyncUtils.log("EventEntity", "mHasAlarm = " + hasAlarm);
        SyncUtils.log("EventEntity", "mHasExtendedProperties = " + hasExtendedProperties);
        SyncUtils.log("EventEntity", "mRRule = " + rrule);
        SyncUtils.log("EventEntity", "mRDate = " + rdate);
        SyncUtils.log("EventEntity", "mExRule = " + exrule);
        SyncUtils.log("EventEntity", "mExDate = " + exdate);
        SyncUtils.log("EventEntity", "mLastDate = " + lastDate);
        SyncUtils.log("EventEntity", "mHasAttendeeData = " + hasAttendeeData);
        SyncUtils.log("EventEntity", "mGuestCanModify = " + guestsCanModify);
        SyncUtils.log("EventEntity", "mGuestCanInvite = " + guestsCanInvite);
        SyncUtils.log("EventEntity", "mGuestCanSeeGuest = " + guestsCanSeeGuests);
        SyncUtils.log("EventEntity", "mOrganizer = " + organizer);
        SyncUtils.log("EventEntity", "mIsOrganizer = " + isOrganizer);
        SyncUtils.log("EventEntity", "mDeleted = " + deleted);
        SyncUtils.log("EventEntity","mEndTimeZone = "+endTimezone);
        SyncUtils.log("EventEntity","mReminMinutes = "+reminderMinutes);
        SyncUtils.log("EventEntity","mReminMethod = "+reminderMethod);
        SyncUtils.log("EventEntity","mOriginalSyncId = "+originalSyncId);
        SyncUtils.log("EventEntity","mOriginalInstanceTime = "+originalInstanceTime);
        SyncUtils.log("EventEntity","mData5 = "+data5);
        SyncUtils.log("EventEntity", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    @Override
    public boolean equals(Object obj) {
        // An entity with an empty savePath is never equal to anything, not even to itself.
        if (TextUtils.isEmpty(this.savePath)) {
            return false;
        }
        if (obj == null || !(obj instanceof EventEntity)) {
            return false;
        }
        EventEntity event = (EventEntity) obj;
        // Only the sync id is compared, so two entities with the same savePath are equal even when
        // their content or url differs.
        return this.savePath.equals(event.savePath);
    }

    @Override
    public int hashCode() {
        // Needs a non-null savePath, so an entity without one cannot go into a HashSet or a
        // HashMap key. Equal entities share savePath and so always share this hash.
        return this.savePath.hashCode();
    }
}
