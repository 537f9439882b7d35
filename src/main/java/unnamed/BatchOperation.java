/*
 * Collects ContentProviderOperations in the order they are added and applies them together to one
 * content authority, then empties the list so the same object can be reused for the next batch.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public final class BatchOperation {
    final private String TAG = "BatchOperation";

    private final ContentResolver resolver;
    // List of operations to be applied in a batch
    private final ArrayList<ContentProviderOperation> operations;

    /**
     * The Context argument is accepted but never stored or used.
     */
    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation cpo) {
        operations.add(cpo);
    }

    /**
     * The list is cleared whether or not applyBatch succeeds, so operations from a failed batch
     * are logged and dropped, not retried.
     */
    public void apply(String contentAuthority) {
        try {
            resolver.applyBatch(contentAuthority, operations);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "storing contact data failed", e);
        } catch (RemoteException e) {
            Log.e(TAG, "storing contact data failed", e);
        }
        operations.clear();
    }
}
