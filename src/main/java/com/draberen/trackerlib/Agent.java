/*
 * A single shared tracker that records events and buffers them in one TrackerCache for upload.
 * init stores the application context, creates the cache on its first call only, and runs an
 * UploadTask. Each event is checked to be empty or a JSON object, wrapped in a TransportEntity and
 * added to the cache. The cache uploads in batches, or all at once when flush is called. Launch
 * and new-user events are stored as not Wi-Fi-only, while onEvent stores Wi-Fi-only events.
 */
package com.draberen.trackerlib;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.draberen.trackerlib.service.TrackerReceiver;
import com.draberen.trackerlib.task.UploadTask;
import com.draberen.trackerlib.utils.CommonUtil;
import com.draberen.trackerlib.utils.LogUtils;

import org.json.JSONObject;

public class Agent implements TrackerAPI {
    public static final String KEY = "value";
    private TrackerReceiver mTrackerReceiver;
    private Context mApplication = null;
    private static Agent sInstance;
    private TrackerCache mCache;

    private Agent() {
    }

    public static synchronized Agent getInstance() {
        if (sInstance == null)
            sInstance = new Agent();
        return sInstance;
    }

    /**
     * 在application必须初始化，可保证全局mCache只有一个
     */
    @Override
    public synchronized void init(Context application) {
        // A later call replaces the stored context but keeps the existing cache, so events already
        // buffered survive re-initialization.
        mApplication = application;
        if (mCache == null) {
            mCache = new TrackerCache();
        }
        new UploadTask().runTask();
    }

    private void initRegister() {
        mTrackerReceiver = new TrackerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mApplication.registerReceiver(mTrackerReceiver, filter);
    }

    public Context getContext() {
        return mApplication;
    }

    @Override
    public void onLaunch() throws Exception {
        // Exceptions thrown by CommonUtil while building the id or data reach the caller, while
        // failures inside saveOperation2Cache are caught and printed.
        saveOperation2Cache(CommonUtil.getLaunchEventId(mApplication), CommonUtil.getLaunchEvent(), false);
    }

    @Override
    public void onNewUser() throws Exception{
        // New-user events carry no data, so the entity stores an empty JSON object for them.
        saveOperation2Cache(CommonUtil.getNewStartEventId(mApplication), null, false);
    }

    @Override
    public void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    @Override
    public void onEvent(String eventId, String eventData) {
        saveOperation2Cache(eventId, eventData);
    }

    private synchronized void saveOperation2Cache(String eventId, String eventData) {
        saveOperation2Cache(eventId, eventData, true);
    }
    private synchronized void saveOperation2Cache(String eventId, String eventData, boolean iswifiOnly) {
        // A null or empty event id drops the event without any log.
        if (eventId == null || eventId.length() == 0) {
            return;
        }

        try {
            if (!isJson(eventData)) {
                LogUtils.d("eventdata is not json " + eventData);
                return;
            }
            // If init has not yet created mCache, this throws and the event is dropped through the
            // catch below.
            mCache.insertOrUpdateCache(new TransportEntity(eventId, eventData, iswifiOnly));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void flush() {
        // init must have run before this, because mCache is created there and this call has no
        // catch.
        mCache.flushCacheData();
    }

    private boolean isJson(String text) {
        // Null or empty data counts as valid. Otherwise the text must parse as a JSON object:
        // "{\"a\":1}" passes, while "[1]" is rejected.
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
