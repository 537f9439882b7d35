/*
 * Creates a calendar row in the Android calendar provider for one account. The constructor keeps
 * the context's ContentResolver. createCalendar fills a ContentValues with account, name, colour,
 * access, visibility, sync and time-zone columns, and inserts it through a Calendars URI that
 * asSyncAdapter has marked as a sync-adapter call for that account.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;

import java.util.TimeZone;

public class CalendarWriter {

    Context context;

    ContentResolver resolver;

    public  CalendarWriter(Context context){
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the Uri that ContentResolver.insert gives back for the new row. accountName is
     * written both as ACCOUNT_NAME and as OWNER_ACCOUNT.
     */
    public Uri createCalendar(String accountName, String accountType,
                              String calendarName, String displayName){
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME,accountName);
        values.put(Calendars.ACCOUNT_TYPE,accountType);
        values.put(Calendars.NAME,calendarName);
        values.put(Calendars.CALENDAR_DISPLAY_NAME,displayName);
        values.put(Calendars.CALENDAR_COLOR,Color.BLUE);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, accountName);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        // The zone is the device default at the moment of the call, and nothing in this class
        // changes it afterwards.
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put("dirty", 0);
        // The Uri is built through asSyncAdapter with the account, which is what
        // allows the sync-adapter columns above to be written.
        Uri uri = asSyncAdapter(Calendars.CONTENT_URI,accountName,accountType);
        return resolver.insert(uri, values);
    }

    /**
     * Keeps the given Uri and adds three query parameters: the sync-adapter flag set to "true",
     * the account name and the account type.
     */
    private static Uri asSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
    }
}
