/*
 * Sends one HTTP or HTTPS request per call and hands back its status and body, serving the GET,
 * POST and download requests routed here by NetCallDispatcher. The three public methods only pick
 * arguments for executeRequest. executeRequest opens the connection, sets timeouts and headers,
 * and writes a body if needed. It then copies a 200 response either into memory or into a file.
 * The result is always a two-element array holding the status code as a string and the body bytes
 * or null, and one SSL socket factory is built on the first HTTPS request and reused after that.
 */
package com.bytedance.mobsec.matrix.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.probe.NativeBridge;
import app.probe.EventReporter;

public final class HttpNetClient extends NetCallDispatcher {


    /**
     * Created lazily from an SSLContext initialised with null arguments, which makes JSSE use its
     * default key managers, trust managers and random source.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * The token and extra headers are added only when non-blank. requestData is written only when
     * isPost is true. A non-null downloadPath sends the body to that file and leaves respData
     * null.
     */
    private Object[] executeRequest(String url, byte[] requestData, String token, String extra, String downloadPath,boolean isPost) {
        HttpURLConnection conn = null;
        byte[] respData = null;
        InputStream inputStream = null;

        OutputStream outputStream = null;
        EventReporter.TimingSession session = new EventReporter.TimingSession();
        // Stays -1 unless getResponseCode returns, so "-1" in the result means no status was
        // obtained or the call failed.
        int respCode = -1;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            if (conn instanceof HttpsURLConnection) {
                // The check is repeated inside the lock so that concurrent first HTTPS calls build
                // the context only once.
                if (sslSocketFactory == null) {
                    synchronized (HttpNetClient.class) {
                        if (sslSocketFactory == null) {
                            SSLContext context = SSLContext.getInstance((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));
                            context.init(null, null, null);
                            sslSocketFactory = context.getSocketFactory();
                        }
                    }
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            // 10 seconds to connect and 5 seconds per read; hitting either timeout throws into the
            // catch below and yields "-1".
            conn.setConnectTimeout(10000);

            conn.setReadTimeout(5000);

            conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));
            conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));
            conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));
            conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));

            // The token is substituted into a format template, and a whitespace-only token such as
            // "  " skips this header entirely.
            if (token != null && token.trim().length() > 0) {
                conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), String.format((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), token));
            }
            if (extra != null && extra.trim().length() > 0) {
                conn.setRequestProperty((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}), extra);
            }
            // Timing starts after the headers are set and before any body is written, so it covers
            // upload and response.
            session.start(url);

            // Downloads and GETs keep the connection's default method and send no body;
            // requestPost expects non-null reqData here.
            if (isPost) {
                conn.setRequestMethod((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{}));
                conn.setDoOutput(true);
                outputStream = new DataOutputStream(conn.getOutputStream());
                outputStream.write(requestData);
                outputStream.flush();
            }


            // Reading the status sends the request and connects if that has not happened yet.
            respCode = conn.getResponseCode();
            // Timing is reported with a response header value and the code for every status, not
            // only 200.
            session.reportTiming(conn.getHeaderField((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{})), respCode);
            // Any other status returns its code with a null body.
            if (respCode == HttpURLConnection.HTTP_OK) { //200
                inputStream = new BufferedInputStream(conn.getInputStream());

                OutputStream os;
                if (downloadPath != null) {
                    os = new FileOutputStream(downloadPath);
                } else {
                    os = new ByteArrayOutputStream();
                }
                // Copies in 256-byte chunks until read returns -1 at end of stream; a 600-byte
                // body takes reads of 256, 256 and 88.
                byte[] b = new byte[256];
                int i;
                while ((i = inputStream.read(b)) > 0) {
                    os.write(b, 0, i);
                }

                os.flush();
                // Only the in-memory case yields bytes, so a download returns "200" with null
                // data. The file at downloadPath, overwritten if it already exists, holds the
                // body.
                if (os instanceof ByteArrayOutputStream) {
                    respData = ((ByteArrayOutputStream) os).toByteArray();
                }
                os.close();
            }
        } catch (Exception e) {
            String tag = (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{});
            // Reports the code seen so far before it is reset, so a body that fails mid-read still
            // reports 200 here.
            session.reportEnd(conn != null ? conn.getHeaderField((String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{})) : null, respCode);
            // A body cut off after the status line is a failure, not a 200 without data.
            respCode = -1;
        } finally {
            // Runs on every path; closeStream skips null, as with GETs that never open an output
            // stream.
            closeStream(inputStream);
            closeStream(outputStream);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    String tag = (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{});
                }
            }

        }

        return new Object[]{String.valueOf(respCode), respData};
    }


    @Override
    public Object[] requestGet(String url, String token, String extra) {
        // GET with no request body and no download file.
        return executeRequest(url, null, token, extra, null, false);
    }

    @Override
    public Object[] requestPost(String url, byte[] reqData, String token, String extra) {
        return executeRequest(url, reqData, token, extra, null, true);
    }

    @Override
    public Object[] requestDownload(String url, String path, String extra) {
        // Downloads send no token header, only the optional extra one.
        return executeRequest(url, null, null, extra, path, false);
    }


}
