/*
 * Runs one two-way sync of notes, note positions and note folders between the local content
 * provider and a cloud service for the signed-in account. execute() drives a fixed order: read
 * sync state, scan local dirty rows and image references, pull server pages (all data on a first
 * login, only changes otherwise), merge the downloaded notes, upload images and dirty records,
 * download missing images, write server changes into the database, then reset dirty flags. The
 * collection fields carry data between these phases. Local scans fill dirtyNotes, dirtyPositions
 * and dirtyFolders, server parsing fills downloadNotes, positionUpdates and folderUpdates, and the
 * merge methods decide which server changes land in the update lists. Local row ids are found
 * through lazily loaded maps keyed by server sync id.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CloudNote.NoteSegment;
import unnamed.CloudNote.SegmentType;
import unnamed.SyncItem.ChangeType;

/**
 * Overrides the phase hooks of BaseSyncTask and uses its inherited contentResolver, account,
 * versionStore, errorCode and checkCancelled(). Every collection below is per-run state that one
 * phase fills and a later phase reads, so the phases must keep the order set in execute();
 * clearAllCollections() empties them when the run ends.
 */
public class NoteSyncTask extends BaseSyncTask {
    /**
     * The first three URIs append caller_is_syncadapter=true, and the folder URI does not.
     * addNoteToDb inserts notes that come with a pos value through notesFileUri and notes without
     * one through notesNoPosUri. Reads, updates and deletes of note rows all use notesNoPosUri.
     */
    public static final class NoteUris {
        public static final Uri notesNoPosUri = Uri
                .parse("content://com.draberen.notet.notesinfo/notes_file_no_pos")
                .buildUpon().appendQueryParameter(
                        "caller_is_syncadapter",
                        "true").build();

        public static final Uri notesFileUri = Uri
                .parse("content://com.draberen.notet.notesinfo/notes_file")
                .buildUpon().appendQueryParameter(
                        "caller_is_syncadapter",
                        "true").build();

        public static final Uri notesPosUri = Uri
                .parse("content://com.draberen.notet.notesinfo/notes_pos")
                .buildUpon().appendQueryParameter(
                        "caller_is_syncadapter",
                        "true").build();
        public static final Uri notesFoldersUri = Uri
                .parse("content://com.draberen.notet.notesinfo/notes_folders");
    }

    /**
     * Time of the previous sync, read from versionStore in initSyncState; scanLocalNoteDiff
     * selects notes whose edit_time is greater than this value.
     */
    private long lastSyncTime;

    // 是否已经拉取到该账号的全部数据
    private boolean pulledAllData;

    /**
     * Cloud-Version header of the last page received in a full pull. It is sent with the next page
     * request and copied into cloudVersion only once both note and note-extra report finish.
     */
    private String newCloudVersion;

    /**
     * Local notes to upload, keyed by local _id. scanLocalNoteDiff fills it, mergeNote rewrites or
     * removes entries while resolving conflicts, parseCreatedNotes stores returned sync ids in it,
     * and markChangedNotesDirty uses it to reset flags.
     */
    protected SparseArray<CloudNote> dirtyNotes = new SparseArray<CloudNote>();

    /**
     * Server note changes accepted by mergeNote; applyNoteUpdates writes them to the database in
     * list order.
     */
    protected List<CloudNote> updateNotes = new ArrayList<CloudNote>();

    /**
     * Note deletions and replacements parsed from server pages. Each parser checks contains()
     * before adding. The set is merged only after every page has been pulled.
     */
    protected Set<CloudNote> downloadNotes = new HashSet<CloudNote>();

    /**
     * Notes waiting for the next bulk insert in addNoteToDb. The list is emptied after every
     * flush.
     */
    protected List<CloudNote> addNotes = new ArrayList<CloudNote>();

    /**
     * Wall-clock time taken when the local note scan starts. markChangedNotesDirty treats any note
     * with a later edit_time as edited while the sync was running.
     */
    private long lastScanTime;

    /**
     * Maps server sync id (source_id) to local _id. It stays null until loadLocalNoteIds runs,
     * rows with an empty source_id are left out, and updatePositionDiff sets it to null to force a
     * reload.
     */
    protected HashMap<String, Long> localNoteIds = null;

    /**
     * Image file name to the segment's noteId for images that must be uploaded. The keys drive
     * uploadImageDiff. The values are searched so that a note with an image still waiting keeps
     * its dirty flag.
     */
    protected HashMap<String, String> uploadImages = new HashMap<String, String>();

    /**
     * Image names to fetch from the server. It is filled from unreadable local files and from
     * server notes that reference files not on disk.
     */
    protected List<String> missingImages = new ArrayList<String>();

    /**
     * Image names that a server change removed from a note. deleteUnusedImages checks them again
     * against every note before deleting any file.
     */
    protected List<String> deletedImages = new ArrayList<String>();

    /**
     * Notes that addNoteToDb inserted without a matching ADD position. updatePositionDiff creates
     * a dirty position for each one.
     */
    protected List<CloudNote> notesWithoutPos = new ArrayList<CloudNote>();

    /**
     * Running total of the JSON lengths of the notes in addNotes. It triggers a flush above 250000
     * and goes back to 0 afterwards.
     */
    private int pendingBytes;

    /**
     * Image name to the segment's noteId for every image recorded by collectUploadImages.
     * parseMissingImages uses it to fill uploadImages from the server's missing list.
     */
    protected HashMap<String, String> imageMap = new HashMap<String, String>();

    /**
     * Locally changed positions, keyed by the notesId of the note they belong to.
     */
    protected SparseArray<CloudNotePosition> dirtyPositions = new SparseArray<CloudNotePosition>();

    /**
     * Server position changes accepted by mergePosition. They are sorted and applied in
     * updatePositionDiff, and addNoteToDb reads them to pick the pos of a newly inserted note.
     */
    protected List<CloudNotePosition> positionUpdates = new ArrayList<CloudNotePosition>();

    /**
     * Maps a position's source_id to its notesId, not to a position row id.
     */
    protected HashMap<String, Long> localPositionIds = null;

    /**
     * Dirty local folders keyed by local _id, filled by scanLocalFolders and consumed by
     * uploadNoteDiff2, mergeFolder and resetFolderDirty.
     */
    protected SparseArray<CloudNoteFolder> dirtyFolders = new SparseArray<CloudNoteFolder>();

    /**
     * Server folder changes accepted by mergeFolder, applied in applyFolderUpdates.
     */
    protected List<CloudNoteFolder> folderUpdates = new ArrayList<CloudNoteFolder>();

    /**
     * Maps folder source_id to local folder _id, loaded lazily by loadLocalFolderIds.
     */
    protected HashMap<String, Long> localFolderIds = null;

    /**
     * Set when mergeNote splits a conflicting note into two. The next uploadNotes call clears and
     * regenerates optionId before it posts, then resets this flag.
     */
    private boolean optionIdPending;

    /**
     * Value sent as _id1 inside the _options object of every upload. It is only assigned in
     * uploadNotes, when optionIdPending is set.
     */
    private String optionId;

    /**
     * Server data version. The incremental pull starts from the stored value. Page and upload
     * responses replace it with their Cloud-Version header, every request sends it, and
     * onSyncResult logs it.
     */
    private String cloudVersion;

    /**
     * Decided in initSyncState. When true, the server pull fetches all data and the local scan
     * ignores edit_time and reads every note. releaseResources also keeps the collections
     * allocated in that case.
     */
    private boolean isFirstLogin;

    private boolean prevFirstLogin;

    private boolean initialized;

    /**
     * Positions of local notes that a conflict turned into new notes. resetPositionDirty marks
     * them dirty again with their saved pos, after the bulk reset has cleared them.
     */
    protected ArrayList<CloudNotePosition> conflictPositions = new ArrayList<CloudNotePosition>();

    public NoteSyncTask(Context context) {
        super(context);
    }

