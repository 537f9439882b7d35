/*
 * Makes sure images referenced from a note's detail text exist as files in the attachment folder,
 * and rewrites the detail to point at the saved file names. ensureImagesSaved queries notes whose
 * detail mentions content or file, extracts the name from each image tag and saves every name not
 * starting with Notes_. It then writes the updated detail back with dirty set. Saving either
 * copies the bytes, when the source already sits in the attachment folder, or re-encodes the
 * bitmap as JPEG, lowering quality until a size limit is met. The static saving flag is set while
 * saveLock is held, and the IntentService entry runs one pass for a single note id.
 */
package com.mitara.notes.data;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mitara.notes.detail.NoteImage;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.NotesStorage;

public class SaveBitmapService extends IntentService {

    /**
     * Serialises every ensureImagesSaved pass across callers and the service thread, so only one
     * pass runs at a time.
     */
    public static final Object saveLock = new Object();
    /**
     * True only while a pass is inside the locked section; it is reset in finally, so an exception
     * does not leave it set.
     */
    private static boolean saving = false;

    public SaveBitmapService() {
        super("SaveBitmapService");
        // Redelivery means that if the process dies before onHandleIntent returns, the same intent
        // is delivered again and the note gets another pass.
        setIntentRedelivery(true);
    }

    /**
     * Always writes JPEG into the attachment folder. If createNewFile throws, the code still goes
     * on to open the stream. A compress or write failure deletes the file and returns null.
     */
    private static File compressBitmapToFile(Bitmap bitmap, String fileName, int quality) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        File targetFile = new File(NotesStorage.ATTACH_FOLDER, fileName);
        if (!targetFile.exists()) {
            try {
                // createNewFile returns false when the file already exists, and then null is
                // returned. An IOException is only printed, and opening the stream below decides
                // whether the method succeeds.
                boolean create = targetFile.createNewFile();
                if (!create) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            if (!bitmap.compress(format, quality, fos)) {
                throw new IOException("Bitmap compress returned false");
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            targetFile.delete();
            return null;
        } finally {
            if (fos != null) {
                IoUtils.closeSilently(fos);
            }
        }
        return targetFile;
    }
    /**
     * A failed read or write deletes the target file and returns null.
     */
    private static File copyUriToFile(Uri uri, String fileName) {
        if (uri == null || TextUtils.isEmpty(fileName)) {
            DebugLog.logDebug("Fail to copy File");
            return null;
        }
        File targetFile = new File(NotesStorage.ATTACH_FOLDER, fileName);
        if (!targetFile.exists()) {
            try {
                boolean create = targetFile.createNewFile();
                if (!create) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The source path is resolved from the URI and percent-decoded before opening, so an
        // encoded space such as %20 becomes a real space in the path.
        String sourceFilePath = NotesHelper.getFilePathFromUri(uri);
        sourceFilePath = Uri.decode(sourceFilePath);
        File sourceFile = new File(sourceFilePath);

        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1 KiB chunks until read signals end of stream. The target is opened
            // without append, so any earlier content is replaced.
            while((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            targetFile.delete();
            return null;
        } finally {
            if (fos != null) {
                IoUtils.closeSilently(fos);
            }
            if (fis != null) {
                IoUtils.closeSilently(fis);
            }
        }
        return targetFile;
    }

    /**
     * Returns only the bare file name, not a path, and ensureImagesSaved writes that name into the
     * note's detail.
     */
    private static String saveBitmap(Bitmap bitmap, Uri uri) {
        String fileName = NotesHelper.generateImageFileName();
        File targetFile = null;
        // With the Weibo app installed the size limit is 5 MB, otherwise it is 2 MB.
        boolean isWB = WeiboManager.WeiboAppChecker.isWBAppInstalled();
        // A source already in the attachment folder is copied byte for byte rather than
        // re-encoded, and the bitmap goes unused in that case.
        if (isInImageDir(uri)) {
            targetFile = copyUriToFile(uri, fileName);
        } else {
            int i = 100;
            targetFile = compressBitmapToFile(bitmap, fileName, i);
            if (targetFile == null) {
                return null;
            }
            // Re-compress with lower quality until the file fits the size limit
            while (isWB ? NotesHelper.isLargerThan5M(targetFile) : NotesHelper.isLargerThan2M(targetFile)) {
                if (targetFile != null) {
                    targetFile.delete();
                }
                fileName = NotesHelper.generateImageFileName();
                // Each retry deletes the previous file and writes under a fresh name at 5 lower
                // quality: 100, then 95, then 90 and so on. After 0 the next value is -5, which
                // Bitmap.compress rejects; compressBitmapToFile then returns null, and so does
                // this method.
                targetFile = compressBitmapToFile(bitmap, fileName, i -= 5);
                if (targetFile == null) {
                    return null;
                }
            }
        }

        return targetFile != null ? targetFile.getName() : null;
    }

    /**
     * Audio and video entries are skipped, as is an image whose bitmap is not loaded. The image's
     * own URI decides between copying and re-encoding.
     */
    public static String saveDetailImage(NoteImage image) {
        if (NotesHelper.isAudioMime(image.getMimeType())
                || NotesHelper.isVideoMime(image.getMimeType())) {
            return null;
        }
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null) {
            return null;
        }
        return saveBitmap(bitmap, Uri.parse(image.getUri()));
    }

    public static String saveImageByUrl(String url) {
        // loadImageSync blocks the calling thread until the image is fetched and decoded, and a
        // failed load gives null.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
        if (bitmap == null) {
            return null;
        }
        return saveBitmap(bitmap, Uri.parse(url));
    }

    /**
     * Example: "_id = 5" and "( detail LIKE ... )" give "_id = 5 AND ( detail LIKE ... )". If
     * either side is null or empty, the other side is returned unchanged.
     */
    private static String joinSelection(String front, String back) {
        if (TextUtils.isEmpty(front)) {
            return back;
        }
        if (TextUtils.isEmpty(back)) {
            return front;
        }
        return front + " AND " + back;
    }

    public static void ensureImagesSaved(Context context, String selection, String[] selArgs) {
        synchronized (saveLock) {
            saving = true;
            Cursor c = null;
            try {
                Uri save = NotesProvider.notesFileNoPosUri;
                Uri uri = save.buildUpon().appendQueryParameter("check_imgs", "false").build();
                String[] projection = new String[]{"_id", "detail" };
                String extraSelection = "( detail LIKE '%content%' OR detail LIKE '%file%' )";
                c = context.getContentResolver().query(uri, projection,
                        joinSelection(selection, extraSelection), selArgs, null);
                if (c == null) {
                    return;
                }
                while (c.moveToNext()) {
                    String detail = c.getString(c.getColumnIndexOrThrow("detail"));
                    long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    List<String> list = NotesHelper.getImageTags(detail);
                    ArrayList<String> allSaved = new ArrayList<>();
                    boolean changed = false;
                    for (String s : list) {
                        // The name runs from just after "name=" up to but not including the tag's
                        // last character. For a 20-character tag with "name=" at index 5, start is
                        // 10 and last is 19, so characters 10 to 18 are taken. Without "name=",
                        // indexOf gives -1 and start becomes 4; if last is not past start, the
                        // name stays empty.
                        int start = s.indexOf("name=") + 5;
                        int last = s.length() - 1;
                        String uriStr = "";
                        if (last > start) {
                            uriStr = s.substring(start, last);
                        }
                        if (!uriStr.startsWith("Notes_")) {
                            String newUri = saveImageByUrl(uriStr);
                            if (newUri != null) {
                                allSaved.add(newUri);
                                // Pattern.quote makes the URI match literally even if it holds
                                // regex characters such as ? or a dot, and only the first
                                // occurrence is replaced.
                                detail = detail.replaceFirst(Pattern.quote(uriStr), newUri);
                                DebugLog.logDebug("ensureImageSaved : " + uriStr + "     new: " + newUri);
                            } else {
                                // A failed save removes the reference from the detail, so the next
                                // pass does not find that URI again.
                                detail = detail.replaceFirst(Pattern.quote(uriStr), "");
                            }
                            // The old URI's bitmap is dropped from the memory cache whether or not
                            // the save worked.
                            MemoryCacheUtils.removeFromCache(uriStr, ImageLoader.getInstance().getMemoryCache());
                            changed = true;
                        }
                    }
                    if (changed) {
                        ContentValues value = new ContentValues();
                        value.put("detail", detail);
                        value.put("dirty", 1);
                        // The deleted = 0 condition keeps a note that was deleted during the pass
                        // from being rewritten.
                        String where = "_id = " + id + " AND deleted = 0";
                        int up = context.getContentResolver().update(NotesProvider.notesFileUri,
                                value, where, null);
                        // When no row was updated, the files saved for this note are deleted, so
                        // no unreferenced files stay in the attachment folder.
                        if (up <= 0) {
                            for (String s : allSaved) {
                                File f = new File(NotesStorage.ATTACH_FOLDER, s);
                                f.delete();
                            }
                        }
                    }
                }
            } finally {
                saving = false;
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public static boolean isSaving() {
        return saving;
    }

    /**
     * Compares the decoded parent directory of the URI's file path with the attachment folder's
     * absolute path as plain strings. A file directly inside the folder matches, but a file in a
     * subfolder of it does not.
     */
    private static boolean isInImageDir(Uri uri) {
        String attachPath;
        File attachDir = NotesStorage.ATTACH_FOLDER;
        if (attachDir != null) {
            attachPath = attachDir.getAbsolutePath();
        } else {
            return false;
        }
        String uriPath = NotesHelper.getFilePathFromUri(uri);
        if (TextUtils.isEmpty(uriPath)) {
            return false;
        }
        uriPath = Uri.decode(uriPath);
        String dir = uriPath.substring(0, uriPath.lastIndexOf("/"));
        if (dir == null || !dir.equals(attachPath)) {
            return false;
        }
        return true;
    }

    /**
     * Copies an existing attachment called name to a newly generated name in the same folder. A
     * read or write error is only printed, and the generated name is still returned even if its
     * file is empty or partly written.
     */
    public static String copyFileToImageDir(final String name) {
        if (TextUtils.isEmpty(name)) {
            DebugLog.logDebug("Fail to copy File, name is null");
            return null;
        }
        File attachDir = NotesStorage.ATTACH_FOLDER;
        File targetFile = new File(attachDir, NotesHelper.generateImageFileName());
        if (!targetFile.exists()) {
            try {
                boolean create = targetFile.createNewFile();
                if (!create) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String realName = name;
        File imageFile = new File(attachDir.getAbsolutePath(), realName);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            while((count = fis.read(buffer)) > 0){
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                IoUtils.closeSilently(fos);
            }
            if (fis != null) {
                IoUtils.closeSilently(fis);
            }
        }

        return targetFile.getName();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing notes_id extra gives -1, so the selection becomes _id = -1 AND deleted = 0.
        final long id = intent.getLongExtra("notes_id", -1L);
        ensureImagesSaved(this, "_id = " + id + " AND deleted = 0", null);
    }
}
