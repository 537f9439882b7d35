/*
 * Shows toasts through one shared Toast, posting every show to a main-looper Handler so that
 * callers on any thread can use it. The Toast is created lazily inside those posts and then
 * reused, so each new message replaces the previous text. Share statuses map to string resources,
 * with an optional error code appended. Loading the class reads the app context and the
 * NotificationManager from NotesApplication.
 */
package com.mitara.notes.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

public class ToastHelper {
    /**
     * Each value picks one message in showShareStatus; the two failure values differ only in which
     * string resource they use.
     */
    public enum ShareStatus { SHAREING, SHARED_SUCCESS, SHARED_FAILED, LONG_WEIBO_SHARED_FAILED };

    /**
     * Read and written only inside Runnables run on the main looper, so every use stays on one
     * thread.
     */
    private static Toast toast;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static final Context context = NotesApplication.getAppContext();
    private static NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The choice between the two resource strings is made when the call happens, not when the
     * toast is shown.
     */
    public static void showGalleryStoredToast() {
        showToast(DeviceUtils2.isVendorOrNotesApp()
                ? R.string.long_length_weibo_stored_in_gallery_smartisan
                : R.string.long_length_weibo_stored_in_gallery,
                Toast.LENGTH_SHORT);
    }

    /**
     * text is a string resource id, which setText(int) resolves when the post runs.
     */
    public static void showToast(final int text, final int duration) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ensureToast();
                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    public static void showShareStatus(ShareStatus status, String errCode) {
        switch (status) {
            case SHAREING:
                showSharing();
                break;
            case SHARED_FAILED:
                showShareError(false, errCode);
                break;
            case LONG_WEIBO_SHARED_FAILED:
                showShareError(true, errCode);
                break;
            case SHARED_SUCCESS:
                showShareSuccess();
                break;
            default:
                break;
        }
    }

    public static void showToast(final String text, final int duration) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ensureToast();
                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    /**
     * An errCode of "42" appends " ErrorCode:42" to the resolved message; a null or empty code
     * leaves the message as it is.
     */
    private static void showShareError(boolean isLongWeiBo, String errCode) {
        String detailError = null;
        if (isLongWeiBo) {
           detailError = context.getString(R.string.sinaweibo_long_share_failed);
        } else {
           detailError = context.getString(R.string.sinaweibo_share_failed);
        }

        if (!TextUtils.isEmpty(errCode)) {
            detailError = detailError + " ErrorCode:" + errCode;
        }

        showToast(detailError, Toast.LENGTH_SHORT);
    }

    /**
     * Cancels any notification this app posted under id 4096; if none is showing, nothing happens.
     */
    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4096);
    }

    /**
     * Posts made through this handler share one queue with the toast posts, so they run in order
     * with them.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Runs only from posted Runnables, so the Toast is created on the main thread, and only once.
     */
    private static void ensureToast() {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    private static void showShareSuccess() {
        showToast(R.string.sinaweibo_share_success, Toast.LENGTH_SHORT);
    }

    private static void showSharing() {
        showToast(R.string.sinaweibo_shareing, Toast.LENGTH_SHORT);
    }
}
