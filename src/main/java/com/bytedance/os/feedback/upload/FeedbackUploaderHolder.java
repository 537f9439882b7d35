/*
 * Lazily creates and returns the one FeedbackAgent of the process.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;

/**
 * Holds the single feedback agent of the process (created on first use).
 */
public abstract class FeedbackUploaderHolder {
    protected static FeedbackUploaderHolder instance;

    /**
     * Synchronized so two threads arriving first at once cannot each create an agent.
     */
    public static synchronized FeedbackUploaderHolder getInstance() {
        if (instance == null) {
            instance = new FeedbackAgent();
        }
        return instance;
    }

    public abstract Context getContext();
}
