/*
 * Persists a Weibo OAuth token in the "com_mitara_notes" preferences under four keys. saveToken
 * writes all four, loadToken reads them back with empty or zero defaults, hasToken looks only at
 * the refresh-token key, and clearToken removes all four. A null context makes each method do
 * nothing or return false or null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 本工具类用于保存和获取新浪微博授权Token.
 */
public class WeiboTokenStore {

    /**
     * 保存Token到本地储存空间.
     *
     * @param context 上下文
     * @param token 新浪微博授权Token对象
     */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (null == context || null == token) {
            return;
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        SharedPreferences prefer = context.getSharedPreferences("com_mitara_notes", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString("sina_weibo_uid", token.getUid());
        editor.putString("sina_weibo_access_token", token.getAccessToken());
        editor.putLong("sina_weibo_expires_in", token.getExpiresTime());
        editor.putString("sina_weibo_refresh_token", token.getRefreshToken());
        editor.commit();
    }

    /**
     * 判断本地是否已保存Token.
     *
     * @param context 上下文
     * @return 如果已保存，返回true，否则返回false
     */
    public static boolean hasToken(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefer = context.getSharedPreferences("com_mitara_notes", Context.MODE_APPEND);
        // Only the refresh-token key decides this; putString with a null value removes a key, so a
        // token saved without a refresh token reads as absent.
        return prefer.contains("sina_weibo_refresh_token");
    }

    /**
     * 获取新浪微博授权Token对象.<br />
     * 注：获得的Token可能已过期.
     *
     * @param context 上下文
     * @return 新浪微博授权Token对象，有可能为null
     */
    public static Oauth2AccessToken loadToken(Context context) {
        if (null == context) {
            return null;
        }
        // Any non-null context yields a new token, even when nothing was saved: strings come back
        // empty and the expiry 0.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences prefer = context.getSharedPreferences("com_mitara_notes", Context.MODE_APPEND);
        token.setUid(prefer.getString("sina_weibo_uid", ""));
        token.setAccessToken(prefer.getString("sina_weibo_access_token", ""));
        token.setExpiresTime(prefer.getLong("sina_weibo_expires_in", 0));
        token.setRefreshToken(prefer.getString("sina_weibo_refresh_token", ""));
        return token;
    }

    /**
     * 清除Token信息.
     *
     * @param context 上下文
     */
    public static void clearToken(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences prefer = context.getSharedPreferences("com_mitara_notes", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefer.edit();
        // These are the four keys saveToken writes, so hasToken is false afterwards.
        editor.remove("sina_weibo_access_token")
                .remove("sina_weibo_expires_in")
                .remove("sina_weibo_refresh_token")
                .remove("sina_weibo_uid");
        editor.commit();
    }

}
