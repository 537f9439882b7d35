/*
 * feedbackDir is computed at class load from FeedbackUploaderHolder's context, so that holder
 * needs a context before this class is first used.
 */
package com.bytedance.os.feedback.upload.utils;

import com.bytedance.os.feedback.upload.FeedbackUploaderHolder;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class FeedbackConfig {
    public static final String feedbackDir = FeedbackUploaderHolder.getInstance().getContext().getFilesDir().getAbsolutePath() + "/feedback";
    private static final String TAG = "O000000o";
    private static CookieStore cookieStore = new BasicCookieStore();
}
