package unnamed;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;

/**
 * Listener of the update APK download.
 */
public interface UpdateDownloadListener extends IDownloadListener {
}
