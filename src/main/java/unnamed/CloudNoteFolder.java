/*
 * Holds one synced note folder and converts it between cursor rows, JSON and its fields.
 * fromCursor and fromJson pass each column or key through setField, and toJson writes the
 * non-empty fields back. compareTo orders folders by their numeric position. Equality, as for
 * notes, depends only on the sync id in savePath.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNoteFolder extends SyncItem implements Comparable {
   public String deleted = "0";
   public String dirty = "0";
   protected String modifyTime = "0";
   /**
    * Kept as text; compareTo parses it to an integer when ordering.
    */
   protected String position = "0";
   protected String title = null;

   public CloudNoteFolder() {
      super(3);
   }

   /**
    * For an id of 1 or more, marks the folder deleted, stores the id as url, keeps syncId as
    * savePath when one is present and flags a DELETE change; otherwise it returns a folder with
    * default fields.
    */
   public static CloudNoteFolder createDeleted(int id, String syncId) {
      CloudNoteFolder folder = new CloudNoteFolder();
      if(id > 0) {
         folder.deleted = "1";
         folder.url = String.valueOf(id);
         if(!TextUtils.isEmpty(syncId)) {
            folder.savePath = syncId;
         }

         folder.changeType = SyncItem.ChangeType.DELETE;
      }

      return folder;
   }

   /**
    * Loads the cursor's current row into target or a new folder; a null cursor returns the folder
    * unchanged.
    */
   public static CloudNoteFolder fromCursor(CloudNoteFolder target, Cursor cursor) {
      CloudNoteFolder folder;
      if(target == null) {
         folder = new CloudNoteFolder();
      } else {
         folder = target;
      }

      if(cursor == null) {
         return folder;
      } else {
         String[] columns = cursor.getColumnNames();
         int count = columns.length;

         for(int i = 0; i < count; ++i) {
            String column = columns[i];

            try {
               folder.setField(column, cursor.getString(cursor.getColumnIndex(column)));
            } catch (Exception e) {
               // Columns that cannot be read are skipped
            }
         }

         return folder;
      }
   }

   public static CloudNoteFolder fromJson(JSONObject json) {
      CloudNoteFolder folder = new CloudNoteFolder();
      Iterator iterator = json.keys();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();

         try {
            // JSON nulls are not skipped here: String.valueOf turns JSONObject.NULL into the text
            // "null", which is then stored.
            folder.setField(key, String.valueOf(json.get(key)));
         } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder message = (new StringBuilder()).append("parse error,key is ");
            message.append(key);
            NoteUtils.log("CloudNoteFolder", message.toString());
         }
      }

      return folder;
   }

   /**
    * Keys outside this list are ignored, and savePath is filled from source_id alone. Values must
    * be Strings or null because of the casts.
    */
   protected void setField(String key, Object value) {
      if(key.equals("_id")) {
         this.url = (String)value;
      } else if(key.equals("modify_time")) {
         this.modifyTime = (String)value;
      } else if(key.equals("title")) {
         this.title = (String)value;
      } else if(key.equals("position")) {
         this.position = (String)value;
      } else if(key.equals("dirty")) {
         this.dirty = (String)value;
      } else if(key.equals("deleted")) {
         this.deleted = (String)value;
      } else if(key.equals("source_id")) {
         this.savePath = (String)value;
      }

   }

   /**
    * One try covers every key, so a non-numeric url, modify time or deleted flag ends the object
    * at that point. For example, modifyTime "x" leaves only _id and no "v". dirty is never
    * written.
    */
   public JSONObject toJson() {
      JSONObject json = new JSONObject();

      try {
         if(!TextUtils.isEmpty(this.url)) {
            json.put("_id", Integer.valueOf(this.url));
         }

         if(!TextUtils.isEmpty(this.modifyTime)) {
            json.put("modify_time", Long.valueOf(this.modifyTime));
         }

         if(!TextUtils.isEmpty(this.deleted)) {
            json.put("deleted", Integer.valueOf(this.deleted));
         }

         if(!TextUtils.isEmpty(this.position)) {
            json.put("position", String.valueOf(this.position));
         }

         if(!TextUtils.isEmpty(this.savePath)) {
            json.put("sync_id", String.valueOf(this.savePath));
         }

         if(!TextUtils.isEmpty(this.title)) {
            json.put("title", String.valueOf(this.title));
         }

         json.put("v", 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return json;
   }

   public boolean isTitleEqual(CloudNoteFolder other) {
      return NoteUtils.isEqual(this.title, other.title);
   }

   /**
    * Logs changeType and each field this class declares under the class tag, between two marker
    * lines.
    */
   public void dumpFields() {
      NoteUtils.log("CloudNoteFolder", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
      StringBuilder line = (new StringBuilder()).append("mOperation = ");
      line.append(this.changeType.toString());
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mId = ");
      line.append(this.url);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mModifyTime = ");
      line.append(this.modifyTime);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mWeather = ");
      line.append(this.position);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mDirty = ");
      line.append(this.dirty);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mDeleted = ");
      line.append(this.deleted);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mSourceId = ");
      line.append(this.savePath);
      NoteUtils.log("CloudNoteFolder", line.toString());
      line = (new StringBuilder()).append("mTitle = ");
      line.append(this.title);
      NoteUtils.log("CloudNoteFolder", line.toString());
      NoteUtils.log("CloudNoteFolder", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
   }

   /**
    * Orders folders by position parsed as an integer, so "2" sorts before "10"; any other object
    * compares as 0.
    */
   @Override
   public int compareTo(Object other) {
      if(other instanceof CloudNoteFolder) {
         int ownPosition = Integer.valueOf(this.position);
         CloudNoteFolder folder = (CloudNoteFolder)other;
         if(ownPosition > Integer.valueOf(folder.position).intValue()) {
            return 1;
         }

         if(Integer.valueOf(this.position).intValue() < Integer.valueOf(folder.position).intValue()) {
            return -1;
         }
      }

      return 0;
   }

   /**
    * A folder with an empty sync id equals nothing, itself included.
    */
   @Override
   public boolean equals(Object other) {
      if(TextUtils.isEmpty(this.savePath)) {
         return false;
      } else {
         if(other != null && other instanceof CloudNoteFolder) {
            CloudNoteFolder folder = (CloudNoteFolder)other;
            return this.savePath.equals(folder.savePath);
         }

         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.savePath.hashCode();
   }
}
