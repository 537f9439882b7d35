/*
 * Runs notes content-provider inserts, updates, deletes and queries off the calling thread through
 * an AsyncQueryHandler, and fans provider change notifications out to registered listeners. Each
 * request carries its typed callback as the cookie, and on completion the handler checks that
 * callback's active flag before delivering the result, then releases it. Arbitrary Runnables and
 * batch operations can be queued onto the same worker thread that performs the provider calls.
 * Listener registrations live in one static observer, so every helper instance shares the same
 * listener list and flag masks.
 */
package com.mitara.notes.data;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.SyncListener;
import unnamed.DismissListener;

public class NotesAsyncHelper {
    private static final String TAG = "O0000Oo";

    /**
     * Both methods are empty, so a subclass overrides only the kind of change it cares about;
     * flags carries only the bits the listener subscribed to that are also set in the change.
     */
    public static class ChangeListener {
        public void onNotesChanged(int[] ids, int flags) {

        }

        public void onFoldersChanged(int[] ids, int flags) {

        }
    }

    private static class NotesQueryHandler extends AsyncQueryHandler {
        WeakReference<ContentResolver> resolverRef;
        /**
         * Worker-thread handler captured in createHandler; the field has no initializer, so the
         * value assigned while the superclass constructor runs is not overwritten afterwards.
         */
        private Handler handler;

        public NotesQueryHandler(ContentResolver cr) {
            super(cr);
            resolverRef = new WeakReference<ContentResolver>(cr);
        }

        public void postToWorker(Runnable action) {
            handler.post(action);
        }

        public void cancelPending(Runnable action) {
            handler.removeCallbacks(action);
        }

        /**
         * AsyncQueryHandler calls this from its own constructor to build its worker-thread
         * handler, which is kept so plain Runnables can be posted to it and removed from it.
         */
        @Override
        protected Handler createHandler(Looper looper) {
            return handler = super.createHandler(looper);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // Completion runs on the looper of the thread that created the helper; a dismissed
            // callback gets no result but is still released, and a cookie of another type is
            // ignored.
            if (cookie instanceof DeleteCallback) {
                DeleteCallback callback = (DeleteCallback) cookie;
                if (callback.isActive()) {
                    callback.onDeleted(result);
                }
                callback.release();
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            if (cookie instanceof InsertCallback) {
                InsertCallback callback = (InsertCallback) cookie;
                if (callback.isActive()) {
                    callback.onInserted(uri);
                }
                callback.release();
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The callback returns true when it keeps the cursor open for its own use.
            boolean assigned = false;
            if (cookie instanceof QueryCallback) {
                QueryCallback callback = (QueryCallback) cookie;
                if (callback.isActive()) {
                    assigned = callback.onQueried(cursor);
                }
                callback.release();
            }
            // When no active QueryCallback kept the cursor, because the cookie was another type,
            // the callback was dismissed or it returned false, the cursor is closed here.
            if (cursor != null && !cursor.isClosed() && !assigned) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            if (cookie instanceof UpdateCallback) {
                UpdateCallback callback = (UpdateCallback) cookie;
                if (callback.isActive()) {
                    callback.onUpdated(result);
                }
                callback.release();
            }
        }
    }

    private NotesQueryHandler queryHandler;
    private NotesObserver observer;
    private int operationToken = 0;
    private Context context;

    /**
     * The observer is a shared singleton, registered with the resolver of the first context that
     * constructs a helper; later helpers reuse it.
     */
    public NotesAsyncHelper(Context context) {
        this.context = context;
        queryHandler = new NotesQueryHandler(context.getContentResolver());
        observer = NotesObserver.getInstance(context);
    }

    /**
     * Yields 1 through 1000 and then wraps: when the counter reaches 1001 it is reset, so the
     * sequence runs ..., 999, 1000, 0, 1, ...
     */
    private int nextToken() {
        operationToken++;
        if (operationToken > 1000) {
            operationToken = 0;
        }
        return operationToken;
    }

    public final void insert(Uri uri, ContentValues values, InsertCallback callback) {
        int token = nextToken();
        queryHandler.startInsert(token, callback, uri, values);
    }

    public final void update(Uri uri, ContentValues values, String where, String[] selectionArgs, UpdateCallback callback) {
        int token = nextToken();
        queryHandler.startUpdate(token, callback, uri, values, where, selectionArgs);
    }

    public final void delete(Uri uri, String where, String[] selectionArgs, DeleteCallback callback) {
        int token = nextToken();
        queryHandler.startDelete(token, callback, uri, where, selectionArgs);
    }

    /**
     * The cursor goes to callback.onQueried, and unless that returns true the handler closes it
     * right after the call.
     */
    public final void query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, QueryCallback callback) {
        int token = nextToken();
        queryHandler.startQuery(token, callback, uri, projection, selection, selectionArgs, orderBy);
    }

