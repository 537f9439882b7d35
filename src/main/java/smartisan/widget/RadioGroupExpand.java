/*
 * Builds a horizontal bottom tab bar as a RadioGroup. Callers create TabSpec entries with
 * newTabSpec and queue them with addTab. They can optionally set the default selected id, text
 * size, color and background, then call setup once to turn every spec into an equal-width
 * RadioButton. Styling depends on whether a spec has a name, and any named tab switches the whole
 * bar to the taller text-and-icon height. After the next layout pass, a one-shot listener inserts
 * a shadow image above the bar in its RelativeLayout parent. Long clicks on any tab are forwarded
 * to the listener stored through setOnLongClickListener.
 */
package smartisan.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.LinkedList;

public class RadioGroupExpand extends RadioGroup {

    private int mTabId; // The default selected tab's id.
    private int mTabColor = 0; // The tab's text color state list.
    private int mTabTextSize = 0; // The tab's text size.
    private int mTabBackgroundDrawable = 0; // The tab's background drawable id.
    private boolean mHasTextAndIcon = false; // Whether has tab's text and icon.
    private OnLongClickListener mListener = null; // Tab long click listener.
    // The tabs to display.
    private LinkedList<RadioGroupExpand.TabSpec> mTabs = new LinkedList<TabSpec>();

    /**
     * Plain holder of resource ids for one tab. mTabId becomes the RadioButton's view id, and a
     * zero or negative mTabName means an icon-only tab.
     */
    public class TabSpec {
        public int mTabId;
        public int mTabName;
        public int mTopDrawable;
    }

