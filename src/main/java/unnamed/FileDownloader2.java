/*
 * Downloads a URL into a file named fileName plus ".tmp", reports to a Downloader2.Listener, and
 * renames the temp file to fileName only when the byte count equals ProgressFile.getFileLength.
 * downloadWithHeaders sets the request headers and connects. It takes the status from the
 * Cloud-Status header or the HTTP code, and for a 2xx status hands the stream, gzip-decoded when
 * marked, to transfer, which copies it in 4096-byte chunks. The volatile state field links the two
 * methods: 1 at start, 3 while copying, 4 on completion, while 2 and 5 make them stop with
 * onCancel or onPause. downloadWithHeaders is synchronized, so one instance runs one download at a
 * time.
 */
package unnamed;

import android.os.Build;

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

public class FileDownloader2 implements Downloader2 {
   private static int bufferSize = 4096;
   /**
    * Volatile so that a value written by another thread is seen by the copy loop between chunks.
    */
   private volatile int state = 1;

   /**
    * Close errors are printed and not thrown, so the remaining cleanup in the finally block still
    * runs.
    */
   private void closeQuietly(Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The contentLength argument is not read; success is judged against tmpEntityFile.getFileLength
    * after the loop.
    */
   private void transfer(ProgressFile tmpEntityFile, InputStream inputStream, OutputStream outputStream, Listener listener, long contentLength) throws Exception {
      byte[] buffer = new byte[bufferSize];
      long totalDownloaded = 0L;
      this.state = 3;

      while(true) {
         int byteDownloaded = inputStream.read(buffer);
         if (byteDownloaded == -1) {
            break;
         }

         // State is checked after each read, so a chunk already read when cancel or pause is seen
         // is not written.
         if (this.state != 2 && this.state != 5) {
            // Once writing has started, the temp file on disk must match the bytes counted so far.
            if (tmpEntityFile.getDownloadedLength() > 0L && (tmpEntityFile == null || !tmpEntityFile.exists() || tmpEntityFile.length() - totalDownloaded != 0L)) {
               // On a mismatch, for example 8192 bytes on disk against 4096 counted, failure is
               // reported and the recorded length is reset to 0.
               if (listener != null) {
                  listener.onFailure(tmpEntityFile);
                  tmpEntityFile.setDownloadedLength(0L);
               }
               break;
            }

            totalDownloaded += (long)byteDownloaded;
            outputStream.write(buffer, 0, byteDownloaded);
            // Each chunk is written to the file before the next loop check, which keeps the file
            // length equal to totalDownloaded.
            outputStream.flush();
            if (tmpEntityFile != null) {
               tmpEntityFile.setDownloadedLength(totalDownloaded);
            }

            if (listener != null) {
               listener.onProgress(tmpEntityFile);
            }
         } else {
            if (listener != null) {
               if (this.state == 2) {
                  listener.onCancel(tmpEntityFile);
               } else if (this.state == 5) {
                  listener.onPause(tmpEntityFile);
               }
            }
            break;
         }
      }

      SyncUtils.log("CommonDownloadExcutor", "the file totalDownloaded : " + totalDownloaded);
      SyncUtils.log("CommonDownloadExcutor", "the file Length():" + tmpEntityFile.getFileLength());
      // Succeeds only on an exact match: with an expected 10000 bytes and 10000 received, state
      // becomes 4 and "x.tmp" is renamed to "x"; a rename failure reports onFailure with the temp
      // file.
      if (totalDownloaded - tmpEntityFile.getFileLength() == 0L) {
         this.state = 4;
         SyncUtils.log("CommonDownloadExcutor", "the file is downloaded : " + tmpEntityFile);
         SyncUtils.log("CommonDownloadExcutor", "totalDownloaded :" + totalDownloaded);
         ProgressFile entityFile = new ProgressFile(tmpEntityFile.getFileName());
         boolean renameFlag = tmpEntityFile.renameTo(entityFile);
         if (renameFlag && listener != null) {
            SyncUtils.log("CommonDownloadExcutor", "the file is renamed sucessfully : " + entityFile);
            listener.onComplete(entityFile);
         } else if (!renameFlag && listener != null) {
            listener.onFailure(tmpEntityFile);
         }
      } else {
         // A short, cancelled or paused transfer deletes the temp file, so the next attempt starts
         // from zero.
         if (tmpEntityFile.exists()) {
            tmpEntityFile.delete();
         }

         // Cancel and pause were already reported inside the loop, so no failure is added for
         // them.
         if (listener != null && this.state != 2 && this.state != 5) {
            listener.onFailure(tmpEntityFile);
         }
      }

   }

   public synchronized void downloadWithHeaders(String urlString, String fileName, Listener listener, HashMap<String, String> headers) throws Exception {
      // Each call starts from state 1, which clears an end state left by a previous download.
      this.state = 1;
      SyncUtils.log("CommonDownloadExcutor", "start DownloadFile:" + urlString);
      HttpURLConnection connection = null;
      FileOutputStream fileOutputStream = null;
      InputStream inputStream = null;
      // setFileName records the final name that transfer uses for the rename on success.
      ProgressFile tmpEntiyFile = new ProgressFile(fileName + ".tmp");
      tmpEntiyFile.setFileName(fileName);
      SyncUtils.log("CommonDownloadExcutor", "tmpEntiyFile = " + tmpEntiyFile);

      try {
         // FileOutputStream opened below without append truncates this file, so any earlier
         // partial content is discarded.
         if (!tmpEntiyFile.exists()) {
            tmpEntiyFile.createNewFile();
         }

         URL url = new URL(urlString);
         String protocol = url.getProtocol();
         if (!protocol.equals("https")) {
            connection = (HttpURLConnection)url.openConnection();
         } else {
            connection = (HttpsURLConnection)url.openConnection();
         }

         connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
         connection.setRequestProperty("User-Agent", SyncUtils.getUserAgent());
         // Android 10 (API 29) and later send Udid-Type and Udid; older versions send Device-Id.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connection.setRequestProperty("Udid-Type", "did");
            connection.setRequestProperty("Udid", SyncUtils.getDeviceId(null));
         } else {
            connection.setRequestProperty("Device-Id", SyncUtils.getDeviceId(null));
         }

         // Protocol-Time is left out while the stored value is "0".
         if (!"0".equals(SyncUtils.getProtocolTime())) {
            connection.setRequestProperty("Protocol-Time", SyncUtils.getProtocolTime());
         }

         connection.setRequestProperty("S-Ver", SyncUtils.getSVerHeader(urlString));
         connection.setConnectTimeout(45000);
         connection.setReadTimeout(40000);
         // A caller-supplied map is changed in place by the two puts below.
         if (headers == null) {
            headers = new HashMap<>();
         }

         headers.put("App-Id", "3");
         headers.put("Date", SyncUtils.getDateHeader());
         // These are applied after the fixed headers, so an entry with the same name replaces the
         // earlier value.
         for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
         }

         fileOutputStream = new FileOutputStream(tmpEntiyFile);
         connection.connect();
         // Cloud-Status takes precedence over the HTTP code; for example, Cloud-Status 404 on an
         // HTTP 200 response is treated as a failure.
         int responseCode = connection.getHeaderFieldInt("Cloud-Status", -1);
         if (responseCode == -1) {
            responseCode = connection.getResponseCode();
         }

         SyncUtils.log("CommonDownloadExcutor", "Download file And Response Code is : " + responseCode);
         // Integer division accepts 200 through 299.
         if (responseCode / 100 == 2) {
            // A cancel seen before reading is reported without reading the body.
            if (this.state == 2) {
               if (listener != null) {
                  listener.onCancel(tmpEntiyFile);
               }
            } else {
               if ("gzip".equals(connection.getContentEncoding())) {
                  inputStream = new GZIPInputStream(connection.getInputStream());
               } else {
                  inputStream = connection.getInputStream();
               }

               this.transfer(tmpEntiyFile, inputStream, fileOutputStream, listener, tmpEntiyFile.getFileLength());
               fileOutputStream.flush();
            }
         } else if (responseCode == 404) {
            if (listener != null) {
               listener.onFailure(tmpEntiyFile);
            }
         } else if (listener != null) {
            listener.onFailure(tmpEntiyFile);
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (listener != null) {
            listener.onFailure(tmpEntiyFile);
         }
      } finally {
         this.closeQuietly(fileOutputStream);
         if (connection instanceof HttpsURLConnection) {
            HttpUtils.closeResponse(connection);
         }

         this.closeQuietly(inputStream);
         if (connection != null) {
            connection.disconnect();
         }

      }

   }

   /**
    * Sends only the fixed headers and relies on downloadWithHeaders for locking.
    */
   public void download(String urlString, String fileName, Listener listener) throws Exception {
      this.downloadWithHeaders(urlString, fileName, listener, null);
   }
}
