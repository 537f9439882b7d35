/*
 * In-memory singleton of an ordered login history plus a uid-to-secure-id map; every method locks
 * the one instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The login history (AccountInfo2 entries, oldest first) and the secure ids of known users.
 */
public final class UserStore {
    private static final UserStore INSTANCE = new UserStore();
    private final List<AccountInfo2> entries = new ArrayList<>();
    private final java.util.Map<String, String> secUids = new java.util.HashMap<>();

    public static UserStore getInstance() {
        return INSTANCE;
    }

    /** Runs the callback's work as one step no other store call interleaves with. */
    public synchronized void execute(TransactionCallback callback) {
        // Both calls run under the store's reentrant lock, so the callback can use other store
        // methods and no other thread interleaves.
        callback.execute();
        callback.onComplete();
    }

    public synchronized boolean updateSecUid(String uid, String secUid) {
        secUids.put(uid, secUid);
        return true;
    }

    public synchronized int getCount() {
        return entries.size();
    }

    public synchronized void removeOldest() {
        if (!entries.isEmpty()) {
            entries.remove(0);
        }
    }

    /**
     * Matches login type and account key, returning the first match in list order, or null.
     */
    public synchronized AccountInfo2 query(int loginType, String accountKey, long time) {
        for (AccountInfo2 e : entries) {
            if (e.getLoginType() == loginType && android.text.TextUtils.equals(e.getAccountKey(), accountKey)) {
                return e;
            }
        }
        return null;
    }

    public synchronized boolean update(AccountInfo2 info) {
        AccountInfo2 old = query(info.getLoginType(), info.getAccountKey(), info.getTime());
        if (old == null) {
            return false;
        }
        // The entry moves to the end, so an updated account becomes the newest and the last that
        // removeOldest takes.
        entries.remove(old);
        entries.add(info);
        return true;
    }

    public synchronized boolean insert(AccountInfo2 info) {
        // Appends without a duplicate check; query and update then see the earliest copy.
        return entries.add(info);
    }
}
