/*
 * Detects the runtime once, at class load, and supplies per-platform defaults for delivering
 * callbacks. findPlatform picks Android when android.os.Build loads and SDK_INT is nonzero, and
 * RoboVM when its foundation class exists. Otherwise it uses a plain Platform, whose default
 * callback executor is null. With an executor the base createCallAdapterFactory builds an
 * ExecutorCallAdapterFactory; without one it uses ResponseCallAdapterFactory, which returns calls
 * unwrapped. The Android and RoboVM subclasses post callbacks to the main thread and always build
 * the executor-based factory, even when handed null.
 */
package com.bytedance.retrofit2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;

class Platform {
    private static final Platform PLATFORM = findPlatform();
    /**
     * True only when retrofit2.Retrofit can be loaded; if it is absent, building its Builder
     * throws NoClassDefFoundError.
     */
    private static final boolean RETROFIT_AVAILABLE = checkRetrofit();

    static Platform getPlatform() {
        return PLATFORM;
    }

    static boolean isRetrofitAvailable() {
        return RETROFIT_AVAILABLE;
    }

    private static Platform findPlatform() {
        try {
            Class.forName("android.os.Build");
            // A zero SDK_INT is not treated as Android and falls through to the RoboVM check.
            if (Build.VERSION.SDK_INT != 0) {
                return new AndroidPlatform();
            }
        } catch (ClassNotFoundException ignored) {
        }
        try {
            Class.forName("org.robovm.apple.foundation.NSObject");
            return new RoboVmPlatform();
        } catch (ClassNotFoundException ignored) {
        }
        return new Platform();
    }

    private static boolean checkRetrofit() {
        try {
            new Retrofit.Builder();
            return true;
        } catch (NoClassDefFoundError ignored) {
            return false;
        }
    }

    Executor defaultCallbackExecutor() {
        return null;
    }

    CallAdapter.Factory createCallAdapterFactory(Executor callbackExecutor) {
        return callbackExecutor != null?new ExecutorCallAdapterFactory(callbackExecutor):ResponseCallAdapterFactory.INSTANCE;
    }


    /**
     * The base platform reports no default methods through isDefaultMethod, and invoking one
     * throws UnsupportedOperationException.
     */
    Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object object, Object... args) throws Throwable {
        throw new UnsupportedOperationException();
    }

    boolean isDefaultMethod(Method method) {
        return false;
    }

    static class AndroidPlatform extends Platform {

        @Override
        public Executor defaultCallbackExecutor() {
            return new HandlerExecutor();
        }

        @Override
        CallAdapter.Factory createCallAdapterFactory(Executor callbackExecutor) {
            return new ExecutorCallAdapterFactory(callbackExecutor);
        }

        static class HandlerExecutor implements Executor {
            /**
             * The handler is bound to the main looper, so each posted runnable runs on the main
             * thread in posting order.
             */
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        }

    }

    static class RoboVmPlatform extends Platform {

        @Override
        public Executor defaultCallbackExecutor() {
            return new MainQueueExecutor();
        }

        @Override
        CallAdapter.Factory createCallAdapterFactory(Executor callbackExecutor) {
            return new ExecutorCallAdapterFactory(callbackExecutor);
        }

        static class MainQueueExecutor implements Executor {
            private static Object mainQueue;
            private static Method addOperation;

            static {
                // Looks up the main NSOperationQueue and its addOperation method once per class by
                // reflection; any lookup failure is thrown as an AssertionError during class
                // initialization.
                try {
                    Class<?> nsOperationQueue = Class.forName("org.robovm.apple.foundation.NSOperationQueue");
                    mainQueue = nsOperationQueue.getDeclaredMethod("getMainQueue").invoke(null);
                    addOperation = nsOperationQueue.getDeclaredMethod("addOperation", Runnable.class);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void execute(Runnable runnable) {
                try {
                    addOperation.invoke(mainQueue, runnable);
                } catch (IllegalArgumentException e) {
                    throw new AssertionError(e);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception raised inside addOperation. Unchecked exceptions and
                    // Errors are rethrown as they are, and checked ones are wrapped in
                    // RuntimeException, since execute cannot declare them.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    } else if (cause instanceof Error) {
                        throw (Error) cause;
                    } else {
                        throw new RuntimeException(cause);
                    }
                }
            }

        }

    }
}
