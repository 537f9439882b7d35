/*
 * Adds a full-screen translucent application-panel window that hosts the sector menu and routes
 * input to a SectorController. The layout asks for focus on every global layout pass so that key
 * events can reach dispatchKeyEvent, where Back closes the menu. Touch down, move and up events
 * are forwarded to the controller. When setCanMove(true) has been called, moves drag the layout
 * instead of being forwarded. setController() must be called before a Back key arrives, and
 * attachWindow() must come before detachWindow() for the window to be removed.
 */
package mitara.widget.sectormenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 *
 * Sector  Add a dispatchKeyEvent monitor
 *
 */
public class SectorLayout extends FrameLayout {

    /**
     * Non-null only after attachWindow() succeeds; detachWindow() uses it as the attached flag.
     */
    private WindowManager wm;

    private WindowManager.LayoutParams wmParams;

    private boolean canMove = false;

    /**
     * Recorded only on ACTION_DOWN, so every move offset is measured from the down point.
     */
    private int lastX;

    private int lasty;

    private SectorController sectorController;

    private Context mContext;

    public SectorLayout(Context context) {
        super(context);
        mContext=context;
        addGlobalLayoutListener();
    }

    public SectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        addGlobalLayoutListener();
    }

    public SectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        addGlobalLayoutListener();
    }

    private void addGlobalLayoutListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeOnGlobalLayoutListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Requests focus after each layout pass so the window's key events are dispatched to this
     * view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            requestFocus();
        }
    };

    /**
     * add window
     */
    public void attachWindow(){
        // Any failure while adding the view is printed and swallowed. In that case wm stays null,
        // and detachWindow() then only removes the listener.
        try {
            WindowManager manager = (WindowManager) mContext.getSystemService(Context. WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            wmParams.format= PixelFormat.TRANSLUCENT;
            wmParams.type= WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.windowAnimations=0;
            manager.addView(this, wmParams);
            wm = manager;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the window
     */
    public void detachWindow(){
        // The listener is removed before the attached check, so it is removed even when the window
        // was never added.
        removeOnGlobalLayoutListener();
        if(wm==null){
            return;
        }
        wm.removeViewImmediate(this);
        wm = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of Back is checked. It is consumed only while the controller reports
        // the menu is added; otherwise it falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if(sectorController.isAddSectorMenuLayout()==true){
                sectorController.onDestory(false);
                return true;
            }
        }
         return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX=(int)event.getX();
        int eventY=(int)event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX=eventX;
            lasty=eventY;
            if(sectorController!=null){
                sectorController.actionDown(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = eventX - lastX;
            int dy = eventY - lasty;
            // Each move shifts the current bounds by the full offset from the down point. For
            // example, a down at (100,100) and a move to (130,90) shift the bounds by (30,-10).
            if(canMove){
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;
                layout(left, top, right, bottom);
            }
            if(!canMove){
                if(sectorController!=null){
                    sectorController.actionMove(event);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if(sectorController!=null){
                sectorController.actionUp(event);
            }
            break;
        }
        // A non-zero sectorLayoutMoveType is set by SectorParams.getAngle for edge and corner
        // placements. Returning false on ACTION_DOWN stops further events of that gesture from
        // reaching this view.
        if(SectorParams.sectorLayoutMoveType!=0){
            return false;
        }
        return true;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * dispatchKeyEvent calls the controller without a null check, so this must be set before a
     * Back key arrives.
     */
    public void setController(SectorController controller){
        this.sectorController=controller;
    }
}
