/*
 * Holds a start and length parsed from "start,length" text, writes them back in the same form, and
 * compares them by value.
 */
package unnamed;

import com.mitara.notes.utils.DebugLog;

public class NoteRange {

    public int start = -1;
    public int length = 0;

    /**
     * "3, 5" gives start 3, length 5, and text with no comma keeps -1 and 0. On a bad number the
     * fields already parsed stay, so "4,x" gives start 4, length 0.
     */
    public static NoteRange parse(final String txt) {
        NoteRange nr = new NoteRange();
        String[] sp = txt.split(",");
        if (sp != null) {
            try {
                if (sp.length > 1) {
                    nr.start = Integer.parseInt(sp[0].trim());
                    nr.length = Integer.parseInt(sp[1].trim());
                }
            } catch (NumberFormatException ex) {
                DebugLog.logMessage("NoteRange value exception:" + ex.toString() + " source:" + txt);
            }
        }
        return nr;
    }

    @Override
    public String toString() {
        return "" + start + "," + length;
    }

    @Override
    public int hashCode() {
        // Joins the digits without a separator, so start 1, length 23 and start 12, length 3 share
        // a hash while staying unequal.
        return ("" + start + length).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NoteRange) {
            NoteRange target = (NoteRange) o;
            return target.start == start && target.length == length;
        }
        return super.equals(o);
    }
}
