/*
 * Builds a bottom tab bar out of a RadioGroup: callers create TabSpec records with newTabSpec,
 * queue them with addTab, set optional styling and the default tab, then call setup to turn every
 * queued spec into a RadioButton. Each button gets its icon from initTabIcon and, when the spec
 * has a label resource, its text from initTabName. initTabName also sets the shared
 * mHasTextAndIcon flag, which decides the bar height. The styling fields are read only inside
 * setup, so they must be set before it. After the first layout pass, a one-shot listener adds a
 * shadow view above the bar in its RelativeLayout parent.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mitara.internal.R;

import java.util.LinkedList;

public class RadioGroupExpand extends RadioGroup {
    /**
     * Plain holder of resource ids for one tab: the id given to its button, a string resource for
     * the label (zero or less means no label) and a top drawable (zero means the default
     * selector).
     */
    public class TabSpec {
        public int mTabId;
        public int mTabName;
        public int mTopDrawable;
    }

    /**
     * One instance is shared by every tab button. It reads mListener at long-press time, so a
     * listener set after setup still takes effect, and returning false reports the long press as
     * not handled.
     */
    private class RadioButtonLongClickListener implements
            OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onLongClick(v);
            }
            return false;
        }
    }

    /**
     * Id of the tab to check first; zero or less, or an id that no spec has, makes setup check the
     * first tab.
     */
    private int mTabId;
    /**
     * Color state list resource id for labels; zero or less falls back to the default text color
     * resource.
     */
    private int mTabColor = 0;
    /**
     * Label size in pixels; zero or less falls back to the bar's name-size dimension.
     */
    private int mTabTextSize = 0;
    /**
     * Drawable resource id used as every tab's background; zero or less picks a per-tab default
     * selector.
     */
    private int mTabBackgroundDrawable = 0;
    /**
     * Set as soon as any labelled tab is built and never cleared; setup uses it to choose the
     * taller bar height.
     */
    private boolean mHasTextAndIcon = false;
    private OnLongClickListener mListener = null;

    /**
     * Tabs in display order, so a list index equals the position of its button in the group.
     */
    private LinkedList<TabSpec> mTabs = new LinkedList<TabSpec>();

    public RadioGroupExpand(Context context) {
        super(context);

    }

    public RadioGroupExpand(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Linear search for the spec whose id equals mTabId. For example, with ids 10, 20 and 30 and a
     * default of 20 it returns 1; it returns 0 when there are no tabs, when mTabId is zero or
     * less, or when no spec matches.
     */
    private int getSelectedTabIndex() {
        if (mTabs.size() != 0) {
            if (mTabId > 0) {
                for (int i = 0; i < mTabs.size(); ++i) {
                    if (mTabs.get(i).mTabId == mTabId) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Writes the default selector back into the spec when none is given, so the spec itself is
     * changed. The icon is drawn as a square sized to the max icon height. Labelled tabs use a
     * fixed top padding, while icon-only tabs centre the icon in the icon-only bar height: a 48 px
     * bar and a 24 px icon give 12 px of top padding.
     */
    private void initTabIcon(RadioButton tabView, TabSpec tabSpec) {
        if (tabSpec.mTopDrawable == 0) {
            tabSpec.mTopDrawable = R.drawable.smartisan_bottom_tab_icon_selector;
        }

        Drawable tabIcon = getResources().getDrawable(
                tabSpec.mTopDrawable);

        final int tabIconWidth = getResources()
                .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_icon_max_height);
        tabIcon.setBounds(0, 0, tabIconWidth, tabIconWidth);

        tabView.setCompoundDrawables(null, tabIcon, null, null);

        tabView.setCompoundDrawablePadding(getResources()
                .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_drawablePadding));

        final int tabPaddingTop = tabSpec.mTabName > 0 ? getResources()
                .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_paddingTop) : (getResources()
                .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_height_only_icon) - tabIconWidth) / 2;
        tabView.setPadding(0, tabPaddingTop, 0, 0);

    }

    /**
     * Does nothing for unlabelled tabs. Text size is set in pixels, and both size and color fall
     * back to bar resources when their setters were left at zero.
     */
    private void initTabName(RadioButton tabView, TabSpec tabSpec) {
        if (tabSpec.mTabName > 0) {
            mHasTextAndIcon = true;
            tabView.setText(tabSpec.mTabName);
            if (mTabTextSize > 0) {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            } else {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_name_size));
            }

            if (mTabColor > 0) {
                tabView.setTextColor(getResources()
                        .getColorStateList(mTabColor));
            } else {
                tabView.setTextColor(getResources().getColorStateList(R.color.bottom_tab_text_color));
            }

            tabView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            tabView.setEllipsize(TextUtils.TruncateAt.END);
            tabView.setSingleLine();
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void addTab(TabSpec spec) {
        mTabs.add(spec);
    }

    /**
     * Returns exactly what newTabSpec returns; tabName is stored as given.
     */
    public TabSpec newNoTitleTabSpec(int tabId, int tabName,
            int topDrawable) {
        return newTabSpec(tabId, tabName, topDrawable);
    }

    public TabSpec newTabSpec(int tabId, int tabName, int topDrawable) {
        TabSpec spec = new TabSpec();
        spec.mTabId = tabId;
        spec.mTabName = tabName;
        spec.mTopDrawable = topDrawable;

        return spec;
    }

    public void setDefaultSelectedTab(int tabId) {
        mTabId = tabId;
    }

    /**
     * Overrides the View method so the listener is kept for the tab buttons instead of being
     * attached to the group itself.
     */
    @Override
    public void setOnLongClickListener(
            OnLongClickListener listener) {
        mListener = listener;
    }

    public void setTabBackgroundDrawable(int drawable) {
        mTabBackgroundDrawable = drawable;
    }

    public void setTabColor(int color) {
        mTabColor = color;
    }

    public void setTabTextSize(int size) {
        mTabTextSize = size;
    }

    /**
     * Must run after the group has layout params, because it writes their height directly, and
     * after all tabs and styling are set.
     */
    public void setup() {
        RadioButtonLongClickListener listener = new RadioButtonLongClickListener();
        int selectIndex = getSelectedTabIndex();

        setOrientation(LinearLayout.HORIZONTAL);
        setWeightSum(mTabs.size());

        // All buttons share this one params object of width 0 and weight 1. With weightSum equal
        // to the tab count, each tab takes an equal share, for example a quarter each with four
        // tabs.
        LayoutParams linearParams = new LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        for (int i = 0; i < mTabs.size(); ++i) {
            TabSpec tabSpec = mTabs.get(i);

            RadioButton tabView = new RadioButton(getContext());

            initTabIcon(tabView, tabSpec);
            initTabName(tabView, tabSpec);

            // RadioGroup tracks the checked child by view id, so tab ids should be distinct for
            // the single selection to work.
            tabView.setId(tabSpec.mTabId);
            tabView.setLayoutParams(linearParams);
            tabView.setOnLongClickListener(listener);
            tabView.setChecked(selectIndex == i);
            // Removes the radio circle so only the icon and label are shown.
            tabView.setButtonDrawable(null);

            if (mTabBackgroundDrawable > 0) {
                tabView.setBackground(getResources()
                        .getDrawable(mTabBackgroundDrawable));
            } else {
                // Labelled tabs get the full background selector and icon-only tabs get the lite
                // one.
                tabView.setBackground(getResources()
                        .getDrawable(tabSpec.mTabName > 0 ? R.drawable.smartisan_bottom_tab_bg_selector :R.drawable.smartisan_bottom_tab_lite_bg_selector));
            }

            addView(tabView);
        }

        // The bar is sized for text and icon if any tab has a label, otherwise for icons only.
        if(mHasTextAndIcon){
            getLayoutParams().height = getResources().
                    getDimensionPixelOffset(mitara.R.dimen.smartisan_bottom_bar_height);
        }else{
            getLayoutParams().height = getResources().
                    getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_height_only_icon);
        }

        // The shadow is deferred to the first global layout, when the group is attached to its
        // parent.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }


    /**
     * Adds an ImageView with the bar-shadow drawable, laid out directly above this view by its id,
     * so the group needs an id. Any parent other than a RelativeLayout throws.
     */
    private void invalidateShadow() {
        ViewParent parent = getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout container = (RelativeLayout) parent;
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(android.widget.RelativeLayout.ABOVE, this.getId());

            View shadow = new ImageView(getContext());
            shadow.setId(R.id.id_smartisan_bar_shadow);
            shadow.setBackgroundResource(R.drawable.tab_bar_shadow);

            container.addView(shadow, lp);

        } else {
            throw new IllegalArgumentException(
                    "Parent must be a RelativeLayout when showing the shadow.");
        }
    }


    /**
     * Removes itself after running, so each registration adds the shadow only once.
     */
    final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            invalidateShadow();
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
}
