/*
 * Drives a dialog that shows two lists in one panel: a combined first-level list and a single
 * second-level list, which it switches between with paired slide animations.
 * initBottomFolderListDialog builds the dialog, inflates the content view, picks adapters,
 * forwards clicks, caps the panel height and sets up the title bar; the mode flag and any custom
 * adapters set before that call decide what it builds. After that, enterSingleList and
 * enterCombinedList swap which list is visible. The public listener setters only store callbacks,
 * which the anonymous view and dialog listeners read when an event fires. In single-only mode the
 * combined list and the animations are never created, and every method that touches them returns
 * early.
 */
package mitara.widget;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.PcModeHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;

import mitara.api.TextViewSmt;

/**
 * 两级列表展示的控制辅助类
 */
public class BHM {
    private static final String TAG = BHM.class.getSimpleName();

    /**
     * Created by initBottomFolderListDialog; dismissBHM, showBHM and setDialogListener use it
     * without a null check, so they need that call first.
     */
    private BHMDialog mDialog;
    private String mTitle;
    /**
     * Kept from mDialog.getWindow(), which may return null; in that case gravity and window
     * animation are left as the theme sets them.
     */
    private Window mWindow;

    private ListView mSingleListView;
    private ListView mCombinedListView;
    private BHMContentLayout mContentLayout;
    /**
     * Found in onViewCreated, so it is null until initBottomFolderListDialog has run; setTitle
     * checks for null, and the other title-bar methods assume it is set.
     */
    private MenuDialogTitleBar titleBar;

    /**
     * Loaded only outside single-only mode. Only the two out-animations have listeners, and their
     * end callbacks set the final visibility of both lists.
     */
    private Animation mSlideInFromRight;
    private Animation mSlideInFromLeft;
    private Animation mSlideOutToLeft;
    private Animation mSlideOutToRight;

    /**
     * Item lists used to build default adapters when no custom adapter is set; setData replaces
     * them.
     */
    private List<BHMDrawerItem> mCombinedItems;
    private List<BHMDrawerItem> mSingleItems;
    private BHMListAdapter mSingleAdapter;
    private BHMListAdapter mCombinedAdapter;
    private OnBHMListItemClickListener mSingleListItemClickListener;
    private OnBHMListItemClickListener mCombinedListItemClickListener;
    private OnTitleButtonClickListener mRightLitener;
    private OnTitleButtonClickListener mLeftLitener;
    private BHMDialogListener mDialogListener;
    /**
     * A custom adapter takes priority over one built from an item list, both at init and in
     * setData.
     */
    private BHMListAdapter mCustomSingleAdapter;
    private BHMListAdapter mCustomCombinedAdapter;
    // 只显示单级列表，不进行泪飞动画
    private boolean isSingleOnly;
    /**
     * Root view inflated at init; enterSingleList pins its layout height before switching lists.
     */
    private View dialogContentView;

    /**
     * A true return from onBackPressed keeps the key from closing the dialog (see BHMDialog);
     * onDialogShow and onDialogDismiss are each followed by onDialogStatueChanged.
     */
    public interface BHMDialogListener {
        boolean onBackPressed();
        void onDialogDismiss();
        void onDialogShow();
        // The common operation when shown and dismissed
        void onDialogStatueChanged();
    }

    /**
     * Arguments come straight from the ListView, so position counts the non-selectable header row
     * added at init: the first real item arrives as position 1.
     */
    public interface OnBHMListItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnTitleButtonClickListener {
        void onClick(View v);
    }

    /**
     * Dialog that first offers the back key to mDialogListener. A true return consumes the key.
     * With no listener set, the back key closes the dialog as usual.
     */
    private class BHMDialog extends Dialog {

