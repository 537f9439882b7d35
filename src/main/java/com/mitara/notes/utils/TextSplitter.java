/*
 * Splits a string into fixed-size chunks, each with its start offset in the original; null text,
 * or a count of zero or less, gives an empty list.
 */
package com.mitara.notes.utils;

import java.util.ArrayList;

/** Cuts a text into consecutive segments of at most count characters. */
public class TextSplitter {
    public static class Segment {
        public final int start;
        public final String text;

        Segment(int start, String text) {
            this.start = start;
            this.text = text;
        }
    }

    public static ArrayList<Segment> split(String text, int count) {
        ArrayList<Segment> result = new ArrayList<>();
        if (text == null || count <= 0) {
            return result;
        }
        for (int i = 0; i < text.length(); i += count) {
            // Example: "abcdefg" with count 3 gives (0 "abc"), (3 "def"), (6 "g"); only the last
            // chunk may be shorter.
            result.add(new Segment(i, text.substring(i, Math.min(text.length(), i + count))));
        }
        return result;
    }
}
