/*
 * Places a full-width shadow image directly above or below a host view by adding an ImageView to
 * the host's parent. The constructor reads the drawable and visibility from attributes, falling
 * back to subclass defaults, and registers a one-shot layout listener. That first layout runs
 * invalidateShadow and then the onShadowLayout hook. Afterwards only setShadowDrawable and
 * setShadowVisible re-run invalidateShadow, which creates, re-skins or removes the single shadow
 * view kept in mShadowView. Subclasses choose the side through getShadowOrientation.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import com.mitara.internal.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Adds a shadow ImageView next to a host view, inside the host's RelativeLayout or FrameLayout
 * parent, once the first layout pass is done. The OS copy of smartisan.widget.ShadowComponent,
 * for the mitara.widget bars, whose subclasses implement its package-private hooks.
 */
public abstract class ShadowComponent {
    /**
     * Return values for getShadowOrientation; any value other than ORIENTATION_ABOVE_HOST is
     * treated as below.
     */
    public static final int ORIENTATION_ABOVE_HOST = 1;
    public static final int ORIENTATION_BELOW_HOST = 2;

    private Context mContext;
    private View mHostView;
    /**
     * The one shadow view this component owns; it is null before the first visible layout and
     * after hiding, and is created at most once in between.
     */
    private ImageView mShadowView;
    private int mShadowDrawable;
    private boolean mShadowVisible;

    /**
     * getDefaultShadowRes and isShadowVisibleDefault are called from here while the subclass is
     * still being constructed, so their results must not depend on the subclass's own fields.
     */
    public ShadowComponent(View hostView, AttributeSet attrs, int defStyle) {
        this.mHostView = hostView;
        this.mContext = hostView.getContext();
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.SmartisanShadow,
                defStyle, 0);
        // Subclasses supply the defaults, which are used when the attributes are absent.
        if (ta != null) {
            mShadowDrawable = ta.getResourceId(R.styleable.SmartisanShadow_shadowDrawable,
                    getDefaultShadowRes());
            mShadowVisible = ta.getBoolean(R.styleable.SmartisanShadow_shadowVisible,
                    isShadowVisibleDefault());
            ta.recycle();
        }
        // Deferred until layout, because the parent and the host's position are only known then.
        hostView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The shadow is placed before the hook runs, so onShadowLayout sees getShadowView as
            // it stands after the first placement: null if the shadow is hidden or the host has no
            // parent.
            invalidateShadow();
            // One-shot: it is removed after the first callback; later updates come from the
            // setters.
            mHostView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            onShadowLayout();
        }
    };

    public static class IllegalParentException extends RuntimeException {
        public IllegalParentException(String message) {
            super(message);
        }
    }

    /**
     * Brings the shadow in line with mShadowVisible and mShadowDrawable. With no parent nothing
     * happens. When visible, the view is created and added once, or else only re-skinned. When
     * hidden, the view is removed and forgotten.
     */
    private void invalidateShadow() {
        ViewParent parent = mHostView.getParent();
        if (parent == null) {
            return;
        }
        if (mShadowVisible) {
            if (parent instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) parent;
                if (mShadowView == null) {
                    mShadowView = new ImageView(mContext);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (getShadowOrientation() == ORIENTATION_ABOVE_HOST) {
                        // With a host id, the shadow is placed by a relative rule; otherwise
                        // margins are computed from the current positions and will not follow
                        // later moves.
                        if (mHostView.getId() > 0) {
                            lp.addRule(RelativeLayout.ABOVE, mHostView.getId());
                        } else {
                            // Example: parent height 1000 and host top 800 gives a bottom margin
                            // of 200, so the shadow's bottom edge sits on the host's top.
                            lp.bottomMargin = relativeLayout.getHeight() - mHostView.getTop();
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    } else {
                        // Below the host, the BELOW rule follows the host when it has an id.
                        // Without an id, the top margin equals the host's bottom: a host bottom of
                        // 120 puts the shadow's top 120px down, measured from the parent's top
                        // because no alignment rule is added.
                        if (mHostView.getId() > 0) {
                            lp.addRule(RelativeLayout.BELOW, mHostView.getId());
                        } else {
                            lp.topMargin = mHostView.getBottom();
                        }
                    }
                    // Updates only the drawable on an existing shadow view; its position is left
                    // as first computed.
                    mShadowView.setBackgroundResource(mShadowDrawable);
                    // addView makes the parent lay out again, but this component's listener is
                    // removed in the same callback, so that pass does not re-run invalidateShadow.
                    relativeLayout.addView(mShadowView, lp);
                } else {
                    mShadowView.setBackgroundResource(mShadowDrawable);
                }
            } else if (parent instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) parent;
                if (mShadowView == null) {
                    mShadowView = new ImageView(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // FrameLayout has no relative rules, so margins are used even when the host
                    // has an id. Above uses a bottom margin with BOTTOM gravity. Below uses the
                    // host's bottom as the top margin under the default top gravity.
                    if (getShadowOrientation() == ORIENTATION_ABOVE_HOST) {
                        lp.bottomMargin = frameLayout.getHeight() - mHostView.getTop();
                        lp.gravity = Gravity.BOTTOM;
                    } else {
                        lp.topMargin = mHostView.getBottom();
                    }
                    mShadowView.setBackgroundResource(mShadowDrawable);
                    frameLayout.addView(mShadowView, lp);
                } else {
                    mShadowView.setBackgroundResource(mShadowDrawable);
                }
            } else {
                // Thrown only when the shadow is visible; hiding the shadow with any parent just
                // removes the view.
                throw new IllegalParentException(
                        "parent must be RelativeLayout or FrameLayout if you want to show shadow");
            }
        } else {
            // Assumes the parent is a ViewGroup.
            ViewGroup parentView = (ViewGroup) parent;
            if (mShadowView != null) {
                parentView.removeView(mShadowView);
            }
            // Clearing the reference means the next visible call builds a new view with a newly
            // computed position.
            mShadowView = null;
        }
    }

    /**
     * Being package-private and abstract, this limits concrete subclasses to the mitara.widget
     * package.
     */
    abstract int getDefaultShadowRes();

    /**
     * Read only when the shadow view is first created, so a different answer later cannot move an
     * existing shadow.
     */
    protected int getShadowOrientation() {
        return ORIENTATION_BELOW_HOST;
    }

    /**
     * Null until a layout or setter shows the shadow, and null again after it is hidden.
     */
    public ImageView getShadowView() {
        return mShadowView;
    }

    abstract boolean isShadowVisibleDefault();

    /**
     * Runs once, after the first layout callback has placed or skipped the shadow; the default
     * does nothing.
     */
    protected void onShadowLayout() {

    }

    /**
     * While the shadow is hidden, a new id is only stored; it is applied when
     * setShadowVisible(true) next builds the view.
     */
    public void setShadowDrawable(int shadowDrawable) {
        // Unchanged values are ignored; a change is redrawn at once only while the shadow is
        // visible.
        if (shadowDrawable != mShadowDrawable) {
            mShadowDrawable = shadowDrawable;
            if (mShadowVisible) {
                invalidateShadow();
            }
        }
    }

    /**
     * Takes effect right away if the host is attached; with no parent it does nothing until called
     * again.
     */
    public void setShadowVisible(boolean shadowVisible) {
        // invalidateShadow runs only on an actual change; showing the shadow under an unsupported
        // parent throws IllegalParentException from this call.
        if (mShadowVisible != shadowVisible) {
            mShadowVisible = shadowVisible;
            invalidateShadow();
        }
    }
}
