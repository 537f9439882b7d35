package com.ss.android.agilelogger;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the native file logger's config (com.ss.android.agilelogger, no public artifact).
 */
public final class ALogConfig {
    final File dir;
    final int maxDirSize;
    final boolean offloadMainThreadWrite;

    ALogConfig(Builder b) {
        dir = new File(b.context.getFilesDir(), "alog");
        maxDirSize = b.maxDirSize;
        offloadMainThreadWrite = b.offload;
    }

    public static final class Builder {
        private final Context context;
        private int maxDirSize = 20 * 1024 * 1024;
        private boolean offload;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxDirSize(int bytes) {
            maxDirSize = bytes;
            return this;
        }

        public Builder setOffloadMainThreadWrite(boolean offload) {
            this.offload = offload;
            return this;
        }

        public ALogConfig build() {
            return new ALogConfig(this);
        }
    }
}
