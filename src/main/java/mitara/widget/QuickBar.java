/*
 * Draws a narrow vertical index strip of letters at the right edge of its parent. The letters come
 * from a locale-chosen alphabet, plus a "#" entry and optional special icons. The strip can be
 * dragged left to slide the view into a wider three-column letter grid. dispatchTouchEvent drives
 * everything: touches on the closed strip report letters to a QBListener, horizontal drags move
 * the view between mStartX and mEndX through moveQuickBar, and a release settles it with the show
 * or hide animation. In the open grid a tap picks a letter, and a long press (Chinese locale only)
 * opens a surname popup grid whose cells are tracked while the finger moves and clicked on
 * release. A measure pass must run first, because onMeasure supplies the host width that defines
 * both rest positions; background resources load lazily on the first ACTION_DOWN.
 */
package mitara.widget;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * This class displays a bar of index letters with a # symbol and optional special icons.
 * Sliding the bar out shows a grid of letters.
 *
 */

public class QuickBar extends View {

    /**
     * Receives strip events: onLetterGridShow fires when a left drag starts opening the grid.
     * onLetterChanged gets the letter and LETTER_CHANGED_SLIDE or LETTER_CHANGED_CLICK, and a true
     * return makes the bar record that letter as chosen.
     */
    public static interface QBListener {
        void onLetterGridShow();
        boolean onLetterChanged(String letter, int moveTo);
    }

    /**
     * Notified when the grid is back at the closed position, either at the end of a hide animation
     * or when a drag pulls the view back to mStartX.
     */
    public static interface QBHideListener {
        void onLetterGridHidden();
    }

    /**
     * Called from dispatchTouchEvent for down, move and up/cancel, before the bar's own handling;
     * no call is made for events swallowed during a hide animation or interception.
     */
    public static interface QBTouchListener {
        void onQBTouchDown();
        void onQBTouchUp();
        void onQBTouchMove();
    }

    /**
     * Supplies the long-press popup: getMatchedSurnames receives the grid letter under the finger,
     * and onSurnameClicked receives the surname picked in the popup grid.
     */
    public static interface SurnameListener {
        void onSurnameClicked(String surname);
        List<String> getMatchedSurnames(String surname);
    }

    private static final String TAG = "QuickBar";
    private static final boolean DEBUG = true;
    /**
     * These flags travel through the hide path to onHideLetterGridAnimationEnd, which applies
     * VISIBLE or GONE through super.setVisibility, or leaves visibility untouched for NON_CHANGE.
     */
    private static final int VISIBILITY_FLAG_VISIBLE = 1;
    private static final int VISIBILITY_FLAG_GONE = 2;
    private static final int VISIBILITY_FLAG_NON_CHANGE = 0;
    public static final int VISIBILITY_LIMIT = 30;

    /**
     * Second argument of onLetterChanged: CLICK for a tap on an open grid cell, SLIDE for touches
     * on the narrow strip.
     */
    public static int LETTER_CHANGED_CLICK = 1;
    public static int LETTER_CHANGED_SLIDE = 0;

    // Special letter positions
    public static int SPECIAL_ICON_POSITION_TOP = 1;
    /**
     * Compared with mSpecailIconPosition in initLetters and onDraw; a value other than TOP or
     * BOTTOM leaves special symbols out of mLetters.
     */
    public static int SPECIAL_ICON_POSITION_BOTTOM = 2;
    // "#" position # means a hash symbol
    public static int POUND_POSITION_TOP = 1;
    /**
     * Any pound position other than TOP appends "#" at the end of mLetters.
     */
    public static int POUND_POSITION_BOTTOM = 2;

    /**
     * When false, initLetters leaves "#" out of mLetters.
     */
    private boolean mPoundVisibility = true;
    private int mPoundPosition = POUND_POSITION_BOTTOM;
    private int mThumbModeYDiff = 0;

