/*
 * Uploads one file as a multipart/form-data POST and reports the outcome through a ShareListener.
 * uploadPicture makes a boundary, builds the text headers with buildMultipartBody and precomputes
 * the exact body length for fixed-length streaming. It then opens a connection, through the system
 * HTTP proxy when one is set, and streams the headers, the file bytes and the closing boundary.
 * The response status or any IOException becomes an onFailure carrying a JSON error object, and
 * onSuccess is called only for HTTP 200.
 */
package com.mitara.notes.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.v2.weibo.ShareListener;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUploadUtility {

    /**
     * Writes the opening boundary, then one form-data part per map entry in key-set order, each
     * followed by a boundary line. It ends with the file part's headers and a blank line, so the
     * raw file bytes can be written straight after the returned text. A null params map throws
     * NullPointerException.
     */
    private String buildMultipartBody(String boundary, Map<String, String> params, String fileField, String fileName, String content_type) {
        StringBuffer multipart = new StringBuffer();
        multipart.append("--" + boundary).append("\r\n");
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            multipart.append("Content-Disposition: form-data; ").append("name=\"").append(key).append("\"\r\n").append("\r\n");
            multipart.append(value).append("\r\n");
            multipart.append("--" + boundary).append("\r\n");
        }
        multipart.append("Content-Disposition: form-data; ")
                .append("name=\"").append(fileField).append("\"; ")
                .append("filename=\"").append(fileName).append("\"\r\n")
                .append("Content-Type: ").append(content_type).append("\r\n\r\n");
        return multipart.toString();
    }

    public static Proxy getSystemProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // Both properties must be non-empty, otherwise a direct connection is used; a non-numeric
        // port makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(proxyHost) || TextUtils.isEmpty(proxyPort)) {
            return null;
        }
        return new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
    }

    /**
     * Builds an 11-character boundary, one character for each i from 1 to 11, chosen by (current
     * time + i) mod 3: a decimal digit, an uppercase letter or a lowercase letter.
     */
    private static String generateBoundary() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i < 12; i++) {
            long time = System.currentTimeMillis() + i;
            if (time % 3 == 0) {
                // The cast binds before % 9, so append receives an int and writes it as one
                // decimal digit from 0 to 8.
                buffer.append((char) time % 9);
            } else if (time % 3 == 1) {
                buffer.append((char) (65 + time % 26));
            } else {
                buffer.append((char) (97 + time % 26));
            }
        }
        return buffer.toString();
    }

    public void uploadPicture(String fileUrl, Map<String, String> params, String uploadFile, String uploadName, ShareListener listener) {
        URL url = null;
        HttpURLConnection con = null;
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        String trunk = "";
        int body = 0;
        boolean uploaded = false;
        String boundary = generateBoundary();
        File file = new File(uploadFile);
        try {
            String trail = "\r\n--" + boundary + "--\r\n";
            trunk = buildMultipartBody(boundary, params, uploadName, new File(uploadFile).getName(), "image/png");
            DebugLog.logDebug("[uploadWeiboPic]" + trunk);
            // The trailer is written twice below, so its length is counted twice, and fixed-length
            // streaming accepts no other total. With an 11-character boundary the trailer is 19
            // bytes, so a 1000-byte file with a 200-byte header gives 1000 + 200 + 38 = 1238. If
            // UTF-8 encoding fails, body stays 0.
            body = (int) file.length() + trunk.getBytes("UTF-8").length + 2 * trail.getBytes("UTF-8").length ;
        } catch (UnsupportedEncodingException e) {
        }

        String contentLength = Integer.toString(body);

        try {
            url = new URL(fileUrl);
            Proxy proxy = getSystemProxy();
            if (proxy != null) {
                con = (HttpURLConnection) url.openConnection(proxy);
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setConnectTimeout(15 * 1000);
            // Connecting gives up after 15 seconds, and each read may wait up to five minutes.
            con.setReadTimeout(5 * 60 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-type","multipart/form-data;boundary=" + boundary);
            con.setRequestProperty("Content-Length",contentLength);
            // Streams exactly body bytes without buffering the whole request, so the writes below
            // must add up to that count.
            con.setFixedLengthStreamingMode(body);
            con.connect();
            bos = new BufferedOutputStream(con.getOutputStream());
            bos.write( trunk.getBytes("UTF-8"));
            fis = new FileInputStream(file);
            int byteRead = Math.min(fis.available(), 1024);
            byte[] buffer = new byte[byteRead];
            byte[] trail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
            int i = fis.read(buffer, 0, byteRead);
            Thread thread = Thread.currentThread();
            long transferred = 0;
            while (i > 0) {
                // Interrupting the uploading thread aborts the transfer; InterruptedIOException is
                // an IOException, so it is reported below as a failure with error code -1.
                if (thread.isInterrupted()) {
                    throw new InterruptedIOException();
                }
                bos.write(buffer, 0, byteRead);
                byteRead = Math.min(fis.available(), 1024);
                i = fis.read(buffer, 0, byteRead);
                transferred += i;
                // Flushes whenever the running count of bytes read is a multiple of 50.
                if (transferred % 50 == 0) {
                    bos.flush();
                }
            }
            bos.write(trail);
            bos.write(trail);
            bos.flush();
            bos.close();
            int status = con.getResponseCode();
            // Each non-200 status becomes a WeiboExceptionBean with the status as its error code,
            // serialized with Gson into the ShareException. 413 and 400 get their own messages and
            // every other status a generic one. Without a listener the failure is only logged.
            if (status != HttpURLConnection.HTTP_OK) {
                WeiboExceptionBean weiboExceptionBean = new WeiboExceptionBean();
                DebugLog.logDebug("UploadException: status is : " + status + " Message:" + con.getResponseMessage());
                if(listener != null) {
                    if(status == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
                        weiboExceptionBean.setError_code(status);
                        weiboExceptionBean.setError("Upload Picture's Size > 5M");
                        listener.onFailure(new ShareException(new Gson().toJson(weiboExceptionBean)));
                    } else if(status == HttpURLConnection.HTTP_BAD_REQUEST) {
                        weiboExceptionBean.setError_code(status);
                        weiboExceptionBean.setError("NOT Login, From HttoUploadUtility.java");
                        listener.onFailure(new ShareException(new Gson().toJson(weiboExceptionBean)));
                    } else {
                        weiboExceptionBean.setError_code(status);
                        weiboExceptionBean.setError("HttpUploadUtility Upload File Failed!");
                        listener.onFailure(new ShareException(new Gson().toJson(weiboExceptionBean)));
                    }
                }
            } else {
                uploaded = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logException("UploadException: ", e);
            if(listener != null) {
                WeiboExceptionBean weiboExceptionBean = new WeiboExceptionBean();
                weiboExceptionBean.setError_code(-1);
                weiboExceptionBean.setError(e.getMessage());
                listener.onFailure(new ShareException(new Gson().toJson(weiboExceptionBean)));
            }
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // success is reported only after the streams and connection are released
        if (uploaded && listener != null) {
            listener.onSuccess("Success");
        }
    }
}
