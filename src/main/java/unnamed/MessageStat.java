/*
 * Per-thread totals of message count, CPU time and wall time.
 */
package unnamed;

public class MessageStat {
   public String threadName;
   public long cpuTime;
   public long wallTime;
   public int count;

   public MessageStat(String threadName) {
      this.threadName = threadName;
   }
}
