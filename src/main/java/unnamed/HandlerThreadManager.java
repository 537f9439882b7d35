/*
 * Hands out named HandlerThreads, creating and starting each one on its first request and reusing
 * it while it stays alive. Each new thread is registered with ThreadMessageMonitor, which collects
 * per-message timing for it.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandlerThreadManager {

   private static volatile Handler mainHandler = new Handler(Looper.getMainLooper());

   private static HashMap<String, HandlerThread> threads = new HashMap();

   private static List<String> keepAliveThreadNames = Arrays.asList(new String[]{
           "NpthHandlerThread",
           "NewVideo-HandlerThread",
           "trace_time_update_thread"
   });

   private static List<String> dbThreadNames = Arrays.asList(new String[]{
           "DBHelper-AsyncOp-New"
   });

   private static Map<String, String> threadNameMap = new HashMap();


   public static HandlerThread getThread(String threadName) {
      // Uses priority 0; the key also becomes the thread's name.
      return getThread(threadName, 0, "");
   }

   public static HandlerThread getThread(String key, int priority, String actualThreadName) {
      // Dead threads are purged first, so a key whose thread has quit gets a fresh thread below
      // instead of the stale one.
      Iterator it = threads.entrySet().iterator();
      while(it.hasNext()) {
         java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
         if(!((HandlerThread)entry.getValue()).isAlive()) {
            it.remove();
         }
      }
      HandlerThread handlerThread = threads.get(key);
      if(handlerThread == null) {
         handlerThread = new SafeHandlerThread(key, priority);
         // Started before monitoring, because monitorThread needs the thread's Looper, and
         // getLooper waits until the running thread has created it.
         handlerThread.start();
         ThreadMessageMonitor.monitorThread(handlerThread);
         threads.put(key, handlerThread);
      }
      return handlerThread;
   }


   public static class SafeHandlerThread extends HandlerThread {

      private volatile boolean started = false;

      public SafeHandlerThread(String name, int priority) {
         super(name, priority);
      }

      // Ignores repeated start calls
      @Override
      public synchronized void start() {
         if (started) {
            return;
         }
         // The flag is set inside the synchronized method, so when two callers race, only one
         // reaches super.start and Thread's IllegalThreadStateException is avoided.
         started = true;
         super.start();
      }
   }

}
