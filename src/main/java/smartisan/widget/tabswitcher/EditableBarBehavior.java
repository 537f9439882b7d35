/*
 * Maps a bar of RadioButtons onto tabs from an ITabManager, so the drag panel can pick, look up
 * and swap tabs by screen point. Each child button's index is also its index in the tab list. Hit
 * tests use screen rects built lazily from the buttons' positions and dropped on any layout
 * change. Picking hides a button; put and update rewrite a button's text, icon, id and visibility
 * and store the new tab in the list. Only put also reports the replacement to the manager. The
 * moreTabBar flag selects the more-tabs list and icons.
 */
package smartisan.widget.tabswitcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import smartisan.widget.tabswitcher.model.ITabManager;
import smartisan.widget.tabswitcher.model.Tab;
import smartisan.widget.tabswitcher.model.TabBrick;

public class EditableBarBehavior extends PickPutBehavior {

    private static final int EDITABLE_TAB_SIZE = 5;

    /**
     * Children are collected before reset loads the tabs. The rect cache is cleared on each layout
     * change, so the next hit test reads fresh screen positions.
     */
    EditableBarBehavior(ViewGroup root, ITabManager manager, boolean moreTabBar) {
        this.mContainer = root;
        this.mResources = root.getResources();
        this.mTabManager = manager;
        mMoreTab = moreTabBar;
        initChildren();
        reset();
        this.mContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                rects = null;
            }
        });
    }

    /**
     * Snapshot of one slot: its screen rect, tab, index and bitmap. A new one is built on every
     * lookup.
     */
    private class MyTabBrick implements TabBrick {

        final Rect rect;

        final Tab tab;

        final int index;

        final Bitmap drawable;

        final int drawableOffsetX;

        MyTabBrick(Rect rect, Tab tab, int index, boolean more) {
            this.rect = rect;
            this.tab = tab;
            this.index = index;
            int resId = more ? tab.getMoreTabDrawableResId() : tab.getDrawableResId();
            // getCurrent picks the state-specific drawable, which the cast then requires to be a
            // BitmapDrawable.
            Drawable drawable = mResources.getDrawable(resId).getCurrent();
            this.drawable = ((BitmapDrawable) drawable).getBitmap();
            // Horizontal offset that centers the bitmap in the slot; for example, slot width 200
            // and bitmap width 96 give 52.
            this.drawableOffsetX = (rect.width() - this.drawable.getWidth()) / 2;
        }

        @Override
        public Rect getRect() {
            return rect;
        }

        @Override
        public Tab getTab() {
            return tab;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public Bitmap getDrawable() {
            return drawable;
        }

        @Override
        public int getDrawableOffsetX() {
            return drawableOffsetX;
        }
    }

    private List<Rect> rects;

    private List<RadioButton> children;

    private List<Tab> mTabs;

    private ITabManager mTabManager;

    private ViewGroup mContainer;

    private final boolean mMoreTab;

    private final Resources mResources;

    /**
     * Returns the first slot whose rect holds the point, or -1. Unlike findTab, it ignores whether
     * the tab is switchable.
     */
    private int findIndex(float rawX, float rawY) {
        initRects();
        int n = rects.size();
        for (int i = 0; i < n; i++) {
            Rect rect = rects.get(i);
            if (rect.contains((int) rawX, (int) rawY)) {
                return i;
            }
        }
        return -1;
    }

    private MyTabBrick findTab(float rawX, float rawY) {
        initRects();
        int index = -1;
        int n = rects.size();
        for (int i = 0; i < n; i++) {
            Rect rect = rects.get(i);
            if (rect.contains((int) rawX, (int) rawY)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            Tab tab = this.mTabs.get(index);
            // Non-switchable tabs give null, so they can be neither picked nor chosen as drop
            // targets.
            if (tab.switchable()) {
                return new MyTabBrick(this.rects.get(index), tab, index, mMoreTab);
            }
        }
        return null;
    }

    private void initChildren() {
        children = new ArrayList<RadioButton>(mContainer.getChildCount());
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            // Every child of the container must be a RadioButton, or this cast throws.
            RadioButton rb = (RadioButton) mContainer.getChildAt(i);
            children.add(rb);
        }
    }

    /**
     * Uses each button's measured size and on-screen location. For example, a button measured
     * 200x150 at screen (400, 1800) gets rect (400, 1800, 600, 1950).
     */
    private void initRects() {
        if (rects == null) {
            int n = children.size();
            rects = new ArrayList<Rect>(n);
            int[] location = new int[2];
            for (int i = 0; i < n; i++) {
                RadioButton rb = children.get(i);
                int width = rb.getMeasuredWidth();
                int height = rb.getMeasuredHeight();
                Rect rect = new Rect();
                rb.getLocationOnScreen(location);
                rect.left = location[0];
                rect.right = location[0] + width;
                rect.top = location[1];
                rect.bottom = location[1] + height;
                rects.add(rect);
            }
        }

    }

    private void initTabs() {
        if (mMoreTab) {
            mTabs = mTabManager.getMoreTabs();
        } else {
            mTabs = mTabManager.getTabs();
        }
    }

    /**
     * Writes the new tab into the slot and passes both the new and the old tab to the manager.
     */
    private void replaceTabList(int index, Tab newTab) {
        Tab oldTab = mTabs.set(index, newTab);
        mTabManager.replaceTabList(newTab, oldTab);
    }

    @Override
    public TabBrick arouse(float rawX, float rawY) {
        return null;
    }

    /**
     * Shows a picked button again after a cancelled drag.
     */
    @Override
    public void cancelPick(TabBrick brick) {
        if (brick instanceof MyTabBrick) {
            MyTabBrick btn = (MyTabBrick) brick;
            int index = btn.getIndex();
            children.get(index).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void disarouse(TabBrick brick) {

    }

    @Override
    public TabBrick peek(float rawX, float rawY) {
        return findTab(rawX, rawY);
    }

    @Override
    public TabBrick pick(float rawX, float rawY) {
        MyTabBrick picked = findTab(rawX, rawY);
        if (picked != null) {
            // Hides the original button while its bitmap is dragged on the panel.
            children.get(picked.getIndex()).setVisibility(View.INVISIBLE);
        }
        return picked;
    }

    /**
     * The point is a slot's top-left corner, which Rect.contains includes, so findIndex resolves
     * that slot. State 0 only hides the button; any other state shows it with the given tab's
     * text, icon and id and records the replacement with the manager.
     */
    @Override
    public void put(int state, TabBrick to, float rawX, float rawY) {
        int index = findIndex(rawX, rawY);
        if (index >= 0) {
            RadioButton rb = children.get(index);
            if (state == 0) {
                rb.setVisibility(View.INVISIBLE);
            } else {
                Tab tab = to.getTab();
                rb.setText(tab.getTextResId());
                rb.setCompoundDrawablesWithIntrinsicBounds(0,
                        mMoreTab ? tab.getMoreTabDrawableResId() : tab.getDrawableResId(), 0, 0);
                rb.setVisibility(View.VISIBLE);
                rb.setId(tab.getId());
                replaceTabList(index, tab);
            }
        }
    }

    /**
     * Reinitializes the manager before reading its list, so mTabs reflects the manager's fresh
     * state.
     */
    @Override
    public void reset() {
        mTabManager.init();
        initTabs();
    }

    /**
     * Makes the same view changes as put with a non-zero state, but the tab list change is not
     * reported to the manager.
     */
    @Override
    public void update(TabBrick from, float rawX, float rawY) {
        int index = findIndex(rawX, rawY);
        if (index >= 0) {
            RadioButton rb = children.get(index);
            Tab tab = from.getTab();
            rb.setText(tab.getTextResId());
            rb.setCompoundDrawablesWithIntrinsicBounds(0,
                    mMoreTab ? tab.getMoreTabDrawableResId() : tab.getDrawableResId(), 0, 0);
            rb.setVisibility(View.VISIBLE);
            rb.setId(tab.getId());
            mTabs.set(index, tab);
        }
    }

}