    public void removeListener(ChangeListener listener) {
        observer.removeListener(listener);
    }

    /**
     * Registering the same listener object again replaces its two masks instead of adding a second
     * entry.
     */
    public void addListener(ChangeListener listener, int noteflag, int folderflag) {
        observer.addListener(listener, noteflag, folderflag);
    }

    public final void post(Runnable action) {
        queryHandler.postToWorker(action);
    }
    public void applyBatch(final ArrayList<ContentProviderOperation> operations) {
        applyBatch(operations,false);
    }

    /**
     * With sync true the batch runs and blocks on the caller's thread; otherwise it is queued on
     * the query worker thread. Provider failures are only printed, and because resolverRef is weak
     * the batch is skipped once the resolver has been collected.
     */
    public void applyBatch(final ArrayList<ContentProviderOperation> operations,boolean sync) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver resolver = queryHandler.resolverRef.get();
                    if (resolver == null) {
                        return;
                    }
                    resolver.applyBatch("com.draberen.notet.notesinfo", operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        };
        if (sync) {
            action.run();
        } else {
            queryHandler.postToWorker(action);
        }
    }

    /**
     * Removes a Runnable queued through post that has not started yet; the same instance must be
     * passed.
     */
    public final void cancelPending(Runnable action) {
        queryHandler.cancelPending(action);
    }

    private static class NotesObserver extends ContentObserver {
        private static class ObserverEntry {
            ChangeListener listener = null;
            int noteFlags = 0;
            int folderFlags = 0;
        }
        private static NotesObserver instance;
        /**
         * Copy-on-write, so listeners can add or remove themselves inside a callback while
         * onChange iterates a snapshot; mask changes to an existing entry are written in place and
         * take effect at once.
         */
        private List<ObserverEntry> entries = new CopyOnWriteArrayList<ObserverEntry>();

        /**
         * Lazily creates the single instance and registers it for the four notes URIs exactly
         * once.
         */
        public static NotesObserver getInstance(Context context) {
            if (instance == null) {
                // No Handler is given, so onChange runs directly on the thread that delivers the
                // notification rather than on a looper.
                instance = new NotesObserver(null);
                instance.registerObservers(context);
            }
            return instance;
        }

