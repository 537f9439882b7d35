/*
 * A TextView that draws its content as a stack of Paragraph blocks taken from a ParagraphSource.
 * setPlainText or setRichText installs a source and zeroes the stored height. The next onMeasure
 * then loads the paragraphs, pushes the view's spacing, size and color into each one, prepares it
 * and sums the heights. onDraw repeats the same walk, starting each paragraph where the last one
 * ended. Both passes add paragraph spacing only after a paragraph that ends with a newline when
 * both it and the next paragraph have non-blank text.
 */
package com.mitara.notes.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NoteTextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.MarkdownParser;
import unnamed.PicDragItem;
import unnamed.RtfPreviewBuilder;

public class Preview extends TextView {
    private ParagraphSource paragraphSource;
    protected List<Paragraph> paragraphs = new ArrayList<>();
    protected float startY;
    //measure
    protected float lineWidth;
    protected float measuredWidth;
    protected int measuredHeight;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the first paragraph's top in onDraw.
        startY = context.getResources().getDimension(R.dimen.two_side_align_view_start_y);
    }

    private void applySettings() {
        float spacingAdd = getLineSpacingExtra();
        float textSize = getTextSize();
        int color = getTextColors().getDefaultColor();
        for (int i = 0; i < paragraphs.size(); i++) {
            Paragraph paragraph = paragraphs.get(i);
            // Only index 0 is marked as first, and prepare runs last, once every setting is in
            // place.
            paragraph.setFirstParagraph(i == 0);
            paragraph.setSpacing(spacingAdd, 1.2f);
            paragraph.setPreview(Preview.this);
            paragraph.setTextSize2(textSize);
            paragraph.setColor2(color);
            paragraph.prepare();
        }
    }

    /**
     * Adds the padding, each paragraph's height and the spacing between qualifying pairs. Two
     * one-line paragraphs with an advance of 46, where the first ends in a newline, give padding +
     * 46 + 27.6 + 46. Under AT_MOST or EXACTLY, the spec's size replaces that sum, and the result
     * is truncated to an int.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int width = MeasureSpec.getSize(measureSpec);
        float measuredHeight = getPaddingTop() + getPaddingBottom();
        if (this.paragraphs != null && !this.paragraphs.isEmpty()) {
            int len = paragraphs.size() - 1;
            for (int i = 0; i < len; i++) {
                Paragraph paragraph = paragraphs.get(i);
                Paragraph next = paragraphs.get(i + 1);
                String text = paragraph.getText();
                String nextText = next.getText();
                measuredHeight += paragraph.getHeight();
                if (!TextUtils.isEmpty(text.trim()) && text.endsWith("\n") && !TextUtils.isEmpty(nextText.trim())) {
                    measuredHeight += paragraph.getParagraphSpacing();
                }
            }
            Paragraph paragraph = paragraphs.get(len);
            measuredHeight += paragraph.getHeight();
        }
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            measuredHeight = width;
        }

        return Float.valueOf(measuredHeight).intValue();
    }

    private void loadParagraphs() {
        // With no source set, the current paragraph list stays as it is.
        if (paragraphSource == null) {
            return;
        }
        paragraphs = paragraphSource.getParagraphs();
        applySettings();
    }

    protected int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        // Width and line width update under AT_MOST and EXACTLY; under UNSPECIFIED the earlier
        // values are kept, starting at zero.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(measureSpec);
            lineWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        }
        return Float.valueOf(measuredWidth).intValue();
    }

    public void setPlainText(String plainText,int paragraphLimitLength) {
        ArrayList<Integer> positions = new ArrayList<>();
        // Spaces are inserted between scripts before parsing, and the zeroed height makes the next
        // onMeasure rebuild the paragraphs.
        plainText = NoteTextUtils.addSpacesBetweenScripts(plainText.toString(), positions);
        paragraphSource = new MarkdownParser(getContext(), plainText,paragraphLimitLength);
        measuredHeight = 0;
        requestLayout();
    }

    public void setRichText(String rtf, List<PicDragItem> imageJson) {
        paragraphSource = new RtfPreviewBuilder(getContext(), rtf, imageJson);
        measuredHeight = 0;
        requestLayout();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    //getter
    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame starts again at the resource offset, and the last paragraph is drawn after
        // the loop because it has no successor to test for spacing.
        float startY = this.startY;
        if (paragraphs != null && !paragraphs.isEmpty()) {
            int len = paragraphs.size() -1;
            for (int i = 0; i < len; i++) {
                Paragraph paragraph = paragraphs.get(i);
                Paragraph next = paragraphs.get(i + 1);
                String text = paragraph.getText();
                String nextText = next.getText();
                startY = paragraph.draw(canvas, startY);
                if (!TextUtils.isEmpty(text.trim()) && text.endsWith("\n") && !TextUtils.isEmpty(nextText.trim())) {
                    startY += paragraph.getParagraphSpacing();
                }
            }
            Paragraph paragraph = paragraphs.get(len);
            startY = paragraph.draw(canvas, startY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureWidth(widthMeasureSpec);
        // Paragraphs load and height is computed only while the stored height is zero, which
        // setPlainText and setRichText reset; later width changes do not re-measure.
        if (measuredHeight == 0) {
           loadParagraphs();
           measuredHeight = measureHeight(heightMeasureSpec);
           postInvalidate();
        }
        setMeasuredDimension((int) measuredWidth, measuredHeight);
    }
}
