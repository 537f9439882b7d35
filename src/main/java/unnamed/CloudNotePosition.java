/*
 * Holds a note's position within its folder as a syncable item and converts it between cursor
 * rows, JSON and its fields. Both loaders pass every column or key through setField, which accepts
 * several aliases per field. toJson writes the numeric values back. compareTo orders entries by
 * position, and equality uses the sync id in savePath.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNotePosition extends SyncItem implements Comparable<Object> {
   public boolean enabled = true;
   public String deleted = "0";
   public String dirty = "0";
   public String noteId;
   /**
    * "-1" by default, which toJson sends as pos -1.
    */
   public String position = "-1";

   public CloudNotePosition() {
      super(3);
   }

   /**
    * Unlike the note and folder versions, this puts the id into noteId rather than url. For an id
    * of 0 or less the defaults are kept.
    */
   public static CloudNotePosition createDeleted(int id, String syncId) {
      CloudNotePosition notePosition = new CloudNotePosition();
      if(id > 0) {
         notePosition.deleted = "1";
         notePosition.noteId = String.valueOf(id);
         if(!TextUtils.isEmpty(syncId)) {
            notePosition.savePath = syncId;
         }

         notePosition.changeType = SyncItem.ChangeType.DELETE;
      }

      return notePosition;
   }

   /**
    * Loads the current row into target or a new instance; a failing column is logged and the rest
    * still load.
    */
   public static CloudNotePosition fromCursor(CloudNotePosition target, Cursor cursor) {
      CloudNotePosition notePosition;
      if(target == null) {
         notePosition = new CloudNotePosition();
      } else {
         notePosition = target;
      }

      if(cursor == null) {
         return notePosition;
      } else {
         String[] columns = cursor.getColumnNames();
         int count = columns.length;

         for(int i = 0; i < count; ++i) {
            String column = columns[i];

            try {
               notePosition.setField(column, cursor.getString(cursor.getColumnIndex(column)));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return notePosition;
      }
   }

   public static CloudNotePosition fromJson(JSONObject json) {
      CloudNotePosition notePosition = new CloudNotePosition();
      Iterator iterator = json.keys();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();

         try {
            // JSON nulls reach setField as the text "null".
            notePosition.setField(key, String.valueOf(json.get(key)));
         } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder message = (new StringBuilder()).append("parse error,key is ");
            message.append(key);
            NoteUtils.log("CloudNotePos", message.toString());
         }
      }

      return notePosition;
   }

   /**
    * Aliases: notes_id and notesId fill noteId, dirty and pos_dirty fill dirty, deleted and
    * pos_deleted fill deleted, and sync_id and source_id fill savePath. Other keys are ignored.
    */
   protected void setField(String key, Object value) {
      if(key.equals("_id")) {
         this.url = (String)value;
      } else if(!key.equals("notes_id") && !key.equals("notesId")) {
         if(key.equals("pos")) {
            this.position = (String)value;
         } else if(!key.equals("dirty") && !key.equals("pos_dirty")) {
            if(!key.equals("deleted") && !key.equals("pos_deleted")) {
               if(key.equals("sync_id") || key.equals("source_id")) {
                  this.savePath = (String)value;
               }
            } else {
               this.deleted = (String)value;
            }
         } else {
            this.dirty = (String)value;
         }
      } else {
         this.noteId = (String)value;
      }

   }

   /**
    * A non-numeric position or deleted flag stops the object at that point and leaves out v.
    */
   public JSONObject toJson() {
      JSONObject json = new JSONObject();

      try {
         if(!TextUtils.isEmpty(this.url)) {
            json.put("_id", Integer.valueOf(this.noteId));
         }

         if(!TextUtils.isEmpty(this.position)) {
            json.put("pos", Integer.valueOf(this.position));
         }

         if(!TextUtils.isEmpty(this.savePath)) {
            json.put("sync_id", String.valueOf(this.savePath));
         }

         if(!TextUtils.isEmpty(this.deleted)) {
            json.put("deleted", Integer.valueOf(this.deleted));
         }

         json.put("v", 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return json;
   }

   public void dumpFields() {
   }

   /**
    * Compares positions numerically, so "-1" sorts before "0"; any other type compares as 0.
    */
   @Override
   public int compareTo(Object other) {
      if(other instanceof CloudNotePosition) {
         int ownPosition = Integer.valueOf(this.position);
         CloudNotePosition notePosition = (CloudNotePosition)other;
         if(ownPosition > Integer.valueOf(notePosition.position).intValue()) {
            return 1;
         }

         if(Integer.valueOf(this.position).intValue() < Integer.valueOf(notePosition.position).intValue()) {
            return -1;
         }
      }

      return 0;
   }

   /**
    * An empty sync id means unequal to everything, itself included.
    */
   @Override
   public boolean equals(Object other) {
      if(TextUtils.isEmpty(this.savePath)) {
         return false;
      } else {
         if(other != null && other instanceof CloudNotePosition) {
            CloudNotePosition notePosition = (CloudNotePosition)other;
            return this.savePath.equals(notePosition.savePath);
         }

         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.savePath.hashCode();
   }
}
