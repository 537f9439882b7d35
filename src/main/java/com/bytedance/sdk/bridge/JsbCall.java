/*
 * Describes one bridge call: the Builder collects the fields, and build copies them into a private
 * CallParams that the new JsbCall keeps.
 */
package com.bytedance.sdk.bridge;

public class JsbCall {

    public static class Builder {

        /**
         * The Builder has no setter for baseUrl, scope, secure or callback, so every built call
         * carries this URL, null scope and callback, and secure false.
         */
        private String baseUrl = "https://bridge.example/";

        private int type;
        private String scope;
        private String name;
        private boolean secure;
        private String callback;
        private String url;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public JsbCall build() {
            // A fresh CallParams per build means later setter calls on the builder do not change
            // calls that were already built.
            CallParams callParams = new CallParams();
            callParams.scope = this.scope;
            callParams.url = this.url;
            callParams.type = this.type;
            callParams.name = this.name;
            callParams.secure = this.secure;
            callParams.callback = this.callback;
            callParams.baseUrl = this.baseUrl;
            return new JsbCall(callParams);
        }
    }

    private CallParams params;

    private JsbCall(CallParams params) {
        this.params = params;
    }

    private static class CallParams {
        public int type;
        public String name;
        public String baseUrl;
        public String scope;
        public String url;

        public boolean secure;
        public String callback;
    }

}
