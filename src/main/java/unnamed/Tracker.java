/*
 * Static helpers that wrap values in a JSONObject and report them as named events through
 * AppLogHelper, logging JSON errors instead of throwing them. reportEventDelayed waits one second
 * on a new thread, then reports a status snapshot from NotesStatusCollector only when that
 * snapshot is not null.
 */
package unnamed;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {

	private static void logTracker(String string) {
		DebugLog.logDebug("TrackerForRls", string);
	}

    public static void reportNoteStats(int charNum, int picNum) {
        // Nothing is sent unless one count is positive, and a negative count is left out, so (-1,
        // 2) reports only pic_num 2 while (0, 2) reports both keys.
        if (charNum > 0 || picNum > 0) {
            JSONObject object = new JSONObject();
            try {
                if (charNum >= 0) {
                    object.put("word_num", charNum);
                }
                if (picNum >= 0) {
                    object.put("pic_num",picNum);
                }
                AppLogHelper.reportEvent("save_note_content", object);
            }catch (JSONException e){
                e.printStackTrace();
                DebugLog.logDebug("Tracker, trackerNote exception:" + e.getLocalizedMessage());
            }
        }
    }

	public static void reportEventValue(String eventId, String valueKey, int value) {
		 JSONObject object = new JSONObject();
         try {
             object.put(valueKey, value);
			 AppLogHelper.reportEvent(eventId, object);
         } catch (JSONException e) {
             e.printStackTrace();
             DebugLog.logDebug("Tracker, EventId:"+ eventId + " valueKey:" + valueKey + " value:" + value + " ex:" + e.toString());
         }
	}

    public static void reportEvent(String eventId){
        AppLogHelper.reportEvent(eventId);
    }

    public static void reportEvent(String eventId, JSONObject out) {
        AppLogHelper.reportEvent(eventId, out);
    }

    public static void reportEventDelayed(final String eventId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pause runs off the caller's thread; if it is interrupted, the report
                    // still goes ahead at once.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JSONObject out = NotesStatusCollector.getStatus();
                if (out != null) {
                    reportEvent(eventId, out);
                    logTracker(eventId);
                }
            }
        }).start();
    }


}
