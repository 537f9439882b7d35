/*
 * On every broadcast it receives, checks for a connected active network and, if there is one,
 * starts sending the events already queued.
 */
package com.draberen.trackerlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draberen.trackerlib.task.UploadTask;

/** Sends the queued events once a network comes up. */
public class TrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // The no-argument UploadTask adds no events, so this only flushes the queue; runTask
            // returns at once while a new thread does the work.
            new UploadTask().runTask();
        }
    }
}
