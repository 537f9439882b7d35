/*
 * Holds one synced note as string fields and converts it between database cursor rows, JSON
 * objects and its own text segments. fromCursor and fromJson both fill a note by passing every
 * column or key through setField. setField maps names, including several aliases, onto fields, and
 * setting the detail also rebuilds the segment list through parseSegments. toJson does the
 * reverse, parsing numeric fields back into numbers and leaving out empty ones. equals and
 * hashCode rest on the sync id kept in savePath, while isSameContent and isDetailEqual compare
 * content fields to detect changes.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNote extends SyncItem {
   protected String callSearchName;
   protected String callSearchNumber;
   protected String callTimestamp = "0";
   /**
    * Rebuilt from detail by setField each time detail is set; no key fills it directly.
    */
   public ArrayList<NoteSegment> segments;
   public String conflictId;
   public String deletedTime = "0";
   public String detail;
   public String dirty = "0";
   public String deleted = "0";
   protected String favorite = "0";
   public String folderId;
   protected String folderType = "0";
   public String formattingMode = "0";
   public String fromDevice;
   protected String location;
   protected String markdown = "0";
   protected String modifyTime = "0";
   /**
    * Read by toJson only when folderId is empty, as a fallback folder id.
    */
   public String noteFolderId;
   protected String positionInFolder = "0";
   public String rtfStyle = "";
   protected String title;
   /**
    * Null by default, so toJson leaves weather out until a value is set.
    */
   protected String weather = null;

   public CloudNote() {
      super(3);
   }

   /**
    * For an id of 1 or more, marks the note deleted, stores the id as url, keeps syncId as
    * savePath when one is given and flags a DELETE change. For an id of 0 or less the note keeps
    * every default, and changeType stays as the base class set it.
    */
   public static CloudNote createDeleted(int id, String syncId) {
      CloudNote note = new CloudNote();
      if(id > 0) {
         note.deleted = "1";
         note.url = String.valueOf(id);
         if(!TextUtils.isEmpty(syncId)) {
            note.savePath = syncId;
         }

         note.changeType = SyncItem.ChangeType.DELETE;
      }

      return note;
   }

   /**
    * Fills target, or a new note when target is null, from the cursor's current row; a null cursor
    * returns that note untouched. Every column except the two folder id columns goes through
    * setField, and a failing column is logged and skipped so the rest still load.
    */
   public static CloudNote fromCursor(CloudNote target, Cursor cursor) {
      CloudNote note;
      if(target == null) {
         note = new CloudNote();
      } else {
         note = target;
      }

      if(cursor == null) {
         return note;
      } else {
         String[] columns = cursor.getColumnNames();
         int count = columns.length;

         for(int i = 0; i < count; ++i) {
            String column = columns[i];
            // The two folder id columns are handled once after the loop so their fallback rule
            // applies.
            if(!column.equals("notefolderid") && !column.equals("folderid")) {
               try {
                  note.setField(column, cursor.getString(cursor.getColumnIndex(column)));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         // The folder id column wins; the note folder id (default "1") is used only when it is empty
         String folderIdValue = cursor.getString(cursor.getColumnIndex("folderid"));
         if(NoteUtils.isEmpty(folderIdValue)) {
            String noteFolderIdValue = cursor.getString(cursor.getColumnIndex("notefolderid"));

            try {
               if(!NoteUtils.isEmpty(noteFolderIdValue)) {
                  note.setField("notefolderid", noteFolderIdValue);
               } else {
                  note.setField("notefolderid", "1");
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            note.setField("folderid", folderIdValue);
         }

         return note;
      }
   }

   /**
    * Every non-null JSON value is turned into its string form before storing, so numbers and booleans
    * arrive as text; unknown keys are ignored by setField.
    */
   public static CloudNote fromJson(JSONObject json) {
      CloudNote note = new CloudNote();
      Iterator iterator = json.keys();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();

         try {
            // A JSON null leaves the field at its default, e.g. dirty stays "0".
            if(!json.isNull(key)) {
               note.setField(key, String.valueOf(json.get(key)));
            }
         } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder message = (new StringBuilder()).append("parse error,key is ");
            message.append(key);
            NoteUtils.log("CloudNote", message.toString());
         }
      }

      return note;
   }

   // Splits the detail text into text and image segments
   public ArrayList<NoteSegment> parseSegments(String text, String noteId) {
      ArrayList<NoteSegment> result = new ArrayList<>();
      if(!TextUtils.isEmpty(text)) {
         Matcher matcher = Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>").matcher(text);
         int textStart = 0;
         int index = 0;
         String name;

         while(true) {
            boolean found = matcher.find();
            // name is reset on every pass, so after the final failed find it is always "", and
            // that empty value feeds the trailing segment below.
            name = "";
            if(!found) {
               break;
            }

            int start = matcher.start();
            int end = matcher.end();
            String tag = text.substring(start, end);
            // Each value runs from just after its "key=" up to the next space; the name runs up to
            // the character before the closing '>'.
            int widthStart = tag.indexOf("w=") + 2;
            int widthEnd = tag.indexOf(" ", widthStart);
            int heightStart = tag.indexOf("h=") + 2;
            int heightEnd = tag.indexOf(" ", heightStart);
            int describeStart = tag.indexOf("describe=") + 9;
            int describeEnd = tag.indexOf(" ", describeStart);
            int nameStart = tag.indexOf("name=") + 5;
            int nameEnd = tag.length() - 1;
            if(widthEnd > widthStart) {
               tag.substring(widthStart, widthEnd);
            }

            int height;
            // A missing or non-numeric height falls back to 0 rather than failing the whole parse.
            if(heightEnd > heightStart) {
               String heightText = tag.substring(heightStart, heightEnd);
               try {
                  height = Integer.parseInt(heightText);
               } catch (Exception e) {
                  e.printStackTrace();
                  height = 0;
               }
            } else {
               height = 0;
            }

            String description = describeEnd > describeStart ? tag.substring(describeStart, describeEnd) : "";
            if(nameEnd > nameStart) {
               name = tag.substring(nameStart, nameEnd);
            }

            // Text between the previous tag and this one becomes a segment only when it is
            // non-empty, so adjacent tags produce no empty text between them.
            if(textStart < start) {
               index++;
               result.add(new NoteSegment(SegmentType.TEXT, text.substring(textStart, start), 0, index));
            }

            index++;
            NoteSegment image = new NoteSegment(SegmentType.IMAGE, name, height, index);
            image.description = description;
            image.noteId = noteId;
            result.add(image);
            // The next text run starts right after this tag.
            textStart = end;
         }

         // textStart never exceeds the length, so one trailing text segment is always added. When
         // the text ends with a tag its content is the empty name, e.g. "a<image ...>" ends with
         // an empty text segment numbered 3.
         if(textStart <= text.length()) {
            result.add(new NoteSegment(SegmentType.TEXT, textStart != text.length() ? text.substring(textStart, text.length()) : name, 0, index + 1));
         }

         return result;
      } else {
         result.add(new NoteSegment(SegmentType.TEXT, "", 0, 1));
         return result;
      }
   }

   /**
    * Maps a column or JSON key to its field. The value must be a String or null, because each
    * branch casts it, and keys with no branch are ignored. Aliases: source_id and sync_id both
    * fill savePath, folderId and folderid fill folderId, and notefolderid and notefolderId fill
    * noteFolderId.
    */
   protected void setField(String key, Object value) {
      if(key.equals("_id")) {
         this.url = (String)value;
      } else if(key.equals("modify_time")) {
         this.modifyTime = (String)value;
      } else if(key.equals("weather")) {
         this.weather = (String)value;
      } else if(key.equals("favorite")) {
         this.favorite = (String)value;
      } else if(key.equals("dirty")) {
         this.dirty = (String)value;
      } else if(key.equals("deleted")) {
         this.deleted = (String)value;
      } else if(key.equals("folder_type")) {
         this.folderType = (String)value;
      } else if(key.equals("formatting_mode")) {
         this.formattingMode = (String)value;
      } else if(key.equals("location")) {
         this.location = (String)value;
      } else if(key.equals("detail")) {
         String text = (String)value;
         this.detail = text;
         // Image segments take the url held at this moment as their noteId, so _id must be set
         // before detail for them to carry it.
         this.segments = this.parseSegments(text, this.url);
      } else if(key.equals("call_timestamp")) {
         this.callTimestamp = (String)value;
      } else if(key.equals("call_search_number")) {
         this.callSearchNumber = (String)value;
      } else if(key.equals("call_search_name")) {
         this.callSearchName = (String)value;
      } else if(!key.equals("source_id") && !key.equals("sync_id")) {
         if(key.equals("title")) {
            this.title = (String)value;
         } else if(key.equals("markdown")) {
            this.markdown = (String)value;
         } else if(!key.equals("folderId") && !key.equals("folderid")) {
            if(!key.equals("notefolderid") && !key.equals("notefolderId")) {
               if(key.equals("position_in_folder")) {
                  this.positionInFolder = (String)value;
               } else if(key.equals("deleted_time")) {
                  this.deletedTime = (String)value;
               } else if(key.equals("rtf_style")) {
                  this.rtfStyle = (String)value;
               } else if(key.equals("conflict_id")) {
                  this.conflictId = (String)value;
               } else if(key.equals("from_device")) {
                  this.fromDevice = (String)value;
               }
            } else {
               this.noteFolderId = (String)value;
            }
         } else {
            this.folderId = (String)value;
         }
      } else {
         this.savePath = (String)value;
      }

   }

   /**
    * Numeric fields are written as numbers and text fields as strings, each only when non-empty.
    * If a numeric field fails to parse in this first block, the object is returned as built so
    * far, without the later keys or "v". For example, weather "abc" leaves only _id and
    * modify_time.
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

         if(!TextUtils.isEmpty(this.weather)) {
            json.put("weather", Integer.valueOf(this.weather));
         }

         if(!TextUtils.isEmpty(this.favorite)) {
            json.put("favorite", Integer.valueOf(this.favorite));
         }

         if(!TextUtils.isEmpty(this.folderType)) {
            json.put("folder_type", Integer.valueOf(this.folderType));
         }

         if(!TextUtils.isEmpty(this.deleted)) {
            json.put("deleted", Integer.valueOf(this.deleted));
         }

         if(!TextUtils.isEmpty(this.location)) {
            json.put("location", String.valueOf(this.location));
         }

         if(!TextUtils.isEmpty(this.detail)) {
            json.put("detail", String.valueOf(this.detail));
         }

         if(!TextUtils.isEmpty(this.callTimestamp)) {
            json.put("call_timestamp", String.valueOf(this.callTimestamp));
         }

         if(!TextUtils.isEmpty(this.callSearchNumber)) {
            json.put("call_search_number", String.valueOf(this.callSearchNumber));
         }

         if(!TextUtils.isEmpty(this.callSearchName)) {
            json.put("call_search_name", String.valueOf(this.callSearchName));
         }

         if(!TextUtils.isEmpty(this.savePath)) {
            json.put("sync_id", String.valueOf(this.savePath));
         }

         if(!TextUtils.isEmpty(this.title)) {
            json.put("title", String.valueOf(this.title));
         }

         if(!TextUtils.isEmpty(this.markdown)) {
            json.put("markdown", String.valueOf(this.markdown));
         }

         // Without a folder id, a note folder id other than 0 or 1 is sent as folderId: "5" gives
         // 5 and "1" sends nothing. A missing or non-numeric value is logged and skipped without
         // ending the first block.
         if(!TextUtils.isEmpty(this.folderId)) {
            json.put("folderId", String.valueOf(this.folderId));
         } else {
            try {
               int noteFolderIdValue = Integer.valueOf(this.noteFolderId);
               if(noteFolderIdValue != 1 && noteFolderIdValue != 0) {
                  json.put("folderId", noteFolderIdValue);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return json;
      }

      // An exception in this second block still returns the keys written so far, but without v.
      try {
         if(!TextUtils.isEmpty(this.positionInFolder)) {
            json.put("position_in_folder", String.valueOf(this.positionInFolder));
         }

         if(!TextUtils.isEmpty(this.deletedTime)) {
            json.put("deleted_time", String.valueOf(this.deletedTime));
         }

         if(!TextUtils.isEmpty(this.rtfStyle)) {
            json.put("rtf_style", String.valueOf(this.rtfStyle));
         }

         if(!TextUtils.isEmpty(this.formattingMode)) {
            json.put("formatting_mode", String.valueOf(this.formattingMode));
         }

         if(!TextUtils.isEmpty(this.conflictId)) {
            json.put("conflict_id", String.valueOf(this.conflictId));
         }

         if(!TextUtils.isEmpty(this.fromDevice)) {
            json.put("from_device", String.valueOf(this.fromDevice));
         }

         json.put("v", 1);
         return json;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return json;
   }

   public void dumpFields() {
   }

   public boolean isDetailEqual(CloudNote other) {
      return NoteUtils.isEqual(this.detail, other.detail);
   }

   /**
    * True only when all thirteen compared fields match. url, sync id, modify and deleted times,
    * dirty and deleted flags, note folder id, position, conflict id and source device are ignored,
    * so a note that only changed its dirty flag or position still counts as the same.
    */
   public boolean isSameContent(CloudNote other) {
      return !NoteUtils.isEqual(this.weather, other.weather)?false:(!NoteUtils.isEqual(this.favorite, other.favorite)?false:(!NoteUtils.isEqual(this.folderType, other.folderType)?false:(!NoteUtils.isEqual(this.location, other.location)?false:(!NoteUtils.isEqual(this.callTimestamp, other.callTimestamp)?false:(!NoteUtils.isEqual(this.callSearchNumber, other.callSearchNumber)?false:(!NoteUtils.isEqual(this.callSearchName, other.callSearchName)?false:(!NoteUtils.isEqual(this.title, other.title)?false:(!NoteUtils.isEqual(this.detail, other.detail)?false:(!NoteUtils.isEqual(this.markdown, other.markdown)?false:(!NoteUtils.isEqual(this.rtfStyle, other.rtfStyle)?false:(!NoteUtils.isEqual(this.formattingMode, other.formattingMode)?false:NoteUtils.isEqual(this.folderId, other.folderId))))))))))));
   }

   /**
    * Identity is the sync id in savePath; a note without one is unequal to every object, itself
    * included.
    */
   @Override
   public boolean equals(Object other) {
      return TextUtils.isEmpty(this.savePath)?false:(other != null && other instanceof CloudNote?this.savePath.equals(((CloudNote)other).savePath):false);
   }

   @Override
   public int hashCode() {
      return this.savePath.hashCode();
   }

   /**
    * An inner class, so each segment is tied to an enclosing note; its constructor replaces the -1
    * defaults with the given height and index.
    */
   public class NoteSegment {
      public String content;
      public String description;
      public int height = -1;
      public int index = -1;
      public String noteId;
      public SegmentType type;

      protected NoteSegment(SegmentType type, String content, int height, int index) {
         this.type = type;
         this.content = content;
         this.index = index;
         this.height = height;
      }
   }

   public static enum SegmentType {
      IMAGE,
      TEXT
   }
}
