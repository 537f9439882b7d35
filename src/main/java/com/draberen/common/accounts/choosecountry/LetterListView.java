/*
 * Draws a vertical index strip of "#" and A–Z and reports the letter under the finger to a
 * listener while the user touches or drags along it. A touch is mapped to a row by dividing the
 * view height evenly across the 27 entries, and the selected row is painted white until the finger
 * lifts.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draberen.common.sync.R;

public class LetterListView extends View {

    /**
     * Array order sets both the drawing row and the touch index.
     */
    private static final String[] letters = {
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"
    };

    private static final int defaultTextColor = Color.parseColor("#b7b8bf");
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private boolean touching = false;
    private OnTouchingLetterChangedListener touchListener;

    public interface OnTouchingLetterChangedListener {

        public void onTouchingLetterChanged(String s);
    }


    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer row height; for example, height 540 gives 20 px rows, and each letter is centred
        // horizontally with its baseline at the bottom of its row.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(defaultTextColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(getResources().getInteger(R.integer.letter_listview_text_size));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;

            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset clears the white colour and fake bold so they apply only to the selected row;
            // the next iteration sets every attribute again.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int prevIndex = selectedIndex;
        // For example, y 45 on a 540 px view gives 45 / 540 * 27 = 2.25, truncated to 2, which is
        // "B"; touches above or below the view give indexes outside the array.
        final int currentIndex = (int)(event.getY() / getHeight() * letters.length);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            if (prevIndex != currentIndex) {
                selectLetter(currentIndex);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (prevIndex != currentIndex) {
                selectLetter(currentIndex);
            }
            break;
        case MotionEvent.ACTION_UP:
            touching = false;
            selectLetter(-1);
            break;
        default:
            break;
        }
        // Every event is consumed, so the strip keeps receiving the whole gesture.
        return true;
    }

    private void selectLetter(int index) {
        // An out-of-range index is stored and repainted but never reported; -1 on release clears
        // the highlight.
        if (index >= 0 && index < letters.length && null != touchListener) {
            touchListener.onTouchingLetterChanged(letters[index]);
        }
        selectedIndex = index;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        touchListener = listener;
    }

}
