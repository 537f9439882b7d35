/*
 * Plain holder for a looper, an executor service and a work executor.
 */
package com.bytedance.bdinstall;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ExecutorConfig {
    public Looper looper;

    public ExecutorService executorService;

    public Executor workExecutor;
}
