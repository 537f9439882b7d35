/*
 * A TextView that paints a folder title and its item count side by side on one vertically centered
 * line, using two separate paints. It shortens the title with an ellipsis when both do not fit the
 * view width. setText stores both strings and caches their widths, onDraw truncates and draws from
 * that cache, and setEnabled switches both paints between the normal and disabled colours.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NoteTextUtils;

public class FolderTextView extends TextView {

    private float mCountLeftPadding;

    private float countWidth;

    private float mTitleWidth;

    private String mTitleText;

    private String mCountText;

    private Paint mTitleTextPaint;

    private Paint mCountTextPaint;

    /**
     * Every constructor calls init, so the paints exist before setText or setEnabled is used.
     */
    public FolderTextView(Context context) {
        super(context);
        init();
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FolderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns a baseline that centers the text vertically: with top -20, bottom 5 and a view
     * height of 60, (25 / 2 - 5) + 30 = 37.5.
     */
    private float calculateBaseLine(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float size = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        size = size + getHeight() / 2.0F;
        return size;
    }

    private void init() {
        mTitleTextPaint = new Paint();
        mTitleTextPaint.setAntiAlias(true); // 抗锯齿
        float titleSize = getResources().getDimensionPixelSize(R.dimen.folder_item_text_size);
        mTitleTextPaint.setTextSize(titleSize); // 字体大小
        int color = getResources().getColor(R.color.folder_item_name_text_color);
        mTitleTextPaint.setColor(color); // 字体颜色

        mCountTextPaint = new Paint();
        mCountTextPaint.setAntiAlias(true); // 抗锯齿
        float countSize = getResources().getDimensionPixelSize(R.dimen.folder_item_text_count_size);
        mCountTextPaint.setTextSize(countSize); // 字体大小
        mCountLeftPadding = getResources().getDimensionPixelSize(R.dimen.folder_item_count_margin_left);
        color = getResources().getColor(R.color.folder_item_count_text_color);
        mCountTextPaint.setColor(color); // 字体颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing of its own unless both strings are non-empty; the plain TextView content
        // from super.onDraw is still drawn.
        if (!TextUtils.isEmpty(mTitleText) && !TextUtils.isEmpty(mCountText)) {
            String title = mTitleText;
            float titleWidth = mTitleWidth;
            int width = getWidth();
            // For example, width 200, title 180, padding 10 and count 20 give 210 > 200, so the
            // title is cut.
            if (mTitleWidth + mCountLeftPadding + countWidth > width) {
                // Works on code points so a surrogate pair is never split. Characters are dropped
                // from the end until the prefix, "...", the padding and the count fit, down to an
                // empty prefix that leaves only the ellipsis.
                int[] codePoints = NoteTextUtils.toCodePoints(mTitleText);
                int length = codePoints.length;
                float ellipseWidth = mTitleTextPaint.measureText("...");
                while (length > 0 && NoteTextUtils.measureCodePointsWidth(mTitleTextPaint, codePoints, 0, length) + ellipseWidth + mCountLeftPadding + countWidth > width) {
                    --length;
                }
                title = NoteTextUtils.codePointsToString(codePoints, 0, length) + "...";
                // Remeasured so the count starts right after the shortened title.
                titleWidth = mTitleTextPaint.measureText(title);
            }
            canvas.drawText(title, 0, calculateBaseLine(mTitleTextPaint), mTitleTextPaint);
            float baseLine = calculateBaseLine(mCountTextPaint);
            canvas.drawText(mCountText, titleWidth + mCountLeftPadding, baseLine, mCountTextPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            mTitleTextPaint.setColor(getResources().getColor(R.color.folder_item_name_text_color));
            mCountTextPaint.setColor(getResources().getColor(R.color.folder_item_count_text_color));
        } else {
            mTitleTextPaint.setColor(getResources().getColor(R.color.folder_item_text_disable));
            mCountTextPaint.setColor(getResources().getColor(R.color.folder_item_text_disable));
        }
        // Redraws at once with the new colours, since the paints are used only in onDraw.
        invalidate();
    }

    public final void setText(String mTitleText, String mCountText) {
        this.mTitleText = mTitleText;
        // Widths are measured here rather than in onDraw. Both strings must be non-null, because
        // Paint.measureText rejects null.
        mTitleWidth = mTitleTextPaint.measureText(mTitleText);
        this.mCountText = mCountText;
        countWidth = mCountTextPaint.measureText(mCountText);
    }
}
