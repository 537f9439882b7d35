/*
 * Turns text that contains Chinese ideographs into uppercase pinyin using pinyin4j. Both methods
 * scan one char at a time. Each char in U+4E00 to U+9FA5 becomes its first listed reading, in
 * lowercase, without tone marks and with ü written as v; other chars pass through unchanged.
 * toPinyin keeps whole syllables, while toPinyinCompact keeps only the first letter of each item.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinConverter {
    public static String toPinyin(String text) {
        char[] arr = text.toCharArray();
        String[] pinTemp = new String[arr.length];

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        String pinyin = "";
        try {
            for (char c : arr) {
                // Each ideograph's syllable is followed by a space, while other chars are appended
                // directly. So "北京" becomes "BEI JING" and "A北" becomes "ABEI", and the final trim
                // drops the last space.
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    pinTemp = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    pinyin += pinTemp[0];
                    pinyin += " ";
                } else {
                    pinyin += Character.toString(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinyin.trim().toUpperCase();
    }

    public static String toPinyinCompact(String text) {
        char[] arr = text.toCharArray();
        String[] pinTemp = new String[arr.length];

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder pinyin = new StringBuilder();
        try {
            for (char c : arr) {
                String temp = "";
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    pinTemp = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    temp += pinTemp[0];
                } else {
                    temp += Character.toString(c);
                }
                char[] tchar = temp.toCharArray();
                // Other chars contribute themselves, so "北京ab" gives "BJAB"; an empty input
                // returns an empty string.
                char c0 = tchar[0];
                pinyin.append(c0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinyin.toString().toUpperCase();
    }
}
