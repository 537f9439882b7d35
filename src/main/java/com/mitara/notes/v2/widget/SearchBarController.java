/*
 * Drives the switch between the list page's action bar and an inflated search view, keeping one
 * searchActive flag and forwarding edits to one callback. startSearch calls animateOpen, which
 * adds the search view to the list view's parent, slides the action bar up and scrolls the list.
 * It then marks search active and starts the bar's own animation after the next layout.
 * animateClose reverses those animations, removes the search view when they end, and calls
 * stopSearch to clear the flag, focus and text. Open and close share one AnimatorSet field, so a
 * call made while it runs is ignored.
 */
package com.mitara.notes.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.CubicInterpolator;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.list.ListPage;
import com.mitara.notes.widget.IActionBar;
import com.mitara.notes.widget.SimpleTextWatcher;

import mitara.widget.SearchBarCompat;

public class SearchBarController {
    private Context context;
    private IActionBar actionBar;
    private SearchBarCompat searchBar;
    private EditText searchEditor;
    private SearchBarHost.SearchBarCallback searchCallback;
    private AnimatorSet animatorSet;
    private View searchMask;
    private ListPage listFragment;
    private ViewGroup searchView;
    private View contentView;
    /**
     * Set in startSearch only after animateOpen has run, so animateOpen's isSearchActive check
     * lets the first start through; cleared in stopSearch.
     */
    private boolean searchActive;

