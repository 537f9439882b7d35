/*
 * Holds one sync entry: URL, save path, download flag, change type and sequence; a new item starts
 * with change type NA.
 */
package unnamed;

public class SyncItem {
   public String url;
   public String savePath;
   public boolean downloaded;
   public SyncItem.ChangeType changeType;
   public int sequence;

   public SyncItem(int sequence) {
      this.changeType = SyncItem.ChangeType.NA;
      this.sequence = sequence;
   }

   public static enum ChangeType {
      DELETE,
      ADD,
      REPLACE,
      CREATE,
      NA
   }
}
