/*
 * Serves global search suggestions for notes and the drag payload behind each suggestion. query
 * routes by URI: search text becomes a MatrixCursor of matching notes, a shortcut id refreshes one
 * note's row, and a drag-content id returns either the note's text or the path of a rendered image
 * of it. Each suggestion row carries a drag_uri built from DRAG_CONTENT_URI and the note id, which
 * leads back into getDragContent. Rendering an image posts work to the main thread and blocks the
 * calling thread on lock until a render callback notifies or 30 seconds pass. Rendered images are
 * cached per note id until any change under notesFileUri clears the cache.
 */
package com.mitara.notes.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.NotesConstants;
import com.mitara.notes.widget.ImageGenerator;

import java.io.File;

import unnamed.LongKeyCache;

public class SearchSuggestionProvider extends ContentProvider {
    /**
     * Base for per-note drag URIs; appending a note id, e.g. /42, gives a URI that the numeric
     * QUERY_DRAG_CONTENT pattern matches.
     */
    public static final Uri DRAG_CONTENT_URI = Uri
            .parse("content://com.draberen.notet.SearchSuggestionProvider/search_suggest_query_drag_content");
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int SEARCH_SUGGEST = 0;
    private static final int QUERY_SHORTCUT = 1;
    private static final int QUERY_DRAG_CONTENT = 2;
    private Context context;
    /**
     * Monitor shared by the waiting provider thread and by the main-thread render and its
     * callbacks; wait and notify on it hand the finished DragImage back.
     */
    private Object lock = new Object();
    /**
     * Rendered images keyed by note id; only entries with a non-empty path are stored, and the
     * content observer empties the whole cache.
     */
    private LongKeyCache<DragImage> imageCache = new LongKeyCache<DragImage>();

    /**
     * Column order must match the Object[] rows built in getShortcutCursor and searchNotes: intent
     * data, action, extra data, two text lines, shortcut id, drag URI.
     */
    private String[] SUGGEST_COLUMNS = new String[] {
            "suggest_intent_data",
            "suggest_intent_action",
            "suggest_intent_extra_data",
            "suggest_text_1",
            "suggest_text_2",
            "suggest_shortcut_id",
            "drag_uri"
    };

    /**
     * Order matches the row added in getDragContent, where drag_file and drag_display_name are
     * always null.
     */
    private String[] DRAG_COLUMNS = new String[] {
            "drag_type",
            "drag_text",
            "drag_file",
            "drag_image",
            "drag_mime_type",
            "drag_display_name"
    };

