/*
 * Turns country names into pinyin through the pinyin library, sharing one upper-case, toneless
 * format that is set up once before any call.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/** Pinyin of country names for the country picker: a sort key and the initials used in search. */
public class PinyinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static String pinyinOf(char c) {
        try {
            String[] p = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // Only the first reading of a character with several readings is used; null means no
            // pinyin, including when the library throws.
            return p != null && p.length > 0 ? p[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The full pinyin in upper case with a space around each syllable, as the picker's search splits
     * it (other characters upper-cased as they are), e.g. "ZHONG GUO".
     */
    public static String getSortPinyin(String name) {
        StringBuilder sb = new StringBuilder();
        boolean lastWasPinyin = false;
        // name must be non-null.
        for (char c : name.toCharArray()) {
            String p = pinyinOf(c);
            // A space goes before a pinyin syllable and after one, but runs of other characters
            // stay joined: "中AB国" gives "ZHONG AB GUO".
            if (sb.length() > 0 && (p != null || lastWasPinyin)) {
                sb.append(' ');
            }
            sb.append(p != null ? p : String.valueOf(Character.toUpperCase(c)));
            lastWasPinyin = p != null;
        }
        return sb.toString();
    }

    /** The first letter of every character's pinyin, e.g. "ZG". */
    public static String getSpell(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String p = pinyinOf(c);
            if (p != null) {
                sb.append(p.charAt(0));
            } else if (Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
