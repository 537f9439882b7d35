/*
 * A single, lazily created manager that uses the Gson converter and no extra interceptor, obtained
 * through getInstance.
 */
package com.mitara.notes.retrofit;

public class SensitiveRetrofitManager extends RetrofitManager {
    private SensitiveRetrofitManager() {
        super("https://setting.example/");
    }

    public static SensitiveRetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SensitiveRetrofitManager INSTANCE = new SensitiveRetrofitManager();
    }
}
