/*
 * Drives drag-and-drop on the note list. When a drag starts it snapshots the touched row into a
 * bitmap shown as the floating view, and it frees that bitmap when the float is destroyed. While
 * the float moves, its horizontal position is clamped by the list's drag flags; once it strays
 * more than a quarter of the list width sideways, startDragItemData is called and the list drag is
 * cancelled. Touches also focus the list and hide the keyboard on ACTION_DOWN, and they feed a
 * lazily created force-touch detector that starts the item-data drag on a hard press.
 */
package com.mitara.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.dslv.DragSortController;
import com.mitara.notes.dslv.DragSortListView;
import com.mitara.notes.factory.FeatureFactory;
import com.mitara.notes.utils.NotesHelper;

import unnamed.ForceTouchDetector;

public class NoteListDragSortController extends DragSortController {

    /**
     * Reused across drags; it shows floatBitmap.
     */
    private ImageView floatView;
    private DragSortListView listView;
    /**
     * Composed snapshot of the current drag, recycled in onDestroyFloatView.
     */
    private Bitmap floatBitmap;
    /**
     * Background drawn behind the float when it is not wrapped in a FrameLayout.
     */
    private int floatBackgroundColor = Color.BLACK;
    private OnCreateFloatViewListener createFloatViewListener;
    /**
     * When true, the float is wrapped in a FrameLayout with a shadow drawable, and the padding
     * getters add 10 px above and below the snapshot.
     */
    private boolean useFrameLayout = false;
    private ForceTouchDetector forceTouchDetector;

    public NoteListDragSortController(final DragSortListView dslv, int dragHandleId, int clickRemoveId, int flingHandleId) {
        super(dslv, dragHandleId, clickRemoveId, flingHandleId);
        listView = dslv;
    }

    @Override
    public void setBackgroundColor (int color) {
        floatBackgroundColor = color;
    }

    @Override
    public View onCreateFloatView(int position) {
        // The child view may be null, e.g. when it is not laid out.

        final int pos = position + listView.getHeaderViewsCount() +  listView.getDragTopOffset();
        final View item = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        if (item == null) {
            return null;
        }

        // The clip icon is hidden so it does not appear in the snapshot.
        ImageView clipView = (ImageView) item.findViewById(R.id.imageview_clip);
        if(clipView != null)
            clipView.setVisibility(View.INVISIBLE);

        // The pressed state and any listener changes are applied before the drawing cache is read,
        // so they show up in the float.
        item.setPressed(true);
        if (createFloatViewListener != null) {
            createFloatViewListener.onFloatViewCreated(item);
        }
        item.setDrawingCacheEnabled(true);
        final Bitmap b = item.getDrawingCache();
        if (b == null) {
            return null;
        }
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = b.getWidth();
        // The snapshot is drawn between the paddings: a 100 px row with 10 px paddings gives a 120
        // px bitmap with the row at y = 10.
        int height = paddingTop + paddingBottom + b.getHeight();

        floatBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        floatBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(floatBitmap);
        canvas.drawBitmap(b,
                new Rect(0, 0, b.getWidth(), b.getHeight()),
                new Rect(0, paddingTop, b.getWidth(), paddingTop + b.getHeight()),
                null);
        // make sure b gets destroyed
        item.setDrawingCacheEnabled(false);
        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(floatBitmap);
        if (useFrameLayout) {
            floatView.setBackgroundColor(Color.TRANSPARENT);
            floatView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The reused ImageView may still belong to the previous drag's FrameLayout, and it
            // must be detached before it can be added to a new one.
            ViewGroup parent = (ViewGroup) floatView.getParent();
            if (parent != null) {
                parent.removeView(floatView);
            }
            FrameLayout frameLayout = new FrameLayout(listView.getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            frameLayout.addView(floatView);
            frameLayout.setBackgroundResource(R.drawable.dslv_item_shadow);
            return frameLayout;
        } else {
            floatView.setBackgroundColor(floatBackgroundColor);
            floatView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
        }
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView, int position) {
        if(this.floatView != null)
        {
            // The image is cleared before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            this.floatView.setImageDrawable(null);
        }
        floatBitmap.recycle();
        floatBitmap = null;
    }

    public void setOnCreateFloatViewListener(OnCreateFloatViewListener l) {
        createFloatViewListener = l;
    }

    public interface OnCreateFloatViewListener {
        void onFloatViewCreated(View view);
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        super.onDragFloatView(floatView, floatPoint, touchPoint);
        int floatViewLeft = floatPoint.x;
        int paddingLeft = listView.getPaddingLeft();
        int drag_flag = listView.getDragFlags();
        // bit 1: dragging to the right allowed, bit 2: dragging to the left allowed
        if ((((drag_flag & 1) == 0) && (floatViewLeft > paddingLeft))
                || (((drag_flag & 2) == 0) && (floatViewLeft < paddingLeft))) {
            // A move in a direction whose bit is clear puts the float back at the list's left
            // padding.
            floatViewLeft = paddingLeft;
        }
        // This is the distance from the left edge after clamping: with a 1080 px wide list the
        // threshold is 270 px, so a float at x = -300 triggers the item-data drag.
        int range = (floatViewLeft < 0 ? -floatViewLeft : floatViewLeft);
        if (range > listView.getWidth() / 4) {
            // Deferred with post so the list drag is cancelled after this drag callback returns.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    startDragItemData();
                    listView.cancelDrag();
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            listView.requestFocus();
            NotesHelper.hideKeyboardDelayed(listView);
        }

        // The detector is created on the first touch and sees every event before the base
        // controller handles it.
        initForceTouch();
        forceTouchDetector.onTouchEvent(v, ev);
        return super.onTouch(v, ev);
    }


    @Override
    public int getPaddingTop() {
        return useFrameLayout ? 10 : 0;
    }

    @Override
    public int getPaddingBottom() {
        return useFrameLayout ? 10 : 0;
    }

    /**
     * Gets the detector from the FeatureFactory for the list's context; a force touch calls
     * startDragItemData(true).
     */
    private void initForceTouch() {
        if (forceTouchDetector == null) {
            Context context = listView.getContext();
            forceTouchDetector = FeatureFactory.getFactory(context).getForceTouchDetector(context);
            forceTouchDetector.setOnForceTouchListener(new ForceTouchDetector.ForceTouchListener() {
                @Override
                public void onForceTouch() {
                    startDragItemData(true);
                }
            });
        }
    }
}
