/*
 * Builds a popup window from a shared frame layout whose ViewStub is filled with a layout the
 * subclass supplies. Callers can place the frame's arrow at the center, left or right of its
 * parent. The constructor inflates everything and centers the arrow. It also makes the window
 * focusable, closable by touches outside it, and sized as given.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mitara.notes.base.R;

/**
 * An abstract popup window.
 */
public abstract class NotesPopupWindow  extends PopupWindow {
    protected Context context;
    private View arrowView;
    private int arrowOffset;

    public enum ArrowPosition {CENTER, LEFT, RIGHT}

    public NotesPopupWindow(Context context, int width, int height) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View popup = inflater.inflate(R.layout.layout_notes_popup, null);
        setContentView(popup);

        ViewStub stub = popup.findViewById(R.id.content_stub);
        // getContentLayoutId runs inside the constructor, before any subclass field initializers
        // have run, so implementations must not depend on their own fields.
        stub.setLayoutResource(getContentLayoutId());
        stub.inflate();

        arrowView = popup.findViewById(R.id.arrow);
        arrowOffset = context.getResources().getDimensionPixelSize(R.dimen.folder_popup_window_pos_in_list);

        // Center arrow along horizontal axis in parent by default
        setArrowPosition(ArrowPosition.CENTER);

        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        // A ColorDrawable created with no color is transparent.
        setBackgroundDrawable(new ColorDrawable());
        update();
    }

    protected abstract int getContentLayoutId();

    /**
     * Each case adds one rule and removes the other two, so no conflicting alignment rules remain.
     * A null position leaves the rules unchanged.
     */
    public void setArrowPosition(ArrowPosition arrowPosition) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        if (arrowPosition == ArrowPosition.CENTER) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (arrowPosition == ArrowPosition.LEFT) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (arrowPosition == ArrowPosition.RIGHT){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

}
