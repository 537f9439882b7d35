/*
 * Base view for one item of a mixed note view, holding the item's AttInfo and rebinding when it
 * changes. setAttInfo rebinds at once with needSetData true, while change notifications coalesce
 * into one main-thread post that rebinds with false; subclasses do the binding in reBindView.
 * requestEditMode sets the info to edit mode and asks the nearest NotesMixedView ancestor to put
 * this child in edit mode.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.mitara.notes.utils.ReflectionUtils;
import com.mitara.notes.widget.notespic.NotesMixedView;

import java.lang.reflect.Method;

import unnamed.AttInfo;

public class NotesMixedViewItem extends RelativeLayout {

    private AttInfo mAttInfo;

    protected String mHighlightText = "";

    private AttInfo.Listener mDataObserver;

    private Handler mHandler;

    /**
     * True while a refresh is posted and not yet run, so a burst of change notifications yields
     * one rebind.
     */
    private boolean mRefreshScheduled;

    final RefreshRunnable mRefreshRunnable = new RefreshRunnable();

    public NotesMixedViewItem(Context context) {
        super(context);
        initView(context);
    }

    public NotesMixedViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotesMixedViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mHandler = new Handler(context.getMainLooper());
        mDataObserver = new AttInfo.Listener() {
            @Override
            public void onChanged() {
                requestRefresh();
            }
        };
    }

    final class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before rebinding so a change fired during the rebind can post a fresh
            // refresh.
            mRefreshScheduled = false;
            // While detached the rebind is skipped, and this class does not post it again.
            if (isAttachedToWindow() && !isTemporarilyDetachedInner()) {
                reBindView(mAttInfo, false);
            }
        }
    }

    private void requestRefresh() {
        if (!mRefreshScheduled) {
            mRefreshScheduled = true;
            mHandler.post(mRefreshRunnable);
        }
    }

    protected void reBindView(AttInfo info, boolean needSetData) {
    }

    public void reset() {

    }

    protected boolean inEditMode() {
        AttInfo info = getAttInfo();
        return (info != null && info.getViewMode() == AttInfo.ViewMode.EDIT) ? true : false;
    }

    protected boolean inPreviewMode() {
        AttInfo info = getAttInfo();
        // Unlike inEditMode, a null info counts as preview mode here.
        return info == null || info.getViewMode() == AttInfo.ViewMode.PREVIEW;
    }

    public int getContentHeight() {
        return getHeight();
    }

    public void setAttInfo(AttInfo info) {
        // Moves the observer from the old info to the new one so the previous item's changes stop
        // refreshing this view; a null info still triggers a rebind.
        if (mAttInfo != null) {
            mAttInfo.removeListener(mDataObserver);
        }
        mAttInfo = info;
        if (mAttInfo != null) {
            mAttInfo.addListener(mDataObserver);
        }
        reBindView(mAttInfo, true);
    }

    public AttInfo getAttInfo() {
        return mAttInfo;
    }

    public void setHighlightText(String highLightText) {
        mHighlightText = highLightText;
    }

    public void addInputFilter(InputFilter fitler) {
    }

    public void removeInputFilter(InputFilter filter) {
    }

    protected boolean isTemporarilyDetachedInner() {
        // Calls View.isTemporarilyDetached through reflection, and any failure, including a
        // missing method, is read as not detached.
        try {
            Class r = ReflectionUtils.forName("android.view.View");
            Method m = ReflectionUtils.getAccessibleMethod(r, "isTemporarilyDetached");
            Object ret = ReflectionUtils.invoke(m, this);
            return (Boolean) ret;
        } catch (Exception e) {
            return false;
        }
    }

    protected void requestEditMode() {
        AttInfo info = mAttInfo;
        if (info == null) {
            return;
        }
        info.setViewMode(AttInfo.ViewMode.EDIT);

        ViewParent parent = getParent();
        // Climbs past intermediate parents to the nearest NotesMixedView; if there is none, the
        // info stays in edit mode but no container is told.
        while (parent != null && !(parent instanceof NotesMixedView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((NotesMixedView) parent).requestChildEditMode(this);
        }
    }
}
