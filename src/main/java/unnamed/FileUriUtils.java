/*
 * Converts between files and URIs for sharing, and resolves file, content and document URIs back
 * to filesystem paths. getUriForFile uses the app's FileProvider authority from API 24 on.
 * getPathFromUri first maps that authority's root names back to app directories. If that gives no
 * existing file, it reads the _data column, falls back to document-provider rules and finally
 * derives a path under external storage. getPathFromDocument handles the external-storage,
 * downloads and media document providers. For secondary volumes it uses reflection on
 * StorageManager volumes, through getVolumePath and getStorageVolumePaths.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesLog;
import com.mitara.notes.utils.ReflectionUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUriUtils {
    /**
     * Tag for the error log lines written by this class.
     */
    private static final String tag = "yq";

    public static Uri getUriForFile(Context context, File file) {
        context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getUriForPath(Context context, String path) {
        // A null or empty path yields null instead of a URI for an empty file name.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getUriForFile(context, new File(path));
    }

    /**
     * FileProvider matches are returned as plain paths; every other result goes through
     * Uri.encode, and a null uri gives null because Uri.encode returns null for null input.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        if (uri != null) {
            String decoded = Uri.decode(uri.toString());
            // Map the app's own FileProvider roots back to file paths
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && TextUtils.equals(uri.getHost(), context.getPackageName() + ".FileProvider")) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null) {
                    int size = pathSegments.size();
                    // At least the root name and one more segment are needed. For example,
                    // segments [share_path, a, b.png] give root share_path and joined "a/b.png",
                    // which resolves to the notes share folder under getExternalFilesDir(null)
                    // plus "/a/b.png".
                    if (size >= 2) {
                        String joinPathSegments = joinPathSegments(pathSegments);
                        String root = pathSegments.get(0);
                        String filePath;
                        switch (root) {
                            case "app_cache_path":
                                filePath = context.getExternalCacheDir() + "/" + joinPathSegments;
                                break;
                            case "image_attch":
                                filePath = context.getExternalFilesDir(null) + "/smartisan/notes/image_attch/" + joinPathSegments;
                                break;
                            case "share_path":
                                filePath = context.getExternalFilesDir(null) + "/smartisan/notes/share/" + joinPathSegments;
                                break;
                            case "sdcard_path":
                                filePath = context.getExternalFilesDir(null) + "/" + joinPathSegments;
                                break;
                            default:
                                filePath = null;
                                break;
                        }
                        // Only an existing regular file is accepted. An unknown root leaves
                        // filePath null, fileExists rejects it, and control falls through to the
                        // generic handling below.
                        if (fileExists(filePath)) {
                            return filePath;
                        }
                    }
                }
            }
            if (decoded != null) {
                if (decoded.startsWith("content")) {
                    String data = null;
                    Cursor query = context.getContentResolver().query(uri, null, null, null, null);
                    if (query != null) {
                        try {
                            // Only the first row is read. getColumnIndexOrThrow throws
                            // IllegalArgumentException when there is no _data column, and the
                            // catch then tries document-provider resolution.
                            if (query.getCount() > 0 && query.moveToFirst()) {
                                data = query.getString(query.getColumnIndexOrThrow("_data"));
                            }
                        } catch (IllegalArgumentException | UnsupportedOperationException e) {
                            data = getPathFromDocument(context, uri);
                        } finally {
                            // The cursor is closed whether the read succeeded or threw.
                            query.close();
                        }
                    }
                    // Without a _data value, the URI path's first segment is replaced by the
                    // external storage root. For example, "/external/Pictures/a.jpg" with root
                    // "/storage/emulated/0" gives indexOf = 9 and
                    // "/storage/emulated/0/Pictures/a.jpg". A single-segment path has no second
                    // separator, so result stays null.
                    if (TextUtils.isEmpty(data)) {
                        String path = uri.getPath();
                        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (!path.startsWith(absolutePath)) {
                            int indexOf = path.indexOf(File.separator, 1);
                            if (indexOf != -1) {
                                result = absolutePath + path.substring(indexOf);
                            }
                        } else {
                            result = path;
                        }
                    } else {
                        result = data;
                    }
                } else if (decoded.startsWith("file")) {
                    // Strips the scheme prefix and keeps the rest of the decoded string as the
                    // path.
                    result = decoded.replace("file://", "");
                } else {
                    // Any other scheme, or no scheme, returns the decoded string as it is.
                    result = decoded;
                }
            }
        }
        return Uri.encode(result);
    }

    /**
     * Returns the _data value of the first row that matches the selection. A null uri, no rows, or
     * any exception (which is logged) gives null.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        if (uri != null) {
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            } catch (Exception e) {
                NotesLog.logError(tag, "_data doesn't exists, uri:" + uri.toString());
            } finally {
                if (cursor != null) {
                    // Closed in finally so that early returns and exceptions do not leak the
                    // cursor.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Skips index 0, the root name, and joins the rest with "/" and no trailing slash: [root, a,
     * b] gives "a/b", and a one-element list gives "".
     */
    private static String joinPathSegments(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i < list.size(); i++) {
            if (i != list.size() - 1) {
                stringBuilder.append(list.get(i));
                stringBuilder.append("/");
            } else {
                stringBuilder.append(list.get(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Collects mount paths by reflectively calling StorageManager's hidden getVolumes and reading
     * each VolumeInfo's path field. Paths are absolute, non-empty and deduplicated, in volume
     * order. If getVolumes is not found the list is empty, and on an access or invocation failure
     * it holds only what was collected before the failure.
     */
    private static ArrayList<String> getStorageVolumePaths(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        // "storage" is the value of Context.STORAGE_SERVICE.
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        Method findDeclaredMethod = ReflectionUtils.findDeclaredMethod("android.os.storage.StorageManager", "getVolumes", null);
        if (findDeclaredMethod != null) {
            findDeclaredMethod.setAccessible(true);
            try {
                List<Object> list = (List) findDeclaredMethod.invoke(storageManager);
                if (list != null && list.size() > 0) {
                    for (Object volumeInfo : list) {
                        // Looked up for each volume; a volume is skipped when the field cannot be
                        // found.
                        Field findDeclaredField = ReflectionUtils.findDeclaredField("android.os.storage.VolumeInfo", "path");
                        if (findDeclaredField != null) {
                            findDeclaredField.setAccessible(true);
                            String path = (String) findDeclaredField.get(volumeInfo);
                            if (!TextUtils.isEmpty(path)) {
                                String absolutePath = new File(path).getAbsolutePath();
                                if (!TextUtils.isEmpty(absolutePath) && !arrayList.contains(absolutePath)) {
                                    arrayList.add(absolutePath);
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            }
        }
        return arrayList;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * True only for an existing regular file. A directory, an empty path or an exception thrown
     * while checking gives false.
     */
    private static boolean fileExists(String path) {
        boolean exists = false;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    private static String getVolumePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String volumeName;
        String relativePath;
        String[] split = Uri.decode(uri.toString()).split(":");
        // With three parts or fewer, both values stay null; the volumes are still listed, but none
        // can match, so null is returned.
        if (split == null || split.length <= 2) {
            volumeName = null;
            relativePath = null;
        } else {
            String volumePart = split[1];
            String[] split2;
            if (!TextUtils.isEmpty(volumePart) && (split2 = volumePart.split("\\/")) != null && split2.length > 0) {
                volumeName = split2[split2.length - 1];
            } else {
                volumeName = null;
            }
            // The last part is taken, so with extra colons any earlier pieces of the path are
            // dropped.
            relativePath = split[split.length - 1];
        }
        ArrayList<String> storageVolumePaths = getStorageVolumePaths(context);
        if (storageVolumePaths == null || storageVolumePaths.size() <= 0) {
            return null;
        }
        int size = storageVolumePaths.size();
        for (int i = 0; i < size; i++) {
            String volumePath = storageVolumePaths.get(i);
            if (volumePath != null) {
                String[] split3 = volumePath.split("\\/");
                if (split3 != null && split3.length > 0) {
                    String lastSegment = split3[split3.length - 1];
                    // The volume name must equal the volume path's last segment exactly; the first
                    // such volume wins.
                    if (volumeName != null && lastSegment != null && volumeName.equals(lastSegment)) {
                        return volumePath + "/" + relativePath;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Resolves a path by URI kind: document URIs by provider authority, then plain content and
     * file URIs. Null arguments are logged and give null, as do document URIs from other
     * authorities.
     */
    private static String getPathFromDocument(Context context, Uri uri) {
        if (context == null || uri == null) {
            NotesLog.logError(tag, "Parameters is null");
        } else {
            String str;
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                Uri contentUri;
                if (isExternalStorageDocument(uri)) {
                    String[] idParts = documentId.split(":");
                    // On the primary volume the id is "primary:relative/path", and the path is
                    // resolved under the shared external storage root.
                    if ("primary".equalsIgnoreCase(idParts[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + idParts[1];
                    }
                    // Non-primary volumes are matched against the mounted volume paths; any
                    // exception is logged at debug level and gives null.
                    try {
                        str = getVolumePath(context, uri);
                        return str;
                    } catch (Exception e) {
                        StringBuilder stringBuilder = new StringBuilder("Fail to get storage path, ex:");
                        stringBuilder.append(e.toString());
                        DebugLog.logDebug(stringBuilder.toString());
                        return null;
                    }
                } else if (isDownloadsDocument(uri)) {
                    try {
                        // Downloads document ids are parsed as a long and appended to the public
                        // downloads URI; a non-numeric id is logged and gives null.
                        return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                    } catch (NumberFormatException e2) {
                        NotesLog.logError(tag, "Exception:" + e2.toString());
                        return null;
                    }
                } else if (isMediaDocument(uri)) {
                    // Media ids have the form "type:id". An unknown type leaves contentUri null, and
                    // queryDataColumn then returns null.
                    String[] split = documentId.split(":");
                    str = split[0];
                    contentUri = null;
                    if ("image".equals(str)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(str)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(str)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    // For this authority, the last path segment itself is returned as the path.
                    return uri.getLastPathSegment();
                }
                return queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
