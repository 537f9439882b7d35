/*
 * Implements a search bar that switches between a normal mode and a search mode, in which the text
 * field takes focus and a cancel button slides in from the right. Styled attributes set the
 * initial icons, flags and layout rules when the bar is built. Clicks on the children all reach
 * onClick, which sends them to the editor, cancel, right view, left icon, clear and secondary
 * filter handlers. The mode flag, the "is animating" flag and the cached widths are shared by
 * these handlers and startAnimation. startAnimation moves the edit area's right edge, slides the
 * cancel button and fades the right view, then fixes the layout rules to match where the views
 * ended up.
 */
package mitara.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

/**
 * This widget contains an EditText, a left icon, a right icon and a cancel text.
 * SearchBar can run two modes: normal mode and search mode. At search mode, the
 * cancel text is visible and it is hidden at normal mode.</br>
 * </br>
 * We provide some attributes for user to change the left icon, right icon and
 * the cancel text according to your business.</br>
 */
public class SearchBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Log tag, used only for the warning when the shadow cannot be added.
     */
    private static final String TAG = SearchBar.class.getSimpleName();
    /**
     * Used both as the length of each child animation and as the start delay that makes the fade
     * and the shift run one after the other.
     */
    private static final long DURATION_200 = 200;
    private SearchBarEditText mSearchEditor;
    private ImageView mSearchRightView;
    private TextView mSecondaryFilterBtn;
    private TextView mCancelButton;
    /**
     * mClearTextView is shown only while the editor holds text; see afterTextChanged.
     */
    private View mSearchEditLayout, mSearchLeftIcon, mClearTextView;
    private Listener mListener;
    /**
     * Read from styled attributes and changed by setHasSearchRightView; it decides the layout
     * rules and which animators startAnimation builds.
     */
    private boolean mHasSearchRightView = false;
    private boolean mHasSearchLeftIcon = true;
    /**
     * Current mode; set before the animation starts, so it already shows the target mode while an
     * animation plays.
     */
    private boolean mIsSearchMode = false;
    /**
     * Set by the AnimatorSet listener from start to end; click handlers given withAnim == true
     * ignore clicks while it is true.
     */
    private boolean mIsPlayingAnimation = false;

    private OnFilterClickListener onFilterClickListener;// for right view
    private OnSearchIconClickListener onSearchIconClickListener;// for left search icon
    private OnCancelClickListener onCancelClickListener;// for the cancel view button
    private OnCommitCompletionListener onCommitCompletionListener;// for completions committed by the editor
    /**
     * Told of every editor click, even when searching is disabled or the bar is already in search
     * mode.
     */
    private OnEditorClickListener onEditorClickListener;

    // set it to 'true' to display the cancel button when init.
    private boolean mInitShowCancelButton = false;
    // if mFocusableInit = true, SearchBar can edit at the beginning, no animation
    private boolean mFocusableInit = false;
    // if mSearchEnable = false, just show the content, can't be editable
    private boolean mSearchEnable = true;
    // true: edittext will focusableInTouchMode when be pressed. false: edittext never be focused
    private boolean isAutoFocus = true;
    // true: show edit anim; false: show edit not with anim
    private boolean isWithAnimation = true;
    /**
     * Read from styled attributes; if true, the first global layout adds the shadow view below the
     * bar.
     */
    private boolean hasShadow = true;

    private OnSecondaryFilterClickListener onSecondaryFilterClickListener;
    /**
     * When true, the secondary filter shows only in normal mode; resetSecondaryFilterParam hides
     * it in search mode.
     */
    private boolean hasSecondaryFilter = false;
    private View mSecondaryFilterLayout;
    private View mSecondaryFilterDivider;

    // Measured once, before the first animation.
    private int mRightViewWidth;
    /**
     * Both widths stay 0 until initViewWidth runs; getOffsetX depends on them.
     */
    private int mCancelButtonWidth;
    /**
     * Editor right margin used when nothing sits to its right, loaded from a dimension resource in
     * the constructor.
     */
    private int mRightMarginToParent = 0;
    /**
     * Editor right margin used when the cancel button sits to its right.
     */
    private int mRightMarginToCancel = 0;

    private ImageView mShadow;
    /**
     * Set by addShadow; removeShadow does nothing while it is null.
     */
    private RelativeLayout mParentLayout;

    /**
     * Runs once: it removes itself first so later layout passes don't add more shadows, and it
     * waits for the first layout because addShadow needs a parent.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // remove the listener
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            // add the shadow after the first layout.
            if (hasShadow) {
                addShadow();
            }
        }
    };

    /**
     * Chains to the three-argument constructor with no attributes, so every default in initViews
     * applies.
     */
    public SearchBar(final Context context) {
        this(context, null);
    }

    public SearchBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 1.If the input method is hidden after clicking the cancel button, you can use setListener,
     * and then call the method hideKeyboard() write handle.
     *
     * 2.When the first click on the search box, the user can directly click the cancel button,
     * and then call setLister this method, and call showKeyboard() and hideKeyboard()
     * keyboard to show or hide the input method.
     *
     * example:
     * setListener(new Listener() {
     *
     *      public void onClickSearchLeftIcon() {
     *      }
     *
     *      public void onClickSearchRightView {
     *      }
     *
     *      public void onClickSearchEdit() {
     *      }
     *
     *      public void onClickCancelButton() {
     *      }
     *
     *      public void searchText(String txt) {
     *      }
     *
     *      public void exeAnimationStart() {
     *      }
     *
     *      public void exeAnimationEnd() {
     *          if (getTabOperate().isEditMode()) {
     *              hideKeyboard();
     *          }
     *      }
     * });
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public SearchBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // The layout is inflated into this view, and both margins are loaded before initViews,
        // because initViews() sets editor margins from them.
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        mRightMarginToParent = getResources().getDimensionPixelOffset(
                mitara.R.dimen.right_container_margin);
        mRightMarginToCancel = getResources().getDimensionPixelOffset(
                R.dimen.search_bar_right_margin_to_cancel);
        initViews(context, attrs);
    }

    // Get the offset need to change according to current mode.
    private int getOffsetX(boolean toSearchMode) {
        // Example with a right view, going to search mode: right view 48, cancel 60, margin to
        // cancel 12 gives 48 - 60 - 12 = -24, so the right edge moves 24 px left.
        int toActualWidth = toSearchMode ? mCancelButtonWidth : mRightViewWidth;
        int fromActualWidth = toSearchMode ? mRightViewWidth : mCancelButtonWidth;
        int actualMargin = toSearchMode ? -mRightMarginToCancel : mRightMarginToCancel;

        // With a right view, the edit area swaps the right view's width for the cancel button's
        // width and adds or removes the cancel margin.
        if (mHasSearchRightView) {
            return fromActualWidth - toActualWidth + actualMargin;
        }
        // Without a right view, the shift is the cancel width minus the parent margin plus the
        // cancel margin; for example 60 - 16 + 12 = 56, giving -56 into search mode and +56 back.
        int offset = mCancelButtonWidth - mRightMarginToParent + mRightMarginToCancel;
        return toSearchMode ? -offset : offset;
    }

    // Get the measured width or height of a view, measuring it first if it has
    // not been measured yet. true for width.
    private int getShrinkDistance(View view, boolean isWidth) {
        if (view == null) {
            return 0;
        }
        // A view that has never been laid out, such as one that is GONE, reports 0; it is then
        // measured with no limits so its natural size is returned.
        if (0 >= view.getMeasuredWidth() || 0 >= view.getMeasuredHeight()) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return isWidth ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    /**
     * Null views give 0 via getShrinkDistance.
     */
    private int getViewWidth(View view) {
        return getShrinkDistance(view, true);
    }

    // Init these widths.
    private void initViewWidth() {
        // Measures again while either width is 0, so a view that measures to 0 width is measured
        // on each animation.
        if (mCancelButtonWidth == 0 || mRightViewWidth == 0) {
            mCancelButtonWidth = getViewWidth(mCancelButton);
            mRightViewWidth = getViewWidth(mSearchRightView);
        }
    }

    private void initViews() {
        // The cancel button and right view share the slot right of the editor, so both cannot be
        // shown at the start.
        if (mInitShowCancelButton && mHasSearchRightView) {
            throw new IllegalArgumentException(
                    "The cancel button and the filter button can not be presented at the same time.");
        }

        // Also run again from setHasSearchRightView, so these visibilities and rules are rebuilt
        // each time the right view flag changes.
        mSearchRightView.setVisibility(mHasSearchRightView ? View.VISIBLE : View.GONE);
        mCancelButton.setVisibility(mInitShowCancelButton ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams)
                mSearchEditLayout.getLayoutParams();
        // With nothing shown on the right, the editor stays left of the hidden cancel button but
        // keeps the parent margin from the edge.
        if (!mInitShowCancelButton && !mHasSearchRightView) {
            editorParams.addRule(RelativeLayout.LEFT_OF, mCancelButton.getId());
            editorParams.rightMargin = mRightMarginToParent;
        } else {
            // Cancel shown: cancel margin next to the cancel button; right view shown: no margin
            // next to the right view.
            editorParams.rightMargin = mInitShowCancelButton ? mRightMarginToCancel : 0;
            editorParams.addRule(RelativeLayout.LEFT_OF, mInitShowCancelButton ?
                    mCancelButton.getId() : mSearchRightView.getId());
        }
        // Starts in normal mode, so the secondary filter is shown if it is enabled.
        resetSecondaryFilterParam(false);
    }

    /**
     * Finds the child views, applies styled attributes, wires listeners, then runs the layout
     * setup once the flags are read.
     */
    private void initViews(Context context, AttributeSet attrs) {
        mCancelButton = (TextView) findViewById(R.id.search_bar_cancel_button);
        mSearchRightView = (ImageView) findViewById(R.id.search_bar_right_view);
        mSearchEditLayout = findViewById(R.id.search_bar_edit_layout);
        mSearchLeftIcon = findViewById(R.id.search_bar_left_icon);
        mClearTextView = findViewById(R.id.search_bar_clear_text);
        mSearchEditor = (SearchBarEditText) findViewById(R.id.search_bar_edit_text);

        mSecondaryFilterLayout = findViewById(R.id.search_bar_secondary_filter);
        mSecondaryFilterBtn = (TextView) findViewById(R.id.search_bar_secondary_filter_btn);
        mSecondaryFilterDivider = findViewById(R.id.search_bar_secondary_filter_divider);

        // The attributes below are read by index within the SearchBar styleable array; the indices
        // must match its declared order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchBar);

        Drawable searchBarBg = typedArray.getDrawable(0);
        if (searchBarBg != null) {
            setBackground(searchBarBg);
        } else {
            // Falls back to a built-in background selector when no background attribute is given.
            setBackgroundResource(R.drawable.search_bar_bg_selector);
        }

        Drawable editorBg = typedArray.getDrawable(1);
        if (editorBg != null) {
            mSearchEditLayout.setBackground(editorBg);
        }

        Drawable cancelBg = typedArray.getDrawable(2);
        if (cancelBg != null) {
            mCancelButton.setBackground(cancelBg);
        }

        Drawable searchLeftIcon = typedArray.getDrawable(4);
        if (searchLeftIcon != null) {
            mSearchLeftIcon.setBackground(searchLeftIcon);
        }

        Drawable searchRightIcon = typedArray.getDrawable(5);
        if (searchRightIcon != null) {
            mSearchRightView.setImageDrawable(searchRightIcon);
        }

        String hint = typedArray.getString(9);
        // Set without a null check, so a missing hint attribute leaves no hint.
        mSearchEditor.setHint(hint);
        String cancelText = typedArray.getString(3);
        // Keeps the layout's own cancel text unless a non-empty one is given.
        if (!TextUtils.isEmpty(cancelText)) {
            mCancelButton.setText(cancelText);
        }

        // All clicks come back to onClick, which picks the handler by view id.
        mSearchEditLayout.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSearchRightView.setOnClickListener(this);
        mSearchLeftIcon.setOnClickListener(this);
        mSearchEditor.setOnClickListener(this);
        mClearTextView.setOnClickListener(this);
        mSecondaryFilterLayout.setOnClickListener(this);
        // The adapter's own handling runs before the completion is passed to the external
        // listener.
        mSearchEditor.setListener(new SearchBarEditText.ListenerAdapter() {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                super.onCommitCompletion(completion);
                if (onCommitCompletionListener != null) {
                    onCommitCompletionListener.onCommitCompletion(completion);
                }
            }
        });

        // Reports the editor to accessibility services as a plain View.
        mSearchEditor.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(View.class.getName());
            }
        });
        // The right image view is reported as a plain View too.
        mSearchRightView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(View.class.getName());
            }
        });

        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                    final KeyEvent event) {
                // Only the Done action hides the keyboard; returning false lets the editor's
                // default action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });

        mSearchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                // The deprecated listener gets the trimmed text on each change; "  ab " arrives as
                // "ab".
                if (mListener != null) {
                    mListener.searchText(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The clear view shows as soon as there is any text, including spaces only.
                mClearTextView.setVisibility(s.length() != 0 ? VISIBLE : GONE);
            }
        });
        // The flags are read after the listeners are wired but before initViews() and
        // initWhenFocusable, which depend on them.
        mHasSearchLeftIcon = typedArray.getBoolean(6, true);
        mSearchLeftIcon.setVisibility(mHasSearchLeftIcon ? View.VISIBLE : View.GONE);
        mInitShowCancelButton = typedArray.getBoolean(8,
                false);
        mFocusableInit = typedArray.getBoolean(10, false);
        mHasSearchRightView = typedArray.getBoolean(7, false);
        isAutoFocus = typedArray.getBoolean(11, true);
        isWithAnimation = typedArray.getBoolean(12, true);

        hasShadow = typedArray.getBoolean(13, true);

        hasSecondaryFilter = typedArray.getBoolean(14, false);

        // Layout rules must be set before initWhenFocusable may switch to search mode.
        initViews();
        initWhenFocusable();

        // Defers shadow creation until the bar is attached and laid out; see globalLayoutListener.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Released after the last attribute read.
        typedArray.recycle();
    }

    private void initWhenFocusable() {
        // Starts the bar in search mode with a focused editor and no animation.
        if (!mFocusableInit) {
            return;
        }
        mIsSearchMode = true;
        updateEditorStatus();
    }

    private void onClickClearView() {
        // Setting null empties the editor; the TextWatcher then hides the clear view and reports
        // empty search text.
        mSearchEditor.setText(null);
    }

    /**
     * The deprecated listener is told first, then the icon click listener.
     */
    private void onClickSearchLeftIcon() {
        if (mListener != null) {
            mListener.onClickSearchLeftIcon();
        }
        if (onSearchIconClickListener != null) {
            onSearchIconClickListener.onClick(mSearchLeftIcon);
        }
    }

    /**
     * Same order as the left icon: deprecated listener first, then the filter click listener.
     */
    private void onClickSearchRightView() {
        if (mListener != null) {
            mListener.onClickSearchRightView();
        }
        if (onFilterClickListener != null) {
            onFilterClickListener.onClick(mSearchRightView);
        }
    }

    /**
     * Sets the editor's rules for the mode just reached, so the next layout pass keeps the
     * position the animation set by hand.
     */
    private void resetSearchViewParam(boolean targetSearchMode) {
        RelativeLayout.LayoutParams searchEditParams = (RelativeLayout.LayoutParams)
                mSearchEditLayout.getLayoutParams();
        // Left of the cancel button in search mode or when there is no right view; otherwise left
        // of the right view.
        searchEditParams.addRule(RelativeLayout.LEFT_OF, targetSearchMode
                || !mHasSearchRightView ? mCancelButton.getId() : mSearchRightView.getId());
        // Normal mode without a right view: parent margin; search mode: cancel margin; normal mode
        // with a right view: 0.
        searchEditParams.rightMargin = !targetSearchMode && !mHasSearchRightView
                ? mRightMarginToParent : (targetSearchMode || !mHasSearchRightView)
                ? mRightMarginToCancel : 0;
    }

    /**
     * Shows the secondary filter only in normal mode when enabled, and keeps the text field left
     * of whichever view is shown.
     */
    private void resetSecondaryFilterParam(boolean targetSearchMode) {
        boolean isShowSecondaryFilter = hasSecondaryFilter && !targetSearchMode;
        if (mSecondaryFilterLayout != null) {
            mSecondaryFilterLayout.setVisibility(isShowSecondaryFilter ? View.VISIBLE : View.GONE);
        }
        RelativeLayout.LayoutParams searchEditParams = (RelativeLayout.LayoutParams)
                mSearchEditor.getLayoutParams();
        // Anchoring the text field to the secondary filter keeps its text from running under it;
        // otherwise it is anchored to the clear view.
        searchEditParams.addRule(RelativeLayout.LEFT_OF, isShowSecondaryFilter ?
                mSecondaryFilterLayout.getId() : mClearTextView.getId());
    }
    /**
     * Editor focus follows mIsSearchMode; leaving search mode empties the editor and its input
     * state through TextKeyListener.clear.
     */
    private void updateEditorStatus() {
        mSearchEditor.setFocusable(mIsSearchMode);
        mSearchEditor.setCursorVisible(mIsSearchMode);
        mSearchEditor.setFocusableInTouchMode(mIsSearchMode);
        if (mIsSearchMode) {
            // Focus is requested so typing can start at once; the keyboard itself is shown later
            // by startAnimation.
            mSearchEditor.requestFocus();
        } else {
            TextKeyListener.clear(mSearchEditor.getText());
        }
    }

    public void addShadow() {
        // The shadow is a sibling view placed below this bar, so only a RelativeLayout parent can
        // hold the BELOW rule.
        ViewParent viewParent = getParent();
        if (!(viewParent instanceof RelativeLayout)) {
            Log.w(TAG, "SearchBar's parent must be a RelativeLayout when showing the shadow.");
            return;
        }

        mParentLayout = (RelativeLayout) viewParent;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Positioned relative to this bar's id.
        layoutParams.addRule(RelativeLayout.BELOW, getId());

        mShadow = new ImageView(getContext());
        final int id = R.id.id_searchbar_shadow;
        mShadow.setId(id);
        mShadow.setBackgroundResource(mitara.R.drawable.secondary_bar_shadow);
        // The parent is kept so removeShadow can later remove the same view.
        mParentLayout.addView(mShadow, layoutParams);
    }

    public View getCancelView() {
        return mCancelButton;
    }

    public View getClearView() {
        return mClearTextView;
    }

    public View getSearchEditLayout() {
        return mSearchEditLayout;
    }

    public View getSearchEditor() {
        return mSearchEditor;
    }

    public View getSearchLeftIcon() {
        return mSearchLeftIcon;
    }

    public View getSearchRightView() {
        return mSearchRightView;
    }

    public View getSecondaryFilterLayout() {
        return mSecondaryFilterLayout;
    }

    public boolean hasSearchRightView() {
        return mHasSearchRightView;
    }

    /**
     * Hides the keyboard for the editor's window; HIDE_NOT_ALWAYS leaves it open if the user
     * opened it explicitly.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //true: edittext will focusableInTouchMode when be pressed. false: edittext never be focused
    public boolean isAutoFocus() {
        return isAutoFocus;
    }

    public boolean isPlayingAnimation() {
        return mIsPlayingAnimation;
    }

    /**
     *
     * @return Get current mode of SearchBar
     */
    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    public boolean isWithAnimation() {
        return isWithAnimation;
    }

    @Override
    public void onClick(View view) {
        // Both the text field and its surrounding layout enter search mode; each path passes
        // withAnim == true, so clicks during an animation are ignored by the handlers.
        int id = view.getId();
        switch (id) {
            case R.id.search_bar_edit_text:
            case R.id.search_bar_edit_layout:
                onClickSearchEditor(true);
                break;
            case R.id.search_bar_cancel_button:
                onClickCancelView(true);
                break;
            case R.id.search_bar_right_view:
                onClickSearchRightView();
                break;
            case R.id.search_bar_left_icon:
                onClickSearchLeftIcon();
                break;
            case R.id.search_bar_clear_text:
                onClickClearView();
                break;
            case R.id.search_bar_secondary_filter:
                onClickSecondaryFilter();
                break;
        }
    }

    /**
     * Both cancel listeners are told before any check, so they fire even in normal mode or during
     * an animation.
     */
    public void onClickCancelView(boolean withAnim) {
        if (mListener != null) {
            mListener.onClickCancelButton();
        }
        if (onCancelClickListener != null) {
            onCancelClickListener.onClick(mCancelButton);
        }
        // Does nothing more in normal mode; while animating, only calls with withAnim == false go
        // on.
        if (!mIsSearchMode || (mIsPlayingAnimation && withAnim)) {
            return;
        }
        // The mode changes and the editor empties at once; the animation is posted to run after
        // the current event.
        mIsSearchMode = false;
        updateEditorStatus();
        // With animation off, only the mode and editor change; the cancel button and layout rules
        // stay as they are.
        if (isWithAnimation()) {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation(false);
                }
            });
        }
    }

    /**
     * Listeners are told of every click; searching disabled, already in search mode or an
     * animation in progress then stop the switch.
     */
    public void onClickSearchEditor(final boolean withAnim) {
        if (mListener != null) {
            mListener.onClickSearchEdit();
        }
        if (onEditorClickListener != null) {
            onEditorClickListener.onClick(mSearchEditor);
        }
        if (!mSearchEnable) {
            return;
        }

        if (mIsSearchMode || (mIsPlayingAnimation && withAnim)) {
            return;
        }

        // The mode becomes search even when auto focus is off; the editor then stays unfocusable
        // but the animation still runs.
        mIsSearchMode = true;
        if (isAutoFocus()) {
            updateEditorStatus();
        }

        if (isWithAnimation()) {
            startAnimation(true);
        }
    }

    /**
     * Tells its own listener first, then behaves exactly like an editor click.
     */
    public void onClickSecondaryFilter() {
        if (onSecondaryFilterClickListener != null) {
            onSecondaryFilterClickListener.onClick(mSecondaryFilterLayout);
        }

        // 更多的事态和点击输入框是一样的
        onClickSearchEditor(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the edit layout's height from the previous layout, so the divider and filter
        // heights follow on the next pass; skipped until the edit layout has a height.
        if (mSecondaryFilterDivider != null && mSearchEditLayout.getHeight() > 0
                && mSecondaryFilterDivider.getHeight() != mSearchEditLayout.getHeight()) {
            mSecondaryFilterDivider.setMinimumHeight(mSearchEditLayout.getHeight());
            mSecondaryFilterLayout.setMinimumHeight(mSearchEditLayout.getHeight());
        }
    }

    public void removeShadow() {
        if (mParentLayout == null) {
            return;
        }

        // Removes the shadow view added by addShadow; mShadow is not cleared.
        mParentLayout.removeView(mShadow);
    }

    public void setAnimationListenr(AnimationListenr animationListenr) {
        this.animationListenr = animationListenr;
    }

    //true: edittext will focusableInTouchMode when be pressed. false: edittext never be focused
    public void setAutoFocus(boolean autoFocus) {
        isAutoFocus = autoFocus;
    }

    public void setCancelViewVisibility(final int visiable) {
        mCancelButton.setVisibility(visiable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mSearchEditLayout.setEnabled(enabled);
        mSearchEditor.setEnabled(enabled);
        mSearchRightView.setEnabled(enabled);
        mCancelButton.setEnabled(enabled);
        mSearchLeftIcon.setEnabled(enabled);
        mClearTextView.setEnabled(enabled);
    }

    public void setHasSearchRightView(boolean isShow) {
        // Skips work when unchanged; otherwise rebuilds rules via initViews, which throws if the
        // cancel button was set to show at start and a right view is now asked for.
        if (mHasSearchRightView == isShow) {
            return;
        }

        mHasSearchRightView = isShow;
        initViews();
    }

    /**
     * @deprecated Use {@link #setOnSearchIconClickListener}, {@link #setOnCancelClickListener} and
     * {@link #setOnFilterClickListener} instead.
     */
    @Deprecated
    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnCommitCompletionListener(OnCommitCompletionListener onCommitCompletionListener) {
        this.onCommitCompletionListener = onCommitCompletionListener;
    }

    public void setOnEditorClickListener(OnEditorClickListener onEditorClickListener) {
        this.onEditorClickListener = onEditorClickListener;
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public void setOnSearchIconClickListener(OnSearchIconClickListener onSearchIconClickListener) {
        this.onSearchIconClickListener = onSearchIconClickListener;
    }

    public void setOnSecondaryFilterClickListener(OnSecondaryFilterClickListener listener) {
        onSecondaryFilterClickListener = listener;
    }

    /**
     * When false, editor clicks still reach the listeners but never enter search mode.
     */
    public void setSearchEnable(boolean searchEnable) {
        mSearchEnable = searchEnable;
    }

    public void setSearchLeftIcon(int resId) {
        mSearchLeftIcon.setBackgroundResource(resId);
    }

    public void setSearchLeftIcon(Drawable drawable) {
        mSearchLeftIcon.setBackground(drawable);
    }

    public void setSearchRightViewVisibility(final int visiable) {
        mSearchRightView.setVisibility(visiable);
    }

    public void setSecondaryFilterText(int resourceId) {
        setSecondaryFilterText(getResources().getString(resourceId));
    }

    public void setSecondaryFilterText(String text) {
        if (mSecondaryFilterBtn != null) {
            mSecondaryFilterBtn.setText(text);
        }
    }

    public void setSecondaryFilterVisibility(final int visiable) {
        mSecondaryFilterLayout.setVisibility(visiable);
    }

    public void setWithAnimation(boolean withAnimation) {
        isWithAnimation = withAnimation;
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it.
        inputMethodManager.showSoftInput(mSearchEditor, 0);
    }

    /**
     * @param targetSearchMode the target mode you want to run to
     */
    public void startAnimation(final boolean targetSearchMode) {
        // Widths are cached from the first call on; the shift below depends on them.
        initViewWidth();
        if (targetSearchMode) {
            // On entering search mode the secondary filter goes away first, and the text field is
            // anchored to the clear view before anything moves.
            resetSecondaryFilterParam(targetSearchMode);
        }
        int shrinkMargin = getOffsetX(targetSearchMode);

        final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);

        // Animates the "right" property through setRight, which moves the edge by hand until
        // layout rules are updated at the end.
        final int originSearchRight = mSearchEditLayout.getRight();
        ObjectAnimator searchViewAnimator = ObjectAnimator.ofInt(mSearchEditLayout, "right",
                originSearchRight, originSearchRight + shrinkMargin);
        // With a right view, entering search mode fades the right view out in the first 200 ms and
        // then shifts the edit area in the next 200 ms.
        searchViewAnimator.setStartDelay(mHasSearchRightView && targetSearchMode ? DURATION_200 : 0);
        searchViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without a right view, the cancel button is hidden after leaving and the rules
                // are set for the new mode.
                if (!mHasSearchRightView) {
                    if (!targetSearchMode) {
                        mCancelButton.setVisibility(View.GONE);
                    }
                    resetSearchViewParam(targetSearchMode);
                } else {
                    // With a right view, leaving makes it visible again (still at alpha 0, to fade
                    // in); entering sets the rules here, since the shift comes last.
                    if (!targetSearchMode) {
                        mSearchRightView.setVisibility(View.VISIBLE);
                    } else {
                        resetSearchViewParam(targetSearchMode);
                    }
                }

                if (!targetSearchMode) {
                    // The secondary filter comes back only after the next layout, once the editor
                    // rules have taken effect.
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            removeOnLayoutChangeListener(this);
                            resetSecondaryFilterParam(targetSearchMode);
                        }
                    });
                }
            }
        });
        // Slides the cancel button from its own width offscreen to 0 when entering, and back out
        // when leaving.
        ObjectAnimator cancelViewAnimator = ObjectAnimator.ofFloat(mCancelButton,
                View.TRANSLATION_X, targetSearchMode ? mCancelButtonWidth : 0,
                targetSearchMode ? 0 : mCancelButtonWidth);
        cancelViewAnimator.setStartDelay(mHasSearchRightView && targetSearchMode
                ? DURATION_200 : 0);

        ObjectAnimator rightViewAnimator = null;
        if (mHasSearchRightView) {
            // Alpha goes 1 to 0 entering search mode and 0 to 1 leaving.
            PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA,
                    targetSearchMode ? 1f : 0f, !targetSearchMode ? 1f : 0f);
            rightViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchRightView,
                    valuesHolder);
            // Leaving reverses the order: the shift runs first and the right view fades in during
            // the next 200 ms.
            rightViewAnimator.setStartDelay(targetSearchMode ? 0 : DURATION_200);
            rightViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Entering: the right view becomes INVISIBLE and the cancel button visible;
                    // leaving: the cancel button hides and the rules are set, since the fade runs
                    // last.
                    mSearchRightView.setVisibility(targetSearchMode ? View.INVISIBLE : View.VISIBLE);
                    if (targetSearchMode) {
                        mCancelButton.setVisibility(View.VISIBLE);
                    } else {
                        mCancelButton.setVisibility(View.GONE);
                        resetSearchViewParam(targetSearchMode);
                    }
                }
            });
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        // Each child animator gets 200 ms, so a set with a delayed child takes 400 ms.
        animatorSet.setDuration(DURATION_200);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the animation as running, then notifies the deprecated listener and the
                // animation listener.
                mIsPlayingAnimation = true;
                if (mListener != null) {
                    mListener.exeAnimationStart();
                }
                if (animationListenr != null) {
                    animationListenr.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.exeAnimationEnd();
                }
                if (animationListenr != null) {
                    animationListenr.onAnimationEnd();
                }
                // Keyboard changes are posted to run after the end callback; entering shows it,
                // leaving hides it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (targetSearchMode) {
                            showKeyboard();
                        } else {
                            hideKeyboard();
                        }
                    }
                });
                // Cleared here, so clicks are accepted again even before the posted keyboard
                // change runs.
                mIsPlayingAnimation = false;
            }
        });
        // All animators start together; their start delays set the order.
        final AnimatorSet.Builder builder = animatorSet.play(searchViewAnimator);
        if (cancelViewAnimator != null) {
            builder.with(cancelViewAnimator);
        }
        if (rightViewAnimator != null) {
            builder.with(rightViewAnimator);
        }
        // A cancel button that was GONE has no laid-out place to slide from, so it is made visible
        // and the set starts after the next layout.
        if (targetSearchMode && !mHasSearchRightView && mCancelButton.getVisibility() != VISIBLE) {
            mCancelButton.setVisibility(View.VISIBLE);
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself so later layouts don't start the set again.
                    removeOnLayoutChangeListener(this);
                    animatorSet.start();
                }
            });
        } else {
            animatorSet.start();
        }
    }

    /**
     * 具体用法请参考以上setListener
     * 1、如果在最初输入法已经显示，点击取消键时 一定要在设置这个监听器
     * onClickSearchEdit中 加上showKeyboard() 点击取消键 加上hideKeyboard()
     *
     * 2、如果第一次点击在进入编辑状态时 就显示输入法，这也有时也得 加上这个监听器
     * onClickSearchEdit中 加上showKeyboard() 点击取消键 加上hideKeyboard()
     * @deprecated Use {@link #setOnSearchIconClickListener},
     * {@link #setOnCancelClickListener} and {@link #setOnFilterClickListener} instead.
     */
    @Deprecated
    private static interface Listener {
        /**
         * Called on left icon clicks, before the OnSearchIconClickListener.
         */
        public void onClickSearchLeftIcon();

        public void onClickSearchRightView();

        public void onClickSearchEdit();

        public void onClickCancelButton();

        /**
         * Receives the trimmed editor text after each change.
         */
        public void searchText(final String text);

        /**
         * 能够 同步 输入法的显示和隐藏
         */
        public void exeAnimationStart();

        /**
         * Called when the animation set ends, before the keyboard is shown or hidden.
         */
        public void exeAnimationEnd();
    }

    /**
     * Empty implementations, so a caller overrides only the callbacks it needs.
     */
    @Deprecated
    public static class ListenerAdapter implements Listener {
        @Override
        public void onClickSearchLeftIcon() {

        }

        @Override
        public void onClickSearchRightView() {

        }

        @Override
        public void onClickSearchEdit() {

        }

        @Override
        public void onClickCancelButton() {

        }

        @Override
        public void searchText(final String text) {

        }

        @Override
        public void exeAnimationStart() {

        }

        @Override
        public void exeAnimationEnd() {

        }
    }

    /**
     * Receives the left icon view when it is clicked.
     */
    public interface OnSearchIconClickListener {
        public void onClick(View view);
    }

    /**
     * Receives the right view when it is clicked.
     */
    public interface OnFilterClickListener {
        public void onClick(View view);
    }

    /**
     * Receives the cancel button on every cancel click, including those ignored for mode changes.
     */
    public interface OnCancelClickListener {
        public void onClick(View view);
    }

    /**
     * Receives the editor view on every editor or edit layout click.
     */
    public interface OnEditorClickListener {
        public void onClick(View view);
    }

    /**
     * Receives each completion committed in the editor, after the editor's own handling.
     */
    public interface OnCommitCompletionListener {
        public void onCommitCompletion(CompletionInfo completion);
    }

    /**
     * Receives the secondary filter layout; the bar then enters search mode as on an editor click.
     */
    public interface OnSecondaryFilterClickListener {
        public void onClick(View view);
    }
    /**
     * Set by setAnimationListenr; told when the animation set starts and ends.
     */
    private AnimationListenr animationListenr;

    /**
     * Its callbacks run after the deprecated Listener's animation callbacks.
     */
    public interface AnimationListenr {

        public void onAnimationStart();

        public void onAnimationEnd();
    }
}
