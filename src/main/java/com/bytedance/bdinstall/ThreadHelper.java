/*
 * Hands out executors, executor services, loopers and handlers by name. Names registered through
 * registerPools are served from static maps; a null or unregistered name gets a lazily built
 * shared default. The default executor and service are unbounded pools that hand each task
 * straight to an idle or new thread. The default looper belongs to one background HandlerThread,
 * with the main looper as a fallback when that thread cannot start. Handlers are built per name on
 * first request and cached. getHandler, submit2 and runOnDefault take no name and use whichever
 * key their map iterates first.
 */
package com.bytedance.bdinstall;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.LazyValue;

public class ThreadHelper {

    /**
     * executors, services and loopers are filled only by registerPools; handlers is filled only by
     * getNamedHandler, which caches one handler per name.
     */
    private static Map<String, Executor> executors = new ConcurrentHashMap<>(4);
    private static Map<String, ExecutorService> services = new ConcurrentHashMap<>(4);
    private static Map<String, Looper> loopers = new ConcurrentHashMap<>(4);
    private static Map<String, Handler> handlers = new ConcurrentHashMap<>(4);

    private static final LazyValue<Executor> defaultExecutorFactory =
            new LazyValue<Executor>() {

                @Override
                protected Executor create(Object... args) {
                    // Core size 0 with a SynchronousQueue means tasks are never queued: each one
                    // goes to an idle thread or a new thread, up to Integer.MAX_VALUE threads, and
                    // idle threads exit after 10 seconds.
                    return new ThreadPoolExecutor(
                            0,
                            Integer.MAX_VALUE,
                            10,
                            TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                }
            };

    private static final LazyValue<ExecutorService> serviceFactory =
            new LazyValue<ExecutorService>() {

                @Override
                protected ExecutorService create(Object... args) {
                    // Same shape as the default executor, but idle threads exit after 5 seconds.
                    return new ThreadPoolExecutor(
                            0,
                            Integer.MAX_VALUE,
                            5,
                            TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                }
            };

    private static final LazyValue<Looper> looperFactory =
            new LazyValue<Looper>() {

                @Override
                protected Looper create(Object... args) {
                    Looper looper;
                    // If the background thread cannot be started, work runs on the main thread's
                    // looper instead.
                    try {
                        HandlerThread thread = new HandlerThread("bd_install");
                        thread.start();
                        looper = thread.getLooper();
                    } catch (Exception e) {
                        looper = Looper.getMainLooper();
                    }
                    return looper;
                }
            };
    private static final LazyValue<Handler> handlerFactory =
            new LazyValue<Handler>() {

                @Override
                protected Handler create(Object... args) {
                    // Shares the default looper, so the unnamed handler and getLooper(null) run
                    // work on the same thread.
                    return new Handler(looperFactory.get());
                }
            };

    /**
     * An unregistered name falls back to the shared default executor just as null does, so work
     * still runs, only not on a caller-supplied pool.
     */
    private static Executor getExecutor(String name) {
        Executor ret;
        if (name == null) {
            ret = defaultExecutorFactory.get();
        } else {
            ret = executors.get(name);
            if (ret == null) {
                ret = defaultExecutorFactory.get();
            }
        }
        return ret;
    }
    private static ExecutorService getService(String name) {
        ExecutorService ret;
        if (name == null) {
            ret = serviceFactory.get();
        } else {
            ret = services.get(name);
            if (ret == null) {
                ret = serviceFactory.get();
            }
        }
        return ret;
    }

    /**
     * Follows the same fallback rule as getExecutor: a null or unregistered name gets the shared
     * default looper.
     */
    public static Looper getLooper(String name) {
        Looper ret;
        if (name == null) {
            ret = looperFactory.get();
        } else {
            ret = loopers.get(name);
            if (ret == null) {
                ret = looperFactory.get();
            }
        }
        return ret;
    }

    public static Handler getHandler() {
        // With no handler cached yet, firstKey gives null and the shared default handler is
        // returned. Once any named handler exists, one of them is picked in map iteration order.
        return getNamedHandler(firstKey(handlers));
    }

    public static Handler getNamedHandler(String name) {
        if (name == null) {
            return handlerFactory.get();
        }
        Handler handler = handlers.get(name);
        // The first request for a name builds a handler on that name's looper, or on the default
        // looper if the name is unregistered, and caches it for later calls.
        if (handler == null) {
            Looper looper = getLooper(name);
            if (looper != null) {
                handler = new Handler(looper);
                handlers.put(name, handler);
            } else {
                Logger2.logError("getLooper return null");
            }
        }
        return handler;
    }

    public static void execute2(String name, Runnable pool) {
        getExecutor(name).execute(pool);
    }

    public static void executeOnService(String name, Runnable pool) {
        getService(name).execute(pool);
    }

    public static <T> Future<T> submitNamed(String name, Callable<T> pool) {
        return getService(name).submit(pool);
    }

    /**
     * Uses the first registered service name if any exists; otherwise firstKey gives null and the
     * default service runs the task.
     */
    public static <T> Future<T> submit2(Callable<T> pool) {
        return submitNamed(firstKey(services), pool);
    }

    public static void runOnLooper(String name, Runnable r) {
        // When the caller is already on the target looper's thread, r runs inline; otherwise it is
        // posted. For example, runOnLooper(null, r) from the bd_install thread runs r at once,
        // while from the main thread it posts r to the default handler.
        if (Looper.myLooper() == getLooper(name)) {
            r.run();
        } else {
            Handler handler = getNamedHandler(name);
            // A null handler can only come from a null looper; the shared default handler is used
            // then.
            if (handler == null) {
                handler = handlerFactory.get();
            }
            handler.post(r);
        }
    }

    public static void runOnDefault(Runnable r) {
        // Targets the first cached handler's name, or the default looper when no handler has been
        // cached yet.
        runOnLooper(firstKey(handlers), r);
    }

    /**
     * Only non-null members are stored, so a config with just a looper leaves that name on the
     * default executor and service. A later call with the same name overwrites earlier entries. A
     * null name throws from ConcurrentHashMap.put as soon as any member is non-null.
     */
    static void registerPools(String name, ExecutorConfig pools) {
        if (pools == null) {
            return;
        }
        Executor pool1 = pools.workExecutor;
        if (pool1 != null) {
            executors.put(name, pool1);
        }
        ExecutorService pool2 = pools.executorService;
        if (pool2 != null) {
            services.put(name, pool2);
        }
        Looper looper = pools.looper;
        if (looper != null) {
            loopers.put(name, looper);
        }
    }

    /**
     * Returns one key in the map's iteration order, or null for a null or empty map; keys are cast
     * to String.
     */
    private static String firstKey(Map map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        Set keys = map.keySet();
        if (keys != null && keys.size() > 0) {
            return (String) keys.iterator().next();
        }
        return null;
    }
}
