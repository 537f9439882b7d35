package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor app downloader (socialbase, no public artifact): downloads a URL over HTTP(S)
 * on its own thread into the app's files ("downloads"), reporting start, progress and the result.
 * Records of finished files survive in memory for the process and are found again by URL.
 */
public class AppDownloader {
    private static final AppDownloader INSTANCE = new AppDownloader();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, DownloadInfo> tasks = new ConcurrentHashMap<>();

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    public int addDownloadTask(DownloadTaskBuilder b) {
        File dir = new File(b.context.getFilesDir(), "downloads");
        dir.mkdirs();
        DownloadInfo info = new DownloadInfo(ids.getAndIncrement(), b.url, dir.getPath(), b.name);
        tasks.put(info.getId(), info);
        new Thread(() -> run(info, b), "AppDownloader-" + info.getId()).start();
        return info.getId();
    }

    private void run(DownloadInfo info, DownloadTaskBuilder b) {
        info.setStatus(DownloadInfo.STATUS_RUNNING);
        if (b.listener != null) b.listener.onStart(info);
        File out = new File(info.getSavePath(), info.getName());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (conn.getResponseCode() != 200) {
                throw new BaseException(conn.getResponseCode(), "HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            long cur = 0;
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (info.getStatus() == DownloadInfo.STATUS_CANCELED) {
                        if (b.listener != null) b.listener.onCanceled(info);
                        return;
                    }
                    os.write(buf, 0, n);
                    cur += n;
                    info.setBytes(cur, total);
                    if (b.listener != null) b.listener.onProgress(info);
                }
            }
            info.setStatus(DownloadInfo.STATUS_SUCCESSED);
            if (b.listener != null) b.listener.onSuccess(info);
        } catch (Exception e) {
            info.setStatus(DownloadInfo.STATUS_FAILED);
            out.delete();
            if (b.listener != null) {
                b.listener.onFailed(info, e instanceof BaseException ? (BaseException) e : new BaseException(1000, String.valueOf(e)));
            }
        }
    }

    /** The latest task for the URL, or null. */
    public DownloadInfo getDownloadInfo(Context context, String url) {
        DownloadInfo found = null;
        for (DownloadInfo info : tasks.values()) {
            if (info.getUrl().equals(url) && (found == null || info.getId() > found.getId())) {
                found = info;
            }
        }
        return found;
    }

    public void cancel(int id) {
        DownloadInfo info = tasks.get(id);
        if (info != null && info.getStatus() == DownloadInfo.STATUS_RUNNING) {
            info.setStatus(DownloadInfo.STATUS_CANCELED);
        }
    }

    public static void clearDownloadData(Context context, int id) {
        DownloadInfo info = INSTANCE.tasks.remove(id);
        if (info != null) {
            new File(info.getSavePath(), info.getName()).delete();
        }
    }
}
