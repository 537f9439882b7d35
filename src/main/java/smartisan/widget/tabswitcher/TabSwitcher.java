/*
 * A tab bar view with a main row of radio-button tabs and a hidden second row that slides open for
 * editing the tab layout. setup takes both tab lists from the tab manager, inflates a button per
 * tab into each RadioGroup and builds one pick/put behavior per group. A long press on a tab, when
 * editing is enabled, grows the edit container to the height measured at first layout and then
 * puts an AnimationPanel overlay over the window content. The cancel and submit buttons collapse
 * it again, remove the overlay, and either reload the tabs from the manager (cancel) or ask it to
 * update its list (submit). The checked id and index kept by onCheckedChanged carry the selection
 * across an edit session, and setup must run before editing, since the manager and behaviors are
 * assigned only there.
 */
package smartisan.widget.tabswitcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import smartisan.widget.R;
import smartisan.widget.tabswitcher.model.ITabManager;
import smartisan.widget.tabswitcher.model.Tab;

public class TabSwitcher extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "TabSwitcher";

    private ViewGroup mEditableTabBarContainer;
    private RadioGroup mEditableTabbarRadioGroup;
    private TextView mEditableTitleView;
    private Button mEditableLeftBtnView;
    private Button mEditableRightBtnView;

    /**
     * Captured once in the first global layout pass; it is the target height of every later extend
     * animation.
     */
    private int mEditableTabBarContainerHeight;

    private final Context mContext;

    private View mEditBarShadowView;
    private final RadioGroup mTabbarRadioGroup;
    /**
     * Last checked id accepted by onCheckedChanged; a repeat of the same id is dropped there.
     */
    private int mCheckedRadioButtonId;

    private List<Tab> mTabs;
    private List<Tab> mMoreTabs;

    private smartisan.widget.tabswitcher.model.ITabManager mTabManager;

    /**
     * Top padding of the tab bar in pixels, passed to each new AnimationPanel.
     */
    private float mDrawableTopOffset;
    /**
     * Created lazily in attachAnimPanel and set back to null in detachAnimPanel, so a non-null
     * value means the overlay is in the content view.
     */
    private AnimationPanel mAnimPanel;
    private PickPutBehavior mPickPutBehavior;
    private PickPutBehavior mTabbarPickPutBehavior;

    private LayoutInflater mLayoutInflater;
    private boolean mEditable = true;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Position of the checked tab among the main group's children; after a submit the tab at this
     * position is checked again.
     */
    private int mCheckedRadioButtonIndex = 0;

    public TabSwitcher(Context context) {
        this(context, null, 0);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can reach them.
        mLayoutInflater.inflate(R.layout.sb_switch_bar, this, true);

        mEditableTabBarContainer = (ViewGroup) findViewById(R.id.sb_edit);
        mEditableTabbarRadioGroup = (RadioGroup) findViewById(R.id.sb_editableTabContainer);
        mEditableTitleView = (TextView) findViewById(R.id.smartisan_sb_txt_title);
        mEditableLeftBtnView = (Button) findViewById(R.id.sb_btn_cancel);
        mEditableRightBtnView = (Button) findViewById(R.id.sb_btn_submit);

        mTabbarRadioGroup = (RadioGroup) findViewById(R.id.sb_rg_tabwidget);
        mTabbarRadioGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.sb_btn_cancel).setOnClickListener(this);
        findViewById(R.id.sb_btn_submit).setOnClickListener(this);

        mEditBarShadowView = findViewById(R.id.sb_edit_layout_bg);
        mEditableTabbarRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the bar is measured and hidden only once; without this every
                // later layout pass would hide it again.
                mEditableTabbarRadioGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mEditableTabBarContainer.setTop(mEditableTabbarRadioGroup.getTop());
                // Read while the container is still laid out as visible, because once it is GONE
                // layout would no longer measure it.
                mEditableTabBarContainerHeight = mEditableTabBarContainer.getMeasuredHeight();
                mEditableTabBarContainer.setVisibility(View.GONE);
            }
        });
    }

    private void hideEditableBar(final boolean asCancel) {
        makeShrinkAmimator(mEditableTabBarContainer, asCancel).start();
    }

    /**
     * Grows the view's layout height from 0 to targetHeight, setting the layout params on each
     * frame to force a new layout; with a target of 300 the height steps from 0 to 300.
     */
    private Animator makeExtendAnimator(final View view, final int targetHeight) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroes the height before the first frame so the view is not drawn at full
                // height, and shows the shadow behind the bar.
                if (layoutParams != null) {
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                }
                setEditBarShadowVisibility(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (layoutParams != null) {
                    layoutParams.height = targetHeight;
                    view.setLayoutParams(layoutParams);
                }
                // The overlay is attached only on a normal end; a cancelled extend leaves the bar
                // at full height without it.
                attachAnimPanel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (layoutParams != null) {
                    layoutParams.height = targetHeight;
                    view.setLayoutParams(layoutParams);
                }
            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (layoutParams != null) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    layoutParams.height = animatedValue;
                    view.setLayoutParams(layoutParams);
                }
            }
        });

        return valueAnimator;
    }

    /**
     * Mirror of makeExtendAnimator that collapses the view from its current height to 0, and on
     * completion detaches the overlay and commits or rolls back the edit.
     */
    private Animator makeShrinkAmimator(final View view, final boolean asCancel) {
        if (mAnimPanel != null) {
            mAnimPanel.endAnimationPanelAnimation();
        }

        // Taken before the animation starts and handed to detachAnimPanel, which writes it back
        // into the layout params after the collapse.
        final int currentHeight = view.getHeight();
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, 0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (layoutParams != null) {
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                }
                detachAnimPanel(view, currentHeight, asCancel);

                // Submit lets the manager update its tab list; cancel reinitializes the manager,
                // reloads both lists and rebuilds both groups from them.
                if (!asCancel) {
                    mTabManager.updateTabList();
                } else {
                    mTabManager.init();
                    mTabs = mTabManager.getTabs();
                    mMoreTabs = mTabManager.getMoreTabs();
                    restoreTabs();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (layoutParams != null) {
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                }
                // A cancelled collapse still removes the overlay and hides the bar, but leaves the
                // tab manager untouched.
                detachAnimPanel(view, currentHeight, asCancel);
            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (layoutParams != null) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    layoutParams.height = animatedValue;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
        return valueAnimator;
    }

    /**
     * The overlay spans both rows, so its height is their sum (for example 150 + 120 = 270), and
     * it sits at the bottom of the content view.
     */
    private void prepareAnimPanel() {
        mAnimPanel = new AnimationPanel(mContext, mPickPutBehavior, mTabbarPickPutBehavior, mDrawableTopOffset);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mEditableTabbarRadioGroup.getHeight() + mTabbarRadioGroup.getHeight());
        params.gravity = Gravity.BOTTOM;
        mAnimPanel.setLayoutParams(params);
    }

    /**
     * Same rebuild as setup, but it reuses the stored manager and the last accepted checked id.
     */
    private void restoreTabs() {
        setupRadioGroup(mTabbarRadioGroup, mTabs, false);
        mTabbarRadioGroup.check(mCheckedRadioButtonId);
        setupRadioGroup(mEditableTabbarRadioGroup, mMoreTabs, true);
        mDrawableTopOffset = mContext.getResources().getDimension(R.dimen.sb_tab_bar_top_padding);
        // New behaviors are built because both groups now hold freshly inflated buttons.
        mPickPutBehavior = new EditableBarBehavior(mEditableTabbarRadioGroup, mTabManager, true);
        mTabbarPickPutBehavior = new EditableBarBehavior(mTabbarRadioGroup, mTabManager, false);
    }

    /**
     * Rebuilds a group from scratch, one inflated RadioButton per tab in list order; an empty list
     * leaves the group empty.
     */
    private void setupRadioGroup(RadioGroup radioGroup, List<Tab> tabs, boolean isMoreBar) {
        radioGroup.removeAllViews();
        // With a weight sum of 5, a child of weight 1 takes one fifth of the width whatever the
        // number of tabs.
        radioGroup.setWeightSum(5.0f);
        for (Tab tab : tabs) {
            RadioButton radioButton = (RadioButton) mLayoutInflater
                    .inflate(R.layout.sb_tab_item, radioGroup, false);
            radioButton.setText(tab.getTextResId());

            int drawableResId = isMoreBar ? tab.getMoreTabDrawableResId() : tab.getDrawableResId();

            Drawable drawable = getResources().getDrawable(drawableResId);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
            // icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            radioButton.setCompoundDrawables(null, drawable, null, null);
            // A colour resource id of 0 means the tab has none, so the default tab text colour is
            // used.
            int textColorResId = tab.getTextColorResId() == 0 ? R.color.tab_bar_text_color : tab.getTextColorResId();
            if (isMoreBar) {
                radioButton.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                        R.dimen.smartisan_switch_bar_top_drawablePadding));
                radioButton.setBackground(getResources().getDrawable(R.drawable.sb_tabbar_item_selector));
            } else {
                radioButton.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                        R.dimen.smartisan_switch_bar_drawablePadding));
                radioButton.setBackground(getResources().getDrawable(R.drawable.smartisan_tab_bar_rb_bg_selector));
            }
            radioButton.setTextColor(getResources().getColorStateList(textColorResId));
            radioButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            radioButton.setVisibility(VISIBLE);
            // Every tab in both rows opens the edit bar on a long press.
            radioButton.setOnLongClickListener(this);
            // The button takes the tab's id, so check(id), findViewById and onCheckedChanged all
            // work with tab ids.
            radioButton.setId(tab.getId());
            radioGroup.addView(radioButton);
        }
    }

    private void showEditTabbar() {
        // Started before the container becomes visible; the start listener sets its height to 0
        // for the first frame.
        makeExtendAnimator(mEditableTabBarContainer, mEditableTabBarContainerHeight).start();
        mEditableTabBarContainer.setVisibility(VISIBLE);
    }

    /**
     * Puts the overlay into the window's content view above everything else and resets both
     * behaviors for a new edit session.
     */
    public void attachAnimPanel() {
        if (mAnimPanel == null) {
            prepareAnimPanel();
        }
        ViewGroup contentView = (ViewGroup) getRootView().findViewById(android.R.id.content);
        ViewParent parent = mAnimPanel.getParent();
        // A view that already has a parent cannot be added again, so any earlier parent gives it
        // up first.
        if (parent != null) {
            ((ViewGroup) parent).removeView(mAnimPanel);
        }
        contentView.addView(mAnimPanel);

        mPickPutBehavior.reset();
        mTabbarPickPutBehavior.reset();
        // clearCheck reports id -1, which onCheckedChanged ignores, so the stored id and index
        // still name the tab checked before editing.
        mTabbarRadioGroup.clearCheck();
    }

    public void check(final int id) {
        mTabbarRadioGroup.check(id);
    }

    /**
     * Hides the edit bar, removes the overlay and, after a submit, checks the tab at the stored
     * position again.
     */
    public void detachAnimPanel(View view, final int currentHeight, boolean asCancel) {
        view.setVisibility(View.GONE);

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // Only the field is written back here, with no setLayoutParams call; the view is
            // already GONE.
            layoutParams.height = currentHeight;
        }

        if (mAnimPanel != null) {
            ViewGroup contentView = (ViewGroup) getRootView().findViewById(android.R.id.content);
            contentView.removeView(mAnimPanel);
            mAnimPanel = null;
        }

        setEditBarShadowVisibility(false);
        mEditableTabBarContainer.setVisibility(GONE);

        // The tab at the stored position is checked; with index 2 and four tabs the third tab's id
        // is used, and an index past the end checks nothing.
        if (!asCancel) {
            // Caution: notify tab has changed
            if (mCheckedRadioButtonIndex >= 0 && mCheckedRadioButtonIndex < mTabbarRadioGroup.getChildCount()) {
                int checkedId = mTabbarRadioGroup.getChildAt(mCheckedRadioButtonIndex).getId();

                // Set checked tab as current checked tab.
                View child = mTabbarRadioGroup.findViewById(checkedId);
                if (child == null) {
                    checkedId = mTabbarRadioGroup
                            .getChildAt(mTabbarRadioGroup.getChildCount() - 1).getId();
                }
                mTabbarRadioGroup.check(checkedId);
            }
        }
    }


    public boolean isEditBarShown() {
        // isShown is true only when this view and all its ancestors are visible.
        return mEditableTabBarContainer.isShown();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores repeats of the current id, the -1 sent by clearCheck, ids that match no child,
        // and the report for a button being unchecked.
        if (mCheckedRadioButtonId == checkedId) {
            return;
        }
        if (checkedId < 0) {
            return;
        }

        View view = group.findViewById(checkedId);
        if (view == null) {
            return;
        }
        if (view instanceof RadioButton) {
            if (!((RadioButton) view).isChecked()) {
                return;
            }
        }
        mCheckedRadioButtonId = checkedId;
        // Finds the child position of the checked id; if several children share it, the last one
        // wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            View iterView = group.getChildAt(i);
            int id = iterView.getId();
            if (id == checkedId) {
                mCheckedRadioButtonIndex = i;
            }

        }

        // Only accepted changes reach the outside listener.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(group, checkedId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel rolls the edit back and submit keeps it; both collapse the edit bar.
        if (id == R.id.sb_btn_cancel) {
            hideEditableBar(true);
        } else if (id == R.id.sb_btn_submit) {
            hideEditableBar(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows; when editing is off the
        // event passes on.
        if (mEditable) {
            showEditTabbar();
            return true;
        } else {
            return false;
        }
    }

    public void setEditBarShadowVisibility(boolean visibility) {
        int visibility2 = visibility ? VISIBLE : GONE;
        mEditBarShadowView.setVisibility(visibility2);
        // A clickable view consumes touches, so the shadow stops touches from reaching the views
        // beneath it.
        mEditBarShadowView.setClickable(true);
    }

    /**
     * Changing the flag while the edit bar is shown collapses it as a submit, so edits made so far
     * are kept.
     */
    public void setEditable(boolean editable) {
        this.mEditable = editable;
        if (isEditBarShown()) {
            hideEditableBar(false);
        }
    }

    public void setLeftButtonText(int resId) {
        mEditableLeftBtnView.setText(resId);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public void setRightButtonText(int resId) {
        mEditableRightBtnView.setText(resId);
    }

    public void setTitleText(int resId) {
        mEditableTitleView.setText(resId);
    }

    /**
     * Must run before any editing. A checkedId that matches no tab is ignored by onCheckedChanged,
     * so nothing is stored for it.
     */
    public void setup(ITabManager tabManager, int checkedId) {
        this.mTabManager = tabManager;
        mTabs = tabManager.getTabs();
        mMoreTabs = tabManager.getMoreTabs();
        setupRadioGroup(mTabbarRadioGroup, mTabs, false);
        mTabbarRadioGroup.check(checkedId);
        setupRadioGroup(mEditableTabbarRadioGroup, mMoreTabs, true);
        mDrawableTopOffset = mContext.getResources().getDimension(R.dimen.sb_tab_bar_top_padding);
        mPickPutBehavior = new EditableBarBehavior(mEditableTabbarRadioGroup, tabManager, true);
        mTabbarPickPutBehavior = new EditableBarBehavior(mTabbarRadioGroup, tabManager, false);
    }
}
