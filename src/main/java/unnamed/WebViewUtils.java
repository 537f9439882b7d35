/*
 * Static helpers for web views: reading one named value from the cookie string for a URL, removing
 * an element from a JSONArray across platform versions, flushing cookies through
 * CookieSyncManager, and comparing JSON values deeply. The cookie read and the sync catch and
 * print every error, so neither throws to callers.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewUtils {
    public static String getCookie(String url, String key) {
        String cookie = "";
        try {
            String rawCookie = null;
            // The cookie string is the result of ReflectHelper.invoke aimed at
            // CookieManager.getCookie with the url. If that result is not a String, the cast fails
            // and is caught, rawCookie stays null, and the method returns "".
            Object result = ReflectHelper.invoke(null, "CookieManager", "getCookie", new Object[]{url});
            try {
                rawCookie = (String) result;
            } catch (Throwable e) {
                // a non-string result is treated as no cookie
            }
            if(!TextUtils.isEmpty(rawCookie)) {
                // Example: raw "a=1; B= x=y" with key "b" matches the second part, because names
                // are trimmed and compared ignoring case, and " x=y" is returned. When nothing
                // matches, "" is returned.
                String[] cookies = rawCookie.split(";");
                for (String cookie1 : cookies) {
                    if (!TextUtils.isEmpty(cookie1)) {
                        // Splitting only at the first '=' keeps any '=' inside the value; the
                        // value keeps any leading space.
                        String[] kv = cookie1.split("=", 2);
                        if (kv.length >= 2) {
                            if(kv[0] != null && kv[0].trim().equalsIgnoreCase(key)) {
                                cookie = kv[1];
                                break;
                            }
                        }
                    }
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return cookie;
    }

    public static JSONArray removeJsonItem(JSONArray array, int index) throws JSONException {
        // From KitKat on, the element is removed in place and the same array is returned. Earlier
        // versions return a new array and leave the input untouched, so callers must always use
        // the return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            array.remove(index);
            return array;
        }

        // This check applies only to the copy path: an index outside 0..length-1 throws
        // IndexOutOfBoundsException.
        if (index < 0 || index > array.length() - 1) {
            throw new IndexOutOfBoundsException();
        }

        JSONArray newArray = new JSONArray();
        for(int i = 0; i < array.length(); i++) {
            if(i != index) {
                newArray.put(array.get(i));
            }
        }
        return newArray;
    }
    public static void syncCookies() {
        try {
            // Any error from sync is printed and ignored.
            CookieSyncManager.getInstance().sync();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较两个object是否相等，依赖于equals函数，用于复杂的json对象比较
     **/
    public static boolean jsonEquals(Object obj1, Object obj2) {
        if(obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Values of different classes never match, so an Integer 1 and a Long 1 compare unequal.
        // JSONObjects are compared deeply, and everything else by equals.
        if(obj1.getClass() != obj2.getClass()) {
            return false;
        }
        if(obj1 instanceof JSONObject) {
            return jsonEquals((JSONObject) obj1, (JSONObject) obj2);
        }
        return obj1.equals(obj2);
    }

    /**
     * 比较两个json对象是否相等
     **/
    public static boolean jsonEquals(JSONObject left, JSONObject right) {

        if (left == right) {
            return true;
        }

        if (left == null || right == null) {
            return false;
        }

        // Equal sizes, plus every left key being present on the right, means the two key sets are
        // equal, so walking the keys from the left alone is enough.
        if (left.length() != right.length()) {
            return false;
        }

        Iterator<String> keys = left.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object objLeft = left.opt(key);
            Object objRight = right.opt(key);

            // opt returns null only for an absent key, since a JSON null is stored as
            // JSONObject.NULL. A missing key or a class mismatch ends the comparison with false.
            if (objRight == null || objLeft.getClass() != objRight.getClass()) {
                return false;
            }

            // Nested objects are compared recursively, and any other value falls through to
            // equals.
            if (objLeft instanceof JSONObject) {
                if (!jsonEquals((JSONObject) objLeft, (JSONObject) objRight)) {
                    return false;
                }
                continue;
            }
            if (!objLeft.equals(objRight)) {
                return false;
            }
        }

        return true;
    }
}
