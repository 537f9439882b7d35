/*
 * Provides a search bar view that inflates its child views, routes their clicks through one
 * onClick dispatcher, and switches between an idle mode and a search mode. Clicking the editor,
 * its container or the secondary filter enters search mode through onClickSearchEditor, and the
 * cancel button leaves it through onClickCancelView. Each of these sets mIsSearchMode, updates the
 * editor's focus state and, when animation is enabled, calls startAnimation. startAnimation slides
 * the edit area's right edge and the cancel button, fades the optional right view, and rewrites
 * the edit area's RelativeLayout rules when the animators end, while mIsPlayingAnimation keeps
 * clicks from restarting it mid-run. Clicks are reported to the deprecated Listener and to
 * single-purpose listeners, and after the first global layout a shadow image is added below the
 * bar in a RelativeLayout parent.
 */
package smartisan.widget;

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

public class SearchBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Duration of each animator in the set, and also the start delay that staggers the right-view
     * fade against the slide animations.
     */
    private static final long DURATION_200 = 200L;
    private static final String TAG = "SearchBar";
    /**
     * From the hasSecondaryFilter attribute; the secondary filter is shown only while this is true
     * and the bar is idle, see resetSecondaryFilterParam.
     */
    private boolean hasSecondaryFilter;
    private boolean hasShadow;
    private AnimationListenr animationListenr;
    private TextView mCancelButton;
    /**
     * Natural widths of the cancel button and the right view, measured lazily by initViewWidth on
     * the first animation and reused by getOffsetX and the cancel slide.
     */
    private int mCancelButtonWidth;
    private View mClearTextView;
    private boolean mFocusableInit;
    private boolean mHasSearchLeftIcon;
    private boolean mHasSearchRightView;
    /**
     * From hasCancelButton; if both this and mHasSearchRightView are true, initViews throws.
     */
    private boolean mInitShowCancelButton;
    /**
     * True only between the AnimatorSet's start and end callbacks; onClickSearchEditor and
     * onClickCancelView ignore animated clicks while it is set.
     */
    private boolean mIsPlayingAnimation;
    private boolean mIsSearchMode;
    private Listener mListener;
    /**
     * Set only when addShadow finds a RelativeLayout parent; removeShadow does nothing while it is
     * null.
     */
    private RelativeLayout mParentLayout;
    private int mRightViewWidth;
    private View mSearchEditLayout;
    private SearchBarEditText mSearchEditor;
    private View mSearchLeftIcon;
    private ImageView mSearchRightView;
    private boolean mSearchEnable;
    private TextView mSecondaryFilterBtn;
    private View mSecondaryFilterDivider;
    private View mSecondaryFilterLayout;
    private ImageView mShadow;
    private boolean isAutoFocus;
    private boolean isWithAnimation;
    /**
     * Right margin of the edit area when it sits next to the cancel button, and when it reaches
     * the parent's edge with neither side view shown; both are read from dimensions in the
     * constructor.
     */
    private int mRightMarginToCancel;
    private int mRightMarginToParent;
    private OnCancelClickListener onCancelClickListener;
    private OnCommitCompletionListener onCommitCompletionListener;
    private OnEditorClickListener onEditorClickListener;
    private OnFilterClickListener onFilterClickListener;
    private OnSearchIconClickListener onSearchIconClickListener;
    private OnSecondaryFilterClickListener onSecondaryFilterClickListener;
    /**
     * One-shot listener that removes itself on the first global layout, when the bar is attached
     * to its parent, so addShadow runs at most once from here.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            SearchBar.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (hasShadow) {
                addShadow();
            }
        }
    };

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field defaults match the attribute defaults read later in initViews(Context,
     * AttributeSet). Inflation must come before initViews because that method looks up the
     * inflated children by id.
     */
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsSearchMode = false;
        mIsPlayingAnimation = false;
        mHasSearchRightView = false;
        this.mHasSearchLeftIcon = true;
        this.mInitShowCancelButton = false;
        this.mFocusableInit = false;
        mSearchEnable = true;
        this.isAutoFocus = true;
        this.isWithAnimation = true;
        this.hasShadow = true;
        this.hasSecondaryFilter = false;
        this.mRightMarginToParent = 0;
        this.mRightMarginToCancel = 0;
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        this.mRightMarginToParent = getResources().getDimensionPixelOffset(R.dimen.right_container_margin);
        this.mRightMarginToCancel = getResources().getDimensionPixelOffset(R.dimen.search_bar_right_margin_to_cancel);
        initViews(context, attrs);
    }

    /**
     * Returns how far the edit area's right edge moves, where negative means left. With a right
     * view, entering search mode with right view 48, cancel 80 and margin-to-cancel 12 gives 48 -
     * 80 - 12 = -44, and leaving gives 80 - 48 + 12 = 44, so the two directions undo each other.
     * Without one, with margin-to-parent 16 the distance is 80 - 16 + 12 = 76, negated to -76 on
     * entry, because the edge moves from the parent margin to the cancel button's left edge plus
     * its margin.
     */
    private int getOffsetX(boolean isSearchMode) {
        int startWidth = isSearchMode ? this.mCancelButtonWidth : this.mRightViewWidth;
        int endWidth = isSearchMode ? this.mRightViewWidth : this.mCancelButtonWidth;
        int rightMargin = this.mRightMarginToCancel;
        if (isSearchMode) {
            rightMargin = -rightMargin;
        }
        int distance;
        if (mHasSearchRightView) {
            distance = endWidth - startWidth + rightMargin;
        } else {
            distance = this.mCancelButtonWidth - this.mRightMarginToParent + this.mRightMarginToCancel;
            if (isSearchMode) {
                distance = -distance;
            }
        }
        return distance;
    }

    /**
     * Returns the measured width, or the height when isHorizontal is false, or 0 for null. A view
     * with no measured size yet, such as one GONE since inflation, is first measured with
     * UNSPECIFIED specs so its natural size is used.
     */
    private int getShrinkDistance(View shrinkView, boolean isHorizontal) {
        if (shrinkView == null) {
            return 0;
        }
        if (shrinkView.getMeasuredWidth() <= 0 || shrinkView.getMeasuredHeight() <= 0) {
            shrinkView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int value = shrinkView.getMeasuredWidth();
        if (!isHorizontal) {
            value = shrinkView.getMeasuredHeight();
        }
        return value;
    }

    private int getViewWidth(View shrinkView) {
        return getShrinkDistance(shrinkView, true);
    }

    private void initViewWidth() {
        // Both widths are remeasured if either is still 0, so a view whose natural width is 0 is
        // measured again on every animation.
        if (this.mCancelButtonWidth == 0 || this.mRightViewWidth == 0) {
            this.mCancelButtonWidth = getViewWidth(this.mCancelButton);
            this.mRightViewWidth = getViewWidth(this.mSearchRightView);
        }
    }

    /**
     * Lays out the idle arrangement from the current flags. With the cancel button shown, the edit
     * area sits left of it with the cancel margin. With the right view shown, it sits left of that
     * view with no margin. With neither, it keeps the cancel button as anchor but uses the parent
     * margin. addRule replaces any earlier LEFT_OF anchor, so this can be reapplied from
     * setHasSearchRightView.
     */
    private void initViews() {
        if (this.mInitShowCancelButton && mHasSearchRightView) {
            throw new IllegalArgumentException("The cancel button and the filter button can not be presented at the same time.");
        }
        this.mSearchRightView.setVisibility(mHasSearchRightView ? View.VISIBLE : View.GONE);
        this.mCancelButton.setVisibility(this.mInitShowCancelButton ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.mSearchEditLayout.getLayoutParams();
        if (this.mInitShowCancelButton || mHasSearchRightView) {
            param.rightMargin = this.mInitShowCancelButton ? this.mRightMarginToCancel : 0;
            param.addRule(RelativeLayout.LEFT_OF, this.mInitShowCancelButton ? this.mCancelButton.getId() : this.mSearchRightView.getId());
        } else {
            param.addRule(RelativeLayout.LEFT_OF, this.mCancelButton.getId());
            param.rightMargin = this.mRightMarginToParent;
        }
        // Shows the secondary filter if it is enabled, since this arrangement is always the idle
        // one.
        resetSecondaryFilterParam(false);
    }

    private void initViews(Context ctx, AttributeSet attrs) {
        this.mCancelButton = findViewById(R.id.search_bar_cancel_button);
        this.mSearchRightView = findViewById(R.id.search_bar_right_view);
        this.mSearchEditLayout = findViewById(R.id.search_bar_edit_layout);
        this.mSearchLeftIcon = findViewById(R.id.search_bar_left_icon);
        this.mClearTextView = findViewById(R.id.search_bar_clear_text);
        this.mSearchEditor = findViewById(R.id.search_bar_edit_text);
        this.mSecondaryFilterLayout = findViewById(R.id.search_bar_secondary_filter);
        this.mSecondaryFilterBtn = findViewById(R.id.search_bar_secondary_filter_btn);
        this.mSecondaryFilterDivider = findViewById(R.id.search_bar_secondary_filter_divider);
        TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.SearchBar);
        // Only the bar background has a fallback; the other drawables keep the layout's defaults
        // when their attribute is absent.
        Drawable drawable = array.getDrawable(R.styleable.SearchBar_searchBarBackground);
        if (drawable != null) {
            setBackground(drawable);
        } else {
            setBackgroundResource(R.drawable.search_bar_bg_selector);
        }
        drawable = array.getDrawable(R.styleable.SearchBar_editBackground);
        if (drawable != null) {
            this.mSearchEditLayout.setBackground(drawable);
        }
        drawable = array.getDrawable(R.styleable.SearchBar_cancelBackground);
        if (drawable != null) {
            this.mCancelButton.setBackground(drawable);
        }
        drawable = array.getDrawable(R.styleable.SearchBar_leftIcon);
        if (drawable != null) {
            this.mSearchLeftIcon.setBackground(drawable);
        }
        drawable = array.getDrawable(R.styleable.SearchBar_rightIcon);
        if (drawable != null) {
            this.mSearchRightView.setImageDrawable(drawable);
        }
        String hint = array.getString(R.styleable.SearchBar_hintText);
        // The hint is set even when the attribute is missing, in which case the editor's hint
        // becomes null.
        this.mSearchEditor.setHint(hint);
        String cancel = array.getString(R.styleable.SearchBar_cancelText);
        if (!TextUtils.isEmpty(cancel)) {
            this.mCancelButton.setText(cancel);
        }
        this.mSearchEditLayout.setOnClickListener(this);
        this.mCancelButton.setOnClickListener(this);
        this.mSearchRightView.setOnClickListener(this);
        this.mSearchLeftIcon.setOnClickListener(this);
        this.mSearchEditor.setOnClickListener(this);
        this.mClearTextView.setOnClickListener(this);
        this.mSecondaryFilterLayout.setOnClickListener(this);
        // Forwards IME completions to onCommitCompletionListener after the adapter's own handling.
        this.mSearchEditor.setListener(new SearchBarEditText.ListenerAdapter() {
            public void onCommitCompletion(CompletionInfo text) {
                super.onCommitCompletion(text);
                if (SearchBar.this.onCommitCompletionListener != null) {
                    SearchBar.this.onCommitCompletionListener.onCommitCompletion(text);
                }
            }
        });
        // Reports the editor, and below it the right view, to accessibility services with the
        // plain View class name instead of their own widget class.
        this.mSearchEditor.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(View.class.getName());
            }
        });
        this.mSearchRightView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(View.class.getName());
            }
        });
        this.mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
        this.mSearchEditor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SearchBar.this.mListener != null) {
                    // The deprecated listener gets the trimmed text on every change, including the
                    // empty string after the clear button is pressed or search mode is left.
                    SearchBar.this.mListener.searchText(s.toString().trim());
                }
            }

            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length, so text made only of spaces still shows the clear
                // button.
                SearchBar.this.mClearTextView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // The flags are read after the listeners are set and before initViews() and
        // initWhenFocusable, which both depend on them.
        this.mHasSearchLeftIcon = array.getBoolean(R.styleable.SearchBar_hasLeftIcon, true);
        this.mSearchLeftIcon.setVisibility(this.mHasSearchLeftIcon ? View.VISIBLE : View.GONE);
        this.mInitShowCancelButton = array.getBoolean(R.styleable.SearchBar_hasCancelButton, false);
        this.mFocusableInit = array.getBoolean(R.styleable.SearchBar_focusableInit, false);
        this.mHasSearchRightView = array.getBoolean(R.styleable.SearchBar_hasRightIcon, false);
        this.isAutoFocus = array.getBoolean(R.styleable.SearchBar_autoFocus, true);
        this.isWithAnimation = array.getBoolean(R.styleable.SearchBar_withAnimation, true);
        this.hasShadow = array.getBoolean(R.styleable.SearchBar_hasShadow, true);
        this.hasSecondaryFilter = array.getBoolean(R.styleable.SearchBar_hasSecondaryFilter, false);
        initViews();
        initWhenFocusable();
        // Added last so the shadow is attached once the bar has a parent and has been laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        array.recycle();
    }

    /**
     * With focusableInit the bar starts in search mode with a focusable editor, but without
     * animation and without any change to the visibility of the cancel button or the right view.
     */
    private void initWhenFocusable() {
        if (!this.mFocusableInit) {
            return;
        }
        this.mIsSearchMode = true;
        updateEditorStatus();
    }

    private void onClickClearView() {
        // Setting null empties the editor, which through the text watcher hides this view and
        // reports an empty search.
        this.mSearchEditor.setText(null);
    }

    private void onClickSearchLeftIcon() {
        if (this.mListener != null) {
            this.mListener.onClickSearchLeftIcon();
        }
        if (this.onSearchIconClickListener != null) {
            this.onSearchIconClickListener.onClick(this.mSearchLeftIcon);
        }
    }

    private void onClickSearchRightView() {
        if (this.mListener != null) {
            this.mListener.onClickSearchRightView();
        }
        if (this.onFilterClickListener != null) {
            this.onFilterClickListener.onClick(this.mSearchRightView);
        }
    }

    /**
     * Sets the edit area's final anchor and margin after an animation. It anchors left of the
     * cancel button in search mode or when there is no right view, and otherwise left of the right
     * view. The margin is the cancel margin in search mode, 0 when idle with a right view, and the
     * parent margin when idle without one, matching initViews(). The existing params are mutated
     * in place.
     */
    private void resetSearchViewParam(boolean isSearchMode) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mSearchEditLayout.getLayoutParams();
        int toLeftOf = (isSearchMode || !this.mHasSearchRightView) ? this.mCancelButton.getId() : this.mSearchRightView.getId();
        params.addRule(RelativeLayout.LEFT_OF, toLeftOf);
        int rightMargin = 0;
        if (isSearchMode || this.mHasSearchRightView) {
            if (isSearchMode || !this.mHasSearchRightView) {
                rightMargin = this.mRightMarginToCancel;
            }
        } else {
            rightMargin = this.mRightMarginToParent;
        }
        params.rightMargin = rightMargin;
    }

    /**
     * The secondary filter is shown only when it is enabled and the bar is idle. The editor is
     * anchored left of the filter when it is shown, otherwise left of the clear button, so in
     * search mode the editor widens up to the clear button.
     */
    private void resetSecondaryFilterParam(boolean isSearchMode) {
        boolean isExsitSecondaryFilter = false;
        if (this.hasSecondaryFilter) {
            if (!isSearchMode) {
                isExsitSecondaryFilter = true;
            }
        }
        if (mSecondaryFilterLayout != null) {
            mSecondaryFilterLayout.setVisibility(isExsitSecondaryFilter ? VISIBLE : GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchEditor.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, isExsitSecondaryFilter ? mSecondaryFilterLayout.getId() : mClearTextView.getId());
    }

    /**
     * Focusability, cursor and touch focus all follow mIsSearchMode. Entering search mode requests
     * focus. Leaving calls TextKeyListener.clear, which empties the text together with its input
     * state, so the text watcher reports an empty search.
     */
    private void updateEditorStatus() {
        this.mSearchEditor.setFocusable(this.mIsSearchMode);
        this.mSearchEditor.setCursorVisible(this.mIsSearchMode);
        this.mSearchEditor.setFocusableInTouchMode(this.mIsSearchMode);
        if (this.mIsSearchMode) {
            this.mSearchEditor.requestFocus();
        } else {
            TextKeyListener.clear(this.mSearchEditor.getText());
        }
    }

    /**
     * Adds an ImageView with the shadow drawable to the parent, placed BELOW this bar's id, and
     * logs a warning instead when the parent is not a RelativeLayout. mShadow holds only the
     * latest view added, which is the one removeShadow removes.
     */
    public void addShadow() {
        ViewParent parent = getParent();
        if (parent instanceof RelativeLayout) {
            this.mParentLayout = (RelativeLayout) parent;
        } else {
            Log.w(TAG, "SearchBar's parent must be a RelativeLayout when showing the shadow.");
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, getId());
        this.mShadow = new ImageView(getContext());
        this.mShadow.setId(R.id.id_searchbar_shadow);
        this.mShadow.setBackgroundResource(R.drawable.secondary_bar_shadow);
        this.mParentLayout.addView(this.mShadow, layoutParams);
    }

    public View getCancelView() {
        return this.mCancelButton;
    }

    public View getClearView() {
        return this.mClearTextView;
    }

    public View getSearchEditLayout() {
        return this.mSearchEditLayout;
    }

    public View getSearchEditor() {
        return this.mSearchEditor;
    }

    public View getSearchLeftIcon() {
        return this.mSearchLeftIcon;
    }

    public View getSearchRightView() {
        return this.mSearchRightView;
    }

    public View getSecondaryFilterLayout() {
        return this.mSecondaryFilterLayout;
    }

    public boolean hasSearchRightView() {
        return mHasSearchRightView;
    }

    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                this.mSearchEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isAutoFocus() {
        return this.isAutoFocus;
    }

    public boolean isPlayingAnimation() {
        return this.mIsPlayingAnimation;
    }

    public boolean isSearchMode() {
        return this.mIsSearchMode;
    }

    public boolean isWithAnimation() {
        return this.isWithAnimation;
    }

    /**
     * Dispatches by view id. The editor and its container both enter search mode, and the
     * secondary filter enters it after notifying its own listener. Clicks always pass true, so
     * they respect the running-animation guard.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_bar_edit_text || id == R.id.search_bar_edit_layout) {
            onClickSearchEditor(true);
        } else if (id == R.id.search_bar_right_view) {
            onClickSearchRightView();
        } else if (id == R.id.search_bar_cancel_button) {
            onClickCancelView(true);
        } else if (id == R.id.search_bar_clear_text) {
            onClickClearView();
        } else if (id == R.id.search_bar_left_icon) {
            onClickSearchLeftIcon();
        } else if (id == R.id.search_bar_secondary_filter) {
            onClickSecondaryFilter();
        }
    }

    /**
     * Listeners are notified on every call, even when the bar is already idle. Passing withAnime
     * false skips the running-animation guard, so a caller can leave search mode mid-animation.
     */
    public void onClickCancelView(boolean withAnime) {
        if (this.mListener != null) {
            this.mListener.onClickCancelButton();
        }
        if (this.onCancelClickListener != null) {
            this.onCancelClickListener.onClick(this.mCancelButton);
        }
        if (!this.mIsSearchMode || (this.mIsPlayingAnimation && withAnime)) {
            return;
        }
        // Editor status is updated before the animation, so the text is already cleared and focus
        // dropped by the time it runs. With animation disabled only this state changes; the cancel
        // button and the edit area's rules stay as they are.
        this.mIsSearchMode = false;
        updateEditorStatus();
        if (isWithAnimation()) {
            // The animation is posted to run after the current message, whereas entering search
            // mode starts it inline.
            post(new Runnable() {
                public void run() {
                    SearchBar.this.startAnimation(false);
                }
            });
        }
    }

    /**
     * Listeners are notified on every call, even when search is disabled or the bar is already in
     * search mode. Entering search mode requires mSearchEnable, idle mode, and no running
     * animation unless withAnime is false.
     */
    public void onClickSearchEditor(boolean withAnime) {
        if (this.mListener != null) {
            this.mListener.onClickSearchEdit();
        }
        if (this.onEditorClickListener != null) {
            this.onEditorClickListener.onClick(this.mSearchEditor);
        }
        if (this.mSearchEnable && !this.mIsSearchMode && (!this.mIsPlayingAnimation || !withAnime)) {
            this.mIsSearchMode = true;
            // With autoFocus off the mode flag is still set, but the editor keeps its idle,
            // unfocusable state.
            if (isAutoFocus()) {
                updateEditorStatus();
            }
            if (isWithAnimation()) {
                startAnimation(true);
            }
        }
    }

    public void onClickSecondaryFilter() {
        if (onSecondaryFilterClickListener != null) {
            onSecondaryFilterClickListener.onClick(mSecondaryFilterLayout);
        }
        // A secondary filter click also enters search mode, with the same guards as an editor
        // click.
        onClickSearchEditor(true);
    }

    /**
     * Keeps the divider and filter layout at least as tall as the edit area. getHeight is the last
     * laid-out height, so nothing happens before the first layout, and the new minimums take
     * effect from a later measure pass.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSecondaryFilterDivider != null && mSearchEditLayout.getHeight() > 0
                && mSecondaryFilterDivider.getHeight() != mSearchEditLayout.getHeight()) {
            mSecondaryFilterDivider.setMinimumHeight(mSearchEditLayout.getHeight());
            mSecondaryFilterLayout.setMinimumHeight(mSearchEditLayout.getHeight());
        }
    }

    public void removeShadow() {
        // Does nothing until addShadow has found a RelativeLayout parent.
        if (this.mParentLayout == null) {
            return;
        }
        this.mParentLayout.removeView(this.mShadow);
    }

    public void setAnimationListenr(AnimationListenr animationListenr) {
        this.animationListenr = animationListenr;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.isAutoFocus = autoFocus;
    }

    public void setCancelViewVisibility(int visibility) {
        this.mCancelButton.setVisibility(visibility);
    }

    /**
     * Enables or disables the six child views named here; the secondary filter layout is not among
     * them.
     */
    public void setEnabled(boolean enbaled) {
        this.mSearchEditLayout.setEnabled(enbaled);
        this.mSearchEditor.setEnabled(enbaled);
        this.mSearchRightView.setEnabled(enbaled);
        this.mCancelButton.setEnabled(enbaled);
        this.mSearchLeftIcon.setEnabled(enbaled);
        this.mClearTextView.setEnabled(enbaled);
    }

    public void setHasSearchRightView(boolean hasSearchRightView) {
        // Reapplies the idle arrangement when the value changes. It therefore throws if the cancel
        // button was configured to show at startup and the new value is true, and it replaces any
        // search-mode layout currently in place.
        if (this.mHasSearchRightView == hasSearchRightView) {
            return;
        }
        this.mHasSearchRightView = hasSearchRightView;
        initViews();
    }

    @Deprecated
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.onCancelClickListener = listener;
    }

    public void setOnCommitCompletionListener(OnCommitCompletionListener listener) {
        this.onCommitCompletionListener = listener;
    }

    public void setOnEditorClickListener(OnEditorClickListener listener) {
        this.onEditorClickListener = listener;
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.onFilterClickListener = listener;
    }

    public void setOnSearchIconClickListener(OnSearchIconClickListener listener) {
        this.onSearchIconClickListener = listener;
    }

    public void setOnSecondaryFilterClickListener(OnSecondaryFilterClickListener listener) {
        this.onSecondaryFilterClickListener = listener;
    }

    /**
     * When false, editor clicks still notify listeners but no longer enter search mode; leaving
     * search mode is unaffected.
     */
    public void setSearchEnable(boolean enable) {
        this.mSearchEnable = enable;
    }

    public void setSearchLeftIcon(int resId) {
        this.mSearchLeftIcon.setBackgroundResource(resId);
    }

    public void setSearchLeftIcon(Drawable d) {
        this.mSearchLeftIcon.setBackground(d);
    }

    public void setSearchRightViewVisibility(int visibility) {
        this.mSearchRightView.setVisibility(visibility);
    }

    public void setSecondaryFilterText(int resId) {
        setSecondaryFilterText(getResources().getString(resId));
    }

    public void setSecondaryFilterText(String text) {
        // Ignored when the layout has no secondary filter button.
        if (this.mSecondaryFilterBtn != null) {
            this.mSecondaryFilterBtn.setText(text);
        }
    }

    public void setSecondaryFilterVisibility(int visibility) {
        mSecondaryFilterLayout.setVisibility(visibility);
    }

    public void setWithAnimation(boolean withAnimation) {
        this.isWithAnimation = withAnimation;
    }

    public void showKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.mSearchEditor, 0);
    }

    /**
     * Runs the slide and fade between idle and search mode and commits the final layout rules when
     * the animators end. Each animator runs 200 ms. With a right view, entering fades the right
     * view out first and delays the slide by 200 ms, while leaving slides first and delays the
     * fade-in by 200 ms. Callers set mIsSearchMode before calling this.
     */
    public void startAnimation(final boolean isSearchMode) {
        initViewWidth();
        // On entry the secondary filter is hidden at once so the editor can widen; on exit it is
        // restored only after the layout that follows the animation.
        if (isSearchMode) {
            resetSecondaryFilterParam(isSearchMode);
        }
        int offsetX = getOffsetX(isSearchMode);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
        // Animates the right edge through setRight without a layout pass; the end listeners then
        // set matching layout rules for later layouts.
        Animator searchEditAnimator = ObjectAnimator.ofInt(this.mSearchEditLayout, "right", new int[]{this.mSearchEditLayout.getRight(), this.mSearchEditLayout.getRight() + offsetX});
        searchEditAnimator.setStartDelay(mHasSearchRightView && isSearchMode ? DURATION_200 : 0L);
        searchEditAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // With a right view, entering commits the cancel anchor here, while leaving makes
                // the right view visible for its delayed fade-in. Without one, leaving hides the
                // cancel button, and both directions commit the rules here.
                if (SearchBar.this.mHasSearchRightView) {
                    if (isSearchMode) {
                        SearchBar.this.resetSearchViewParam(isSearchMode);
                    } else {
                        SearchBar.this.mSearchRightView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!isSearchMode) {
                        SearchBar.this.mCancelButton.setVisibility(View.GONE);
                    }
                    SearchBar.this.resetSearchViewParam(isSearchMode);
                }
                if (!isSearchMode) {
                    // One-shot listener that restores the secondary filter after the next layout,
                    // once the edit area's idle rules are in place.
                    SearchBar.this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                            removeOnLayoutChangeListener(this);
                            resetSecondaryFilterParam(isSearchMode);
                        }
                    });
                }
            }
        });
        // The cancel button slides in from one full width to the right when entering, and back out
        // the same distance when leaving.
        Animator cancelAnimator = ObjectAnimator.ofFloat(this.mCancelButton, View.TRANSLATION_X, new float[]{isSearchMode ? (float) this.mCancelButtonWidth : 0.0f, isSearchMode ? 0.0f : (float) this.mCancelButtonWidth});
        cancelAnimator.setStartDelay(mHasSearchRightView && isSearchMode ? DURATION_200 : 0L);
        Animator rightViewAnimator = null;
        if (mHasSearchRightView) {
            // Fades the right view out when entering search mode and back in when leaving.
            rightViewAnimator = ObjectAnimator.ofPropertyValuesHolder(this.mSearchRightView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{isSearchMode ? 1.0f : 0.0f, isSearchMode ? 0.0f : 1.0f})});
            rightViewAnimator.setStartDelay(isSearchMode ? 0L : DURATION_200);
            rightViewAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // Entering leaves the right view INVISIBLE and shows the cancel button.
                    // Leaving removes the cancel button and commits the idle anchor to the right
                    // view, which happens after the edit animator's end because this animator
                    // starts 200 ms later.
                    SearchBar.this.mSearchRightView.setVisibility(isSearchMode ? View.INVISIBLE : View.VISIBLE);
                    if (isSearchMode) {
                        SearchBar.this.mCancelButton.setVisibility(View.VISIBLE);
                    } else {
                        SearchBar.this.mCancelButton.setVisibility(View.GONE);
                        SearchBar.this.resetSearchViewParam(isSearchMode);
                    }
                }
            });
        }
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(DURATION_200);
        set.setInterpolator(interpolator);
        // Brackets the whole set. On start it sets mIsPlayingAnimation and notifies listeners; on
        // end it notifies them, posts the keyboard show or hide, and clears the flag. The flag is
        // not set before the set actually starts, including while the deferred start below is
        // waiting.
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (SearchBar.this.mListener != null) {
                    SearchBar.this.mListener.exeAnimationEnd();
                }
                if (SearchBar.this.animationListenr != null) {
                    SearchBar.this.animationListenr.onAnimationEnd();
                }
                SearchBar.this.post(new Runnable() {
                    public void run() {
                        if (isSearchMode) {
                            SearchBar.this.showKeyboard();
                        } else {
                            SearchBar.this.hideKeyboard();
                        }
                    }
                });
                mIsPlayingAnimation = false;
            }

            public void onAnimationStart(Animator animation) {
                mIsPlayingAnimation = true;
                if (SearchBar.this.mListener != null) {
                    SearchBar.this.mListener.exeAnimationStart();
                }
                if (SearchBar.this.animationListenr != null) {
                    SearchBar.this.animationListenr.onAnimationStart();
                }
            }
        });
        // All animators start together; any staggering comes only from their start delays.
        AnimatorSet.Builder builder = set.play(searchEditAnimator);
        if (cancelAnimator != null) {
            builder.with(cancelAnimator);
        }
        if (rightViewAnimator != null) {
            builder.with(rightViewAnimator);
        }
        // When entering without a right view while the cancel button is hidden, the button is made
        // visible first and the set starts from the layout that this change triggers, through a
        // listener that removes itself. Otherwise the set starts at once.
        if (isSearchMode && !mHasSearchRightView && this.mCancelButton.getVisibility() != View.VISIBLE) {
            this.mCancelButton.setVisibility(View.VISIBLE);
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int
                        right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(this);
                    set.start();
                }
            });
        } else {
            set.start();
        }
    }

    /**
     * Receives IME completions from the editor, forwarded after the editor adapter's own handling.
     */
    public interface OnCommitCompletionListener {
        void onCommitCompletion(CompletionInfo info);
    }

    /**
     * Called with the secondary filter layout when it is clicked, before the bar tries to enter
     * search mode.
     */
    public interface OnSecondaryFilterClickListener {
        void onClick(View view);
    }

    /**
     * Called with the left icon when it is clicked, after the deprecated listener.
     */
    public interface OnSearchIconClickListener {
        void onClick(View view);
    }

    /**
     * Called with the right view when it is clicked, after the deprecated listener.
     */
    public interface OnFilterClickListener {
        void onClick(View view);
    }

    /**
     * Called on every cancel click and every onClickCancelView call, even when the bar is already
     * idle.
     */
    public interface OnCancelClickListener {
        void onClick(View view);
    }

    /**
     * No-op implementation of every callback, so a subclass overrides only the ones it needs.
     */
    @Deprecated
    public static class ListenerAdapter implements Listener {
        public void exeAnimationEnd() {
        }

        public void exeAnimationStart() {
        }

        public void onClickCancelButton() {
        }

        public void onClickSearchEdit() {
        }

        public void onClickSearchLeftIcon() {
        }

        public void onClickSearchRightView() {
        }

        public void searchText(String text) {
        }
    }

    /**
     * Deprecated combined callbacks: each click callback fires before the matching single-purpose
     * listener, and searchText receives the trimmed text on every change.
     */
    @Deprecated
    private interface Listener {
        void exeAnimationEnd();

        void exeAnimationStart();

        void onClickCancelButton();

        void onClickSearchEdit();

        void onClickSearchLeftIcon();

        void onClickSearchRightView();

        void searchText(String text);
    }

    /**
     * Called with the editor for clicks on the editor or its container, and for secondary filter
     * clicks.
     */
    public interface OnEditorClickListener {
        void onClick(View view);
    }

    /**
     * Receives the start and end of the whole animation set; start fires after mIsPlayingAnimation
     * is set and end fires before it is cleared.
     */
    public interface AnimationListenr {
        void onAnimationEnd();

        void onAnimationStart();
    }
}
