/*
 * Classifies characters and code points for text handling: opening and closing punctuation from
 * fixed tables, colons, newlines, CJK Unicode blocks, a fixed Han range, the Tibetan block and
 * ASCII letters, plus a Paint-based width measure. Each char test has a code-point twin that
 * converts through Character.toChars. The punctuation, colon and newline twins return false for
 * supplementary code points that need two chars, while the Han, Tibetan, Latin, space and
 * letter-or-digit twins test only the first char. isPunctuationOrSpace combines ending
 * punctuation, whitespace and the Han range.
 */
package com.mitara.notes.utils;

import android.graphics.Paint;

public class CharacterUtils {


    /**
     * Looked up by linear scan in isStartPunctuation, so any char added here is reported as
     * opening punctuation.
     */
    private final static char[] OPENING_PUNCTUATION = {
            '(', '[', '{', 0x2018, // LEFT SINGLE QUOTATION MARK
            0x201C, // LEFT DOUBLE QUOTATION MARK
            0x3008, // LEFT ANGLE BRACKET
            0x300A, // LEFT DOUBLE ANGLE BRACKET
            0x300C, // LEFT CORNER BRACKET
            0x300E, // LEFT WHITE CORNER BRACKET
            0x3010, // LEFT BLACK LENTICULAR BRACKET
            0x3014, // LEFT TORTOISE SHELL BRACKET
            0x3016, // LEFT WHITE LENTICULAR BRACKET
            0xFF08, // FULLWIDTH LEFT PARENTHESIS
            0xFF3B, // FULLWIDTH LEFT SQUARE BRACKET
            0xFF5B, // FULLWIDTH LEFT CURLY BRACKET
            0xFFE1, // FULLWIDTH POUND SIGN
            0xFFE5, // FULLWIDTH YEN SIGN
    };

    /**
     * Read by isEndPunctuation and, through it, by isPunctuationOrSpace, so entries here change
     * both; the plain colon is not listed, while the full-width colon is.
     */
    private final static char[] ENDING_PUNCTUATION = {
            '%', ')', ']', '}', 0x2019, // RIGHT SINGLE QUOTATION MARK
            0x201D, // RIGHT DOUBLE QUOTATION MARK
            0x3009, // RIGHT ANGLE BRACKET
            0x300B, // RIGHT DOUBLE ANGLE BRACKET 
            0x300D, // RIGHT CORNER BRACKET 
            0x300F, // RIGHT WHITE CORNER BRACKET 
            0x3011, // RIGHT BLACK LENTICULAR BRACKET 
            0x3015, // RIGHT TORTOISE SHELL BRACKET 
            0x3017, // RIGHT WHITE LENTICULAR BRACKET
            0xFF09, // FULLWIDTH RIGHT PARENTHESIS 
            0xFF3D, // FULLWIDTH RIGHT SQUARE BRACKET 
            0xFF5D, // FULLWIDTH RIGHT CURLY BRACKET 
            ',',
            0xFF0C, // FULLWIDTH COMMA 
            '.',
            0x3002, // IDEOGRAPHIC FULL STOP 
            '?',
            '!',
            0xFF1F, // FULLWIDTH QUESTION MARK 
            0xFF01, // FULLWIDTH EXCLAMATION MARK 
            ';',
            0xFF1B, // FULLWIDTH SEMICOLON 
            0xFF1A, // FULLWIDTH COLON 
            0x3001, // IDEOGRAPHIC COMMA 
            0x0F0B, // TIBETAN MARK BSKUNG NYI ZLA
    };

    /**
     * Holds only the ASCII colon; the full-width colon is classed as ending punctuation instead.
     */
    private final static char[] COLON_CHARS = {
            ':'
    };
    private final static char[] TIBETAN_PUNCTUATION = {
            0x0F0D, 0x0F0B
    };

    /**
     * Starts from the font's line height, descent minus ascent, since ascent is negative; only a
     * single-char code point for which isPrintable returns false is measured as an actual glyph
     * advance through getTextWidths.
     */
    public static float measureCharWidth(Paint paint, int codePoint) {
        float charWidth;
        charWidth = paint.descent() - paint.ascent();
        if ((getCharCount(codePoint) == 1) && !isPrintable(codePoint)) {
            String text = String.valueOf(Character.toChars(codePoint));
            float[] widths = new float[1];
            paint.getTextWidths(text, widths);
            charWidth = widths[0];
        }
        return charWidth;
    }

