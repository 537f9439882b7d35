/*
 * Keeps the count column of each non-deleted folder row in line with the notes table. A change
 * listener reacts to change types carrying the 512 bit and folds them into one update about 500 ms
 * later. postUpdate queues that update as a message on one shared background HandlerThread. There
 * the handler recounts all live notes, writes only the folder counts that differ, and notifies a
 * copy of the registered listeners. Change events only lead to updates after start has registered
 * the listener; addCallback and removeCallback lock the same list that the recount copies.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Updates the note count of each folder in the DB when notes change.
 * */
public class FolderCountUpdater {
    private static final String TAG = "O00000o0";
    private static Looper looper;
    /**
     * postUpdate passes this same list object as the message payload, so a listener added after an
     * update is queued is still notified by it. Guarded by synchronizing on the list itself.
     */
    private ArrayList<FolderCountListener> callbacks = new ArrayList<FolderCountUpdater.FolderCountListener>();
    /**
     * Set by the first start call so later calls don't register the listener a second time.
     */
    private boolean started = false;

    private NotesAsyncHelper.ChangeListener folderObserver = new NotesAsyncHelper.ChangeListener() {
        // Bound to the looper of the thread that runs these field initializers, which is the
        // thread making the first getInstance call, so the delayed runnable runs there and not on
        // the background thread.
        private Handler handler = new Handler();
        // True from the moment an update is scheduled until its runnable runs; changes arriving in
        // between are dropped because the scheduled recount will already see them.
        private boolean pending = false;

        private void scheduleUpdate() {
            // Example: changes at 0, 100 and 300 ms give one recount about 500 ms after the first,
            // not three.
            if (pending) {
                return;
            }
            // coalesce changes into one update after 500 ms
            pending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before posting, so a change that arrives while this recount is
                    // queued or running schedules a fresh one.
                    pending = false;
                    getInstance().postUpdate(NotesApplication.getAppContext(), callbacks);
                }
            }, 500);
        }

        @Override
        public void onFoldersChanged(int[] ids, int type) {
            // 0x200 is 512, the mask start registers with and passes for its initial run; a type
            // of 0x201 triggers a recount, 0x100 does not.
            if((type & 0x200) != 0) {
                scheduleUpdate();
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static FolderCountUpdater INSTANCE = new FolderCountUpdater();
    }

    private FolderCountUpdater() {
        // Creates one HandlerThread and keeps its looper in the static field; every
        // FolderCountHandler posts to it, so recounts run one after another off the calling
        // thread.
        synchronized (FolderCountUpdater.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("FolderCountUpdater");
                thread.start();
                looper = thread.getLooper();
            }
        }
    }

    public static FolderCountUpdater getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface FolderCountListener{
        public void onFolderCountUpdated();
    }

    /**
     * Static nested class holding the Context weakly, so a queued message keeps neither the
     * updater nor the Context alive.
     */
    private static class FolderCountHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public FolderCountHandler(Context context, Looper looper) {
            super(looper);
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if(context == null) { // context gone, nothing to update
                return;
            }
            // msg.obj is the callbacks list that postUpdate put there.
            updateFolderCountSync(context, (ArrayList<FolderCountListener>)msg.obj);
        }
    }

    /**
     * Runs on the background looper in three passes: load folders with their stored counts, count
     * live notes per folder, then write back only the differences.
     */
    private static void updateFolderCountSync(Context context, ArrayList<FolderCountListener> callbacks) {
         // Query stored folder counts from database
         SparseIntArray folder_count = new SparseIntArray();
         // Stored counts, compared against in the write-back pass to skip rows whose count hasn't
         // changed.
         SparseIntArray folder_count_old = new SparseIntArray();
         Cursor c = null;
         try {
             c = context.getContentResolver().query(NotesProvider.notesFoldersUri,
                     new String[] {
                             "_id",
                             "count"
                     },
                     "deleted!=1", null, null);
             if (c != null && c.moveToFirst()) {
                 do {
                     int folder_id = c.getInt(c.getColumnIndex("_id"));
                     int count = c.getInt(c.getColumnIndex("count"));
                     // Each folder found starts at 0, so a folder that no longer holds notes is
                     // written back as 0 instead of keeping its stale count.
                     folder_count.put(folder_id, 0);
                     folder_count_old.put(folder_id, count);
                 } while (c.moveToNext());
             }
         } catch (Exception e) {
             // A failed folder query is only logged; the old counts then read as 0, so every
             // nonzero new count gets written.
             DebugLog.logToCommon(TAG + "-updateFolderCountSync, exception while query all folder:" + e.toString());
         } finally {
             if (c != null) {
                 c.close();
             }
         }

         // Count notes per folder
         Cursor noteCursor = null;
         try {
             noteCursor = context.getContentResolver().query(NotesProvider.notesFileUri,
                     new String[] {
                             "favorite",
                             "folder_type",
                             "call_timestamp",
                             "notefolderid"
                     },
                     "deleted != 1", null, null);

             if (noteCursor != null && noteCursor.moveToFirst()) {
                 do {
                     int isFavorite = noteCursor.getInt(noteCursor.getColumnIndex("favorite"));
                     int folderType = noteCursor.getInt(noteCursor.getColumnIndex("folder_type"));
                     long callTimestamp = noteCursor.getLong(noteCursor.getColumnIndex("call_timestamp"));
                     int folderId = noteCursor.getInt(noteCursor.getColumnIndex("notefolderid"));
                     // 3: recycle bin, 2: favorites, 4: phone calls, 1: all notes, >= 100: user folders
                     if (folderType == 3) {
                         folder_count.put(3, folder_count
                                 .get(3, 0) + 1);
                     } else {
                         if (folderId >= 100) {
                             folder_count.put(folderId,
                                     folder_count.get(folderId, 0) + 1);
                         }
                         if (isFavorite == 1) {
                             folder_count.put(2,
                                     folder_count.get(2, 0) + 1);
                         }
                         if (callTimestamp > 0) {
                             folder_count.put(4,
                                     folder_count.get(4, 0) + 1);
                         }
                         folder_count.put(1,
                                 folder_count.get(1, 0) + 1);
                     }
                 } while (noteCursor.moveToNext());
             }
         } catch (Exception e) {
             // As with the folder query, a failure is only logged and the write-back goes on with
             // whatever was counted before the exception.
             DebugLog.logToCommon(TAG + "-updateFolderCountSync, exception while query all notes:" + e.toString());
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }

        for (int i = 0; i < folder_count.size(); i++) {
            int folder_id = folder_count.keyAt(i);
            int newCount = folder_count.valueAt(i);
            // get returns 0 for an id absent from the folder query, so such an id is written
            // whenever its new count is nonzero.
            if (folder_count_old.get(folder_id) != newCount) {
                ContentValues cv = new ContentValues();
                cv.put("count", newCount);
                // One update per changed folder, run on the background thread.
                context.getContentResolver().update(NotesProvider.notesFoldersUri, cv,
                        "_id=" + folder_id, null);
            }
        }

        // The list passed in is the live callbacks field, which add and remove may change on
        // another thread, so a copy taken under its lock is walked.
        if(callbacks != null) {
            ArrayList<FolderCountListener> snapshot;
            synchronized (callbacks) {
                snapshot = new ArrayList<FolderCountListener>(callbacks);
            }
            for (FolderCountListener callback : snapshot) {
                callback.onFolderCountUpdated();
            }
        }
    }

    public void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        // Registers with 0 and 512; onFoldersChanged still checks the 512 bit itself before
        // scheduling.
        new NotesAsyncHelper(context).addListener(folderObserver, 0, 512);
        // trigger an initial update
        folderObserver.onFoldersChanged(null, 512);
    }

    public void postUpdate(Context context, ArrayList<FolderCountListener> callbacks) {
        // A new handler per call, but all share the static looper, so messages queue in order on
        // the one background thread.
        FolderCountHandler handler = new FolderCountHandler(context, looper);
        Message msg = Message.obtain();
        msg.what = 0;
        // The live list, not a copy; updateFolderCountSync copies it under its lock before
        // notifying.
        msg.obj = callbacks;
        handler.sendMessage(msg);
    }

    public void addCallback(FolderCountListener callback) {
        synchronized (callbacks) {
            // Locks the list, the same monitor the recount's copy takes, so adding never overlaps
            // that copy; a listener already present is not added twice.
            if(!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(FolderCountListener callback) {
        synchronized (callbacks) {
            if(callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }
}
