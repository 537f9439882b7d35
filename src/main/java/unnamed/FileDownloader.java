/*
 * Downloads a URL to a local path by streaming the body into a temp file, path plus .tmp, and
 * renaming it to the target once the bytes counted match the file's size on disk. download opens
 * the connection with the sync headers from CloudSyncUtil, picks a status and hands the stream to
 * transferData. transferData writes in 4 KiB chunks and reports through DownloadListener2. The
 * volatile downloadState is reset at each call and checked on every chunk, and state 2 or 5 ends
 * the transfer early.
 */
package unnamed;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader implements Downloader {

    /**
     * Each read returns at most 4096 bytes, and each chunk triggers one flush and one onProgress.
     */
    private static int bufferSize = 4 * 1024;

    // 1 started, 2 paused, 3 transferring, 4 completed, 5 stopped
    private volatile int downloadState = 1;

    public void download(String url , String path ,DownloadListener2 listener) throws Exception {
        download(url,path,listener, null);
    }


    /**
     * Synchronized, so one instance runs one download at a time; the state is reset to started for
     * each call.
     */
    public synchronized void download(String url , String path ,
                         DownloadListener2 listener, HashMap<String,String> headers)
                            throws Exception{
        downloadState = 1;
        TransferFile tmpEntiyFile;
        CloudSyncUtil.logDebug("CommonDownloadExcutor", "start DownloadFile:" + url);
        // The body is written to path plus .tmp, and the final path is kept in fileName for the
        // rename at the end.
        tmpEntiyFile = new TransferFile(path + ".tmp");
        tmpEntiyFile.setFileName(path);
        CloudSyncUtil.logDebug("CommonDownloadExcutor", "tmpEntiyFile = " + tmpEntiyFile);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!tmpEntiyFile.exists()) {
                tmpEntiyFile.createNewFile();
            }
            URL urlLink = new URL(url);
            if (urlLink.getProtocol().equals("https")) {
                conn = (HttpsURLConnection)urlLink.openConnection();
            } else {
                conn = (HttpURLConnection)urlLink.openConnection();
            }
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("User-Agent", CloudSyncUtil.getUserAgent());
            conn.setRequestProperty("Device-Id", CloudSyncUtil.getImei(null));
            conn.setRequestProperty("S-Ver", CloudSyncUtil.getApiVersion(url));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            // A caller-supplied map is changed in place: App-Id and Date are added to it. These
            // headers are set after the defaults, so a key with the same name replaces the default
            // value.
            if (headers == null) {
                headers = new HashMap<String,String>();
            }
            headers.put("App-Id","1");
            headers.put("Date",CloudSyncUtil.getHttpDate());
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            for (String key :conn.getRequestProperties().keySet()){
                CloudSyncUtil.logDebug("CommonDownloadExcutor", key +":"+conn.getRequestProperty(key ));
            }
            // Opening the stream empties any leftover temp file, so each call starts from zero
            // bytes.
            fos = new FileOutputStream(tmpEntiyFile);
            conn.connect();
            String sIndex;
            for(int i = 0; (sIndex = conn.getHeaderField(i)) != null; ++i) {
                CloudSyncUtil.logDebug("CommonDownloadExcutor", conn.getHeaderFieldKey(i) + " = " + sIndex);
            }
            // A Cloud-Status header overrides the HTTP code; -1 means it was absent or
            // unparseable. Example: HTTP 200 with Cloud-Status 404 takes the 404 branch.
            int status = conn.getHeaderFieldInt("Cloud-Status", -1);
            if(status == -1) {
                status = conn.getResponseCode();
            }
            CloudSyncUtil.logDebug("CommonDownloadExcutor", "Download file And Response Code is : " + status);
            // Any 2xx status passes; for example, 206 divided by 100 is 2.
            if(status / 100 == 2) {
                if (downloadState == 2) {
                    if (listener != null) {
                        listener.onPaused(tmpEntiyFile);
                    }
                } else {
                    // Accept-Encoding was set by hand above, so a body the server marks as gzip is
                    // unwrapped here.
                    if ("gzip".equals(conn.getContentEncoding())) {
                        is = new GZIPInputStream(conn.getInputStream());
                    } else {
                        is = conn.getInputStream();
                    }
                    transferData(tmpEntiyFile, is, fos, listener, tmpEntiyFile.getFileLength());
                    fos.flush();
                }
            } else if (status == 404){
                if (listener != null) {
                    listener.onError(tmpEntiyFile);
                }
            } else {
                // Other statuses fall into the catch below, which reports onError; a 404 reports
                // it without an exception.
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(tmpEntiyFile);
            }
        } finally {
            // Cleanup runs in this order: output, then the HTTPS response stream via
            // HttpRequestClient, then input, and last the connection. Each step tolerates nulls
            // left by an early failure.
            closeQuietly(fos);
            if (conn instanceof HttpsURLConnection) {
                HttpRequestClient.closeResponseStream(conn);
            }
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    private void transferData(TransferFile entiyFile, InputStream inputStream, OutputStream outputStream, DownloadListener2 listener, long fileLength) throws Exception {
        byte[] buffer = new byte[bufferSize];
        int readLen;
        long totalDownloaded = 0L;
        // 3 marks transferring; state 2 or 5, checked on each read, ends the loop.
        downloadState = 3;
        while ((readLen = inputStream.read(buffer)) != -1) {
            if(downloadState != 2 && downloadState != 5) {
                // A chunk is accepted when no bytes have been recorded yet, or when the temp
                // file's length still equals the bytes written so far. Each chunk is flushed
                // through an unbuffered file stream, so these normally agree; a mismatch reports
                // onError and stops.
                if((entiyFile.getDownloadedLength() <= 0L) || (entiyFile != null && entiyFile.exists() && entiyFile.length() - totalDownloaded == 0L)) {
                    totalDownloaded += readLen;
                    CloudSyncUtil.logDebug("CommonDownloadExcutor", "has downloaded length :" + totalDownloaded);
                    outputStream.write(buffer, 0, readLen);
                    outputStream.flush();
                    if(entiyFile != null) {
                        entiyFile.setDownloadedLength(totalDownloaded);
                    }
                    if(listener != null) {
                        listener.onProgress(entiyFile);
                    }
                } else {
                    if(listener != null) {
                        listener.onError(entiyFile);
                        entiyFile.setDownloadedLength(0L);
                    }
                    break;
                }
            } else {
                if(listener != null) {
                    if(downloadState == 2) {
                        listener.onPaused(entiyFile);
                    } else if (downloadState == 5) {
                        listener.onStopped(entiyFile);
                    }
                }
                break;
            }
        }

        CloudSyncUtil.logDebug("CommonDownloadExcutor", "the file totalDownloaded : " + totalDownloaded);
        CloudSyncUtil.logDebug("CommonDownloadExcutor", "the file Length():" + entiyFile.getFileLength());
        // Completion means the bytes counted equal the temp file's current length, not a length
        // sent by the server. Example: reads of 4096, 4096 and 1808 bytes total 10000, matching a
        // 10000-byte file.
        if(totalDownloaded - entiyFile.getFileLength() == 0L) {
            downloadState = 4;
            CloudSyncUtil.logDebug("CommonDownloadExcutor", "the file is downloaded : " + entiyFile);
            CloudSyncUtil.logDebug("CommonDownloadExcutor", "totalDownloaded :" + totalDownloaded);
            // A new TransferFile is created for the target, so the file passed to onDownloaded
            // carries none of the temp file's tracked lengths or name.
            TransferFile targetFile = new TransferFile(entiyFile.getFileName());
            boolean renameOK = entiyFile.renameTo(targetFile);
            if(renameOK && listener != null) {
                CloudSyncUtil.logDebug("CommonDownloadExcutor", "the file is renamed sucessfully : " + targetFile);
                listener.onDownloaded(targetFile);
            } else {
                if(!renameOK && listener != null) {
                    CloudSyncUtil.logDebug("CommonDownloadExcutor", "the file is renamed error : " + entiyFile);
                    listener.onError(entiyFile);
                }
            }
        } else {
            // A mismatch deletes the partial temp file; pause and stop are not reported as errors
            // here.
            if(entiyFile.exists()) {
                entiyFile.delete();
            }
            if(listener != null && (downloadState != 2 && downloadState != 5)) {
                listener.onError(entiyFile);
            }
        }
    }

    /**
     * Close failures are printed and swallowed so cleanup continues.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
