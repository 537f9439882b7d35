package com.mitara.notes.widget;

import android.graphics.RectF;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;

import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.LinkUtils;
import com.mitara.notes.utils.LinkUtils.LinkInfo;

import java.util.ArrayList;

import unnamed.TaskItem;

/**
 * One laid-out text line, held as code points with per-char widths, plus the link, bold and
 * click-region data used to draw it.
 */
public class NotesLine {
    private static final float UNKNOW = 0.0f;
    private boolean mIsLongLine = false;
    private ArrayList<LinkInfo> mLinkSpecs = new ArrayList<LinkInfo>();
    private ArrayList<LinkSpecCodePoint> mLinkSpecsCodePoint = new ArrayList<LinkSpecCodePoint>();
    private RectF[] mClickSpanRectFs = null;
    private Spannable[] mSpannables = null;
    private ArrayList<TaskItem> mBoldSpecs = new ArrayList<TaskItem>();
    /**
     * Cached sum of charWidths. Zero means it is not computed yet, so a line whose widths really
     * sum to 0 is summed again on every call.
     */
    private float allCharwidth = 0f;

    public float[] charWidths;
    public int[] mLineCodePointContent = null;
    private String mLineStringContent = null;
    private char[] mLineCharsContent = null;

    public void addAllBoldSpec(ArrayList<TaskItem> specs) {
        mBoldSpecs.addAll(specs);
    }

    public void addBoldSpec(TaskItem spec) {
        mBoldSpecs.add(spec);
    }

    public void addLinkSpecs(LinkInfo linkSpec) {
        mLinkSpecs.add(linkSpec);
    }

    public ArrayList<TaskItem> getBoldSpecs() {
        return mBoldSpecs;
    }

    public ClickableSpan getClickableSpan(int index) {
        // index must be within mSpannables. The result is the first ClickableSpan at offset 0
        // after Linkify runs, so it throws if Linkify finds nothing there.
        if (mSpannables == null || mSpannables.length < 1) {
            return null;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(mSpannables[index]);
        // 15 combines the Linkify web, email, phone and map flags.
        Linkify.addLinks(spannable, 15);
        ClickableSpan[] clickableSpans = spannable.getSpans(0, 0, ClickableSpan.class);
        return clickableSpans[0];
    }

    public int getClickedSpanId(float x, float y) {
        if (mClickSpanRectFs == null) {
            return -1;
        }
        // The first rectangle containing the point wins; overlapping regions resolve to the lower
        // index.
        for (int index = 0; index < mClickSpanRectFs.length; ++index) {
            RectF clickRectF = mClickSpanRectFs[index];
            if (clickRectF.contains(x, y)) {
                return index;
            }
        }
        return -1;
    }
    public int getLineCharCount() {
        // This is the UTF-16 char count, not the code point count, and it differs for surrogate
        // pairs.
        return toString().length();
    }

    /**
     * Get the content of current line.
     *
     * @return The origin text content of current line.
     */
    public char[] getLineChars() {
        // Cached on first use; later changes made through setLineStringContent are not reflected.
        if (mLineCharsContent == null) {
            mLineCharsContent = toString().toCharArray();
        }
        return mLineCharsContent;
    }

    public int[] getLineCodePoints() {
        return mLineCodePointContent;
    }

    /**
     * To get the content of the line.
     */
    public String getLineStringContent() {
        return mLineStringContent;
    }

    /**
     * Get the total width of the line.
     *
     * @return The width of the line.
     */
    public float getLineWidth() {
        if (charWidths == null || charWidths.length == 0) {
            return 0f;
        }
        // The sum is cached after the first call, so charWidths must not be changed after the
        // width is first read.
        if (allCharwidth == 0) {
            for (float width : charWidths) {
                allCharwidth += width;
            }
        }
        return allCharwidth;
    }

    /**
     * Get the total width of the line, ignore the width of the blank characters
     * and newline character if you want.
     *
     * @param ignoreBlank Wether you want to ignore the width of the blank characters and
     *                    newline character or not.
     * @return The width of the line.
     */
    public float getLineWidth(boolean ignoreBlank) {
        if (charWidths == null || charWidths.length == 0) {
            return 0f;
        }
        if (mLineCodePointContent == null || mLineCodePointContent.length == 0) {
            return 0f;
        }
        float lineWidth = getLineWidth();

        if (ignoreBlank) {
            // If the last char is newline character, reduce the width that it
            // occupies.
            int lastIndex = mLineCodePointContent.length - 1;
            if (CharacterUtils.isNewlineCodePoint(mLineCodePointContent[lastIndex])) {
                // Assumes the last charWidths entry belongs to the last code point, i.e. one width
                // per code point.
                lineWidth -= charWidths[charWidths.length - 1];
            }
        }
        return lineWidth;
    }

    public ArrayList<LinkSpecCodePoint> getLinkSpecCodePoints() {
        mLinkSpecsCodePoint.clear();
        for (LinkInfo linkSpec : mLinkSpecs) {
            int start = linkSpec.start;
            int end = linkSpec.end;
            LinkSpecCodePoint linkSpecCodePoint = new LinkSpecCodePoint();
            // start is a char offset and is converted to a code point index. end is derived from
            // the char span length, so a link containing surrogate pairs ends too far.
            linkSpecCodePoint.startCodePoint = toString().codePointCount(0, start);
            linkSpecCodePoint.endCodePoint = linkSpecCodePoint.startCodePoint + (end - start);
            mLinkSpecsCodePoint.add(linkSpecCodePoint);
        }
        return mLinkSpecsCodePoint;
    }

    public ArrayList<LinkInfo> getLinkSpecs() {
        return mLinkSpecs;
    }

    public String getTextForSimpleDraw() {
        String content = toString();
        if (isEndWithReture()) {
            // Drops only the single trailing "\n" that isEndWithReture checks for.
            return content.substring(0, content.length() - 1);
        }
        return content;
    }

    public boolean hasLinkSpec() {
        return !mLinkSpecs.isEmpty();
    }

    /**
     * Wether the line's content is empty line.
     *
     * @return Ture if the line's content is empty else false.
     */
    public boolean isEmptyLine() {
        return TextUtils.isEmpty(toString().trim());
    }

    /**
     * Whether the line is end with new line character.
     *
     * @return True if it is end with new line character else false.
     */
    public boolean isEndWithReture() {
        return toString().endsWith("\n");
    }

    public boolean isLongLine() {
        return mIsLongLine;
    }

    public boolean isNeedAdjustStartX() {
        // Only long lines that start with a space need their start x adjusted.
        return isLongLine() && toString().startsWith(" ");
    }

    public boolean isNormalLine() {
        // A line with no bold specs is drawn by the normal path.
        return mBoldSpecs.isEmpty();
    }

    public void setClickSpanRectFs(RectF[] rects, Spannable[] spannables) {
        mSpannables = spannables;
        mClickSpanRectFs = rects;
    }

    public void setLineStringContent(String lineStringContent) {
        this.mLineStringContent = lineStringContent;
    }

    public void setLongLine(boolean isLongLine) {
        this.mIsLongLine = isLongLine;
    }

    @Override
    public String toString() {
        if (mLineStringContent == null) {
            // Requires mLineCodePointContent to be set when no string content was given, or this
            // throws.
            mLineStringContent = new String(mLineCodePointContent, 0, mLineCodePointContent.length);
        }
        return mLineStringContent;
    }

    public static class LinkSpecCodePoint {
        public int startCodePoint;
        public int endCodePoint;
    }
}
