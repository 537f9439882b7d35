/*
 * Builds an insert or update on the note-position table from one CloudNotePosition and queues it
 * on a BatchOperation, matching rows by notesId rather than _id. putPosValues writes nothing when
 * the note id is invalid, and in that case the constructor queues no operation at all. Static
 * helpers build bare insert, update and delete operations keyed on notesId.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class NotePosOperationBuilder {
    private ContentValues values = new ContentValues();
    private BatchOperation batch;
    private Context context;

    public NotePosOperationBuilder(Context context, BatchOperation batch) {
        this.context = context;
        this.batch = batch;
    }

    public NotePosOperationBuilder(Context context, CloudNotePosition posData, BatchOperation batch) {
        this(context, batch);
        ContentProviderOperation.Builder b = null;
        if (posData.changeType.equals(SyncItem.ChangeType.ADD)) {
            NotePosOperationBuilder.putPosValues(posData, values);
            // Empty values mean isInvalidId rejected the note id, so no operation is built rather
            // than inserting an empty row.
            if (values.size() != 0) {
                b = insertOp(NoteSyncTask.NoteUris.notesPosUri).withValues(values);
            }
        } else if (posData.changeType.equals(SyncItem.ChangeType.REPLACE)) {
            NotePosOperationBuilder.putPosValues(posData, values);
            if (values.size() != 0) {
                b = updateOp(NoteSyncTask.NoteUris.notesPosUri, posData.noteId).withValues(values);
            }
        }
        if (b != null) {
            batch.add(b.build());
        }
    }

    public static ContentProviderOperation.Builder insertOp(Uri uri) {
        return ContentProviderOperation.newInsert(uri);
    }

    public static ContentProviderOperation.Builder updateOp(Uri uri, String id) {
        return ContentProviderOperation.newUpdate(uri)
                .withSelection("notesId=?", new String[]{id});
    }

    public static ContentProviderOperation.Builder deleteOp(Uri uri, String noteId) {
        return ContentProviderOperation.newDelete(uri)
                .withSelection("notesId=?", new String[]{noteId});
    }

    public static NotePosOperationBuilder create(Context context, CloudNotePosition syncData,
                                                 BatchOperation batch) {
        return new NotePosOperationBuilder(context, syncData, batch);
    }

    public static void putPosValues(CloudNotePosition data, ContentValues values) {
        if (!SyncUtils.isInvalidId(data.noteId)) {
            values.put("notesId", Integer.valueOf(data.noteId));
            // A position of "-1" leaves pos unset; e.g. noteId "12", position "-1" and dirty ""
            // give only notesId 12 and pos_dirty 0.
            if (!"-1".equals(data.position)) {
                values.put("pos", Integer.valueOf(data.position));
            }
            // An empty dirty string becomes 0; any other value must parse as an int.
            values.put("pos_dirty", Integer.valueOf(TextUtils.isEmpty(data.dirty) ? 0
                    : Integer.valueOf(data.dirty).intValue()));
        }
    }
}
