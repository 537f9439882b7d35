/*
 * Downloads the account's avatar and a verification icon into app storage, and turns the saved
 * avatar into a masked circular image for an ImageView. downloadAccountAvatar3 writes avatar.png
 * under SyncUtils.getAvatarDir, then stores those bytes as Base64 on the shared account manager.
 * loadAvatar reads the same file back through readAvatarBitmap. The verification icon follows a
 * separate path to verification.png in the external files directory, and getVerificationIconFile
 * reads it back. Two static fields carry state across calls: a lazily fetched account manager and
 * a flag marking an avatar download in progress.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.R;

import java.io.File;

public class AccountAvatarUtil {
    /**
     * Set on the first getAccount call; the context passed to any later call is ignored.
     */
    private static SmartisanAccountManager cachedAccount;
    /**
     * Set to true when an avatar download starts and cleared by its completion or failure
     * callback; while it is true, new avatar requests are skipped.
     */
    private static boolean downloadingAvatar;

    public static SmartisanAccountManager getAccount(Context context) {
        if (cachedAccount == null) {
            cachedAccount = SmartisanAccountManager.getInstance(context);
        }
        return cachedAccount;
    }

    public static void downloadAccountAvatar3(final Context context, String avatarUrl) {
        SyncUtils.log("CloudSyncAccountsUtil", "downloadAccountAvatar() url=" + avatarUrl);
        // A null or empty URL, or a download already underway, leaves only the log line; two calls
        // made before the first completes start one download.
        if (!TextUtils.isEmpty(avatarUrl) && !downloadingAvatar) {
            downloadingAvatar = true;
            try {
                FileDownloader2 downloader = new FileDownloader2();
                downloader.download(avatarUrl,
                        SyncUtils.getAvatarDir(context) + "/avatar.png",
                        new Downloader2.Listener() {
                            @Override
                            public void onCancel(ProgressFile file) {
                            }
                            @Override
                            public void onComplete(ProgressFile file) {
                                SyncUtils.log("CloudSyncAccountsUtil", "onCompleted()");

                                // The account's photo is stored as Base64 text of the downloaded
                                // bytes, not as a file path.
                                String base64 = SyncUtils.toBase64(file.toByteArray());
                                getAccount(context).setPhotoUri(base64);

                                downloadingAvatar = false;
                            }
                            @Override
                            public void onFailure(ProgressFile file) throws Exception {
                                SyncUtils.log("CloudSyncAccountsUtil", "onError()");
                                // Deleting the file makes readAvatarBitmap return null, so
                                // loadAvatar shows the default header image instead.
                                if (file.exists()) {
                                    file.delete();
                                }
                                getAccount(context).setPhotoUri("");
                                downloadingAvatar = false;
                            }
                            @Override
                            public void onPause(ProgressFile file) {
                            }
                            @Override
                            public void onProgress(ProgressFile file) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadAvatar(ImageView avatarView, Context context) {
        Bitmap bitmap = readAvatarBitmap(context);
        // This branch covers both a missing file and one that BitmapFactory cannot decode.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.common_default_header);
        }
        // The image is cropped to a circle before the mask is applied, so the mask is drawn over
        // the already rounded bitmap.
        bitmap = SyncUtils.toCircleBitmap(bitmap);
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_mask);
        avatarView.setBackgroundDrawable(new BitmapDrawable(SyncUtils.applyMask(bitmap, mask)));
    }

    public static Bitmap readAvatarBitmap(Context context) {
        File file = new File(SyncUtils.getAvatarDir(context) + "/avatar.png");
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null for unreadable data, so callers must handle null even when the
        // file exists.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void downloadVerificationIcon(final Context context, String verificationIconUrl) {
        SyncUtils.log("CloudSyncAccountsUtil", "downloadAccountVerificationIcon()");
        // No in-progress flag guards this path, so each call starts its own download to the same
        // file.
        FileDownloader2 downloader = new FileDownloader2();
        String filePath = context.getExternalFilesDir(null) + "/verification.png";
        try {
            downloader.download(verificationIconUrl, filePath, new Downloader2.Listener() {
                @Override
                public void onCancel(ProgressFile file) {
                }
                @Override
                public void onComplete(ProgressFile file) {
                    SyncUtils.log("CloudSyncAccountsUtil", "onCompleted()");
                }
                @Override
                public void onFailure(ProgressFile file) throws Exception {
                    SyncUtils.log("CloudSyncAccountsUtil", "onError()");
                    SyncUtils.deleteFile(context, "verification.png");
                }
                @Override
                public void onPause(ProgressFile file) {
                }
                @Override
                public void onProgress(ProgressFile file) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The icon is removed through SyncUtils by file name, not by the full path used for
            // writing.
            SyncUtils.deleteFile(context, "verification.png");
        }
    }

    public static File getVerificationIconFile(Context context) {
        File file = new File(context.getExternalFilesDir(null) + "/verification.png");
        // Callers get null rather than a File that does not exist, so they test for null instead
        // of calling exists().
        if (!file.exists()) {
            return null;
        }
        return file;
    }

}
