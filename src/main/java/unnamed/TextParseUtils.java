/*
 * Parses configuration text: UTC timestamps, key/value pair lists and start~end time ranges.
 * parseTimeRange builds on parseUtcTime. The public parsePairs checks its inputs before it passes
 * the split items to the private overload.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TextParseUtils {
    private static final String TAG = "kv";

    /**
     * Reads the text as yyyy-MM-dd HH:mm:ss in UTC and returns epoch milliseconds, or 0 when
     * parsing fails, so callers treat 0 or less as invalid.
     */
    public static long parseUtcTime(String time) {
        Logger.d(TAG, "utcTime "+time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long timestamp = 0;

        try {
            Date date = simpleDateFormat.parse(time);
            if (date != null) {
                timestamp = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Both separators are regular expressions passed to String.split. For src "a=1;b=2" with ";"
     * and "=", pairs gains (a,1) and (b,2). The result is false when an argument is empty or null,
     * or when pairs ends up empty.
     */
    public static boolean parsePairs(String src, String pairsSplit, String itemSplit, List<Pair<String, String>> pairs) {
        return !TextUtils.isEmpty(src) &&
                !TextUtils.isEmpty(pairsSplit) &&
                !TextUtils.isEmpty(itemSplit) &&
                pairs != null &&
                parsePairs(src.split(pairsSplit), itemSplit, pairs) &&
                !pairs.isEmpty();
    }

    public static boolean parseTimeRange(String src, List<Long> stamps) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        if (!src.contains("~")) {
            return false;
        }

        // A string with more than one "~" splits into more than two parts and is rejected.
        String[] time = src.split("~");
        if (time.length != 2) {
            return false;
        }

        if (TextUtils.isEmpty(time[0]) || TextUtils.isEmpty(time[1])) {
            return false;
        }

        if (stamps == null) {
            stamps = new ArrayList<>();
        }
        long start = TextParseUtils.parseUtcTime(time[0]);
        long end = TextParseUtils.parseUtcTime(time[1]);
        // A failed parse gives 0, so this check rejects bad text as well as reversed or
        // zero-length ranges. On success start is appended, then end.
        if (start <= 0 || end <= 0 || start >= end) {
            return false;
        }

        stamps.add(start);
        stamps.add(end);

        return true;
    }

    private static boolean parsePairs(String[] items, String splitChar, List<Pair<String, String>> pairs) {
        if (items == null) {
            return false;
        }

        for (int i = 0; i < items.length; i++) {
            if (!TextUtils.isEmpty(items[i])) {
                String[] pair = items[i].trim().split(splitChar);
                // Items such as "a=1=2" or "=1" split into the wrong count or have an empty side,
                // so they are skipped silently.
                if (pair == null || pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                    continue;
                }

                pairs.add(new Pair<>(pair[0].trim(), pair[1].trim()));
            }
        }

        return pairs.size() != 0;
    }

}