        /**
         * Matches by reference, not equals, scanning from the newest entry; returns -1 when
         * absent.
         */
        private int indexOfListener(ChangeListener listener) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).listener == listener) {
                    return i;
                }
            }
            return -1; 
        }

        public void removeListener(ChangeListener listener) {
            int index = indexOfListener(listener);
            if (index >= 0) {
                entries.remove(index);
            }
        }

        public void addListener(ChangeListener listener, int noteflag, int folderflag) {
            int index = indexOfListener(listener);
            if (index >= 0) {
                ObserverEntry entry = entries.get(index);
                entry.folderFlags = folderflag;
                entry.noteFlags = noteflag;
            } else {
                ObserverEntry entry = new ObserverEntry();
                entry.listener = listener;
                entry.noteFlags = noteflag;
                entry.folderFlags = folderflag;
                entries.add(entry);
            }
        }

        private NotesObserver(Handler handler) {
            super(handler);
        }

        public void registerObservers(Context context) {
            // notifyForDescendants is false, so changes reported on deeper paths under these URIs
            // do not reach this observer.
            context.getContentResolver().registerContentObserver(NotesProvider.notesFileUri, false, this);
            context.getContentResolver().registerContentObserver(NotesProvider.notesFileNoPosUri,false,this);
            context.getContentResolver().registerContentObserver(NotesProvider.notesFoldersUri, false, this);
            context.getContentResolver().registerContentObserver(NotesProvider.notesPosUri, false, this);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // When parseQueryParams returns null, nothing is dispatched.
            Map<String, String> queryParams = NoteChangeUris.parseQueryParams(uri);
            if (queryParams == null) {
                return;
            }

            int[] ids = null;
            try {
                String idString = queryParams.get(BaseColumns._ID);
                if (!TextUtils.isEmpty(idString)) {
                    // The id list is expected in bracketed comma-space form: for "[4, 12]" the
                    // brackets are stripped and splitting on ", " gives {4, 12}. Any malformed
                    // entry abandons the whole list and ids stays null.
                    String[] strIds = idString.replace("[", "").replace("]", "").split(", ");
                    int length = strIds.length;
                    int[] parsedIds = new int[length];
                    for (int i = 0; i < length; i++) {
                        parsedIds[i] = Integer.parseInt(strIds[i]);
                    }
                    ids = parsedIds;
                }
            } catch (Exception e) {

            }

            int noteflag = 0;
            int folderflag = 0;
            // A missing or unparsable flag stays 0; if the note flag fails to parse, the folder
            // flag is never read, so both stay 0.
            try {
                if (queryParams.containsKey("note_change_flag")) {
                    noteflag = Integer.parseInt(queryParams.get("note_change_flag"));
                }
                if (queryParams.containsKey("folder_change_flag")) {
                    folderflag = Integer.parseInt(queryParams.get("folder_change_flag"));
                }
            } catch (Exception e) {

            }

            for (ObserverEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                // Each listener gets only the overlap of its mask and the change: a folder mask of
                // 6 with a change flag of 3 calls onFoldersChanged with 2, while a change flag of
                // 8 calls nothing. Folder notifications go out before note notifications for the
                // same entry.
                if ((entry.folderFlags & folderflag) != 0 && entry.listener != null) {
                    entry.listener.onFoldersChanged(ids, (entry.folderFlags & folderflag));
                }
                if ((entry.noteFlags & noteflag) != 0 && entry.listener != null) {
                    entry.listener.onNotesChanged(ids, (entry.noteFlags & noteflag));
                }
            }
        }
    }

    public abstract static class InsertCallback extends BaseCallback {
        public abstract void onInserted(Uri uri);
    }

    public abstract static class UpdateCallback extends BaseCallback {
        public abstract void onUpdated(int result);
    }

    public abstract static class DeleteCallback extends BaseCallback {
        public abstract void onDeleted(int result);
    }

    public abstract static class QueryCallback extends BaseCallback {
        public abstract boolean onQueried(Cursor cursor);
    }

    /**
     * active starts true, onDismiss switches delivery off and onSync switches it back on; it is
     * checked only when a result arrives, so a running request still finishes but its result is
     * dropped.
     */
    public abstract static class BaseCallback implements SyncListener, DismissListener {
        private com.mitara.notes.lifecycle.LifecycleDispatcher owner;
        private boolean active = true;

        /**
         * Detaches this callback from its lifecycle owner when one is set; the handler calls it
         * after every completion, whether or not the result was delivered.
         */
        public void release() {
            if (owner != null) {
                owner.removeObserver(this);
            }
        }

        @Override
        public void onSync() {
            active = true;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public void onDismiss() {
            active = false;
        }

    }

}
