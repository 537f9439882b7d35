/*
 * Maps parameter names to enum constants and back, with a linear lookup by key string.
 */
package unnamed;

public enum ParamKey {


    USER_ID("user_id");


    private final String key;

    ParamKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static ParamKey fromKey(String key) {
        for(ParamKey paramKey : values()) {
            if (paramKey.getKey().equals(key)) {
                return paramKey;
            }
        }
        // Reached for an unknown key or a null key, since equals on a stored key returns false for
        // null.
        return null;
    }
}
