/*
 * Finishes itself half a second after creation through a Handler created with the activity on the
 * main thread, and shows no layout of its own.
 */
package com.mitara.notes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SecureEmptyActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }
}
