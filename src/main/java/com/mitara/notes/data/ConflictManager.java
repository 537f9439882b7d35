/*
 * Keeps an in-memory map that links each note row carrying a conflict_id to the row whose
 * source_id equals that conflict_id, and keeps it current from provider change events. init
 * registers a change listener and posts a full reload. After that, the listener posts
 * updateChangedIds or handleChangedIds to one shared handler, depending on the change mask. Those
 * tasks re-query the affected rows and then add, rekey or drop map entries. Readers such as
 * hasConflictOfSameType read the map directly, so their answers reflect only the tasks the handler
 * has already run.
 */
package com.mitara.notes.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConflictManager {
    private static final String TAG = "O000000o";

    /**
     * One row's projected columns. equals compares every field, so a map key is found again only
     * by an entry with the same id and the same content. hashCode concatenates the same fields, so
     * equal entries give the same string and hash; a null field appears as "null" in that string.
     */
    private static class NoteEntry {
        long id;
        String sourceId;
        String conflictId;
        int folderType;
        String detail;
        String rtfStyle;

        public boolean equals(Object o) {
            if (!(o instanceof NoteEntry)) return false;

            NoteEntry entry = (NoteEntry) o;
            return entry.id == id && TextUtils.equals(entry.sourceId, sourceId) &&
                    TextUtils.equals(entry.conflictId, conflictId) && entry.folderType == folderType &&
                    TextUtils.equals(entry.detail, detail) && TextUtils.equals(entry.rtfStyle, rtfStyle);
        }

        @Override
        public int hashCode() {
            return (id + sourceId + conflictId + folderType + detail + rtfStyle).hashCode();
        }
    }

    /**
     * Holds a conflict-map key (first) and its value (second). resolvePair fills it in the same
     * order, and there first is always the entry with a non-empty conflictId. findPairById returns
     * a new wrapper each time, not a view into conflictMap.
     */
    private static class ConflictPair {
        private NoteEntry first;
        private NoteEntry second;

        ConflictPair(NoteEntry entry1, NoteEntry entry2) {
            first = entry1;
            second = entry2;
        }
    }

    /**
     * Maps the entry that carries a conflictId to the entry whose sourceId equals it. Every write
     * shown here runs in a task posted to the handler.
     */
    private final HashMap<NoteEntry, NoteEntry> conflictMap = new HashMap<NoteEntry, NoteEntry>();
    private NotesDataManager dao;

    public interface ConflictDataChangeListener {
    }

    private Handler handler;
    private boolean initialized = false;

    /**
     * One event can pass both tests and post both tasks. A Handler runs posts in order, so
     * updateChangedIds runs before handleChangedIds. A null ids array posts nothing.
     */
    private NotesAsyncHelper.ChangeListener observer = new NotesAsyncHelper.ChangeListener() {
        @Override
        public void onNotesChanged(final int[] ids, int mask) {
            if (ids == null)
                return;
            if ((mask & 0x200) != 0)
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateChangedIds(ids);
                    }
                });
            if ((mask & 0x28001) != 0)
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleChangedIds(ids);
                    }
                });
        }
    };

    /**
     * JVM class initialization creates the single instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static ConflictManager INSTANCE = new ConflictManager();
    }

    public static ConflictManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConflictManager() {
    }

    /**
     * Only the first call does any work; later calls return at once, even with another Context.
     * The map stays empty until the posted reload has run on the handler.
     */
    public void init(Context context) {
        if (initialized)
            return;
        initialized = true;
        NotesAsyncHelper helper = new NotesAsyncHelper(context);
        dao = new NotesDataManager(context);
        helper.addListener(observer, 172545, 0);
        reloadConflicts();
    }

    /**
     * The column order here does not matter, because entriesFromCursor and entryFromCursor look up
     * every column by name.
     */
    private String[] getProjection() {
        return new String[]{"_id", "folder_type", "source_id",
                "conflict_id", "detail", "rtf_style"};
    }

    /**
     * Rebuilds one id's pair from the database. A row with an empty conflictId is paired with a
     * row whose conflict_id equals its sourceId. Any other row is paired with a row whose
     * source_id equals its conflictId. In both cases first is the entry with a conflictId. Null
     * means the row is gone or has no partner.
     */
    private ConflictPair resolvePair(long id) {
        NoteEntry entry = queryById(id);
        if (entry == null)
            return null;
        if (TextUtils.isEmpty(entry.conflictId)) {
            NoteEntry firstEntry = findByConflictId(entry.sourceId);
            if (firstEntry != null)
                return new ConflictPair(firstEntry, entry);
        } else {
            NoteEntry secondEntry = findBySourceId(entry.conflictId);
            if (secondEntry != null)
                return new ConflictPair(entry, secondEntry);
        }
        return null;
    }

    /**
     * Returns the first matching row whose conflictId is empty. It returns null when nothing
     * matches, when the cursor is null, or when entriesFromCursor rejects the whole batch.
     */
    private NoteEntry findBySourceId(String sourceId) {
        if (sourceId == null)
            return null;

        String[] projection = getProjection();
        String selection = "source_id=?";
        String[] selectionArgs = new String[]{sourceId};
        Cursor cursor = dao.query2(NotesProvider.notesFileUri, projection, selection,
                selectionArgs, null);
        try {
            if (cursor != null) {
                List<NoteEntry> entries = entriesFromCursor(cursor);
                if (entries != null && !entries.isEmpty())
                    for (NoteEntry entry : entries) {
                        if (TextUtils.isEmpty(entry.conflictId)) {
                            return entry;
                        }
                    }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Mirrors findBySourceId but keeps only rows with a non-empty conflictId, so an empty argument
     * never returns a row.
     */
    private NoteEntry findByConflictId(String conflictId) {
        if (conflictId == null)
            return null;

        String[] projection = getProjection();
        String selection = "conflict_id=?";
        String[] selectionArgs = new String[]{conflictId};
        Cursor cursor = dao.query2(NotesProvider.notesFileUri, projection, selection,
                selectionArgs, null);
        try {
            if (cursor != null) {
                List<NoteEntry> entries = entriesFromCursor(cursor);
                if (entries != null && !entries.isEmpty())
                    for (NoteEntry entry : entries) {
                        if (!TextUtils.isEmpty(entry.conflictId)) {
                            return entry;
                        }
                    }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Linear scan: when several entries share a sourceId, the earliest in the list wins. A null
     * sourceId matches only entries whose sourceId is also null.
     */
    private NoteEntry findInListBySourceId(List<NoteEntry> entries, String sourceId) {
        for (NoteEntry entry : entries) {
            if (TextUtils.equals(entry.sourceId, sourceId))
                return entry;
        }
        return null;
    }

    private List<NoteEntry> queryUnresolved() {
        List<NoteEntry> entries = new ArrayList<NoteEntry>();
        // In SQL a NULL conflict_id makes the second test NULL rather than true, so only
        // non-deleted rows with a non-empty conflict_id are returned.
        final String selection = String.format(
                " %s != 1 AND %s != ''",
                "deleted",
                "conflict_id"
        );
        Cursor cursor = dao.query2(NotesProvider.notesFileUri, getProjection(), selection,
                null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = entryFromCursor(cursor);
                        if (entry != null)
                            entries.add(entry);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return entries;
    }

    /**
     * Reads only the first row. Returns null when no row has this id, when the cursor is null, or
     * when the row's id is not positive.
     */
    private NoteEntry queryById(long id) {
        String selection = "_id = " + id;
        Cursor cursor = dao.query2(NotesProvider.notesFileUri, getProjection(), selection, null,
                null);
        try {
            if (cursor != null && cursor.moveToFirst())
                return entryFromCursor(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private List<NoteEntry> queryBySourceIds(List<NoteEntry> refs) {
        List<NoteEntry> entries = new ArrayList<NoteEntry>();

        // Returning here also protects the refs.get(0) below. Three refs, for example, give the
        // selection source_id in (?, ?, ?) AND deleted !=1. A null conflictId is bound as the text
        // "null".
        if (refs == null || refs.isEmpty())
            return entries;

        // conflict ids are bound as arguments rather than quoted into the SQL
        final StringBuilder placeHolder = new StringBuilder();
        final String[] selectionArgs = new String[refs.size()];
        placeHolder.append("(");
        placeHolder.append("?");
        selectionArgs[0] = String.valueOf(refs.get(0).conflictId);
        for (int i = 1; i < refs.size(); i++) {
            placeHolder.append(", ");
            placeHolder.append("?");
            selectionArgs[i] = String.valueOf(refs.get(i).conflictId);
        }
        placeHolder.append(')');
        final String selection = "source_id in "
                + placeHolder.toString() + " AND deleted !=1";
        Cursor cursor = dao.query2(NotesProvider.notesFileUri, getProjection(), selection, selectionArgs,
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = entryFromCursor(cursor);
                        if (entry != null)
                            entries.add(entry);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return entries;
    }

    /**
     * Starts reading from the cursor's current position with moveToNext, so it expects a fresh
     * cursor positioned before the first row. One row with a non-positive id throws away the whole
     * batch and returns null, not a partial list.
     */
    private List<NoteEntry> entriesFromCursor(
            Cursor cursor) {
        List<NoteEntry> entries = new ArrayList<NoteEntry>();

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
            String conflictId = cursor.getString(cursor.getColumnIndex("conflict_id"));
            int folderId = cursor.getInt(cursor.getColumnIndex("folder_type"));
            String detail = cursor.getString(cursor.getColumnIndex("detail"));
            String rtfStyle = cursor.getString(cursor.getColumnIndex("rtf_style"));

            if (id <= 0) {
                DebugLog.logMessage(TAG + " ignore IllegalArgument, id:" + id);
                return null;
            }

            NoteEntry entry = new NoteEntry();
            entry.id = id;
            entry.sourceId = sourceId;
            entry.conflictId = conflictId;
            entry.folderType = folderId;
            entry.detail = detail;
            entry.rtfStyle = rtfStyle;
            entries.add(entry);
        }

        return entries;
    }

    /**
     * Reads only the current row, so callers must first move onto a valid row.
     */
    private NoteEntry entryFromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
        String conflictId = cursor.getString(cursor.getColumnIndex("conflict_id"));
        int folderId = cursor.getInt(cursor.getColumnIndex("folder_type"));
        String detail = cursor.getString(cursor.getColumnIndex("detail"));
        String rtfStyle = cursor.getString(cursor.getColumnIndex("rtf_style"));

        if (id <= 0) {
            DebugLog.logMessage(TAG + " ignore IllegalArgument, id:" + id);
            return null;
        }

        NoteEntry entry = new NoteEntry();
        entry.id = id;
        entry.sourceId = sourceId;
        entry.conflictId = conflictId;
        entry.folderType = folderId;
        entry.detail = detail;
        entry.rtfStyle = rtfStyle;
        return entry;
    }

    /**
     * Scans every pair and matches the id against either side. The first hit wins, so a row that
     * appears in several pairs is reported only once.
     */
    private ConflictPair findPairById(long id) {
        for (Map.Entry<NoteEntry, NoteEntry> entry : conflictMap.entrySet()) {
            if (entry.getKey().id == id || entry.getValue().id == id)
                return new ConflictPair(entry.getKey(), entry.getValue());
        }
        return null;
    }

    /**
     * Items whose conflictId matches no ref are not stored, so every value in the map is non-null.
     * findPairById and hasConflictOfSameType dereference values and depend on this.
     */
    private void linkPairs(List<NoteEntry> items, List<NoteEntry> refs) {
        if (items == null || refs == null)
            return;
        for (NoteEntry item : items) {
            NoteEntry ref = findInListBySourceId(refs, item.conflictId);
            if (ref != null)
                synchronized (conflictMap) {
                    conflictMap.put(item, ref);
                }
        }
    }

    /**
     * Adds to the map without clearing it. An empty unresolved list makes queryBySourceIds return
     * immediately, so nothing is linked.
     */
    private void reloadConflicts() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<NoteEntry> items = queryUnresolved();
                List<NoteEntry> refs = queryBySourceIds(items);
                linkPairs(items, refs);
            }
        });
    }

    /**
     * Receives the stored pair (existConflict1, exist2) and the freshly read copy and partner
     * (changedConflict, rel). Any null argument leaves the map untouched. If detail and rtfStyle
     * are unchanged on both sides, the pair is rekeyed to the fresh entries so that content-based
     * lookups keep matching; an edit that changes only folderType takes this path. Otherwise the
     * copy's row is marked dirty and its pair is dropped.
     */
    private void reconcilePair(NoteEntry existConflict1, NoteEntry changedConflict,
                               NoteEntry exist2, NoteEntry rel) {
        if (exist2 == null || rel == null || changedConflict == null || existConflict1 == null)
            return;
        boolean conflictSame = TextUtils.equals(existConflict1.detail, changedConflict.detail) &&
                TextUtils.equals(existConflict1.rtfStyle, changedConflict.rtfStyle) &&
                TextUtils.equals(exist2.rtfStyle, rel.rtfStyle) &&
                TextUtils.equals(exist2.detail, rel.detail);
        // Because keys compare by content, the old key is removed before the fresh one is put.
        if (conflictSame) {
            conflictMap.remove(existConflict1);
            conflictMap.put(changedConflict, rel);
        } else {
            new NotesDataManager(NotesApplication.getAppContext()).markDirtyById(changedConflict.id);
            removePair(changedConflict.id);
        }
    }

    /**
     * Re-derives each id's pair from the database. If there is no partner, any stored pair is
     * dropped. An id with no stored pair gets the fresh pair added, whatever the folder types. An
     * already-paired id has its pair put again only while both sides share a folderType; otherwise
     * the pair is removed.
     */
    private void handleChangedIds(final int[] ids) {
        for (int id : ids) {
            ConflictPair pair = resolvePair(id);
            if (pair == null)
                removePair(id);
            else
                if (pair.first != null) {
                    if (TextUtils.isEmpty(pair.first.conflictId)) {
                        removePair(id);
                    } else if (findPairById(id) == null)
                        // new link
                        conflictMap.put(pair.first, pair.second);
                    else
                        if (pair.first != null && pair.second != null) {
                            if (pair.first.folderType == pair.second.folderType) {
                                conflictMap.put(pair.first, pair.second);
                            } else {
                                removePair(id);
                            }
                        }
                } else {
                    removePair(id);
                }
        }
    }

    /**
     * Ids with no stored pair are skipped, and later ids in the same array are still processed.
     */
    private void updateChangedIds(final int[] ids) {
        for (int id : ids) {
            ConflictPair oldPair = findPairById(id);
            if (oldPair == null)
                continue;
            // The stored key is treated as the copy. Its row is re-read, and its partner is looked
            // up by the fresh conflictId, so an edited conflict_id is followed.
            NoteEntry existConflict = oldPair.first;
            NoteEntry exist2 = oldPair.second;
            NoteEntry changedConflict = queryById(id);
            // A row that no longer exists removes the whole pair by its stored key, whichever side
            // the id was on.
            if (changedConflict == null)
                conflictMap.remove(existConflict); // record deleted
            else {
                // If the re-read row's conflictId is null, rel is null and reconcilePair leaves
                // the pair unchanged.
                NoteEntry rel = findBySourceId(changedConflict.conflictId);
                reconcilePair(existConflict, changedConflict, exist2, rel);
            }
        }
    }

    /**
     * An id on either side removes the pair, because findPairById matches both key and value and
     * removal goes through the key. An unknown id does nothing.
     */
    private void removePair(long id) {
        synchronized (conflictMap) {
            ConflictPair pair = findPairById(id);
            if (pair != null && pair.first != null)
                conflictMap.remove(pair.first);
        }
    }

    /**
     * Fetched on first use and then cached. Every task this class posts goes to this one handler,
     * so the tasks run one at a time in posting order.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = NotesDbUtils.getHandler();
        return handler;
    }

    /**
     * True only when id belongs to the key side and both entries agree on whether folderType is 3.
     * Example: copy id 7 with type 1 and its partner with type 2; neither is 3, so id 7 gives
     * true, while the partner's id gives false.
     */
    public boolean hasConflictOfSameType(long id) {
        ConflictPair pair = findPairById(id);
        if (pair == null)
            return false;

        boolean rst;
        NoteEntry changedNote = pair.first;
        rst = pair.second.folderType == 3 ? true : false;
        boolean changedNoteType = changedNote.folderType == 3 ? true : false;
        rst = changedNote.id == id && rst == changedNoteType;

        return rst;
    }

    private ArrayList<ConflictDataChangeListener> listeners = new ArrayList<ConflictDataChangeListener>();

    /**
     * contains uses equals, so registering the same listener twice keeps one copy. Unregistering a
     * listener that is not present does nothing.
     */
    public void registerOnConflictDataChangeListener(ConflictDataChangeListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterOnConflictDataChangeListener(ConflictDataChangeListener listener) {
        listeners.remove(listener);
    }
}
