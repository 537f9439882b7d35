/*
 * Holds a short-lived snapshot of note rows and plays a staggered exit animation over them.
 * setData copies up to a limit of cursor rows into NotesData objects for the internal adapter.
 * startFolderExitAnimation then shows the list and waits for the next pre-draw, so the rows are
 * laid out. It then fades and slides each visible row and hides the whole list when the last
 * animation should have ended.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.v2.list.PhoneNoteListItemView;

import java.util.ArrayList;

public class NoteListViewAnimCache extends ListView {
    private ArrayList<NotesData> mData = new ArrayList<>();
    private Adapter mAdapter = new Adapter();


    public NoteListViewAnimCache(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    /**
     * The do-while copies the row at pos before it checks the limit, so rows pos to pos + limit -
     * 1 are copied while the cursor lasts (pos 5 with limit 3 gives 5, 6 and 7). A limit of zero
     * or less still copies one row, and a null cursor or an out-of-range pos leaves the list
     * empty.
     */
    public void setData(Cursor cursor, int pos, int limit) {
        mData.clear();
        if (cursor != null && cursor.moveToPosition(pos)) {
            int i = 0;
            do {
                i++;
                mData.add(new NotesData(cursor));
            } while (cursor.moveToNext() && i < limit);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void startFolderExitAnimation() {
        // With no data the visibility is left as it is, but the pre-draw pass is still registered.
        if (mData.size() > 0) {
            setVisibility(VISIBLE);
        }
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the pass run only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int firstVisiblePos = getFirstVisiblePosition();
                int lastVisiblePos = getLastVisiblePosition();
                int headerCount = getHeaderViewsCount();
                int totoCount = lastVisiblePos - firstVisiblePos + 1;
                // getChildAt counts on-screen children, so when header views are on screen the
                // first headerCount children are skipped. With one header at position 0, 0 + 1 > 1
                // is false and animation starts at child 1.
                int startAnimPos = firstVisiblePos + 1 > headerCount ? 0 : headerCount;
                int duration = 200;
                long endTime = AnimationUtils.currentAnimationTimeMillis();
                for (int i = startAnimPos; i < totoCount; i++) {
                    final View child = getChildAt(i);
                    if (child != null) {
                        child.setVisibility(View.VISIBLE);
                        AnimationSet set = new AnimationSet(true);
                        set.setInterpolator(new DecelerateInterpolator());
                        Animation anim = new AlphaAnimation(1.0f, 0);
                        anim.setDuration(duration);
                        anim.setStartOffset(50);
                        set.addAnimation(anim);
                        anim = new TranslateAnimation(0, 0, 0, 30);
                        anim.setDuration(duration);
                        set.addAnimation(anim);
                        // Each row starts 20 ms after the one before it, and the fade also waits
                        // 50 ms inside its set.
                        set.setStartOffset((i - startAnimPos) * 20);
                        set.setAnimationListener(new SimpleAnimationListener(){

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                child.setVisibility(View.GONE);
                            }
                        });
                        // endTime tracks the latest expected finish, so the list is hidden only
                        // after the last row's animation.
                        endTime = Math.max(endTime, AnimationUtils.currentAnimationTimeMillis() + set.getStartOffset() + set.getDuration());
                        child.startAnimation(set);
                    }
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                }, endTime - AnimationUtils.currentAnimationTimeMillis());
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not note ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are rebound. The inflated root must be a PhoneNoteListItemView for
            // the cast below, and every note is bound with an empty string.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_notes_item, parent, false);
            }
            ((PhoneNoteListItemView)convertView).bindNote(mData.get(position), "");
            return convertView;
        }
    }
}
