/*
 * A singleton that stores a task id and a class name passed to init. It uses reflection on that
 * class to get the current sync task and the runnables to run before an account is added or
 * removed. init must run first, because every reflective call loads the class by the stored name.
 * Each call builds a fresh instance through that class's no-argument constructor.
 */
package com.draberen.common.sync;

import android.content.Context;

import java.lang.reflect.Method;

import com.draberen.common.accounts.UserInfo;

import unnamed.BaseSyncTask;
import unnamed.SyncUtils;

public class SyncManager {
    private static SyncManager instance = null;
    private int taskId;
    private boolean initialized;
    private String className;

    private SyncManager() {

    }

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void init(Context context, int dataTaskID, String className,
            String baseUrl) {
        SyncUtils.log("SyncCommonApplication", "init and taskId is " + dataTaskID + " and class name is " + className);
        this.taskId = dataTaskID;
        this.className = className;
        // Passes the task id and the base URL on to SyncUtils.
        SyncUtils.initTask(context, dataTaskID);
        SyncUtils.initSync(baseUrl);
    }

    public int getTaskId() {
        return taskId;
    }

    public BaseSyncTask getCurrentTask(Context context) throws Exception {
        Class<?> c = Class.forName(className);
        Method getCurrentTask = c.getMethod("getCurrentTask", Context.class);
        // Reflection failures propagate to the caller, unlike in the two factory methods below.
        return (BaseSyncTask) getCurrentTask.invoke(c.newInstance(), context);
    }

    public Runnable createPreRemoveTask(UserInfo info, boolean needDeleteAccount) {
        Runnable runnable = null;
        try {
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("preRemoveAccount", UserInfo.class,
                    boolean.class);
            // The result is cast to Runnable. Any failure, including an unset class name or a
            // missing method, is printed and null is returned.
            runnable = (Runnable) method.invoke(c.newInstance(), info,
                    needDeleteAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runnable;
    }

    public Runnable createPreAddTask(UserInfo info) {
        Runnable runnable = null;
        try {
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("preAddAccount", UserInfo.class);
            // Returns null on any failure, the same as createPreRemoveTask.
            runnable = (Runnable) method.invoke(c.newInstance(), info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runnable;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
