/*
 * Downloads the account avatar and a verification icon, and reads or writes an app password in
 * private SharedPreferences. The avatar download uses a static flag to block overlapping
 * downloads. Its listener clears the flag and then stores the Base64 image through the account
 * manager, or clears the stored value on failure. The icon is written under a fixed name in the
 * external files directory and looked up by that same name. The password is stored as a plain
 * string, and its presence is tested only by whether it is empty.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccountManager;

import java.io.File;

public class AccountUtil {
    // Guards against starting a second avatar download while one is running
    private static boolean downloadingAvatar;

    public static void downloadAccountAvatar2(final Context context, String avatarUrl) {
        // The log runs before the guard, so ignored calls are still recorded together with the
        // current flag value.
        SyncUtils.log("CloudSyncAccountsUtil", "downloadAccountAvatar() url=" + avatarUrl
                + "sDownloadingAvatar = " + downloadingAvatar);
        if (!TextUtils.isEmpty(avatarUrl) && !downloadingAvatar) {
            try {
                // Both callbacks clear this flag as their first step, before the file is read or
                // deleted, so a new download may start while the account value is still being
                // written.
                downloadingAvatar = true;
                new FileDownloader2().download(avatarUrl,
                        SyncUtils.getAvatarDir(context) + "/avatar.png",
                        new Downloader2.Listener() {
                            @Override
                            public void onCancel(ProgressFile file) {
                            }

                            @Override
                            public void onComplete(ProgressFile file) {
                                SyncUtils.log("CloudSyncAccountsUtil", "onCompleted()");
                                downloadingAvatar = false;
                                String base64 = SyncUtils.toBase64(file.toByteArray());
                                // A fresh getInstance call is made in each callback; no instance
                                // is cached in this class.
                                SmartisanAccountManager.getInstance(context).setToken(base64);
                            }

                            @Override
                            public void onFailure(ProgressFile file) throws Exception {
                                SyncUtils.log("CloudSyncAccountsUtil", "onError()");
                                downloadingAvatar = false;
                                if (file.exists()) {
                                    file.delete();
                                }
                                // After a failed download an empty string overwrites any encoded
                                // avatar stored earlier.
                                SmartisanAccountManager.getInstance(context).setToken("");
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

    /**
     * The parameter named avatarUrl is used as the icon's URL, and every call starts an unguarded
     * download to the same verification.png path.
     */
    public static void downloadVerificationIcon(final Context context, String avatarUrl) {
        SyncUtils.log("CloudSyncAccountsUtil", "downloadAccountVerificationIcon()");
        FileDownloader2 downloader = new FileDownloader2();
        String filePath = context.getExternalFilesDir(null) + "/verification.png";
        try {
            downloader.download(avatarUrl, filePath, new Downloader2.Listener() {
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
                    // Both the failure callback and the catch block below remove the file by name
                    // through SyncUtils.deleteFile.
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
            SyncUtils.deleteFile(context, "verification.png");
        }
    }

    /**
     * Returns null rather than a File when no icon has been downloaded, so callers must check for
     * null.
     */
    public static File getVerificationIconFile(Context context) {
        File file = new File(context.getExternalFilesDir(null) + "/verification.png");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * A missing key defaults to "", so no stored value and an empty string both count as no
     * password.
     */
    public static boolean hasAppPassword(Context context) {
        return !TextUtils.isEmpty(context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE)
                .getString("prefs_key_app_password", ""));
    }

    /**
     * commit() writes synchronously and blocks until the preferences are saved; storing null or ""
     * makes hasAppPassword return false.
     */
    public static void setAppPassword(Context context, String password) {
        context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_app_password", password).commit();
    }

}
