/*
 * Buffers events in a copy-on-write list that several threads may add to, and hands them to
 * UploadTask in batches. Each insert checks the size and flushes once it passes the limit. A flush
 * copies the list, clears it and uploads the copy.
 */
package com.draberen.trackerlib;

import com.draberen.trackerlib.task.UploadTask;

import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerCache {
    private CopyOnWriteArrayList<TransportEntity> mTransList = new CopyOnWriteArrayList<>();
    private int mMaxItems = 9;
    TrackerCache() {
    }

    void insertOrUpdateCache(TransportEntity trans) {
        mTransList.add(trans);
        checkNeedFlush();
    }

    void flushCacheData() {
        TransportEntity []trans =  new TransportEntity[mTransList.size()];
        mTransList.toArray(trans);
        // Clearing after the copy means events added later start the next batch.
        mTransList.clear();
        startUploadTask(trans);
    }

    void checkNeedFlush() {
        // With mMaxItems at 9, the tenth insert makes the size 10, which is over the limit, so
        // each automatic batch holds ten events.
        if (mTransList.size() > mMaxItems) {
            flushCacheData();
        }
    }

    int size() {
        return mTransList.size();
    }

    public void startUploadTask(TransportEntity[] transports) {
        // An empty flush starts no upload task.
        if (transports != null && transports.length > 0) {
            new UploadTask(transports).runTask();
        }
    }
}
