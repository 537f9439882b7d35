/*
 * A value type for one entry of the letter bar: a label string plus a kind, built only through
 * three static factories that share one private constructor. Symbol entries also carry three
 * bitmaps indexed by the icon status constants, while plain and locale letters keep no bitmaps.
 */
package mitara.widget.letters;

import android.graphics.Bitmap;

public class LBLetter {

    public static final int TYPE_LETTER = 0;
    public static final int TYPE_LOCALE_LETTER = 1;
    public static final int TYPE_SYMBOL = 2;

    /**
     * These are the positions in a symbol's bitmap array for its normal, holder and touched
     * drawing states.
     */
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;


    private String letter;
    private Bitmap[] letterBitmaps;
    public static LBLetter POUND = LBLetter.fromLetter("#");
    private int type;

    private LBLetter(int type, String letter, Bitmap[] bitmaps) {
        this.type = type;
        this.letter = letter;
        if (type == TYPE_SYMBOL) {
            // A null array, or one with any length other than three, throws here, so drawing code
            // can index all three states without checking.
            if (bitmaps == null || bitmaps.length != 3)
                throw new IllegalStateException("symbol must have 3 bitmaps!");
            this.letterBitmaps = bitmaps;
        }
    }

    public String getLetter() {
        return letter;
    }

    public Bitmap[] getLetterBitmaps() {
        return letterBitmaps;
    }

    public int getType() {
        return type;
    }

    public static LBLetter fromLetter(String letter) {
        return new LBLetter(TYPE_LETTER, letter, null);
    }

    public static LBLetter fromLocaleLetter(String letter) {
        return new LBLetter(TYPE_LOCALE_LETTER, letter, null);
    }

    public static LBLetter fromSymbol(String letter, Bitmap[] letterBitmaps) {
        return new LBLetter(TYPE_SYMBOL, letter, letterBitmaps);
    }
}
