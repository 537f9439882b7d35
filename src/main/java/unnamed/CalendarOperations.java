/*
 * Turns calendar and event sync records into ContentProviderOperations and appends them to a
 * shared BatchOperation, acting as a sync adapter for one account. Each constructor copies one
 * entity's fields into the shared ContentValues, then queues an insert when its change type is ADD
 * or an update of the existing row when it is REPLACE. The reminder methods then reuse the same
 * instance, clearing those values and queueing reminder rows for the event. insertReminder relies
 * on batch order: it must follow the event insert it refers to. countEvents is a standalone query
 * over the same events table.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

public class CalendarOperations {
    /**
     * Account whose name and type are written into calendar rows and into the query parameters of
     * every operation built here.
     */
    private Account account;
    /**
     * Shared batch that receives every operation; its current size also sets the back-reference
     * index used for reminders.
     */
    private BatchOperation batch;
    /**
     * Set only by the calendar constructor; putCalendarValues reads it and may overwrite its
     * calendarColor.
     */
    private CalendarEntity calendar;
    /**
     * Set only by the event constructor; the reminder methods read its reminder fields, so they
     * work only on instances built from an EventEntity.
     */
    private EventEntity event;
    /**
     * Column buffer reused by every operation this instance builds; the reminder methods clear it
     * first so only reminder columns go into reminder rows.
     */
    private ContentValues values;

    /**
     * Events and calendars URIs flagged as sync-adapter calls, so the provider accepts sync-only
     * columns such as _SYNC_ID and DIRTY.
     */
    public static final Uri EVENTS_URI = CalendarContract.Events.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
    public static final Uri CALENDARS_URI = CalendarContract.Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();

    public static CalendarOperations newEventUpdateOp(EventEntity eventEntity, Account account, BatchOperation batch) {
        return new CalendarOperations(eventEntity, account, batch);
    }

    public static CalendarOperations newCalendarUpdateOp(CalendarEntity calendarEntity, Account account, BatchOperation batch) {
        return new CalendarOperations(calendarEntity, account, batch);
    }

    public static Builder deleteBuilder(Uri uri, Account account) {
        // Like the other two builders, adds the sync-adapter flag plus the account name and type
        // to the URI, and allows the provider to yield between operations of a large batch.
        return ContentProviderOperation.newDelete(uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build()).withYieldAllowed(true);
    }

    public static Builder updateBuilder(Uri uri, Account account) {
        return ContentProviderOperation.newUpdate(uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build()).withYieldAllowed(true);
    }

    public static Builder insertBuilder(Uri uri, Account account) {
        return ContentProviderOperation.newInsert(uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build()).withYieldAllowed(true);
    }

    public static CalendarOperations newCalendarOp(CalendarEntity calendarEntity, Account account, BatchOperation batch) {
        return new CalendarOperations(calendarEntity, account, batch);
    }

    public static CalendarOperations newEventOp(EventEntity eventEntity, Account account, BatchOperation batch) {
        return new CalendarOperations(eventEntity, account, batch);
    }

    /**
     * Counts this account's events that are neither marked deleted nor cancelled; if the query
     * returns a null cursor, getCount throws, the catch swallows it and the result stays 0.
     */
    public static int countEvents(Context context, Account account) {
        int count = 0;
        Cursor _cursor = context.getContentResolver().query(EVENTS_URI, new String[]{CalendarContract.Events._ID}, "deleted = 0  AND eventStatus != " + CalendarContract.Events.STATUS_CANCELED + " AND account_name = ? AND account_type = ? ", new String[]{account.name, account.type}, null);
        try {
            count = _cursor.getCount();
        } catch (Exception _e) {
        } finally {
            if (_cursor != null)
                _cursor.close();
        }
        return count;
    }

    /**
     * Base constructor shared by the entity constructors: it only creates the value buffer and
     * keeps the batch.
     */
    public CalendarOperations(BatchOperation batch) {
        this.values = new ContentValues();
        this.batch = batch;
    }

    public CalendarOperations(CalendarEntity calendarEntity, Account account, BatchOperation batch) {
        this(batch);
        this.calendar = calendarEntity;
        this.account = account;

        Builder builder = null;

        // ADD queues an insert and REPLACE an update of the row whose id is the entity's localId;
        // any other change type queues nothing. A localId that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        if (calendarEntity.changeType.equals(SyncItem.ChangeType.ADD)) {
            putCalendarValues();
            builder = insertBuilder(CALENDARS_URI, account).withValues(values);
        } else if (calendarEntity.changeType.equals(SyncItem.ChangeType.REPLACE)) {
            putCalendarValues();
            Uri calendarUri = ContentUris.withAppendedId(CALENDARS_URI, Long.valueOf(calendar.localId));
            builder = updateBuilder(calendarUri, account).withValues(values);
        }

        if (builder != null) {
            batch.add(builder.build());
        }
    }

    /**
     * Same ADD/REPLACE split as for calendars, but the row id for an update comes from event.url,
     * which must hold a numeric event id.
     */
    public CalendarOperations(EventEntity eventEntity, Account account, BatchOperation batch) {
        this(batch);
        this.event = eventEntity;
        this.account = account;

        Builder eventBuilder = null;
        if (eventEntity.changeType.equals(SyncItem.ChangeType.ADD)) {
            putEventValues();
            eventBuilder = insertBuilder(EVENTS_URI, account).withValues(values);
        } else if (eventEntity.changeType.equals(SyncItem.ChangeType.REPLACE)) {
            putEventValues();
            Uri eventUri = ContentUris.withAppendedId(EVENTS_URI, Long.valueOf(event.url));
            eventBuilder = updateBuilder(eventUri, account).withValues(values);
        }

        if (eventBuilder != null) {
            batch.add(eventBuilder.build());
        }
    }

    /**
     * Appends a reminder insert that points back at the operation just before it, so it must be
     * called right after the constructor queued an event insert (ADD) and before anything else is
     * added to the batch.
     */
    public CalendarOperations insertReminder() {
        this.values.clear();
        putReminderValues();
        addReminderOp();
        return this;
    }

    /**
     * Queues a delete of the reminder row with the given id, scoped to this instance's account.
     */
    public CalendarOperations deleteReminder(long id) {
        this.values.clear();
        putReminderValues();
        batch.add(deleteBuilder(ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, id), account).build());
        return this;
    }

    /**
     * Queues a new reminder row whose EVENT_ID is the given id, so it attaches to an event that
     * already exists rather than to one in this batch.
     */
    public CalendarOperations updateReminder(long id) {
        this.values.clear();
        putReminderValues();
        this.values.put(CalendarContract.Reminders.EVENT_ID, Long.valueOf(id));
        Builder builder = insertBuilder(CalendarContract.Reminders.CONTENT_URI, account);
        builder.withValues(values);
        batch.add(builder.build());
        return this;
    }

    /**
     * Fills every calendar column; blank optional fields fall back to defaults (display name to
     * name, access level 700, organizer respond, sync events and visible to 1) or to null.
     */
    private void putCalendarValues() {
        values.put(Calendars._SYNC_ID, calendar.syncId);
        values.put(Calendars.ACCOUNT_NAME, account.name);
        values.put(Calendars.ACCOUNT_TYPE, account.type);
        values.put("ownerAccount", account.name);
        values.put(Calendars.ALLOWED_REMINDERS, calendar.allowedReminders);
        values.put(Calendars.CALENDAR_LOCATION, calendar.calendarLocation);
        values.put(Calendars.CALENDAR_TIME_ZONE, calendar.calendarTimeZone);
        values.put("deleted", 0);
        // A blank dirty flag becomes 0, otherwise the text is parsed as an integer and a
        // non-numeric value throws.
        values.put(Calendars.DIRTY, TextUtils.isEmpty(calendar.dirty) ? 0 : Integer.valueOf(calendar.dirty));
        values.put(Calendars.NAME, calendar.name);

        if (TextUtils.isEmpty(calendar.calendarDisplayName))
            values.put(Calendars.CALENDAR_DISPLAY_NAME, calendar.name);
        else
            values.put(Calendars.CALENDAR_DISPLAY_NAME, calendar.calendarDisplayName);

        //note the color may be empty
        if (TextUtils.isEmpty(calendar.calendarColor)) {
            values.putNull(Calendars.CALENDAR_COLOR);
        } else {
            // Colors at or above 2147483647 are clamped before parsing and written back into the
            // entity: "4294967295" becomes "2147483646" and is stored as that int. Smaller and
            // negative values pass through unchanged.
            if (Long.valueOf(calendar.calendarColor) >= Long.valueOf(2147483647L))
                calendar.calendarColor = String.valueOf(0x7ffffffe);
            values.put(Calendars.CALENDAR_COLOR, Integer.valueOf(calendar.calendarColor));
        }

        if (TextUtils.isEmpty(calendar.calendarAccessLevel))
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        else
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, calendar.calendarAccessLevel);

        if (TextUtils.isEmpty(calendar.canOrganizerRespond))
            values.put(Calendars.CAN_ORGANIZER_RESPOND, 1);
        else
            values.put(Calendars.CAN_ORGANIZER_RESPOND, calendar.canOrganizerRespond);

        if (TextUtils.isEmpty(calendar.canModifyTimeZone))
            values.putNull(Calendars.CAN_MODIFY_TIME_ZONE);
        else
            values.put(Calendars.CAN_MODIFY_TIME_ZONE, calendar.canModifyTimeZone);

        if (TextUtils.isEmpty(calendar.canPartiallyUpdate))
            values.putNull(Calendars.CAN_PARTIALLY_UPDATE);
        else
            values.put(Calendars.CAN_PARTIALLY_UPDATE, calendar.canPartiallyUpdate);

        if (TextUtils.isEmpty(calendar.maxReminders))
            values.putNull(Calendars.MAX_REMINDERS);
        else
            values.put(Calendars.MAX_REMINDERS, calendar.maxReminders);

        if (TextUtils.isEmpty(calendar.syncEvents))
            values.put(Calendars.SYNC_EVENTS, 1);
        else
            values.put(Calendars.SYNC_EVENTS, calendar.syncEvents);

        if (TextUtils.isEmpty(calendar.visible))
            values.put(Calendars.VISIBLE, 1);
        else
            values.put(Calendars.VISIBLE, calendar.visible);
    }

    /**
     * Fills the event columns; the entity's savePath becomes the row's sync id, and blank access
     * level, all-day and extended-properties flags fall back to the default access or 0.
     */
    private void putEventValues() {
        values.put(Events._SYNC_ID, event.savePath);

        if (TextUtils.isEmpty(event.accessLevel))
            values.put(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT);
        else
            values.put(Events.ACCESS_LEVEL, event.accessLevel);
        if (TextUtils.isEmpty(event.allDay))
            values.put(Events.ALL_DAY, 0);
        else
            values.put(Events.ALL_DAY, event.allDay);
        values.put(Events.AVAILABILITY, event.availability);
        values.put(Events.CALENDAR_ID, event.calendarId);
        // Written as 0 when the entity's dirty flag is blank, otherwise parsed as an integer.
        values.put(Events.DIRTY, TextUtils.isEmpty(event.dirtyFlag) ? 0 : Integer.valueOf(event.dirtyFlag));
        values.put(Events.DELETED, 0);
        values.put(Events.DESCRIPTION, event.description);

        // A blank end time is stored as null rather than an empty string.
        if (TextUtils.isEmpty(event.dtEnd))
            values.putNull(Events.DTEND);
        else
            values.put(Events.DTEND, event.dtEnd);

        values.put(Events.DTSTART, event.dtStart);
        values.put(Events.DURATION, event.duration);
        values.put(Events.EVENT_END_TIMEZONE, event.endTimezone);
        values.put(Events.EXDATE, event.exdate);
        values.put(Events.EXRULE, event.exrule);
        values.put(Events.GUESTS_CAN_INVITE_OTHERS, event.guestsCanInvite);
        values.put(Events.GUESTS_CAN_MODIFY, event.guestsCanModify);
        values.put(Events.GUESTS_CAN_SEE_GUESTS, event.guestsCanSeeGuests);
        values.put(Events.HAS_ALARM, event.hasAlarm);
        values.put(Events.HAS_ATTENDEE_DATA, event.hasAttendeeData);
        if (TextUtils.isEmpty(event.hasExtendedProperties))
            values.put(Events.HAS_EXTENDED_PROPERTIES, 0);
        else
            values.put(Events.HAS_EXTENDED_PROPERTIES, event.hasExtendedProperties);

        values.put(Events.LAST_DATE, event.lastDate);
        values.put(Events.LAST_SYNCED, 0);
        values.put(Events.EVENT_LOCATION, event.location);
        values.put(Events.ORGANIZER, event.organizer);
        values.put(Events.RDATE, event.rdate);
        values.put(Events.RRULE, event.rrule);
        values.put(Events.STATUS, event.status);
        values.put(Events.EVENT_TIMEZONE, event.timezone);
        values.put(Events.TITLE, event.title);

        // Original instance time and original sync id are written together and only when an
        // instance time is present; otherwise both columns are left out of the row.
        if (!TextUtils.isEmpty(event.originalInstanceTime)) {
            values.put(Events.ORIGINAL_INSTANCE_TIME, event.originalInstanceTime);
            values.put(Events.ORIGINAL_SYNC_ID, event.originalSyncId);
        }

        // The owning calendar's sync id is kept in SYNC_DATA10 on each event row.
        values.put(Events.SYNC_DATA10, event.calendarSyncId);
    }

    /**
     * Uses the default reminder method when the event has none; the minutes are copied as given.
     */
    private void putReminderValues() {
        if (TextUtils.isEmpty(event.reminderMethod))
            values.put(Reminders.METHOD, Reminders.METHOD_DEFAULT);
        else
            values.put(Reminders.METHOD, event.reminderMethod);

        values.put(Reminders.MINUTES, event.reminderMinutes);
    }

    /**
     * The back-reference index is batch.size() - 1 at call time: with the event insert at index 2
     * of a three-operation batch, the reminder's EVENT_ID is filled from the id returned by
     * operation 2 when the batch is applied.
     */
    private void addReminderOp() {
        Builder builder = insertBuilder(Reminders.CONTENT_URI, account);
        builder.withValues(values);
        // the reminder refers to the event inserted by the previous operation in the batch
        builder.withValueBackReference(Reminders.EVENT_ID, batch.size() - 1);
        batch.add(builder.build());
    }

    /**
     * Queues an update of the given row URI, scoped to the account, with whatever columns the
     * value buffer currently holds.
     */
    private void updateRecord(Uri uri) {
        Builder builder = updateBuilder(uri, account);
        builder.withValues(values);
        batch.add(builder.build());
    }
}
