/*
 * Shows toast messages from any thread by reusing one cached short toast and one cached long
 * toast. A new message replaces the text of the toast already showing instead of queuing another.
 * Calls made off the main thread are posted to a handler on the main looper, and that handler
 * fetches, fills and shows the toast there.
 */
package com.draberen.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast shortToast;
    private static Toast longToast;

    public static void show(final Context context, final String message) {
        showWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(final Context context,
                                        final String message, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast toast = getToast(context, duration);
                    toast.setText(message);
                    toast.show();
                }
            });
        } else {
            Toast toast = getToast(context, duration);
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Any duration other than LENGTH_SHORT, including a custom value, maps to the long toast. Each
     * toast is built with the context of the first call that needs it and is reused for every
     * later call.
     */
    private static Toast getToast(Context context, int duration) {
        Toast toast = null;
        if (duration == Toast.LENGTH_SHORT) {
            if (shortToast == null) {
                shortToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }
            toast = shortToast;
        } else {
            if (longToast == null) {
                longToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            }
            toast = longToast;
        }
        return toast;
    }
}