    /**
     * Registered at the end of setup and removed after its first callback, so the shadow is added
     * once, after the bar is laid out inside its parent.
     */
    final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidateShadow();
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
    /**
     * One instance is shared by all tab buttons. Returning false leaves the long click unconsumed,
     * so the button's own default handling can still run.
     */
    private class RadioButtonLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            if (mListener != null) {
                mListener.onLongClick(view);
            }
            return false;
        }

    }
    public RadioGroupExpand(Context context) {
        super(context);
    }

    public RadioGroupExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps the default id to a list position by linear search: for ids 5, 7, 9 and a default of 7
     * it returns 1. An empty list, an unset or non-positive id, or an id matching no tab all fall
     * back to index 0, so the first tab is checked.
     */
    private int getSelectedTabIndex() {
        if (mTabs.size() == 0 || mTabId <= 0) {
            return 0;
        }

        for (int index = 0; index < mTabs.size(); ++index) {
            RadioGroupExpand.TabSpec tabSpec = mTabs.get(index);
            if (tabSpec.mTabId == mTabId) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Falls back to the default icon selector when the spec has none, writing it back into the
     * spec. The icon is forced to a square of the maximum icon height. Named tabs get a fixed top
     * padding, while icon-only tabs are centered vertically: with a 48 px bar and a 24 px icon the
     * padding is (48 - 24) / 2 = 12.
     */
    private void initTabIcon(RadioButton radioButton, RadioGroupExpand.TabSpec tabSpec) {
        if (tabSpec.mTopDrawable == 0) {
            tabSpec.mTopDrawable = R.drawable.smartisan_bottom_tab_icon_selector;
        }
        Drawable drawable = getResources().getDrawable(tabSpec.mTopDrawable);
        int iconSize = getResources().getDimensionPixelOffset(
                R.dimen.smartisan_bottom_bar_icon_max_height);
        drawable.setBounds(0, 0, iconSize, iconSize);
        radioButton.setCompoundDrawables(null, drawable, null, null);
        radioButton.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                R.dimen.smartisan_bottom_bar_drawablePadding));
        int offset = tabSpec.mTabName > 0 ? getResources().getDimensionPixelOffset(
                R.dimen.smartisan_bottom_bar_paddingTop) : (getResources().getDimensionPixelOffset(
                R.dimen.smartisan_bottom_bar_height_only_icon) - iconSize) / 2;
        radioButton.setPadding(0, offset, 0, 0);
    }

    /**
     * Icon-only specs are left untouched. Otherwise this marks the bar as having text, which later
     * selects the taller height in setup. A custom size or color is applied only when positive;
     * otherwise the bar defaults are used.
     */
    private void initTabName(RadioButton radioButton, RadioGroupExpand.TabSpec tabSpec) {
        if (tabSpec.mTabName <= 0) {
            return;
        }
        mHasTextAndIcon = true;
        radioButton.setText(tabSpec.mTabName);
        if (mTabTextSize > 0) {
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
        } else {
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelOffset(R.dimen.smartisan_bottom_bar_name_size));
        }
        if (mTabColor > 0) {
            radioButton.setTextColor(getResources().getColorStateList(mTabColor));
        } else {
            radioButton.setTextColor(getResources()
                    .getColorStateList(R.color.bottom_tab_text_color));
        }
        // Text sits at the top under the icon and is cut to a single line with a trailing
        // ellipsis.
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setSingleLine(true);
        radioButton.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Places a new shadow ImageView above this bar through a RelativeLayout ABOVE rule tied to
     * this view's id, so the bar needs an id. Any other parent type throws.
     */
    private void invalidateShadow() {
        ViewParent p = getParent();
        if (p instanceof RelativeLayout) {
            RelativeLayout parent = (RelativeLayout) p;
            RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ABOVE, getId());

            ImageView imgShadow = new ImageView(getContext());
            imgShadow.setId(R.id.id_smartisan_bar_shadow);
            imgShadow.setBackgroundResource(R.drawable.tab_bar_shadow);

            parent.addView(imgShadow, lp);

        } else {
            throw new IllegalArgumentException(
                    "Parent must be a RelativeLayout when showing the shadow.");
        }
    }

    /**
     * Only queues the spec; nothing appears until setup runs.
     */
    public void addTab(RadioGroupExpand.TabSpec tab) {
        mTabs.add(tab);
    }

    /**
     * Behaves the same as newTabSpec, and the name argument is still stored.
     */
    public RadioGroupExpand.TabSpec newNoTitleTabSpec(int mTabId, int mTabName, int mTopDrawable) {
        return newTabSpec(mTabId, mTabName, mTopDrawable);
    }

    public RadioGroupExpand.TabSpec newTabSpec(int mTabId, int mTabName,
                                               int mTopDrawable) {
        RadioGroupExpand.TabSpec tabSpec = new TabSpec();
        tabSpec.mTabId = mTabId;
        tabSpec.mTabName = mTabName;
        tabSpec.mTopDrawable = mTopDrawable;

        return tabSpec;
    }

    /**
     * Takes a tab id, not an index; setup resolves it to a position.
     */
    public void setDefaultSelectedTab(int id) {
        mTabId = id;
    }

    /**
     * Stores the listener for the tab buttons instead of registering it on the group itself.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        mListener = listener;
    }

    public void setTabBackgroundDrawable(int d) {
        mTabBackgroundDrawable = d;
    }

    public void setTabColor(int tabColor) {
        mTabColor = tabColor;
    }

    public void setTabTextSize(int tabTextSize) {
        mTabTextSize = tabTextSize;
    }

    /**
     * Must run after all addTab calls and style setters, and only once the group already has
     * layout params, because it writes getLayoutParams().height directly.
     */
    public void setup() {
        RadioButtonLongClickListener longClickListener = new RadioButtonLongClickListener();

        int selectedIndex = getSelectedTabIndex();

        setOrientation(RadioGroup.HORIZONTAL);
        // The weight sum equals the tab count, and each button gets width 0 with weight 1, so
        // three tabs each take a third of the width.
        setWeightSum(mTabs.size());

        // A single params object is shared by every button.
        RadioGroup.LayoutParams rParams = new RadioGroup.LayoutParams(
                0, android.widget.RadioGroup.LayoutParams.MATCH_PARENT, 1);

        for (int index = 0; index < mTabs.size(); ++index) {
            RadioGroupExpand.TabSpec tabSpec = mTabs.get(index);
            RadioButton radioButton = new RadioButton(getContext());

            // 1. Set icon
            initTabIcon(radioButton, tabSpec);

            // 2. Set name
            initTabName(radioButton, tabSpec);

            // 3. Set common options
            radioButton.setId(tabSpec.mTabId);
            radioButton.setLayoutParams(rParams);
            radioButton.setOnLongClickListener(longClickListener);
            // Only the button at the resolved index starts checked.
            radioButton.setChecked(selectedIndex == index);

            // Removes the radio circle, so only the icon, text and background show.
            radioButton.setButtonDrawable(null);
            // A custom background overrides both defaults. Otherwise named tabs use the full
            // selector and icon-only tabs use the lite one.
            if (mTabBackgroundDrawable > 0) {
                radioButton.setBackground(getResources().getDrawable(mTabBackgroundDrawable));
            } else {
                int tabBgRes = tabSpec.mTabName > 0 ? R.drawable.smartisan_bottom_tab_bg_selector
                        : R.drawable.smartisan_bottom_tab_lite_bg_selector;
                radioButton.setBackground(getResources().getDrawable(
                        tabBgRes));
            }
            addView(radioButton);
        }

        // The flag is set if at least one tab had a name, so a single named tab gives the whole
        // bar the taller height.
        if (mHasTextAndIcon) {
            getLayoutParams().height = getResources().getDimensionPixelOffset(
                    R.dimen.smartisan_bottom_bar_height);
        } else {
            getLayoutParams().height = getResources().getDimensionPixelOffset(
                    R.dimen.smartisan_bottom_bar_height_only_icon);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
