/*
 * Edits Android Spannable text in place: link spans, bold spans and search highlight spans. Bold
 * styling is handled as NoteRange lists. collectBoldRanges reads the bold StyleSpans,
 * NotesHelper.mergeSegments combines the lists, and setBoldRanges clears every bold span and
 * writes one span per range. applyBoldRanges, setBold and appendWithSpans therefore all rebuild
 * the bold spans of the text from scratch. Search highlights are ForegroundColorSpans told apart
 * only by the search_highlight_color resource. Links added by replaceUrlSpans are marked as
 * MyURLSpan.
 */
package com.mitara.notes.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.mitara.notes.MyURLSpan;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.NoteRange;

public class SpanUtils {

    /**
     * Null or empty text is returned as given. Otherwise Linkify adds its spans, and each one is
     * swapped for a MyURLSpan on the same range.
     */
    public static Spannable replaceUrlSpans(Spannable text, Context context) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Linkify.addLinks(text, Linkify.ALL);
        int end = text.length();
        for (URLSpan span : text.getSpans(0, end, URLSpan.class)) {
            String url = span.getURL();
            // A whole "tel:" URL outside 11 to 19 characters loses its link. The scheme takes four
            // characters, so 7 to 15 must follow it; "tel:12345" has 9 characters and is dropped.
            if (url != null && "tel".equals(Uri.parse(url).getScheme())
                    && (url.length() > 19 || url.length() < 11)) {
                text.removeSpan(span);
                continue;
            }
            URLSpan myUrlSpan = new MyURLSpan(url,context);
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            // Inclusive on both ends, so text typed at either edge becomes part of the link.
            text.setSpan(myUrlSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return text;
    }

    /**
     * Spans overlapping [start, end) are clipped to it and shifted left by start, and the same
     * span objects are set on dest with their flags. For example, a span at [2,8) copied with the
     * window [5,10) lands at [0,3) in dest.
     */
    public static void copySpans(Spannable src, int start, int end, Spannable dest) {
        Object spans[] = src.getSpans(start, end, Object.class);
        for (Object span : spans) {
            int t_start = src.getSpanStart(span);
            int t_end = src.getSpanEnd(span);
            int flags = src.getSpanFlags(span);

            if (t_start < start) {
                t_start = start;
            }
            if (t_end > end) {
                t_end = end;
            }

            dest.setSpan(span, t_start - start, t_end - start, flags);
        }
    }

    public static List<NoteRange> getBoldRanges(Spannable text) {
        return collectBoldRanges(text, true);
    }

    /**
     * Zero-length bold spans are skipped, and a range the list already contains is not added
     * again. With mergeAdjacent false the raw list is returned, and callers such as
     * applyBoldRanges combine it themselves.
     */
    private static List<NoteRange> collectBoldRanges(Spannable text, boolean mergeAdjacent) {
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        List<NoteRange> ret = new ArrayList<NoteRange>();
        for (StyleSpan span : spans) {
            if (span.getStyle() == Typeface.BOLD) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                NoteRange range = new NoteRange();
                range.start = start;
                range.length = end - start;
                if (range.length > 0 && !ret.contains(range)) {
                    ret.add(range);
                }
            }
        }
        if (mergeAdjacent) {
            ret = NotesHelper.mergeSegments(ret);
        }
        return ret;
    }

    /**
     * Builds a one-range list and goes through the same rebuild as applyBoldRanges.
     */
    public static void setBold(Spannable text, int start, int end) {
        List<NoteRange> ranges = new ArrayList<NoteRange>();
        NoteRange range = new NoteRange();
        range.start = start;
        range.length = end - start;
        ranges.add(range);
        applyBoldRanges(text, ranges);
    }

    public static void applyBoldRanges(Spannable text, List<NoteRange> ranges) {
        // The existing bold ranges are read before setBoldRanges clears the bold spans, so the old
        // and new styling survive together.
        List<NoteRange> oldRanges = collectBoldRanges(text, false);
        oldRanges.addAll(ranges);
        setBoldRanges(text, NotesHelper.mergeSegments(oldRanges));
    }

    public static void appendWithSpans(SpannableStringBuilder builder, Spannable orig) {
        // Ranges read from orig are shifted by the builder's old length: with 10 characters
        // already there, a bold [2,5) in orig becomes [12,15). applyBoldRanges then rewrites all
        // of the builder's bold spans.
        List<NoteRange> ranges = collectBoldRanges(orig, false);
        int originalLength = builder.length();
        for (NoteRange range : ranges) {
            range.start += originalLength;
        }
        builder.append(orig);
        applyBoldRanges(builder, ranges);
    }

