/*
 * Carries bridge settings built through the nested Builder, which is the only way to create an
 * instance because the constructor is private. Boxed flags may stay null inside, and the getters
 * turn null into false, so callers of the getters never see null. Each build gives a new object
 * with its own empty, mutable plugin list.
 */
package com.bytedance.sdk.bridge;

import android.content.Context;

import com.bytedance.sdk.bridge.api.BridgeHandler;
import com.bytedance.sdk.bridge.api.BridgePermissionChecker;

import java.util.ArrayList;

public class BridgeOptions {

    private Boolean debug;
    private String name;
    private Boolean logEnabled;
    private Boolean cacheEnabled;
    private boolean async;
    private Boolean retryEnabled;
    private BridgeHandler handler;
    private ArrayList<BridgeHandler> plugins;
    private Context context;
    private String host;
    private BridgePermissionChecker listener;

    private BridgeOptions(
            Boolean debug, String name, Boolean logEnabled, Boolean cacheEnabled, Boolean retryEnabled,
            BridgeHandler handler, boolean async, String host, Context context, BridgePermissionChecker listener) {
        this.debug = debug;
        this.name = name;
        this.logEnabled = logEnabled;
        this.cacheEnabled = cacheEnabled;
        this.retryEnabled = retryEnabled;
        this.handler = handler;
        this.context = context;
        this.host = host;
        this.async = async;
        // Starts empty on every instance; getPlugins returns this same list, so handlers are added
        // by mutating it.
        this.plugins = new ArrayList<>();
        this.listener = listener;
    }

    public Boolean getDebug() {
        // Null means the flag was never set or was set to null, and both read as false; for
        // example, a Builder with no setDebug call gives getDebug() == false.
        return debug == null ? false : debug;
    }

    public String getName() {
        return name;
    }

    public Boolean getLogEnabled() {
        return logEnabled == null ? false : logEnabled;
    }

    public Boolean getCacheEnabled() {
        return cacheEnabled == null ? false : cacheEnabled;
    }

    public boolean isAsync() {
        return async;
    }

    public Boolean getRetryEnabled() {
        return retryEnabled == null ? false : retryEnabled;
    }

    public BridgeHandler getHandler() {
        return handler;
    }

    /**
     * Returns the live list, not a copy, so additions made through it are seen by every later
     * caller.
     */
    public ArrayList<BridgeHandler> getPlugins() {
        return plugins;
    }

    public BridgePermissionChecker getListener() {
        return listener;
    }

    public static class Builder {

        private Boolean debug;
        private String name;
        /**
         * Unlike the other flags this starts as true, so logging is on unless setLogEnabled(false)
         * or setLogEnabled(null) is called; null then reads as false through getLogEnabled.
         */
        private Boolean logEnabled = true;
        private Boolean cacheEnabled;
        private Boolean retryEnabled;
        private BridgeHandler handler;
        /**
         * The Builder has no setter for async, host or listener, so build always passes false,
         * this default host and null for them.
         */
        private boolean async;
        private Context context;
        private String host = "https://api.example";
        private BridgePermissionChecker listener;

        @Deprecated
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDebug(Boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setLogEnabled(Boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setCacheEnabled(Boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setRetryEnabled(Boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public Builder setHandler(BridgeHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Each call creates a separate BridgeOptions from the current builder values, so a builder
         * can be changed and built again without affecting earlier results.
         */
        public BridgeOptions build() {
            return new BridgeOptions(debug, name, logEnabled, cacheEnabled, retryEnabled, handler, async, host, context, listener);
        }

    }

}
