/*
 * Turns a pending login, staged by setPendingLogin, into an AccountInfo2, and saves accounts and
 * sec uid updates off the main thread. setPendingLogin must run before buildAccountInfo.
 * buildAccountInfo reads the two static fields, fills a builder from the session according to the
 * login type, and then clears both fields. saveAccount and updateSecUid each wrap UserStore work
 * in a BackgroundTask2. Each reports a Result code to an optional callback on the main thread,
 * where zero means success.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.LogUtils2;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class AccountManager3 {

    /**
     * The staged login type and key are shared by setPendingLogin and buildAccountInfo; being
     * static, they hold only one pending login at a time.
     */
    private static Integer loginType;
    private static String accountKey;

    /**
     * Returns null when no login type is staged or when building throws; the exception is printed
     * and not rethrown.
     */
    public static AccountInfo2 buildAccountInfo(AccountSession session) {
        AccountInfo2 accountInfo = null;
        try {
            if (loginType != null) {
                long loginTime = new Date().getTime();
                AccountInfo2.Builder builder = new AccountInfo2.Builder().setTime(loginTime);
                if (session != null && session.getData() != null) {
                    builder.setAvatar(session.getAvatar());
                    builder.setPlatformId(session.getPlatformId());
                    // The data's avatar_url is set after the session's own avatar, so the builder
                    // receives the session avatar first and the JSON value second.
                    String name = session.getData().optString("screen_name");
                    String avatar = session.getData().optString("avatar_url");
                    builder.setName(name);
                    builder.setAvatar(avatar);
                    // Type 6 looks for the staged key inside the keys of the session's platform
                    // map.
                    if (loginType == 6) {
                        Map<String, AccountPlatform> platforms = session.getPlatforms();
                        if (platforms != null) {
                            Iterator<String> iter = platforms.keySet().iterator();
                            while (iter.hasNext()) {
                                String platformAccount = iter.next();
                                // A key matches if it contains the staged key. On a match the
                                // staged key becomes that full key, so later entries are tested
                                // against it, and each later match with a platform sets the
                                // nickname and avatar again.
                                if (platformAccount.contains(accountKey)) {
                                    accountKey = platformAccount;
                                    AccountPlatform platform = platforms.get(platformAccount);
                                    if (platform != null) {
                                        String nickname = platform.nickname;
                                        String platformAvatar = platform.avatar;
                                        builder.setPlatformAvatar(platformAvatar);
                                        builder.setNickname(nickname);
                                    }
                                }
                            }
                        }
                    } else if (loginType == 1) {
                        // Type 1 replaces the staged key with the session's loginKey instead of
                        // keeping the one passed to setPendingLogin.
                        accountKey = session.loginKey;
                        int countryCode = session.getCountryCode();
                        builder.setCountryCode(countryCode);
                    } else if (loginType == 2 || loginType == 3) {
                        int countryCode = session.getCountryCode();
                        // drop the "+<country code>" prefix from the key
                        if (!TextUtils.isEmpty(accountKey) && accountKey.startsWith("+")) {
                            // For example, country code 1 and key "+1555" give the prefix "+1",
                            // and the key becomes "555"; replace removes every occurrence, not
                            // only the leading one.
                            String key = "+" + countryCode;
                            accountKey = accountKey.replace(key, "");
                        }
                        builder.setCountryCode(countryCode);
                    }
                }
                // This is reached for any non-null login type, even with a null session, so the
                // record always carries the type and whatever key is staged.
                builder.setLoginType(loginType).setAccountKey(accountKey);
                accountInfo = builder.build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both fields are cleared on every path, including a null type and a caught exception, so
        // a staged login is used by one build only.
        loginType = null;
        accountKey = null;
        return accountInfo;
    }

    /**
     * Updates the stored sec uid for a platform uid in the background. On success it also
     * registers the new sec uid with the account service and reports code 0; otherwise it reports
     * -1 with a fixed message.
     */
    public static void updateSecUid(final Context context, final String platformUid, final String secUid, final SaveCallback callback) {
        BackgroundTask2<Result> task = new BackgroundTask2<Result>() {
            @Override
            protected Result doInBackground() {
                Result updateRes;
                boolean res = UserStore.getInstance().updateSecUid(platformUid, secUid);
                LogUtils2.d("SaveService", "updateSecUid res = " + res);
                if (res) {
                    AccountClient.getService(context).addUpdatedSecUid(secUid);
                    updateRes = new Result(0, null);
                } else {
                    updateRes = new Result(-1, "数据更新失败或者没有此数据");
                }
                return updateRes;
            }

            @Override
            protected void onResult(Result result) {
                // The callback is optional; without it the result is dropped.
                if (callback == null) {
                    return;
                }
                if (result.code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result.code, result.message);
                }
            }
        };
        task.execute();
    }

    public static void setPendingLogin(Integer type, String key) {
        loginType = type;
        accountKey = key;
    }

    /**
     * Returns without calling the callback when the app context is disabled or when the account's
     * login type is 7.
     */
    public static void saveAccount(final AccountInfo2 accountInfo, final LoginCallback callback) {
        if (!AppContext.getInstance().isEnabled()) {
            return;
        }
        if (accountInfo != null && accountInfo.getLoginType() == 7) {
            return;
        }
        BackgroundTask2<Result> task = new BackgroundTask2<Result>() {

            @Override
            protected Result doInBackground() {
                // A null account is reported as code -6 without touching the store.
                if (accountInfo == null) {
                    return new Result(-6, "登录数据为空");
                }
                final Result result = new Result(0, null);
                final int loginType = accountInfo.getLoginType();
                final String accountKey = accountInfo.getAccountKey();
                final long time = accountInfo.getTime();
                final UserStore userStore = UserStore.getInstance();
                // The store changes run inside userStore.execute. The callback fills in the shared
                // result object, which is returned once execute returns.
                userStore.execute(new TransactionCallback() {
                    @Override
                    public void execute() {
                        int count = userStore.getCount();
                        int maxCount = CacheLimits.getMaxCount();
                        // For example, with a limit of 10 and 12 stored accounts, the two oldest
                        // are removed and count becomes 10.
                        if (count > maxCount) {
                            int removeCount = count - maxCount;
                            // trim cached accounts down to the limit
                            for (int i = 0; i < removeCount; i++) {
                                userStore.removeOldest();
                            }
                            count = maxCount;
                        }
                        // An existing entry matching login type, key and time is updated;
                        // otherwise the account is inserted as new.
                        AccountInfo2 old = userStore.query(loginType, accountKey, time);
                        if (old != null) {
                            if (!userStore.update(accountInfo)) {
                                result.code = -1;
                                result.message = "数据更新失败或者没有此数据";
                            }
                        } else {
                            // At the limit, the oldest entry is removed before inserting, so a
                            // store with 10 of 10 entries removes one and then inserts one.
                            if (count == maxCount) {
                                userStore.removeOldest();
                                if (!userStore.insert(accountInfo)) {
                                    result.code = -2;
                                    result.message = "数据插入失败";
                                }
                            } else if (!userStore.insert(accountInfo)) {
                                result.code = -2;
                                result.message = "数据插入失败";
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                return result;
            }

            @Override
            protected void onResult(Result result) {
                if (callback == null) {
                    return;
                }
                if (result.code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result.code, result.message);
                }
            }
        };
        task.execute();
    }

    /**
     * Carries the outcome from doInBackground to onResult: code 0 for success, or -1, -2 or -6
     * with a message for a failure.
     */
    static class Result {
        public int code;
        public String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