    static {
        // The bare and wildcard form of each path map to the same code, so a suggestion query with
        // or without a trailing segment reaches searchNotes; the # form accepts only numeric drag
        // ids.
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_query", SEARCH_SUGGEST);
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_query/*", SEARCH_SUGGEST);
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_query_drag_content", QUERY_DRAG_CONTENT);
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_query_drag_content/#", QUERY_DRAG_CONTENT);
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_shortcut", QUERY_SHORTCUT);
        URI_MATCHER.addURI("com.draberen.notet.SearchSuggestionProvider", "search_suggest_shortcut/*", QUERY_SHORTCUT);
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        // context must be set first because the observer registration uses it.
        registerContentObserver2();
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        // A URI matching none of the patterns gets NO_MATCH, falls through both branches, and
        // query returns null.
        final int k = URI_MATCHER.match(uri);
        Cursor cursor = null;
        if(k != SEARCH_SUGGEST){
            if(k == QUERY_SHORTCUT){
                cursor = getShortcutCursor(uri);
            }else if(k == QUERY_DRAG_CONTENT){
                cursor =  getDragContent(uri);
            }
        }else{
            // The search text comes from selectionArgs, not from the URI's trailing segment.
            cursor = searchNotes(uri, selectionArgs);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private Cursor getShortcutCursor(Uri uri) {
        // Clearing the calling identity makes the nested query to NotesProvider run as this app
        // rather than as the caller; the outer finally restores it on every return path.
        final long identity = Binder.clearCallingIdentity();
        try {
            // A URI with only the base segment carries no note id, so there is nothing to refresh.
            if (uri.getPathSegments().size() <= 1) {
                return null;
            }
            // For search_suggest_shortcut/42 this is "42"; a non-numeric segment makes parseLong
            // throw, and the catch below turns that into a null cursor.
            String noteId = uri.getLastPathSegment();
            String key = uri.getQueryParameter("suggest_intent_extra_data");
            try {
                // The id is parsed before concatenation, so only a number reaches the SQL text;
                // deleted notes and folder_type 3 are excluded as in searchNotes.
                String where = "_id = " + Long.parseLong(noteId) +
                        " AND deleted == 0 AND folder_type != 3"
                        ;
                Cursor c = context.getContentResolver().query(NotesProvider.notesFileUri, new String[] {
                        "_id",
                        "detail",
                        "modify_time",
                }, where, null,
                        "pos DESC");
                MatrixCursor returnValues = null;
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            returnValues = new MatrixCursor(SUGGEST_COLUMNS);
                            // Column 0 is _id by the projection order above.
                            long _id = c.getLong(0);
                            long time = c.getLong(c.getColumnIndex("modify_time"));
                            String date = NotesHelper.formatTime(time);
                            // The date text is the relative-day label, a space, then the formatted
                            // time.
                            date = NotesHelper.formatRelativeDays(context, time) + " " + date;
                            // A null detail throws here and is caught below, returning null
                            // instead of a row.
                            String detail = c.getString(c.getColumnIndex("detail")).trim();
                            // Same row layout as searchNotes, with the shortcut URI's
                            // suggest_intent_extra_data parameter as extra data.
                            returnValues.addRow(new Object[] {
                                    "Notes",
                                    _id,
                                    key,
                                    detail,
                                    date,
                                    _id,
                                    ContentUris.withAppendedId(DRAG_CONTENT_URI, _id),
                            });
                        }
                    } finally {
                        c.close();
                    }
                }
                // Null when the note is missing, deleted or excluded, so no row is shown for it.
                return returnValues;
            } catch (Exception e) {
                DebugLog.d("SearchSuggestionProvider-refresh  " + e.getLocalizedMessage());
                return null;
            }
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    private Cursor searchNotes(Uri uri, String[] selectionArgs) {
        final long identity = Binder.clearCallingIdentity();
        try {
            // The cursor exists before the query, so an error or a null result still yields an
            // empty cursor rather than null.
            MatrixCursor returnValues = new MatrixCursor(SUGGEST_COLUMNS);
            String where = NotesHelper.buildLikeSelection("detail",
                    "call_search_number",
                    "call_search_name") +
                    " AND deleted == 0 AND folder_type != 3";
            // selectionArgs must be non-null with at least one element; the first element is the
            // search text.
            String key = selectionArgs[0];
            DebugLog.d("SearchSuggestionProvider-query" + where);
            // The same %key% pattern is passed once per column given to buildLikeSelection; for
            // key "ab" each argument is "%ab%".
            Cursor c = context.getContentResolver().query(NotesProvider.notesFileUri,
                    new String[] {
                            "_id",
                            "detail",
                            "call_search_number",
                            "call_search_name",
                            "modify_time"
                    },
                    where,
                    new String[] {
                            "%" + key + "%", "%" + key + "%", "%" + key + "%"
                    },
                    "pos DESC");
            DebugLog.d("SearchSuggestionProvider-query" + "" + (c == null) + where);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        long _id = c.getLong(0);
                        long time = c.getLong(c.getColumnIndex("modify_time"));
                        String date = NotesHelper.formatTime(time);
                        date = NotesHelper.formatRelativeDays(context, time) + " " + date;
                        String detail = c.getString(c.getColumnIndex("detail")).trim();
                        // The row is built before the match test and added only if that test
                        // passes.
                        Object[] objects = new Object[] {
                                "Notes",
                                _id,
                                selectionArgs[0],
                                detail,
                                date,
                                _id,
                                ContentUris.withAppendedId(DRAG_CONTENT_URI, _id),
                        };

                        String detailString = c.getString(c.getColumnIndex("detail"));
                        String callNumber = c.getString(c.getColumnIndex("call_search_number"));
                        String callName = c.getString(c.getColumnIndex("call_search_name"));
                        DebugLog.d("SearchSuggestionProvider-querycallNumber:" + callNumber + " callName:" + callName);
                        String query = selectionArgs[0];
                        // LIKE only narrows candidates; this second pass keeps a row when the call
                        // number or call name matches ignoring case, or the note text contains the
                        // query by NotesHelper's rules, so a row LIKE accepted may still be
                        // dropped.
                        if ((callNumber != null && NotesHelper.matchesIgnoreCase(query, callNumber)) ||
                                (callName != null && NotesHelper.matchesIgnoreCase(query, callName)) ||
                                NotesHelper.containsSearchText(detailString, query)) {
                            returnValues.addRow(objects);
                        }
                    }

                } catch (Exception e) {
                    // An exception ends the loop early; rows added so far are still returned.
                    DebugLog.d("SearchSuggestionProvider-queryERROR" + e.getLocalizedMessage());
                } finally {
                    c.close();
                }
            }
            return returnValues;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Returns 0 for a null URI or a non-numeric last segment, e.g. the bare drag-content URI whose
     * last segment is its path name; 0 makes getNoteContent skip the query.
     */
    private long getNoteIdFromUri(Uri uri) {
        if (uri != null) {
            String _id = uri.getLastPathSegment();
            try {
                return Long.parseLong(_id);
            } catch (NumberFormatException ex) {
                DebugLog.e("Fail to get note id, ID:" + _id + " ex:" + ex.toString());
            }
        }

        return 0;
    }

    private String getNoteContent(long id) {
        Cursor c = null;
        String detail = null;
        // Ids of 0 or below skip the query and yield null.
        if (id > 0) {
            try {
                // No deleted or folder filter here, unlike the suggestion queries, so any stored
                // note with this id is read.
                c = context.getContentResolver().query(NotesProvider.notesFileUri, new String[] {
                        "_id", "detail"
                }, ("_id = " + id), null, null);
                if (c != null && c.moveToFirst()) {
                    detail = c.getString(c.getColumnIndex("detail"));
                }
            } catch (Exception ex) {
                DebugLog.e("Fail to note content for generate image file, ex:" + ex.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return detail;
    }

    private void registerContentObserver2() {
        Uri uri = NotesProvider.notesFileUri;
        // notifyForDescendants is true, so a change to any URI under notesFileUri clears every
        // cached image, not just the changed note's.
        context.getContentResolver().registerContentObserver(uri, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        // Emptying the cache makes the next drag of an image note render again
                        // from current content.
                        imageCache.clear();
                    }
                });
    }

    private void generateImageFile(final String content, final DragImage dragImage) {
        // The lock is held while posting, so the main-thread render, which also synchronizes on
        // lock, cannot run until wait releases the monitor; that also means no notify can arrive
        // before this thread is waiting.
        synchronized (lock) {
            DebugLog.d("SearchSuggestionProvider generateImageFile start");
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    createImageFromContent(content, dragImage);
                }
            });
            try {
                DebugLog.d("SearchSuggestionProvider getImageFile wait" );
                // Returns when a callback or the exception path calls notify, or after 30000 ms
                // with dragImage untouched. Called on the main thread, this would block the posted
                // render until the timeout.
                lock.wait(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Cursor getDragContent(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(DRAG_COLUMNS);
        // A missing or non-numeric id becomes 0, which yields null content and the empty cursor
        // below.
        long id = getNoteIdFromUri(uri);
        final String content = getNoteContent(id);
        DebugLog.d("SearchSuggestionProvider getDragContent _id: " + id + " content: " + content);
        if (TextUtils.isEmpty(content)) {
            DebugLog.e("Note content is null when getting drag content");
            return cursor;
        }

        DragImage dragImage = new DragImage();
        // 0: text, 2: image
        int type = 0;
        String text = null;
        String imagePath = null;
        String mimeType = null;
        // Notes containing an image tag are delivered as a rendered picture, all others as plain
        // text.
        if (NotesHelper.containsImageTag(content)) {
            type = 2;
            dragImage = imageCache.get(id);
            // A cached entry is reused only while its file still exists; otherwise the note is
            // rendered again.
            if (dragImage != null && new File(dragImage.imagePath).exists()) {
                DebugLog.d("SearchSuggestionProvider imagePath exist! id = " + id);
            } else {
                dragImage = new DragImage();
                generateImageFile(content, dragImage);
                // A timed-out or failed render leaves imagePath empty, so nothing is cached and
                // the next request renders again.
                if (!TextUtils.isEmpty(dragImage.imagePath)) {
                    imageCache.put(id, dragImage);
                }
                DebugLog.d("SearchSuggestionProvider imagePath not exist! id = " + id );
            }
        } else {
            text = content;
            dragImage = new DragImage();
        }
        DebugLog.d("SearchSuggestionProvider getDragContent end dragType: " + type + ", content = " + text
                + ", imagePath = " + dragImage.imagePath + ", mimeType = " + dragImage.mimeType);
        imagePath = dragImage.imagePath;
        mimeType = dragImage.mimeType;
        // For text notes imagePath and mimeType are null; for image notes text is null, and both
        // may be null after a failed render.
        cursor.addRow(new Object[] {
                type,
                text,
                null,
                imagePath,
                mimeType,
                null
        });
        return cursor;
    }

    /**
     * Mutable result holder written inside synchronized(lock) by the main-thread callback and read
     * by getDragContent after generateImageFile has reacquired lock, which makes those writes
     * visible.
     */
    class DragImage {
        String imagePath;
        String mimeType;
    }

    /**
     * Runs on the main thread through the post in generateImageFile; the waiting thread is woken
     * from onLoadComplete, onLoadFail or the catch block.
     */
    private void createImageFromContent(String content, final DragImage dragImage) {
        synchronized (lock) {
            WindowManager overlayManager = null;
            View overlayView = null;
            try {
                final WindowManager windowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.x = 0;
                lp.y = 228;
                lp.format = PixelFormat.RGBA_8888;

                final View view = LayoutInflater.from(context).inflate(
                        R.layout.share_picture_preview_layout, null, false);
                final LinearLayout bodyView = (LinearLayout) view.findViewById(R.id.weibo_body_view);
                // The view is attached to a real window so it is measured and laid out for
                // rendering, but with alpha 0 so it is not seen.
                view.setAlpha(0);
                bodyView.removeAllViews();
                // overlayManager and overlayView are set only after addView succeeds, so the catch
                // block removes the view only when it was attached.
                windowManager.addView(view, lp);
                overlayManager = windowManager;
                overlayView = view;
                // ImageGenerator fills bodyView from the note content; initRootView below starts
                // that load, and the callback decides the result.
                ImageGenerator imgGenerator = new ImageGenerator(bodyView, content, false);

                imgGenerator.setLoaderCallBack(new ImageGenerator.IImageLoaderCallBack() {

                    @Override
                    public void onLoadComplete() {
                        // Synchronizing keeps the dragImage writes and the notify under the
                        // monitor the provider thread waits on.
                        synchronized (lock) {
                            DebugLog.d("SearchSuggestionProvider generateImageFile onLoadComplete");
                            // A null file leaves dragImage empty, which getDragContent treats as
                            // no image.
                            File imageFile = ImageGenerator.createSharedFile(NotesConstants.ShareType.SHARE,
                                    bodyView, false);
                            if (imageFile != null) {
                                dragImage.imagePath = imageFile.getAbsolutePath();
                                dragImage.mimeType = NotesHelper
                                        .getImageMimeType(imageFile.getAbsolutePath());
                                DebugLog.d("Generate image file:" + dragImage.imagePath);
                            } else {
                                DebugLog.d("Image file is null");
                            }
                            if (view.getParent() != null) {
                                // The temporary overlay is removed here, in onLoadFail and on
                                // the exception path, whichever comes first.
                                windowManager.removeView(view);
                            }
                            DebugLog.d("SearchSuggestionProvider generateImageFile notify");
                            // Wakes the thread blocked in generateImageFile; it resumes once this
                            // block releases lock.
                            lock.notify();
                        }
                    }

                    @Override
                    public void onLoadFail() {
                        synchronized (lock) {
                            // A failed load leaves dragImage empty; only the overlay is removed
                            // before waking the waiter.
                            if (view.getParent() != null) {
                                windowManager.removeView(view);
                            }
                            lock.notify();
                        }
                    }

                });
                imgGenerator.initRootView();
            } catch (Exception ex) {
                // Notifying here spares the waiting thread the full timeout; it still cannot
                // resume until this synchronized block exits.
                lock.notify();
                DebugLog.e("Exception occur in generateImageFile, ex:" + ex.toString());
                if (overlayView != null) {
                    overlayManager.removeView(overlayView);
                }
            }
        }
    }
}
