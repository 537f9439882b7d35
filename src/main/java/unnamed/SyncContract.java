/*
 * Content URIs for the sync log table: the collection URI that SyncDataStore's matcher accepts,
 * and a prefix ending in a slash to which inserted row ids are appended.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncContract {
    public static final class LogColumns implements BaseColumns {
        public static final Uri contentUri;
        public static final Uri logUriPrefix;

        static {
            contentUri = Uri.parse("content://com.draberen.common.sync/log");
            logUriPrefix = Uri.parse("content://com.draberen.common.sync/log/");
        }
    }
}
