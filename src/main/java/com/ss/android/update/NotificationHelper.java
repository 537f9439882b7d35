/*
 * Builds the ongoing notification that shows download progress. buildIntentNotification sets the
 * small icon, ticker text, timestamp, ongoing flag and tap intent on the caller's builder, then
 * hands off to buildProgressNotification, which adds the title, text and a bar out of 100. The
 * builder is changed in place, so repeated calls for one download keep updating the same builder.
 * Progress is a percentage: 40 draws a bar 40% full.
 */
package com.ss.android.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

class NotificationHelper {

    public static Notification buildIntentNotification(Context context, NotificationCompat.Builder builder,
                                                       int icon,
                                                       Bitmap largeIcon, String appName,
                                                       String currentTitle, String currentText,
                                                       int progress,
                                                       PendingIntent contentIntent) {
        builder.setSmallIcon(icon).
                setTicker(appName).
                setWhen(System.currentTimeMillis()).
                setOngoing(true).
                setContentIntent(contentIntent);
        return buildProgressNotification(context, builder, currentTitle, currentText, progress);
    }

    public static Notification buildProgressNotification(Context context, NotificationCompat.Builder builder,
                                                         String currentTitle, String currentText,
                                                         int progress) {
        // From ICE_CREAM_SANDWICH (API 14) on, the builder's own title, text and determinate
        // progress fields are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder.setContentTitle((CharSequence) currentTitle).setContentText(currentText).setProgress(100, progress, false);
        }
        Notification n = builder.build();
        // Before API 14, the same values go into a custom RemoteViews layout that replaces the
        // notification's content view after build().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            RemoteViews updateView = new RemoteViews(context.getPackageName(),
                    R.layout.ssl_notification_progress);
            updateView.setProgressBar(R.id.progress, 100, progress, false);
            updateView.setTextViewText(R.id.progress_text, currentText);
            updateView.setTextViewText(R.id.title, currentTitle);
            n.contentView = updateView;
        }
        return n;
    }
}
