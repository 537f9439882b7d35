/*
 * Variant popup with its own layout and size resources and no pulse: showAt only positions and
 * shows the window, and dismiss and dismissPopup close it at once through realDismiss.
 * endAndDismiss does nothing, and getWaveView returns the layout's wave view.
 */
package android.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class VoicePopView extends VoiceInputPopView {
    public VoicePopView(Context c) {
        super(c);
    }

    @Override
    protected void initViews() {
        contentView = inflater.inflate(17367288, null);
        contentView.setTag("smt_voice_popup");
        setFocusable(false);
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        setClippingEnabled(false);
        setAttachedInDecor(false);
    }

    @Override
    public void showAt(View parentV, int[] loc) {
        loc[0] = loc[0] - (width / 2);
        // Centred horizontally but raised by 80% of its height: with height 100 and a loc y of
        // 500, the top edge lands at 420.
        loc[1] = (int) (((double) loc[1]) - (((double) height) * 0.8d));
        if (!isShowing()) {
            showAtLocation(parentV, Gravity.NO_GRAVITY, loc[0], loc[1]);
        }
    }

    @Override
    protected int resolveHeight() {
        if (height <= 0) {
            height = context.getResources().getDimensionPixelSize(17105334);
        }
        return height;
    }

    @Override
    protected int resolveWidth() {
        if (width <= 0) {
            width = context.getResources().getDimensionPixelSize(17105335);
        }
        return width;
    }

    @Override
    public SmtWaveView getWaveView() {
        if (contentView != null) {
            SmtWaveView view = (SmtWaveView) contentView.findViewById(16909308);
            // The wave view is configured again on every call, with a dimension resource and 1.
            view.configure(context.getResources().getDimensionPixelSize(17105298), 1);
            return view;
        }
        return null;
    }

    @Override
    public void dismissPopup(boolean immediate) {
        realDismiss();
    }

    @Override
    public void dismiss() {
        realDismiss();
    }

    @Override
    public void endAndDismiss(boolean expand) {
    }
}
