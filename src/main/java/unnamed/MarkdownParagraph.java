/*
 * Holds one parsed markdown line and derives everything about it on first use. getTag classifies
 * the label text into a ParagraphType, and getPaint picks text size and typeface from that type.
 * toString strips the type's markers from the key, and getTasks feeds that text and the paint into
 * a NotesLineParser. Each derived value is cached in a field, so later calls return the first
 * result even if inputs would now give another.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.NotesLine;
import com.mitara.notes.widget.NotesLineParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.MarkdownTypes.ParagraphType;

public class MarkdownParagraph {
    private MarkdownTypes.ParagraphType tag = null;
    private float textSize = 0;
    /**
     * -1 means not yet measured; getLabel fills it on its first call.
     */
    private float lineHeight = -1;
    /**
     * Filled once by getTasks while parser is still null; later calls return this same list.
     */
    private List<NotesLine> lines = new ArrayList<NotesLine>();
    private TaskQueue block;
    /**
     * rawText (the block key) is what toString strips markers from, while markdownText (the block
     * label) is what getTag classifies.
     */
    private String rawText;
    private String markdownText;
    private float baseTextSize = 0;
    private int textColor = 0;

    /**
     * Set by the constructor from the size arguments according to fromType; a fromType outside 0
     * to 7 leaves all three at 0.
     */
    private float titleBigSize = 0;
    private float bigTextSize = 0;
    private float middleTextSize = 0;
    private float smallTextSize = 0;

    private float listIndent = 0;
    private float quoteIndent = 0;

    private TextPaint paint;
    private TextPaint boldPaint;
    private NotesLineParser parser;

    /**
     * Display text built by the first toString call.
     */
    private String cachedText;

    /**
     * fromType maps heading levels onto the three size arguments. Types 0, 1, 2 and 4 use the
     * small size for every level, and 6 and 7 keep big, middle and small. Types 3 and 5 shift each
     * level down one step, so a big title gets the middle size and middle and small titles both
     * get the small size.
     */
    public MarkdownParagraph(TaskQueue block, float mTextSize, float mBaseTextSize, int mTextColor,
                             float mBigTextSize, float mMiddleTextSize, float mSmallTextSize, float mListIndent, float mQuoteIndent, int fromType) {
        this.block = block;
        rawText = block.getKey();
        markdownText = block.getLabel();
        textSize = mTextSize;
        baseTextSize = mBaseTextSize;
        textColor = mTextColor;

        // 预览的时候给bigTextSize，middleTextSize，smallTextSize赋值
        if(fromType == 0 || fromType == 1
                || fromType == 2 || fromType == 4) {
            bigTextSize = mSmallTextSize;
            middleTextSize = mSmallTextSize;
            smallTextSize = mSmallTextSize;
        } else if(fromType == 7){
            bigTextSize = mBigTextSize;
            middleTextSize = mMiddleTextSize;
            smallTextSize = mSmallTextSize;
        }else if(fromType == 3){
          bigTextSize = mMiddleTextSize;
          middleTextSize = mSmallTextSize;
          smallTextSize = mSmallTextSize;
        }else if(fromType == 5){
            bigTextSize = mMiddleTextSize;
            middleTextSize = mSmallTextSize;
            smallTextSize = mSmallTextSize;
        }else if(fromType == 6){
            bigTextSize = mBigTextSize;
            middleTextSize = mMiddleTextSize;
            smallTextSize = mSmallTextSize;
        }
        // 预览的时候给bigTextSize，middleTextSize，smallTextSize赋值结束

        listIndent = mListIndent;
        quoteIndent = mQuoteIndent;
    }

    /**
     * True when text begins with one of the three quoteList markers '>*', '>-' or '>+'. getTag
     * asks this only after setKey has failed.
     */
    private boolean setLabel(String text) {
        //check list quote
        return text.startsWith(ParagraphType.quoteListA.tagStrVal) ||
                text.startsWith(ParagraphType.quoteListB.tagStrVal) ||
                text.startsWith(ParagraphType.quoteListC.tagStrVal);
    }

    /**
     * True when text is a quote that opens with bold markup, '> **' or '>**', and another '**'
     * follows after it. For example '>**a**' gives true and '>**a' gives false.
     */
    private boolean setKey(String text) {
        //check blod quote
        if (text.startsWith("> **")) {
            return text.substring(4, text.length()).contains("**");
        } else if (text.startsWith(">**")) {
            return text.substring(3, text.length()).contains("**");
        }
        return false;
    }

    /**
     * Creates the parser once from the paragraph paint and a value reduced by listIndent for list
     * and numberList, or by quoteIndent for the three quote types. It then parses the display text
     * from toString() together with the block's tasks and stores the resulting lines.
     */
    public List<NotesLine> getTasks() {
        if (parser == null) {
            ParagraphType tag = getTag();
            if (tag == ParagraphType.list || tag == ParagraphType.numberList) {
                parser = new NotesLineParser(getPaint(), textSize - listIndent);
            } else if (tag == ParagraphType.quote || tag == ParagraphType.quoteList || tag == ParagraphType.quoteListSpace) {
                parser = new NotesLineParser(getPaint(), textSize - quoteIndent);
            } else {
                parser = new NotesLineParser(getPaint(), textSize);
            }
            
            // offset defaults to the count of marker characters the tag strips at the start; list,
            // quoteList, quoteListSpace and blod pass 0 instead.
            int offset = tag.sLen;
            if (tag == ParagraphType.list || tag == ParagraphType.quoteList || tag == ParagraphType.quoteListSpace || tag == ParagraphType.blod) {
                offset = 0;
            } 
            lines.addAll(parser.parse(offset, toString(), 0,block.getTasks()));
        }
        return lines;
    }

    /**
     * Returns the paint's line height as descent minus top, measured once; top is negative, so top
     * -30 and descent 8 give 38.
     */
    public float getLabel() {
        if (lineHeight == -1) {
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            lineHeight = fm.descent - fm.top;
        }
        return lineHeight;
    }

    public String getPlainText() {
        return markdownText;
    }

    public String getKey() {
        return rawText;
    }

    /**
     * Classifies markdownText once and caches it. Order matters: ordered lists come first, then
     * centred and head-centred titles, plain center, lists, centerBold, blod, the quote forms, and
     * last the plain headings. Spaced forms are tested before trimmed ones, so '### a' becomes
     * smallTitle (strip 4) rather than smallTitleTrim (strip 3). smallTitleTrim comes before
     * bigTitleTrim, since '###a' also starts with '#'. Text matching nothing is noMarkdown.
     */
    public ParagraphType getTag() {
        if (tag == null) {
            String r = getPlainText();
            if (NoteTextUtils.isOrderedListItem(r)){
                tag = ParagraphType.numberList;
            } else
            if (r.startsWith(ParagraphType.centerSmallTitleS.tagStrVal) &&
                    r.endsWith(ParagraphType.centerSmallTitleE.tagStrVal)) {
                tag = ParagraphType.centerSmallTitle;
            } else if (r.startsWith(ParagraphType.centerMiddleTitleS.tagStrVal) &&
                    r.endsWith(ParagraphType.centerMiddleTitleE.tagStrVal)) {
                tag = ParagraphType.centerMiddleTitle;
            } else if (r.startsWith(ParagraphType.centerBigTitleS.tagStrVal) &&
                    r.endsWith(ParagraphType.centerBigTitleE.tagStrVal)) {
                tag = ParagraphType.centerBigTitle;
            } else if (r.startsWith(ParagraphType.centerSmallTitleSTrim.tagStrVal) &&
                    r.endsWith(ParagraphType.centerSmallTitleETrim.tagStrVal)) {
                tag = ParagraphType.centerSmallTitleTrim;
            } else if (r.startsWith(ParagraphType.centerMiddleTitleSTrim.tagStrVal) &&
                    r.endsWith(ParagraphType.centerMiddleTitleETrim.tagStrVal)) {
                tag = ParagraphType.centerMiddleTitleTrim;
            } else if (r.startsWith(ParagraphType.centerBigTitleSTrim.tagStrVal) &&
                    r.endsWith(ParagraphType.centerBigTitleETrim.tagStrVal)) {
                tag = ParagraphType.centerBigTitleTrim;
            } else if (r.startsWith(ParagraphType.headCenterBigS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterBigE.tagStrVal)) {
                tag = ParagraphType.headCenterBig;
            } else if (r.startsWith(ParagraphType.headCenterMiddleS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterMiddleE.tagStrVal)) {
                tag = ParagraphType.headCenterMiddle;
            } else if (r.startsWith(ParagraphType.headCenterSmallS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterSmallE.tagStrVal)) {
                tag = ParagraphType.headCenterSmall;
            } else if (r.startsWith(ParagraphType.headCenterBigTrimS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterBigTrimE.tagStrVal)) {
                tag = ParagraphType.headCenterBigTrim;
            } else if (r.startsWith(ParagraphType.headCenterMiddleTrimS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterMiddleTrimE.tagStrVal)) {
                tag = ParagraphType.headCenterMiddleTrim;
            } else if (r.startsWith(ParagraphType.headCenterSmallTrimS.tagStrVal) &&
                    r.endsWith(ParagraphType.headCenterSmallTrimE.tagStrVal)) {
                tag = ParagraphType.headCenterSmallTrim;
            } else if (r.startsWith(ParagraphType.centerS.tagStrVal) && r.endsWith
                    (ParagraphType.centerE.tagStrVal)) {
                tag = ParagraphType.center;
            } else if (r.startsWith(ParagraphType.listA.tagStrVal)
                    || r.startsWith(ParagraphType.listB.tagStrVal)
                    || r.startsWith(ParagraphType.listC.tagStrVal)
                    ) {
                tag = ParagraphType.list;
            } else if (r.length() > ParagraphType.centerBoldStart.tagStrVal.length() + ParagraphType.centerBoldEnd.tagStrVal.length() &&
                    r.startsWith(ParagraphType.centerBoldStart.tagStrVal) &&
                    r.endsWith(ParagraphType.centerBoldEnd.tagStrVal) && !r.substring(2, r.length() - 2).contains("**")) {
                tag = ParagraphType.centerBold;
            } else if (NoteTextUtils.isBoldMarkup(r)) {
                tag = ParagraphType.blod;
            } else if (setKey(r)) {
                tag = ParagraphType.quote;
            } else if (setLabel(r)) {
                tag = ParagraphType.quoteList;
            } else if (r.startsWith(ParagraphType.quoteListAA.tagStrVal)
                    || r.startsWith(ParagraphType.quoteListBB.tagStrVal)
                    || r.startsWith(ParagraphType.quoteListCC.tagStrVal)) {
                tag = ParagraphType.quoteListSpace;
            } else if (r.startsWith(ParagraphType.quote.tagStrVal)) {
                tag = ParagraphType.quote;
            } else if (r.startsWith(ParagraphType.smallTitle.tagStrVal)) {
                tag = ParagraphType.smallTitle;
            } else if (r.startsWith(ParagraphType.middleTitle.tagStrVal)) {
                tag = ParagraphType.middleTitle;
            } else if (r.startsWith(ParagraphType.bigTitle.tagStrVal)) {
                tag = ParagraphType.bigTitle;
            } else if (r.startsWith(ParagraphType.smallTitleTrim.tagStrVal)) {
                tag = ParagraphType.smallTitleTrim;
            } else if (r.startsWith(ParagraphType.middleTitleTrim.tagStrVal)) {
                tag = ParagraphType.middleTitleTrim;
            } else if (r.startsWith(ParagraphType.bigTitleTrim.tagStrVal)) {
                tag = ParagraphType.bigTitleTrim;
            } else {
                tag = ParagraphType.noMarkdown;
            }
        }
        return tag;
    }

    /**
     * Copies the regular paint on first use, so it shares that paint's size and colour with a bold
     * typeface; later changes to paint are not carried over.
     */
    public Paint getBoldPaint() {
        if (boldPaint == null) {
            boldPaint = new TextPaint(getPaint());
            Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            boldPaint.setTypeface(font);
        }
        return boldPaint;
    }

    /**
     * Built once from textColor and the tag. Each heading group gets the size for its level in a
     * normal typeface, and blod gets baseTextSize in bold. noMarkdown, center and all other types
     * get baseTextSize.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new TextPaint();
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            Typeface font;
            ParagraphType type = getTag();

            switch (type) {
                case noMarkdown:
                    paint.setTextSize(baseTextSize);
                    break;
                case smallTitle:
                case smallTitleTrim:
                case headCenterSmall:
                case headCenterSmallTrim:
                case centerSmallTitle:
                case centerSmallTitleTrim:
                    paint.setTextSize(smallTextSize);
                    font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    paint.setTypeface(font);
                    break;

                case middleTitle:
                case middleTitleTrim:
                case headCenterMiddle:
                case headCenterMiddleTrim:
                case centerMiddleTitle:
                case centerMiddleTitleTrim:
                    paint.setTextSize(middleTextSize);
                    font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    paint.setTypeface(font);
                    break;

                case bigTitle:
                case bigTitleTrim:
                case headCenterBig:
                case headCenterBigTrim:
                case centerBigTitle:
                case centerBigTitleTrim:
                    paint.setTextSize(bigTextSize);
                    font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    paint.setTypeface(font);
                    break;

                case blod:
                    paint.setTextSize(baseTextSize);
                    font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    paint.setTypeface(font);
                    break;
                case center:
                    paint.setTextSize(baseTextSize);
                    font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    paint.setTypeface(font);
                    break;
                default:
                    paint.setTextSize(baseTextSize);
                    break;
            }
        }
        return paint;
    }

    /**
     * Derives the display text from rawText and caches it. blod returns the key unchanged,
     * centerBold drops one character from each end, and every other type drops sLen characters at
     * the start and eLen at the end. For example smallTitle on '### Hi' gives 'Hi', and center on
     * '[x]' plus a newline gives 'x'. rawText must be at least sLen+eLen long, or subSequence
     * throws.
     */
    @Override
    public String toString() {
        // 把md显示转成预览显示
        if (cachedText == null) {
            ParagraphType type = getTag();

            String result;
            String r = getKey();
            if (type == ParagraphType.blod) {
                result = r;
            } else if (type == ParagraphType.centerBold) {
                result = r.subSequence(1, r.length() - 1).toString();
            } else {
                result = r.subSequence(type.sLen, r.length() - type.eLen).toString();
            }
            cachedText = result;
        }
        return cachedText;
    }
}