    private int mSpecailIconPosition = SPECIAL_ICON_POSITION_TOP;
    /**
     * Parallel arrays: symbol i is stored in mLetters as its decimal string, and mSpecialIcons[i]
     * holds its normal, holder and touched bitmaps indexed by the ICON_STATUS_* values.
     */
    private int[] mSpecialSymbol;
    private Bitmap[][] mSpecialIcons;
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;
    private ArrayList<String> mLetters = new ArrayList<String>();
    /**
     * Besides being the default alphabet, this table names the cells of the three-column grid: a
     * 1-based cell number n from getIndex maps to ENGLISH_LETTERS[n - 1], whatever the locale.
     */
    private String[] ENGLISH_LETTERS = { "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Entries beginning with "." are drawn as the dot bitmap instead of text; the first 14 entries
     * are the ones isKoreaLetter matches.
     */
    private static String[] KOREA_LETTERS = { "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ",
            "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N",
            "P", ".Q", "S", ".T", "V", ".W", "Y", ".Z", "#" };

    /**
     * The first 10 entries are the ones isJapaneseLetter matches; as in the Korean table,
     * "."-prefixed entries become dots.
     */
    private static String[] JAPANESE_LETTERS = {  "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ",
            "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W",
            "Y", ".Z","#" };
    /**
     * Index into mLetters of the highlighted letter, or -1 for none; besides the highlight, it
     * switches the other letters between mNoChooseColor and mHasChooseColor.
     */
    private int mChoose = -1;
    /**
     * mWidth is the full grid width (strip plus three columns) and mQuickBarWidth the strip width;
     * with host width W, the view rests at W - mQuickBarWidth closed and W - mWidth open.
     */
    private int mWidth, mQuickBarWidth;
    private float mDividerHeight;
    private float mSingleItemHeight;
    private int mQuickBarFontSize;
    private int mQuickBarFontX;
    private int mIconX;
    private int mIconY;
    private Bitmap mIconDot;
    private Paint mPaint = new Paint();
    /**
     * mSingleWidth is one grid column and mSingleHeight one grid row, both used by getIndex,
     * drawTouchBg and the popup anchor.
     */
    private float mSingleWidth, mSingleHeight;
    /**
     * Last touch position in view coordinates, kept so drawTouchBg can find the pressed cell.
     */
    private float mDrawTouchX, mDrawTouchY;
    private int mFontY;
    private int mQuickBarX;
    /**
     * While true, onDraw paints the grid background even when the view sits at mStartX.
     */
    boolean mShowBg = false;

    private int mHighlightX, mHighlightY;
    private Bitmap mHighlight;
    private int mHasChooseColor;
    private int mNoChooseColor;

    private Context mContext;
    private QBListener mQBListener;
    private QBHideListener mQBHideListener;
    private QBTouchListener mQBTouchListener;
    private NinePatchDrawable mBg = null;
    private NinePatch mBgDownNinePatch;
    private static final int STATE_MOVE = 1;
    private static final int STATE_START = 3;
    private static final int STATE_END = 4;
    /**
     * START is closed at mStartX, END is fully open at mEndX, and MOVE is anywhere between while
     * being dragged.
     */
    private int mState = STATE_START;
    /**
     * mMissX is the gap between the finger and the view edge captured at down; mLastX and mNowX
     * are the previous and current raw X, whose difference gives the drag direction at release.
     */
    private float mMissX = 0;
    private float mLastX = 0;
    private float mNowX = 0;
    /**
     * Height taken from the height spec in onMeasure; 0 when the spec is UNSPECIFIED.
     */
    private int mMeasuredHeight = 0;
    private long mDuration = 200;
    private int mStartX, mEndX;
    private int mIconDotYOffset;
    private boolean mIsPerformingHideAnim = false;
    private boolean mIsPerformingShowAnim = false;
    /**
     * Added to the strip width when centring the dot bitmap horizontally.
     */
    private int mBgLeftInvisiblePadding = 10;
    /**
     * With icons on top, the number of special symbols (they occupy indices below it); with icons
     * at the bottom, the index of the first symbol; -1 makes the next initLetters rebuild.
     */
    private int mSpecialPosition = -1;
    /**
     * Set once the finger reaches a different grid cell than at down, so the release is no longer
     * treated as a tap.
     */
    private boolean mIsStateChanged = true;
    private boolean mIsDrawDownBg = false;
    private int mStartIndex = -1;
    private int mMoveIndex = -1;
    private int mLetterMinHeight;
    /**
     * State at ACTION_DOWN; letterChanged compares it with the state at release to detect a tap on
     * the open grid.
     */
    private int mStateActionDown;
    private boolean mIsVisible = true;
    /**
     * Set when a hide animation starts; while set, ACTION_MOVE events are swallowed, and any other
     * event clears it.
     */
    private boolean mIsInterception = false;
    /**
     * When true, calculateVisibleLettersIndex keeps every letter and no dots are drawn;
     * getSingleLetterHeight sets it back to false on each draw.
     */
    private boolean mIsFixedHeight = true;
    private static final int SURNAME_NUM_COLUMNS_THRESHOLD = 8;
    private int mScreenWidth;

    private int mItemWidth;
    private int mItemHeight;
    private int mPopupYOffset;
    private int mPopupViewMaxHeight;
    private int mPopupViewPendingHorizontal;
    private int mPopupViewPendingVertical;
    private PopupWindow mPopupWindow;
    private SurnameGridView mPopupGridView;
    private PopupWindow mSecondPopup;
    private TextView mSecondPopupView;
    private SurnameListener mSurnameListener;
    /**
     * Down event saved for the long-press runnable; showPopupWindow reads its position to find the
     * pressed cell.
     */
    private MotionEvent mLongPressMotionEvent;
    private boolean mLongPressEnabled = true;
    /**
     * True once the surname popup has been shown; later moves go to onMoveInLongPressState, and
     * the release clicks the tracked cell.
     */
    private boolean mHasPerformedLongPress;
    /**
     * Set when a down on the open grid dismissed a showing popup, so the matching release is
     * consumed without choosing a letter.
     */
    private boolean mHasDismissedSurnamePopupWindow = false;
    /**
     * Popup grid position currently pressed, or -1.
     */
    private int mPrePosition = -1;
    /**
     * Posted at down on the open grid with the system long-press timeout; it shows the popup only
     * when the default locale language is "zh".
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Locale.getDefault().getLanguage().equals("zh")) {
                return;
            }
            showPopupWindow();
        }
    };
    private static final String POUND = "#";
    private String mToastSurnameNotFound;

    /**
     * Each constructor ends in init, which loads dimensions, bitmaps and paint settings and builds
     * the letter list.
     */
    public QuickBar(Context context) {
        super(context);
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * True only while closed and at rest; during a hide animation mState is not yet START, so this
     * returns false.
     */
    public boolean isLetterGridHidden() {
        return mState == STATE_START;
    }

    /**
     * Also true during the show animation, whereas isLetterGridShown requires the open rest state.
     */
    public boolean isLetterGridShow() {
        return mIsPerformingShowAnim || mState == STATE_END;
    }

    public boolean isLetterGridShown() {
        return mState == STATE_END;
    }

    /**
     * Also true during the hide animation, so callers can treat a closing grid as already hidden.
     */
    public boolean isLetterGridHide() {
        return mIsPerformingHideAnim || mState == STATE_START;
    }

    public boolean isPerformingAnim() {
        return mIsPerformingShowAnim || mIsPerformingHideAnim;
    }

    /**
     * Only the first 10 entries (the kana) are checked, so the Latin letters and dot entries of
     * the Japanese table return false.
     */
    public static boolean isJapaneseLetter(String letter) {
        for (int i = 0; i < 10; i++) {
            if (JAPANESE_LETTERS[i].equals(letter)) return true;
        }
        return false;
    }

    /*
     * Hides the letter grid, animated unless {@code animate} is false.
     */
    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    /**
     * Does nothing when the grid is already closed or closing. The non-animated path dismisses
     * popups and applies the closed state at once, but it does not notify QBHideListener; only the
     * animation end does.
     */
    public void hideLetterGrid(boolean animate) {
        if (!mIsVisible || isLetterGridHide()) {
            return;
        }
        if (animate) {
            hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
        } else {
            dismissPopupWindow();
            onHideLetterGridAnimationEnd(VISIBILITY_FLAG_NON_CHANGE);
        }
    }

    /**
     * Slides the view from its current X to mStartX over mDuration. Popups and any pending long
     * press are cleared first, and mIsInterception makes the finger's moves be ignored until its
     * next down or up. At the end, the closed state and visibility flag are applied before the
     * hide listener is told.
     */
    private void hideLetterGridWithAnim(final int visibilityFlag) {
        dismissPopupWindow();
        removeLongPressCallback();
        mIsInterception = true;
        AnimatorSet animator = new AnimatorSet();
        animator.play(ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("x", getX(), mStartX)));
        animator.setDuration(mDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // While this flag is set, dispatchTouchEvent swallows every event.
                mIsPerformingHideAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mIsPerformingHideAnim = false;
                onHideLetterGridAnimationEnd(visibilityFlag);
                if (mQBHideListener != null) {
                    mQBHideListener.onLetterGridHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.start();
    }

    /**
     * Closed rest state: clears the highlight, pressed-cell drawing and background, and snaps
     * exactly to mStartX. Visibility goes through super.setVisibility, bypassing any override in
     * this class.
     */
    private void onHideLetterGridAnimationEnd(int visibilityFlag) {
        mIsStateChanged = false;
        mIsDrawDownBg = false;
        mShowBg = false;
        mChoose = -1;
        mState = STATE_START;
        setX(mStartX);
        switch (visibilityFlag) {
            case VISIBILITY_FLAG_VISIBLE:
                super.setVisibility(VISIBLE);
                break;
            case VISIBILITY_FLAG_GONE:
                super.setVisibility(GONE);
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * Slides to mEndX and draws the background from the first frame; the QBListener is not called
     * here, because onLetterGridShow already fired when the drag began.
     */
    private void showLetterGridWithAnim() {
        AnimatorSet animator = new AnimatorSet();
        animator.play(ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("x", getX(), mEndX)));
        animator.setDuration(mDuration);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                mIsPerformingShowAnim = true;
                mShowBg = true;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mIsPerformingShowAnim = false;
                onShowLetterGridAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.start();
    }

    /**
     * Snaps exactly to mEndX in case the animated value stopped short, and marks the grid open.
     */
    private void onShowLetterGridAnimationEnd() {
        setX(mEndX);
        mShowBg = true;
        mState = STATE_END;
        invalidate();
    }

    /**
     * Initializes QuickBar object.
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    private void init(Context context) {
        mContext = context;
        Resources res = getResources();
        mWidth = res.getDimensionPixelSize(R.dimen.quickbartable_width);
        mQuickBarWidth = res.getDimensionPixelSize(R.dimen.quickbar_width);
        // Minimum letter row height of 12dp; at density 2 that is (int)(24 + 0.5) = 24 px.
        mLetterMinHeight = dipToPx(12);
        mDividerHeight = res.getDimension(R.dimen.quickbar_divider_height);
        mSingleItemHeight = res.getDimension(R.dimen
                .quickbar_single_item_height);
        mQuickBarFontSize = res.getDimensionPixelSize(R.dimen.quickbar_font_size);
        mQuickBarFontX = res.getDimensionPixelSize(R.dimen.quickbar_font_x);
        // The subtraction and division are integer, so the column width is truncated before
        // becoming a float; e.g. 200 - 40 = 160 gives 53, not 53.33.
        mSingleWidth = (mWidth - mQuickBarWidth) / 3;
        mFontY = res.getDimensionPixelSize(R.dimen.quickbar_font_y);
        mQuickBarX = res.getDimensionPixelSize(R.dimen.quickbar_x);
        mHighlight = BitmapFactory.decodeResource(res, R.drawable.quickbar_highlight);
        mHighlightX = res.getDimensionPixelSize(R.dimen.quickbar_highlight_x);
        mHighlightY = res.getDimensionPixelSize(R.dimen.quickbar_highlight_y);
        mIconX = res.getDimensionPixelSize(R.dimen.quickbar_iconme_x);
        mIconY = res.getDimensionPixelSize(R.dimen.quickbar_iconme_y);
        mIconDot = BitmapFactory.decodeResource(res, R.drawable.quickbar_dot);
        // Vertical shift of the dot bitmap so it centres on a slot; at density 3, 0.67dp rounds to
        // 2 px.
        mIconDotYOffset = dipToPx(0.67);
        mHasChooseColor = Color.parseColor("#989898");
        mNoChooseColor = Color.parseColor("#b2b2b2");
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(mQuickBarFontSize);
        mPaint.setAntiAlias(true);
        initLetters();
    }

    /**
     *
     * @param symbols [] the special symbols which drawable special icons
     * @param iconsBitmaps[][] drawable special icons, iconsBitmaps[x][y], y must is {@link QuickBar#ICON_STATUS_NORMAL},{@link QuickBar#ICON_STATUS_HOLDER},{@link QuickBar#ICON_STATUS_TOUCHED}
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] iconsBitmaps) {
        // Null or empty input is ignored and keeps any icons already set. The lengths must match,
        // and only the first row is checked for exactly three bitmaps, in ICON_STATUS order.
        // mLetters is then rebuilt.
        if (symbols == null || iconsBitmaps == null || symbols.length == 0 || iconsBitmaps.length == 0) return;
        if (symbols.length != iconsBitmaps.length) {
            throw new IllegalArgumentException("The symbols.length must equals iconsBitmap.length !");
        }
        if (iconsBitmaps[0].length != 3) throw new IllegalArgumentException("Paramer iconsBitmaps[x][y], y must is 3 !!!");
        this.mSpecialSymbol = symbols;
        this.mSpecialIcons = iconsBitmaps;
        initLetters();
    }

    /**
     * Clears the special icons
     */
    public void clearSpecialIcons() {
        // Resets mSpecialPosition to -1 so the next initLetters rebuilds, but it neither rebuilds
        // nor redraws itself, so mLetters keeps the old symbol strings until initLetters runs.
        mSpecialSymbol = null;
        mSpecialIcons = null;
        mSpecialPosition = -1;
    }

    public void initLetters() {
        int specialCount = mSpecialSymbol == null ? 0 : mSpecialSymbol.length;
        // Skips the rebuild when mSpecialPosition already equals the symbol count and "#" is not
        // on top. For example, with no icons in top mode, the first call sets mSpecialPosition to
        // 0 and later calls return here; with "#" on top, every call rebuilds.
        if ((specialCount < 0 || mSpecialPosition == specialCount) && mPoundPosition != POUND_POSITION_TOP) {
            return;
        }
        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
            mSpecialPosition = specialCount;
        }

        mLetters.clear();
        String[] targetLetters;
        // The alphabet follows the default locale language at call time: Korean, Japanese,
        // otherwise English.
        if (Locale.KOREA.getLanguage().equals(
                Locale.getDefault().getLanguage())) {
            targetLetters = KOREA_LETTERS;
        } else if (Locale.JAPAN.getLanguage().equals(
                Locale.getDefault().getLanguage())) {
            targetLetters = JAPANESE_LETTERS;
        } else {
            targetLetters = ENGLISH_LETTERS;
        }
        // Copies all entries but the last "#", which is re-added below according to
        // mPoundVisibility and mPoundPosition.
        for (int i = 0; i < targetLetters.length - 1; i++) {
            mLetters.add(targetLetters[i]);
        }

        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
            for (int i = 0; i < specialCount; i++) {
                // Inserting symbol i at index i keeps the symbols in order at the front.
                mLetters.add(i, String.valueOf(mSpecialSymbol[i]));
            }
        }
        if (mPoundVisibility) {
            if (mPoundPosition == POUND_POSITION_TOP) {
                if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                    // With icons on top, "#" goes right after them, otherwise at index 0. Example:
                    // English, two icons on top and "#" at the bottom gives
                    // ["s0","s1","A",…,"Z","#"], 29 entries with mSpecialPosition 2.
                    mLetters.add(specialCount, "#");
                } else {
                    mLetters.add(0, "#");
                }
            } else {
                mLetters.add("#");
            }
        }
        if (mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
            // In bottom mode the symbols start after "#", and their first index is recorded for
            // onDraw and drawSpecialLetters.
            mSpecialPosition = mLetters.size();
            for (int i = 0; i < specialCount; i++) {
                mLetters.add(String.valueOf(mSpecialSymbol[i]));
            }
        }

        printLog("mLetters: " + mLetters.toString());
        invalidate();
    }


    /**
     * The super call runs first, but this method handles every event itself and always returns
     * true. Events are swallowed while a hide animation runs, and moves are swallowed while
     * mIsInterception is set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        if (!mIsVisible || (mIsInterception && action == MotionEvent.ACTION_MOVE)
                || mIsPerformingHideAnim) {
            return true;
        }
        mIsInterception = false;
        float finalY = event.getY();
        float x = event.getRawX();
        mDrawTouchX = event.getX();
        mDrawTouchY = finalY;
        int oldChoose = mChoose;
        // Strip row under the finger, scaled over the whole view height; e.g. height 1450, 29
        // letters, y = 520 gives (int)(0.3586 * 29) = 10.
        final int c = (int) (finalY / getHeight() * mLetters.size());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mQBTouchListener != null) {
                    mQBTouchListener.onQBTouchDown();
                }
                mHasPerformedLongPress = false;
                // The background nine-patches load lazily on the first down, so their bounds use
                // the height measured by then.
                if (mBg == null) {
                    loadResource();
                }
                mLastX = mNowX = x;
                mStartIndex = getIndex(mDrawTouchX, mDrawTouchY);
                mIsStateChanged = false;
                mIsDrawDownBg = true;
                mStateActionDown = mState;
                mShowBg = true;
                // When the grid is open, mMissX makes nowX - missX equal mEndX at the grab point,
                // so the view moves by the finger's delta instead of jumping; when closed, mMissX
                // is 0 and the view's left edge follows the finger.
                if (mState == STATE_END) {
                    mMissX = x - mEndX;
                }
                if (mState == STATE_START) {
                    mMissX = 0;
                    // On the closed strip, a down only moves the highlight; the letter is reported
                    // on a later move or on release.
                    if (oldChoose != c && mQBListener != null) {
                        if (c >= 0 && c < mLetters.size()) {
                            mChoose = c;
                        }
                    }
                }
                invalidate();
                // With the grid open, a down dismisses a showing surname popup and schedules a new
                // long press.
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
                // While the popup is being tracked, moves only update the pressed popup cell.
                if (mHasPerformedLongPress) {
                    onMoveInLongPressState(event);
                    return true;
                }
                // Any move that leaves the view off mEndX cancels the pending long press.
                if (getX() != mEndX) {
                    removeLongPressCallback();
                }
                mShowBg = true;
                mLastX = mNowX;
                mNowX = x;
                mMoveIndex = getIndex(mDrawTouchX, mDrawTouchY);
                // Reaching a new cell ends the tap: the pressed-cell background goes away and the
                // long press is cancelled.
                if (!mIsStateChanged && mMoveIndex != mStartIndex) {
                    mIsStateChanged = true;
                    mIsDrawDownBg = false;
                    removeLongPressCallback();
                }
                if (mState == STATE_START) {
                    // A drag left of mStartX starts opening the grid; moveQuickBar may refuse in
                    // Japanese and Korean locales, but mState is already MOVE and the listener
                    // still fires.
                    if (x < mStartX) {
                        mState = STATE_MOVE;
                        moveQuickBar(x, mMissX);
                        if (mQBListener != null) {
                            mQBListener.onLetterGridShow();
                        }
                    }
                } else if (mState == STATE_END) {
                    // From the open state, a step of more than 5 px to the right, starting right
                    // of mEndX, begins a closing drag.
                    if (mNowX - mLastX > 5 && mLastX > mEndX) {
                        mState = STATE_MOVE;
                        moveQuickBar(x, mMissX);
                    }
                } else if (mState == STATE_MOVE) {
                    moveQuickBar(x, mMissX);
                    // Dragging back past mStartX puts moveQuickBar in START, which counts as
                    // hidden.
                    if (mState == STATE_START && mQBHideListener != null) {
                        mQBHideListener.onLetterGridHidden();
                    }
                }
                // No slide letter is reported while the view is open or mid-drag at least 100 px
                // from the host's right edge, or when the row is unchanged; e.g. with host width
                // 1080, any X up to 980 skips reporting.
                if (((mState == STATE_END || mState == STATE_MOVE)
                            && getX() <= mScreenWidth - 100)
                        || oldChoose == c) {
                    invalidate();
                    return true;
                }
                if (mQBListener != null) {
                    if (c >= 0 && c < mLetters.size()) {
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
                // After a long press, the release clicks the tracked popup cell; its item listener
                // reports the surname and hides the grid.
                if (mHasPerformedLongPress) {
                    if (mPrePosition >= 0 && mPopupGridView != null) {
                        View targetView = mPopupGridView.getChildAt(
                                mPrePosition);
                        if (targetView != null) {
                            targetView.setPressed(false);
                            mPopupGridView.performItemClick(targetView,
                                    mPrePosition, -1);
                        }
                    }
                    mPrePosition = -1;
                    mIsDrawDownBg = false;
                    invalidate();
                    return true;
                }
                // The release paired with a down that closed the popup is consumed while the grid
                // stays open.
                if (mHasDismissedSurnamePopupWindow) {
                    mHasDismissedSurnamePopupWindow = false;
                    if (mState == STATE_END) {
                        mIsDrawDownBg = false;
                        invalidate();
                        return true;
                    }
                }
                // On the closed strip, the release reports the letter under the finger once more.
                if (mState == STATE_START && mQBListener != null) {
                    if (c >= 0 && c < mLetters.size()) {
                        if (mQBListener.onLetterChanged(mLetters.get(c), LETTER_CHANGED_SLIDE)) {
                            mChoose = c;
                        }
                    }
                }
                letterChanged(mStateActionDown, mState, event.getX(),
                        mStartIndex, mIsStateChanged);
                mMissX = 0;
                // At mStartX the bar simply resets. Mid-drag, the last move's direction decides:
                // rightward, or X at least mScreenWidth - mQuickBarX, hides; otherwise the grid
                // opens. E.g. a final move from 800 to 790 animates it open.
                if (getX() == mStartX) {
                    resetBackground();
                } else {
                    if (mState == STATE_MOVE) {
                        mIsDrawDownBg = false;
                        invalidate();
                        if (mNowX - mLastX > 0 || getX() >= mScreenWidth - mQuickBarX) {
                            hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                        } else {
                            showLetterGridWithAnim();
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
     * get current touched index
     */
    private int getIndex(float x, float y) {
        // Strip touches give -1; grid cells are numbered from 1, row by row, three per row. E.g.
        // row 2, column 1 gives 2 * 3 + 2 = 8, and ENGLISH_LETTERS[7] is "H"; cell 27, the last
        // cell of row 8, is BACK_INDEX.
        if (x < mQuickBarWidth) return -1;
        return (int) (y / mSingleHeight) * 3 + (int) ((x - mQuickBarWidth) / mSingleWidth + 1);
    }

    /**
     * Drags only clear the pressed background, and releases on the strip are ignored. Only a tap
     * that starts and ends with the grid open acts: BACK_INDEX closes the grid, and any other cell
     * reports its English letter as a click and then closes the grid, whether or not the listener
     * accepted it.
     */
    private void letterChanged(int startState, int endState, float x,
            int startIndex, boolean isStateChanged) {
        if (isStateChanged) {
            mIsDrawDownBg = false;
            invalidate();
            return;
        }
        if (x < mQuickBarWidth) return;
        if (startState == STATE_END && endState == STATE_END) {
            if (startIndex == BACK_INDEX) {
                hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
            } else {
                if (mQBListener != null && startIndex >= 0
                        && startIndex < ENGLISH_LETTERS.length) {
                    if (mQBListener.onLetterChanged(ENGLISH_LETTERS[startIndex - 1],
                            LETTER_CHANGED_CLICK)) {
                        mChoose = startIndex - mSpecialPosition;
                        invalidate();
                    }
                    hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                }
            }
        } else {
            invalidate();
        }
    }

    /* @hide */
    public void setQBListener(QBListener l) {
        mQBListener = l;
    }

    /* @hide */
    public void setQBHideListener(QBHideListener l) {
        mQBHideListener = l;
    }

    /* @hide */
    public void setQBTouchListener(QBTouchListener l) {
        mQBTouchListener = l;
    }

    public void setSurnameListener(SurnameListener listener) {
        mSurnameListener = listener;
    }

    /**
     * Changing the value clears mSpecialPosition so the next initLetters rebuilds; the list is not
     * rebuilt here.
     */
    public void setPoundVisibility(boolean visible) {
        if (mPoundVisibility != visible) {
            mSpecialPosition = -1;
        }
        mPoundVisibility = visible;
    }

    /**
     * Stored only; mLetters changes on a later initLetters that passes its early-return check.
     */
    public void setPoundPosition(int position) {
        mPoundPosition = position;
    }

    /**
     * Stored only; initLetters and onDraw read it, so call initLetters afterwards for the list to
     * follow.
     */
    public void setSpecailIconPosition(int position) {
        mSpecailIconPosition = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height comes from the spec, and the grid row height is recomputed each pass.
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        measureSingleHeight();
        ViewParent vp = getParent();
        if (vp != null) {
            // The parent's measured width becomes the host width, which sets both rest positions
            // and also moves the view to mStartX without touching mState.
            final int measuredWidth = ((View) vp).getMeasuredWidth();
            if (measuredWidth > 0) {
                setHostWidth(measuredWidth);
            }
        }
    }

    /**
     * Sizes the normal background to the full grid width and measured height, builds the
     * pressed-cell nine-patch from the decoded bitmap's chunk, and recomputes row height now that
     * the background's minimum height is known.
     */
    private void loadResource() {
        if (mBg == null) {
            mBg = (NinePatchDrawable) getResources().getDrawable(R.drawable.quickbar_bg);
            Bitmap downBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.quickbar_bg_down);
            mBgDownNinePatch = new NinePatch(downBitmap, downBitmap.getNinePatchChunk(), null);
            Rect r = new Rect(0, 0, mWidth, mMeasuredHeight);
            mBg.setBounds(r);
            measureSingleHeight();
        }
    }