    public SearchBarController(Context context, ListPage list, View contenView, IActionBar actionBar) {
        this.contentView = contenView;
        this.actionBar = actionBar;
        this.listFragment = list;
        this.context = context;
        // Inflated with no parent; animateOpen adds it to the list view's parent and
        // animateClose's end listener removes it.
        searchView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.list_fragment_search_view_new, null);
        searchBar = (SearchBarCompat) searchView.findViewById(R.id.search_bar);
        searchBar.getClearView().setBackgroundResource(R.drawable.search_bar_clear_btn);
        searchEditor = (EditText) searchBar.getSearchEditor();
        searchMask = searchView.findViewById(R.id.search_mask);
        final View searchEditLayout = searchBar.getSearchEditLayout();
        // Once measured, align the edit field vertically with the cancel button by margin instead of layout rule
        searchEditLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Waits until both views have a nonzero height, then removes itself so the margin is
            // set once. For example, a 48px cancel view and a 32px edit layout give topMargin (48
            // - 32) / 2 = 8.
            public void onGlobalLayout() {
                int editHeight = searchEditLayout.getHeight();
                int barHeight = searchBar.getCancelView().getHeight();
                if (editHeight > 0 && barHeight > 0) {
                    searchEditLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchEditLayout.getLayoutParams();
                    // removeRule exists only from API 17; on older releases CENTER_VERTICAL stays
                    // set alongside the margin.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    lp.topMargin = (barHeight - editHeight) / 2;
                    searchEditLayout.setLayoutParams(lp);
                }
            }
        });
        TextView cancelTv = (TextView) searchBar.getCancelView();
        cancelTv.setTextColor(this.context.getResources().getColor(R.color.button_text_color));
        // Every edit refreshes the mask and forwards the text to the callback; setText(null) in
        // stopSearch also reaches this watcher.
        searchEditor.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateMaskVisibility();
                if (searchCallback != null) {
                    searchCallback.onTextChanged(s.toString());
                }
            }
        });
    }

    /**
     * Skipped when there is no action bar, while an animation runs, or once search is already
     * active. The dp heights of the search view and action bar are converted to pixels for the
     * offsets.
     */
    private void animateOpen(boolean animate) {
        if (actionBar == null)
            return;
        if ((animatorSet != null && animatorSet.isRunning()) || isSearchActive()) {
            return;
        }
        int searchViewHeight = NotesHelper.dp2px(context, 41);

        final View searchView = getSearchView();

        ((ViewGroup) listFragment.getListFragmentView().getParent()).addView(searchView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listFragment.getListFragmentView().getLayoutParams();
        // The negative bottom margin equals the scrollY the list reaches at the end of the
        // animation, searchViewHeight pixels; animateClose resets both to 0.
        lp.bottomMargin = -1 * searchViewHeight;

        contentView.setVisibility(View.GONE);

        View mask = getSearchMask();
        View cancelButton = getSearchBar().getCancelView();
        // Tapping either the mask or the cancel view closes search with animation.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                animateClose(true);
            }
        };

        mask.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        int actionBarHeight = NotesHelper.dp2px(context, 48);
        animatorSet = new AnimatorSet();
        // With animate false the duration is 0, but the set still runs and ends, so the end
        // listener applies the final action bar state at once.
        animatorSet.setDuration(animate ? 200 : 0);
        animatorSet.setInterpolator(CubicInterpolator.EASE_OUT);
        // The action bar slides up by its height while the search view slides from that offset to
        // 0 and fades in together with the mask.
        animatorSet.playTogether(ObjectAnimator.ofFloat(actionBar, "translationY", 0, -actionBarHeight),
                ObjectAnimator.ofInt(listFragment.getListFragmentView(), "scrollY", 0, searchViewHeight),
                ObjectAnimator.ofFloat(searchView, "translationY", actionBarHeight, 0),
                ObjectAnimator.ofFloat(searchView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(mask, "alpha", 0, 1f));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (searchCallback != null) {
                    searchCallback.onSearchOpened();
                }
                actionBar.enterState(4, NotesHelper.isInRecycleBin());
                actionBar.setVisibility(View.GONE);
            }

        });
        animatorSet.start();
    }

    /**
     * Acts only while searchActive: the mask is shown when the editor is empty and hidden once it
     * has text, so typing "a" hides it.
     */
    private void updateMaskVisibility() {
        if (searchActive) {
            boolean maskVisible = searchEditor.getText().length() > 0;
            searchMask.setVisibility(maskVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs only while search is active and no animation is running. The list margin is reset and
     * the action bar and content are shown before animating, so they are visible during the
     * reverse slide.
     */
    public void animateClose(boolean animate) {
        if (actionBar == null)
            return;
        if ((animatorSet != null && animatorSet.isRunning()) || !isSearchActive()) {
            return;
        }
        final View searchView = getSearchView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listFragment.getListFragmentView().getLayoutParams();
        lp.bottomMargin = 0;

        actionBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        int actionBarHeight = NotesHelper.dp2px(context, 48);
        int searchViewHeight = NotesHelper.dp2px(context, 41);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(CubicInterpolator.EASE_OUT);
        actionBar.setAlpha(1);
        actionBar.setVisibility(View.VISIBLE);
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(actionBar, "translationY", -actionBarHeight, 0);
        oa1.setDuration(animate ? 200 : 0);
        ObjectAnimator oa2 = ObjectAnimator.ofInt(listFragment.getListFragmentView(), "scrollY", searchViewHeight, 0);
        oa2.setDuration(animate ? 200 : 0);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(searchView, "translationY", 0f, actionBarHeight);
        oa3.setDuration(animate ? 200 : 0);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(searchView, "alpha", 1f, 0);
        // The search view fades out in 50 ms, faster than the 200 ms slides, so it disappears
        // early in the close.
        oa4.setDuration(animate ? 50 : 0);
        ObjectAnimator oa5 = ObjectAnimator.ofFloat(getSearchMask(), "alpha", 1f, 0);
        oa5.setDuration(animate ? 200 : 0);
        animatorSet.playTogether(oa1, oa2, oa3, oa4, oa5);
        // The search view is removed from the list view's parent only when the set ends, so a
        // later animateOpen can add it again.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) listFragment.getListFragmentView().getParent()).removeView(searchView);
            }
        });
        animatorSet.start();
        // stopSearch runs right after start, not at the animation's end, so isSearchActive is
        // already false and the callback is told while the views are still animating.
        stopSearch();
    }

    /**
     * Can be called while search is active to refocus and apply a new query; the state change, the
     * callback and the bar animation happen only on the first call. A null or empty query keeps
     * the current text.
     */
    public void startSearch(boolean animated, String query) {

        animateOpen(animated);

        if (!searchActive) {
            searchActive = true;
            // The bar animation waits for the search bar's next layout, which follows animateOpen
            // adding the view; the listener removes itself so it fires once.
            final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    searchBar.removeOnLayoutChangeListener(this);
                    searchBar.startAnimation(true);
                }
            };

            searchBar.addOnLayoutChangeListener(listener);

            if (searchCallback != null)
                searchCallback.onSearchStateChanged(true);
        }
        searchEditor.setFocusable(true);
        searchEditor.setFocusableInTouchMode(true);
        searchEditor.setCursorVisible(true);
        searchEditor.requestFocus();

        if (!TextUtils.isEmpty(query)) {
            searchEditor.setText(query);
            searchEditor.setSelection(query.length());
        }
        // Runs after searchActive is set, so the mask reflects the query just applied.
        updateMaskVisibility();
    }

    public boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public View getSearchView() {
        return searchView;
    }

    /**
     * Always resets the action bar to state 1, hides the keyboard and clears the text, even if
     * search was not active; the callback and the reverse bar animation fire only on an
     * active-to-inactive change.
     */
    public void stopSearch() {
        actionBar.enterState(1, NotesHelper.isInRecycleBin());
        NotesHelper.postHideKeyboard(searchEditor);
        searchEditor.clearFocus();
        if (searchActive) {
            searchActive = false;
            if (searchCallback != null) {
                searchCallback.onSearchStateChanged(false);
            }
            searchBar.startAnimation(false);
        }
        // Clearing the text fires the watcher, which forwards an empty string to the callback; the
        // mask update does nothing because searchActive is already false.
        searchEditor.setText(null);
    }

    public View getSearchMask() {
        return searchMask;
    }

    public SearchBarCompat getSearchBar() {
        return searchBar;
    }

    /**
     * Cross-fades over 300 ms: the search view fades out and is set GONE when its fade ends, while
     * the action bar, reset to no vertical offset, fades in from alpha 0.
     */
    public void switchToActionBar() {
        actionBar.enterState(2, NotesHelper.isInRecycleBin());
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        // Fill-after holds the search view at alpha 0 until the end listener makes it GONE.
        aa.setFillAfter(true);
        aa.setDuration(300L); // milsec

        getSearchView().setAnimation(aa);

        aa.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                getSearchView().setVisibility(View.GONE);
            }
        });
        aa.start();
        actionBar.setVisibility(View.VISIBLE);
        actionBar.clearAnimation();
        actionBar.setAlpha(0);
        actionBar.setTranslationY(0);
        ObjectAnimator oa = ObjectAnimator.ofFloat(actionBar, "alpha", 0f, 1f);
        oa.setDuration(300);
        oa.start();
    }

    /**
     * Mirrors switchToActionBar: the action bar fades out, then switches to state 4, moves up by
     * its height and becomes INVISIBLE, while the search view fades in from 0 over 300 ms.
     */
    public void switchToSearchView() {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300L); // milsec

        actionBar.setAnimation(aa);

        aa.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                actionBar.enterState(4, NotesHelper.isInRecycleBin());
                int actionBarHeight = NotesHelper.dp2px(context, 48);
                actionBar.setTranslationY(-actionBarHeight);
                actionBar.setVisibility(View.INVISIBLE);
            }
        });
        aa.start();
        getSearchView().clearAnimation();
        getSearchView().setVisibility(View.VISIBLE);
        getSearchView().setAlpha(0);
        ObjectAnimator oa = ObjectAnimator.ofFloat(getSearchView(), "alpha", 0f, 1f);
        oa.setDuration(300);
        oa.start();
    }

    /**
     * Replaces any earlier callback; null turns notifications off because each call site checks
     * for it.
     */
    public void setOnSearchBarChangeListener(SearchBarHost.SearchBarCallback callback) {
        searchCallback = callback;
    }
}
