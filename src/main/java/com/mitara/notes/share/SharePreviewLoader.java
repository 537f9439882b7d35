/*
 * Loads one note from the content provider on a background thread and turns it into share
 * parameters for a web-page share preview. start stores the note id, flag and callback, then
 * drives a small message loop on handler. The loop marks the loader running, polls every 200 ms
 * until no bitmap is being saved, and only then launches the query. cancel stops the loop through
 * the same handler, so calls to start and cancel are ordered by the message queue. Results reach
 * the caller through DetailCallback.
 */
package com.mitara.notes.share;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitara.notes.WebpageSharePresenter;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.SaveBitmapService;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;

import java.util.ArrayList;

public class SharePreviewLoader {

    private boolean running = false;
    public DetailCallback callback;
    private long noteId;
    private Context context;
    private boolean titleEncoded = false;

    public SharePreviewLoader(Context context) {
        this.context = context;
    }

    public interface DetailCallback {
        void onPreviewReady(WebpageSharePresenter.WebpageShareParams params);
        void onDetailLoaded(WebpageSharePresenter.WebpageShareParams params);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the loader; that thread must have a looper.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8192:
                    running = true;
                    handler.sendEmptyMessage(8193);
                    break;
                case 8193:
                    // wait until no bitmap is being saved before loading
                    if (running) {
                        if (SaveBitmapService.isSaving()) {
                            handler.sendEmptyMessageDelayed(8193, 200);
                        } else {
                            handler.sendEmptyMessage(8194);
                        }
                    }
                    break;
                // Dropping the pending 8193 and 8194 messages stops a load that has not yet begun.
                // An AsyncTask already started by 8194 still runs and still reports to callback.
                case 8195:
                    running = false;
                    handler.removeMessages(8193);
                    handler.removeMessages(8194);
                    break;
                case 8194:
                    loadDetail(noteId);
                    break;
                default:
                    break;
            }

        }
    };

    public void cancel() {
        handler.sendEmptyMessage(8195);
    }

    /**
     * These fields are overwritten on each call. If a second start comes before the first load
     * begins, both loads use the latest note id, flag and callback.
     */
    public void start(long noteId, boolean titleEncoded, DetailCallback callback) {
        this.noteId = noteId;
        this.callback = callback;
        this.titleEncoded = titleEncoded;
        handler.sendEmptyMessage(8192);
    }

    private void loadDetail(long noteId) {
        new AsyncTask<Long, Void, WebpageSharePresenter.WebpageShareParams>() {

            @Override
            protected WebpageSharePresenter.WebpageShareParams doInBackground(Long... id) {
                return queryDetail(id);
            }

            @Override
            protected void onPostExecute(WebpageSharePresenter.WebpageShareParams param) {
                deliverDetail(param);
            }

            protected WebpageSharePresenter.WebpageShareParams queryDetail(Long... id) {
                Cursor c = null;
                WebpageSharePresenter.WebpageShareParams param = null;
                try {
                    param = new WebpageSharePresenter.WebpageShareParams();
                    String selection = String.format("( %s = %s)", "_id", id[0]);
                    // Columns are read below by their position in this projection, so reordering
                    // it changes which value lands in each field.
                    c = context.getContentResolver().query(
                            NotesProvider.notesFileUri, new String[]{
                                    "_id",
                                    "detail",
                                    "title",
                                    "markdown",
                                    "formatting_mode",
                                    "rtf_style"
                            }, selection, null, "_id DESC");

                    if (c != null && c.moveToFirst()) {
                        param.content = c.getString(1);
                        param.imageCount = c.getInt(4);
                        param.summary = c.getString(5);

                        param.title = titleEncoded ?
                                NoteTextUtils.markdownToPlainText(c.getString(2)) : c.getString(2);
                        // init image paths param
                        param.imagePaths = (ArrayList<String>) NotesHelper.getImageNames(param.content);

                        // reconstruct weibo content
                        String content = NoteTextUtils.toPlainNoteText(param.content, titleEncoded);
                        param.title = NoteTextUtils.getTitleFromText(content);
                        // The body is the text after the title, which assumes the title is a
                        // prefix of content: a 20-character text with a 9-character title leaves
                        // the last 11 characters. The whole content is kept when it equals the
                        // title or is blank.
                        if (content.equals(param.title)) {
                            param.weiChatContent = content;
                        } else if (TextUtils.isEmpty(content.trim())) {
                            param.weiChatContent = content;
                        } else {
                            param.weiChatContent = content.substring(param.title.length(),
                                    content.length());
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException("WebPageSharePreview-query Detail error!", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // onDetailLoaded fires here on the background thread, and only when the note has
                // images; onPreviewReady fires later on the main thread.
                if (param != null && param.imagePaths != null && param.imagePaths.size() > 0
                        && callback != null) {
                    callback.onDetailLoaded(param);
                }

                // param is created before the query, so a failed query still returns an object
                // carrying whatever fields were set before the failure.
                return param;
            }

            protected void deliverDetail(WebpageSharePresenter.WebpageShareParams param) {
                if (param != null && callback != null) {
                    callback.onPreviewReady(param);
                }
            }
        }.execute(noteId);
    }
}
