/*
 * Holds static chip metrics and a text paint loaded by initChipUtilsData. That method must run
 * before any width is requested, since getCandChipWidth measures with the static paint. Chip views
 * and BaseCandidateContent's row layout both take their widths from here, so their sizes agree.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.text.TextPaint;

import com.mitara.internal.R;

import mitara.util.CandidateTextUtils;

public class CandidateChipUtils {

    private static TextPaint sChipWordPaint;
    private static int sChipBaseWidth;
    private static int sChipMinWidth;
    private static int sChipEnglishBaseWidth;
    private static int sChipTextH;
    private static int sChipTextSize;
    private static int sCandidateTwoPuncPaddingLeft;
    private static int sCandidateSingleWordPaddingLeft;
    private static int sCandidatePuncCheckMarginRight;

    /**
     * Text starting with a space gets sChipMinWidth. Text that isNotSpecialText accepts gets its
     * measured width, but at least sChipEnglishBaseWidth. Other text gets sChipBaseWidth plus its
     * measured width, but at least sChipMinWidth. Example: with min 40 and base 20, a measured
     * width of 15 gives 40 and a measured width of 30 gives 50. cand must not be empty.
     */
    public static int getCandChipWidth(String cand) {
        if(!Character.isSpaceChar(cand.charAt(0))) {
            int width;
            if(CandidateTextUtils.isNotSpecialText(cand)) {
                width = Math.max(sChipEnglishBaseWidth, (int)sChipWordPaint.measureText(cand));
            } else {
                width = Math.max(sChipMinWidth, sChipBaseWidth + (int)sChipWordPaint.measureText(cand));
            }
            return width;
        } else {
                return sChipMinWidth;
        }
    }

    public static int getCandidatePuncCheckMarginRight(){
        return sCandidatePuncCheckMarginRight;
    }

    public static int getCandidateSingleWordPaddingLeft(){
        return sCandidateSingleWordPaddingLeft;
    }

    public static int getCandidateTwoPuncPaddingLeft(){
        return sCandidateTwoPuncPaddingLeft;
    }

    public static int getChipTextH() {
        return sChipTextH;
    }

    public static int getChipTextSize(){
        return sChipTextSize;
    }

    public static void initChipUtilsData(Context context){
        Resources res = context.getResources();
        sChipTextSize=res.getDimensionPixelSize(R.dimen.chip_text_size);
        // Uses the same row-height dimension as BaseCandidateContent and CandidateScrollView, so a
        // chip fills exactly one row.
        sChipTextH=res.getDimensionPixelSize(R.dimen.chip_row_height_edit);
        sChipEnglishBaseWidth=res.getDimensionPixelSize(R.dimen.english_word_base_width);
        sChipMinWidth = res.getDimensionPixelSize(R.dimen.edit_mode_min_width);
        sChipBaseWidth = res.getDimensionPixelSize(R.dimen.edit_mode_base_width);
        sCandidateTwoPuncPaddingLeft = res.getDimensionPixelSize(R.dimen.candidate_two_punc_padding_left);
        sCandidateSingleWordPaddingLeft = res.getDimensionPixelSize(R.dimen.candidate_single_word_padding_left);
        sCandidatePuncCheckMarginRight = res.getDimensionPixelSize(R.dimen.candidate_punc_check_margin_right);
        CompatibilityInfo compatibilityInfo = res.getCompatibilityInfo();
        sChipWordPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        sChipWordPaint.density = res.getDisplayMetrics().density;
        sChipWordPaint.setCompatibilityScaling(compatibilityInfo.applicationScale);
        sChipWordPaint.setTextSize(sChipTextSize);
        sChipWordPaint.setSubpixelText(true);
    }
}
