/*
 * Collects per-thread message statistics by installing a logging Printer on the Looper of each
 * monitored HandlerThread. The Looper prints a line before and after each message it dispatches.
 * The Printer times the span between those lines and adds it to a MessageStat kept under the
 * thread name in a static map.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadMessageMonitor {

   private static List<ThreadPoolExecutor> executors = new ArrayList();
   private static List<HandlerThread> handlerThreads = new ArrayList();

   private static Map<String, MessageStat> messageStats = new ConcurrentHashMap();
   private static Map<ThreadPoolExecutor, Object> trackedExecutors = new ConcurrentHashMap();
   private static boolean monitorStarted = false;
   private static boolean monitorEnabled = true;


   public static void monitorThread(final HandlerThread thread) {
      if(!monitorEnabled) return;

      // Threads already registered are skipped, so a second call does not install another Printer.
      if(!handlerThreads.contains(thread)) {
         handlerThreads.add(thread);
         // Sums CPU and wall time of each dispatched message via the looper log
         thread.getLooper().setMessageLogging(new Printer() {
            // Each Printer keeps its own start and end times and is called on its thread's Looper,
            // so threads do not share them.
            long cpuStart;
            long cpuEnd;
            long wallStart;
            long wallEnd;

            @Override
            public void println(String x) {
               // Matched by prefix because the Looper appends the target and message details after
               // these markers.
               if(x.startsWith(">>>>> Dispatching")) {
                  this.cpuStart = SystemClock.currentThreadTimeMillis();
                  this.wallStart = SystemClock.elapsedRealtime();
               } else if(x.startsWith("<<<<< Finished")) {
                  this.cpuEnd = SystemClock.currentThreadTimeMillis();
                  this.wallEnd = SystemClock.elapsedRealtime();
                  String threadName = thread.getName();
                  MessageStat messageStat = ThreadMessageMonitor.messageStats.get(threadName);
                  if (messageStat == null) {
                     messageStat = new MessageStat(threadName);
                     ThreadMessageMonitor.messageStats.put(threadName, messageStat);
                  }
                  // A message started at CPU 100 and wall 2000 and finished at CPU 130 and wall
                  // 2050 adds 1 to count, 30 to cpuTime and 50 to wallTime.
                  ++messageStat.count;
                  messageStat.cpuTime += this.cpuEnd - this.cpuStart;
                  messageStat.wallTime += this.wallEnd - this.wallStart;
               }
            }
         });
      }
   }

}
