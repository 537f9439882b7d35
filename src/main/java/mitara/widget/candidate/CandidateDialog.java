/*
 * Shows a floating, draggable overlay dialog that lists alternative candidate texts for a source
 * string and lets the user build a new string by dragging selections in list rows into a bottom
 * chip area. showCandWindow and showWindowAtLoc store a fresh CandidateInfo and start a
 * CandidateTask. That task gathers candidates off the UI thread, then shows the dialog, fills the
 * list and positions the window. Row selection callbacks add or remove chips in mBottomOption with
 * flying-copy animations, and selected chips can be thrown into a pop-up trash icon. Edited text,
 * tool-button actions and voice recognition results go to the CandidateCallBack held in mInfo.
 * View fields exist only after the first show() has run onCreate and init.
 */
package mitara.widget.candidate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.VoiceCommandCallback;
import android.app.VoiceCommandManager;
import android.app.VoiceInputPopView;
import android.app.VoicePopView;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.internal.R;

import java.util.ArrayList;

import mitara.util.CandidateTextUtils;

/**
 * Registers itself as the selection listener on mBottomOption and on every list row's
 * DesCandidateContent, so row and bottom-area events both arrive at the overridden callbacks
 * below.
 */
public class CandidateDialog extends Dialog implements DesCandidateContent.OnSelectedChangedListener, SrcCandidateContent.SrcChangedListener {
    private String TAG = "CandidateDialog";
    private Context mContext;

    private CandidateScrollView mBottomScrollView;
    /**
     * Smallest display height across orientations, taken from getCurrentSizeRange; it serves as
     * the bottom limit when the window is clamped during layout and dragging.
     */
    private int mScreenHeight = 0;
    private Window mWindow;
    private RelativeLayout mDialogView;
    private RelativeLayout mShowContentView;
    private CandidateListView mListView;
    private DesCandidateContent mBottomOption;
    private View mRootView;
    private TextView mTipsText;
    private ImageView mBottomSelectView;
    private ImageView mDeleteView;
    private View mToolsLang;
    private View mToolsRecorder;

    /**
     * Raw screen coordinates of the last drag event, in pixels; a drag is applied only when both
     * are non-zero.
     */
    private int mLastX;
    private int mLastY;

    /**
     * Keeps the global layout listener from being added twice; it is cleared again when the dialog
     * is dismissed.
     */
    private boolean mIsRegisterLocationObserver;
    /**
     * Static, so the click debounce is shared by every CandidateDialog instance in the process.
     */
    private static boolean sIsUserJustClicked;
    private static final int CLICK_DELAY_TIME = 500;

    /**
     * Replaced on every showCandWindow or showWindowAtLoc call; it holds the callback, source
     * text, offsets, anchor view and any caller-supplied candidates.
     */
    private CandidateInfo mInfo;
    /**
     * Written by performDoInBackground on the worker thread and read by initCandidateList on the
     * UI thread after the task completes.
     */
    private boolean mHasUsefulCandidate;
    private MyAdapter mListAdapter;
    /**
     * Upper bound for the list height in pixels; the list starts at a fifth of it before the real
     * rows are measured.
     */
    private int mListViewMaxHeight;
    private int mStatusHeight;
    private int mDeleteViewWidth;
    private int mDeleteViewHeight;
    /**
     * Non-null from the moment a hide starts until showDeleteView cancels it, so
     * hideDeleteViewIfNeed starts at most one hide per show.
     */
    private AnimatorSet mDeleteViewHideAnim;
    private VoiceCommandManager mVoiceCommandManager;
    private VoiceInputPopView mVoiceRecordWindow;
    private int mDockHeight;
    private int mMarginBottom;

    private final int SHOW_MODE_NO_SRCTEXT = 1;
    private final int SHOW_MODE_NORMAL = 0;
    private final int SHOW_MODE_TEXTBOOM = 2;

