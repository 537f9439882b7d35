/*
 * Declares the listener contract FileDownloader reports to: per-chunk progress, pause, completion,
 * stop, and errors, whose handler may throw.
 */
package unnamed;

public interface Downloader {

    public static interface DownloadListener2 {
        public void onProgress(TransferFile entiyFile);
        public void onPaused(TransferFile entiyFile);
        public void onDownloaded(TransferFile entiyFile);
        public void onStopped(TransferFile entiyFile);
        public void onError(TransferFile entiyFile) throws Exception;
    }

}
