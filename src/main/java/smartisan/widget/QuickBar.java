/*
 * Draws a vertical index strip of letters along the right edge of its parent and lets the user
 * slide it left into a three-column letter grid. Touches flow through dispatchTouchEvent, which
 * keeps a three-state machine (collapsed at mStartX, dragging, open at mEndX) and drives
 * moveQuickBar, the show and hide animators and the listener interfaces. onDraw reads the same
 * state to paint letters, dots, icons and the pressed cell. onMeasure must run before touches are
 * useful, since it derives the start and end x positions and the grid row height from the parent
 * width and the measured height. Holding a grid letter opens a popup grid of surnames, and while
 * the finger moves over it a second small popup names the surname under the finger.
 */
package smartisan.widget;

import mitara.widget.SurnameGridView;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickBar extends View {
    /**
     * Values passed to onHideLetterGridAnimationEnd to choose whether the view's visibility is set
     * to GONE, set to VISIBLE or left as it is once the hide animation ends.
     */
    private static final int VISIBILITY_FLAG_GONE = 2;
    private static final int VISIBILITY_FLAG_NON_CHANGE = 0;
    private static final int VISIBILITY_FLAG_VISIBLE = 1;
    /**
     * Lookup tables for isKoreaLetter and isJapaneseLetter, which scan only the leading 14 and 10
     * entries; initLetters builds mLetters from ENGLISH_LETTERS and the special symbols, not from
     * these arrays.
     */
    private static String[] KOREA_LETTERS = new String[]{"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W", "Y", ".Z", "#"};
    private static String[] JAPANESE_LETTERS = new String[]{"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W", "Y", ".Z", "#"};
    /**
     * Column indexes into each row of the icon table given to initSpecialIcons; drawSpecialLetters
     * picks one per symbol according to the selection state.
     */
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;
    public static final int VISIBILITY_LIMIT = 30;
    /**
     * Flags passed to QBListener.onLetterChanged: SLIDE for selections made by touching the strip,
     * CLICK for a tap on a grid cell while the grid is open.
     */
    public static int LETTER_CHANGED_SLIDE = 0;
    public static int LETTER_CHANGED_CLICK = 1;
    /**
     * Where the special symbols and the '#' entry go in mLetters; initLetters reads both, and
     * onDraw and drawSpecialLetters also read the icon position.
     */
    public static int SPECIAL_ICON_POSITION_TOP = 1;
    public static int SPECIAL_ICON_POSITION_BOTTOM = 2;
    public static int POUND_POSITION_TOP = 1;
    public static int POUND_POSITION_BOTTOM = 2;
    private boolean mPoundVisibility = true;
    private int mPoundPosition = POUND_POSITION_BOTTOM;
    /**
     * Difference between the view's y in its window and on screen, set by showPopupWindow and
     * added to the y of both popups.
     */
    private int mThumbModeYDiff = 0;
    private int mSpecailIconPosition = SPECIAL_ICON_POSITION_TOP;
    /**
     * Grid cell number, as returned by getIndex, of the cell that closes the grid: row 8, third
     * column gives 3 * 8 + 3 = 27.
     */
    private static final int BACK_INDEX = 27;
    private static final String TAG = "QuickBar";
    private static final boolean DEBUG = true;
    /**
     * Entries of the strip, top to bottom, rebuilt by initLetters; mChoose and the index c
     * computed from the touch y are positions in this list.
     */
    private ArrayList<String> mLetters = new ArrayList<>();
    /**
     * The 26 letters followed by '#'; grid cell n (1 to 26) maps to entry n - 1, so cell 1 is A
     * and cell 26 is Z.
     */
    private String[] ENGLISH_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Position in mLetters of the highlighted entry, or -1 for none; -1 also switches onDraw to
     * the unselected letter colour.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint();
    boolean mShowBg = false;
    private NinePatchDrawable mBg = null;
    /**
     * STATE_START means collapsed at mStartX, STATE_MOVE means following the finger, and STATE_END
     * means fully open at mEndX. moveQuickBar, resetBackground and the animation end handlers set
     * the state.
     */
    private static final int STATE_MOVE = 1;
    private static final int STATE_START = 3;
    private static final int STATE_END = 4;
    private int mState = STATE_START;
    /**
     * Left x of the view when collapsed (parent width minus strip width) and when open (parent
     * width minus full width), both set by setHostWidth.
     */
    private int mStartX;
    private int mEndX;
    private int mQuickBarX;
    private int mIconX;
    private int mIconY;
    private int mHighlightX;
    private int mHighlightY;
    private int mWidth;
    private int mScreenWidth;
    private int mQuickBarWidth;
    private int mFontY;
    private int mQuickBarFontX;
    /**
     * mMissX is the gap between the finger's raw x and the open position, captured on touch down,
     * so a drag that starts on the open grid moves the view without a jump. mLastX and mNowX hold
     * the two latest raw x values and give the direction of the last move.
     */
    private float mMissX = 0;
    private float mLastX = 0;
    private float mNowX = 0;
    private int mQuickBarFontSize;
    private int mHasChooseColor;
    private int mNoChooseColor;
    private Bitmap mHighlight;
    private Bitmap mIconDot;
    private int mMeasuredHeight = 0;
    private long mDuration = 200;
    private boolean mIsPerformingHideAnim = false;
    private boolean mIsPerformingShowAnim = false;
    /**
     * Transparent margin on the left of the background image, included when centring the dot icon
     * over the strip.
     */
    private int mBgLeftInvisiblePadding = 10;
    /**
     * Index in mLetters where the special symbols start in bottom mode, or how many symbols
     * precede the letters in top mode; it is -1 before initLetters runs and after
     * clearSpecialIcons.
     */
    private int mSpecialPosition = -1;
    private float mSingleWidth;
    private int mLetterMinHeight;
    private float mDividerHeight;
    private float mSingleItemHeight;
    /**
     * True once the finger has entered a grid cell other than the one it touched down on. A drag
     * across cells cancels the long press and turns the tap action in letterChanged into a plain
     * redraw.
     */
    private boolean mIsStateChanged = true;
    private boolean mIsDrawDownBg = false;
    /**
     * mState saved at touch down and compared with the state at touch up to detect a tap on the
     * open grid.
     */
    private int mStateActionDown;
    /**
     * Grid cells from getIndex at touch down and on the latest move; the value is -1 when the
     * touch is on the strip.
     */
    private int mStartIndex = -1;
    private int mMoveIndex = -1;
    private int mIconDotYOffset;
    private boolean mIsVisible = true;
    private QBListener mQBListener;
    private QBTouchListener mQBTouchListener;
    private QBHideListener mQBHideListener;
    /**
     * Set when a hide animation starts, so the remaining move events of the same gesture are
     * ignored; the next event that passes the guard in dispatchTouchEvent clears it.
     */
    private boolean mIsInterception = false;
    private static final int COLUMN_COUNT = 3;
    /**
     * Height of one grid row, computed by measureSingleHeight and used to map y to rows in
     * getIndex, drawTouchBg and showPopupWindow.
     */
    private float mSingleHeight;
    private boolean mIsFixedHeight = true;
    private NinePatch mBgDownNinePatch;
    private float mDrawTouchX;
    private float mDrawTouchY;
    private boolean mHasDismissedSurnamePopupWindow = false;
    /**
     * Gap in dip between the pressed surname cell and the second popup, and the width in dip of
     * the first popup's arrow image.
     */
    private final static float SECOND_POPUP_HEIGHT_OFFSET_DIP = 6.78f;
    private final static float POPUP_WINDOW_ARROW_WIDTH_DIP = 17.33f;

    /**
     * Set once showPopupWindow passes its letter-range check; while it is set, moves go to
     * onMoveInLongPressState and touch up clicks the pressed surname.
     */
    private boolean mHasPerformedLongPress;
    private MotionEvent mLongPressMotionEvent;
    private int mItemWidth, mItemHeight, mPopupYOffset, mPopupViewMaxHeight, mPopupViewPendingVertical, mPopupViewPendingHorizontal;
    private Context mContext;
    /**
     * A surname popup has at most 8 columns, and the adapter uses the same value as its row length
     * when choosing item backgrounds.
     */
    private static final int SURNAME_NUM_COLUMNS_THRESHOLD = 8, SURNAME_NUM_ROWS_TOP_THRESHOLD = 1;
    private static final int SURNAME_NUM_ROWS_THRESHOLD = 8;
    private static final boolean SURNAME_DEBUG = false;
    private PopupWindow mPopupWindow, mSecondPopup;
    private TextView mSecondPopupView;
    private SurnameGridView mPopupGridView;
    private SurnameListener mSurnameListener;
    private boolean mLongPressEnabled = true;
    private String mToastSurnameNotFound;
    /**
     * Symbol values and their icon rows, aligned by index; each row holds the NORMAL, HOLDER and
     * TOUCHED bitmaps.
     */
    private int[] mSpecialSymbol;
    private Bitmap[][] mSpecialIcons;
    /**
     * Position in the surname grid that is pressed during a long-press drag, or -1.
     */
    private int mPrePosition = -1;

    public QuickBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public QuickBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads sizes and bitmaps from resources and builds the default letter list. mSingleWidth uses
     * integer division before widening to float, so 540 px of grid width gives 180 px columns and
     * 541 px also gives 180.
     */
    private void init(Context context) {
        mContext = context;
        Resources res = getResources();
        mWidth = res.getDimensionPixelSize(R.dimen.quickbartable_width);
        mQuickBarWidth = res.getDimensionPixelSize(R.dimen.quickbar_width);
        mLetterMinHeight = dipToPx(12);
        mDividerHeight = res.getDimension(R.dimen.quickbar_divider_height);
        mSingleItemHeight = res.getDimension(R.dimen.quickbar_single_item_height);
        mQuickBarFontSize = res.getDimensionPixelSize(R.dimen.quickbar_font_size);
        mQuickBarFontX = res.getDimensionPixelSize(R.dimen.quickbar_font_x);
        mSingleWidth = (mWidth - mQuickBarWidth) / COLUMN_COUNT;
        mFontY = res.getDimensionPixelSize(R.dimen.quickbar_font_y);
        mQuickBarX = res.getDimensionPixelSize(R.dimen.quickbar_x);
        mHighlight = BitmapFactory.decodeResource(res, R.drawable.quickbar_highlight);
        mHighlightX = res.getDimensionPixelSize(R.dimen.quickbar_highlight_x);
        mHighlightY = res.getDimensionPixelSize(R.dimen.quickbar_highlight_y);
        mIconX = res.getDimensionPixelSize(R.dimen.quickbar_iconme_x);
        mIconY = res.getDimensionPixelSize(R.dimen.quickbar_iconme_y);
        mIconDot = BitmapFactory.decodeResource(res, R.drawable.quickbar_dot);
        mIconDotYOffset = dipToPx(0.67);
        mHasChooseColor = Color.parseColor("#989898");
        mNoChooseColor = Color.parseColor("#b2b2b2");
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(mQuickBarFontSize);
        mPaint.setAntiAlias(true);
        initLetters();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        if (((mShowBg) || (getX() != mStartX))) {
            // mBg is loaded on the first touch down, so no background is painted before that; the
            // bounds are refreshed whenever the measured height has changed.
            if (mBg != null) {
                if (mMeasuredHeight != mBg.copyBounds().height()) {
                    Rect bounds = new Rect(0, 0, mWidth, mMeasuredHeight);
                    mBg.setBounds(bounds);
                }
                mBg.draw(canvas);
            }
        }

        // Example: height 300, 27 entries and mLetterMinHeight 36 give 300 / 27.5 ≈ 10.9, which is
        // raised to 36. calculateVisibleLettersIndex then yields [0, 10, 20, 26], and the dot
        // spacing is (300 - 36 * 7) / 7 = 6.
        float singleLetterHeight = getSingleLetterHeight(height);
        ArrayList<Integer> dotIndexes = calculateVisibleLettersIndex();
        int dotAlignmentHeight = calculateDotAlignmentHeight(dotIndexes);
        // Dots are drawn only when some entries are hidden and the spacing is non-negative, that
        // is, when the slots fit in the measured height.
        boolean drawDot = dotAlignmentHeight >= 0 && dotIndexes.size() < mLetters.size();

        int arrayIndex = 0;
        for (int dotIndex : dotIndexes) {
            float xPos = mQuickBarFontX - mPaint.measureText(mLetters.get(dotIndex)) / 2;
            // Each slot, letter or dot, takes singleLetterHeight plus the dot spacing; in the
            // example above slot 2 is centred at 36 * 2 + 18 + 2 * 6 = 102.
            float yPos = singleLetterHeight * arrayIndex + singleLetterHeight / 2 + arrayIndex * dotAlignmentHeight;
            // The chosen entry is highlighted only while collapsed; during a drag or with the grid
            // open it uses the normal colour.
            if (dotIndex == mChoose && mState == STATE_START) {
                mPaint.setColor(Color.WHITE);
                mPaint.setFakeBoldText(true);
                canvas.drawBitmap(mHighlight, mHighlightX, yPos - mHighlightY, null);
            } else {
                mPaint.setColor(mChoose == -1 ? mNoChooseColor : mHasChooseColor);
                mPaint.setFakeBoldText(false);
            }
            // Special icons are chosen by slot position, not by entry index: the first
            // mSpecialPosition slots in top mode, and the slots from mSpecialPosition onward in
            // bottom mode.
            if (arrayIndex < mSpecialPosition && mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                drawSpecialLetters(arrayIndex, canvas, xPos, yPos);
            } else if (arrayIndex >= mSpecialPosition && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
                drawSpecialLetters(arrayIndex - mSpecialPosition, canvas, xPos, yPos);
            } else {
                String letter = mLetters.get(dotIndex);
                // Entries that start with '.' are drawn as the dot bitmap instead of as text.
                if (letter.startsWith(".")) {
                    xPos = (mQuickBarWidth + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                    yPos = yPos - mIconDotYOffset;
                    canvas.drawBitmap(mIconDot, xPos, yPos, null);
                } else {
                    if (isKoreaLetter(letter) || isJapaneseLetter(letter)) {
                        // The lead Korean and Japanese entries get a fixed 34 px bold text size
                        // instead of mQuickBarFontSize.
                        mPaint.setTextSize(34);
                        mPaint.setFakeBoldText(true);
                    } else {
                        mPaint.setTextSize(mQuickBarFontSize);
                    }
                    canvas.drawText(letter, xPos, yPos + mFontY, mPaint);
                }
            }
            ++arrayIndex;
            // A dot takes the next slot after each visible entry except the one at size - 2, which
            // is why arrayIndex can advance twice per entry.
            if (drawDot && dotIndex != mLetters.size() - 2) {
                xPos = (mQuickBarWidth + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                yPos = singleLetterHeight * arrayIndex + singleLetterHeight / 2 - mIconDotYOffset + arrayIndex * dotAlignmentHeight;
                canvas.drawBitmap(mIconDot, xPos, yPos, null);
                ++arrayIndex;
            }
        }
        // The pressed-cell highlight is drawn over the letters, and only between touch down and
        // the finger leaving its first cell.
        if (mShowBg && mIsDrawDownBg) {
            drawTouchBg(canvas);
        }
    }

    /**
     * Highlights the grid cell under mDrawTouchX/Y. Example: strip 60, column width 180, row
     * height 100 and touch (300, 250) give column 1 and row 2, so the rect spans 240..420 by
     * 200..300. The ninth row (index 8) stretches to the bottom of the view.
     */
    private void drawTouchBg(Canvas canvas) {
        if (mDrawTouchX <= mQuickBarWidth) return;
        int index = (int) ((mDrawTouchX - mQuickBarWidth) / mSingleWidth);
        int rowIndex = (int) (mDrawTouchY / mSingleHeight);
        float left = (index * mSingleWidth) + mQuickBarWidth;
        float right = left + mSingleWidth;
        float top = rowIndex * mSingleHeight;
        float bottom = (rowIndex == 8 ? mMeasuredHeight : top + mSingleHeight);

        RectF rectF = new RectF(left, top, right, bottom);
        mBgDownNinePatch.draw(canvas, rectF);
    }

    /**
     * Loads the background and pressed-cell nine-patches once, on the first touch down.
     * measureSingleHeight runs again here because its padding depends on the background's minimum
     * height.
     */
    private void loadResource() {
        if (mBg == null) {
            mBg = (NinePatchDrawable) getResources().getDrawable(
                    R.drawable.quickbar_bg);
            Bitmap bg = BitmapFactory.decodeResource(getResources(),
                    R.drawable.quickbar_bg_down);
            mBgDownNinePatch = new NinePatch(bg, bg.getNinePatchChunk(), null);
            Rect bounds = new Rect(0, 0, mWidth, mMeasuredHeight);
            mBg.setBounds(bounds);
            measureSingleHeight();
        }
    }

    private boolean isKoreaLetter(String letter) {
        for (int i = 0; i < 14; i++) {
            if (KOREA_LETTERS[i].equals(letter)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJapaneseLetter(String letter) {
        for (int i = 0; i < 10; i++) {
            if (JAPANESE_LETTERS[i].equals(letter)) {
                return true;
            }
        }
        return false;
    }

    private void printLog(String value) {
    }

    /**
     * Rebuilds mLetters from the letters of ENGLISH_LETTERS without '#', the special symbols and
     * '#', placed by the position settings, then redraws. The pound and icon position setters only
     * store values, so callers apply them by calling this method. Example: two symbols on top with
     * '#' at the bottom give [s0, s1, A..Z, #] and mSpecialPosition 2; with no symbols the list is
     * A..Z then '#', 27 entries.
     */
    public void initLetters() {
        // Returns early when the symbols and the '#' visibility are already laid out, unless '#'
        // goes on top; a pound at the top always rebuilds.
        int symbolSize = mSpecialSymbol == null ? 0 : mSpecialSymbol.length;
        if ((symbolSize < 0 || mSpecialPosition == symbolSize) && mPoundPosition != POUND_POSITION_TOP
                && mLetters.contains("#") == mPoundVisibility)
            return;
        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
            mSpecialPosition = symbolSize;
        }
        mLetters.clear();
        String[] englishLetters = ENGLISH_LETTERS;
        for (int i = 0; i < englishLetters.length - 1; i++) {
            mLetters.add(englishLetters[i]);
        }
        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
            for (int i = 0; i < symbolSize; i++) {
                // Inserting at i keeps the symbols in their given order ahead of A.
                mLetters.add(i, String.valueOf(mSpecialSymbol[i]));
            }
        }
        if (mPoundVisibility) {
            if (mPoundPosition == POUND_POSITION_TOP) {
                if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                    // With symbols on top, '#' goes right after them, so it comes before A but
                    // after the symbols.
                    mLetters.add(symbolSize, "#");
                } else {
                    mLetters.add(0, "#");
                }
            } else {
                mLetters.add("#");
            }
        }
        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
            // In bottom mode mSpecialPosition is the index of the first symbol, after the letters
            // and any trailing '#'.
            mSpecialPosition = mLetters.size();
            for (int i = 0; i < symbolSize; i++) {
                mLetters.add(String.valueOf(mSpecialSymbol[i]));
            }
        }
        printLog("mLetters: " + mLetters.toString());
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        // Events are dropped while the view is hidden or a hide animation runs, and moves are
        // dropped after a hide has started during the same gesture.
        if (!mIsVisible || (mIsInterception && action == MotionEvent.ACTION_MOVE) || mIsPerformingHideAnim)
            return true;
        mIsInterception = false;
        float y = event.getY();
        float x = event.getRawX();
        mDrawTouchX = event.getX();
        mDrawTouchY = y;
        final int oldChoose = mChoose;
        int c = (int) (y / getHeight() * mLetters.size());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mQBTouchListener != null) {
                    mQBTouchListener.onQBTouchDown();
                }
                mHasPerformedLongPress = false;
                // Resources are loaded here rather than in init, so the grid row height is final
                // only after the first touch.
                if (mBg == null) {
                    loadResource();
                }
                mLastX = x;
                mNowX = x;
                mStartIndex = getIndex(mDrawTouchX, mDrawTouchY);
                mIsStateChanged = false;
                mIsDrawDownBg = true;
                mStateActionDown = mState;
                mShowBg = true;
                // Opening offset: with mEndX 480 and a touch at 600, mMissX is 120, so a later
                // move to 700 puts the view at 580.
                if (mState == STATE_END) {
                    mMissX = x - mEndX;
                }
                if (mState == STATE_START) {
                    mMissX = 0;
                    // On down the highlight jumps to the touched entry, if a QBListener is set,
                    // without asking the listener; the listener decides on move and up.
                    if (oldChoose != c && mQBListener != null) {
                        if (c >= 0 && c < mLetters.size()) {
                            mChoose = c;
                        }
                    }
                }
                invalidate();
                // A long press can start only while the grid is open. Any surname popup still
                // showing is closed first, and the flag set here makes the coming up event stop
                // early.
                if (mState == STATE_END) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mHasDismissedSurnamePopupWindow = true;
                    }
                    postLongPress(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mQBTouchListener != null) {
                    mQBTouchListener.onQBTouchMove();
                }
                // Once the surname popup is up, moves only track the finger inside the popup grid.
                if (mHasPerformedLongPress) {
                    onMoveInLongPressState(event);
                    return true;
                }
                // The long press stays pending only while the view sits at the open position.
                if (getX() != mEndX) {
                    removeLongPressCallback();
                }
                mShowBg = true;
                mLastX = mNowX;
                mNowX = x;
                mMoveIndex = getIndex(mDrawTouchX, mDrawTouchY);
                // Leaving the touch-down cell turns off the pressed highlight and the long press
                // for the rest of the gesture.
                if (!mIsStateChanged && (mMoveIndex != mStartIndex)) {
                    mIsStateChanged = true;
                    mIsDrawDownBg = false;
                    removeLongPressCallback();
                }
                // The drag out of the collapsed state starts once the finger is left of mStartX,
                // and onLetterGridShow fires at that moment.
                if (mState == STATE_START) {
                    if (x < mStartX) {
                        mState = STATE_MOVE;
                        moveQuickBar(x, mMissX);
                        if (mQBListener != null) {
                            mQBListener.onLetterGridShow();
                        }
                    }
                } else if (mState == STATE_END) {
                    // From the open state, dragging back starts only on a rightward step of more
                    // than 5 px that begins right of mEndX, so small jitter on the grid does not
                    // move it.
                    if (mNowX - mLastX > 5) {
                        if (mLastX > mEndX) {
                            mState = STATE_MOVE;
                            moveQuickBar(x, mMissX);
                        }
                    }
                } else if (mState == STATE_MOVE) {
                    moveQuickBar(x, mMissX);
                    // Reaching mStartX while dragging back counts as hidden and notifies the hide
                    // listener.
                    if (mState == STATE_START) {
                        if (mQBHideListener != null) {
                            mQBHideListener.onLetterGridHidden();
                        }
                    }
                }
                // While the view is open or moving with its left edge at least 100 px from the
                // right edge, moves do not change the selected letter; near the edge the strip
                // still works as an index.
                if ((mState == STATE_END || mState == STATE_MOVE) && getX() <= mScreenWidth - 100) {
                    invalidate();
                    break;
                }
                // The selection follows the finger only when the listener accepts the letter by
                // returning true.
                if (oldChoose != c && mQBListener != null) {
                    if (c >= 0 && c < mLetters.size() && mQBListener != null) {
                        if (mQBListener.onLetterChanged(mLetters.get(c), LETTER_CHANGED_SLIDE)) {
                            mChoose = c;
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mQBTouchListener != null) {
                    mQBTouchListener.onQBTouchUp();
                }
                removeLongPressCallback();
                // A long-press gesture ends by clicking the pressed surname, whose item click
                // listener reports it and hides the grid.
                if (mHasPerformedLongPress) {
                    if (mPrePosition >= 0 && mPopupGridView != null) {
                        View view = mPopupGridView.getChildAt(mPrePosition);
                        if (view != null) {
                            view.setPressed(false);
                            mPopupGridView.performItemClick(view, mPrePosition, -1);
                        }
                    }
                    mPrePosition = -1;
                    mIsDrawDownBg = false;
                    invalidate();
                } else {
                    // A tap that only closed the surname popup does nothing more while the grid
                    // stays open.
                    if (mHasDismissedSurnamePopupWindow) {
                        mHasDismissedSurnamePopupWindow = false;
                        if (mState == STATE_END) {
                            mIsDrawDownBg = false;
                            invalidate();
                            return true;
                        }
                    }
                    // A tap on the collapsed strip selects its entry, again only if the listener
                    // accepts it.
                    if (mState == STATE_START) {
                        if (c >= 0 && c < mLetters.size() && (mQBListener != null) && (mQBListener.onLetterChanged(
                                mLetters.get(c), LETTER_CHANGED_SLIDE))) {
                            mChoose = c;
                        }
                    }
                    letterChanged(mStateActionDown, mState, event.getX(), mStartIndex, mIsStateChanged);
                    mMissX = 0;
                    // At the start position the view resets. Mid-drag it snaps open when the last
                    // step moved left or not at all and the view is left of mScreenWidth -
                    // mQuickBarX; otherwise it snaps closed.
                    if (getX() == mStartX) {
                        resetBackground();
                    } else if (mState == STATE_MOVE) {
                        mIsDrawDownBg = false;
                        invalidate();
                        float move = mNowX - mLastX;
                        if (move <= 0 && getX() < mScreenWidth - mQuickBarX) {
                            showLetterGridWithAnim();
                        } else {
                            hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles a tap on the open grid. If the finger crossed cells it only clears the cell
     * highlight, and it ignores touches on the strip. The back cell closes the grid; any other
     * cell n is reported as ENGLISH_LETTERS[n - 1] with the CLICK flag, and the grid closes
     * whether or not the listener accepts. Example: cell 5 reports E. Outside a tap on the open
     * grid it only redraws.
     */
    private void letterChanged(int preState, int nowState, float x, int startIndex, boolean
            hasPassIndex) {
        if (hasPassIndex) {
            mIsDrawDownBg = false;
            invalidate();
            return;
        }
        if (x < mQuickBarWidth) {
            return;
        }
        if (preState == STATE_END && nowState == STATE_END) {
            if (startIndex == BACK_INDEX) {
                hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
            } else if ((mQBListener != null) && startIndex >= 0 && startIndex < ENGLISH_LETTERS.length) {
                if (mQBListener.onLetterChanged(ENGLISH_LETTERS[startIndex - 1], LETTER_CHANGED_CLICK)) {
                    mChoose = startIndex - mSpecialPosition;
                    invalidate();
                }
                hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
            }
        } else {
            invalidate();
        }
    }

    /**
     * Returns the view to the collapsed state at mStartX with no selection, then applies the
     * visibility flag through super.setVisibility.
     */
    private void onHideLetterGridAnimationEnd(int visibilityFlag) {
        mIsStateChanged = false;
        mIsDrawDownBg = false;
        mShowBg = false;
        mChoose = -1;
        mState = STATE_START;
        setX(mStartX);
        switch (visibilityFlag) {
            case VISIBILITY_FLAG_GONE:
                super.setVisibility(View.GONE);
                break;
            case VISIBILITY_FLAG_VISIBLE:
                super.setVisibility(View.VISIBLE);
                break;
        }
        invalidate();
    }

    /**
     * Places the view at the finger minus mMissX, clamped to [mEndX, mStartX], and sets the
     * matching state. Example: mStartX 1020, mEndX 480, x 700 and missX 0 put the view at 700 in
     * STATE_MOVE; x 400 clamps to 480 and STATE_END.
     */
    private void moveQuickBar(float x, float missX) {
        Locale.getDefault().getLanguage();
        if ((x - missX) >= mStartX) {
            setX(mStartX);
            mState = STATE_START;
        } else if ((x - missX) <= mEndX) {
            setX(mEndX);
            mState = STATE_END;
        } else if ((x - missX) > mEndX) {
            setX(x - missX);
            mState = STATE_MOVE;
        }
    }

    /**
     * Maps a point in view coordinates to a 1-based grid cell, row-major with three columns, or to
     * -1 on the strip. Example: strip 60, column 180, row 100 and point (300, 250) give 3 * 2 + 2
     * = 8, the cell of H.
     */
    private int getIndex(float x, float y) {
        if (x < mQuickBarWidth) {
            return -1;
        }
        return COLUMN_COUNT * (int) (y / mSingleHeight) + (int) (1 + (x - mQuickBarWidth) / mSingleWidth);
    }

    /**
     * Divides the height into size + 0.5 slots. It clears mIsFixedHeight on each call, so the
     * result is at least mLetterMinHeight, and within the same onDraw calculateVisibleLettersIndex
     * and calculateDotAlignmentHeight see fixed height as off.
     */
    private float getSingleLetterHeight(int totalHeight) {
        float singleHeight = totalHeight / (mLetters.size() + 0.5f);
        mIsFixedHeight = false;
        return mIsFixedHeight ? singleHeight : Math.max(singleHeight, mLetterMinHeight);
    }

    /**
     * Chooses which entries to show when each one cannot get mLetterMinHeight: every interval-th
     * entry from 0, plus the last one. In that case interval is even and at least 2. Once interval
     * reaches half the list only the first and last entries remain, and once it reaches the list
     * size only the first remains.
     */
    private ArrayList<Integer> calculateVisibleLettersIndex() {
        int interval;
        ArrayList<Integer> indexes = new ArrayList<>();
        if (mIsFixedHeight || (mMeasuredHeight / mLetters.size()) >= mLetterMinHeight) {
            interval = 1;
        } else {
            int limitSize = mMeasuredHeight / mLetterMinHeight;
            interval = Math.max(2, (int) Math.ceil((float) mLetters.size() / (limitSize - 2)) * 2);
        }
        indexes.add(0);
        if (interval < mLetters.size() / 2) {
            for (int i = interval; i < mLetters.size() - 1; i += interval) {
                indexes.add(i);
            }
        }
        if (interval < mLetters.size()) {
            indexes.add(mLetters.size() - 1);
        }
        return indexes;
    }

    /**
     * Returns the extra px between slots so that letters and dots fill the measured height. It
     * returns 0 when every entry shows and -1 when the slots would not fit at minimum height, in
     * which case onDraw omits the dots. The slot count drops by one when the next-to-last visible
     * entry is at size - 2, matching the dot that onDraw skips there.
     */
    private int calculateDotAlignmentHeight(ArrayList<Integer> dotIndexes) {
        if (mIsFixedHeight || dotIndexes == null || dotIndexes.size() == 0) {
            return 0;
        }
        if (dotIndexes.size() == mLetters.size()) {
            return 0;
        }
        int totalCount = 2 * dotIndexes.size() - 1;
        if (dotIndexes.size() >= 2 && (dotIndexes.get(dotIndexes.size() - 2) == mLetters.size() - 2)) {
            --totalCount;
        }
        int dotPadding = (mMeasuredHeight - mLetterMinHeight * totalCount) / totalCount;
        return dotPadding >= 0 ? dotPadding : -1;
    }

    /**
     * Draws the icon for a symbol index at the letter position, shifted by mIconX/mIconY. It uses
     * TOUCHED for the chosen symbol while collapsed, HOLDER when another entry is chosen, and
     * NORMAL otherwise. The index must be in range of both arrays, and each row needs three
     * bitmaps.
     */
    private void drawSpecialLetters(int index, Canvas canvas, float xPos, float yPos) {
        if (mSpecialSymbol != null && index < mSpecialSymbol.length && mSpecialIcons != null) {
            xPos -= mIconX;
            yPos -= mIconY;
            int status = ICON_STATUS_NORMAL;
            if ((mChoose == index && mState == STATE_START && mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) ||
                    (mChoose == index + mSpecialPosition && mState == STATE_START && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM)) {
                status = ICON_STATUS_TOUCHED;
            } else if (mChoose != -1) {
                status = ICON_STATUS_HOLDER;
            }
            canvas.drawBitmap(mSpecialIcons[index][status], xPos, yPos, null);
        }
    }

    /**
     * Collapses at once, with no animation, no listener call and no popup dismissal.
     */
    public void resetBackground() {
        setX(mStartX);
        mShowBg = false;
        mChoose = -1;
        mState = STATE_START;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        mMeasuredHeight = height;

        measureSingleHeight();

        ViewParent parent = getParent();
        if (parent != null) {
            int parentWidth = ((View) parent).getMeasuredWidth();
            if (parentWidth > 0) {
                setHostWidth(parentWidth);
            }
        }
    }

    private void measureSingleHeight() {
        // Spread the background height beyond its minimum over the items as extra padding.
        float padding = (mBg != null) ? Math.round((mMeasuredHeight - mBg.getMinimumHeight()) / 18.0f) : 0;
        // Before the first touch there is no background, so the padding is 0 and a row is just the
        // item height plus the divider.
        mSingleHeight = mSingleItemHeight + mDividerHeight + (2.0f * padding);
    }

    /**
     * Uses the spec size for EXACTLY and AT_MOST; UNSPECIFIED yields 0, which leaves no height for
     * letter slots.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }

        return result;
    }

    /**
     * Example: a 1080 px parent with a 60 px strip and a 600 px full width gives mStartX 1020 and
     * mEndX 480.
     */
    private void setHostWidth(int hostWidth) {
        mScreenWidth = hostWidth;
        mStartX = mScreenWidth - mQuickBarWidth;
        mEndX = mScreenWidth - mWidth;
        setX(mStartX);
        invalidate();
    }

    public void setSpecailIconPosition(int position) {
        mSpecailIconPosition = position;
    }

    /**
     * Closes the popups and the pending long press, then slides the view back to mStartX over
     * mDuration ms. The end handler restores the collapsed state, applies the flag and notifies
     * the hide listener; meanwhile mIsPerformingHideAnim makes dispatchTouchEvent drop events.
     */
    private void hideLetterGridWithAnim(final int finalVisibilityFlag) {
        dismissPopupWindow();
        removeLongPressCallback();
        mIsInterception = true;
        AnimatorSet animatorSetX = new AnimatorSet();
        animatorSetX.play(ObjectAnimator.ofPropertyValuesHolder(QuickBar.this, PropertyValuesHolder.ofFloat("x", getX(),
                mStartX)));
        animatorSetX.setDuration(mDuration);
        animatorSetX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsPerformingHideAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsPerformingHideAnim = false;
                onHideLetterGridAnimationEnd(finalVisibilityFlag);
                if (mQBHideListener != null) {
                    mQBHideListener.onLetterGridHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSetX.start();
    }

    /**
     * Slides the view to mEndX. The background shows from the first frame, but STATE_END is set
     * only at the end, so isLetterGridShow is true during the animation while isLetterGridShown is
     * not.
     */
    private void showLetterGridWithAnim() {
        AnimatorSet animatorSetX = new AnimatorSet();
        animatorSetX.play(ObjectAnimator.ofPropertyValuesHolder(QuickBar.this, PropertyValuesHolder.ofFloat("x", getX(),
                mEndX)));
        animatorSetX.setDuration(mDuration);
        animatorSetX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsPerformingShowAnim = true;
                mShowBg = true;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsPerformingShowAnim = false;
                onShowLetterGridAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSetX.start();
    }

    private void onShowLetterGridAnimationEnd() {
        setX(mEndX);
        mShowBg = true;
        mState = STATE_END;
        invalidate();
    }

    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    /**
     * Does nothing when the view is invisible or the grid is hidden or hiding. Without animation
     * it closes the popups and resets at once, and no hide listener is called.
     */
    public void hideLetterGrid(boolean isAnimation) {
        if (!mIsVisible) return;
        boolean isHide = isLetterGridHide();
        if (!isHide) {
            if (isAnimation) {
                hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
            } else {
                dismissPopupWindow();
                onHideLetterGridAnimationEnd(VISIBILITY_FLAG_NON_CHANGE);
            }
        }
    }

    /**
     * Show and Hide also count a running animation; Shown and Hidden check only the settled state.
     */
    public boolean isLetterGridShow() {
        return mIsPerformingShowAnim || mState == STATE_END;
    }

    public boolean isLetterGridHide() {
        return mIsPerformingHideAnim || mState == STATE_START;
    }

    public boolean isLetterGridShown() {
        return mState == STATE_END;
    }

    public boolean isLetterGridHidden() {
        return mState == STATE_START;
    }

    public boolean isPerformingAnim() {
        return mIsPerformingShowAnim || mIsPerformingHideAnim;
    }

    public void setPoundVisibility(boolean visibility) {
        mPoundVisibility = visibility;
    }

    public void setPoundPosition(int position) {
        mPoundPosition = position;
    }

    public void setQBListener(QBListener listener) {
        mQBListener = listener;
    }

    public void setQBTouchListener(QBTouchListener listener) {
        mQBTouchListener = listener;
    }

    public void setQBHideListener(QBHideListener listener) {
        mQBHideListener = listener;
    }

    /**
     * Installs the symbols and their three-state icons, then rebuilds the letters. Null or empty
     * input is ignored; mismatched lengths, or a first row without exactly three bitmaps, throw.
     * Only the first row's length is checked.
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] iconsBitmap) {
        if (symbols == null || iconsBitmap == null || symbols.length == 0 || iconsBitmap.length == 0)
            return;
        if (symbols.length != iconsBitmap.length) {
            throw new IllegalArgumentException("The symbols.length must equals iconsBitmap.length !");
        }
        if (iconsBitmap[0].length != COLUMN_COUNT) {
            throw new IllegalArgumentException("Paramer iconsBitmaps[x][y], y must is 3 !!!");
        }
        mSpecialSymbol = symbols;
        mSpecialIcons = iconsBitmap;
        initLetters();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.GONE && changedView == this) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (mSecondPopup != null && mSecondPopup.isShowing()) {
                mSecondPopup.dismiss();
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.75 is 33 + 0.5, which truncates to 33.
     */
    private int dipToPx(double dp) {
        double density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Drops the symbols but leaves mLetters unchanged until initLetters runs again.
     */
    public void clearSpecialIcons() {
        mSpecialSymbol = null;
        mSpecialIcons = null;
        mSpecialPosition = -1;
    }

    /**
     * Schedules the long-press check after the system long-press timeout and keeps the down event
     * for its coordinates; setLongPressEnabled(false) turns this off.
     */
    private void postLongPress(MotionEvent motionEvent) {
        if (!mLongPressEnabled) return;
        mLongPressMotionEvent = motionEvent;
        postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    private void removeLongPressCallback() {
        removeCallbacks(mLongPressRunnable);
        mLongPressMotionEvent = null;
    }

    /**
     * Converts the raw finger position into the popup grid's coordinates. When the cell under the
     * finger changes, the pressed state and the second popup move to it. Outside the grid both are
     * cleared and mPrePosition becomes -1, so lifting the finger there clicks nothing.
     */
    private void onMoveInLongPressState(MotionEvent event) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) return;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (mPopupGridView != null) {
            int[] location = new int[2];
            mPopupGridView.getLocationOnScreen(location);
            int dX = x - location[0];
            int dY = y - location[1];
            int position = mPopupGridView.pointToPosition(dX, dY);
            if (position >= 0) {
                if (mPrePosition != position) {
                    View view = mPopupGridView.getChildAt(mPrePosition);
                    if (view != null) {
                        view.setPressed(false);
                        showSecondPopupWindow(null);
                    }

                    View v = mPopupGridView.getChildAt(position);
                    if (v != null) {
                        v.setPressed(true);
                        v.setTag((String) mPopupGridView.getAdapter().getItem(position));
                        showSecondPopupWindow(v);
                    }
                }
            } else {
                View view = mPopupGridView.getChildAt(mPrePosition);
                if (view != null) {
                    view.setPressed(false);
                    showSecondPopupWindow(null);
                }
            }
            mPrePosition = position;
        }
    }

    /**
     * Shows the surname popup for the letter of the long-pressed grid cell; only cells 1 to 26
     * qualify. Columns are min(count, 8) and rows are ceil(count / columns), so 13 surnames give 8
     * columns and 2 rows. Past 8 rows the height is capped at mPopupViewMaxHeight.
     */
    private void showPopupWindow() {
        int currentLetterIndex = getIndex(mLongPressMotionEvent.getX(), mLongPressMotionEvent.getY()) - 1;
        if (currentLetterIndex < 0 || currentLetterIndex >= ENGLISH_LETTERS.length - 1)
            return;
        mHasPerformedLongPress = true;
        mItemWidth = dipToPx(40);
        mItemHeight = dipToPx(33);
        mPopupYOffset = dipToPx(7);
        mPopupViewMaxHeight = dipToPx(283);
        mPopupViewPendingVertical = dipToPx(16);
        mPopupViewPendingHorizontal = dipToPx(6);

        // Requires a SurnameListener; without one the long-press callback throws.
        if (mSurnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        List<String> surnames = mSurnameListener.getMatchedSurnames(ENGLISH_LETTERS[currentLetterIndex]);
        if (surnames == null || surnames.size() == 0) return;

        SurnameAdapter adapter = new SurnameAdapter(mContext, surnames);

        View windowLayout = LayoutInflater.from(mContext).inflate(R.layout.surname_popup, null);
        mPopupGridView = windowLayout.findViewById(R.id.surname_content);

        int align = surnames.size() >= SURNAME_NUM_COLUMNS_THRESHOLD ? SURNAME_NUM_COLUMNS_THRESHOLD : surnames.size();
        int numRows = (int) Math.ceil((surnames.size() * 1.0) / align);

        mPopupGridView.setNumColumns(align);
        int width = (mItemWidth * align + mPopupViewPendingHorizontal * 2);
        int height = numRows > 8 ? mPopupViewMaxHeight : mItemHeight * numRows;
        printLog("surname GridView, width = " + width + ", height = " + height);
        mPopupGridView.setLayoutParams(new LinearLayout.LayoutParams(width, height + mPopupViewPendingVertical * 2));
        mPopupGridView.setGravity(Gravity.CENTER);
        mPopupGridView.setAdapter(adapter);
        // A press inside the grid moves the second popup to the pressed item, and a release (-1)
        // removes it after 100 ms. The press position becomes a child index by subtracting the
        // first visible position.
        mPopupGridView.setOnPressChangeListener(new SurnameGridView.OnPressChangeListener() {
            @Override
            public void onTouched(int position) {
                if (position == -1) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSecondPopupWindow(null);
                        }
                    }, 100);
                } else {
                    View view = mPopupGridView.getChildAt(position - mPopupGridView.getFirstVisiblePosition());
                    if (view == null) return;
                    view.setTag((String) mPopupGridView.getAdapter().getItem(position));
                    showSecondPopupWindow(view);
                }
            }
        });
        // A click reports the surname and hides the grid, which also dismisses both popups.
        mPopupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String surname = (String) parent.getItemAtPosition(position);
                mSurnameListener.onSurnameClicked(surname);
                hideLetterGrid();
            }
        });


        // The window is reused until dismissPopupWindow clears it; only its content is replaced.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            mPopupWindow.setClippingEnabled(true);
        }
        mPopupWindow.setContentView(windowLayout);

        int[] quickBarLocation = new int[2];

        int[] quickBarWindowLocation = new int[2];
        getLocationOnScreen(quickBarLocation);
        getLocationInWindow(quickBarWindowLocation);

        // Window y minus screen y, added to popup y values that are computed from screen
        // positions.
        mThumbModeYDiff = quickBarWindowLocation[1] - quickBarLocation[1];

        float quickBarX = quickBarLocation[0];
        float quickBarY = quickBarLocation[1];

        printLog("index = " + currentLetterIndex + ", quickBarX = " + quickBarX + ", quickBarY = " + quickBarY);

        // The anchor is the centre of the pressed cell on screen. Index 4 (E) is column 4 % 3 = 1
        // and row 4 / 3 = 1, so the anchor sits 1.5 column widths right of the strip and 1.5 rows
        // down.
        int anchorX = (int) ((quickBarX + mQuickBarWidth) + (0.5 + currentLetterIndex % 3) * mSingleWidth);
        int anchorY = (int) (quickBarY + ((0.5 + currentLetterIndex / 3) * mSingleHeight));

        printLog("anchorX = " + anchorX + ", anchorY = " + anchorY);

        windowLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measureWidth = windowLayout.getMeasuredWidth();
        int measuredHeight = windowLayout.getMeasuredHeight();
        printLog("popMeasureWidth = " + measureWidth + ", popMeasureHeight = " + measuredHeight);

        // The popup is centred on the anchor, and dx is half its width unless the anchor is closer
        // than that to the right edge. For a 400 px popup with room to spare, arrowX is 200 minus
        // half the arrow width, which centres the arrow.
        int dx = (Math.min(mScreenWidth - anchorX, measureWidth / 2));
        int windowX = anchorX - measureWidth / 2;
        int windowY = anchorY;
        int translationOffset = dipToPx(POPUP_WINDOW_ARROW_WIDTH_DIP) / 2;
        float arrowX = measureWidth - dx - translationOffset;

        ImageView topMask = (ImageView) windowLayout.findViewById(R.id.surname_top_mask);
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topMask.getLayoutParams();
        topParams.width = mItemWidth * align;
        ImageView bottomMask = (ImageView) windowLayout.findViewById(R.id.surname_bottom_mask);
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
        bottomParams.width = mItemWidth * align;

        LinearLayout container = windowLayout.findViewById(R.id.surname_container);
        // A full 8-column popup gets its own padding, mask margins and arrow shift; narrower
        // popups move 1 px left.
        if (align == SURNAME_NUM_COLUMNS_THRESHOLD) {
            container.setPadding(dipToPx(14), dipToPx(1.5), dipToPx(17), dipToPx(4));
            arrowX += getResources().getDimensionPixelSize(R.dimen.arrow_translation_x);
            topParams.leftMargin = dipToPx(20);
            bottomParams.leftMargin = dipToPx(20);
        } else {
            windowX--;
        }

        topMask.setLayoutParams(topParams);
        bottomMask.setLayoutParams(bottomParams);

        // Show the popup below the letter when it has too many rows to fit above it.
        boolean isNotShowToastInPopupSide = (currentLetterIndex < 3 && numRows > 1)
                || (currentLetterIndex >= 3 && currentLetterIndex < 6 && numRows > 3)
                || (currentLetterIndex >= 6 && currentLetterIndex < 9 && numRows > 5)
                || (currentLetterIndex >= 9 && currentLetterIndex < 12 && numRows > 7);
        // Below the letter the window moves down by the offset and shows the top arrow; above it,
        // the window moves up by its measured height plus the offset and shows the bottom arrow.
        if (isNotShowToastInPopupSide) {
            ImageView arrow = windowLayout.findViewById(R.id.surname_popup_top_arrow);
            arrow.setTranslationX(arrowX);
            arrow.setVisibility(View.VISIBLE);
            windowY += mPopupYOffset;
        } else {
            ImageView arrow = windowLayout.findViewById(R.id.surname_popup_bottom_arrow);
            arrow.setTranslationX(arrowX);
            arrow.setVisibility(View.VISIBLE);
            windowY -= measuredHeight + mPopupYOffset;
        }
        mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, windowX,
                windowY + mThumbModeYDiff);
    }

    /**
     * Shows the pressed surname in a small popup, centred over the cell and raised above the
     * cell's centre by the popup height plus 6.78 dp; a null view dismisses it. The text comes
     * from the view's tag, which the callers set.
     */
    private void showSecondPopupWindow(View v) {
        if (v == null) {
            if (mSecondPopup != null) {
                mSecondPopup.dismiss();
            }
            return;
        }

        if (mSecondPopup == null) {
            mSecondPopup = new PopupWindow();
            mSecondPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSecondPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            mSecondPopup.setClippingEnabled(true);

            mSecondPopupView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.surname_second_popup, null);
        }

        mSecondPopup.setContentView(mSecondPopupView);

        int[] anchorViewLocation = new int[2];
        v.getLocationOnScreen(anchorViewLocation);
        String surname = String.valueOf(v.getTag());
        mSecondPopupView.setText(surname);
        mSecondPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measureWidth = mSecondPopupView.getMeasuredWidth();
        int measureHeight = mSecondPopupView.getMeasuredHeight();

        anchorViewLocation[1] += mThumbModeYDiff;
        Log.d(TAG, "adjusted anchorViewLocation[0] = " + anchorViewLocation[0]
                + ", anchorViewLocation[1] = " + anchorViewLocation[1]);

        // Example: a cell at x 300 with item width 110 and a popup 60 px wide gives x = 300 + 55 -
        // 30 = 325.
        int x = anchorViewLocation[0] + mItemWidth / 2 - measureWidth / 2;
        int y = anchorViewLocation[1] + mItemHeight / 2 - measureHeight
                - dipToPx(SECOND_POPUP_HEIGHT_OFFSET_DIP);
        mSecondPopup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void setSurnameListener(SurnameListener listener) {
        mSurnameListener = listener;
    }

    public void setLongPressEnabled(boolean enabled) {
        mLongPressEnabled = enabled;
    }

    /**
     * Dismisses and forgets both popups, so the next long press builds new ones.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            mPopupGridView = null;
        }
        if (mSecondPopup != null) {
            mSecondPopup.dismiss();
            mSecondPopup = null;
            mSecondPopupView = null;
        }
    }

    /**
     * Read only by calculateVisibleLettersIndex and calculateDotAlignmentHeight, and
     * getSingleLetterHeight clears it on every draw.
     */
    public void setHeightFixed(boolean isFixed) {
        mIsFixedHeight = isFixed;
    }

    /**
     * onLetterChanged returns whether the letter is accepted; on move and on a tap of the
     * collapsed strip, the selection changes only when it returns true. onLetterGridShow is called
     * when a drag starts pulling the grid out.
     */
    public interface QBListener {
        boolean onLetterChanged(String letter, int flag);
        void onLetterGridShow();
    }

    /**
     * Called for each down, move, and up or cancel event that passes the guard in
     * dispatchTouchEvent, before any other handling of that event.
     */
    public interface QBTouchListener {
        void onQBTouchDown();
        void onQBTouchMove();
        void onQBTouchUp();
    }

    /**
     * Called after a hide animation ends and when a drag back reaches the collapsed position.
     */
    public interface QBHideListener {
        void onLetterGridHidden();
    }

    /**
     * getMatchedSurnames supplies the popup items for a letter, and a null or empty list shows
     * nothing; onSurnameClicked receives the chosen surname.
     */
    public interface SurnameListener {
        List<String> getMatchedSurnames(String letter);
        void onSurnameClicked(String surname);
    }

    /**
     * Runs after the long-press timeout and offers the popup only when the default locale language
     * is zh.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            String language = Locale.getDefault().getLanguage();
            if ("zh".equals(language)) {
                showPopupWindow();
            }
        }
    };

    /**
     * Supplies the surname popup's grid items, each a TextView sized mItemWidth by mItemHeight,
     * which showPopupWindow sets before creating the adapter.
     */
    private final class SurnameAdapter extends BaseAdapter {
        private List<String> surnames;
        private Context context;

        public SurnameAdapter(Context context, List<String> surnames) {
            this.context = context;
            this.surnames = surnames;
        }

        @Override
        public int getCount() {
            return surnames == null ? 0 : surnames.size();
        }

        @Override
        public Object getItem(int position) {
            return surnames == null ? null : surnames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View customerView = convertView;
            if (customerView == null) {
                customerView = LayoutInflater.from(context).inflate(R.layout.surname_popup_item, null);
                customerView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth,
                        mItemHeight));
            }

            // Backgrounds depend on the column within rows of 8: a lone item that starts the last
            // row gets the special image, other first-column items one image, the last column or
            // final item another, and the rest the middle image.
            int column = position % SURNAME_NUM_COLUMNS_THRESHOLD;
            if (column == 0 && position == getCount() - 1) {
                customerView.setBackgroundResource(R.drawable.surname_popup_item_special);
            } else if (column == 0) {
                customerView.setBackgroundResource(R.drawable.surname_popup_item_right);
            } else if (column == SURNAME_NUM_COLUMNS_THRESHOLD - 1 || position == getCount() - 1) {
                customerView.setBackgroundResource(R.drawable.surname_popup_item_left);
            } else {
                customerView.setBackgroundResource(R.drawable.surname_popup_item_middle);
            }
            ((TextView) customerView).setText(String.valueOf(surnames.get(position)));
            return customerView;
        }
    }
}
