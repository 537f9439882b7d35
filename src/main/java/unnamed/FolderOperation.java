/*
 * Turns a note folder into a content provider insert or update and appends it to a shared batch
 * queue. The three-argument constructor picks the operation from the folder's change type.
 * fillValues copies the folder's fields into column values, and the static helpers build the
 * provider operations.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class FolderOperation {
   private Context context;
   private BatchOperation queue;
   private ContentValues values = new ContentValues();

   public FolderOperation(Context context, BatchOperation queue) {
      this.context = context;
      this.queue = queue;
   }

   /**
    * ADD becomes an insert into the folders uri, and REPLACE becomes an update of the row whose
    * _id equals the folder's url. Any other change type, DELETE included, queues nothing.
    */
   public FolderOperation(Context context, CloudNoteFolder folder, BatchOperation queue) {
      this(context, queue);
      ContentProviderOperation.Builder builder;
      if(folder.changeType.equals(SyncItem.ChangeType.ADD)) {
         fillValues(folder, this.values);
         builder = newInsert(NoteSyncTask.NoteUris.notesFoldersUri).withValues(this.values);
      } else if(folder.changeType.equals(SyncItem.ChangeType.REPLACE)) {
         fillValues(folder, this.values);
         builder = newUpdate(NoteSyncTask.NoteUris.notesFoldersUri, folder.url).withValues(this.values);
      } else {
         builder = null;
      }

      if(builder != null) {
         this.queue.add(builder.build());
      }
   }

   public static FolderOperation create(Context context, CloudNoteFolder folder, BatchOperation queue) {
      return new FolderOperation(context, folder, queue);
   }

   /**
    * deleted must hold an integer string. An empty dirty flag is stored as 0, so "" gives 0 and
    * "1" gives 1. position and modify_time go in as text.
    */
   public static void fillValues(CloudNoteFolder folder, ContentValues values) {
      values.put("deleted", Integer.valueOf(folder.deleted));
      int dirtyValue;
      if(TextUtils.isEmpty(folder.dirty)) {
         dirtyValue = 0;
      } else {
         dirtyValue = Integer.valueOf(folder.dirty).intValue();
      }

      values.put("dirty", Integer.valueOf(dirtyValue));
      values.put("position", folder.position);
      values.put("source_id", folder.savePath);
      values.put("modify_time", folder.modifyTime);
      values.put("title", folder.title);
   }

   public static ContentProviderOperation.Builder newDelete(Uri uri) {
      return ContentProviderOperation.newDelete(uri);
   }

   public static ContentProviderOperation.Builder newInsert(Uri uri) {
      return ContentProviderOperation.newInsert(uri);
   }

   public static ContentProviderOperation.Builder newUpdate(Uri uri, String id) {
      return ContentProviderOperation.newUpdate(uri).withSelection("_id=?", new String[]{id});
   }
}
