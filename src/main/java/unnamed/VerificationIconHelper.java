/*
 * Fetches an icon from a URL into the app files directory as verification.png and later returns it
 * if present. The download runs on the calling thread through FileDownloader. Its temp file is
 * renamed to that name only when the byte counts match, and the error paths here delete the icon.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class VerificationIconHelper {
    public static void downloadVerificationIcon(final Context context, String url){
        CloudSyncUtil.logDebug("AccountsUtil", "downloadAccountVerificationIcon()");
        FileDownloader downloader = new FileDownloader();
        String path = CloudSyncUtil.getFilesPath(context) + "/verification.png";
        try {
            // Blocks until the transfer ends. Only onDownloaded and onError do work: both log, and
            // onError also removes the icon.
            downloader.download(url, path, new Downloader.DownloadListener2() {
                @Override
                public void onProgress(TransferFile entiyFile) {

                }

                @Override
                public void onPaused(TransferFile entiyFile) {

                }

                @Override
                public void onDownloaded(TransferFile entiyFile) {
                    CloudSyncUtil.logDebug("AccountsUtil", "onCompleted()");
                }

                @Override
                public void onStopped(TransferFile entiyFile) {

                }

                @Override
                public void onError(TransferFile entiyFile) throws Exception {
                    CloudSyncUtil.logDebug("AccountsUtil", "onError()");
                    CloudSyncUtil.deleteFile(context, "verification.png");
                }
            });
        } catch (Exception e) {
            // Covers exceptions that escape download; the icon is removed, as on a reported error.
            e.printStackTrace();
            CloudSyncUtil.deleteFile(context, "verification.png");
        }
    }

    public static File getVerificationIconFile(final Context context){
        // Returns null rather than a File when no icon has been saved at that path.
        File f = new File(context.getFilesDir() + "/verification.png");
        if(!f.exists()){
            return null;
        }else{
            return f;
        }
    }
}
