/*
 * Template for a periodic job. Subclasses supply the interval, the retry delays, the attempt
 * itself and the hooks, while runOnce keeps the timing state: the time of the last success and the
 * count of consecutive failures. Callers call runOnce and schedule the next call after the
 * returned delay.
 */
package com.bytedance.bdinstall;

import org.json.JSONException;

/**
 * A job of the install SDK that runs again after an interval once it succeeded, and after growing
 * retry delays while it fails. runOnce does one due attempt and says when to run next.
 */
abstract class RetryTask {
    protected final InstallConfig config;
    private final String name;
    private long lastSuccess;
    private int failures;

    RetryTask(String name, InstallConfig config, long lastSuccess) {
        this.name = name;
        this.config = config;
        this.lastSuccess = lastSuccess;
    }

    protected abstract long getRegisterInterval();

    protected abstract long[] getRetryDelays();

    protected abstract boolean doRegister() throws JSONException;

    protected abstract void onRegisterError(int retryCount);

    protected abstract void markFirstRegister();

    protected abstract void setSyncEnabled(boolean result);

    protected abstract boolean needRetry();

    protected abstract String getTag();

    public abstract boolean isRecoverable();

    /**
     * Runs the job if it is due (never succeeded, or the interval since the last success passed)
     * and returns the delay in ms until the next run; -1 when a failed job is not retried.
     */
    final long runOnce() {
        long now = System.currentTimeMillis();
        // A lastSuccess of 0 means the job never succeeded, so it is due at once. For example,
        // with a 6h interval and a success 2h ago, the method returns 4h without running.
        long due = lastSuccess == 0L ? now : lastSuccess + getRegisterInterval();
        if (due > now) {
            return due - now;
        }
        boolean ok;
        try {
            ok = doRegister();
        } catch (JSONException | RuntimeException e) {
            Logger2.error(getTag() + " " + name + " failed", e);
            ok = false;
        }
        setSyncEnabled(ok);
        if (ok) {
            failures = 0;
            lastSuccess = now;
            markFirstRegister();
            return getRegisterInterval();
        }
        failures++;
        onRegisterError(failures);
        if (!needRetry()) {
            return -1L;
        }
        long[] delays = getRetryDelays();
        // The delay is chosen by failure count and stays at the last entry once failures exceed
        // the array. With delays {1s, 5s, 30s}, the fourth failure gives index min(4,3)-1 = 2, so
        // it waits 30s.
        return delays[Math.min(failures, delays.length) - 1];
    }
}
