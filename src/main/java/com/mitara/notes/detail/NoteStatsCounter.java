/*
 * Counts a note's characters and images and sums its item indexes off the main thread, and uses
 * the result to gate added items. scheduleCount posts a runnable to the main looper that snapshots
 * the view's AttInfos and runs a CountTask. The task's result returns through updateState, which
 * stores it in CountState and tells the CountListener about changes and empty/non-empty
 * transitions. canAddItem returns false while a count is pending or running, and otherwise returns
 * CountState.exceedsLimit, posting onItemAdded when that is true.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesMixedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.ImageInfo;
import unnamed.TextInfo;

public class NoteStatsCounter {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * scheduleCount or canAddItem.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CountListener listener;
    private CountState state;
    private CountTask countTask;
    /**
     * Set by scheduleCount until its posted runnable runs; in between, further schedule requests
     * are ignored and canAddItem returns false.
     */
    private boolean loading;

    public interface CountListener {
        void onStateChanged(int size, int notes, int offset);
        void onItemAdded();
        void onLimitChanged(boolean isEmpty);
    }

    private static class CountTask extends AsyncTask<AttInfo, Void, List<Integer>> {
        /**
         * Held weakly so a pending task does not keep the counter alive; if it has been collected
         * the result is dropped.
         */
        private WeakReference<NoteStatsCounter> counter;

        CountTask(NoteStatsCounter counter) {
            this.counter = new WeakReference<NoteStatsCounter>(counter);
        }

        @Override
        protected List<Integer> doInBackground(AttInfo... attInfos) {
            StringBuilder sb = new StringBuilder();
            int size = 0;
            int notes = 0;
            int offset = 0;
            // Text items are concatenated and measured in code points afterwards, each ImageInfo
            // adds one to notes, and every item's getIndex is summed into offset.
            for (AttInfo info : attInfos) {
                if (info instanceof TextInfo) {
                    sb.append(info.getText());
                }
                if (info instanceof ImageInfo) {
                    notes++;
                }
                offset += info.getIndex();
            }

            size = NotesHelper.countCodePoints(sb.toString());

            ArrayList<Integer> result = new ArrayList<Integer>();
            // The order size, notes, offset must match the indexes 0, 1, 2 read in deliverResult.
            result.add(size);
            result.add(notes);
            result.add(offset);
            return result;
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            deliverResult(result);
        }

        private void deliverResult(List<Integer> result) {
            if (counter.get() != null) {
                counter.get().updateState(result.get(0), result.get(1), result.get(2));
            }
        }
    }

    private static class CountState {

        private int size;
        private int notes;
        private int offset;
        /**
         * maxSize is compared with the summed offset, maxCount with the character count plus the
         * incoming size.
         */
        private int maxSize;
        private int maxCount;

        CountState(int maxCount, int maxSize) {
            this.maxCount = maxCount;
            this.maxSize = maxSize;
        }

        int getCharCount() {
            return size;
        }

        int getNoteCount() {
            return notes;
        }

        int getSizeTotal() {
            return offset;
        }

        void update(int size, int notes, int offset) {
            this.offset = offset;
            this.notes = notes;
            this.size = size;
        }

        boolean exceedsLimit(int size) {
            // E.g. maxCount 1000, 990 counted characters and an item of size 20 give 1010 > 1000,
            // so this returns true.
            return this.offset > maxSize || this.size + size > maxCount;
        }
    }

    private void updateState(int size, int notes, int offset) {
        // Computed from the previous state before update overwrites it, so the transition and
        // change checks compare old against new.
        boolean oldIsEmpty = state.getCharCount() == 0 && state.getNoteCount() == 0;
        boolean isEmpty = size == 0 && notes == 0;
        boolean hasChange = state.getNoteCount() != notes
                || state.getCharCount() != size
                || state.getSizeTotal() != offset;
        state.update(size, notes, offset);
        // onLimitChanged fires only when the note moves between empty (no characters and no
        // images) and non-empty.
        if (oldIsEmpty != isEmpty && listener != null) {
            listener.onLimitChanged(isEmpty);
        }
        if (hasChange && listener != null) {
            listener.onStateChanged(size, notes, offset);
        }
    }

    public NoteStatsCounter(Context context) {
        // maxSize is the configured line count times the scaled line height; e.g. 50 lines of 40
        // px give 2000.
        int maxSize = context.getResources().getInteger(R.integer.detail_note_content_max_line)
                * NotesHelper.getScaledLineHeight(context);
        int maxCount = context.getResources().getInteger(R.integer.detail_note_content_max_count);
        state = new CountState(maxCount, maxSize);
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    public void scheduleCount(final NotesMixedView view) {
        if (!loading) {
            loading = true;
            if (countTask != null) {
                // A cancelled AsyncTask does not call onPostExecute, so a stale count is not
                // delivered after a newer one is scheduled.
                countTask.cancel(false);
            }

            // A fresh task is needed each time because an AsyncTask instance can execute only
            // once.
            countTask = new CountTask(this);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    List<AttInfo> infos = view.getAttInfos();
                    // The AttInfos are read when the runnable runs, not when scheduleCount was
                    // called, so edits made in between are counted.
                    countTask.execute(infos.toArray(new AttInfo[infos.size()]));
                }
            });
        }
    }

    public boolean canAddItem(int size) {
        // scheduleCount must have run at least once, since countTask is read here.
        if (!loading && countTask.getStatus() != AsyncTask.Status.RUNNING) {
            boolean result = state.exceedsLimit(size);
            if (result && listener != null) {
                // onItemAdded is posted, so it runs on the main thread after this method has
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemAdded();
                    }
                });
            }
            return result;
        } else {
            return false;
        }
    }
}
