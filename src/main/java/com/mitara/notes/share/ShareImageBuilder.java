/*
 * Renders a note's text into a fixed-width image file for sharing. generateShareImage inflates a
 * preview layout in a 480 dpi context and lets ImageGenerator fill it. It then blocks until the
 * generator's handler signals that images are loaded, or until ten seconds pass. After that it
 * measures the body at 1080 pixels wide, rejects it if it is taller than the configured line
 * limit, lays it out and writes it to a file. The handler and generateShareImage are linked only
 * through imageLock.
 */
package com.mitara.notes.share;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDbUtils;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesConstants;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.ImageGenerator;

import java.io.File;

public class ShareImageBuilder {
    private final static String TAG = "O0000O0o";

    private Context displayContext;
    private final Object imageLock = new Object();

    /**
     * Runs on the looper of the notes database handler rather than the caller's.
     * generateShareImage must therefore not be called on that looper's thread, or the notify could
     * only run after the wait has timed out. Message 1 is the generator's all-loaded signal.
     */
    private Handler mHandler = new Handler(NotesDbUtils.getHandler().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DebugLog.logDebug(TAG + "- all images are loaded");
                synchronized (imageLock) {
                    imageLock.notify();
                }
            }
        }
    };

    public ShareImageBuilder(Context context) {
        Configuration config = new Configuration();
        // Fixes the density at 480 dpi so the rendered image has the same pixel scale on every
        // device.
        config.densityDpi = 480;
        displayContext = context.createConfigurationContext(config);
    }

    private void measureView(View itemView) {
        // Width is forced to exactly 1080 pixels and height is left unspecified, so the
        // container's layout params and its content decide how tall it measures.
        final int width = View.MeasureSpec.makeMeasureSpec(1080,
                View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        itemView.measure(
                ViewGroup.getChildMeasureSpec(width, 0, lp.width),
                ViewGroup.getChildMeasureSpec(height, 0, lp.height));
    }

    public File generateShareImage(NotesData detail) {
        if (detail == null) {
            return null;
        }
        View rootView = View.inflate(displayContext, R.layout.share_picture_preview_layout, null);
        ViewGroup mRootContainer = (ViewGroup)rootView.findViewById(R.id.weibo_body_view);
        String content = detail.getDetail();
        if(!TextUtils.isEmpty(content)) {
            boolean isMarkdown = detail.getMarkdown() == 1;
            boolean isRtfMode = !TextUtils.isEmpty(detail.getRtfStyle());
            ImageGenerator ig = new ImageGenerator(mRootContainer, content, isMarkdown, isRtfMode, detail.getRtfStyle());
            ig.setMessageHandler(mHandler);
            ig.setContext(displayContext);
            ig.initRootView();
            // wait until the handler reports all images loaded, at most 10 seconds
            synchronized (imageLock) {
                try {
                    imageLock.wait(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            measureView(mRootContainer);
            int config_longweibo_maxline = displayContext.getResources().getInteger(R.integer.config_longweibo_maxline);
            int lineHeight = NotesHelper.getLineHeight(displayContext);
            // The maximum height is the line limit times the line height. With, say, 100 lines of
            // 50 pixels, anything measuring over 5000 pixels is refused with a toast and null.
            if(mRootContainer.getMeasuredHeight() > config_longweibo_maxline * lineHeight) {
                ToastHelper.showToast(R.string.error_title, 0);
                return null;
            }
            mRootContainer.layout(0, 0, mRootContainer.getMeasuredWidth(), mRootContainer.getMeasuredHeight());

            File f = ImageGenerator.createSharedFile(NotesConstants.ShareType.SHARE, mRootContainer, false);
            if (f == null) {
                DebugLog.logMessage(TAG + "-GenerateShareFile, Fail to generate shared file");
            }
            return f;
        }
        return null;
    }
}
