/*
 * Record of one login that can be filled only through its Builder; only the type, key, time and
 * name can be read back.
 */
package unnamed;

/**
 * One entry of the login history: how and as whom the user signed in, and when.
 */
public class AccountInfo2 {
    private int loginType;
    private String accountKey;
    /**
     * Stored as given to setTime; no unit is enforced here.
     */
    private long time;
    private String name;
    private String avatar;
    private long platformId;
    private String platformAvatar;
    private String nickname;
    private int countryCode;

    /**
     * Zero when setLoginType was never called.
     */
    public int getLoginType() {
        return loginType;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    /**
     * Any field whose setter is not called stays at its default, null for strings and zero for
     * numbers.
     */
    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still change the object
         * already handed out, and a second build returns that same object.
         */
        private final AccountInfo2 info = new AccountInfo2();

        public Builder setTime(long time) {
            info.time = time;
            return this;
        }

        public Builder setAvatar(String avatar) {
            info.avatar = avatar;
            return this;
        }

        public Builder setPlatformId(long platformId) {
            info.platformId = platformId;
            return this;
        }

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setPlatformAvatar(String platformAvatar) {
            info.platformAvatar = platformAvatar;
            return this;
        }

        public Builder setNickname(String nickname) {
            info.nickname = nickname;
            return this;
        }

        public Builder setCountryCode(int countryCode) {
            info.countryCode = countryCode;
            return this;
        }

        public Builder setLoginType(int loginType) {
            info.loginType = loginType;
            return this;
        }

        public Builder setAccountKey(String accountKey) {
            info.accountKey = accountKey;
            return this;
        }

        public AccountInfo2 build() {
            return info;
        }
    }
}
