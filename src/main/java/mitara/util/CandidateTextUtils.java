/*
 * Groups text helpers for an input-method candidate list. It offers character tests for CJK
 * ideographs, ASCII letters, surrogate pairs and many punctuation ranges, plus a network check. A
 * blocking HTTP call posts the text and a chosen span as JSON, and parseCandidates turns the reply
 * into a string array. isPunctuationChar fans out to the smaller package-private range checks, and
 * isAllPunctuation applies it to every char. The shared static punctuation tables drive
 * getPunctuationVariants, which picks a replacement list by the kind of mark it is given.
 */
package mitara.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandidateTextUtils {

    /**
     * Filled once by the static block below; both stay 0 if the window manager call throws.
     */
    private static int screenWidth;
    private static int screenHeight;

    static {
        // Gets the window service straight from the service manager, so no Context is needed when
        // the class loads.
        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager
                .checkService(Context.WINDOW_SERVICE));
        Point point = new Point();
        try {
            // Asks for the initial size of display 0; this class stores the values once and never
            // refreshes them.
            windowManager.getInitialDisplaySize(0, point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (RemoteException e) {
            Log.e("Boom: ", "load screen pixels failed ! ");
        }
    }

    /**
     * Full list returned for a single sentence mark and for the two-char ellipsis or dash. It is
     * the sentencePunctuations entries followed by every bracket or quote in three forms: the
     * pair, the opener and the closer, in bracketPairs order.
     */
    public static final String[] punctuations = { "，", "。", "？", "！", ".", "／", "、", "：",
            "；", "……", "——", "…", "—", "．", ",", "·", "?", "!", "@", "\\", "/", ":", ";", "~",
            "`", "#", "%", "^", "&", "*", "_", "-", "+", "|", "ˇ", "｀", "＾", "←", "→", "﹁", "﹂",
            "￥", "＄", "￡", "￠", "¥", "$", "£", "€", "¢", "¿", "“”", "“", "”", "‘’", "‘", "’",
            "（）", "（", "）", "《》", "《", "》", "〈〉", "〈", "〉", "［］", "［", "］", "｛｝", "｛",
            "｝", "【】", "【", "】", "〖〗", "〖", "〗", "〔〕", "〔", "〕", "『』", "『", "』", "「」",
            "「", "」", "\"\"", "\"", "\"", "''", "'", "'", "()", "(", ")", "<>", "<", ">", "{}",
            "{", "}", "[]", "[", "]"};

    /**
     * Single marks that are not brackets; a one-char input found here maps to the whole
     * punctuations list. It holds 51 entries, which sets the sizes of the variant arrays built
     * below.
     */
    public static final String[] sentencePunctuations = { "，", "。", "？", "！", ".", "／", "、", "：",
            "；", "……", "——", "…", "—", "．", ",", "·", "?", "!", "@", "\\", "/", ":", ";", "~",
            "`", "#", "%", "^", "&", "*", "_", "-", "+", "|", "ˇ", "｀", "＾", "←", "→", "﹁", "﹂",
            "￥", "＄", "￡", "￠", "¥", "$", "£", "€", "¢", "¿"};

    /**
     * Opening and closing halves listed side by side; only membership is tested, so neither the
     * order nor the repeated straight quotes change any result.
     */
    public static final String[] pairedSymbols = { "“", "”", "‘", "’", "（", "）", "《", "》", "〈", "〉",
            "［", "］", "｛", "｝", "【", "】", "〖", "〗", "〔", "〕", "『", "』", "「", "」", "\"", "\"",
            "'", "'", "(", ")", "<", ">", "{", "}", "[", "]"};

    /**
     * Each entry is {pair, opener, closer}. getPunctuationVariants relies on index 0 being the
     * two-char pair, index 1 the opener and index 2 the closer.
     */
    public static final List<String[]> bracketPairs;

    /**
     * Two-char marks that are not brackets; like single sentence marks, they map to the full
     * punctuations list.
     */
    public static final String[] ellipsisDashes = { "……", "——" };

    static {
        // Filled in the same order as the bracket tail of punctuations, so both tables give
        // bracket variants in one order.
        bracketPairs = new ArrayList<>();
        bracketPairs.clear();
        bracketPairs.add(new String[] { "“”", "“", "”" });
        bracketPairs.add(new String[] { "‘’", "‘", "’" });
        bracketPairs.add(new String[] { "（）", "（", "）" });
        bracketPairs.add(new String[] { "《》", "《", "》" });
        bracketPairs.add(new String[] { "〈〉", "〈", "〉" });
        bracketPairs.add(new String[] { "［］", "［", "］" });
        bracketPairs.add(new String[] { "｛｝", "｛", "｝" });
        bracketPairs.add(new String[] { "【】", "【", "】" });
        bracketPairs.add(new String[] { "〖〗", "〖", "〗" });
        bracketPairs.add(new String[] { "〔〕", "〔", "〕" });
        bracketPairs.add(new String[] { "『』", "『", "』" });
        bracketPairs.add(new String[] { "「」", "「", "」" });
        bracketPairs.add(new String[] { "\"\"", "\"", "\"" });
        bracketPairs.add(new String[] { "''", "'", "'" });
        bracketPairs.add(new String[] { "()", "(", ")" });
        bracketPairs.add(new String[] { "<>", "<", ">" });
        bracketPairs.add(new String[] { "{}", "{", "}" });
        bracketPairs.add(new String[] { "[]", "[", "]" });
    }

    /**
     * Returns true only when a Context is given and the connectivity service reports an active
     * network that is available; a null context or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context){
        if (context != null) {
            ConnectivityManager mgrConn=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo=mgrConn.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /** 判断单字符是否汉字。 **/
    public static boolean isCjkIdeograph(char c) {
        // Matches by block identity against the unified ideographs, the compatibility ideographs
        // and the listed extensions. Kana and CJK punctuation sit in other blocks and give false.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B;
    }

    /** True when the text is not empty and every char is an ASCII letter a-z or A-Z. */
    public static boolean isAsciiLetters(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text counts as special when it is made only of surrogate pairs such as emoji, holds any CJK
     * ideograph, or is the single smiley char. An empty string counts as all surrogate pairs, so
     * it returns false here.
     */
    public static boolean isNotSpecialText(String text){
        if (isAllSurrogatePairs(text) || containsCjkIdeograph(text) || isSmileyFace(text)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the char at offset is a low surrogate (U+DC00 to U+DFFF) and the char before it is
     * a high surrogate (U+D800 to U+DBFF), so offset is the second half of a pair. Null text or an
     * offset past either end gives false.
     */
    public static boolean isLowSurrogateAt(String text, int offset) {
        if (text == null || offset < 0 || offset >= text.length()) {
            return false;
        }
        if (text.charAt(offset) >= 0xdc00 && text.charAt(offset) <= 0xdfff
                && text.charAt(offset - 1) >= 0xd800 && text.charAt(offset - 1) <= 0xdbff) {
            return true;
        }

        return false;
    }

    /**
     * Does network I/O on the calling thread, so on Android it must be called off the main thread.
     * Returns null for empty text, a non-200 status, a timeout, any other failure, or a reply that
     * parseCandidates cannot read.
     */
    public static String[] fetchCandidates(String text, int[] cursorPos) {
        if (TextUtils.isEmpty(text)) return null;
        JSONObject json = new JSONObject();

        BufferedInputStream input = null;
        ByteArrayOutputStream out = null;
        try {
            // The request is one JSON object holding the text, an encoding name and a one-element
            // pos array that marks the span to edit.
            json.put("src", text);
            json.put("encode", "utf-8");
            JSONArray posArray = new JSONArray();
            JSONObject posObj = new JSONObject();
            // The span comes from cursorPos only when the array has at least two entries and a
            // positive count. For "你好世界" with {1, 2}, pos is [{"begin":1,"cnt":2}]. With {0, 0} or
            // a one-element array it falls back to the whole text: begin 0, cnt 4.
            if (cursorPos.length >= 2 && cursorPos[1] > 0) {
                posObj.put("begin", cursorPos[0]);
                posObj.put("cnt", cursorPos[1]);
                posArray.put(0, posObj);
            } else {
                posObj.put("begin", 0);
                posObj.put("cnt", text.length());
                posArray.put(0, posObj);
            }
            json.put("pos", posArray);
            String reqStr = json.toString();
            URL url = new URL(
                    "http://se.ime.sogou.com/edit_phrase.php?h=YOUR_API_KEY&v=0.1&ip=10.10.0.1&app=YOUR_APP_ID&type=edit_phrase");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Short limits of 1000 ms to connect and 500 ms to read mean a slow server ends in
            // SocketTimeoutException and a null result rather than a long wait.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(500);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            // Content-Length is set from the byte count, not the char count, so each CJK char adds
            // three bytes.
            byte[] data = reqStr.getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            // getResponseCode completes the request and waits for the status; any status other
            // than 200 skips the read and falls through to null.
            int res = conn.getResponseCode();

            if (res == HttpURLConnection.HTTP_OK) {
                input = new BufferedInputStream(conn.getInputStream());
                out = new ByteArrayOutputStream();
                int byteread = 0;
                byte[] buffer = new byte[1024];
                // Reads the whole body in 1 KB chunks until end of stream, then decodes it with
                // the default charset and parses it as a single JSON object.
                while ((byteread = input.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                    out.flush();
                }
                JSONObject responseData = new JSONObject(out.toString());
                return parseCandidates(responseData);
            }
        } catch(SocketTimeoutException se) {
            Log.e("Candidate Log: ", "connect timeout");
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("Candidate Log: ", "connect error");
        }finally {
            // Closes the read streams on every path, and ignores close errors so they cannot
            // replace the value already returned.
            try {
                if(input != null)
                    input.close();
                if(out != null )
                    out.close();
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Expects a reply shaped like {"ret":[{"cand":["a","b"]}]} and reads only the first element of
     * ret. A missing key, an empty ret or a value of the wrong type raises JSONException and gives
     * null. An empty cand array gives an empty array, not null.
     */
    public static String[] parseCandidates(JSONObject data) {
        try {
            String[] candidates;
            JSONArray ret = data.getJSONArray("ret");
            JSONObject retObj = ret.getJSONObject(0);
            JSONArray candArray = retObj.getJSONArray("cand");
            candidates = new String[candArray.length()];
            for (int i = 0; i < candArray.length(); i++) {
                candidates[i] = candArray.getString(i);
            }
            return candidates;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Candidate Log: ", "found no candidate !");
        }
        return null;
    }

    /**
     * 判断是否标点。
     *
     * @param c 需要判断的目标字符。
     *
     * <p>只能判断 Unicode 内置范围内的字符，对 PUA 内的字符返回 false。
     *
     * @see #isSymbolChar(char)
     */
    public static boolean isPunctuationChar(char c) {
        // Each test returns on its first hit, and together they form one OR. Reordering them
        // changes only how many tests run, not the result.
        if (isCjkSymbolChar(c)) return true;    // 与日文相关的标点符号。
        if (isAsciiPunctuation(c)) return true; // ASCII 中的标点符号。

        if ('‐' <= c && c <= '\u2017') return true;  // 下划线与分隔线。hyphen (‐) U+2010 ~ double low line U+2017
        if ('†' <= c && c <= '‧') return true;  // 星号与分隔点。dagger (†) U+2020 ~ hyphenation point (‧) U+2027
        if ('⬀' <= c && c <= '⯿') return true; // 其他图形符号。

        // fullwidth number sign (＃) ~ fullwidth ampersand (＆)
        if ('＃' <= c && c <= '＆') return true;
        // left parenthesis (（) ~ plus sign (＋)
        if ('（' <= c && c <= '＋') return true;

        if (c == '－' || c == '／') return true;           // fullwidth hyphen-minus (－), fullwidth slash (／)

        if ('＜' <= c && c <= '＞') return true; // less-than sign (＜) ~ 　greater-than sign (＞)
        if (c == '＠' || c == '･') return true;   // commercial at (＠) (･)

        if ('［' <= c && c <= '｀') return true;  // left square bracket (［) ~ fullwidth grave accent (｀)
        if ('｛' <= c && c <= '｠') return true;  // 括号标点，及成对括号。left curly bracket (｛) ~ right white parenthesis (｠)

        if (c == '｢' || c == '｣') return true;             // 兼容日文引号
        if (c == ' ' || c == '　') return true;              // 半角空格 与 全角空格。

        if (isCjkPunctuationMark(c)) return true;   // 中日韩文版的标点符号。
        if (isHalfWidthPunctuation(c)) return true; // 半角标点符号。

        if ('‘' <= c && c <= '‟') return true;               // quotation marks U+2018 ~ U+201F

        if (c == '！' || c == '＂' || c == '＇' || c == '，'
                || c == '：' || c == '；' || c == '？') return true; // 全角形式的半角标点。
        if (c == '｡') return true;                          // 半角句号。
        if (c == '\uFF0E') return true;                     // 全角句点。
        if (c == '･') return true;                          // 半角中间断字符。

        if (isSymbolChar(c)) return true; // 符号。

        return false;
    }

    /**
     * 判断 bmp 内与日文相关的标点符号。
     */
    static boolean isCjkSymbolChar(char c) {
        if ('〄' <= c && c <= '〜') return true; // U+3004 ~ U+301C
        if ('〠' <= c && c <= '〿') return true; // U+3020 ~ U+303F

        return false;
    }

    /**
     * 判断字符串中是否包含汉字
     */
    public static boolean containsCjkIdeograph(String text) {
        // Scans from the end and stops at the first ideograph; one hit anywhere is enough, and an
        // empty string gives false.
        for (int i = text.length() - 1; i >= 0; --i) {
            if (isCjkIdeograph(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断 bmp 内的符号。
     *
     * <p>因为比较少见，放在判定条件的后面处理。
     */
    public static boolean isSymbolChar(char c) {
        if (c == '\u02C7') return true; // caron ˇ

        if (c == '\u2190') return true; // 单线箭头 左 ←
        if (c == '\u2192') return true; // 单线箭头 右 →

        if (c == '\uFE41') return true; // vertical left corner bracket
        if (c == '\uFE42') return true; // vertical right corner bracket

        if (c == '\uFFE0') return true; // fullwidth cent
        if (c == '\uFFE5') return true; // fullwidth yen
        if (c == '\uFFE1') return true; // fullwidth pound (UK)
        if (c == '\u20AC') return true; // euro
        if (c == '\u00A3') return true; // pound (UK)
        if (c == '\u00BF') return true; // inverted question mark
        if (c == '\u00A5') return true; // Yen currency sign
        if (c == '\u00B7') return true; // middle dot
        if (c == '\u00A2') return true; // cent

        return false;
    }

    /**
     * True when the text has even length and every two-char chunk is a high surrogate followed by
     * a low one. U+1F600, stored as D83D DE00, passes. "a" plus that emoji has odd length and
     * fails at once. An empty string passes because the loop never runs.
     */
    public static boolean isAllSurrogatePairs(String text) {
        if (text == null || text.length() % 2 != 0) {
            return false;
        }

        for (int i = 0; i < text.length() - 1; i += 2) {
            // Giving isLowSurrogateAt a two-char chunk with offset 1 makes it test chunk[1] and
            // chunk[0]. Pairs are therefore checked only on even boundaries.
            if (!isLowSurrogateAt(text.substring(i, i + 2), 1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断 ascii 码中的标点符号。
     */
    static boolean isAsciiPunctuation(char c) {
        if (c == '@') return true;    // commercial at U+0040

        if ('#' <= c && c <= '&')     // number sign (#) U+0023 ~ ampersand (&) U+0026
            return true;

        if ('(' <= c && c <= '+')     // left parenthesis U+0028 ~ plus sign (+) U+002B
            return true;

        if (c == '-' || c == '/')     // hyphen-minus ( - ) U+002D, slash ( / ) U+002F
            return true;

        if ('<' <= c && c <= '>')     // less-than sign (<) ~ greater-than sign (>)
            return true;

        if ('[' <= c && c <= '`')     // left square bracket ([) ~ grave accent (`)
            return true;

        if ('{' <= c && c <= '~')     // left curly bracket ({) ~ tilde (~)
            return true;

        return false;
    }

    /**
     * Matches only a one-char string holding U+263A.
     */
    public static boolean isSmileyFace(String text){
        return  text != null && text.length() == 1 && text.charAt(0) == '☺';
    }

    /**
     * 判断半角标点符号。
     * <p>右侧须给出全角编码对应的符号。
     */
    static boolean isHalfWidthPunctuation(char c) {
        if ('!' <= c && c <= '"'  // 半角感叹号（！）及双引号（“）
            || c == '\'' || c == ',' || c == '.' || c == ':' || c == ';' || c == '?') // 半角单引号（‘）及其他
                return true;

        return false;
    }

    /**
     * 判断输入字符串是否是全标点
     */
    public static boolean isAllPunctuation(String text) {
        if (TextUtils.isEmpty(text)) { // 空字符串不算全标点
            return false;
        }
        char[] arr = text.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            // One char that is not punctuation ends the scan with false: "，。!" passes, while "，a"
            // fails at its second char.
            if (!isPunctuationChar(arr[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断中日韩文版的标点符号。
     */
    static boolean isCjkPunctuationMark(char c) {
        if ('、' <= c && c <= '〃' // 中文版的标点符号（、。〃）
                || '〝' <= c && c <= '〟') // 中文版拓展。（〝〞〟）
            return true;

        return false;
    }

    /**
     * 返回标点符号的变体。
     */
    public static String[] getPunctuationVariants(String punctuation) {
        // Picks the list by input length and kind. A one-char sentence mark gives punctuations. A
        // one-char bracket or quote gives its partner and its pair first, then all bracket forms
        // and the sentence marks. A two-char pair gives all bracket forms and sentence marks. A
        // two-char ellipsis or dash gives punctuations. Anything else gives null. punctuations is
        // returned as the same array, so callers must not write into it.
        if (TextUtils.isEmpty(punctuation)) return null;
        boolean found = false;
        String variants[] = null;
        if (punctuation.length() == 1) {
            for (int i = 0; i < sentencePunctuations.length; i++) {
                if (sentencePunctuations[i].equals(punctuation)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                variants = punctuations;
            } else {
                found = false;
                for (int i = 0; i < pairedSymbols.length; i++) {
                    if (pairedSymbols[i].equals(punctuation)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    int pairIndex = -1;
                    String[] pairs = new String[3];
                    // The outer loop does not stop on a match, so the last pair holding the char
                    // wins. For a straight quote both halves are the same char, and the inner
                    // break keeps index 1.
                    for (String[] pair : bracketPairs) {
                        for (int i = 0; i < pair.length; i++) {
                            if (pair[i].equals(punctuation)) {
                                pairIndex = i;
                                pairs = pair;
                                break;
                            }
                        }
                    }
                    // pairIndex stays -1 only when the char is in pairedSymbols but in no
                    // bracketPairs entry; variants then stays null.
                    if (pairIndex >= 0) {
                        // Two slots hold the partner and the pair, three hold each bracket entry
                        // and one holds each sentence mark. With 18 entries and 51 marks that is 2
                        // + 54 + 51 = 107.
                        variants = new String[2 + bracketPairs.size() * 3 + sentencePunctuations.length];
                        int count = 0;
                        // An opener puts its closer first and a closer its opener. For "（" the
                        // list starts "）", "（）", then "“”", "“", "”" and so on.
                        if (pairIndex == 1) {
                            variants[0] = pairs[2];
                            variants[1] = pairs[0];
                            count = 2;
                        } else if (pairIndex == 2) {
                            variants[0] = pairs[1];
                            variants[1] = pairs[0];
                            count = 2;
                        } else {
                            variants[0] = pairs[0];
                            count = 1;
                        }
                        for (String[] pair :  bracketPairs) {
                            for (int i = 0 ; i < pair.length; i++) {
                                variants[count] = pair[i];
                                count++;
                            }
                        }
                        for (int i = 0; i < sentencePunctuations.length; i++) {
                            // Single "…" and "—" are written in their doubled forms, so "……" and
                            // "——" each appear twice in the tail: once from the table and once
                            // from this swap.
                            if ("…".equals(sentencePunctuations[i])) {
                                variants[count] = "……";
                                count++;
                            } else if ("—".equals(sentencePunctuations[i])) {
                                variants[count] = "——";
                                count++;
                            } else {
                                variants[count] = sentencePunctuations[i];
                                count++;
                            }
                        }
                    }
                }
            }
        } else if (punctuation.length() == 2) {
            // Only index 0 is compared, so a two-char string matches here only as a whole pair
            // such as "（）".
            for (String[] pair :  bracketPairs) {
                if (pair[0].equals(punctuation)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // Same layout as the one-char bracket case without the two leading slots: 54 + 51
                // = 105 entries, starting with "“”", "“", "”".
                variants = new String[bracketPairs.size() * 3 + sentencePunctuations.length];
                int count= 0;
                for (String[] pair: bracketPairs) {
                    for (int i = 0; i < pair.length; i++) {
                        variants[count] = pair[i];
                        count++;
                    }
                }
                for (int i = 0; i < sentencePunctuations.length; i++) {
                    if ("…".equals(sentencePunctuations[i])) {
                        variants[count] = "……";
                        count++;
                    } else if ("—".equals(sentencePunctuations[i])) {
                        variants[count] = "——";
                        count++;
                    } else {
                        variants[count] = sentencePunctuations[i];
                        count++;
                    }
                }
            } else {
                // Two-char strings that are neither pairs nor in ellipsisDashes, and any input of
                // three or more chars, leave variants null.
                for (int i = 0; i <  ellipsisDashes.length; i++) {
                    if (ellipsisDashes[i].equals(punctuation)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    variants = punctuations;
                }
            }
        }
        return variants;
    }
}
