/*
 * Reads a JSON array of "start,length" strings into ranges, trimming each one against the ranges
 * before it so that overlaps are removed. getRanges returns the survivors in input order. A
 * JSONException ends parsing early and leaves the later slots empty.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteRangeSet {

    private NoteRange[] ranges;
    public NoteRangeSet(JSONArray arr) {
        final int count = arr.length();
        ranges = new NoteRange[count];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                try {
                    insertRange(i, NoteRange.parse(arr.getString(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Compares the new range with each earlier survivor, last to first, and may shorten it, drop
     * it or drop the earlier one. Take an earlier range with start 10, length 10. A new 5,20
     * removes it, 5,8 shrinks to 5,5, 15,10 becomes 20,5, and 12,4 is dropped. With the same start
     * the longer range is kept, and on a tie the earlier one.
     */
    private void insertRange(int current, NoteRange range) {
        ranges[current] = range;
        for(int index = current - 1; index >= 0; --index) {
            NoteRange selRange = ranges[index];
            if(selRange != null) {
                int selEnd = selRange.start + selRange.length;
                int rangeEnd = range.start + range.length;
                if(range.start < selRange.start) {
                    //---left---
                    if(rangeEnd >= selEnd) {
                        //---right---
                        ranges[index] = null;
                    } else if(rangeEnd > selRange.start) {
                        //---center---
                        range.length = selRange.start - range.start;
                    }
                } else if(range.start == selRange.start) {
                    //---both---
                    if(rangeEnd <= selEnd) {
                        ranges[current] = null;
                    } else {
                        ranges[index] = null;
                    }
                } else if(range.start < selEnd) {
                    if(rangeEnd <= selEnd) {
                        //---left---
                        ranges[current] = null;
                    } else {
                        //---center---
                        range.start = selEnd;
                        range.length = rangeEnd - range.start;
                    }
                }
            }
        }
    }

    public ArrayList<NoteRange> getRanges() {
        ArrayList<NoteRange> arr = new ArrayList<>();
        for (NoteRange nr : ranges) {
            if (nr != null) {
                arr.add(nr);
            }
        }

        return arr;
    }

}
