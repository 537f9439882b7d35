/*
 * Feedback screen that forces a white window background and, on Lollipop and newer, a
 * semi-transparent black status bar, on top of the parent's setup.
 */
package com.draberen.notes;

import android.os.Build;
import android.os.Bundle;

import com.draberen.feedbackhelper.FeedbackActivity;

public class RlsFeedbackActivity extends FeedbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x4c000000);
        }
    }
}
