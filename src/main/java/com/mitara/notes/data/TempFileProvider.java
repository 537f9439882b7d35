/*
 * Exposes files in the app's cache directory through a content URI and offers static helpers that
 * create, copy, commit and clean those files. openFile maps the scrapSpace URI to a single scratch
 * file named .temp, and scrapSpace/<name> to a named file under the cache after checking that the
 * name resolves inside it. commitTempFile renames the scratch file to a .temp-prefixed final name
 * and returns a URI for it, while cleanOrphanTempFiles deletes .temp files that no note's text
 * mentions. Share and drag copies get timestamped names and are pruned after 30 minutes whenever
 * getTempFile runs. getCachePath picks the external cache directory and falls back to the internal
 * one.
 */
package com.mitara.notes.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.NotesConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AttInfo;
import unnamed.FileUriUtils;

public class TempFileProvider extends ContentProvider {

    public static AttInfo shareHelper;
    public static String lastPath;
    /**
     * Holds the URI from the last successful createNotesImageUri call.
     */
    public static Uri LAST_IMAGE_URI;

    private static String LOG_TAG = "TempFileProvider";

    /**
     * Matches code 1 and opens the scratch file; appending a file name gives a code-2 URI.
     */
    public static final Uri SCRAP_SPACE_URI = Uri
            .parse("content://com.draberen.notet.notes_temp_file/scrapSpace");
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.draberen.notet.notes_temp_file",
                "scrapSpace", 1);
        URI_MATCHER.addURI("com.draberen.notet.notes_temp_file",
                "scrapSpace/*", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the wildcard type, whatever file it maps to.
        return "*/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * A null or empty path selects the scratch file <cache>/.temp; otherwise path is resolved
     * under the cache directory.
     */
    private ParcelFileDescriptor openTempFd(String mode, String path) {
        String filePath;
        if (TextUtils.isEmpty(path))
            filePath = getTempPrefixPath(getContext());
        else
            filePath = getCachePath(getContext(), path);

        ParcelFileDescriptor pfd = null;
        try {

            File tempFile = new File(filePath);
            File parentFile = tempFile.getParentFile();
            // The parent directory is created on demand; if mkdirs fails, null is returned rather
            // than an exception.
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    Log.e(LOG_TAG, "[TempFileProvider] tempStoreFd: " + parentFile.getPath()
                            + "does not exist!");
                    return null;
                }
            }
            // Only the exact mode "r" opens read-only; any other string, e.g. "w" or "rw", creates
            // the file if missing and truncates existing content.
            pfd = ParcelFileDescriptor.open(tempFile, mode.equals("r") ? ParcelFileDescriptor.MODE_READ_ONLY
                    : (ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                    | ParcelFileDescriptor.MODE_READ_WRITE));
        } catch (Exception ex) {
            // Errors are logged and null is returned, so callers see a null descriptor rather than
            // FileNotFoundException.
            Log.e(LOG_TAG, "getTempStoreFd: error creating pfd for " + filePath, ex);
        }

        return pfd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int matcher = URI_MATCHER.match(uri);
        ParcelFileDescriptor pfd = null;
        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            Log.d(LOG_TAG, "openFile: uri=" + uri + ", mode=" + mode);
        }
        switch (matcher) {
            case 2:
                String fName = uri.getLastPathSegment();
                // A name that fails the cache-directory check leaves pfd null.
                if (fName == null || !isInCacheDir(fName)) {
                    // flag as bad
                } else {
                    // this one is ok
                    pfd = openTempFd(mode, fName);
                }
                break;
            case 1:
                pfd = openTempFd(mode, null);
                break;
        }

        // Null for unmatched URIs, rejected names and open failures.
        return pfd;
    }

    /**
     * Both paths are canonicalized, resolving .. and links, and the target must lie strictly below
     * the base: "../x" resolves outside and "" resolves to the base itself, so both return false.
     */
    private boolean isInCacheDir(String path) {
        try {
            String base = new File(getCachePath(getContext(), "")).getCanonicalPath();
            String target = new File(getCachePath(getContext(), path)).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCachePath(Context context, String path) {
        String cachePath = null;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir != null) {
            cachePath = cacheDir.getAbsolutePath();
        }
        // For path "a.jpg" this gives "<cache dir>/a.jpg"; an empty path gives the directory
        // followed by a slash.
        return cachePath + "/" + path;
    }

    public static File createShareCacheFile() {
        // The timestamp is taken 1500 ms in the past; two calls within the same second produce the
        // same name, and getTempFile then returns the existing file.
        String imageName = "Share_Cache_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 1500)) + NotesConstants.ImageFormat.JPEG.value;
        return getTempFile(imageName);
    }

    public static File getTempFile(String filePath) {
        File file = null;
        // Each call first prunes expired share and drag files from the cache directory.
        cleanStaleShareFiles();
        file = new File(getCachePath(NotesApplication.getAppContext(), filePath));

        if (!file.exists()) {
            try {
                // A creation failure is only printed; the File is returned even if nothing exists
                // on disk.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private static void cleanStaleShareFiles() {
        File file = new File(getCachePath(NotesApplication.getAppContext(), ""));
        if (file.exists()) {
            File[] files = file.listFiles();
            long time = System.currentTimeMillis();
            for (File temp : files) {
                String name = temp.getName();
                // Only files with the share or drag prefixes are considered; 1800000 ms is 30
                // minutes since last modification.
                if ((name.startsWith("Share_Cache_") || name.startsWith("Drag_To_Share_"))
                        && time - temp.lastModified() > 1800000L) {
                    temp.delete();
                }
            }
        } else {
            file.mkdir();
        }
    }

    public static File createDragShareFile(File source) throws IOException {
        // The name is prefix, timestamp to the second, then the source's own name, so the source's
        // extension is kept.
        String imageName = "Drag_To_Share_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date())
                + source.getName();
        File file = getTempFile(imageName);
        copyFile(source, file);
        return file;
    }

    private static void copyFile(File source, File target) throws IOException {
        FileChannel dest, src;
        src = null;
        dest = null;
        try {
            src = new FileInputStream(source).getChannel();
            dest = new FileOutputStream(target).getChannel();
            // Copies src.size() bytes from position 0; FileOutputStream has already truncated the
            // target.
            dest.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }
            // assertionsDisabled is always true, so the assertion never fires. dest is closed only
            // when the output stream opened, so the original IOException is kept.
            if (!assertionsDisabled && dest == null) {
                throw new AssertionError();
            } else if (dest != null) {
                dest.close();
            }
        }
    }

    private static final boolean assertionsDisabled = true;

    public static String getTempPrefixPath(Context context) {
        // One scratch path shared by the scrapSpace URI, commitTempFile and isTempPath.
        return getCachePath(context, ".temp");
    }

    public static Uri commitTempFile(String uuid, String type, Context context) {
        String tmpPath = getTempPrefixPath(context);
        String comment;
        if (type == null) {
            comment = "";
        } else
            comment = type;

        // For type "img" and uuid "abc" the final name is .tempimgabc; a null type contributes
        // nothing.
        File destFile = new File(getCachePath(context, ".temp" + comment + uuid));
        File tmpFile = new File(tmpPath);
        // An existing file with the final name is removed first so renameTo can take its place; if
        // renaming fails, e.g. no scratch file exists, null is returned.
        destFile.delete();
        if (tmpFile.renameTo(destFile)) {
            return FileUriUtils.getUriForFile(context, destFile);
        }
        return null;
    }

    public static boolean isTempPath(Context context, String absolutePath) {
        String tmpPath = getTempPrefixPath(context);
        return absolutePath.startsWith(tmpPath) || absolutePath.startsWith("file://" + tmpPath);
    }

    public static void cleanOrphanTempFiles(Context context) {
        File tmpFolder = context.getExternalCacheDir();
        if(tmpFolder==null){
            tmpFolder = context.getCacheDir();
        }
        if(tmpFolder==null||!tmpFolder.isDirectory()){
            return;
        }
        File[] tmpFiles = tmpFolder.listFiles();
        // A directory with zero or one entry is left untouched.
        if(tmpFiles!=null&&tmpFiles.length>1){
            for(File tmpFile : tmpFiles){
                String fName = tmpFile.getName();
                // Covers both the scratch file and committed names; a file survives only if some
                // note's detail contains its name. Because the scratch file's pattern is %.temp%,
                // it is also kept while any note mentions a committed .temp name.
                if(fName.startsWith(".temp")) {
                    if(!isReferencedByNote(context,fName)){
                        tmpFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Searches note detail text for the file name with LIKE; a null cursor counts as unreferenced,
     * so the caller deletes the file.
     */
    private static boolean isReferencedByNote(Context context,String path){
        Uri uri = NotesProvider.notesFileNoPosUri.buildUpon().appendQueryParameter("check_imgs", "false").build();
        String[] projection = new String[]{"_id"};
        String selection = "detail LIKE ?";
        String[] selectionArgs = new String[]{"%" + path + "%"};
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
            if(cursor==null){
                return false;
            }
            if(cursor.getCount()>0){
                return true;
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }

        return false;
    }


    /**
     * Creates the file in the external files directory, not the cache, so the cleanup helpers here
     * never remove it. Returns null if a file with the same second-resolution name already exists
     * or creation fails, leaving LAST_IMAGE_URI unchanged.
     */
    public static Uri createNotesImageUri(Context context) {
        String imageName = "Notes_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date()) + ".jpg";
        File file = new File(context.getExternalFilesDir(null), imageName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                LAST_IMAGE_URI = FileUriUtils.getUriForFile(NotesApplication.getAppContext(), file);
                return LAST_IMAGE_URI;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
