/*
 * Animates progress changes in 15 ms steps on one background looper thread shared by all
 * instances. setProgressSmooth either sets small jumps directly or has startSmoothProgress pack
 * the start, target, step size and step count into a SmoothData that is posted to the static
 * handler, which reposts it until the last step. The instance's target and original fields,
 * guarded by the monitor both sides lock, let a queued message detect that it is stale;
 * stopSmoothProgress clears them and removes pending messages.
 */
package mitara.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

public class SmoothSeekBar extends SeekBar {

    private static final String TAG = "SmoothSeekBar";
    private static final int TIME_INTERVAL_MS = 15;
    private static final int MSG_SET_SMOOTH_PROGRESS = 1;
    private static final SmoothSeekBarThread mSmoothThread = new SmoothSeekBarThread();
    /**
     * Assigned on the background thread after its looper is prepared, so it may still be null just
     * after class loading.
     */
    private static SmoothHandler mHandler;

    /**
     * Both are -1 while no animation runs.
     */
    private int mTargetProgress = -1;
    private int mOriginalProgress = -1;

    private SmoothData mSmoothData;

    static {
        mSmoothThread.start();
    }

    private static class SmoothSeekBarThread extends Thread {

        SmoothSeekBarThread() {
            super("SmoothSeekBarThread");
        }

        public void run() {
            Looper.prepare();
            mHandler = new SmoothHandler();
            Looper.loop();
        }
    }

    private static class SmoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_SMOOTH_PROGRESS:
                    setSmoothProgress(msg);
                break;
            }
        }

        private void setSmoothProgress(Message msg) {
            if (!(msg.obj instanceof SmoothData)) {
                return;
            }
            final SmoothData data = (SmoothData) msg.obj;
            data.mStepCount++;
            // Same monitor as the synchronized public methods, so a step never interleaves with
            // setProgress or setProgressSmooth.
            synchronized (data.mSeekBar) {
                // A message from a cancelled or replaced animation no longer matches the bar's
                // fields and is dropped.
                if (data.mTargetProgress != data.mSeekBar.getTargetProgress()
                        || data.mOriginalProgress != data.mSeekBar
                        .getOriginalProgress()) {
                    Log.w(TAG, "smoothing event was changed!");
                    return;
                }
                if (data.mStepCount < data.mStepMaxCount) {
                    // The bar should still show the previous step's value; anything else means
                    // progress was set elsewhere.
                    if (data.mSeekBar.getProgressOnly() != data.mOriginalProgress
                            + (int) (data.mStep * (data.mStepCount - 1))) {
                        Log.w(TAG, "progress changed by user, abort smoothing");
                        data.mSeekBar.stopSmoothProgress();
                        return;
                    }
                    data.mSeekBar.setProgressOnly(data.mOriginalProgress
                            + (int) (data.mStep * data.mStepCount));
                    data.mSeekBar.sendSmoothEvent(TIME_INTERVAL_MS);
                } else {
                    // The last step writes the exact target, since the truncated step may not sum
                    // to the distance.
                    data.mSeekBar.setProgressOnly(data.mTargetProgress);
                    data.mSeekBar.stopSmoothProgress();
                }
            }
        }
    }

    private void sendSmoothEvent(long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                MSG_SET_SMOOTH_PROGRESS, 0, 0, mSmoothData), delay);
    }

    private void stopSmoothProgress() {
        if (mSmoothData != null) {
            mTargetProgress = -1;
            mOriginalProgress = -1;
            mHandler.removeMessages(MSG_SET_SMOOTH_PROGRESS, mSmoothData);

            mSmoothData = null;
        }
    }

    private void startSmoothProgress(int targetProgress, int originalProgress) {
        mTargetProgress = targetProgress;
        mOriginalProgress = super.getProgress();

        final int distance = mTargetProgress - mOriginalProgress;
        // Duration grows with the jump's share of the range. With max 100, going from 0 to 50
        // gives 200*50/100+100 = 200 ms, 200/15 = 13 steps and an integer step of 50/13 = 3.
        // Progress then goes 3, 6, ... 36, and the thirteenth message sets 50. The 100 ms floor
        // keeps the step count at least 6.
        final int smoothTime = 200 * Math.abs(distance) / getMax() + 100;

        mSmoothData = new SmoothData();
        mSmoothData.mSeekBar = this;
        mSmoothData.mTargetProgress = mTargetProgress;
        mSmoothData.mOriginalProgress = mOriginalProgress;
        mSmoothData.mStepMaxCount = smoothTime / TIME_INTERVAL_MS;
        mSmoothData.mStep = distance / mSmoothData.mStepMaxCount;
        mSmoothData.mStepCount = 0;
        sendSmoothEvent(0);
    }

    private int getTargetProgress() {
        return mTargetProgress;
    }

    private int getOriginalProgress() {
        return mOriginalProgress;
    }

    private int getProgressOnly() {
        return super.getProgress();
    }

    private void setProgressOnly(int progress) {
        super.setProgress(progress);
    }

    private class SmoothData {

        private SmoothSeekBar mSeekBar;
        private int mOriginalProgress;
        private int mTargetProgress;
        private int mStepMaxCount;
        private int mStepCount;
        private float mStep;
    }

    public SmoothSeekBar(Context context) {
        this(context, null);
    }

    public SmoothSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SmoothSeekBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SmoothSeekBar(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public synchronized int getProgress() {
        // While animating, callers see the final value.
        if (mTargetProgress != -1) {
            return mTargetProgress;
        }
        return super.getProgress();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Setting the value already being animated to leaves the animation running.
        if (progress != mTargetProgress) {
            stopSmoothProgress();
            super.setProgress(progress);
        }
    }

    public synchronized void setProgressSmooth(int progress) {
        if (progress == mTargetProgress) {
            return;
        }
        stopSmoothProgress();
        // This is read after stopSmoothProgress has reset the target, so it is the real current
        // value.
        int offset = progress - getProgress();
        // With max 100 the limit is 5, so offsets from -4 to 4 skip the animation.
        int limit = getMax() / 20;
        // Small jumps, or no handler thread yet, are applied directly
        if ((offset < limit && offset > -limit) || mHandler == null) {
            super.setProgress(progress);
        } else {
            startSmoothProgress(progress, getProgress());
        }
    }
}
