/*
 * Shows a full-screen guide overlay: a translucent dim layer with the inflated guide body and
 * close button drawn over it. Closing starts either from the close button or from a
 * close-system-dialogs broadcast. Both routes end in the inner controller's close(), which runs at
 * most once, unregisters the receiver and animates the three views. It then removes this view
 * through the context's WindowManager after the longest animation, so the view expects to have
 * been added there.
 */
package mitara.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mitara.internal.R;

public class TwistGuideView extends FrameLayout {
    private View mDimLayer;
    private View mGuideBody;
    private View mCloseBtn;
    private TwistGuideAnimController mAnimController = new TwistGuideAnimController();
    /**
     * True from registration in the constructor until the first unregister, so the receiver is
     * never unregistered twice, which would throw.
     */
    private boolean mReceiverRegistered;
    /**
     * Set by the first close(), so a later click or broadcast does not restart the animations or
     * schedule a second removal.
     */
    private boolean mClosing;

    public TwistGuideView(Context context) {
        super(context);
        initLayout();
        // Registered here and unregistered once, when the guide starts closing by either path.
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mReceiverRegistered = true;
    }

    /**
     * Clears the flag before unregistering, so the broadcast path and close() can both call this
     * safely.
     */
    private void unregisterReceiverIfNeeded() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * The dim layer is added first so it sits behind the inflated guide content, which is attached
     * directly to this FrameLayout.
     */
    private void initLayout() {
        View dimLayer = new View(this.getContext());
        this.mDimLayer = dimLayer;
        // The top byte 0x98 is the alpha, about 60% opaque black.
        dimLayer.setBackgroundColor(0x98000000);
        this.mDimLayer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.addView(this.mDimLayer);

        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.twist_guide_view, this);
        this.mCloseBtn = this.findViewById(R.id.btn_close);
        this.mCloseBtn.setOnClickListener(mListener);
        this.mCloseBtn.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.mGuideBody = this.findViewById(R.id.twist_guid_body);
        this.mGuideBody.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the old children so initLayout does not stack a second copy; the receiver is
        // untouched because it belongs to the view, not its children.
        this.removeAllViews();
        this.initLayout();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters at once, then defers close() through the view's message queue; the
            // second unregister inside close() is then a no-op.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                TwistGuideView.this.unregisterReceiverIfNeeded();
                TwistGuideView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        TwistGuideView.this.mAnimController.close();
                    }
                });
            }
        }
    };

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TwistGuideView.this.mAnimController.close();
        }
    };

    /**
     * Drives the closing sequence; the mClosing check makes repeated calls return without doing
     * anything.
     */
    private class TwistGuideAnimController {
        public void close() {
            if (TwistGuideView.this.mClosing) {
                return;
            }
            TwistGuideView.this.mClosing = true;
            TwistGuideView.this.unregisterReceiverIfNeeded();
            AnimationSet slideAnimationSet = (AnimationSet)AnimationUtils.loadAnimation(TwistGuideView.this.getContext(), R.anim.shrink_to_right_top);
            TwistGuideView.this.mGuideBody.startAnimation(slideAnimationSet);
            long slideDuration = slideAnimationSet.getDuration();

            AnimationSet rotationAnimationSet = (AnimationSet)AnimationUtils.loadAnimation(TwistGuideView.this.getContext(), R.anim.rotate);
            TwistGuideView.this.mCloseBtn.startAnimation(rotationAnimationSet);
            long rotationDuration = rotationAnimationSet.getDuration();
            // Keeps the running maximum. For example, a 300 ms slide and a 400 ms rotation give
            // 400, and a 250 ms fade then leaves 400, so removal waits for the rotation.
            slideDuration = rotationDuration > slideDuration ? rotationDuration : slideDuration;

            // The fade is loaded from mitara.R, while the other two animations come from the
            // internal R.
            AnimationSet fadeAnimationSet = (AnimationSet)AnimationUtils.loadAnimation(TwistGuideView.this.getContext(), mitara.R.anim.fade_out);
            TwistGuideView.this.mDimLayer.startAnimation(fadeAnimationSet);
            long fadeDuration = fadeAnimationSet.getDuration();
            slideDuration = fadeDuration > slideDuration ? fadeDuration : slideDuration;

            // Remove the view once the longest of the three animations has finished
            TwistGuideView.this.postDelayed(mRemoveViewRunnable, slideDuration);
        }

        /**
         * Posted once by close() with the longest duration as its delay.
         */
        private Runnable mRemoveViewRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("YYLI", "remove view");
                WindowManager wm = (WindowManager) TwistGuideView.this.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(TwistGuideView.this);
            }
        };

        Animation.AnimationListener mListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("YYLI", "onAnimationRepeated");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("YYLI", "onAnimationEnded");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("YYLI", "onAnimationRepeated");
            }
        };
    }
}