        public BHMDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onBackPressed() {
            if (mDialogListener == null || !mDialogListener.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * getRealSize gives the full display size, including areas covered by system bars, not just
     * the app window.
     */
    private Point getScreenSize(Context context) {
        Point outSize;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);
        return outSize;
    }

    /**
     * Forward switch: combined slides out to the left while single slides in from the right. Back
     * switch: combined slides in from the left while single slides out to the right. Each listener
     * makes both lists visible at start so both can be seen moving, and at end hides the one that
     * left.
     */
    private void initAnim(Context context) {

        mSlideInFromRight = AnimationUtils.loadAnimation(context,
                R.anim.bhm_slide_in_from_right);

        mSlideOutToLeft = AnimationUtils.loadAnimation(context,
                R.anim.bhm_slide_out_to_left);
        mSlideOutToLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mCombinedListView.setVisibility(View.VISIBLE);
                mSingleListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSingleList();
            }
        });

        mSlideInFromLeft = AnimationUtils.loadAnimation(context,
                R.anim.bhm_slide_in_from_left);

        mSlideOutToRight = AnimationUtils.loadAnimation(context,
                R.anim.bhm_slide_out_to_right);

        mSlideOutToRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Scrolls the single list back to its first row as it leaves, so the next time it
                // is entered it starts at the top.
                mSingleListView.setSelection(0);
                mCombinedListView.setVisibility(View.VISIBLE);
                mSingleListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCombinedList();
            }
        });

    }

    /**
     * Must run after setContentView, because it looks up the title bar inside the inflated view.
     * The left (back) button is styled and wired only in two-list mode. Both buttons call
     * whichever listener is stored at click time, so the button-listener setters work before or
     * after init.
     */
    private void onViewCreated(View view) {
        titleBar = (MenuDialogTitleBar) view
                .findViewById(R.id.menu_dialog_title_bar);

        if (!isSingleOnly) {
            titleBar.getLeftButton().setBackgroundResource(mitara.R.drawable.selector_small_btn_back);
            titleBar.setLeftButtonText(view.getResources().getString(R.string.bhm_title_bar_left_btn));
            titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftLitener != null) {
                        mLeftLitener.onClick(v);
                    }
                }
            });
        }
        titleBar.setTitleSingleLine(true);
        titleBar.setRightButtonText(view.getResources().getString(R.string.bhm_title_bar_right_btn));
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightLitener != null) {
                    mRightLitener.onClick(v);
                }
            }
        });
    }

    /**
     * Reads resId as a pixel dimension and passes it to TextViewSmt as the maximum text size; the
     * cast means tv must be a TextView.
     */
    private static void setMaxTextSize(View tv, int resId) {
        int maxTextSize = tv.getResources().getDimensionPixelOffset(resId);
        TextViewSmt.getInstance().setMaxTextSize((TextView) tv, maxTextSize);
    }

    public void dismissBHM() {
        mDialog.dismiss();
    }

    /**
     * Does nothing in single-only mode. Hides the back button and re-applies mTitle, the last
     * title passed to setTitle, then either runs the back animation pair or switches visibility at
     * once.
     */
    public void enterCombinedList(boolean animate) {
        if (isSingleOnly) {
            return;
        }
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        setTitle(mTitle);
        if (animate) {
            mCombinedListView.startAnimation(mSlideInFromLeft);
            mSingleListView.startAnimation(mSlideOutToRight);
        } else {
            showCombinedList();
        }
    }

    /**
     * @param title 二级列表的标题
     * @param animate 是否使用切换动画
     * @param isOneLevelMenu 是否为一级菜单，是则不显示左侧按钮
     */
    public void enterSingleList(String title, boolean animate,boolean isOneLevelMenu) {
        // Works only if a single-list adapter exists, from a custom adapter or a non-empty item
        // list; otherwise it just logs a warning. With isOneLevelMenu, or in single-only mode, the
        // single list is shown directly, with no back button and no animation.
        if (mSingleAdapter != null) {
            android.view.ViewGroup.LayoutParams lp = dialogContentView
                    .getLayoutParams();
            // Sets the content view's layout height to its current pixel height, editing the
            // params object in place, so the panel keeps its height instead of being measured
            // again for the new list's rows.
            lp.height = dialogContentView.getHeight();
            setTitle(title);
            if (isSingleOnly || isOneLevelMenu) {
                titleBar.setLeftButtonVisibility(View.INVISIBLE);
                showSingleList();
            } else {
                titleBar.setLeftButtonVisibility(View.VISIBLE);
                if (animate) {
                    mCombinedListView.startAnimation(mSlideOutToLeft);
                    mSingleListView.startAnimation(mSlideInFromRight);
                } else {
                    showSingleList();
                }
            }
        } else {
            Log.w(TAG, "mSingleAdapter is null, can not enter single list.");
        }
    }

    public ListView getCombinedListView() {
        return mCombinedListView;
    }

    public BHMDialog getDialog() {
        return mDialog;
    }

    public Window getDialogWindow() {
        return mWindow;
    }

    public ListView getSingleListView() {
        return mSingleListView;
    }

    public int getTitleBarTopShadowHeight(){
        return  titleBar.getTopShadowHeight();
    }

    /**
     * Builds the dialog with no item lists, so data must come from custom adapters or from a later
     * setData.
     */
    public void initBottomFolderListDialog(Context context) {
        initBottomFolderListDialog(context, null, null);
    }

    /**
     * Call setSingleOnlyMode and any setCustom*Adapter before this, since it reads them to decide
     * what to inflate and which adapters to use.
     */
    public void initBottomFolderListDialog(Context context,
            ArrayList<BHMDrawerItem> combinedItems,
            ArrayList<BHMDrawerItem> singleItems) {
        mCombinedItems = combinedItems;
        mSingleItems = singleItems;
        mDialog = new BHMDialog(context, R.style.BHMDialog);
        mWindow = mDialog.getWindow();
        // Centered with no window animation on a display that PcModeHelper reports; otherwise
        // bottom-anchored with the BHM slide animation.
        if (mWindow != null) {
            // When PcModeHelper.isPcDisplayId() returns true for the current display id, the dialog is
            // centered with no window animation. Otherwise it sits at the bottom with the BHM
            // window animation.
            if (PcModeHelper.isPcDisplayId(context.getDisplayId())) {
                mWindow.setGravity(Gravity.CENTER);
            } else {
                mWindow.setGravity(Gravity.BOTTOM);
                mWindow.setWindowAnimations(R.style.BHMWindowAnim);
            }
        }

        // The cast requires context to be an Activity; its layout inflater builds the content and
        // header views.
        Activity activity = (Activity) context;
        dialogContentView = activity.getLayoutInflater().inflate(
                R.layout.bhm_content_layout, null);
        ViewStub viewStub = null;
        mSingleListView = (ListView) dialogContentView
                .findViewById(R.id.single_list_view);
        mSingleListView.setSelector(android.R.color.transparent);
        mSingleListView.setDividerHeight(0);
        // 为单级列表添加headerview
        View singleHeader = activity.getLayoutInflater().inflate(
                R.layout.bhm_list_header_separator, mSingleListView, false);
        // The header is added before setAdapter and marked not selectable, so tapping it does
        // nothing but it still takes list position 0.
        mSingleListView.addHeaderView(singleHeader, null, false);

        // showSingleList returns before it touches the combined list, which is never created in
        // this mode.
        if (isSingleOnly) {
            // 只有单级列表的模式，显示单级列表界面
            showSingleList();
        }

        // 优先使用自定义adapter
        if (null != mCustomSingleAdapter) {
            mSingleAdapter = mCustomSingleAdapter;
        } else if (null != mSingleItems && mSingleItems.size() > 0) {
            // A null or empty list leaves mSingleAdapter null, so the list has no adapter and
            // enterSingleList refuses to switch.
            mSingleAdapter = new BHMListAdapter(mSingleItems);
        }

        if (null != mSingleAdapter) {
            mSingleListView.setAdapter(mSingleAdapter);
        }
        // The stored listener is read at click time, so setOnSingleListItemClickListener works
        // before or after init.
        mSingleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mSingleListItemClickListener != null) {
                    mSingleListItemClickListener.onItemClick(parent, view,
                            position, id);
                }
            }
        });

        if (!isSingleOnly) {
            viewStub = (ViewStub) dialogContentView
                    .findViewById(R.id.combined_list_view_view_stub);
            // findViewById no longer finds a stub once it has been inflated, because inflating
            // replaces it; the null check skips inflating again.
            if (viewStub != null) {
                viewStub.inflate();
            }
            mCombinedListView = (ListView) dialogContentView
                    .findViewById(R.id.combined_list_view);
            mCombinedListView.setSelector(android.R.color.transparent);
            mCombinedListView.setDividerHeight(0);
            // 为双级列表添加headerview
            View combinedHeader = activity.getLayoutInflater().inflate(
                    R.layout.bhm_list_header_separator, mCombinedListView,
                    false);
            mCombinedListView.addHeaderView(combinedHeader, null, false);

            // 优先使用自定义adapter
            if (null != mCustomCombinedAdapter) {
                mCombinedAdapter = mCustomCombinedAdapter;
            } else if (null != mCombinedItems && mCombinedItems.size() > 0) {
                // As with the single list, a null or empty list leaves the combined list without
                // an adapter.
                mCombinedAdapter = new BHMListAdapter(mCombinedItems);
            }

            if (null != mCombinedAdapter) {
                mCombinedListView.setAdapter(mCombinedAdapter);
            }

            mCombinedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (mCombinedListItemClickListener != null) {
                        mCombinedListItemClickListener.onItemClick(parent,
                                view, position, id);
                    }
                }
            });
        }
        // The real screen size sets the dialog width and caps the panel at two thirds of the
        // height, e.g. a 2400 px tall screen gives a 1600 px cap (integer division).
        final Point outSize = getScreenSize(context);

        final int screenWidth = outSize.x;
        final int screenHeight = outSize.y;

        mContentLayout = (BHMContentLayout) dialogContentView
                .findViewById(R.id.bhm_content_layout);
        mContentLayout.setMaxHeight(screenHeight * 2 / 3);

        mDialog.setContentView(dialogContentView, new ViewGroup.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        onViewCreated(dialogContentView);

        // Animations exist only in two-list mode; the enter methods never start them when
        // isSingleOnly is set.
        if (!isSingleOnly) {
            initAnim(context);
        }
    }

    public boolean isBHMShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Ignored before init, and the value is not kept for a dialog built later.
     */
    public void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /**
     * 设置装载一级列表的自定义adapter
     * @param combinedAdapter 自定义adapter
     */
    public void setCustomCombinedAdapter(BHMListAdapter combinedAdapter) {
        // Takes effect on the list at once if it exists; before init, it is stored and used by
        // initBottomFolderListDialog instead of building one from items.
        mCustomCombinedAdapter = combinedAdapter;
        mCombinedAdapter = mCustomCombinedAdapter;
        if (mCombinedListView != null) {
            mCombinedListView.setAdapter(mCustomCombinedAdapter);
        }
    }

    /**
     * 设置装载二级列表的自定义adapter
     * @param singleAdapter 自定义adapter
     */
    public void setCustomSingleAdapter(BHMListAdapter singleAdapter) {
        mCustomSingleAdapter = singleAdapter;
        // Also makes enterSingleList accept the switch, since it only checks mSingleAdapter.
        mSingleAdapter = mCustomSingleAdapter;
        if (mSingleListView != null) {
            mSingleListView.setAdapter(mCustomSingleAdapter);
        }
    }

    /**
     * Rebuilds the default adapters from the new lists. Custom adapters are only notified.
     */
    public void setData(ArrayList<BHMDrawerItem> combinedItems,
            ArrayList<BHMDrawerItem> singleItems) {
        // The combined part is skipped in single-only mode, where that list does not exist. In
        // both parts the list views are used directly, so call this after init.
        if (!isSingleOnly) {
            mCombinedItems = combinedItems;
            if (null == mCustomCombinedAdapter) {
                mCombinedAdapter = new BHMListAdapter(mCombinedItems);
                mCombinedListView.setAdapter(mCombinedAdapter);
            }
            mCombinedAdapter.notifyDataSetChanged();
        }
        mSingleItems = singleItems;
        if (null == mCustomSingleAdapter) {
            mSingleAdapter = new BHMListAdapter(mSingleItems);
            mSingleListView.setAdapter(mSingleAdapter);
        }
        mSingleAdapter.notifyDataSetChanged();
    }

    /**
     * 监听BHM的Dialog，会在Dialog的show()与dismiss()时做出回调
     * @param listener {@link BHMDialogListener}
     */
    public void setDialogListener(BHMDialogListener listener) {
        // A null listener is ignored, so this cannot clear an existing one. mDialog must exist, so
        // call after init; each call replaces the dialog's show and dismiss listeners.
        if (listener == null) {
            return;
        }
        mDialogListener = listener;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dialog dismiss时的相关操作
                if (mDialogListener != null) {
                    mDialogListener.onDialogDismiss();
                    mDialogListener.onDialogStatueChanged();
                }
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Dialog show()时的相关操作
                if (mDialogListener != null) {
                    mDialogListener.onDialogShow();
                    mDialogListener.onDialogStatueChanged();
                }
            }
        });
    }

    /**
     * 设置标题左侧按钮名称，一级列表不显示此按钮
     * @param text 左侧按钮名称
     */
    public void setLeftButtonText(String text) {
        titleBar.setLeftButtonText(text);
    }

    /**
     * 设置BHM中装载二、一级列表的contenview的最大高度
     * @param height 最大高度的像素值
     */
    public void setMaxHeight(int height) {
        // Replaces the two-thirds cap set at init; 0 removes the cap (see BHMContentLayout). It
        // has no effect before init, when mContentLayout is still null.
        if (mContentLayout != null) {
            mContentLayout.setMaxHeight(height);
        }
    }

    public void setOnCombinedListItemClickListener(
            OnBHMListItemClickListener listener) {
        mCombinedListItemClickListener = listener;
    }

    /**
     * 设置标题左侧按钮的点击事件，一级列表不显示此按钮
     * @param listener 按钮点击事件回调
     */
    public void setOnLeftButtonClickListener(OnTitleButtonClickListener listener) {
        mLeftLitener = listener;
    }

    /**
     * 设置标题右侧按钮的点击事件
     * @param listener 按钮点击事件回调
     */
    public void setOnRightButtonClickListener(OnTitleButtonClickListener listener) {
        mRightLitener = listener;
    }

    public void setOnSingleListItemClickListener(
            OnBHMListItemClickListener listener) {
        mSingleListItemClickListener = listener;
    }

    /**
     * 设置标题右侧按钮名称
     * @param text 右侧按钮名称
     */
    public void setRightButtonText(String text) {
        titleBar.setRightButtonText(text);
    }

    public void setSingleOnlyMode(boolean singleOnly) {
        // Read by initBottomFolderListDialog and by the switch methods; set it before init, or the
        // views built will not match the mode.
        isSingleOnly = singleOnly;
    }

    /**
     * 设置BHM的标题名称
     * @param title 标题名称
     */
    public void setTitle(String title) {
        // mTitle is stored even before the title bar exists, and enterCombinedList re-applies it.
        mTitle = title;
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * 设置Title顶部阴影是否可见
     * @param visible 是否可见
     */
    public void setTitleBarTopShadowVisibility(boolean visible) {
        titleBar.showTopShadow(visible);
    }

    public void showBHM() {
        mDialog.show();
    }

    public void showCombinedList() {
        if (isSingleOnly) {
            return;
        }
        // In two-list mode exactly one list stays visible after a switch; the animation listeners
        // show both only while they slide.
        mSingleListView.setVisibility(View.GONE);
        mCombinedListView.setVisibility(View.VISIBLE);
    }

    public void showSingleList() {
        // The single list is made visible before the mode check, so single-only mode, where the
        // combined list is null, can stop here.
        mSingleListView.setVisibility(View.VISIBLE);
        if (isSingleOnly) {
            return;
        }
        mCombinedListView.setVisibility(View.GONE);
    }
}
