/*
 * Process-wide singleton over the SQLite file "sync.db" with one table named log, offering delete,
 * query and insert calls shaped like a content provider's. A UriMatcher accepts only the log
 * collection URI (code 1). Other URIs delete nothing, make query throw and make insert fail. A
 * successful insert notifies observers on the new row's URI.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SyncDataStore {

    private static SyncDataStore instance;

    private Context context;
    private SyncDbHelper dbHelper;

    private SyncDataStore(Context context) {
        this.context = context;
        dbHelper = new SyncDbHelper(context);
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static SyncDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncDataStore.class) {
                if (instance == null) {
                    instance = new SyncDataStore(context);
                }
            }
        }
        return instance;
    }

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.draberen.common.sync", "log", 1);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row, and the count of deleted rows is returned.
                return db.delete("log", selection, selectionArgs);
            default:
                return 0;
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // The caller owns and must close the cursor. sortOrder becomes the ORDER BY text,
                // which is why callers can add "LIMIT 1" to it.
                Cursor cursor = db.query("log", projection, selection,
                                         selectionArgs, null, null, sortOrder
                                        );
                return cursor;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1: {
                // insert returns -1 on failure, so only a positive id builds a row URI; for
                // example, id 5 becomes the prefix followed by "5".
                long insertId = db.insert("log", null, values);
                if (insertId > 0) {
                    Uri insertUri = Uri.withAppendedPath(SyncContract.LogColumns.logUriPrefix, String.valueOf(insertId));
                    try {
                        context.getContentResolver().notifyChange(insertUri, null);
                    } catch (Exception e) {
                        // A failed notification is only logged, and the row URI is still returned.
                        SyncUtils.log("SyncDatabaseHelper", "insert excepiton:" + e.toString());
                    }
                    return insertUri;
                }
            }
            // Reached when the insert returned -1; it ends in the same SQLException as an unknown
            // URI.
            break;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Schema version 1: onUpgrade does nothing, and onDowngrade defers to SQLiteOpenHelper, which
     * throws.
     */
    static class SyncDbHelper extends SQLiteOpenHelper {

        static final String name = "sync.db";
        static final int version = 1;

        SyncDbHelper(Context context) {
            super(context, name, null, version);
        }

        private void createTable(SQLiteDatabase db) {
            // The time column declared LONG gets numeric affinity, so its values compare as
            // numbers.
            String sql = "CREATE TABLE IF NOT EXISTS log ("
                         + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                         + "task_type INTEGER," + "result TEXT," + "time LONG," + "version TEXT,"
                         + "uid TEXT," + "data1 TEXT," + "data2 TEXT );";
            db.execSQL(sql);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }
}