    /**
     * EXACTLY and AT_MOST take the spec size; UNSPECIFIED yields 0.
     */
    private int measureHeight(int measureSpec) {
        int height = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            height = specSize;
        }
        return height;
    }

    private void measureSingleHeight() {
        float c = 0;
        // Spare height above the background's minimum is split by 18, rounded and doubled per row.
        // E.g. measured 1300 with minimum 1000: round(16.67) = 17, adding 34 px to item plus
        // divider height. Before the background loads, no extra is added.
        if (mBg != null) c = Math.round((mMeasuredHeight - mBg.getMinimumHeight()) / 18.0f);
        mSingleHeight = mSingleItemHeight + mDividerHeight + c * 2;
    }

    /**
     * Update x position, and update state
     * 1. Move to start position at start state
     * 2. Move to end position at end state
     * 3. Move X position at move state
     */
    private void moveQuickBar(float nowX, float missX) {
        // In Japanese and Korean locales the view never moves, so dragging cannot open the grid
        // there.
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPAN.getLanguage().equals(language)
                || Locale.KOREA.getLanguage().equals(language)) {
            return;
        }
        // Clamps to the rest positions; e.g. start 1000 and end 700: X 1050 gives START at 1000, X
        // 650 gives END at 700, and X 850 gives MOVE at 850.
        float x = nowX - missX;
        if (x >= mStartX) {
            setX(mStartX);
            mState = STATE_START;
        } else if (x <= mEndX) {
            setX(mEndX);
            mState = STATE_END;
        } else if (x > mEndX) {
            setX(x);
            mState = STATE_MOVE;
        }
    }

    /**
     * E.g. host 1080, strip 60 and grid 400 give mStartX 1020 and mEndX 680.
     */
    private void setHostWidth(int hostMeasuredWidth) {
        mScreenWidth = hostMeasuredWidth;
        mStartX = hostMeasuredWidth - mQuickBarWidth;
        mEndX = hostMeasuredWidth - mWidth;
        setX(mStartX);
        invalidate();
    }

    /**
     * Cell number of the grid's last cell, whose tap closes the grid; COLUMN_COUNT is used for the
     * popup anchor.
     */
    private static final int BACK_INDEX = 27;
    private static final int COLUMN_COUNT = 3;

    // Height of one letter row, never less than the minimum letter height.
    private float getSingleLetterHeight(int height) {
        // Divides the height over the letters plus half a row, floored at the minimum; e.g. 1450 /
        // 29.5 is about 49.2 px. It also clears mIsFixedHeight, so the later steps of onDraw take
        // the variable-height path.
        float singleHeight = height / (mLetters.size() + 0.5f);
        mIsFixedHeight = false;
        if (0 == 0) {
            singleHeight = Math.max(singleHeight, mLetterMinHeight);
        }
        return singleHeight;
    }

    private int calculateDotAlignmentHeight(ArrayList<Integer> visibleLettersIndexArr) {
        if (mIsFixedHeight || visibleLettersIndexArr == null
                || visibleLettersIndexArr.size() == 0) {
            return 0;
        }
        if (visibleLettersIndexArr.size() == mLetters.size()) {
            return 0;
        }

        // Slots are the visible letters plus one dot between each pair. One slot fewer when the
        // second-to-last visible index is size - 2, since onDraw puts no dot after that letter.
        int realSize = visibleLettersIndexArr.size() * 2 - 1;
        if (visibleLettersIndexArr.size() >= 2
                && visibleLettersIndexArr.get(visibleLettersIndexArr.size() - 2) == mLetters
                .size() - 2) {
            realSize -= 1;
        }
        // Leftover height spread over the slots; e.g. measured 600, minimum 24 and 9 visible
        // letters give 17 slots and (600 - 408) / 17 = 11 px extra each. A negative result becomes
        // -1, which turns dots off in onDraw.
        int height = (mMeasuredHeight - mLetterMinHeight * realSize) / realSize;
        if (height < 0) {
            height = -1;
        }
        return height;
    }

    private ArrayList<Integer> calculateVisibleLettersIndex() {
        ArrayList<Integer> visibleLettersIndexArr = new ArrayList<Integer>();
        int step = 1;
        if (!mIsFixedHeight) {
            // When rows would fall below the minimum height, only every step-th letter is kept.
            // E.g. 29 letters in 400 px with a 24 px minimum: 16 fit, ceil(29 / 14) * 2 gives step
            // 6, so indices 0, 6, 12, 18, 24 and 28 are visible.
            if (mMeasuredHeight / mLetters.size() < mLetterMinHeight) {
                int availableLettersCount = mMeasuredHeight / mLetterMinHeight;
                step = Math.max(2,
                        (int) Math.ceil(((float) mLetters.size()) / (availableLettersCount - 2)) * 2);
            }
        }
        visibleLettersIndexArr.add(0);
        // Index 0 is always kept, interior indices only when the step is under half the list, and
        // the last index whenever the step is smaller than the list size.
        if (step < mLetters.size() / 2) {
            for (int i = step; i < mLetters.size() - 1; i += step) {
                visibleLettersIndexArr.add(i);
            }
        }
        if (step < mLetters.size()) {
            visibleLettersIndexArr.add(mLetters.size() - 1);
        }
        return visibleLettersIndexArr;
    }

    public void setHeightFixed(boolean isFixed) {
        mIsFixedHeight = isFixed;
    }

    private void drawTouchBg(Canvas canvas) {
        // Touches on the strip draw no pressed cell.
        if (mDrawTouchX <= mQuickBarWidth) {
            return;
        }

        int col = (int) ((mDrawTouchX - mQuickBarWidth) / mSingleWidth);
        int row = (int) (mDrawTouchY / mSingleHeight);
        float left = mQuickBarWidth + col * mSingleWidth;
        float right = left + mSingleWidth;
        float top = row * mSingleHeight;
        // Row 8 is the grid's last row, so its cell extends to the bottom of the view to absorb
        // leftover height.
        float bottom = row == 8 ? mMeasuredHeight : top + mSingleHeight;
        RectF bg = new RectF(left, top, right, bottom);
        mBgDownNinePatch.draw(canvas, bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The background shows while requested or whenever the view is off its closed position,
        // and its bounds follow any change in measured height.
        if (mShowBg || getX() != mStartX) {
            if (mBg != null) {
                if (mMeasuredHeight != mBg.copyBounds().height()) {
                    Rect r = new Rect(0, 0, mWidth, mMeasuredHeight);
                    mBg.setBounds(r);
                }
                mBg.draw(canvas);
            }
        }

        float defaultItemHeight = getSingleLetterHeight(height);
        ArrayList<Integer> visibleLettersIndexArr = calculateVisibleLettersIndex();
        int dotAlignmentHeight = calculateDotAlignmentHeight(visibleLettersIndexArr);
        boolean isShowDots = (dotAlignmentHeight >= 0 && visibleLettersIndexArr.size() < mLetters
                .size());
        int alphabetIndex = 0;

        for (int letterIndex : visibleLettersIndexArr) {
            float x = mQuickBarFontX - mPaint.measureText(mLetters.get(letterIndex)) / 2;
            float currentItemHeight = defaultItemHeight + dotAlignmentHeight;
            // Each letter and each dot takes one slot of currentItemHeight, and text is centred in
            // its slot; e.g. slot height 60 puts the third slot's centre at 30 + 2 * 60 = 150.
            float centerYBaseLine = currentItemHeight / 2 + alphabetIndex * currentItemHeight;

            // The white highlight is drawn only on the closed strip; once the grid opens, the
            // choice shows only through the grey tones.
            if (letterIndex == mChoose && mState == STATE_START) {
                mPaint.setColor(Color.WHITE);
                mPaint.setFakeBoldText(true);
                canvas.drawBitmap(mHighlight, mHighlightX,
                        centerYBaseLine - mHighlightY, null);
            } else {
                mPaint.setColor(mChoose == -1 ? mNoChooseColor : mHasChooseColor);
                mPaint.setFakeBoldText(false);
            }

            // Special symbols become icons: in top mode the indices below mSpecialPosition, in
            // bottom mode those from mSpecialPosition on, shifted to symbol indices.
            if (letterIndex < mSpecialPosition
                    && mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                drawSpecialLetters(letterIndex, canvas, x, centerYBaseLine);
            } else if (letterIndex >= mSpecialPosition
                    && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
                drawSpecialLetters(letterIndex - mSpecialPosition, canvas, x, centerYBaseLine);
            } else {
                String text = mLetters.get(letterIndex);
                if (text.startsWith(".")) {
                    float x1 = (mQuickBarWidth + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                    float y1 = (centerYBaseLine) - mIconDotYOffset;
                    canvas.drawBitmap(mIconDot, x1, y1, null);
                } else {
                    // Korean and Japanese glyphs use a fixed 34 px bold size; other text restores
                    // the configured size, so the paint keeps 34 until then.
                    if (isKoreaLetter(text) || isJapaneseLetter(text)) {
                        mPaint.setTextSize(34);
                        mPaint.setFakeBoldText(true);
                    } else {
                        mPaint.setTextSize(mQuickBarFontSize);
                    }

                    canvas.drawText(text, x, centerYBaseLine + mFontY, mPaint);
                }
            }
            alphabetIndex++;

            // A dot follows each visible letter except the one at size - 2, and takes its own
            // slot, so alphabetIndex advances again; its Y uses the default half height rather
            // than the current slot's half.
            if (isShowDots && letterIndex != mLetters.size() - 2) {
                float x2 = (mQuickBarWidth + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                float y2 = defaultItemHeight / 2 + (alphabetIndex) * currentItemHeight - mIconDotYOffset;
                canvas.drawBitmap(mIconDot, x2, y2, null);
                alphabetIndex++;
            }
        }

        // The pressed cell is drawn last, over the letters.
        if (mShowBg && mIsDrawDownBg) {
            drawTouchBg(canvas);
        }
    }


    private boolean isKoreaLetter(String text) {
        // Only the 14 jamo at the front of the Korean table count; the Latin letters and dot
        // entries return false.
        for (int i = 0; i < 14; i++) {
            if (KOREA_LETTERS[i].equals(text)) return true;
        }
        return false;
    }

    /**
     * index is a symbol index. Its touched bitmap shows when the symbol is the chosen entry on the
     * closed strip, the holder bitmap when another entry is chosen, and the normal bitmap
     * otherwise. Nothing is drawn when icons are unset or the index is past them.
     */
    private void drawSpecialLetters(int index, Canvas canvas, float x, float y) {
        if (mSpecialSymbol == null) return; //not set yet
        if (index >= mSpecialSymbol.length || mSpecialIcons == null) return;

        float tempX = x - mIconX, tempY = y - mIconY;
        if ((mChoose == index && mState == STATE_START && mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP)
                || (mChoose == index + mSpecialPosition && mState == STATE_START && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) ) {
            canvas.drawBitmap(mSpecialIcons[index][ICON_STATUS_TOUCHED], tempX, tempY, null);
        }else if (mChoose != -1) {
            canvas.drawBitmap(mSpecialIcons[index][ICON_STATUS_HOLDER], tempX, tempY, null);
        }else {
            canvas.drawBitmap(mSpecialIcons[index][ICON_STATUS_NORMAL], tempX, tempY, null);
        }
    }

    /**
     * Closes without animation or listener calls, and leaves mIsDrawDownBg and mIsStateChanged as
     * they were.
     */
    public void resetBackground() {
        setX(mStartX);
        mShowBg = false;
        mChoose = -1;
        mState = STATE_START;
        invalidate();
    }

    /**
     * Also drops the saved event, so the popup can only start from a new down.
     */
    private void removeLongPressCallback() {
        removeCallbacks(mLongPressRunnable);
        mLongPressMotionEvent = null;
    }

    /**
     * setLongPressEnabled(false) makes this a no-op, so no popup can open.
     */
    private void postLongPress(MotionEvent event) {
        if (!mLongPressEnabled) {
            return;
        }
        mLongPressMotionEvent = event;
        postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    private void showPopupWindow() {
        // Zero-based cell index; the check below allows only cells 0 to 25, the letters A to Z,
        // and excludes the strip and the back cell.
        int index = getIndex(mLongPressMotionEvent.getX(),
                mLongPressMotionEvent.getY()) - 1;
        if (index < 0 || index >= ENGLISH_LETTERS.length - 1) {
            return;
        }
        // Set before the listener check, so later moves already go to popup tracking even if no
        // popup appears.
        mHasPerformedLongPress = true;

        mItemWidth = dipToPx(40);
        mItemHeight = dipToPx(33);
        mPopupYOffset = dipToPx(7);
        mPopupViewMaxHeight = dipToPx(283);
        mPopupViewPendingVertical = dipToPx(16);
        mPopupViewPendingHorizontal = dipToPx(6);

        if (mSurnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        List<String> matchedSurnames = mSurnameListener.getMatchedSurnames(
                ENGLISH_LETTERS[index]);
        if (matchedSurnames == null || matchedSurnames.size() == 0) {
            return;
        }
        SurnameAdapter adapter = new SurnameAdapter(mContext, matchedSurnames);

        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.surname_popup, null);
        mPopupGridView = (SurnameGridView) contentView.findViewById(
                R.id.surname_content);
        // Up to 8 columns, with rows rounded up; e.g. 19 surnames give 8 columns and 3 rows, and a
        // width of 40dp * 8 plus 6dp on each side.
        int numColumns = matchedSurnames.size() >= SURNAME_NUM_COLUMNS_THRESHOLD
                ? SURNAME_NUM_COLUMNS_THRESHOLD : matchedSurnames.size();
        int numRows = (int) Math
                .ceil(1.0 * matchedSurnames.size() / numColumns);
        mPopupGridView.setNumColumns(numColumns);
        int popupViewWidth = mItemWidth * numColumns
                + mPopupViewPendingHorizontal * 2;
        int popupViewHeight = 0;
        // Beyond 8 rows the height is capped at 283dp and the grid scrolls; vertical padding is
        // added after this choice.
        if (numRows <= SURNAME_NUM_ROWS_THRESHOLD) {
            popupViewHeight = mItemHeight * numRows;
        } else {
            popupViewHeight = mPopupViewMaxHeight;
        }
        printLog("surname GridView, width = " + popupViewWidth + ", height = "
                + popupViewHeight);
        popupViewHeight += mPopupViewPendingVertical * 2;

        mPopupGridView.setLayoutParams(new LinearLayout.LayoutParams(popupViewWidth,
                popupViewHeight));
        mPopupGridView.setGravity(Gravity.CENTER);
        mPopupGridView.setAdapter(adapter);
        mPopupGridView.setOnPressChangeListener(new SurnameGridView.OnPressChangeListener() {

            @Override
            public void onTouched(int position) {
                // Position -1 means the press ended, and the bubble is dismissed 100 ms later on
                // the main looper; other positions are adjusted by the first visible position to
                // find the on-screen child.
                if (position == -1) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showSecondPopupWindow(null);
                                }
                            }, 100);
                } else {
                    View child = mPopupGridView.getChildAt(position - mPopupGridView.getFirstVisiblePosition());
                    if (child != null) {
                        child.setTag(
                                (String) mPopupGridView.getAdapter().getItem(
                                        position));
                        showSecondPopupWindow(child);
                    }
                }
            }

        });

        // Reports the tapped surname and then closes the grid with animation, which also dismisses
        // both popups.
        mPopupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                String item = (String) parent.getItemAtPosition(position);
                mSurnameListener.onSurnameClicked(item);
                hideLetterGrid();
            }

        });

        // The window is created once and reused until dismissPopupWindow drops it; only its
        // content is replaced per long press.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            mPopupWindow.setClippingEnabled(true);
        }
        mPopupWindow.setContentView(contentView);
        int[] quickBarViewLocation = new int[2];
        getLocationOnScreen(quickBarViewLocation);
        int[] quickBarViewLocationInWindow = new int[2];
        getLocationInWindow(quickBarViewLocationInWindow);
        // Window-minus-screen Y offset of this view, added to the popup Y here and to the bubble
        // anchor in showSecondPopupWindow.
        mThumbModeYDiff = quickBarViewLocationInWindow[1] - quickBarViewLocation[1];
        float quickBarX = quickBarViewLocation[0];
        float quickBarY = quickBarViewLocation[1];

        printLog("index = " + index + ", quickBarX = " + quickBarX
                + ", quickBarY = " + quickBarY);
        // Centre of the pressed grid cell on screen; e.g. index 7 ("H") is column 1, row 2: strip
        // width plus 1.5 columns across, and 2.5 rows down.
        final int anchorXInScreen = (int) (quickBarX + mQuickBarWidth
                + (index % COLUMN_COUNT + 0.5) * mSingleWidth);
        final int anchorYInScreen = (int) (quickBarY + (index / COLUMN_COUNT + 0.5)
                * mSingleHeight);
        int finalX = 0;
        int finalY = 0;
        printLog("anchorX = " + anchorXInScreen + ", anchorY = "
                + anchorYInScreen);

        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int popMeasureWidth = contentView.getMeasuredWidth();
        int popMeasureHeight = contentView.getMeasuredHeight();
        printLog("popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = "
                + popMeasureHeight);
        // The arrow normally sits at half the popup width, but when the popup would pass the right
        // edge its distance from the right side is capped. E.g. a 400 px popup with the anchor 150
        // px from the edge puts the arrow at 250 minus half the arrow width instead of 200.
        int offsetXOfArrow = mScreenWidth - anchorXInScreen;
        if (popMeasureWidth / 2 < mScreenWidth - anchorXInScreen) {
            offsetXOfArrow = popMeasureWidth / 2;
        }
        // center the popup horizontally on the anchor
        finalX = anchorXInScreen - popMeasureWidth / 2;
        offsetXOfArrow = popMeasureWidth - offsetXOfArrow
                - dipToPx(POPUP_WINDOW_ARROW_WIDTH_DIP) / 2;
        ImageView topMaskView =  (ImageView) contentView.findViewById(R.id.surname_top_mask);
        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams)topMaskView.getLayoutParams();
        params0.width = mItemWidth * numColumns;
        ImageView bottomMaskView =  (ImageView) contentView.findViewById(R.id.surname_bottom_mask);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)bottomMaskView.getLayoutParams();
        params1.width = mItemWidth * numColumns;
        LinearLayout containerView = (LinearLayout) contentView.findViewById(R.id.surname_container);
        // A full row of 8 gets extra container padding, a shifted arrow and indented masks.
        if (numColumns == SURNAME_NUM_COLUMNS_THRESHOLD) {
            containerView.setPadding(dipToPx(14), dipToPx(1.5), dipToPx(17), dipToPx(4));
            offsetXOfArrow += getResources().getDimensionPixelSize(R.dimen.arrow_translation_x);
            params0.leftMargin = dipToPx(20);
            params1.leftMargin = dipToPx(20);
        } else {
            finalX--; // shift one pixel left when the row is not full
        }
        topMaskView.setLayoutParams(params0);
        bottomMaskView.setLayoutParams(params1);

        // The popup opens below the cell (top arrow) when its rows would not fit above: more than
        // 1 row for grid row 0, 3 for row 1, 5 for row 2 and 7 for row 3. Cells from index 12 on
        // always open above.
        boolean needAdjustPopupGravityToTop = (((index < 3 && numRows > 1)) || (index >= 3
                && index < 6 && numRows > 3) || (index >= 6 && index < 9
                && numRows > 5) || (index >= 9 && index < 12 && numRows > 7));
        if (!needAdjustPopupGravityToTop) {
            ImageView arrow = (ImageView) contentView
                    .findViewById(R.id.surname_popup_bottom_arrow);
            arrow.setTranslationX(offsetXOfArrow);
            arrow.setVisibility(View.VISIBLE);
            // Above placement puts the popup's bottom mPopupYOffset above the cell centre.
            finalY = anchorYInScreen - popMeasureHeight - mPopupYOffset;
        } else {
            ImageView arrow = (ImageView) contentView
                    .findViewById(R.id.surname_popup_top_arrow);
            arrow.setTranslationX(offsetXOfArrow);
            arrow.setVisibility(View.VISIBLE);
            finalY = anchorYInScreen + mPopupYOffset;
        }
        mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, finalX,
                finalY + mThumbModeYDiff);
    }

    private void showSecondPopupWindow(View anchorView) {
        // A null anchor only dismisses the bubble, keeping it for reuse.
        if (anchorView == null) {
            if (mSecondPopup != null) {
                mSecondPopup.dismiss();
            }
            return;
        }

        // Created once per popup session; dismissPopupWindow drops it so the next session builds a
        // new one.
        if (mSecondPopup == null) {
            mSecondPopup = new PopupWindow();
            mSecondPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mSecondPopup.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            mSecondPopup.setClippingEnabled(true);
            mSecondPopupView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.surname_second_popup, null);
        }

        mSecondPopup.setContentView(mSecondPopupView);

        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        // The surname comes from the tag the caller set on the cell just before this call.
        String surname = String.valueOf(anchorView.getTag());

        mSecondPopupView.setText(surname);
        mSecondPopupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int popupWidth = mSecondPopupView.getMeasuredWidth();
        int popupHeight = mSecondPopupView.getMeasuredHeight();
        anchorViewLocation[1] += mThumbModeYDiff;
        Log.d(TAG, "adjusted anchorViewLocation[0] = " + anchorViewLocation[0]
                + ", anchorViewLocation[1] = " + anchorViewLocation[1]);

        int anchorXInScreen = anchorViewLocation[0] + mItemWidth / 2;
        int anchorYInScreen = anchorViewLocation[1] + mItemHeight / 2;
        // Centres the bubble horizontally on the cell and lifts its bottom 6.78dp above the cell's
        // vertical centre.
        int finalX = anchorXInScreen - popupWidth / 2;
        int finalY = anchorYInScreen - popupHeight - dipToPx(SECOND_POPUP_HEIGHT_OFFSET_DIP);
        mSecondPopup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, finalX, finalY);
    }

    /**
     * Both windows are dropped after dismissal, so the next long press rebuilds them.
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
     * Converts raw coordinates to grid-local ones. When the finger reaches a new cell, the old
     * cell is released and the bubble hidden, then the new cell is pressed and shown in the
     * bubble. Off the grid, the old cell is released and -1 is recorded.
     */
    private void onMoveInLongPressState(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            if (mPopupGridView != null) {
                int[] gridViewLocation = new int[2];
                mPopupGridView.getLocationOnScreen(gridViewLocation);

                int position = mPopupGridView.pointToPosition(rawX
                        - gridViewLocation[0], rawY - gridViewLocation[1]);
                if (position >= 0) {
                    if (mPrePosition != position) {
                        View prePositionView = mPopupGridView.getChildAt(
                                mPrePosition);
                        if (prePositionView != null) {
                            prePositionView.setPressed(false);
                            showSecondPopupWindow(null);
                        }
                        View targetView = mPopupGridView.getChildAt(position);
                        if (targetView != null) {
                            targetView.setPressed(true);
                            targetView.setTag(
                                    (String) mPopupGridView.getAdapter().getItem(
                                            position));
                            showSecondPopupWindow(targetView);
                        }
                    }
                } else {
                    View prePositionView = mPopupGridView.getChildAt(mPrePosition);
                    if (prePositionView != null) {
                        prePositionView.setPressed(false);
                        showSecondPopupWindow(null);
                    }
                }
                mPrePosition = position;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Going GONE dismisses both windows but keeps them, unlike dismissPopupWindow, so they are
        // reused on the next show.
        if (visibility == GONE && changedView == this) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (mSecondPopup != null && mSecondPopup.isShowing()) {
                mSecondPopup.dismiss();
            }
        }
    }

    public void setLongPressEnabled(boolean flag) {
        mLongPressEnabled = flag;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 40dp at density 2.75 gives
     * (int)(110.5) = 110.
     */
    private int dipToPx(double dp) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Half of this width is taken off the arrow translation so the arrow's centre, not its left
     * edge, lines up with the anchor.
     */
    private static final float POPUP_WINDOW_ARROW_WIDTH_DIP = 17.33f;

    private static final int SURNAME_NUM_ROWS_THRESHOLD = 8;

    private static final int SURNAME_NUM_ROWS_TOP_THRESHOLD = 1;
    private static final boolean SURNAME_DEBUG = false;

    /**
     * Gap in dp between the bubble's bottom and the centre of the pressed cell.
     */
    private static final float SECOND_POPUP_HEIGHT_OFFSET_DIP = 6.78f;

    /**
     * Feeds the matched surnames to the popup grid; every item id is 0, and each cell gets the
     * fixed item size set in showPopupWindow.
     */
    private final class SurnameAdapter extends BaseAdapter {
        private Context context;
        private List<String> surnames;

        public SurnameAdapter(Context context, List<String> matchedSurnames) {
            this.context = context;
            this.surnames = matchedSurnames;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.surname_popup_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        mItemWidth, mItemHeight));
            }

            // Background depends on the column within a row of 8. E.g. with 10 items, positions 0
            // and 8 get the right background, 7 and 9 the left one, and the rest the middle one; a
            // single item in column 0 that is also the last gets the special background.
            int index = position % SURNAME_NUM_COLUMNS_THRESHOLD;
            if ((index == 0) && (position == getCount() - 1)) {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_special);
            } else if (index == 0) {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_right);
            } else if (index == SURNAME_NUM_COLUMNS_THRESHOLD - 1 || position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_left);
            } else {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_middle);
            }

            String item = String.valueOf(surnames.get(position));
            TextView child = (TextView) convertView;
            child.setText(item);
            return convertView;
        }
    }

    // Debug logging is disabled.
    private void printLog(String message) {
    }

}
