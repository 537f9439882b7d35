/*
 * Accepts feedback reports from callers and processes them one at a time on a dedicated background
 * thread. The constructor starts a HandlerThread whose looper drives WorkHandler. init then stores
 * the application context and the ReportCallback on that handler, so it must run before
 * submitReport. submitReport validates the required fields, builds a ComplainReport and posts it
 * as message 1. The handler checks connectivity, copies the report's log into a cache directory
 * and hands the report to ReportUploadTask, and release stops the thread and drops the handler.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.os.feedback.upload.utils.ComplainReport;
import com.bytedance.os.feedback.upload.utils.ComplainReportFactory;
import com.bytedance.os.feedback.upload.utils.DeviceInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedbackAgent extends FeedbackUploaderHolder
{
    private Context context;
    private WorkHandler workHandler;
    
    public void init(Context context,final ReportCallback callback)
    {
        if (context == null)
            throw new IllegalArgumentException("context can't be null when initing agent.");
        // Stores the application context when one exists and the given context otherwise; the
        // handler receives the same object.
        if (context.getApplicationContext() != null)
            context = context.getApplicationContext();
        this.context = context;
        workHandler.setAppContext(context);
        workHandler.setListener(callback);
    }
    
    public void submitReport(int timestamp,String category,String subject,String description,String extra,String source,ArrayList<String> imagePaths)
    {
        // category, subject, description and source are required, while extra and imagePaths may
        // be empty; on a missing field the callback gets code 105 with the caller's timestamp and
        // nothing is queued.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(subject) || TextUtils.isEmpty(description) || TextUtils.isEmpty(source))
        {
            if (workHandler.getListener() != null)
                workHandler.getListener().onError(timestamp, 105);
            return;
        }

        ComplainReport report = ComplainReportFactory.createReport(context, timestamp, category, subject, description, extra, source, imagePaths);
        // what 1 is the only code handleMessage acts on; the report travels in obj and is
        // processed on the FeedbackHandler thread in the order it was submitted.
        Message.obtain(workHandler, 1, report).sendToTarget();
    }
    
    public void release()
    {
        // release must be the last call on this agent, since workHandler is null afterwards; it
        // also clears the inherited instance field.
        workHandler.getLooper().getThread().interrupt();
        workHandler = null;
        instance = null;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public FeedbackAgent()
    {
        HandlerThread thread = new HandlerThread("FeedbackHandler");
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, and requireNonNull fails
        // fast if it returned null, as it does for a thread that is no longer alive.
        Looper looper = thread.getLooper();
        Objects.requireNonNull(looper);
        workHandler = new WorkHandler(looper);
    }
    
    private static class WorkHandler extends Handler
    {
        /**
         * Written by init on the caller's thread and read by handleReport on the handler thread.
         */
        private volatile Context appContext;
        private ReportCallback listener;
        private AtomicBoolean handling = new AtomicBoolean(false);
        
        WorkHandler(Looper looper)
        {
            super(looper);
            Log.d("FeedbackHandler", "WorkHandler onCreated");
        }
        
        public void setAppContext(Context context)
        {
            appContext = context;
        }
        
        public void setListener(ReportCallback listener)
        {
            this.listener = listener;
        }
        
        public ReportCallback getListener()
        {
            return listener;
        }
        
        @Override
        public void handleMessage(Message message)
        {
            Log.d("FeedbackHandler", "WorkHandler handle msg: " + message.what);
            if (message.what == 1)
                handleReport((ComplainReport)message.obj);
        }
        
        /**
         * Runs on the handler thread: offline with a listener, it reports 102 and stops, and
         * without a cache directory it reports 101 when a listener exists and stops either way.
         */
        private void handleReport(ComplainReport report)
        {
            ReportUploadTask uploader;
            File cacheDir;
            
            // Without a listener the report is still processed when offline
            if (!DeviceInfoUtils.isNetworkAvailable(appContext))
            {
                if (listener != null)
                {
                    listener.onError((int)report.getTimestamp(), 102);
                    return;
                }
            }

            cacheDir = ComplainReportFactory.createOthersDir();
            if (cacheDir == null)
            {
                if (listener != null)
                    listener.onError((int)report.getTimestamp(), 101);
                return;
            }
            // The log is copied into the cache directory and the report's log path is then set to
            // that directory, not to the copied file, so the uploader works on the copy.
            DeviceInfoUtils.copyFile(report.getLogPath(), cacheDir.getAbsolutePath());
            report.setLogPath(cacheDir.getAbsolutePath());
            uploader = new ReportUploadTask(appContext, listener);
            uploader.upload(report);
        }
        
    }
}
