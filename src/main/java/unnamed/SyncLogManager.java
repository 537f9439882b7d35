/*
 * Records and queries sync task outcomes in the log table through SyncDataStore, keyed by task
 * type and user id. A row of type 0 with result "EXIT" marks an exit. Sync times older than the
 * newest exit count as 0, and any time that lies in the future clears the whole table. insertLog
 * keeps one row per uid, type and result by deleting the old row before inserting.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

public class SyncLogManager {
    private static String tag = "CommonDBHelper";
    private Context context;
    private SyncDataStore database;

    public SyncLogManager(Context context) {
        this.context = context;
        database = SyncDataStore.getInstance(context);
    }

    /**
     * Exceptions are swallowed and reported as 0 deleted rows.
     */
    public int deleteAll() {
        try {
            return database.delete(SyncContract.LogColumns.contentUri, null, null);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public int deleteByTypeAndUid(int type, String uuid) {
        String where = "task_type=? AND uid=?";
        try {
            return database.delete(SyncContract.LogColumns.contentUri, where, new String[]{String.valueOf(type), uuid});
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Takes the newest row of the type and uid, only "OK" rows when syncOkOnly is set, and returns
     * its time, or 0 when none exists. For example, an OK row at time 1000 after an exit at 2000
     * gives 0.
     */
    public long getLastSyncTime(int type, boolean syncOkOnly, String uuid) {
        long lastTime = 0L;
        String selection = "task_type=? AND uid =? ";
        if (syncOkOnly) {
            selection = selection + "AND result='OK'";
        }
        Cursor cursor = database.query(SyncContract.LogColumns.contentUri, null, selection,
                new String[]{String.valueOf(type), uuid}, "time DESC LIMIT 1");
        try {
            if (cursor.moveToFirst()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("time"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // getLastExitTime is not filtered by uid, so an exit by any user resets this result.
        if (lastTime < getLastExitTime()) {
            lastTime = 0L;
        }

        // a time in the future means the log is invalid
        if (lastTime > System.currentTimeMillis()) {
            deleteAll();
            lastTime = 0L;
        }
        return lastTime;
    }

    /**
     * On success every row of the uid is deleted. Otherwise, for types 1, 2, 3 and 7, rows older
     * than that type's last OK sync are pruned, old exit rows are replaced, and a new EXIT row is
     * added. The new row is stamped with the current clock; currentTime appears only in the log
     * line.
     */
    public void insertExitLog(boolean result, long currentTime, String uuid) {
        SyncUtils.log(tag, "insertExitLog(" + result + ", " + currentTime + ", " + uuid + ")");
        if (result) {
            database.delete(SyncContract.LogColumns.contentUri, "uid=?", new String[]{uuid});
        } else {
            int[] types = new int[]{1, 2, 3, 7};
            for (int type : types) {
                // The pruning runs before the EXIT row is inserted; afterwards getLastSyncTime
                // would return 0 for every type and "time < 0" would prune nothing.
                long lastSyncTime = getLastSyncTime(type, true, uuid);
                // The time bound is bound as a string but compared numerically, because the time
                // column has numeric affinity.
                database.delete(SyncContract.LogColumns.contentUri, "time <? AND uid=? AND task_type=" + type,
                                new String[]{String.valueOf(lastSyncTime), uuid}
                               );
            }
            deleteByTypeAndUid(0, uuid);

            insertLog(0, "EXIT", null, System.currentTimeMillis(), uuid, null);
        }
    }

    public boolean insertLog(int type, String result, String verCode, long currentTime, String uuid, String data1) {
        ContentValues values = new ContentValues();
        try {
            // If the delete or the insert throws SQLException, the method returns false.
            database.delete(SyncContract.LogColumns.contentUri, "uid=? AND task_type=? AND result=?", new String[]{uuid, String.valueOf(type), result});
            values.clear();
            values.put("task_type", type);
            values.put("result", result);
            values.put("time", currentTime);
            values.put("uid", uuid);
            if (data1 != null) {
                values.put("data1", data1);
            }
            if (!TextUtils.isEmpty(verCode)) {
                values.put("version", verCode);
            }
            database.insert(SyncContract.LogColumns.contentUri, values);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns the newest "EXIT" row of type 0 over all uids, or 0 when there is none. A time in
     * the future clears the table and gives 0.
     */
    public long getLastExitTime() {
        long exitTime = 0;
        String where = "result='EXIT' AND task_type='0'";
        Cursor cursor = database.query(SyncContract.LogColumns.contentUri, null, where, null, "time DESC LIMIT 1");
        try {
            exitTime = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("time")) : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (exitTime > System.currentTimeMillis()) {
            deleteAll();
            exitTime = 0;
        }
        return exitTime;
    }

    /**
     * The version column is TEXT, so "DESC" orders it as strings, and "9" ranks above "10". The
     * result is "" when there is no OK row and null when the chosen row has no version.
     */
    public String getLastSyncVersion(int type, String uuid) {
        String version = "";
        String where = "task_type=? AND uid =? ";
        where = where + "AND result='OK'";
        Cursor cursor = database.query(SyncContract.LogColumns.contentUri, null, where,
                new String[]{String.valueOf(type), uuid}, "version DESC LIMIT 1");
        try {
            if (cursor.moveToFirst()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SyncUtils.log(tag, "getLastSyncVerByType version is " + version + " and taskType is " + type + " and uid is " + uuid);
        return version;
    }
}
