/*
 * Base action bar that shows and hides its buttons according to a two-part state: a core screen
 * value and whether the recycle folder is open. Callers report screen changes through enterState,
 * which stores the new State and passes the old and new pair to onStateChange. That method either
 * swaps the buttons at once or runs one of three TitleBarAnimator subclasses, each of which hides
 * the old state's buttons and shows the new state's buttons with its own fade and slide timings.
 * Subclasses supply the button views through findBtnById, and the per-button helpers here return
 * quietly when that lookup gives null. Only one animator is kept at a time, and a new transition
 * cancels the previous one first.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IActionBar extends RelativeLayout {
    private static final String TAG = IActionBar.class.getSimpleName();

    public static enum ButtonID {
        BACK, SETTINGS, NEW_NOTE, NOTE_LIST_SORT, DELETE_NOTE, INSERT_IMAGE, EDIT_DONE, SHARE,
        TEXT_BOOM, RESTORE_NOTE, FULL_DELETE_NOTE, CLEAR_FOLDER, TITLE, UNKNOWN
    }

    /**
     * Snapshot of the bar's mode. Equality and hashing cover both fields, so two snapshots with
     * the same core value and recycle flag are interchangeable. Core values outside the listed
     * constants match no branch in onStateChange or getShowButtons.
     */
    public class State {

        public static final int INIT = 0, // 最初状态
                                LIST = 1, // 在list界面中
                                DETAIL_PREVIEW = 2, // 在detail预览
                                DETAIL_EDIT = 3, // 在detail编辑
                                SEARCH_LIST = 4; // 列表搜索页面

        int mCore = INIT; // 核心状态，取以上几种值
        boolean mInRecycleFolder = false; // 当前是否在回收站

        State(int core, boolean inRecycleFolder) {
            this.mCore = core;
            this.mInRecycleFolder = inRecycleFolder;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof State)) {
                return false;
            }
            State other = (State) o;
            return (other.mCore == this.mCore
                    && other.mInRecycleFolder == this.mInRecycleFolder);
        }

        @Override
        public int hashCode() {
            // Hashes the joined text, e.g. core 1 with the flag true hashes "1true". Equal states
            // always give equal text, which keeps this consistent with equals.
            return (this.mCore + "" + this.mInRecycleFolder).hashCode();
        }

        @Override
        public String toString() {
            return String.format("State: [mCore: %s, InRecycleFolder:%s]",
                    mCore, mInRecycleFolder);
        }
    }

    /**
     * Starts at INIT, so the first enterState call with any other value takes the INIT branch,
     * which sets every button's visibility without animation.
     */
    private State mCurrentState = new State(State.INIT, false);

    /**
     * 该自定义控件的所有按钮的id
     */
    protected List<ButtonID> ALL_BUTTONS = Arrays.asList(ButtonID.BACK, ButtonID.SETTINGS,
            ButtonID.NEW_NOTE, ButtonID.NOTE_LIST_SORT, ButtonID.DELETE_NOTE, ButtonID.INSERT_IMAGE,
            ButtonID.EDIT_DONE, ButtonID.SHARE, ButtonID.TEXT_BOOM, ButtonID.RESTORE_NOTE,
            ButtonID.FULL_DELETE_NOTE, ButtonID.CLEAR_FOLDER, ButtonID.TITLE);

    public IActionBar(Context context) {
        super(context);
    }

    public IActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Maps an id to the subclass's view. It may return null for an id the subclass has no view
     * for, and the callers in this class treat null as nothing to do.
     */
    protected abstract View findBtnById(ButtonID buttonId);

    public Rect getButtonViewBound(ButtonID btnID) {
        View button = findBtnById(btnID);
        if (button == null) {
            return null;
        }
        // Bounds come from the view's layout position, so they are in its parent's coordinates.
        // The method returns null when the subclass has no view for this id.
        return new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
    }

    /**
     * Changes one button's visibility, either at once or through the given animation. When showing
     * with an animation, the view is made visible before the animation starts. When hiding, the
     * view stays visible while the animation runs and is set to GONE only in the end callback.
     */
    protected void setBtnVisibleInternal(final ButtonID btnID, final boolean visible,
            Animation animation) {
        final View view = findBtnById(btnID);
        if (view == null) {
            return;
        }
        if (animation != null) {
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only for a hide call and only when the start time is not
                    // Long.MIN_VALUE. A show call needs nothing here because the view was already
                    // made visible.
                    if (animation.getStartTime() != Long.MIN_VALUE && !visible) {
                        view.setVisibility(View.GONE);
                    }

                    // Clears the animation only if this animation is still the one attached, so a
                    // stale end callback does not detach a newer animation started on the same
                    // view.
                    if (view.getAnimation() == animation) {
                        view.clearAnimation();
                    }
                }
            });
            if (visible) { // 除了隐藏动画，其他动画先展示后动画
                view.setVisibility(View.VISIBLE);
            }
            view.startAnimation(animation);
        } else {
            // Detach any pending animation so its end listener cannot override this visibility.
            view.clearAnimation();
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据新旧状态切换按钮的显示
     */
    protected void onStateChange(State previous, State current) {
        DebugLog.log(TAG + " enterState: previous=" + previous + ", current=" + current);
        int oldCore = previous.mCore;
        int newCore = current.mCore;
        // Coming from INIT there is nothing to animate from, so all thirteen listed buttons are
        // set directly: visible if they are in the current state's list and GONE otherwise
        // (TEXT_BOOM is in no list). If the current state has no list, nothing changes.
        if (oldCore == State.INIT) {
            List<ButtonID> showButtons = getShowButtons(mCurrentState);
            if (showButtons != null) {
                for (ButtonID btnId : ALL_BUTTONS) {
                    setBtnVisibleInternal(btnId, showButtons.contains(btnId), null);
                }
            }
        } else if (oldCore == State.LIST) {
            // LIST to SEARCH_LIST matches no branch, so the buttons keep their present visibility.
            if (newCore == State.DETAIL_PREVIEW || newCore == State.DETAIL_EDIT) {
                list2Detail(previous, current);
            } else if (newCore == State.LIST) {
                // Same core with only the recycle flag changed, since enterState filters exact
                // repeats. For example, entering the recycle folder swaps NEW_NOTE and
                // NOTE_LIST_SORT for CLEAR_FOLDER with no animation.
                updateSelf(previous, current);
            }
        } else if (oldCore == State.DETAIL_PREVIEW) {
            if (newCore == State.LIST) {
                detail2List(previous, current);
            } else if (newCore == State.DETAIL_EDIT) {
                changeBetweenEditAndPreview(previous, current);
            } else if (newCore == State.DETAIL_PREVIEW) {
                updateSelf(previous, current);
            } else if (newCore == State.SEARCH_LIST) {
                updateSelf(previous, current);
            }
        } else if (oldCore == State.DETAIL_EDIT) {
            if (newCore == State.LIST) {
                detail2List(previous, current);
            } else if (newCore == State.DETAIL_PREVIEW) {
                changeBetweenEditAndPreview(previous, current);
            } else if (newCore == State.DETAIL_EDIT) {
                updateSelf(previous, current);
            } else if (newCore == State.SEARCH_LIST) {
                updateSelf(previous, current);
            }
        } else if (oldCore == State.SEARCH_LIST) {
            // From search, every target state goes through the instant swap, including LIST and
            // the detail states.
            updateSelf(previous, current);
        }
    }

    /**
     * Fixed visible set per state. LIST and SEARCH_LIST share one set, DETAIL_EDIT ignores the
     * recycle flag, and INIT or any other core yields null. For example, DETAIL_PREVIEW inside the
     * recycle folder gives BACK, FULL_DELETE_NOTE and RESTORE_NOTE.
     */
    private List<ButtonID> getShowButtons(State state) {
        int core = state.mCore;
        boolean inRecycleFolder = state.mInRecycleFolder;
        if (core == State.LIST || core == State.SEARCH_LIST) {
            if (inRecycleFolder) {
                return Arrays.asList(ButtonID.SETTINGS, ButtonID.TITLE, ButtonID.CLEAR_FOLDER);
            } else {
                return Arrays.asList(ButtonID.SETTINGS, ButtonID.TITLE, ButtonID.NEW_NOTE,
                        ButtonID.NOTE_LIST_SORT);
            }
        } else if (core == State.DETAIL_PREVIEW) {
            if (inRecycleFolder) {
                return Arrays.asList(ButtonID.BACK, ButtonID.FULL_DELETE_NOTE,
                        ButtonID.RESTORE_NOTE);
            } else {
                return Arrays.asList(ButtonID.BACK, ButtonID.DELETE_NOTE, ButtonID.SHARE);
            }
        } else if (core == State.DETAIL_EDIT) {
            return Arrays.asList(ButtonID.BACK, ButtonID.INSERT_IMAGE, ButtonID.EDIT_DONE);
        }
        return null;
    }

    public void updateView() {

    }

    /**
     * One transition between two states. The constructor captures both visible sets, start runs a
     * hide animation for each old button and a show animation for each new one, and cancel snaps a
     * running transition to its end. Subclasses change the per-button animations and may narrow
     * the sets.
     */
    private class TitleBarAnimator {
        /**
         * Non-null animations handed out by start, with no duplicates. cancel checks them to
         * decide whether anything is still running.
         */
        private List<Animation> mCurrentAnimations = new ArrayList<Animation>();
        private List<ButtonID> mOldVisibleItem;
        private List<ButtonID> mNewVisibleItem;

        /**
         * Both lists come from getShowButtons. onStateChange builds animators only for transitions
         * between LIST and the detail states, where neither list is null.
         */
        TitleBarAnimator(State oldState, State newState) {
            mOldVisibleItem = getOldVisibleItem(oldState);
            mNewVisibleItem = getNewVisibleItem(newState);
        }

        /**
         * 比较状态前旧的按钮s
         *
         * @param oldState 旧状态
         * @return 可见的按钮s
         */
        List<ButtonID> getOldVisibleItem(State oldState) {
            return getShowButtons(oldState);
        }

        /**
         * 比较状态后新的按钮s
         *
         * @param newState 新状态
         * @return 可见的按钮s
         */
        List<ButtonID> getNewVisibleItem(State newState) {
            return getShowButtons(newState);
        }

        /**
         * 不同的链接之间的动画时长可能不会统一，固把新旧按钮的动画绑定在一块
         *
         * @param btnId 根据按钮id进行区分更换新状态时的动画时长显示
         * @param shouldHide 是否需要隐藏
         * @return 动画
         */
        Animation getAnimationForButton(ButtonID btnId, boolean shouldHide) {
            // The base class uses no animation, which makes setBtnVisibleInternal apply the
            // visibility at once.
            return null;
        }

        void start() {
            // Hides are issued before shows, so an id in both lists gets its show call last and
            // ends visible.
            for (ButtonID btnId : mOldVisibleItem) {
                Animation showAnim = getAnimationForButton(btnId, true);
                setBtnVisibleInternal(btnId, false, showAnim);
                addRunningAnimation(showAnim);
            }
            for (ButtonID btnId : mNewVisibleItem) {
                Animation hideAnim = getAnimationForButton(btnId, false);
                setBtnVisibleInternal(btnId, true, hideAnim);
                addRunningAnimation(hideAnim);
            }
        }

        /**
         * If no tracked animation is mid-run, the transition already ended or never animated, so
         * only the list is cleared. Otherwise each running animation is cancelled, and every old
         * button is set to GONE and every new one to VISIBLE without animation. This detaches
         * attached animations and leaves the bar in this transition's target state.
         */
        void cancel() {
            boolean noneAnimatonStarted = true; // 是否没有正在执行的动画
            for (Animation anim : mCurrentAnimations) {
                if (anim.hasStarted() && !anim.hasEnded()) { // 此刻动画是否正在运行
                    anim.cancel();
                    noneAnimatonStarted = false;
                }
            }

            if (noneAnimatonStarted) {
                reset();
                return;
            }

            for (ButtonID btnId : mOldVisibleItem) {
                setBtnVisibleInternal(btnId, false, null);
            }
            for (ButtonID btnId : mNewVisibleItem) {
                setBtnVisibleInternal(btnId, true, null);
            }
            reset();
        }

        /**
         * Skips null, which means that button had no animation, and skips an animation already
         * tracked.
         */
        private void addRunningAnimation(Animation anim) {
            if (anim != null && !mCurrentAnimations.contains(anim)) {
                mCurrentAnimations.add(anim);
            }
        }

        private void reset() {
            mCurrentAnimations.clear();
        }
    };

    /**
     * 列表进入详情
     */
    private class List2Detail extends TitleBarAnimator {

        List2Detail(State oldState, State newState) {
            super(oldState, newState);
        }

        @Override
        Animation getAnimationForButton(ButtonID btnId, boolean shouldHide) {
            // Old buttons fade out over 150 ms, except SETTINGS, which stays until 280 ms and then
            // vanishes within 1 ms. BACK fades in from 100 to 250 ms while sliding in from the
            // right by the SETTINGS button's width from 100 to 300 ms. Other new buttons fade in
            // from 150 to 300 ms.
            Animation resultAnim = null;
            if (shouldHide) {
                if (btnId == ButtonID.SETTINGS) {
                    resultAnim = makeAlphaAnimation(1.0F, 0.0F);
                    resultAnim.setDuration(1); // 瞬间完成
                    resultAnim.setStartOffset(280);
                } else {
                    resultAnim = makeAlphaAnimation(1.0F, 0.0F);
                }
            }
            if (!shouldHide) {
                if (btnId == ButtonID.BACK) {
                    AnimationSet animSet = new AnimationSet(true);
                    resultAnim = animSet;
                    Animation alphaAnim = makeAlphaAnimation(0.0F, 1.0F);
                    Animation slideAnim = makeButtonSlideAnim(true, findBtnById(ButtonID.SETTINGS)
                            .getWidth());
                    // An AnimationSet built with true shares this interpolator with both children.
                    // The set has no duration of its own, so each child keeps its own offset and
                    // duration.
                    animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    alphaAnim.setStartOffset(100);
                    slideAnim.setDuration(200);
                    slideAnim.setStartOffset(100);
                    animSet.addAnimation(alphaAnim);
                    animSet.addAnimation(slideAnim);
                } else {
                    resultAnim = makeAlphaAnimation(0.0F, 1.0F);
                    resultAnim.setStartOffset(150);
                }
            }

            return resultAnim;
        }
    };

    /**
     * 详情返回列表
     */
    private class Detail2List extends TitleBarAnimator {

        Detail2List(State oldState, State newState) {
            super(oldState, newState);
        }

        @Override
        Animation getAnimationForButton(ButtonID btnId, boolean shouldHide) {
            // The old BACK button fades out over 150 ms while sliding right by its own width over
            // 300 ms, so it becomes GONE when the set ends at 300 ms. Other old buttons fade out
            // over the first 150 ms. Every new button fades in from 150 to 300 ms, after the old
            // fades finish.
            Animation resultAnim = null;
            if (shouldHide) {
                if (btnId == ButtonID.BACK) {
                    AnimationSet animSet = new AnimationSet(true);
                    resultAnim = animSet;
                    Animation alphaAnim = makeAlphaAnimation(1.0F, 0.0F);
                    Animation slideAnim = makeButtonSlideAnim(false, findBtnById(ButtonID.BACK)
                            .getWidth());
                    animSet.setInterpolator(new DecelerateInterpolator());
                    animSet.addAnimation(alphaAnim);
                    animSet.addAnimation(slideAnim);
                } else {
                    resultAnim = makeAlphaAnimation(1.0F, 0.0F);
                    resultAnim.setInterpolator(new DecelerateInterpolator());
                }
            }
            if (!shouldHide) {
                resultAnim = makeAlphaAnimation(0.0F, 1.0F);
                resultAnim.setStartOffset(150);
            }
            return resultAnim;
        }
    };

    /**
     * 编辑和预览模式切换
     */
    private class BetweenEditAndPreview extends TitleBarAnimator {

        BetweenEditAndPreview(State oldState, State newState) {
            super(oldState, newState);
        }

        @Override
        Animation getAnimationForButton(ButtonID btnId, boolean shouldHide) {
            // Old buttons get no animation, so they disappear at once. New buttons fade in from
            // 150 to 300 ms.
            Animation resultAnim = null;
            if (!shouldHide) {
                resultAnim = makeAlphaAnimation(0.0F, 1.0F);
                resultAnim.setStartOffset(150);
            }

            return resultAnim;
        }

        @Override
        List<ButtonID> getOldVisibleItem(State oldState) {
            // BACK is in both the preview and edit sets. Removing it from both lists leaves it
            // untouched and visible during the swap.
            return remove(super.getOldVisibleItem(oldState), ButtonID.BACK);
        }

        @Override
        List<ButtonID> getNewVisibleItem(State newState) {
            return remove(super.getNewVisibleItem(newState), ButtonID.BACK);
        }

        /**
         * Works on a copy, so the list from getShowButtons, an Arrays.asList result that cannot
         * shrink, is never changed. Only the last match is removed, and a list without the id
         * comes back with the same contents.
         */
        private List<ButtonID> remove(List<ButtonID> buttons, ButtonID btnToRemove) {
            List<ButtonID> temp = new ArrayList<ButtonID>();
            temp.addAll(buttons);
            for (int i = temp.size() - 1; i >= 0; i--) {
                if (temp.get(i) == btnToRemove) {
                    temp.remove(i);
                    break;
                }
            }
            return temp;
        }
    };

    private void list2Detail(State oldState, State newState) {
        // Cancelling first snaps the bar to the previous animator's target state, and only then
        // does the new animator start from the given old state. The same order is used in the two
        // helpers below.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        List2Detail animator = new List2Detail(oldState, newState);
        animator.start();
        mCurrentAnimator = animator;
    }

    private void detail2List(State oldState, State newState) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        Detail2List animator = new Detail2List(oldState, newState);
        animator.start();
        mCurrentAnimator = animator;
    }

    private void changeBetweenEditAndPreview(State oldState, State newState) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        BetweenEditAndPreview animator = new BetweenEditAndPreview(oldState, newState);
        animator.start();
        mCurrentAnimator = animator;
    }

    /**
     * Shared fade lasting 150 ms. Callers change the offset or duration afterwards.
     */
    private static Animation makeAlphaAnimation(float from, float to) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(150);
        return anim;
    }

    /**
     * Horizontal slide in pixels over 300 ms. The in slide starts offset pixels to the right and
     * ends at rest, and the out slide does the reverse. For example, an offset of 48 slides in
     * from +48 to 0.
     */
    private static Animation makeButtonSlideAnim(boolean in, int offset) {
        Animation resultAnim = null;
        if (in) {
            resultAnim = new TranslateAnimation(offset, 0.0F, 0.0F, 0.0F);
        } else {
            resultAnim = new TranslateAnimation(0.0F, offset, 0.0F, 0.0F);
        }
        resultAnim.setDuration(300);
        return resultAnim;
    }

    /**
     * The last animator started by a transition helper, kept so the next transition can cancel it.
     * It is assigned only in those helpers and is never set back to null.
     */
    private TitleBarAnimator mCurrentAnimator;

    public abstract void setBtnRedDotVisible(ButtonID id, int count);

    public abstract void updateBackBtn(boolean isFinish);

    /**
     * Hide then show, so buttons common to both states end visible. Any animation still attached to
     * a button is cleared before its visibility is set.
     */
    private void updateSelf(State oldState, State newState) {
        List<ButtonID> oldBtns = getShowButtons(oldState);
        List<ButtonID> newBtns = getShowButtons(newState);
        for (ButtonID oldBtn : oldBtns) {
            setBtnVisibleInternal(oldBtn, false, null);
        }

        for (ButtonID newBtn : newBtns) {
            setBtnVisibleInternal(newBtn, true, null);
        }
    }

    public void enterState(int core, boolean inRecycleFolder) {
        // A call that matches the current state is ignored, so onStateChange sees only real
        // changes.
        if (mCurrentState.mCore == core && mCurrentState.mInRecycleFolder == inRecycleFolder) {
            return;
        }
        State newState = new State(core, inRecycleFolder);
        State previous = mCurrentState;
        // mCurrentState is replaced before onStateChange runs, so code that reads it during the
        // change already sees the new state.
        mCurrentState = newState;
        onStateChange(previous, newState);
    }

    /**
     * A disabled button is also drawn at half opacity. Re-enabling sets full opacity, overwriting
     * any other alpha on the view.
     */
    public void setBtnEnable(ButtonID btnID, boolean enabled) {
        View button = findBtnById(btnID);
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        if (enabled) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.5f);
        }
    }

    public void setButtonViewText(ButtonID btnID, CharSequence text) {
        View button = findBtnById(btnID);
        if (button == null) {
            return;
        }
        // Only buttons that are TextViews take text, and other views are ignored. The text is set
        // only when it differs by TextUtils.equals, which treats two nulls as equal.
        if (button instanceof TextView) {
            if (!TextUtils.equals(text, ((TextView) button).getText())) {
                ((TextView) button).setText(text);
            }
        }
    }

    public void setButtonViewText(ButtonID btnID, int resID) {
        // Resolves the resource as styled text and delegates to the CharSequence version.
        setButtonViewText(btnID, getContext().getResources().getText(resID));
    }

    public void setBtnClickListener(ButtonID btnID, OnClickListener listener) {
        View button = findBtnById(btnID);
        if (button == null) {
            return;
        }
        button.setOnClickListener(listener);
    }

    public void performBtnClick(ButtonID buttonID) {
        View button = findBtnById(buttonID);
        if (button != null) {
            button.performClick();
        }
    }

    public void animateDeleteNote() {
        // Replaces the delete button's background with the del_btn_anim drawable and starts it.
        // The cast below requires that resource to inflate to an AnimationDrawable.
        View button = findBtnById(ButtonID.DELETE_NOTE);
        if (button != null) {
            button.setBackgroundResource(R.drawable.del_btn_anim);
            ((AnimationDrawable) button.getBackground()).start();
        }
    }
}