    public static boolean isColon(char c) {
        for (int i = 0; i < COLON_CHARS.length; i++) {
            if (c == COLON_CHARS[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the text of the code point and checks it for either of two Tibetan code units; a
     * supplementary code point becomes two surrogates and never matches.
     */
    public static boolean isTibetanPunctuation(int codePoint) {
        String text = new String(Character.toChars(codePoint));
        return text.contains("\u0f0d") || text.contains("\u0f0b");
    }

    /**
     * Besides ideographs this accepts general punctuation and the half-width and full-width forms
     * block, so curly quotes and full-width Latin letters count as CJK.
     */
    private static boolean isCjkBlock(Character.UnicodeBlock block) {
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION);
    }

    public static boolean isStartPunctuation(char c) {
        for (int i = 0; i < OPENING_PUNCTUATION.length; i++) {
            if (c == OPENING_PUNCTUATION[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Character.toChars throws IllegalArgumentException for an invalid code point; a valid
     * supplementary one yields two chars and returns false here.
     */
    public static boolean isColonCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        if (inChars == null || inChars.length > 1) {
            return false;
        }
        return isColon(inChars[0]);
    }

    public static boolean isNewline(char c) {
        return c == '\n';
    }

    public static boolean isEndPunctuationCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        NotesLog.logInfo("isEndPun", "inCodePoint len: " + inChars.length + String.valueOf(inChars));
        if (inChars == null || inChars.length > 1) {
            return false;
        }
        return isEndPunctuation(inChars[0]);
    }

    public static boolean isEndPunctuation(char c) {
        for (int i = 0; i < ENDING_PUNCTUATION.length; i++) {
            if (c == ENDING_PUNCTUATION[i]) {
                NotesLog.logInfo("isEndPun", "isEndPun" + true);
                return true;
            }
        }
        return false;
    }

    public static boolean isStartPunctuationCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        NotesLog.logInfo("isEndPun", "isStartPun: String: " + " " + String.valueOf(inChars));
        if (inChars == null || inChars.length > 1) {
            return false;
        }
        return isStartPunctuation(inChars[0]);
    }

    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return isCjkBlock(block);
    }

    public static boolean isNewlineCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        if (inChars == null || inChars.length > 1) {
            return false;
        }
        return isNewline(inChars[0]);
    }

    /**
     * Tests a fixed range of BMP Han ideographs, which is narrower than the CJK block checks, so
     * CJK punctuation is excluded.
     */
    public static boolean isHanzi(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static boolean isCjkCodePoint(int inCodePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(inCodePoint);
        return isCjkBlock(block);
    }

    public static boolean isTibetanChar(char c) {
        return c >= 0x0F00 && c <= 0x0FFF;
    }

    /**
     * Only the first char is tested, so a supplementary code point is judged by its high
     * surrogate, which lies outside the Han range and gives false.
     */
    public static boolean isHanziCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        return isHanzi(inChars[0]);
    }

    public static boolean isLatinLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static boolean isTibetanCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        return isTibetanChar(inChars[0]);
    }

    public static int getCharCount(int codePoint) {
        return Character.charCount(codePoint);
    }

    /**
     * Letters are ASCII only, but Character.isDigit accepts any Unicode decimal digit, such as
     * full-width digits.
     */
    public static boolean isLetterOrDigit(char c) {
        return isLatinLetter(c) || Character.isDigit(c);
    }

    public static boolean isPrintable(int ch) {
        int type = ch;
        return type != 0x0000 &&
                type != 0x0009 &&    // CONTROL
                type != 0x000A &&    // CONTROL
                type != 0x000D &&    // CONTROL
                !(ch >= 0x0020 && ch <= 0xD7FF) &&
                !(ch >= 0xE000 && ch <= 0xFFFD) &&
                !(ch >= 0x10000 && ch <= 0x10FFFF);
    }

    /**
     * True for closing punctuation, any Java whitespace or a Han character; opening punctuation is
     * not included. Example: '.', a tab or a Han ideograph give true, while '(' and 'a' give
     * false. Each call logs its three partial results.
     */
    public static boolean isPunctuationOrSpace(int inCodePoint) {
        boolean isEndPun = isEndPunctuationCodePoint(inCodePoint);
        boolean isWS = Character.isWhitespace(inCodePoint);
        boolean isHZ = isHanziCodePoint(inCodePoint);
        NotesLog.logInfo("CharacterUtils", "isEndPun:" + isEndPun + "  isWS:" + isWS + "   isHZ:" + isHZ);
        return isEndPun || isWS || isHZ;
    }

    public static boolean isLatinLetterCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        return isLatinLetter(inChars[0]);
    }

    /**
     * Matches only the ASCII space, unlike isPunctuationOrSpace, which uses Character.isWhitespace
     * and so also accepts tabs and newlines.
     */
    public static boolean isSpace(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        return inChars[0] == ' ';
    }

    public static boolean isLetterOrDigitCodePoint(int inCodePoint) {
        char[] inChars = Character.toChars(inCodePoint);
        return isLetterOrDigit(inChars[0]);
    }
}
