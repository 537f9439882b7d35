/*
 * Text view that paints its own lines and stretches each softly wrapped line to the full view
 * width. onDraw walks the layout's lines, justifies every line that wrapped softly and is not the
 * last, and draws the others unchanged. Justification spreads the leftover width evenly after each
 * character and keeps a leading two-space indent unstretched.
 */
package mitara.tablet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmartisanJustifyTextView extends TextView {

    /**
     * Set by onDraw for one drawing pass and read by drawJustifiedLine.
     */
    private int viewWidth;

    private float baselineY;

    public SmartisanJustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawJustifiedLine(Canvas canvas, String line, float width) {

        float x = 0F;
        if (hasIndent(line)) {
            canvas.drawText("  ", x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth("  ", getPaint());

            // Drops the two spaces that were just drawn.
            line = line.substring(2);
        }

        // Leftover width shared among the gaps between characters. For example, a 300-pixel view,
        // a 270-pixel line and 11 characters give 3 pixels per gap. After an indent, the divisor
        // uses only the characters that remain.
        float s = (viewWidth - width) / (line.length() - 1);
        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, baselineY, getPaint());
            x += cw + s;
        }
    }

    private boolean hasIndent(String line) {
        // Needs more than 3 characters so that at least two remain after the caller removes the first two.
        return (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ');
    }

    /**
     * A layout line ends in a newline only at a hard break. Null or empty input gives false.
     */
    private boolean isSoftWrapped(String line) {
        return (line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n');
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is not called, so the paint is set to the current state's text color here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();

        // The first baseline sits one text size down, and each later line moves down by the line
        // height.
        baselineY = getTextSize();

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            // Lines ending in a newline, and the last line, keep their natural spacing.
            if (isSoftWrapped(line) && (i < layout.getLineCount() - 1)) {
                drawJustifiedLine(canvas, line, width);
            }else{
                canvas.drawText(line, 0, baselineY, paint);
            }
            baselineY += this.getLineHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
