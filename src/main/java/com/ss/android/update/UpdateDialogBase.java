/*
 * Base dialog for the update prompt, with a background thread that reports download progress to
 * it. onCreate builds an untitled, centered window on a transparent background from
 * update_dialog_layout, binds its views and creates the handler. A ProgressThread polls
 * updateHelper every 1.5 seconds and posts message 1, carrying the downloaded and total counts,
 * which handleMsg turns into a percentage shown in place of the update button. When the download
 * ends it posts message 2, which reaches the subclass's onDownloadStopped. The thread uses handler
 * and updateHelper without null checks, and handler exists only after onCreate.
 */
package com.ss.android.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.common.utility.collection.WeakHandler;

public abstract class UpdateDialogBase extends Dialog implements WeakHandler.IHandler {
    protected UpdateController updateHelper;
    protected Handler handler;
    protected TextView titleText;
    protected TextView downloadedHint;
    protected TextView descriptionText;
    protected TextView laterButton;
    protected TextView updateButtonText;
    protected View backgroundView;
    protected View progressView;
    protected TextView progressText;
    protected TextView updatingText;
    protected View buttonLayout;
    protected View bindAppView;
    protected TextView hintText;
    protected String upgradePopTag = "upgrade_pop";
    protected boolean pending;

    UpdateDialogBase(Context context) {
        super(context);
    }

    private void onEndMessage() {
        onDownloadStopped();
    }

    /**
     * Runs when message 2 is handled, which the polling thread posts only when updateHelper stops
     * reporting a download and the thread was not cancelled.
     */
    abstract void onDownloadStopped();

    /**
     * Hides the update button and its background and shows the progress bar, the updating label
     * and the percentage, so the first progress message switches the dialog into download mode.
     */
    private void updateProgress(int received, int total) {
        updateButtonText.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        updatingText.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        // With received 300 and total 0 the text reads 5%. With 50 of 200 it reads 25%, because
        // the ratio is truncated. With 200 of 200 it reads 99%, because of the cap below. So the
        // text never shows 100% before message 2 arrives.
        int percent = 0;
        if (received > 0) {
            percent = 5;
        }
        if (total > 0) {
            percent = (int)(((float) received / (float) total) * 100);
            if (percent > 99) {
                percent = 99;
            }
        }
        progressText.setText(percent + "%");
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1 carries received in arg1 and total in arg2, message 2 marks the end, and any
        // other code is ignored.
        switch (msg.what) {
            case 1:
                updateProgress(msg.arg1, msg.arg2);
                break;
            case 2:
                onEndMessage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog_layout);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // Wrap-content size and center gravity keep the dialog as small as its layout, in the
        // middle of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Progress messages from ProgressThread reach handleMsg through this handler.
        handler = new WeakHandler(this);
        titleText = (TextView) findViewById(R.id.title_text);
        downloadedHint = (TextView) findViewById(R.id.downloaded_hint);
        descriptionText = (TextView) findViewById(R.id.description);
        buttonLayout = findViewById(R.id.update_btn_layout);
        backgroundView = findViewById(R.id.update_bg);
        progressView = findViewById(R.id.update_progress);
        updateButtonText = (TextView) findViewById(R.id.update_btn_text);
        progressText = (TextView) findViewById(R.id.update_progress_text);
        updatingText = (TextView) findViewById(R.id.updating_text);
        laterButton = (TextView) findViewById(R.id.later_btn);
        // The new flags start from updatingText's flags rather than the later button's own, with
        // underlining added.
        laterButton.setPaintFlags(updatingText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bindAppView = findViewById(R.id.bind_app_view);
        hintText = (TextView) findViewById(R.id.hint_text);
    }

    /**
     * Polls updateHelper until it reports no download in progress, or until cancelled becomes
     * true, and turns each poll into a message for the dialog.
     */
    class ProgressThread extends Thread {
        DownloadProgress p = new DownloadProgress();
        /**
         * Volatile so a value written by another thread is seen by the loop and by the final check
         * after it.
         */
        volatile boolean cancelled = false;

        @Override
        public void run() {
            while (true) {
                try {
                    // The wait comes before the first poll, so the first report arrives about 1.5
                    // seconds after start. An interrupt is swallowed and only cuts that wait
                    // short.
                    Thread.sleep(1500L);
                } catch (Exception e) {
                    // do nothing
                }

                // Once the controller reports no download in progress, the loop exits, and the
                // code after it sends message 2 unless cancelled.
                if (!updateHelper.isUpdating()) {
                    break;
                }

                // p is reused for every poll, and its two counts are copied into the message
                // straight away, so a message already queued keeps its own values.
                updateHelper.getProgress(p);
                Message msg = handler.obtainMessage(1);
                msg.arg1 = p.downloaded;
                msg.arg2 = p.total;

                // cancelled is checked under the thread's own lock right before sending, so once
                // it is true this loop sends no further progress message.
                synchronized (this) {
                    if (true == cancelled) break;
                    handler.sendMessage(msg);
                }
            }
            // A cancelled thread ends without message 2, so onDownloadStopped is not triggered for
            // it.
            if (!cancelled) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    class DownloadTask extends ProgressThread {
    }
}
