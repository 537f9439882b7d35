/*
 * Shows FeedbackActivity's screen on a white window background and sets a fixed status bar color.
 */
package com.draberen.notet;

import android.os.Build;
import android.os.Bundle;

import com.draberen.feedbackhelper.FeedbackActivity;

public class RlsFeedbackActivity extends FeedbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // setStatusBarColor exists only from API 21, which is why the version check is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(1275068416);
        }
    }
}