    /**
     * Shared by the chip flights and the delete-icon animations so they all ease out in the same
     * way.
     */
    private DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.5f);
    /**
     * Source texts longer than this many characters are never sent to fetchCandidates.
     */
    private final int MAX_SUPPORT_SRC_COUNT = 33;
    /**
     * Receives every outcome of the dialog; onTextChanged gets isTypeJump true only from the
     * bottom confirm button and false for row confirmations and source changes.
     */
    public interface CandidateCallBack {
        public void onTextChanged(String changedText, boolean isTypeJump);
        public void onDeleteClick();
        public void onCutClick();
        public void onCopyClick();
        public void onPasteClick();
        public void onCancelClick();
        public void onVoiceResult(String result, String[] candidates);
    }

    public CandidateDialog(Context context) {
        this(context, 0);
    }

    /**
     * The theme argument is not passed on; this constructor always applies
     * R.style.CandidateDialog.
     */
    public CandidateDialog(Context context, int theme) {
        super(context, R.style.CandidateDialog);
        mContext = context;
    }

    /**
     * Uses the platform's default dialog theme rather than R.style.CandidateDialog.
     */
    public CandidateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Posted 200 ms after the recorder is pressed. It anchors the voice popup at the recorder's
     * top edge, horizontally centred, in screen coordinates, by adding the window frame origin to
     * the in-window location. For example, in-window (100, 40), frame origin (0, 60) and width 80
     * give (140, 100).
     */
    private Runnable showVoiceRecordRunable = new Runnable() {
        @Override
        public void run() {
            int[] location = new int[2];
            mToolsRecorder.getLocationInWindow(location);
            Rect rect = new Rect();
            mToolsRecorder.getWindowDisplayFrame(rect);
            location[0] += rect.left + mToolsRecorder.getWidth() / 2;
            location[1] += rect.top;
            mVoiceCommandManager.startRecognizeWithPopup(mVoiceCallback, 64);
            mVoiceRecordWindow.showAt(mToolsRecorder, location);
        }
    };

    /**
     * The listener must be removed on dismiss so that a later show registers a fresh one; this
     * call replaces any dismiss listener set earlier on the dialog.
     */
    private void addDialogLocationObserver() {
        if (mIsRegisterLocationObserver) {
            return;
        }
        mIsRegisterLocationObserver = true;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLocationObserver);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLocationObserver != null) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLocationObserver);
                    mIsRegisterLocationObserver = false;
                }
            }
        });
    }

    /**
     * Animator.cancel also delivers onAnimationEnd, so the hide's listener sets the icon GONE
     * during this call; showDeleteView therefore cancels before it sets the icon VISIBLE.
     */
    private void cancelHideDeleteViewAnim() {
        if (mDeleteViewHideAnim != null) {
            mDeleteViewHideAnim.cancel();
            mDeleteViewHideAnim = null;
        }
    }

    /**
     * A chip's tag holds the flying copy currently animating for it. Removing that copy and
     * clearing the tag keeps each chip down to one visible flight when a new one starts.
     */
    private void cancelTargetViewFlowAnim(CandChipTextView targetView) {
        Object flowView = targetView.getTag();
        if (flowView != null) {
            CandChipTextView flowViewTmp = (CandChipTextView) flowView;
            flowViewTmp.clearAnimation();
            mDialogView.removeView(flowViewTmp);
            targetView.setTag(null);
        }
    }

    /**
     * For each chip in the inclusive selection bounds, it skips chips whose top lies above the
     * scroll position. It hides the real chip and flies a clone to the centre of the trash icon
     * while shrinking it to 1% and fading it to half. Once every flight ends, the icon is hidden
     * and the chips are removed from the model.
     */
    private void doDeleteChipsFlowAnim() {
        final int[] selectBounds = mBottomOption.getSelectBounds();
        AnimatorSet rootAnim = new AnimatorSet();
        for (int i = selectBounds[0]; i <= selectBounds[1]; i++) {
            final CandChipTextView view = mBottomOption.getChipAt(i);
            if (view != null) {
                if (view.getY() < mBottomScrollView.getScrollY()) {
                    continue;
                }
                final CandChipTextView animView = new CandChipTextView(mContext);
                animView.cloneFrom(view);
                mDialogView.addView(animView);
                // Adds the parent and grandparent offsets and subtracts the scroll so the clone
                // starts exactly over the real chip in mDialogView coordinates.
                float startLocX = view.getX() + ((View) mBottomOption.getParent()).getX() + ((View) mBottomOption.getParent().getParent()).getX();
                float startLocY = view.getY() + ((View) mBottomOption.getParent()).getY() + ((View) mBottomOption.getParent().getParent()).getY() - mBottomScrollView.getScrollY();
                animView.setX(startLocX);
                animView.setY(startLocY);
                animView.setSelected(true);
                view.setAlpha(0f);
                Animator scaleAnim = makeScaleAnimator(animView, 1.0f, 0.01f, 300);
                Animator alphaAnim = makeAlphaAnimator(animView, 1.0f, 0.5f, 300);
                // Centres the chip over the icon using integer division; an icon at x=200 that is
                // 60 wide and a chip 40 wide give 200 + 10 = 210.
                float destLocX = mDeleteView.getX() + (mDeleteViewWidth - view.getWidth()) / 2;
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(animView, View.X, new float[] {startLocX, destLocX});
                float destLocY = mDeleteView.getY() + (mDeleteViewHeight - view.getHeight()) / 2;
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(animView, View.Y, new float[] {startLocY, destLocY});
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(scaleAnim).with(alphaAnim).with(xAnim).with(yAnim);
                animSet.setInterpolator(mInterpolator);
                animSet.setDuration(300);
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mDeleteView.setImageResource(R.drawable.open_delete_trash);
                        AnimationDrawable animDrawable = (AnimationDrawable) mDeleteView.getDrawable();
                        animDrawable.start();
                        // Totals the frame durations so the icon image is cleared 150 ms after the
                        // opening animation finishes; five 40 ms frames clear it at 350 ms.
                        int animDuration = 0;
                        for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
                            animDuration += animDrawable.getDuration(i);
                        }
                        mDeleteView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDeleteView.setImageResource(0);
                            }
                        }, animDuration + 150);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mDialogView.removeView(animView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                // Each per-chip set is added to rootAnim, so all chips fly at the same time and
                // rootAnim ends when the last one does.
                rootAnim.playTogether(animSet);
            }
        }
        rootAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits until the flights end so the hidden originals keep their layout
                // slots while the clones travel; selectBounds was captured before any change.
                doHideDeleteViewAnim();
                mBottomOption.removeChip(selectBounds[0], selectBounds[1]);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        rootAnim.start();
    }

    /**
     * Fades and shrinks the trash icon over 300 ms, then sets it GONE on end, which also runs when
     * the set is cancelled.
     */
    private void doHideDeleteViewAnim() {
        Animator alphaAnim = makeAlphaAnimator(mDeleteView, 1.0f, 0.0f, 300);
        Animator scaleAnim = makeScaleAnimator(mDeleteView, 1.0f, 0.0f, 300);
        mDeleteViewHideAnim = new AnimatorSet();
        mDeleteViewHideAnim.play(alphaAnim).with(scaleAnim);
        mDeleteViewHideAnim.setInterpolator(mInterpolator);
        mDeleteViewHideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDeleteView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mDeleteViewHideAnim.start();
    }

    /**
     * Starts a hide only when the icon is showing and no hide is pending, and it resets the bottom
     * selection at the same time.
     */
    private void hideDeleteViewIfNeed() {
        if (mDeleteView.getVisibility() == View.VISIBLE && mDeleteViewHideAnim == null) {
            doHideDeleteViewAnim();
            mBottomOption.initSelection(-1);
        }
    }

    /**
     * Closes the popup if it is open, and always stops recognition, even after a tap too short to
     * have opened it.
     */
    private void hideVoiceInputPopup() {
        if (mVoiceRecordWindow != null && mVoiceRecordWindow.isShowing()) {
            mVoiceRecordWindow.dismiss();
        }
        mVoiceCommandManager.stopRecognize();
    }

    /**
     * Runs once from onCreate. The window becomes an overlay that is neither focusable nor
     * touch-modal, so touches outside it reach the windows behind and the underlying app keeps
     * input focus.
     */
    private void init() {
        mWindow = getWindow();
        // From O on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        Display display = mContext.getDisplay();
        Point outSize = new Point();
        // getCurrentSizeRange writes the smallest size into its first argument; the largest size
        // goes into a throwaway Point.
        display.getCurrentSizeRange(outSize, new Point());
        mScreenHeight = outSize.y;
        mStatusHeight = mContext.getResources().getDimensionPixelSize(17105008);
        mDockHeight = mContext.getResources().getDimensionPixelSize(17105007);
        mMarginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.bottom_meaning_margin_bottom);
        mListViewMaxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.candidate_list_max_height);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(R.layout.candidate_dialog_for_boom, null);
        // The content view has to be set before any findViewById below can resolve its children.
        setContentView(mRootView);
        initTips();
        // Initialised here, before the adapter or any chip of this dialog is built.
        CandidateChipUtils.initChipUtilsData(mContext);
        mDialogView = (RelativeLayout) mRootView.findViewById(R.id.dialog_root_view);
        mListView = (CandidateListView) mRootView.findViewById(R.id.candidate_list_view);
        mBottomScrollView = (CandidateScrollView) mRootView.findViewById(R.id.cand_scroll_view_bottom);
        mBottomOption = (DesCandidateContent) mRootView.findViewById(R.id.candidate_option_bottom);
        mBottomOption.setOnSelectedChangedListener(this);
        mBottomSelectView = (ImageView) mRootView.findViewById(R.id.candidate_select_bottom);
        mBottomScrollView.setContentView(mBottomOption);
        mBottomOption.setAutoScroller(mBottomScrollView);
        mBottomSelectView.setOnClickListener(myListener);
        mBottomOption.setFormType(DesCandidateContent.FormType.TYPE_SELECT_DATA);
        // Re-centres the confirm button whenever the scroll view lays out again, for example when
        // chips are added or removed.
        mBottomScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                initCandSelectViewLoc();
            }
        });
        mDeleteViewWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.cand_delete_view_width);
        mDeleteViewHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.cand_delete_view_height);
        mDeleteView = (ImageView) mRootView.findViewById(R.id.delete_icon);
        mDeleteView.setOnClickListener(myListener);
        mShowContentView = (RelativeLayout) mRootView.findViewById(R.id.candidate_show_content);
        mRootView.findViewById(R.id.candidate_tools_delete).setOnClickListener(myListener);
        mRootView.findViewById(R.id.candidate_tools_cut).setOnClickListener(myListener);
        mRootView.findViewById(R.id.candidate_tools_copy).setOnClickListener(myListener);
        mRootView.findViewById(R.id.candidate_tools_paste).setOnClickListener(myListener);
        mRootView.findViewById(R.id.candidate_tools_dismiss).setOnClickListener(myListener);
        mToolsLang = mRootView.findViewById(R.id.candidate_tools_language);
        mToolsLang.setOnClickListener(myListener);
        mToolsRecorder = mRootView.findViewById(R.id.candidate_tools_recorder);
        mVoiceCommandManager = (VoiceCommandManager) mContext.getSystemService("voicecommand");
        mVoiceRecordWindow = new VoicePopView(mContext);
        // A touch listener rather than a click listener, because recording is driven by press and
        // release.
        mToolsRecorder.setOnTouchListener(new RecorderTouchListener());
        initDisplayWindow();
    }

    /**
     * Centres the confirm button vertically in the scroll view's padded area and follows the
     * current scroll. A height of 120, padding of 10 and 10, and a button of 40 give an offset of
     * 30, so with scrollY 50 the button sits at y=80.
     */
    private void initCandSelectViewLoc() {
        int offset = (mBottomScrollView.getHeight() - mBottomScrollView.getPaddingTop() - mBottomScrollView.getPaddingBottom() - mBottomSelectView.getHeight()) / 2;
        mBottomSelectView.setY(mBottomScrollView.getScrollY() + offset);
    }

    /**
     * The adapter is detached and the height shrunk to a fifth of the maximum first, so the old
     * rows are not laid out with the new data. contents is never empty here, because
     * performDoInBackground returns null rather than an empty array.
     */
    private void initCandidateList(String[] contents) {
        mListView.setAdapter(null);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        layoutParams.height = mListViewMaxHeight / 5;
        mListView.setLayoutParams(layoutParams);
        if (mListAdapter == null) {
            mListAdapter = new MyAdapter(mContext);
        }
        // Grouped mode 1 is chosen when no caller candidates exist and the first candidate has at
        // most two characters, or when the first candidate is all punctuation. The ternary applies
        // to the whole OR expression.
        mListAdapter.initData(
                    contents,
                    (!mHasUsefulCandidate && contents[0].length() <= 2) ||
                        CandidateTextUtils.isAllPunctuation(contents[0]) ? 1 : 0);
        mListView.setAdapter(mListAdapter);
        // Measures one row with unspecified specs and multiplies by the row count; 6 rows of 50 px
        // give 300, so with a maximum of 250 the list is capped at 250, and otherwise it wraps its
        // content.
        View itemView = mListAdapter.getView(0, null, mListView);
        itemView.measure(0, 0);
        int height = itemView.getMeasuredHeight() * mListAdapter.getCount();
        layoutParams.height = height <= mListViewMaxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : mListViewMaxHeight;
        mListView.setLayoutParams(layoutParams);
    }

    /**
     * With no candidates, the already-shown dialog keeps only its tools and hides the content area
     * and language button; otherwise the page is reset, the bottom clamp is registered and the
     * list is filled.
     */
    private void initDesContent(String[] contents) {
        if (contents == null) {
            mShowContentView.setVisibility(View.GONE);
            mToolsLang.setVisibility(View.GONE);
            return;
        }
        resetCandidatePage();
        addDialogLocationObserver();
        initCandidateList(contents);
    }

    /**
     * Top-left gravity makes attrs.x and attrs.y offsets from the screen's top-left corner, which
     * resetWindowLocation and the drag code rely on.
     */
    private void initDisplayWindow() {
        WindowManager.LayoutParams attrs = mWindow.getAttributes();
        attrs.width = mContext.getResources().getDimensionPixelSize(R.dimen.candidate_dialog_width);
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.gravity = Gravity.TOP | Gravity.LEFT;
        mWindow.setAttributes(attrs);
    }

    /**
     * Places an image span over the four characters of the placeholder word between the two
     * halves, so the tick icon appears inline; a first half of 6 characters puts the span at 7 to
     * 11.
     */
    private void initTips() {
        mTipsText = (TextView) mRootView.findViewById(R.id.ll_selected_tips);
        ImageSpan imgSpan = new ImageSpan(mContext, R.drawable.meaning_icon_tick, ImageSpan.ALIGN_BASELINE);
        String tipsMsg1 = mContext.getResources().getString(R.string.canditate_tips_prev_half);
        String tipsMsg2 = mContext.getResources().getString(R.string.canditate_tips_next_half);
        SpannableString ss = new SpannableString(tipsMsg1 + " flag " + tipsMsg2);
        ss.setSpan(imgSpan, (tipsMsg1.length() + 1), (tipsMsg1.length() + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipsText.setText(ss);
    }

    /**
     * The first call returns false and arms the flag, and a posted runnable clears it 500 ms
     * later; any call within that window returns true, so rapid taps are dropped.
     */
    private boolean isUserJustClicked() {
        if (sIsUserJustClicked) {
            return true;
        }
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sIsUserJustClicked = false;
            }
        }, 500);
        sIsUserJustClicked = true;
        return false;
    }

    /**
     * Every click passes through the debounce first. The confirm button takes the bottom chips'
     * words as the new text, reports them as a jump and dismisses. The tool buttons forward to the
     * callback only when one is set, and the dismiss button closes the dialog before notifying.
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUserJustClicked()) {
                return;
            }
            switch (v.getId()) {
                case R.id.candidate_select_bottom:
                    CandidateDialog.this.mInfo.mCurrSrcText = CandidateDialog.this.mBottomOption.getWords();
                    notifyTextChanged(CandidateDialog.this.mInfo.mCurrSrcText, true);
                    dismiss();
                    break;
                case R.id.delete_icon:
                    doDeleteChipsFlowAnim();
                    break;
                case R.id.candidate_tools_delete:
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onDeleteClick();
                    }
                    break;
                case R.id.candidate_tools_cut:
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onCutClick();
                    }
                    break;
                case R.id.candidate_tools_copy:
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onCopyClick();
                    }
                    break;
                case R.id.candidate_tools_paste:
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onPasteClick();
                    }
                    break;
                case R.id.candidate_tools_language:
                    Log.d(TAG, "the button has't define !");
                    break;
                case R.id.candidate_tools_dismiss:
                    dismiss();
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onCancelClick();
                    }
                    break;
            }
        }
    };

    /**
     * After each layout, it moves the window up when its bottom, less mMarginBottom, would pass
     * the dock line. With screen 1920, dock 100, height 600, margin 20 and y=1500, 2080 exceeds
     * 1820, so y becomes 1240. It never moves the window down.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLocationObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            WindowManager.LayoutParams attrs = mWindow.getAttributes();
            if ((attrs.y + getHeight() - mMarginBottom > mScreenHeight - mDockHeight)) {
                attrs.y = mScreenHeight - mDockHeight - getHeight() + mMarginBottom;
                mWindow.setAttributes(attrs);
            }
        }
    };

    /**
     * The end and text events are posted to mToolsRecorder so that view and callback work runs on
     * the UI thread.
     */
    VoiceCommandCallback mVoiceCallback = new VoiceCommandCallback() {
        @Override
        public void onError(int errorCode) {
            Log.e(TAG, "voice record onError, error code = " + errorCode);
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordEnd(boolean hasText) {
            Log.d(TAG, "onRecordEnd : hasText = " + hasText);
            mToolsRecorder.post(new Runnable() {
                @Override
                public void run() {
                    hideVoiceInputPopup();
                }
            });
        }

        @Override
        public void onRecognizedText(final String text) {
            mToolsRecorder.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onRecognizedText = " + text);
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.recognize_no_result), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The text is split on ':'; the first piece becomes the main result and the
                    // whole array the alternatives. A text of only ":" splits to zero pieces,
                    // which the length check catches.
                    String[] result = text.split(":");
                    if (result == null || result.length < 1) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.recognize_no_result), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Strip a trailing ideographic full stop from short results
                    for (int i = 0; i < result.length; i++) {
                        String resultItem = result[i];
                        // Only pieces of at most 10 characters, stop included, are trimmed: 10
                        // characters become 9, while an 11-character piece keeps its stop.
                        if (resultItem.endsWith("\u3002") && resultItem.length() <= 10) {
                            result[i] = resultItem.substring(0, resultItem.length() - 1);
                        }
                    }
                    if (CandidateDialog.this.mInfo.mCallBack != null) {
                        CandidateDialog.this.mInfo.mCallBack.onVoiceResult(result[0], result);
                    }
                }
            });
        }

        @Override
        public VoiceInputPopView getVoiceInputPopView() {
            return mVoiceRecordWindow;
        }
    };

    /**
     * Without a callback the change is only logged, and the dialog's own state is left as it was.
     */
    private void notifyTextChanged(String srcText, boolean isJump) {
        if (mInfo.mCallBack == null) {
            Log.d(TAG, "candidate call back is null ...");
            return;
        }
        mInfo.mCallBack.onTextChanged(srcText, isJump);
    }

    /**
     * Copies characters [selectStart, selectEnd) of a row into the bottom area, at the front when
     * isLeft is true and at the end otherwise; addChip returns the index of the first new chip.
     * Each source character flies as a clone to its new chip over 200 ms, and the target stays
     * hidden until the flight ends.
     */
    private void performAddChip(DesCandidateContent curView, int selectStart, int selectEnd, final boolean isLeft) {
        int startPosition = mBottomOption.addChip(curView.getWords().substring(selectStart, selectEnd), isLeft);
        // Jumps the bottom area to its end before positions are read, so destinations are computed
        // for the scrolled layout.
        mBottomScrollView.scrollTo(0, mBottomScrollView.getScrollRange());
        AnimatorSet animatorSet = new AnimatorSet();
        for (int index = selectStart; index < selectEnd; index++) {
            final boolean[] isCancel = {false};
            final CandChipTextView srcChip = curView.getChipAt(index);
            if (srcChip == null) {
                continue;
            }
            cancelTargetViewFlowAnim(srcChip);
            final CandChipTextView view = mBottomOption.getChipAt(startPosition + index - selectStart);
            if (view == null) {
                continue;
            }
            final CandChipTextView animView = new CandChipTextView(mContext);
            animView.cloneFrom(srcChip);
            // Both the source and target chips point at the clone, so a later add or remove can
            // find and drop this flight through cancelTargetViewFlowAnim.
            srcChip.setTag(animView);
            view.setTag(animView);
            mDialogView.addView(animView);
            final float srcChipWindowX = ((View) curView.getParent()).getX() + ((View) curView.getParent().getParent()).getX() + srcChip.getX();
            // The start point lies two thirds of a chip height below the source chip's top, with
            // the list's position and scroll included so rows further down start in the right
            // place.
            final float srcChipWindowY = ((View) curView.getParent()).getY() + srcChip.getY() + mListView.getY() - mListView.getScrollY() + srcChip.getHeight() * 2 / 3;
            float startY = mShowContentView.getY() + srcChipWindowY;
            float startX = srcChipWindowX;
            animView.setX(startX);
            animView.setY(startY);
            final int startScrollY = mBottomScrollView.getScrollY();
            final float dstChipWindowX = view.getX() + ((View) mBottomOption.getParent()).getX();
            float destX = ((View) mBottomOption.getParent().getParent()).getX() + dstChipWindowX;
            final float dstChipWindowY = view.getY() + ((View) mBottomOption.getParent()).getY() + ((View) mBottomOption
                    .getParent().getParent()).getY() - mBottomScrollView.getScrollY();
            float destY = mShowContentView.getY() + dstChipWindowY;
            // Target chip position at animation start, to follow it if it moves meanwhile
            final float toChipX = view.getX();
            final float toChipY = view.getY();
            ValueAnimator mWindowXAnim = ValueAnimator.ofFloat(startX, destX);
            mWindowXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newValue = (float) animation.getAnimatedValue();
                    if (animView != null) {
                        // Adds the target chip's movement since the flight began, scaled by the
                        // fraction of the path already covered, so the clone lands on where the
                        // chip is now; a 30 px shift at the halfway point adds 15.
                        newValue += (view.getX() - toChipX) * (newValue - srcChipWindowX) / (destX - srcChipWindowX);
                        animView.setX(newValue);
                    }
                }
            });

            ValueAnimator mWindowYAnim = ValueAnimator.ofFloat(startY, destY);
            mWindowYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Keeps the bottom area pinned to its end while later chips still arrive, and
                    // keeps the target hidden on every frame until the flight ends.
                    if (mBottomScrollView.getScrollRange() != mBottomScrollView.getScrollY()) {
                        mBottomScrollView.scrollTo(0, mBottomScrollView.getScrollRange());
                    }
                    view.setAlpha(0f);
                    float animatedValue = (float) animation.getAnimatedValue();
                    float newValue = animatedValue;
                    if (animView != null) {
                        newValue += (view.getY() - toChipY) * (animatedValue - startY) / (destY - startY);
                        // Subtracts the growth in scroll range since the start, scaled by
                        // progress, so the clone follows content that scrolled up; 40 px of growth
                        // at a quarter of the way moves it up by 10.
                        newValue -= (mBottomScrollView.getScrollRange() - startScrollY) * (animatedValue - startY) / (destY - startY);
                        animView.setY(newValue);
                    }
                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(mWindowXAnim).with(mWindowYAnim);
            animSet.setInterpolator(mInterpolator);
            animSet.setDuration(200);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel also calls onAnimationEnd, so this flag keeps a cancelled
                    // flight from removing a clone or clearing tags now owned by a newer flight.
                    if (isCancel[0]) {
                        return;
                    }
                    view.setTag(null);
                    srcChip.setTag(null);
                    view.setAlpha(1f);
                    mDialogView.removeView(animView);
                    mBottomOption.reAlphaChip(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancel[0] = true;
                }
            });
            animatorSet.playTogether(animSet);
        }
        animatorSet.start();
    }

    /**
     * Runs on the task's worker thread. More than six caller candidates are returned as they are.
     * An all-punctuation source yields its punctuation variants when there are any. Otherwise, a
     * source of 1 to 33 characters is fetched when the network is up.
     */
    private String[] performDoInBackground(String srcText) {
        if (mInfo.mUsefulResult != null && mInfo.mUsefulResult.length > 6) {
            return mInfo.mUsefulResult;
        }
        if (CandidateTextUtils.isAllPunctuation(mInfo.mSrcText)) {
            String[] fixedPunctuation = CandidateTextUtils.getPunctuationVariants(srcText);
            if (fixedPunctuation != null && fixedPunctuation.length > 0) {
                return fixedPunctuation;
            }
        }
        String[] result = null;
        if (!TextUtils.isEmpty(srcText) && srcText.length() <= MAX_SUPPORT_SRC_COUNT) {
            if (CandidateTextUtils.isNetworkAvailable(mContext)) {
                int[] hashTag = new int[2];
                result = CandidateTextUtils.fetchCandidates(srcText, hashTag);
            }
        }
        // Caller candidates come first, then fetched ones, with duplicates and empty strings
        // dropped and order kept: caller a, b, a and fetched b, c, "" give a, b, c.
        mHasUsefulCandidate = false;
        ArrayList<String> list = new ArrayList<String>();
        if (mInfo.mUsefulResult != null && mInfo.mUsefulResult.length > 0) {
            mHasUsefulCandidate = true;
            for (int i = 0; i < mInfo.mUsefulResult.length; i++) {
                String candidate = mInfo.mUsefulResult[i];
                if (!list.contains(candidate) && !TextUtils.isEmpty(candidate)) {
                    list.add(candidate);
                }
            }
        }
        if (result != null && result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                String candidate = result[i];
                if (!list.contains(candidate) && !TextUtils.isEmpty(candidate)) {
                    list.add(candidate);
                }
            }
        }
        int size = list.size();
        result = new String[size];
        list.toArray(result);
        // null tells initDesContent to hide the content area, so an empty result never reaches the
        // list.
        return size == 0 ? null : result;
    }

    /**
     * Removes count chips, starting at mCurrSelectPoint when addHead is true and from the tail
     * otherwise. It returns early for a non-positive count, no words, fewer words than count, or a
     * start index past the end.
     */
    private void performRemoveChip(final int count, boolean addHead) {
        if (count <= 0 || mBottomOption.getWords() == null || mBottomOption.getWords().length() < count) {
            return;
        }
        int wordsLength = mBottomOption.getWords().length();
        int i = addHead ? (mBottomOption.mCurrSelectPoint) : (wordsLength - count);
        if (i >= mBottomOption.getWords().length()) {
            Log.d(TAG, "performRemoveChip: remove word is null");
            return;
        }
        // Every removed chip slides toward half a chip width left of the first removed chip; a
        // chip at x=120 that is 40 wide gives 100.
        final float disappearXPos = mBottomOption.getChipAt(i).getX() - mBottomOption.getChipAt(i).getWidth() / 2;
        AnimatorSet totalAnims = new AnimatorSet();
        int end = i + count;
        for (; i < end; i++) {
            final boolean[] isCancel = {false};
            AnimatorSet animatorSet = new AnimatorSet();
            final CandChipTextView candChipTextView = mBottomOption.getChipAt(i);
            cancelTargetViewFlowAnim(candChipTextView);
            final CandChipTextView view = new CandChipTextView(mContext);
            // Clones are placed while the chips are still in the layout, because removeChip below
            // changes the model right away and only the clones animate.
            view.cloneFrom(candChipTextView);
            candChipTextView.setTag(view);
            mDialogView.addView(view);
            float startLocX = candChipTextView.getX() + ((View) mBottomOption.getParent()).getX() + ((View) mBottomOption
                    .getParent().getParent()).getX();
            float startLocY = candChipTextView.getY() + ((View) mBottomOption.getParent()).getY() + ((View) mBottomOption
                    .getParent().getParent()).getY() - mBottomScrollView.getScrollY() + mShowContentView.getY();
            view.setX(startLocX);
            view.setY(startLocY);
            Animator scaleAnim = makeScaleAnimator(view, 1.0f, 0.0f, 300);
            Animator alphaAnim = makeAlphaAnimator(view, 1.0f, 0.0f, 300);
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, View.X, new float[] {startLocX, disappearXPos});
            animatorSet.play(scaleAnim).with(xAnim).with(alphaAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancel[0]) {
                        candChipTextView.setTag(null);
                        mDialogView.removeView(view);
                        mBottomScrollView.requestLayout();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancel[0] = true;
                }
            });
            totalAnims.playTogether(animatorSet);
        }
        // The duration and interpolator set on totalAnims are passed on to every child set, so all
        // removals run together for 300 ms.
        mBottomOption.removeChip(count, addHead);
        totalAnims.setInterpolator(mInterpolator);
        totalAnims.setDuration(300);
        totalAnims.start();
    }

    /**
     * Clears the bottom area from any earlier session and brings back the content area and
     * language button that an empty result may have hidden.
     */
    private void resetCandidatePage() {
        onClearFreeSelectView();
        if (mShowContentView.getVisibility() != View.VISIBLE) {
            mShowContentView.setVisibility(View.VISIBLE);
            mToolsLang.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without an anchor view, the window is centred horizontally on mOffsetX. With one, the window
     * sits below the anchor's screen position: an anchor at (300, 200), 100 by 50, offsets (0, 10)
     * and a width of 400 give x=150 and y=260. attrs.width here is the pixel width from
     * initDisplayWindow.
     */
    private void resetWindowLocation() {
        WindowManager.LayoutParams attrs = mWindow.getAttributes();
        attrs.x = mInfo.mOffsetX - attrs.width / 2;
        attrs.y = mInfo.mOffsetY;
        if (mInfo.mCloseView != null) {
            int[] location = new int[2];
            Rect outRect = new Rect();
            mInfo.mCloseView.getLocationInWindow(location);
            mInfo.mCloseView.getWindowVisibleDisplayFrame(outRect);
            location[0] += outRect.left;
            location[1] += outRect.top;
            attrs.x = location[0] + mInfo.mCloseView.getWidth() / 2 + mInfo.mOffsetX - attrs.width / 2;
            attrs.y = location[1] + mInfo.mCloseView.getHeight() + mInfo.mOffsetY;
        }
        mWindow.setAttributes(attrs);
        mToolsRecorder.setBackgroundResource(R.drawable.tools_chips_blue_normal);
        mDeleteView.setVisibility(View.GONE);
    }

    /**
     * Centres the trash icon above the touched chip, shifted by half the side-offset dimension. A
     * chip at x=100 that is 40 wide, an icon 60 wide and an offset of 20 give 100 - 10 + 10 = 100.
     * The Y position is pinned to the scroll view's top when it would rise above it.
     */
    private void showDeleteView(int touchIndex) {
        cancelHideDeleteViewAnim();
        mDeleteView.setVisibility(View.VISIBLE);
        View touchChip = mBottomOption.getChildAt(touchIndex);
        float deleteViewX = touchChip.getX() + (touchChip.getWidth() - mDeleteViewWidth) / 2 + mContext.getResources()
                .getDimensionPixelSize(R.dimen.boom_meaning_offset_left_right) / 2;
        float deleteViewY = touchChip.getY() - mDeleteViewHeight + mBottomScrollView.getY() - mBottomScrollView.getScrollY() + mShowContentView.getY();
        if (deleteViewY < mBottomScrollView.getY() - mDeleteViewHeight) {
            deleteViewY = mBottomScrollView.getY() + mShowContentView.getY() - mDeleteViewHeight;
        }
        // When the touched chip is scrolled fully out above, the icon is moved to the first-column
        // position instead.
        if ((touchChip.getY() + touchChip.getHeight()) < mBottomScrollView.getScrollY()) {
            deleteViewX = (touchChip.getWidth() - mDeleteViewWidth) / 2 + mBottomOption.getPaddingLeft()
                    + mContext.getResources().getDimensionPixelSize(R.dimen.boom_meaning_offset_left_right) / 2;
        }
        mDeleteView.setX(deleteViewX);
        mDeleteView.setY(deleteViewY);
        Animator alphaAnim = makeAlphaAnimator(mDeleteView, 0f, 1.0f, 300);
        Animator scaleAnim = makeScaleAnimator(mDeleteView, 0f, 1.0f, 300);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(alphaAnim).with(scaleAnim);
        animSet.setInterpolator(mInterpolator);
        animSet.start();
    }

    /**
     * The first selection reveals the bottom area and confirm button and replaces the tip text.
     */
    private void showFreeSelectViewIfNeed() {
        if (mBottomOption.getVisibility() == View.GONE) {
            mBottomOption.setVisibility(View.VISIBLE);
            mBottomSelectView.setVisibility(View.VISIBLE);
            mTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Any touch outside a showing trash icon starts hiding it and clears the selection; the event
     * is still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDeleteView.getVisibility() == View.VISIBLE) {
            if (!isTransformedTouchPointInView(ev.getX(), ev.getY(), mDeleteView)) {
                hideDeleteViewIfNeed();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns 0 before init has inflated the root view.
     */
    public int getHeight() {
        return mRootView == null ? 0 : mRootView.getHeight();
    }

    /**
     * Falls back to the configured dialog width until the root view has been laid out.
     */
    public int getWidth() {
        return mRootView == null ? 0 : (mRootView.getWidth() == 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.candidate_dialog_width) : mRootView.getWidth());
    }

    /**
     * Shifts the point into the view's space using its layout position and translation, so views
     * placed with setX and setY are handled. With left 50, translationX 10, width 60 and x=100, px
     * is 40, which is inside; scale is not taken into account.
     */
    protected boolean isTransformedTouchPointInView(float curPointX, float curPointY, View kidView) {
        boolean retval = false;
        final float px = curPointX + (-kidView.getLeft() - kidView.getTranslationX());
        final float py = curPointY + (-kidView.getTop() - kidView.getTranslationY());
        final int width = kidView.getRight() - kidView.getLeft();
        final int height = kidView.getBottom() - kidView.getTop();
        if (px >= 0 && py >= 0 && px < width && py < height) {
            retval = true;
        }
        return retval;
    }

    /**
     * Scales X and Y together over the same range so the view grows or shrinks about its pivot.
     */
    public Animator makeScaleAnimator(final View view, final float from, final float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{from, to});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{from, to});
        set.setDuration(duration);
        set.play(scaleXAnim).with(scaleYAnim);
        return set;
    }

    /**
     * Both end and cancel force the final alpha, so an interrupted fade still leaves the view at
     * its target value.
     */
    public static Animator makeAlphaAnimator(final View view, final float from, final float to, long duration) {
        Animator anim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{from, to});
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(to);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setAlpha(to);
            }
        });
        return anim;
    }

    /**
     * Empties the chip area and sets its words to null, which later makes onUpdateSelect treat the
     * next selection as a start.
     */
    @Override
    public void onClearFreeSelectView() {
        mBottomOption.removeAllViews();
        mBottomOption.setWords(null);
        mBottomOption.setVisibility(View.GONE);
        mBottomScrollView.setBackgroundResource(R.drawable.meaning_bg_shadow_bottom);
        mBottomSelectView.setVisibility(View.GONE);
        mTipsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickConfirm(String srcText) {
        onConfirmSelectedResult(srcText);
    }

    /**
     * Reports the row's words as a non-jump change and leaves the dialog open.
     */
    public void onConfirmSelectedResult(String srcText) {
        mInfo.mCurrSrcText = srcText;
        notifyTextChanged(mInfo.mCurrSrcText, false);
    }

    /**
     * Runs on the first show(), which onPostExecute calls only once candidates are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * An index of -1 on either side means the selection was cleared; otherwise the icon goes over
     * the lower index, so the direction of the drag does not matter.
     */
    @Override
    public void onFreeSelectViewSelectedChanged(int startIdx, int endIdx) {
        boolean isReset = (startIdx == -1 || endIdx == -1);
        if (isReset) {
            mBottomOption.initSelection(-1, false);
            hideDeleteViewIfNeed();
        } else {
            mBottomOption.removeCancelSelectCallBack();
            showDeleteView(startIdx > endIdx ? endIdx : startIdx);
        }
    }

    /**
     * Reports the new source text and closes the dialog.
     */
    @Override
    public void onSrcChanged(String srcText) {
        notifyTextChanged(srcText, false);
        dismiss();
    }

    /**
     * Drags the window with any touch that no child view consumes. Each move is clamped so the top
     * stays below mStatusHeight and the bottom above the dock line. With attrs.y=100, status 60,
     * mLastY 500 and y 400, y is adjusted to 460, so the window stops at 60.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                WindowManager.LayoutParams attrs = mWindow.getAttributes();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (mLastX != 0 && mLastY != 0) {
                    int offsetY;
                    if (attrs.y + y - mLastY < mStatusHeight) {
                        offsetY = mStatusHeight - attrs.y;
                        y = mLastY + offsetY;
                    }
                    if ((attrs.y + getHeight() + (y - mLastY) - mMarginBottom > mScreenHeight - mDockHeight)) {
                        // The raw y is adjusted rather than only the offset, so mLastY stays in
                        // step with the clamped position and the next move starts from there.
                        y = mScreenHeight - mDockHeight - getHeight() - attrs.y + mMarginBottom + mLastY;
                    }
                    offsetY = y - mLastY;
                    attrs.x += x - mLastX;
                    attrs.y += offsetY;
                    mWindow.setAttributes(attrs);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            }
        }
        // Consumes every event so the drag keeps getting MOVE and UP.
        return true;
    }

    @Override
    public void onTouchSelectStateChanged() {
        mBottomOption.setTouchSelectState();
    }

    /**
     * Compares mFrom with the new range to decide which characters to add or remove. For a forward
     * range starting at 2 and ending at 5 with mFrom 3 and no fresh start, characters 4 and 5 are
     * added to the end. When mFrom lies past the end, the excess tail chips are removed instead.
     */
    @Override
    public void onUpdateSelect(int selectStart, int selectEnd, int mFrom, DesCandidateContent view) {
        showFreeSelectViewIfNeed();
        String text = mBottomOption.getWords();
        // A fresh start means the range begins at mFrom and the bottom area is empty, or its
        // select point sits at the end of its text; the whole range is then copied rather than
        // only the part past mFrom.
        boolean isBegin = (selectStart == mFrom && (text == null || (text != null && text.length() == mBottomOption.mCurrSelectPoint)));
        if (selectStart <= selectEnd) {
            if (mFrom >= selectStart && mFrom <= selectEnd) {
                performAddChip(view, !isBegin ? mFrom + 1 : selectStart, selectEnd + 1, false);
            } else if (mFrom > selectEnd) {
                performRemoveChip(mFrom - selectEnd, false);
            } else {
                performRemoveChip(selectStart - mFrom, true);
                performAddChip(view, selectStart + 1, selectEnd + 1, false);
            }
        } else {
            if (mFrom <= selectStart && mFrom >= selectEnd) {
                performAddChip(view, selectEnd, isBegin ? selectStart + 1 : mFrom, true);
            } else if (mFrom > selectStart) {
                performRemoveChip(mFrom - selectStart, false);
                performAddChip(view, selectEnd, selectStart, true);
            } else {
                performRemoveChip(selectEnd - mFrom, true);
            }
        }
    }

    /**
     * Each call replaces mInfo and starts a new task; the window is positioned from x and y alone
     * because no anchor view is given.
     */
    public void showCandWindow(String originText, int x, int y, CandidateCallBack callBack, int showMode, int candNum) {
        mInfo = new CandidateInfo(null, originText, x, y, callBack, showMode, candNum);
        CandidateTask mTask = new CandidateTask();
        mTask.execute(new String[]{originText});
    }

    /**
     * Same as above, with caller candidates that are listed before any fetched ones.
     */
    public void showCandWindow(String originText, int x, int y, CandidateCallBack callBack, int showMode, int candNum, String[] usefulResult) {
        mInfo = new CandidateInfo(null, originText, x, y, callBack, showMode, candNum, usefulResult);
        CandidateTask mTask = new CandidateTask();
        mTask.execute(new String[]{originText});
    }

    /**
     * Anchors the window below closeView, with x and y used as offsets from the anchor's centre
     * and bottom.
     */
    public void showWindowAtLoc(String originText, View closeView, int x, int y, CandidateCallBack callBack, int showMode, int candNum) {
        mInfo = new CandidateInfo(closeView, originText, x, y, callBack, showMode, candNum);
        CandidateTask task = new CandidateTask();
        task.execute(new String[]{originText});
    }

    public void showWindowAtLoc(String originText, View closeView, int x, int y, CandidateCallBack callBack, int showMode, int candNum, String[] usefulResult) {
        mInfo = new CandidateInfo(closeView, originText, x, y, callBack, showMode, candNum, usefulResult);
        CandidateTask task = new CandidateTask();
        task.execute(new String[]{originText});
    }

    /**
     * Feeds one row per entry to the candidate list and remembers which form type the rows are
     * drawn with.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mContents;
        private int eachLineCount = 3;
        private DesCandidateContent.FormType mMode;
        public MyAdapter(Context context) {
            mContext = context;
        }

        /**
         * Mode 1 joins candidates three per row, each followed by '\r': seven candidates make
         * three rows, the last holding one. The form type then comes from the first candidate:
         * punctuation, a single character, or otherwise two words.
         */
        private void initData(String[] contents, int selectPerson) {
            if (selectPerson == 1) {
                // Group the candidates into rows of eachLineCount, separated by '\r'
                mContents = new String[(contents.length + eachLineCount - 1) / eachLineCount];
                for (int i = 0; i < contents.length; i++) {
                    if (mContents[i / eachLineCount] == null) {
                        mContents[i / eachLineCount] = "";
                    }
                    mContents[i / eachLineCount] += (contents[i] + '\r');
                }
                if (CandidateTextUtils.isAllPunctuation(contents[0])) {
                    mMode = DesCandidateContent.FormType.TYPE_PUNCTUATION;
                } else {
                    mMode = contents[0].length() == 1 ? DesCandidateContent.FormType.TYPE_SINGLE_WORD : DesCandidateContent.FormType.TYPE_TWO_WORDS;
                }
                return;
            }
            this.mContents = contents;
            mMode = DesCandidateContent.FormType.TYPE_NORMAL;
        }

        @Override
        public int getCount() {
            return mContents.length;
        }

        @Override
        public String getItem(int position) {
            return mContents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the holder, but the listener, words and click handler are set
         * again on every bind, so a reused row confirms its current content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.candidate_list_view_item, null);
                holder = new ViewHolder();
                holder.checkSelect = (ImageView) convertView
                        .findViewById(R.id.candidate_check_select);
                holder.candidateOption = (DesCandidateContent) convertView
                        .findViewById(R.id.candidate_option);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mMode == DesCandidateContent.FormType.TYPE_NORMAL) {
                convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.meaning_bg_shadow_mid : R.drawable.meaning_bg_shadow_mid_dark);
            } else {
                convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.meaning_word_bg_shadow_mid : R.drawable.meaning_word_bg_shadow_mid_dark);
            }
            holder.candidateOption.setOnSelectedChangedListener(CandidateDialog.this);
            holder.candidateOption.generateWords(getItem(position), mMode);
            // The check button appears only in normal mode, where each row holds one full
            // candidate.
            holder.checkSelect.setVisibility(mMode == DesCandidateContent.FormType.TYPE_NORMAL ? View.VISIBLE : View.GONE);
            holder.checkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmSelectedResult(holder.candidateOption.getWords());
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView checkSelect;
            DesCandidateContent candidateOption;
        }
    }

    /**
     * Holding for 200 ms opens the voice popup. A release or cancel before then drops the pending
     * show, and either way a hide plus stop runs 200 ms after release.
     */
    private class RecorderTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mToolsRecorder.setBackgroundResource(R.drawable.tools_chips_blue_pressde);
                    mToolsRecorder.postDelayed(showVoiceRecordRunable, 200);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mToolsRecorder.removeCallbacks(showVoiceRecordRunable);
                    mToolsRecorder.setBackgroundResource(R.drawable.tools_chips_blue_normal);
                    mToolsRecorder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideVoiceInputPopup();
                        }
                    }, 200);
                    break;
            }
            return true;
        }
    }

    /**
     * params[0] is the source text passed in by the show methods.
     */
    class CandidateTask extends AsyncTask<String, Integer, String[]> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(String... params) {
            return performDoInBackground(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * show() runs first because it triggers onCreate and init, which create the views and
         * window attributes that initDesContent and resetWindowLocation use.
         */
        @Override
        protected void onPostExecute(String[] results) {
            if (!isShowing()) {
                show();
            }
            initDesContent(results);
            resetWindowLocation();
        }

        @Override
        protected void onCancelled() {
        }
    }
}
