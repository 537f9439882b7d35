/*
 * Null-safe string, equality and logging helpers shared by the cloud note records.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

/** Small helpers of the cloud note records (CloudNote, CloudNoteFolder, CloudNotePosition). */
public class NoteUtils {
    public static boolean isEmpty(String value) {
        // The literal text "null" also counts as empty, as do null and "".
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void log(String tag, String msg) {
        Log.d("CloudSync", tag + ": " + msg);
    }
}