    /**
     * The search is literal, through Pattern.quote, and case-insensitive over the whole text.
     * Bounds out of range fall back to 0 and the text length. Returns true once any match ending
     * at or after startPos has been highlighted.
     */
    public static boolean highlightSearchText(Spannable corresponding, int startPos, int endPos,
            String searchString, Context context) {
        boolean found = false;
        if (corresponding == null || searchString == null || context == null) {
            return found;
        }
        if (startPos < 0 || startPos > corresponding.length()) {
            startPos = 0;
        }
        if (endPos < 0 || endPos > corresponding.length()) {
            endPos = corresponding.length();
        }
        Pattern pattern = Pattern.compile(Pattern.quote(searchString),
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(corresponding.toString());
        int pos;
        while (matcher.find()) {
            // A new span is made for each match because one span object can cover only one range.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
                    .getResources().getColor(
                    R.color.search_highlight_color));
            pos = matcher.end();
            // Matches are clipped to [startPos, endPos]. With the window [5,20], a match at [3,7)
            // is colored [5,7), one at [18,23) is colored [18,20), and one ending before 5 is
            // skipped. An empty search string matches at every offset and gives zero-length spans.
            if (pos < startPos) {
                continue;
            } else if (pos >= startPos && pos <= endPos) {
                pos = matcher.end();
                int pos2 = matcher.start() < startPos ? startPos : matcher.start();
                corresponding.setSpan(colorSpan, pos2, pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (pos > endPos) {
                pos = matcher.start() > endPos ? endPos : matcher.start();
                int pos2 = endPos;
                corresponding.setSpan(colorSpan, pos, pos2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            found = true;
        }
        return found;
    }

    public static boolean highlightSearchText(Spannable corresponding,
            String searchString, Context context) {
        if (corresponding == null || searchString == null || context == null) {
            return false;
        }
        return highlightSearchText(corresponding, 0, corresponding.length(), searchString, context);
    }

    /**
     * Each bold span found in the range is removed, and the parts outside the range are added back
     * as new spans. For example, removing [4,6) from a bold [2,10) leaves [2,4) and [6,10).
     */
    public static void removeBoldSpans(Spannable text, int start, int end) {
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                int s = text.getSpanStart(span);
                int e = text.getSpanEnd(span);
                text.removeSpan(span);
                if (s < start) {
                    // With MARK_MARK on the left piece and POINT_POINT on the right, text typed
                    // into the cleared gap at either edge does not pick up bold.
                    text.setSpan(new StyleSpan(Typeface.BOLD), s, start, Spanned.SPAN_MARK_MARK);
                }
                if (end < e) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), end, e, Spanned.SPAN_POINT_POINT);
                }
            }
        }
    }

    /**
     * Ranges partly outside the text are clamped and ranges wholly outside it are skipped. Each
     * range becomes an INCLUSIVE_INCLUSIVE span, so typing at an edge extends the bold.
     */
    private static void setBoldRanges(Spannable text, List<NoteRange> ranges) {
        clearBoldSpans(text);

        for (NoteRange range : ranges) {
            int start = range.start;
            int end = range.start + range.length;
            if (start <= text.length()
                    && end >= 0
                    && start <= end) {
                start = start < 0 ? 0 : start;
                end = end > text.length() ? text.length() : end;

                text.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    public static void clearBoldSpans(Spannable text) {
        removeBoldSpans(text, 0, text.length());
    }

    /**
     * Only MyURLSpan instances are removed and plain URLSpans stay; the result tells whether any
     * span was removed.
     */
    public static boolean removeUrlSpans(Spannable text) {
        boolean sth_removed = false;
        for (MyURLSpan span : text.getSpans(0, text.length(), MyURLSpan.class)) {
            text.removeSpan(span);
            sth_removed = true;
        }
        return sth_removed;
    }

    /**
     * Removes bold spans of zero length; null text is ignored.
     */
    public static void removeEmptyBoldSpans(Spannable text) {
        if (text == null) {
            return;
        }
        int end = text.length();
        for (StyleSpan span : text.getSpans(0, end, StyleSpan.class)) {
            if ((span.getStyle() == Typeface.BOLD)
                    && (text.getSpanStart(span) == text.getSpanEnd(span))) {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Every ForegroundColorSpan whose color equals the highlight resource is removed, whether or
     * not highlightSearchText set it.
     */
    public static boolean removeHighlightSpans(Spannable text) {
        int highlightedColor = NotesApplication.getAppContext().getResources()
                .getColor(R.color.search_highlight_color);
        int end = text.length();
        ForegroundColorSpan[] spans = text.getSpans(0, end, ForegroundColorSpan.class);
        boolean ret = false;
        if (spans != null && spans.length > 0) {
            for (ForegroundColorSpan span : spans) {
                if (span.getForegroundColor() == highlightedColor) {
                    text.removeSpan(span);
                    ret = true;
                }
            }
        }
        return ret;
    }
}