    /**
     * Returns the first position row whose notesId equals the argument, unless that row's deleted
     * column is 1. It returns null when no row matches, the row is deleted, or the query fails,
     * because exceptions are only printed. The argument goes into the selection as written, so it
     * must be a numeric local id; mergeNote passes the local note's url.
     */
    private CloudNotePosition getPositionBySyncId(String syncId) {
        String args = "notesId = " + syncId;
        SyncUtils.log("NoteTask", "getPosBySyncID selection " + args);
        Cursor posCursor = contentResolver.query(NoteUris.notesPosUri, null, args,
                null, null);
        CloudNotePosition position = null;
        try {
            if (posCursor != null && posCursor.getCount() > 0) {
                posCursor.moveToFirst();
                boolean is_deleted = ((posCursor.getInt(posCursor
                        .getColumnIndex("deleted"))) == 1) ? true : false;
                if (!is_deleted) {
                    position = CloudNotePosition.fromCursor(null, posCursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (posCursor != null) {
                posCursor.close();
            }
        }
        SyncUtils.log("NoteTask", "getPosBySyncID " + position);
        if (position != null) {
            SyncUtils.log("NoteTask", "getPosBySyncID ");
            position.dumpFields();
        }
        return position;
    }

    /**
     * Posts a group of image-name-to-digest pairs under an add key to the image status endpoint.
     * On success the data object is handed to parseMissingImages, which queues for upload every
     * image the server lists as missing. onError only passes the message to parseErrorCode.
     */
    private void uploadImageStatus(final JSONObject detailJson)
            throws Exception {

        JSONObject uploadStatus = new JSONObject();
        uploadStatus.put("add", detailJson);
        // Checked before the request, so a cancelled sync sends no further status check.
        checkCancelled();

        SyncUtils.log(
                "NoteTask",
                "start check images exists  upload data  "
                        + uploadStatus.toString());
        HttpUtils.postJson(
                getContext(),
                "https://api-sync-cloud.notes.example/v2/" + account.getUid()
                        + "/f/note/image/status/", uploadStatus,
                new RequestCallback3() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onSuccess(String result,
                            HashMap<String, String> headers) throws Exception {
                        JSONObject status = new JSONObject(result);
                        JSONObject data = status.getJSONObject("data");
                        parseMissingImages(data);
                    }

                    @Override
                    public void onError(int errCode, String msg)
                            throws Exception {
                        parseErrorCode(msg);
                    }
                }, account.getToken(), null);
    }

    /**
     * Decides whether a server position change goes into positionUpdates, using localPositionIds
     * to tell whether the sync id is already known locally. ADD and CREATE are dropped when the id
     * exists. REPLACE for an unknown id becomes ADD, and otherwise takes the local notesId. DELETE
     * for an unknown id is dropped, and otherwise takes the local notesId. It returns true only
     * when a new entry is appended.
     */
    private boolean mergePosition(CloudNotePosition pos) {
        if (localPositionIds == null) {
            loadLocalPositionIds();
        }

        if (pos.changeType.equals(ChangeType.ADD)) {
            if (localPositionIds.containsKey(pos.savePath)) {
                return false;
            }
        } else if (pos.changeType.equals(ChangeType.REPLACE)) {
            if (!localPositionIds.containsKey(pos.savePath)) {
                pos.changeType = ChangeType.ADD;
            } else {
                pos.noteId = String.valueOf(localPositionIds.get(pos.savePath));
            }
        }
        // This is a separate chain from the one above. A REPLACE turned into ADD there matches
        // none of these branches and goes straight on to the list update.
        if (pos.changeType.equals(ChangeType.CREATE)) {
            if (localPositionIds.containsKey(pos.savePath)) {
                return false;
            }
        } else if (pos.changeType.equals(ChangeType.DELETE)) {
            if (!localPositionIds.containsKey(pos.savePath)) {
                return false;
            }
            pos.noteId = localPositionIds.get(pos.savePath).toString();
        }
        // When an entry equal by equals() is already queued, a later REPLACE, ADD or DELETE
        // overwrites it in place, so the last server state wins; a repeated CREATE leaves the
        // first entry alone. In both cases the method returns false.
        if (!positionUpdates.contains(pos)) {
            return positionUpdates.add(pos);
        } else {
            if (pos.changeType.equals(ChangeType.REPLACE)
                    || pos.changeType.equals(ChangeType.ADD)
                    || pos.changeType.equals(ChangeType.DELETE)) {
                positionUpdates.set(positionUpdates.indexOf(pos), pos);
                SyncUtils.log("NoteTask", "addSPos contains pos.mSyncId "
                        + pos.savePath + " pos.mPos " + pos.position);
            }
            return false;
        }
    }

    /**
     * Every name in the missing array is queued in uploadImages with the noteId that
     * collectUploadImages recorded in imageMap. An empty array queues nothing, and getJSONArray
     * throws if the key is absent.
     */
    private void parseMissingImages(JSONObject data) throws Exception {
        JSONArray missing = data.getJSONArray("missing");
        if (missing.length() > 0) {
            int count = missing.length();
            for (int i = 0; i < count; i++) {
                String imageName = (String) missing.get(i);
                uploadImages.put(imageName, imageMap.get(imageName));
            }
        }
    }

    /**
     * Handles deletions, then replacements, then syncid mappings. The first two only collect into
     * downloadNotes for merging later. The mappings go through mergeNote at once.
     */
    private void parseNoteData(JSONObject data, boolean isFirst)
            throws Exception {
        parseDeletedNotes(data);
        parseReplacedNotes(data, isFirst);
        parseCreatedNotes(data);
    }

    /**
     * 检查本地笔记是否有更新
     * 
     * @throws Exception
     */
    private void scanLocalNoteDiff() throws Exception {

        // On a first login the query runs with no selection and reads every note row. Otherwise it
        // reads rows edited after lastSyncTime or flagged dirty, leaving out preset tips.
        String selection = "(edit_time > " + lastSyncTime + " OR dirty = 1) and preset_tip=0";

        SyncUtils.log("NoteTask", "scanNoteDiff " + selection);
        Cursor cursor = contentResolver.query(NoteUris.notesNoPosUri, null,
                isFirstLogin ? null : selection, null, null);

        try {
            // Taken before any row is read. A note edited while this scan or the rest of the sync
            // is running therefore has a later edit_time, and markChangedNotesDirty keeps it
            // dirty.
            lastScanTime = System.currentTimeMillis();
            if (null == cursor) {
                return;
            }
            while (cursor.moveToNext()) {
                checkCancelled();
                int localId = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String syncId = cursor.getString(cursor
                        .getColumnIndex("source_id"));
                boolean is_dirty = ((cursor.getInt(cursor
                        .getColumnIndex("dirty"))) == 1) ? true
                        : false;
                boolean is_deleted = ((cursor.getInt(cursor
                        .getColumnIndex("deleted"))) == 1) ? true
                        : false;
                // Deleted rows are always queued as deletions keyed by local id. Live rows are
                // read in full when this is a first login, which includes clean rows, or when the
                // row is dirty. A row picked only by its edit_time with dirty 0 is skipped.
                if (is_deleted) {
                    CloudNote note = CloudNote.createDeleted(localId, syncId);
                    dirtyNotes.put(localId, note);
                } else if (isFirstLogin || (!isFirstLogin && is_dirty)) {
                    CloudNote note = CloudNote.fromCursor((CloudNote) null, cursor);
                    SyncUtils.log("NoteTask", "scanNoteDiff--> folderId: "
                            + note.noteFolderId);
                    // A note whose detail is empty is left out of the upload.
                    if (!note.detail.isEmpty()) {
                        dirtyNotes.put(localId, note);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure inside the loop is printed and rethrown as a generic scan error, which
            // stops the sync.
            throw new Exception("scan diff error");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    // 检查本地文件夹信息是否有修改
    private void scanLocalFolders() throws Exception {
        // Reads only dirty, non-preset folders. A deleted folder becomes a deletion only when it
        // has a source_id. A deleted folder that never received one is read like any other dirty
        // folder.
        Cursor cursor = contentResolver.query(NoteUris.notesFoldersUri, null,
                "dirty = 1 AND preset = 0", null, null);
        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int localId = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String syncId = cursor
                        .getString(cursor
                                .getColumnIndex("source_id"));
                boolean is_dirty = ((cursor.getInt(cursor
                        .getColumnIndex("dirty"))) == 1) ? true
                        : false;
                boolean is_deleted = ((cursor.getInt(cursor
                        .getColumnIndex("deleted"))) ==1) ? true
                        : false;
                if (is_deleted && !TextUtils.isEmpty(syncId)) {
                    CloudNoteFolder folder = CloudNoteFolder
                            .createDeleted(localId, syncId);
                    dirtyFolders.put(localId, folder);
                } else if (is_dirty) {
                    CloudNoteFolder folder = CloudNoteFolder.fromCursor(
                            (CloudNoteFolder) null, cursor);
                    dirtyFolders.put(localId, folder);
                }
            }
        } catch (Exception e) {
            // Unlike the note and position scans, a failure here is only printed, and the sync
            // goes on with whatever folders were read.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads position rows flagged pos_dirty, leaving out preset tips, and keys each one by
     * notesId. The selection makes every row dirty, so the deleted check decides between a
     * deletion record and a full position read.
     */
    private void scanLocalPositions() throws Exception {
        String selection = "pos_dirty = 1 AND preset_tip = 0";
        // pos_dirty表示当前这个位置发生了变化
        Cursor posCursor = contentResolver.query(NoteUris.notesPosUri,
                null, selection, null, null);
        try {
            while (posCursor.moveToNext()) {
                checkCancelled();
                int localId = posCursor.getInt(posCursor
                        .getColumnIndex("notesId"));
                String syncId = posCursor
                        .getString(posCursor
                                .getColumnIndex("source_id"));
                boolean is_dirty = ((posCursor.getInt(posCursor
                        .getColumnIndex("pos_dirty"))) == 1) ? true
                        : false;
                boolean is_deleted = ((posCursor.getInt(posCursor
                        .getColumnIndex("deleted"))) == 1) ? true
                        : false;
                if (is_deleted) {
                    CloudNotePosition note = CloudNotePosition.createDeleted(localId, syncId);
                    dirtyPositions.put(localId, note);
                } else if (is_dirty) {
                    CloudNotePosition pos = CloudNotePosition.fromCursor((CloudNotePosition) null, posCursor);
                    dirtyPositions.put(localId, pos);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("scan pos diff error");
        } finally {
            if (null != posCursor) {
                posCursor.close();
            }
        }

    }

    // 获取上传图像的名称
    private void collectUploadImages() throws Exception {
        SyncUtils.log("NoteTask", "getuploadImagesList()" + getType());
        // Reads every non-deleted note into a map keyed by _id and closes the cursor before any
        // image is examined, so the status requests in uploadImageStatus run after the cursor is
        // released.
        SparseArray<CloudNote> notesUpload = new SparseArray<CloudNote>();
        Cursor cursor = contentResolver.query(NoteUris.notesNoPosUri, null,
                "deleted = 0", null, null);

        try {
            while (cursor.moveToNext()) {
                checkCancelled();

                CloudNote note = CloudNote.fromCursor((CloudNote) null, cursor);
                notesUpload.put(
                        cursor.getInt(cursor
                                .getColumnIndex("_id")),
                        note);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("scan diff error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        JSONObject detailJson = new JSONObject();
        int size = notesUpload.size();
        for (int i = 0; i < size; i++) {
            CloudNote note = notesUpload.valueAt(i);

            if (note.segments != null && note.segments.size() > 0
                    && !note.deleted.equals("1")) {
                for (final NoteSegment seg : note.segments) {
                    if (seg.type == SegmentType.IMAGE) {

                        // Images of notes whose savePath SyncUtils.isLocalOnly accepts are queued
                        // for upload with no server check. Other images are hashed. Only images of
                        // dirty notes are added to the status check; images of clean notes are
                        // hashed and then dropped.
                        if (SyncUtils.isLocalOnly(note.savePath)) {
                            uploadImages.put(seg.content, seg.noteId);
                            imageMap.put(seg.content, seg.noteId);
                        } else {
                            String encryptedImage = SyncUtils
                                    .getDigest(readFileBytes(seg.content));

                            if (encryptedImage == null) {
                                // the local file is unreadable, fetch it again from the server
                                missingImages.add(seg.content);
                                continue;
                            }
                            if (TextUtils.equals(note.dirty, "1")) {
                                detailJson.put(seg.content, encryptedImage);
                                imageMap.put(seg.content, seg.noteId);
                            }
                            // check the images in parts
                            if (detailJson.length() > 10) {
                                SyncUtils.log("NoteTask",
                                        "check part images exists  "
                                                + detailJson.length());
                                // A group is sent as soon as it holds 11 entries, and a new object
                                // is started. For example, 25 images from dirty notes give checks
                                // of 11 and 11, and the last 3 are sent after the loop.
                                uploadImageStatus(detailJson);
                                detailJson = new JSONObject();
                            }
                        }
                    }
                }
            }
        }
        SyncUtils.log("NoteTask",
                "check rest image exist " + detailJson.length());
        // The remainder is sent only when it is non-empty, so no request goes out when there is
        // nothing to check.
        if (detailJson.length() > 0) {
            uploadImageStatus(detailJson);
        }
        notesUpload.clear();
    }

    // 增量拉取服务器数据
    private void scanServerDelta() throws Exception {
        // Starts from the version stored by the last sync. Each page's Cloud-Version header
        // becomes the version sent with the next request, so the loop moves forward page by page
        // until the server reports both note and note-extra finished.
        pulledAllData = false;
        cloudVersion = versionStore.getLastSyncVersion(getTaskType(),
                account.getUid());
        while (!pulledAllData) {
            checkCancelled();
            // The loop ends only through pulledAllData being set in onSuccess or through an
            // exception.
            HttpUtils.getRequest(
                    getContext(),
                    "https://api-sync-cloud.notes.example/v2/"
                            + account.getUid()
                            + "/m/note/list/?pageSize=100&showDiff=1",
                    new RequestCallback3() {
                        @Override
                        public void onStart(String startString) {
                        }

                        @Override
                        public void onSuccess(String result,
                                HashMap<String, String> responseHeaders)
                                throws Exception {
                            JSONObject response = new JSONObject(result);
                            int errno = response.getInt("errno");
                            // A nonzero errno is stored in errorCode and thrown, so a rejected
                            // page stops the sync before anything from it is parsed.
                            if (errno != 0) {
                                errorCode = response.getInt("errno");
                                throw new Exception(
                                        "scanServerDeltaData errno "
                                                + errorCode);
                            }
                            JSONObject data = response.getJSONObject("data");
                            // Parsed with isFirst false. The notefolder finish flag is parsed but
                            // is not part of the end condition.
                            parseServerData(data, false);
                            cloudVersion = responseHeaders
                                    .get("Cloud-Version");
                            if (data.getJSONObject("note").getInt("finish") == 1
                                    && data.getJSONObject("note-extra")
                                            .getInt("finish") == 1) {
                                pulledAllData = true;
                            }
                            SyncUtils.log("NoteTask",
                                    "scanServerDiff() mIsPulledAllData "
                                            + pulledAllData + " mCurrentVersion "
                                            + cloudVersion);
                        }

                        @Override
                        public void onError(int errno, String msg)
                                throws Exception {
                            parseErrorCode(msg);
                            throw new Exception("" + errno);
                        }
                    }, account.getToken(), cloudVersion, true);
        }
    }

    /**
     * Builds upload payloads from dirtyNotes, dirtyPositions and dirtyFolders and sends them
     * through uploadNotes in chunks. Each note carries the first dirty position whose noteId
     * equals the note's url. That position is disabled, so the position pass below does not send
     * it a second time. The arrays are not reset between passes, so leftovers from one pass travel
     * in the next chunk.
     */
    private void uploadNoteDiff2() throws Exception {
        SyncUtils.log("NoteTask", "uploadNoteDiff() detail dirty size is : "
                + dirtyNotes.size() + " pos dirty size is : "
                + dirtyPositions.size() + " folder dirty size is : "
                + dirtyFolders.size());
        JSONObject upload = new JSONObject();
        JSONArray array_json = new JSONArray();
        JSONArray extra_json = new JSONArray();
        JSONArray folder_json = new JSONArray();
        int size = dirtyNotes.size();
        for (int i = 0; i < size; i++) {
            CloudNote note = dirtyNotes.valueAt(i);
            if (note != null) {
                checkCancelled();
                array_json.put(note.toJson());
                for (int j = 0; j < dirtyPositions.size(); j++) {
                    CloudNotePosition pos = dirtyPositions.valueAt(j);
                    // Matching compares the note's local id in url with the position's notesId.
                    // Only the first match is paired with the note.
                    if (note.url.equals(pos.noteId)) {
                        pos.enabled = false;
                        extra_json.put(pos.toJson());
                        break;
                    }
                }
            }

            // upload in parts when the payload exceeds 1 MB or 400 entries
            if (extra_json.toString().getBytes().length
                    + array_json.toString().getBytes().length > 1048576
                    || extra_json.length() > 400
                    || array_json.length() > 400) {
                SyncUtils
                        .log("NoteTask",
                                "In note_detail dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                // Sends the note and note-extra arrays accumulated so far, then starts new arrays.
                // Folders are not involved in this pass.
                upload.put("note", array_json);
                upload.put("note-extra", extra_json);
                uploadNotes(upload);
                upload = new JSONObject();
                array_json = new JSONArray();
                extra_json = new JSONArray();
            }
        }
        for (int i = 0; i < dirtyPositions.size(); i++) {
            CloudNotePosition pos = dirtyPositions.valueAt(i);
            // Positions already paired with a note are skipped. The size check still runs after
            // each position, and it counts notes left over from the first pass.
            if (pos.enabled) {
                extra_json.put(pos.toJson());
            }
            if (extra_json.toString().getBytes().length
                    + array_json.toString().getBytes().length > 1048576
                    || (extra_json.length() > 400)) {
                SyncUtils
                        .log("NoteTask",
                                "In note_pos dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                upload.put("note", array_json);
                upload.put("note-extra", extra_json);
                uploadNotes(upload);
                upload = new JSONObject();
                array_json = new JSONArray();
                extra_json = new JSONArray();
            }
        }
        for (int i = 0; i < dirtyFolders.size(); i++) {
            CloudNoteFolder folder = dirtyFolders.valueAt(i);
            folder_json.put(folder.toJson());
            SyncUtils.log("NoteTask", "upload_folder-----> " + " "
                    + folder_json);
            // The size test adds the folder array to any notes and positions left from the earlier
            // passes, so one request can carry all three kinds.
            if (extra_json.toString().getBytes().length
                            + array_json.toString().getBytes().length
                            + folder_json.toString().getBytes().length > 1048576
                    || (folder_json.length() > 400)) {
                SyncUtils
                        .log("NoteTask",
                                "In note_folder dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                upload.put("note", array_json);
                upload.put("note-extra", extra_json);
                upload.put("notefolder", folder_json);
                uploadNotes(upload);
                upload = new JSONObject();
                array_json = new JSONArray();
                extra_json = new JSONArray();
                folder_json = new JSONArray();
            }
        }
        if (extra_json.length() > 0 || array_json.length() > 0
                || folder_json.length() > 0) { // upload the left json arrays
            // Runs only when some array is non-empty, so a sync with no local changes makes no
            // upload request.
            SyncUtils.log("NoteTask", "Upload the left json !!!");
            upload.put("note", array_json);
            upload.put("note-extra", extra_json);
            upload.put("notefolder", folder_json);
            uploadNotes(upload);
        }
    }

    // 从服务器拉取全部数据
    private void scanServerFull() throws Exception {
        // Pulls every server record page by page with showDiff=0. newCloudVersion is cleared so
        // the first request carries no version, and each page's header is sent with the next
        // request. cloudVersion changes only when both note and note-extra report finish, so an
        // interrupted full pull leaves it as it was.
        pulledAllData = false;
        newCloudVersion = null;
        while (!pulledAllData) {
            checkCancelled();
            HttpUtils.getRequest(
                    getContext(),
                    "https://api-sync-cloud.notes.example/v2/"
                            + account.getUid()
                            + "/m/note/list/?pageSize=100&showDiff=0",
                    new RequestCallback3() {
                        @Override
                        public void onStart(String startString) {
                        }

                        @Override
                        public void onSuccess(String result,
                                HashMap<String, String> responseHeaders)
                                throws Exception {
                            JSONObject response = new JSONObject(result);
                            int errno = response.getInt("errno");
                            if (errno != 0) {
                                errorCode = response.getInt("errno");
                                throw new Exception(
                                        "scanServerFullData errno " + errorCode);
                            }
                            JSONObject data = response.getJSONObject("data");
                            // Parsed with isFirst true, but the replace parsers choose ADD or
                            // REPLACE from the local id maps either way.
                            parseServerData(data, true);
                            newCloudVersion = responseHeaders
                                    .get("Cloud-Version");
                            if (data.getJSONObject("note").getInt(
                                    "finish") == 1
                                    && data.getJSONObject("note-extra").getInt(
                                            "finish") == 1) {
                                pulledAllData = true;
                                cloudVersion = newCloudVersion;
                            }
                            SyncUtils.log("NoteTask",
                                    "scanServerDiff() all data  mIsPulledAllData "
                                            + pulledAllData + " mCurrentVersion "
                                            + cloudVersion);
                        }

                        @Override
                        public void onError(int errno, String msg)
                                throws Exception {
                            parseErrorCode(msg);
                            throw new Exception("get all note sync list error");
                        }
                    }, account.getToken(), newCloudVersion, true);
        }
    }

    private void uploadImageDiff() throws Exception {
        SyncUtils.log("NoteTask", "uploadImageDiff  start ");

        // Hands each queued image name to the shared ImageTaskManager. The noteId values are not
        // read here, and cancellation is checked between images.
        Iterator<String> iter = uploadImages.keySet().iterator();

        while (iter.hasNext()) {
            checkCancelled();
            String image = iter.next();
            ImageTaskManager.getInstance().executeUploadTask(
                    new ImageUploadTask(context, image));

        }
        SyncUtils.log("NoteTask", "uploadImageDiff  end ");
    }

    /**
     * Merges every downloaded note once all pages are parsed. mergeNote has to run before
     * collectImageChanges, because it sets note.url and may change changeType, and both decide
     * which images are fetched or removed. Any failure is rethrown as a parse error.
     */
    private void processDownloadedNotes() throws Exception {
        for (CloudNote note : downloadNotes) {
            try {
                boolean shouldSync = mergeNote(note);
                if (shouldSync) {
                    // 图像下载
                    collectImageChanges(note);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("note net parse error");
            }

        }
    }

    /**
     * Writes the accepted server note changes. DELETE removes the row by the local id in url.
     * REPLACE is built by NoteOperationBuilder.create. CREATE stores the server source_id on the
     * uploaded row. ADD is queued in addNoteToDb for a bulk insert. Batched operations are applied
     * at every 499 and once at the end, and then addNoteToDb is forced to insert whatever is still
     * queued.
     */
    private void applyNoteUpdates() throws Exception {
        BatchOperation batch = new BatchOperation(context, contentResolver);
        for (CloudNote note : updateNotes) {
            checkCancelled();
            note.dumpFields();
            try {
                if (note.changeType.equals(ChangeType.DELETE)) {
                    batch.add(NoteOperationBuilder.deleteOp(
                            ContentUris.withAppendedId(NoteUris.notesNoPosUri,
                                    Long.valueOf(note.url))).build());
                } else if (note.changeType.equals(ChangeType.REPLACE)) {
                    NoteOperationBuilder.create(context, note, batch);
                } else if (note.changeType.equals(ChangeType.CREATE)) {
                    ContentValues values = new ContentValues();
                    // A note whose id appears among the uploadImages values keeps its dirty flag,
                    // because one of its images is still waiting for upload.
                    if (!uploadImages.containsValue(note.url)) {
                        values.put("dirty", 0);
                    }
                    values.put("source_id",
                            note.savePath);
                    batch.add(NoteOperationBuilder.updateOp(NoteUris.notesNoPosUri, note.url)
                            .withValues(values).build());
                } else if (note.changeType.equals(ChangeType.ADD)) {
                    // update local db
                    addNoteToDb(note, note.toJson().toString().length(), false);
                }

                // Applies the batch once it holds 499 operations. Every batched write in this
                // class uses the same limit.
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update diff error");
            }
        }
        batch.apply("com.draberen.notet.notesinfo");
        // A forced call with no note, so that notes still under the byte and count limits are
        // inserted.
        addNoteToDb(null, 0, true);
    }

    private void applyFolderUpdates() throws Exception {
        BatchOperation batch = new BatchOperation(context, contentResolver);
        // Sorted by the folders' natural ordering before anything is applied. REPLACE and ADD both
        // go through FolderOperation.create. CREATE clears dirty and records the server source_id.
        Collections.sort(folderUpdates);

        for (CloudNoteFolder folder : folderUpdates) {
            checkCancelled();
            folder.dumpFields();
            try {
                if (folder.changeType.equals(ChangeType.DELETE)) {
                    batch.add(FolderOperation.newDelete(
                            ContentUris.withAppendedId(NoteUris.notesFoldersUri,
                                    Long.valueOf(folder.url))).build());
                } else if (folder.changeType.equals(ChangeType.REPLACE)
                        || folder.changeType.equals(ChangeType.ADD)) {
                    FolderOperation.create(context, folder, batch);
                } else if (folder.changeType.equals(ChangeType.CREATE)) {
                    ContentValues values = new ContentValues();

                    values.put("dirty", 0);
                    values.put("source_id",
                            folder.savePath);
                    batch.add(FolderOperation
                            .newUpdate(NoteUris.notesFoldersUri,
                                    folder.url).withValues(values).build());
                }

                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update diff error");
            }
        }
        batch.apply("com.draberen.notet.notesinfo");

    }

    private void deleteUnusedImages() throws Exception {
        // 图像删除
        SyncUtils.log("NoteTask", "delete local image size is : "
                + deletedImages.size());
        // The note table is read after all note updates are applied. A name is deleted only when
        // no non-deleted note still references it, so an image one note dropped but another still
        // uses is kept.
        List<String> localImages = getLocalImageNames();
        for (String imageName : deletedImages) {
            if (!localImages.contains(imageName)) {
                deleteLocalFile(imageName);
            } else {
                SyncUtils.log("NoteTask", "should not delete local image "
                        + "imageName " + imageName);
            }
        }
    }

    /**
     * Collects the image names from the segments of every note row not marked deleted. A name
     * repeats when several notes share one file. A query failure is rethrown.
     */
    private List<String> getLocalImageNames() throws Exception {
        SparseArray<CloudNote> notesLocalImages = new SparseArray<CloudNote>();
        Cursor cursor = contentResolver.query(NoteUris.notesNoPosUri, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                CloudNote note = CloudNote.fromCursor((CloudNote) null, cursor);
                notesLocalImages.put(
                        cursor.getInt(cursor
                                .getColumnIndex("_id")),
                        note);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("query images in databases error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<String> imagesName = new ArrayList<String>();
        int size = notesLocalImages.size();
        for (int i = 0; i < size; i++) {
            CloudNote note = notesLocalImages.valueAt(i);
            if (note.segments != null
                    && note.segments.size() > 0
                    && !note.deleted
                            .equals("1")) {
                for (NoteSegment seg : note.segments) {
                    if (seg.type == SegmentType.IMAGE) {
                        imagesName.add(seg.content);
                    }
                }
            }
        }
        return imagesName;
    }

    /**
     * Refuses to run while a note is being edited. The order is required. initSyncState sets
     * isFirstLogin and lastSyncTime for both scans. The local scans fill the dirty sets that
     * server notes are merged against. Uploads come before the database update, so the sync ids
     * returned by the server are written together with the downloaded changes.
     */
    @Override
    protected void execute() throws Exception {
        if (SyncUtils.isInEditingMode(context)) {
            throw new Exception("Note in Editing mode..");
        }

        initSyncState();
        scanDiff2();
        scanServerDiff2();
        processDownloadedNotes();
        uploadDiff3();
        downloadDiff3();
        updateDiff2();
    }

    @Override
    protected void onSyncResult(String state, String extraState) {

        // Falls back to the stored version when no header was received during this run, so the log
        // still gets a version. A run in state OK also records the current note count.
        if (TextUtils.isEmpty(cloudVersion)) {
            cloudVersion = versionStore.getLastSyncVersion(getTaskType(),
                    account.getUid());
        }

        versionStore.insertLog(getTaskType(), state,
                this.getCloudVersion(), System.currentTimeMillis(),
                account.getUid(), extraState);

        if ("OK".equals(state)) {

            SyncUtils
                    .recordSyncResult(
                            context,
                            Integer.valueOf(getTaskType()),
                            "" + NoteOperationBuilder.countNotes(context));
        }
    }

    /**
     * Each page has note, note-extra and notefolder objects, parsed in that order. getJSONObject
     * throws if one is absent, and the whole page fails.
     */
    protected void parseServerData(JSONObject response, boolean isFirstLogin)
            throws Exception {
        parseNoteData(response.getJSONObject("note"), isFirstLogin);
        parseNoteDiff(response.getJSONObject("note-extra"), isFirstLogin);
        JSONObject folderJson = response.getJSONObject("notefolder");
        SyncUtils.log("NoteTask", "scanServerDiff-parseFolder ---> "
                + folderJson);
        parseFolderData(folderJson, isFirstLogin);

    }

    /**
     * Queues a note, and inserts the queue in bulk once the pending JSON length passes 250000,
     * more than 400 notes are queued, or force is set. A null note with force only flushes. Notes
     * whose folderId is local-only or 0 keep the values putNoteValues set. Other notes get their
     * local folder id resolved through findNoteFolderId.
     */
    protected void addNoteToDb(CloudNote note, int datalength, boolean force) {
        if (note != null) {
            addNotes.add(note);
            pendingBytes = pendingBytes + datalength;
            note.dumpFields();
        }
        SyncUtils.log("NoteTask", "addNoteIntoDB() " + getType()
                + "mAddNotesList " + addNotes.size() + " length "
                + pendingBytes);

        // insert the pending notes together
        if (pendingBytes > 250000 || addNotes.size() > 400 || force) {
            ArrayList<ContentValues> addLocal = new ArrayList<ContentValues>();
            ArrayList<ContentValues> addPos = new ArrayList<ContentValues>();
            for (int i = 0; i < addNotes.size(); i++) {
                ContentValues cv = new ContentValues();
                CloudNote note2 = addNotes.get(i);
                NoteOperationBuilder.putNoteValues(note2, cv);
                if (SyncUtils.isLocalOnly(note2.folderId)
                        || TextUtils.equals(note2.folderId, "0")) {
                } else {
                    cv.put("notefolderid",
                            NoteOperationBuilder.findNoteFolderId(context,
                                    note2.folderId));
                }

                // A note with a sync id is inserted with its pos through notesFileUri only when
                // positionUpdates holds an ADD for the same sync id. Otherwise it goes through
                // notesNoPosUri and is remembered in notesWithoutPos. A note with no sync id
                // always uses notesFileUri.
                if (note2.savePath != null) {
                    boolean needAdd = false;
                    for (CloudNotePosition pos : positionUpdates) {
                        if (pos.savePath.equals(note2.savePath)
                                && pos.changeType.equals(ChangeType.ADD)) {
                            needAdd = true;
                            cv.put("pos", pos.position);
                            break;
                        }
                    }
                    if (needAdd) {
                        addPos.add(cv);
                    } else {
                        notesWithoutPos.add(note2);
                        addLocal.add(cv);
                        SyncUtils.log("NoteTask", "addNoteIntoDB()  "
                                + "without pos size " + notesWithoutPos.size()
                                + " SyncId " + note2.savePath);
                    }
                } else {
                    addPos.add(cv);
                }
            }
            SyncUtils.log("NoteTask", "addNoteIntoDB()  size "
                    + addLocal.size() + "   addPos size " + addPos.size());
            if (addLocal.size() > 0) {
                contentResolver.bulkInsert(NoteUris.notesNoPosUri,
                        addLocal.toArray(new ContentValues[addLocal.size()]));
            }
            if (addPos.size() > 0) {
                contentResolver.bulkInsert(NoteUris.notesFileUri,
                        addPos.toArray(new ContentValues[addPos.size()]));
            }
            // Cleared after the insert so the next flush does not insert the same notes again.
            addNotes.clear();
            pendingBytes = 0;

        }
    }

    /**
     * 合并服务器笔记，处理与本地笔记的冲突
     */
    protected boolean mergeNote(CloudNote note) {
        // Loads the sync id to local id map on first use.
        if (localNoteIds == null) {
            loadLocalNoteIds();
        }

        // Only downloaded notes are compared with local dirty notes. A local note that is not a
        // deletion, has a sync id and equals the server note is handled in one of three ways.
        // Identical content needs nothing. An equal detail takes the server copy onto the local
        // row. Anything else keeps both: the server note is inserted as a new row, and the local
        // note turns into a new note that records its old sync id and the device model.
        if (note.downloaded) {
            // resolve duplicated notes
            int size = dirtyNotes.size();
            for (int i = 0; i < size; i++) {
                CloudNote localNote = dirtyNotes.valueAt(i);
                if (localNote.changeType != ChangeType.DELETE
                        && !TextUtils.isEmpty(localNote.savePath)) {
                    if (localNote.equals(note)) {
                        // With the same content the loop goes on, and this note then falls through
                        // to the general change type rules below.
                        if (localNote.isSameContent(note)) {
                            continue;
                        }
                        // The local row takes the server version as a REPLACE and is removed from
                        // dirtyNotes, so it is not uploaded.
                        if (localNote.isDetailEqual(note)) {
                            note.url = localNote.url;
                            note.changeType = ChangeType.REPLACE;
                            dirtyNotes.removeAt(i);
                            SyncUtils.log("NoteTask",
                                    "replace local data to server data");
                            note.dumpFields();
                        } else {
                            // The server note becomes a fresh insert with no local id and a clean
                            // flag.
                            note.url = null;
                            note.changeType = ChangeType.ADD;
                            note.dirty = "0";

                            // backup local note with conflict fields
                            localNote.conflictId = localNote.savePath;
                            localNote.fromDevice = Build.MODEL;
                            localNote.savePath = null;

                            // make local note as new one, upload its shared images under new names
                            if (localNote.segments != null
                                    && localNote.segments.size() > 0) {
                                for (NoteSegment seg : localNote.segments) {
                                    if (seg.type == SegmentType.IMAGE) {
                                        boolean sameImage = false;
                                        if (note.segments != null
                                                && note.segments.size() > 0) {
                                            for (NoteSegment serverSeg : note.segments) {
                                                if (serverSeg.type == SegmentType.IMAGE
                                                        && TextUtils.equals(
                                                                seg.content,
                                                                serverSeg.content)) {
                                                    sameImage = true;
                                                }
                                            }
                                        }
                                        SyncUtils.log("NoteTask",
                                                "addSnote sameImage = "
                                                        + sameImage);
                                        // An image also present in the server note is renamed
                                        // through findImagePath. The new name replaces the old one
                                        // in detail and rtfStyle and is queued for upload. When
                                        // findImagePath returns null, the image keeps its old name
                                        // and is not queued.
                                        if (sameImage) {

                                            String imageName = SyncUtils
                                                    .findImagePath(context,
                                                            seg.content);
                                            if (imageName != null) {
                                                localNote.detail = localNote.detail
                                                        .replace(seg.content,
                                                                imageName);
                                                if (localNote.rtfStyle != null
                                                        && localNote.rtfStyle
                                                                .contains(seg.content)) {
                                                    localNote.rtfStyle = localNote.rtfStyle
                                                            .replace(
                                                                    seg.content,
                                                                    imageName);
                                                }
                                                seg.content = imageName;
                                                uploadImages.put(seg.content,
                                                        seg.noteId);
                                            }
                                        }
                                    }
                                }
                            }
                            SyncUtils.log("NoteTask", "conflict note");
                            localNote.dumpFields();
                            note.dumpFields();
                            dirtyNotes.setValueAt(i, localNote);
                            SyncUtils.log("NoteTask", "conflict note end");

                            // request a new option id for the next upload
                            optionIdPending = true;
                            SyncUtils.log("NoteTask",
                                    "resolved pos conflict");
                            // Looks up the local note's position by its local id. If a server
                            // change for it is already queued, that change becomes an ADD and the
                            // local position takes its pos. Otherwise a new dirty ADD carrying the
                            // local pos is queued. In both cases the local position loses its sync
                            // id, returns to dirtyPositions so it uploads as new, and is recorded
                            // in conflictPositions.
                            CloudNotePosition pos = getPositionBySyncId(localNote.url);
                            if (pos != null) {
                                int id = Integer.valueOf(pos.noteId);
                                if (positionUpdates.contains(pos)) {
                                    CloudNotePosition tempPos = positionUpdates
                                            .get(positionUpdates.indexOf(pos));
                                    tempPos.changeType = ChangeType.ADD;
                                    dirtyPositions.remove(id);

                                    pos.position = tempPos.position;

                                } else {
                                    CloudNotePosition tempPos = new CloudNotePosition();
                                    tempPos.changeType = ChangeType.ADD;
                                    tempPos.dirty = "1";
                                    tempPos.savePath = pos.savePath;
                                    tempPos.position = pos.position;

                                    positionUpdates.add(tempPos);
                                }
                                pos.savePath = null;
                                dirtyPositions.put(id, pos);

                                conflictPositions.add(pos);
                            }
                        }
                        // A conflict match returns true even when the note is already queued, so
                        // processDownloadedNotes still collects its images.
                        if (!updateNotes.contains(note)) {
                            return updateNotes.add(note);
                        } else {
                            return true;
                        }
                    }
                }
            }
        }

        // General rules, checked against localNoteIds. ADD and CREATE are dropped when the sync id
        // already exists locally. REPLACE becomes ADD for an unknown id, and otherwise stores the
        // local id in url. DELETE is dropped for an unknown id, and otherwise stores the local id.
        // The method returns true only when the note is newly queued.
        if (note.changeType.equals(ChangeType.ADD)) {
            if (localNoteIds.containsKey(note.savePath)) {
                return false;
            }
        } else if (note.changeType.equals(ChangeType.REPLACE)) {
            if (!localNoteIds.containsKey(note.savePath)) {
                note.changeType = ChangeType.ADD;
            } else {
                note.url = String.valueOf(localNoteIds.get(note.savePath));
            }
        } else if (note.changeType.equals(ChangeType.CREATE)) {
            // For a CREATE coming from an upload response, a known sync id means the row already
            // has it. Returning false lets parseCreatedNotes skip the note.
            if (localNoteIds.containsKey(note.savePath)) {
                return false;
            }
        } else if (note.changeType.equals(ChangeType.DELETE)) {
            if (!localNoteIds.containsKey(note.savePath)) {
                return false;
            }
            note.url = localNoteIds.get(note.savePath).toString();
        }
        if (!updateNotes.contains(note)) {
            return updateNotes.add(note);
        }
        return false;
    }

    /**
     * Folder version of mergeNote. A downloaded folder that equals a dirty local folder with a
     * sync id is left to the rules below when the titles match. Otherwise it is queued as a new
     * ADD, and the local folder loses its sync id so it uploads as new. A later REPLACE, ADD or
     * DELETE overwrites an equal entry already queued.
     */
    protected boolean mergeFolder(CloudNoteFolder folder) {
        if (localFolderIds == null) {
            loadLocalFolderIds();
        }

        if (folder.downloaded) {
            int size = dirtyFolders.size();
            for (int i = 0; i < size; i++) {
                CloudNoteFolder localFolder = dirtyFolders.valueAt(i);
                if (localFolder == null) {
                    continue;
                }
                if (localFolder.changeType != ChangeType.DELETE
                        && !TextUtils.isEmpty(localFolder.savePath)) {
                    if (localFolder.equals(folder)) {
                        if (localFolder.isTitleEqual(folder)) {
                            continue;
                        }
                        folder.url = null;
                        folder.changeType = ChangeType.ADD;
                        folder.dirty = "0";

                        // make local folder a new one
                        localFolder.savePath = null;
                        SyncUtils.log("NoteTask", "conflict note folder");
                        localFolder.dumpFields();
                        folder.dumpFields();
                        SyncUtils.log("NoteTask", "conflict note folder end");
                        if (!folderUpdates.contains(folder)) {
                            return folderUpdates.add(folder);
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        if (folder.changeType.equals(ChangeType.ADD)) {
            if (localFolderIds.containsKey(folder.savePath)) {
                return false;
            }
        } else if (folder.changeType.equals(ChangeType.REPLACE)) {
            if (!localFolderIds.containsKey(folder.savePath)) {
                folder.changeType = ChangeType.ADD;
            } else {
                folder.url = String.valueOf(localFolderIds.get(folder.savePath));
            }
        } else if (folder.changeType.equals(ChangeType.CREATE)) {
            if (localFolderIds.containsKey(folder.savePath)) {
                return false;
            }
        } else if (folder.changeType.equals(ChangeType.DELETE)) {
            if (!localFolderIds.containsKey(folder.savePath)) {
                return false;
            }
            folder.url = localFolderIds.get(folder.savePath).toString();
        }
        if (!folderUpdates.contains(folder)) {
            return folderUpdates.add(folder);
        } else {
            if (folder.changeType.equals(ChangeType.REPLACE)
                    || folder.changeType.equals(ChangeType.ADD)
                    || folder.changeType.equals(ChangeType.DELETE)) {
                folderUpdates.set(folderUpdates.indexOf(folder), folder);
                SyncUtils.log("NoteTask", "addSnotefolder contains "
                        + "notefolder.mSyncId " + folder.savePath);
            }
            return false;
        }
    }

    /**
     * Must run before the scans. isFirstLogin chooses between the full and the incremental pull,
     * and lastSyncTime limits the local note scan.
     */
    @Override
    protected void initSyncState() throws Exception {
        isFirstLogin = SyncUtils.checkFirstLogin(context, getType(), account.getUid());
        initialized = true;
        lastSyncTime = versionStore.getLastSyncTime(getTaskType(), true, account.getUid());
    }

    // Collects images to download and local images that are no longer referenced.
    protected void collectImageChanges(CloudNote note) throws Exception {
        // Lists the attachment folder once per call, and treats every non-text segment as a file.
        // For ADD, each referenced file not on disk is queued for download. For REPLACE, missing
        // files are queued as well, and files that the local row referenced but the server version
        // no longer does are queued for deletion. For DELETE, every file of the local row is
        // queued for deletion.
        ArrayList<String> localFiles = SyncUtils.listFileNames(new File(
                NotesStorage.ATTACH_FOLDER_PATH));
        if (note.changeType.equals(ChangeType.ADD)) {
            if (note.segments != null) {
                for (int i = 0; i < note.segments.size(); i++) {
                    if (!note.segments.get(i).type.equals(SegmentType.TEXT)
                            && !localFiles.contains(note.segments.get(i).content)) {
                        missingImages.add(note.segments.get(i).content);
                    }
                }
            }
        } else if (note.changeType.equals(ChangeType.REPLACE)) {
            ArrayList<String> serverImages = new ArrayList<String>();
            if (note.segments != null) {
                for (int i = 0; i < note.segments.size(); i++) {
                    if (!note.segments.get(i).type.equals(SegmentType.TEXT)) {
                        serverImages.add(note.segments.get(i).content);
                        if (!localFiles.contains(note.segments.get(i).content)) {
                            missingImages.add(note.segments.get(i).content);
                        }
                    }
                }
            }
            // Needs the local id that mergeNote placed in url. The old image list is read here,
            // before applyNoteUpdates overwrites the row.
            if (!TextUtils.isEmpty(note.url)) {
                for (String imageName : getNoteImageNames(note.url)) {
                    if (!serverImages.contains(imageName)) {
                        deletedImages.add(imageName);
                    }
                }
            }
        } else if (note.changeType.equals(ChangeType.DELETE)
                && !TextUtils.isEmpty(note.url)) {
            for (String imageName : getNoteImageNames(note.url)) {
                deletedImages.add(imageName);
            }
        }
    }

    /**
     * Reads one note row by local id and returns the names of its image segments. It returns an
     * empty list when the row is gone or the cursor is null. localId must parse as a long, or
     * Long.valueOf throws.
     */
    private ArrayList<String> getNoteImageNames(String localId) throws Exception {
        ArrayList<String> imageNames = new ArrayList<String>();
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
                NoteUris.notesNoPosUri, Long.valueOf(localId)), null, null,
                null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (NoteSegment seg : CloudNote.fromCursor((CloudNote) null,
                            cursor).segments) {
                        if (seg.type.equals(SegmentType.IMAGE)) {
                            imageNames.add(seg.content);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("scan diff error");
            } finally {
                cursor.close();
            }
        }
        return imageNames;
    }

    /**
     * Reads an attachment fully, in 1000-byte chunks. It returns null when the canonical path
     * leaves the attachment folder, the file is missing or is not a regular file, or an
     * IOException occurs.
     */
    private byte[] readFileBytes(String fileName) {
        String filePath = NotesStorage.ATTACH_FOLDER_PATH + fileName; 
        try {
            File file = new File(filePath); 
            // The containment check comes first, so a name such as ../other never opens a file
            // outside the folder.
            if (isInAttachFolder(file) && file.exists() && file.isFile()) {
                FileInputStream fin = new FileInputStream(file);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                        1000);
                byte[] buffer = new byte[1000];
                int len = 0;
                while ((len = fin.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                fin.close();
                outStream.close();
                return outStream.toByteArray();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes an attachment by name only once isInAttachFolder confirms the canonical path stays
     * inside the folder. A failed path check skips the deletion, and the result of delete() is
     * ignored.
     */
    private void deleteLocalFile(String fileName) {
        String filePath = NotesStorage.ATTACH_FOLDER_PATH + fileName;
        File file = new File(filePath);
        try {
            if (!isInAttachFolder(file)) {
                SyncUtils.log("NoteTask", "skip image outside attach folder "
                        + fileName);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
     * separator keeps a sibling folder out: with base /data/attach/, /data/attach/a.png passes but
     * /data/attach2/a.png fails. The folder itself, with an empty name, also fails, because its
     * canonical path has no trailing separator.
     */
    private static boolean isInAttachFolder(File file) throws IOException {
        String base = new File(NotesStorage.ATTACH_FOLDER_PATH).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Same delete, replace, create order as the notes, but folders are merged right away instead
     * of being collected for later.
     */
    private void parseFolderData(JSONObject data, boolean isFirst)
            throws Exception {
        parseDeletedFolders(data);
        parseReplacedFolders(data, isFirst);
        parseCreatedFolders(data);
    }

    /**
     * Handles the note-extra object, which holds positions. Each entry is merged into
     * positionUpdates as soon as it is parsed.
     */
    private void parseNoteDiff(JSONObject data, boolean isFirst)
            throws Exception {
        parseDeletedPositions(data);
        parseReplacedPositions(data, isFirst);
        parseCreatedPositions(data);
    }

    /**
     * Each sync id under delete becomes a DELETE position for mergePosition. A null or absent key
     * returns early. A parse error is printed and ends the loop for this page.
     */
    private void parseDeletedPositions(JSONObject data) throws Exception {
        JSONArray syncIdJson = null;
        try {
            if (!data.isNull("delete")) {
                syncIdJson = data.getJSONArray("delete");
            } else {
                return;
            }
            for (int i = 0; i < syncIdJson.length(); i++) {
                CloudNotePosition pos = new CloudNotePosition();
                String syncId = syncIdJson.getString(i);
                pos.changeType = ChangeType.DELETE;
                pos.savePath = syncId;
                mergePosition(pos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletions are only collected here. mergeNote later resolves each sync id to a local id and
     * drops ids unknown locally.
     */
    private void parseDeletedNotes(JSONObject data) throws Exception {
        JSONArray syncIdJson = null;
        try {
            if (!data.isNull("delete")) {
                syncIdJson = data.getJSONArray("delete");
            } else {
                return;
            }
            for (int i = 0; i < syncIdJson.length(); i++) {
                CloudNote note = new CloudNote();
                String syncId = syncIdJson.getString(i);
                note.changeType = ChangeType.DELETE;
                note.savePath = syncId;
                if (!downloadNotes.contains(note)) {
                    downloadNotes.add(note);
                } else {
                    SyncUtils.log("NoteTask",
                            "parseDeletedDetailFromJson mDownloadList "
                                    + "contains note.mSyncId " + note.savePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each sync id under delete becomes a DELETE folder and is merged at once. Errors are printed,
     * not rethrown.
     */
    private void parseDeletedFolders(JSONObject data) throws Exception {
        JSONArray syncIdJson = null;
        try {
            if (!data.isNull("delete")) {
                syncIdJson = data.getJSONArray("delete");
            } else {
                return;
            }
            for (int i = 0; i < syncIdJson.length(); i++) {
                CloudNoteFolder note = new CloudNoteFolder();
                String syncId = syncIdJson.getString(i);
                note.changeType = ChangeType.DELETE;
                note.savePath = syncId;
                mergeFolder(note);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys of replace are server sync ids, each mapped to a full note JSON. The change type
     * comes from localNoteIds, so that map must already be loaded, which scanDiff2 does. A note
     * flagged is_background gets deletedTime 0, and a note with no folderId is given noteFolderId
     * 1.
     */
    private void parseReplacedNotes(JSONObject data, boolean isFirstLogin)
            throws JSONException {
        try {
            if (!data.isNull("replace")) {
                data = data.getJSONObject("replace");
            } else {
                return;
            }

            Iterator<String> nameItr = data.keys();
            while (nameItr.hasNext()) {
                String syncId = nameItr.next();
                JSONObject json = data.getJSONObject(syncId);
                SyncUtils.log("NoteTask", "resultStr " + json);
                CloudNote note = CloudNote.fromJson(json);
                note.savePath = syncId; // 这里的savepath是服务器上给的savepath
                // An absent conflict id becomes an empty string.
                if (note.conflictId == null) {
                    note.conflictId = "";
                }
                if (localNoteIds.containsKey(syncId)) {
                    note.changeType = ChangeType.REPLACE;
                } else {
                    note.changeType = ChangeType.ADD;
                }

                note.downloaded = true;
                if (!json.isNull("is_background")
                        && TextUtils.equals(
                                json.getString("is_background"),
                                "1")) {
                    note.deletedTime = "0";
                }

                if (json.isNull("folderId")) {
                    note.noteFolderId = "1";
                }

                note.dumpFields();
                if (!downloadNotes.contains(note)) {
                    downloadNotes.add(note);
                } else {
                    SyncUtils.log("NoteTask",
                            "parseReplaceDetailFromJson mDownloadList "
                                    + "contains note.mSyncId " + note.savePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys are server folder sync ids. REPLACE or ADD is chosen from localFolderIds, and the
     * folder is marked downloaded so mergeFolder runs its conflict check.
     */
    private void parseReplacedFolders(JSONObject data, boolean isFirstLogin)
            throws JSONException {
        try {

            if (!data.isNull("replace")) {
                data = data.getJSONObject("replace");
            } else {
                return;
            }
            Iterator<String> nameItr = data.keys();
            while (nameItr.hasNext()) {

                String syncId = nameItr.next();
                JSONObject json = data.getJSONObject(syncId);
                CloudNoteFolder folder = CloudNoteFolder.fromJson(json);
                folder.savePath = syncId;
                if (localFolderIds.containsKey(syncId)) {
                    folder.changeType = ChangeType.REPLACE;
                } else {
                    folder.changeType = ChangeType.ADD;
                }
                folder.downloaded = true;
                mergeFolder(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an _options object with the option id, which is regenerated first when a conflict set
     * optionIdPending, and posts the payload with cloudVersion. On success the Cloud-Version
     * header replaces cloudVersion, so each chunk of a split upload carries the version returned
     * for the previous one. The sync ids returned in data are then merged as CREATE changes.
     */
    private void uploadNotes(JSONObject data)
            throws Exception {
        JSONObject postData2 = new JSONObject();
        SyncUtils.log("NoteTask", "optionid " + optionId);
        if (optionIdPending) {
            // Runs once per pending flag, before the first upload that follows the conflict.
            SyncUtils.clearOptionId(context);
            optionId = SyncUtils.generateOptionId(context);
            optionIdPending = false;
            SyncUtils.log("NoteTask", "reset optionid " + optionId);
        }

        postData2.put("_id1", optionId);
        data.put("_options", postData2);
        SyncUtils.log("NoteTask", ">>>>>>>>>uploadNote()----onStart() \n"
                + data + "\n"
                + "-------------------\n\n");
        checkCancelled();
        HttpUtils.postJson(getContext(),
                "https://api-sync-cloud.notes.example/v2/" + account.getUid() + "/m/note/",
                data, new RequestCallback3() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onSuccess(String result,
                            HashMap<String, String> headers) throws Exception {
                        SyncUtils.log("NoteTask",
                                ">>>>>>>>>uploadNote()----onEnd() \n" + result
                                        + "\n"
                                        + "-------------------\n\n");
                        cloudVersion = headers
                                .get("Cloud-Version");
                        JSONObject rootJson = new JSONObject(result);
                        JSONObject dataJson = rootJson.getJSONObject("data");
                        parseUploadResult(dataJson);
                    }

                    @Override
                    public void onError(int errno, String msg)
                            throws Exception {
                        parseErrorCode(msg);
                        throw new Exception("upload note error");
                    }
                }, account.getToken(), cloudVersion);
    }

    /**
     * The keys of replace are position sync ids. ADD or REPLACE comes from localPositionIds, which
     * scanDiff2 loads before any page is parsed.
     */
    private void parseReplacedPositions(JSONObject data, boolean isFirstLogin)
            throws JSONException {
        try {
            if (data.isNull("replace")) {
                return;
            } else {
                data = data.getJSONObject("replace");
            }
            SyncUtils.log("NoteTask", "parseReplacePosFromJson  " + data);
            Iterator<String> nameItr = data.keys();
            while (nameItr.hasNext()) {
                String syncId = nameItr.next();
                JSONObject json = data.getJSONObject(syncId);
                CloudNotePosition pos = CloudNotePosition.fromJson(json);
                pos.savePath = syncId;
                if (localPositionIds.containsKey(syncId)) {
                    pos.changeType = ChangeType.REPLACE;
                } else {
                    pos.changeType = ChangeType.ADD;
                }
                pos.downloaded = true;
                pos.dumpFields();
                mergePosition(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sync id mappings for notes, positions and folders from the upload response. A
     * missing section throws JSONException, which is only logged, and the sections after it are
     * not parsed.
     */
    private void parseUploadResult(JSONObject data) {
        SyncUtils.log("NoteTask", "parseUploadData");
        try {
            JSONObject saveRet = data.getJSONObject("note");
            parseCreatedNotes(saveRet);
            JSONObject exRet = data.getJSONObject("note-extra");
            parseCreatedPositions(exRet);

            // 文件夹
            JSONObject folderRet = data
                    .getJSONObject("notefolder");
            parseCreatedFolders(folderRet);

        } catch (JSONException e) {
            SyncUtils.log("NoteTask", "parseUploadData, result:" + data.toString()
                    + " exception:" + e.toString());
        } catch (Exception e) {
            SyncUtils.log("NoteTask", "parseUploadData, exception:" + e.toString());
        }
    }

    /**
     * syncid maps a local notesId to the server sync id. Each pair becomes a CREATE position,
     * which mergePosition drops when the sync id is already known locally.
     */
    private void parseCreatedPositions(JSONObject data) throws Exception {
        JSONObject mappingData = null;
        try {
            if (data.isNull("syncid")) {
                return;
            } else {
                mappingData = data.getJSONObject("syncid");
            }
            Iterator<String> nameItr = mappingData.keys();
            while (nameItr.hasNext()) {
                CloudNotePosition pos = new CloudNotePosition();
                String id = nameItr.next();
                pos.changeType = ChangeType.CREATE;
                pos.noteId = id;
                pos.savePath = mappingData.getString(id);
                mergePosition(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each local folder id to sync id pair becomes a CREATE folder. applyFolderUpdates later
     * writes the sync id and clears dirty on that row.
     */
    private void parseCreatedFolders(JSONObject data) throws Exception {
        JSONObject mappingData = null;
        try {
            if (data.isNull("syncid")) {
                return;
            } else {
                mappingData = data.getJSONObject("syncid");
            }
            Iterator<String> nameItr = mappingData.keys();
            while (nameItr.hasNext()) {
                String id = nameItr.next();
                CloudNoteFolder folder = new CloudNoteFolder();
                folder.changeType = ChangeType.CREATE;
                folder.url = id;
                folder.savePath = mappingData.getString(id);
                mergeFolder(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each local id to sync id pair becomes a CREATE. When mergeNote rejects it and the sync id is
     * already in localNoteIds, the pair is skipped. Otherwise the dirty note with the same local
     * id receives the sync id in savePath, which markChangedNotesDirty later compares with notes
     * edited during the sync.
     */
    private void parseCreatedNotes(JSONObject data) throws Exception {
        JSONObject mappingData = null;
        try {
            if (data.isNull("syncid")) {
                return;
            } else {
                mappingData = data.getJSONObject("syncid");
            }

            Iterator<String> nameItr = mappingData.keys();
            while (nameItr.hasNext()) {
                CloudNote note = new CloudNote();
                String id = nameItr.next();
                note.changeType = ChangeType.CREATE;
                note.url = id;
                note.savePath = mappingData.getString(id);
                if (!mergeNote(note)) {
                    try {
                        SyncUtils.log("NoteTask", "server return "
                                + "syncid local has contains, id:" + id
                                + " syncId:" + note.savePath);
                        if (localNoteIds.containsKey(note.savePath)) {
                            note.dirty = "0";
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int size = dirtyNotes.size();
                for (int i = 0; i < size; i++) {
                    CloudNote noteLocal = dirtyNotes.valueAt(i);
                    if (TextUtils.equals(note.url, noteLocal.url)) {
                        noteLocal.savePath = note.savePath;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void scanDiff2() throws Exception {
        SyncUtils.log("NoteTask", "scanDiff()" + getType());
        prevFirstLogin = isFirstLogin;

        // The local scans come first, then the image scan. The three id maps are loaded next,
        // because the replace parsers read them directly, so they must exist before
        // scanServerDiff2.
        scanLocalNoteDiff();
        scanLocalPositions();
        scanLocalFolders();
        collectUploadImages();

        if (localNoteIds == null) {
            loadLocalNoteIds();
        }
        if (localPositionIds == null) {
            loadLocalPositionIds();
        }
        if (localFolderIds == null) {
            loadLocalFolderIds();
        }

    }

    /**
     * The incremental pull starts from the stored version, and the full pull starts without one.
     */
    @Override
    protected void scanServerDiff2() throws Exception {
        SyncUtils.log("NoteTask", "scanServerDiff()  " + getType()
                + " mIsFirstLogin " + isFirstLogin);

        // 首次同步从服务器上获取全部数据
        if (isFirstLogin) {
            scanServerFull();
        } else {
            scanServerDelta();
        }
    }

    /**
     * Only image files are fetched here; note records came in during the server scan.
     */
    @Override
    protected void downloadDiff3() throws Exception {
        SyncUtils.log("NoteTask", "downloadDiff()" + getType());
        downloadImages();
    }

    /**
     * Image upload tasks are queued before the note payloads are posted.
     */
    @Override
    protected void uploadDiff3() throws Exception {
        SyncUtils.log("NoteTask", "uploadDiff()" + getType());
        uploadImageDiff();
        uploadNoteDiff2();
    }

    /**
     * Folders are applied before notes, whose inserts look up folder ids with findNoteFolderId.
     * Positions follow notes because updatePositionDiff reloads localNoteIds to find the rows just
     * inserted. Dirty flags are reset last, once every server change is written.
     */
    @Override
    protected void updateDiff2() throws Exception {
        SyncUtils.log("NoteTask", "updateDiff()" + updateNotes.size());
        applyFolderUpdates();
        applyNoteUpdates();
        updatePositionDiff();
        deleteUnusedImages();
        resetDirtyFlags();
    }

    @Override
    public int getType() {
        return this.getTaskType();
    }

    /**
     * Empties every collection. After an incremental sync the main collections are also set to
     * null, so another run on this object would need them allocated again. After a first-login
     * sync they are kept, empty.
     */
    @Override
    protected void releaseResources() {
        clearAllCollections();
        if (!isFirstLogin) {
            dirtyNotes = null;
            updateNotes = null;
            notesWithoutPos = null;
            downloadNotes = null;
            uploadImages = null;
            missingImages = null;
            deletedImages = null;
            imageMap = null;
            dirtyPositions = null;
            positionUpdates = null;
        }
    }

    @Override
    protected String getCloudVersion() {
        return cloudVersion;
    }

    /**
     * Builds the map once; later calls return at once until the field is set back to null. Rows
     * without a source_id are left out, so notes never uploaded cannot be found by sync id.
     */
    protected void loadLocalNoteIds() {
        if (localNoteIds != null) {
            return;
        }
        Cursor cursor = contentResolver.query(NoteUris.notesNoPosUri,
                new String[] { "source_id",
                        "_id" }, null, null, null);
        localNoteIds = new HashMap<String, Long>();
        while (cursor.moveToNext()) {
            String syncId = cursor.getString(cursor
                    .getColumnIndex("source_id"));
            long id = cursor
                    .getLong(cursor.getColumnIndex("_id"));
            if (!TextUtils.isEmpty(syncId)) {
                localNoteIds.put(syncId, id);
            }
        }
        cursor.close();
    }

    /**
     * Same lazy load for folders, mapping source_id to local folder _id and leaving out rows with
     * no source_id.
     */
    protected void loadLocalFolderIds() {
        if (localFolderIds != null) {
            return;
        }
        Cursor cursor = contentResolver.query(NoteUris.notesFoldersUri,
                new String[] { "source_id",
                        "_id" }, null, null, null);
        localFolderIds = new HashMap<String, Long>();
        while (cursor.moveToNext()) {
            String syncId = cursor
                    .getString(cursor
                            .getColumnIndex("source_id"));
            long id = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            if (!TextUtils.isEmpty(syncId)) {
                localFolderIds.put(syncId, id);
            }
        }
        cursor.close();
    }

    // Notes edited locally during the sync stay dirty; the others are reset.
    protected void markChangedNotesDirty() {
        // A note with edit_time after lastScanTime was edited while the sync ran. Its sync id is
        // collected so the note stays dirty.
        String selection = "edit_time > " + lastScanTime;
        Cursor cursor = contentResolver
                .query(NoteUris.notesNoPosUri, new String[] {
                        "source_id",
                        "_id" }, selection, null, null);

        SyncUtils.log("NoteTask", "local changed notes " + cursor.getCount());
        HashMap<String, Long> changedNotesIds = new HashMap<String, Long>();

        try {
            while (cursor.moveToNext()) {
                String syncId = cursor
                        .getString(cursor
                                .getColumnIndex("source_id"));
                long id = cursor
                        .getLong(cursor
                                .getColumnIndex("_id"));
                if (!TextUtils.isEmpty(syncId)) {
                    changedNotesIds.put(syncId, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BatchOperation batch = new BatchOperation(context, contentResolver);
        List<String> dirtyWithoutServerCount = new ArrayList<String>();
        int size = dirtyNotes.size();
        for (int i = 0; i < size; i++) {
            CloudNote note = dirtyNotes.valueAt(i);
            note.dumpFields();

            // Each uploaded note ends one of three ways. If it was edited during the sync, dirty
            // is set back to 1. A deletion has its row removed. Otherwise dirty is cleared. A
            // conflict copy has no savePath, so the edited-during-sync check never matches it.
            if (changedNotesIds.containsKey(note.savePath)) {
                SyncUtils.log("NoteTask", "data changed not update dirty");
                ContentValues values = new ContentValues();
                values.put("dirty", 1);
                batch.add(
                        NoteOperationBuilder.updateOp(NoteUris.notesNoPosUri, note.url)
                                .withValues(values).build());
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } else if (note.changeType.equals(ChangeType.DELETE)) {
                batch.add(NoteOperationBuilder.deleteOp(ContentUris.withAppendedId(NoteUris.notesNoPosUri,Long.valueOf(note.url)))
                                .build());
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } else {
                ContentValues values = new ContentValues();
                // A conflict copy gets its conflict id, device, rewritten detail and rtf_style. It
                // stays dirty while one of its images is still queued for upload.
                if (!TextUtils.isEmpty(note.conflictId)
                        && !TextUtils.isEmpty(note.fromDevice)) {
                    SyncUtils.log("NoteTask", "udpate conflict data");
                    values.put("conflict_id",
                            note.conflictId);
                    values.put("from_device",
                            note.fromDevice);
                    values.put("detail", note.detail);
                    values.put("rtf_style",
                            note.rtfStyle);
                    if (!uploadImages.containsValue(note.url)) {
                        values.put("dirty", 0);
                    } else {
                        values.put("dirty", 1);
                    }
                    batch.add(NoteOperationBuilder
                            .updateOp(NoteUris.notesNoPosUri, note.url)
                            .withValues(values).build());
                    if (batch.size() >= 499) {
                        batch.apply("com.draberen.notet.notesinfo");
                    }
                } else {
                    // Plain notes are cleared in bulk with _id IN (...) updates of up to 499 ids;
                    // for example, 1000 ids give updates of 499 and 499 and then a final 2 after
                    // the loop. A note whose id is among the uploadImages values is left out and
                    // stays dirty.
                    if (!uploadImages.containsValue(note.url)) {
                        dirtyWithoutServerCount.add(note.url);
                    }
                    values.put("dirty", 0);
                    if (dirtyWithoutServerCount.size() >= 499) {

                        StringBuilder selection2 = new StringBuilder();
                        selection2.append(" in ").append("(");
                        Iterator<String> iter = dirtyWithoutServerCount
                                .iterator();
                        while (iter.hasNext()) {
                            selection2.append(iter.next()).append(",");
                        }
                        // Drops the trailing comma before the list is closed.
                        selection2.setLength(selection2.length() - 1);
                        selection2.append(")");

                        int count = contentResolver
                                .update(NoteUris.notesNoPosUri,
                                        values,
                                        "_id"
                                                + selection2.toString(), null);
                        SyncUtils.log("NoteTask",
                                "reset local detail changed "
                                        + "update count is : " + count);
                        dirtyWithoutServerCount.clear();
                    }
                }
            }
        }

        if (dirtyWithoutServerCount.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("dirty", 0);
            StringBuilder selection2 = new StringBuilder();
            selection2.append(" in ").append("(");
            Iterator<String> iter = dirtyWithoutServerCount.iterator();
            while (iter.hasNext()) {
                selection2.append(iter.next()).append(",");
            }
            selection2.setLength(selection2.length() - 1);
            selection2.append(")");

            int count = contentResolver.update(NoteUris.notesNoPosUri, values,
                    "_id" + selection2.toString(),
                    null);
            SyncUtils.log("NoteTask", "reset left local detail changed "
                    + "update count is : " + count);
            dirtyWithoutServerCount.clear();
        }
        // The batched updates and deletions are applied last, after the bulk IN updates.
        batch.apply("com.draberen.notet.notesinfo");
    }

    protected void downloadImages() throws Exception {
        SyncUtils.log("NoteTask", "download server's image size is : "
                + missingImages.size());
        // Creates the attachment folder when it is missing, then queues one download task per
        // name, and repeated names are queued again.
        File paths = new File(NotesStorage.ATTACH_FOLDER_PATH);
        if (!paths.exists()) {
            paths.mkdirs();
        }

        for (String missingImage : missingImages) {
            checkCancelled();
            ImageTaskManager.getInstance().executeDownloadTask(
                    new ImageDownloadTask(context, missingImage));
        }
        SyncUtils.log("NoteTask", "download server's image end");
    }

    /**
     * Keys by position source_id and stores the owning note's notesId. mergePosition copies that
     * value into a position's noteId.
     */
    protected void loadLocalPositionIds() {
        if (localPositionIds != null) {
            return;
        }
        Cursor cursor = contentResolver.query(NoteUris.notesPosUri, new String[]{
               "source_id","notesId"
        }, null, null, null);
        localPositionIds = new HashMap<String, Long>();
        while (cursor.moveToNext()) {
            String syncId = cursor
                    .getString(cursor
                            .getColumnIndex("source_id"));
            long id = cursor
                    .getLong(cursor.getColumnIndex("notesId"));
            if (!TextUtils.isEmpty(syncId)) {
                localPositionIds.put(syncId, id);
            }
        }
        cursor.close();
    }

    /**
     * Applies positionUpdates once the notes are written. localNoteIds is reloaded because the
     * note inserts created rows the old map lacks. DELETE removes a position only when its sync id
     * is not also a local note's sync id. REPLACE, and ADD marked dirty, go through
     * NotePosOperationBuilder.create. CREATE clears pos_dirty in bulk groups of 499. A clean ADD
     * gets no operation here, because addNoteToDb already read ADD positions when it inserted the
     * notes.
     */
    protected void updatePositionDiff() throws Exception {
        BatchOperation batch = new BatchOperation(context, contentResolver);
        Collections.sort(positionUpdates);
        localNoteIds = null;
        loadLocalNoteIds();
        List<String> createdNoteId = new ArrayList<String>();
        for (CloudNotePosition pos : positionUpdates) {
            checkCancelled();
            pos.dumpFields();
            try {
                if (pos.changeType.equals(ChangeType.DELETE)) {
                    // if id does not belong local note, deleting it
                    // by pos syncid
                    if (!localNoteIds.containsKey(pos.savePath)) {
                        batch.add(NotePosOperationBuilder.deleteOp(
                                NoteUris.notesPosUri, pos.noteId).build());
                    }
                } else if (pos.changeType.equals(ChangeType.REPLACE)) {
                    NotePosOperationBuilder.create(context, pos, batch);
                } else if (pos.changeType.equals(ChangeType.ADD)
                        && TextUtils.equals(pos.dirty, "1")) {
                    SyncUtils
                            .log("NoteTask",
                                    "server dirty pos, means we local changed it");
                    pos.changeType = ChangeType.REPLACE;
                    NotePosOperationBuilder.create(context, pos, batch);
                } else if (pos.changeType.equals(ChangeType.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put("pos_dirty",
                            0);
                    createdNoteId.add(pos.noteId);
                    if (createdNoteId.size() >= 499) {

                        StringBuilder whereIn = new StringBuilder();
                        whereIn.append(" in ").append("(");
                        Iterator<String> iter = createdNoteId.iterator();
                        while (iter.hasNext()) {
                            whereIn.append(iter.next()).append(",");
                        }
                        whereIn.setLength(whereIn.length() - 1);
                        whereIn.append(")");

                        int count = contentResolver
                                .update(NoteUris.notesPosUri,
                                        values,
                                        "notesId"
                                                + whereIn.toString(), null);
                        SyncUtils.log("NoteTask",
                                "updatePosDiff update batch count is : "
                                        + count);
                        createdNoteId.clear();
                    }
                }
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update note position diff error");
            }
        }

        if (createdNoteId.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("pos_dirty", 0);
            StringBuilder whereIn = new StringBuilder();
            whereIn.append(" in ").append("(");
            Iterator<String> iter = createdNoteId.iterator();
            while (iter.hasNext()) {
                whereIn.append(iter.next()).append(",");
            }
            whereIn.setLength(whereIn.length() - 1);
            whereIn.append(")");

            int count = contentResolver.update(NoteUris.notesPosUri, values,
                    "notesId" + whereIn.toString(),
                    null);
            SyncUtils.log("NoteTask", "updatePosDiff update left count is : "
                    + count);
            createdNoteId.clear();
        }

        // notes inserted without a position get a new one
        for (CloudNote note : notesWithoutPos) {
            CloudNotePosition pos = new CloudNotePosition();
            pos.changeType = ChangeType.ADD;
            // Because localNoteIds was reloaded above, the sync id of a note inserted in this run
            // resolves to its new row id.
            pos.noteId = String.valueOf(localNoteIds.get(note.savePath));
            pos.dirty = "1";
            NotePosOperationBuilder.create(context, pos, batch);
            SyncUtils
                    .log("NoteTask",
                            "the note from v1 has no pos, add pos's "
                                    + "note_id : " + pos.noteId);
            if (batch.size() >= 499) {
                batch.apply("com.draberen.notet.notesinfo");
            }
        }
        batch.apply("com.draberen.notet.notesinfo");
    }

    /**
     * Runs after every server change is written, so the cleared flags cover only what this run
     * uploaded.
     */
    protected void resetDirtyFlags() {
        markChangedNotesDirty();
        resetPositionDirty();
        resetFolderDirty();
    }

    /**
     * Dirty folders marked as deletions are removed by local id. The others have dirty cleared
     * through _id IN (...) updates in groups of 499, and the remainder is updated after the loop.
     */
    protected void resetFolderDirty() {
        BatchOperation batch = new BatchOperation(context, contentResolver);
        List<String> dirtyUpdateList = new ArrayList<String>();
        int size = dirtyFolders.size();
        for (int i = 0; i < size; i++) {
            CloudNoteFolder folder = dirtyFolders.valueAt(i);
            folder.dumpFields();
            if (folder.changeType.equals(ChangeType.DELETE)) {
                batch.add(FolderOperation.newDelete(
                        ContentUris.withAppendedId(NoteUris.notesFoldersUri,
                                Long.valueOf(folder.url))).build());
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                values.put("source_id",
                        folder.savePath);
                dirtyUpdateList.add(folder.url);
                if (dirtyUpdateList.size() >= 499) {

                    StringBuilder whereIn = new StringBuilder();
                    whereIn.append(" in ").append("(");
                    Iterator<String> iter = dirtyUpdateList.iterator();
                    while (iter.hasNext()) {
                        whereIn.append(iter.next()).append(",");
                    }
                    whereIn.setLength(whereIn.length() - 1);
                    whereIn.append(")");

                    int count = contentResolver
                            .update(NoteUris.notesFoldersUri,
                                    values,
                                    "_id"
                                            + whereIn.toString(), null);
                    SyncUtils.log("NoteTask",
                            "reset Local Folder Changed update "
                                    + "Count is : " + count);
                    dirtyUpdateList.clear();
                }
            }
        }
        if (dirtyUpdateList.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("dirty", 0);
            StringBuilder whereIn = new StringBuilder();
            whereIn.append(" in ").append("(");
            Iterator<String> iter = dirtyUpdateList.iterator();
            while (iter.hasNext()) {
                whereIn.append(iter.next()).append(",");
            }
            whereIn.setLength(whereIn.length() - 1);
            whereIn.append(")");

            int count = contentResolver.update(NoteUris.notesFoldersUri, values,
                    "_id" + whereIn.toString(), null);
            SyncUtils.log("NoteTask", "reset Local Folder Changed update "
                    + "Count is : " + count);
            dirtyUpdateList.clear();
        }
        batch.apply("com.draberen.notet.notesinfo");
    }

    /**
     * Deleted dirty positions are removed by notesId, and the others have pos_dirty cleared in
     * groups of 499. The conflict positions are then written back as dirty with their pos. That
     * batch is applied after the bulk updates, so its values are the ones that remain.
     */
    protected void resetPositionDirty() {
        BatchOperation batch = new BatchOperation(context, contentResolver);
        List<String> noteId = new ArrayList<String>();
        for (int i = 0; i < dirtyPositions.size(); i++) {

            CloudNotePosition pos = dirtyPositions.valueAt(i);
            pos.dumpFields();
            if (pos.changeType.equals(ChangeType.DELETE)) {
                batch.add(NotePosOperationBuilder.deleteOp(NoteUris.notesPosUri, pos.noteId).build());
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("pos_dirty", 0);
                noteId.add(pos.noteId);
                if (noteId.size() >= 499) {

                    StringBuilder whereIn = new StringBuilder();
                    whereIn.append(" in ").append("(");
                    Iterator<String> iter = noteId.iterator();
                    while (iter.hasNext()) {
                        whereIn.append(iter.next()).append(",");
                    }
                    whereIn.setLength(whereIn.length() - 1);
                    whereIn.append(")");

                    int count = contentResolver
                            .update(NoteUris.notesPosUri,
                                    values,
                                    "notesId"
                                            + whereIn.toString(), null);
                    SyncUtils.log("NoteTask",
                            "reset Local Pos Changed update Count is : "
                                    + count);
                    noteId.clear();
                }
            }
        }
        if (noteId.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("pos_dirty", 0);
            StringBuilder whereIn = new StringBuilder();
            whereIn.append(" in ").append("(");
            Iterator<String> iter = noteId.iterator();
            while (iter.hasNext()) {
                whereIn.append(iter.next()).append(",");
            }
            whereIn.setLength(whereIn.length() - 1);
            whereIn.append(")");

            int count = contentResolver.update(NoteUris.notesPosUri, values,
                    "notesId" + whereIn.toString(), null);
            SyncUtils.log("NoteTask", "reset Local Pos Changed update Count is : "
                    + count);
            noteId.clear();

        }
        // positions of conflicting notes stay dirty so they are uploaded again
        if (conflictPositions.size() > 0) {
            for (CloudNotePosition pos : conflictPositions) {
                SyncUtils.log("NoteTask", "update conflict pos ");
                pos.dumpFields();
                ContentValues cv = new ContentValues();
                cv.put("pos_dirty", 1);
                cv.put("pos", pos.position);
                batch.add(NotePosOperationBuilder
                        .updateOp(NoteUris.notesPosUri,pos.noteId).withValues(cv)
                        .build());
                if (batch.size() >= 499) {
                    batch.apply("com.draberen.notet.notesinfo");
                }
            }
        }
        batch.apply("com.draberen.notet.notesinfo");

    }

    /**
     * The null checks guard fields that releaseResources may have set to null in an earlier run.
     * The note and position id maps are also set to null so the next run reloads them from the
     * database.
     */
    protected void clearAllCollections() {
        if (dirtyNotes != null) {
            dirtyNotes.clear();
        }
        if (updateNotes != null) {
            updateNotes.clear();
        }
        if (notesWithoutPos != null) {
            notesWithoutPos.clear();
        }
        if (downloadNotes != null) {
            downloadNotes.clear();
        }
        if (missingImages != null) {
            missingImages.clear();
        }
        if (uploadImages != null) {
            uploadImages.clear();
        }
        if (deletedImages != null) {
            deletedImages.clear();
        }
        if (imageMap != null) {
            imageMap.clear();
        }
        if (localNoteIds != null) {
            localNoteIds.clear();
            localNoteIds = null;
        }
        if (localPositionIds != null) {
            localPositionIds.clear();
            localPositionIds = null;
        }
        if (dirtyPositions != null) {
            dirtyPositions.clear();
        }
        if (positionUpdates != null) {
            positionUpdates.clear();
        }
        if (dirtyFolders != null) {
            dirtyFolders.clear();
        }
        if (folderUpdates != null) {
            folderUpdates.clear();
        }
        if (localFolderIds != null) {
            localFolderIds.clear();
        }
        conflictPositions.clear();
    }

    /**
     * Fixed type identifier passed to versionStore and recordSyncResult; getType returns the same
     * value.
     */
    public int getTaskType() {
        return 3;
    }

}
