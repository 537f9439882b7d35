/*
 * Publishes a shared note as a web page in three phases, each step posting the next message to a
 * Handler. For each image batch it asks the server which files still need uploading and collects
 * them in pendingPaths, then uploads those files one by one with retries, and finally posts the
 * title, content and format options to create the page and reports the parsed result through
 * UploadCallback. start must be called first, since it sets the batch and callback that every step
 * reads. All requests carry ticket and device-id headers, and a ticket from a set-ticket header in
 * the create response is saved through the AccountProvider.
 */
package com.mitara.notes.share.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.http.SmartAsyncHttpClient;
import com.mitara.notes.utils.CharsetUtils;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebpageUploader {

    /**
     * Message codes; for check and upload messages arg1 carries the batch or file index, and arg2
     * of an upload message carries the shrink flag, where 1 means send a compressed copy.
     */
    private static final int MSG_UPLOAD_FILE = 0x1000;
    private static final int MSG_CREATE_SHARE_URL = 0x1001;
    private static final int MSG_UPLOAD_ERROR = 0x1002;
    private static final int MSG_UPLOAD_CANCEL = 0x1003;
    private static final int MSG_CHECK_PICS = 0x2000;

    /**
     * Attempts allowed in a row before an upload gives up; the counter is shared by all files and
     * reset on each success.
     */
    private static final int NUMBER_OF_RETRY = 3;

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final String HEADER_TICKET = "Ticket";
    private static final String HEADER_TYPE = "Udid-Type";
    private static final String HEADER_TYPE_DEVICE = "did";
    private static final String HEADER_UDID = "Udid";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_SET_TICKET = "set-ticket";
    private static final String HEADER_TYPE_JSON = "application/json;charset=UTF-8";

    private static final String HOST = "https://upload-service.example";

    private static final String URL_CREATE = HOST + "/apps/note-share/index.php?r=api/create";
    /**
     * The %s is filled with the file's name only, without its directory, even when a shrunk copy
     * is the body.
     */
    private static final String URL_UPLOAD = HOST + "/apps/note-share/index.php?r=api/upload&imageName=%s";
    private static final String URL_FILE_EXIST = HOST + "/apps/note-share/index.php?r=api/fileExists";

    private static final String HEADER_MD5 = "Content-MD5";

    private SmartAsyncHttpClient httpClient;
    private AccountProvider ticketProvider;

    private Context context;
    private UploadCallback callback;
    /**
     * Filled across all batches before any upload starts, then walked by index during the upload
     * phase.
     */
    private ArrayList<String> pendingPaths = new ArrayList<String>();
    private int retryCount = NUMBER_OF_RETRY;
    private UploadBatch batch;

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates the uploader, so
     * it must be constructed on a thread that has one; every step of the flow then runs on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_PICS: {
                    // Ask the server which images of each batch still need uploading
                    int index = msg.arg1;
                    // With no batches, the check and upload phases are skipped and the page is
                    // created directly.
                    if (batch.getBatches().isEmpty()) {
                        handler.sendEmptyMessage(MSG_CREATE_SHARE_URL);
                        return;
                    }
                    // checkFileExist posts index + 1 only on success, so batches are checked
                    // strictly one after another.
                    if (index < batch.getBatches().size()) {
                        checkFileExist(index);
                        return;
                    }
                    // All batches are checked: upload the collected files starting at 0, or create
                    // the page at once if the server needs none.
                    if (pendingPaths != null && !pendingPaths.isEmpty()) {
                        uploadFromIndex(0);
                    } else {
                        handler.sendEmptyMessage(MSG_CREATE_SHARE_URL);
                    }
                    break;
                }
                case MSG_UPLOAD_FILE: {
                    int index = msg.arg1;
                    int shrink = msg.arg2;

                    // The index runs past the end only after the last file succeeded, which moves
                    // the flow on to creating the page.
                    if (index < pendingPaths.size()) {
                        uploadFile(index, pendingPaths.get(index), shrink);
                    } else {
                        handler.sendEmptyMessage(MSG_CREATE_SHARE_URL);
                    }
                    break;
                }
                case MSG_CREATE_SHARE_URL: {
                    createShareUrl(batch.getTitle(), batch.getContent(),
                        batch.getRtfStyle(), batch.getFormatMode(), batch.isLongPage());
                    break;
                }
                case MSG_UPLOAD_ERROR: {
                    if (callback != null) {
                        // A locally built failure whose code "-1" tells a failed image upload
                        // apart from a cancel, which uses "-2".
                        WebpageUploadResult result = new WebpageUploadResult();

                        WebpageUploadResult.UploadErrorInfo errorInfo = new WebpageUploadResult
                                .UploadErrorInfo();
                        errorInfo.setCode("-1");
                        errorInfo.setMessage("Upload One File Failed!");
                        result.setError(errorInfo);

                        if (result.getError() != null) {
                            callback.onResultError(result);
                        }
                    }
                    break;
                }
                case MSG_UPLOAD_CANCEL: {
                    if (callback != null) {
                        WebpageUploadResult result = new WebpageUploadResult();

                        WebpageUploadResult.UploadErrorInfo errorInfo = new WebpageUploadResult
                                .UploadErrorInfo();
                        errorInfo.setCode("-2");
                        errorInfo.setMessage("User cancel share.");
                        result.setError(errorInfo);

                        if (result.getError() != null) {
                            callback.onResultError(result);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public WebpageUploader(Context context, AccountProvider ticketProvider) {
        // The application context lives as long as the process, so the uploader holds no reference
        // to a short-lived Activity.
        this.context = context.getApplicationContext();
        httpClient = new SmartAsyncHttpClient();
        this.ticketProvider = ticketProvider;
    }

    private void sendMsg2UploadFile(int index, int shrink) {
        DebugLog.logDebug("UploadWrapper    sendMsg2UploadFile: start upload file: " + index);
        Message msg = new Message();
        msg.what = MSG_UPLOAD_FILE;
        msg.arg1 = index;
        msg.arg2 = shrink;
        handler.sendMessage(msg);
    }

    private void checkPics(int index) {
        DebugLog.logDebug("UploadWrapper    checkPics: " + index);
        Message msg = new Message();
        msg.what = MSG_CHECK_PICS;
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    private void uploadFromIndex(int index) {
        sendMsg2UploadFile(index, 0);
    }

    /**
     * Returns a new modifiable list with the ticket, the Udid-Type value "did" and the device id,
     * so uploadFile can append Content-Type and Content-MD5; the loop logs only header names and
     * whether a ticket exists.
     */
    private ArrayList<Header> builBasicHeaders() {
        ArrayList<Header> headers = new ArrayList<Header>();

        String ticket = ticketProvider.getTicket();
        String deviceId = AppLogHelper.getDid();
        DebugLog.logToCommon("UploadWrapper     IMEI: " + deviceId);

        headers.add(new BasicHeader(HEADER_TICKET, ticket));
        headers.add(new BasicHeader(HEADER_TYPE, HEADER_TYPE_DEVICE));
        headers.add(new BasicHeader(HEADER_UDID, deviceId));

        DebugLog.logDebug("UploadWrapper    builBasicHeaders-requestHeader: ticket present="
                + !TextUtils.isEmpty(ticket));
        for (Header header : headers) {
            DebugLog.logDebug("UploadWrapper    builBasicHeaders-requestHeader: " + header.getName());
        }

        return headers;
    }


    /**
     * Aborts all requests of this client and posts a cancel message, which reports code "-2"
     * through onResultError; messages already queued on the handler stay queued.
     */
    public void cancel() {
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
            handler.sendEmptyMessage(MSG_UPLOAD_CANCEL);
        }
    }

    /**
     * Posts the paths of the batch at index as JSON. On success, the files the server reports as
     * needed join pendingPaths and the next batch is checked; on failure, onError gets the status
     * and body and no further message is posted, so the flow stops there.
     */
    public void checkFileExist(final int index) {

        String requestContent = NotesHelper.imagesToJson(batch.getBatches().get(index));
        HttpEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run; if it did, entity would stay null.
            entity = new StringEntity(requestContent, DEFAULT_CHARSET);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        ArrayList<Header> headers = builBasicHeaders();

        Header[] requestHeaders = headers.toArray(new Header[headers.size()]);
        DebugLog.logDebug("UploadWrapper    checkFileExist-Request: " + requestContent);
        httpClient.post(context, URL_FILE_EXIST, requestHeaders, entity, HEADER_TYPE_JSON,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String responseStr = CharsetUtils.bytesToString(responseBody);

                        DebugLog.logDebug("UploadWrapper    checkFileExist: success " + responseStr);
                        // The entries returned are later passed to uploadFile as local file paths.
                        ArrayList<String> arrayList = WebpageJsonParser.parseNeedUploadFiles(responseStr);
                        if (arrayList != null && !arrayList.isEmpty()) {
                            pendingPaths.addAll(arrayList);
                        }
                        checkPics(index + 1);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {

                        if (responseBody == null) {
                            DebugLog.logException("UploadWrapper    checkFileExist: FAIL ResponseCode:"
                                    + statusCode, error);
                        } else {
                            DebugLog.logException("UploadWrapper    checkFileExist: FAIL ResponseCode:"
                                    + statusCode + "   ResponseStr: " + CharsetUtils.bytesToString(responseBody), error);
                        }

                        String responseStr = null;
                        // A missing or empty body reaches onError as null rather than as an empty
                        // string.
                        if (responseBody != null && responseBody.length > 0) {
                            responseStr = CharsetUtils.bytesToString(responseBody);
                        }

                        if (callback != null) {
                            callback.onError(statusCode, responseStr);
                        }
                    }
                });
    }

    /**
     * Sends one image as the raw request body, with its MIME type and the hex MD5 of the sent
     * bytes as headers. Success queues the next index; failure retries the same index or reports
     * MSG_UPLOAD_ERROR after three failures in a row.
     */
    public void uploadFile(final int index, String filePath, int shrink) {

        File file = new File(filePath);
        File shrinkFile = null;

        // With shrink 1, a compressed copy is written beside the original with a ".shrink" suffix,
        // after any stale copy from an earlier attempt is deleted.
        if (shrink == 1 && file.exists() && file.length() > 0) {
            shrinkFile = new File(filePath + ".shrink");
            if (shrinkFile.exists()) {
                shrinkFile.delete();
            }
            Bitmap bitmap = BitmapUtils.decodeBitmapFile(filePath);
            BitmapUtils.compressToFile(bitmap, shrinkFile);
        }

        String url = String.format(URL_UPLOAD, file.getName());

        String mimeType = NotesHelper.getImageMimeType(filePath);

        DebugLog.logDebug("UploadWrapper    uploadFile-mime: " + mimeType + "    file:" + filePath);

        // A missing or empty file sends no request and posts no message, so the upload sequence
        // does not move past it.
        if (file.exists() && file.length() > 0) {
            ArrayList<Header> headers = builBasicHeaders();
            headers.add(new BasicHeader(HEADER_CONTENT_TYPE, mimeType));
            // The checksum covers the bytes actually sent, which are the shrunk copy when one was
            // made.
            String md5 = NotesHelper.getFileHexMd5(shrinkFile != null ? shrinkFile : file);

            headers.add(new BasicHeader(HEADER_MD5, md5));

            Header[] requestHeaders = headers.toArray(new Header[headers.size()]);

            HttpEntity entity = new FileEntity(shrinkFile != null ? shrinkFile : file, mimeType);

            // An effectively final copy, so the response handler can delete the shrunk file after
            // the upload.
            final File finalShrinkFile = shrinkFile;
            httpClient.post(context, url, requestHeaders, entity, mimeType,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Success restores the full retry allowance for the next file.
                            retryCount = NUMBER_OF_RETRY;
                            DebugLog.logDebug("UploadWrapper    uploadFile-Success: " + CharsetUtils.bytesToString(
                                            responseBody)
                            );
                            // The next file is queued first, and the temporary shrunk copy is
                            // removed afterwards.
                            uploadFromIndex(index + 1);
                            if (finalShrinkFile != null) {
                                try {
                                    finalShrinkFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Trace: retryCount drops from 3 to 2 and then to 1 on the first two
                            // failures, each of which is retried; the third failure reaches 0,
                            // resets the count and posts MSG_UPLOAD_ERROR, so one file gets three
                            // attempts.
                            retryCount--;
                            if (retryCount > 0) {
                                if (responseBody != null && responseBody.length > 0) {
                                    DebugLog.logException("UploadWrapper    uploadFile-Failure: " + " ResponseCode:"
                                            + statusCode + "   ResponseCode:" + statusCode + "   responseReason:" + CharsetUtils.bytesToString
                                            (responseBody), error);
                                } else {
                                    DebugLog.logException("UploadWrapper    uploadFile-Failure: " + " ResponseCode:"
                                            + statusCode + "   ResponseCode:" + statusCode, error);
                                }

                                // 413: payload too large, retry with a shrunk copy of the image
                                if (statusCode == 413) {
                                    sendMsg2UploadFile(index, 1);
                                } else {
                                    // Other errors retry the same file with shrink 0, even if an
                                    // earlier attempt sent the shrunk copy.
                                    uploadFromIndex(index);
                                }
                            } else {
                                retryCount = NUMBER_OF_RETRY;
                                handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * Stores the batch and callback that every later step reads, then starts with the first batch;
     * it must come before any other call that reads batch.
     */
    public void start(UploadBatch batch, UploadCallback uploadCallback) {
        this.batch = batch;
        this.callback = uploadCallback;

        checkPics(0);
    }

    public void createShareUrl(String title, String content, String rtfStyle,
                               int formatMode, boolean isLongPage) {
        // Example: formatMode 2 sends formatting_mode 0 when longPage is false and 2 when it is
        // true; other modes pass through unchanged, and only mode 1 adds rtf_style.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("title", title);
        if (formatMode == 2) {
            if (isLongPage) {
                params.put("formatting_mode", 2);
            } else {
                params.put("formatting_mode", 0);
            }
        } else {
            params.put("formatting_mode", formatMode);
        }
        if (formatMode == 1) {
            params.put("rtf_style", rtfStyle);
        }
        // The QR flag is read from the stored batch, so createShareUrl needs start to have run
        // first.
        params.put("isContainsQRcode", batch.getContainsQrCode());
        params.put("is_longwb", 1);

        String requestContent = NotesHelper.toJson2(params);

        DebugLog.logDebug("UploadWrapper    createShareUrl: " + requestContent);

        HttpEntity entity = null;
        try {
            entity = new StringEntity(requestContent, DEFAULT_CHARSET);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        ArrayList<Header> headers = builBasicHeaders();

        Header[] requestHeaders = headers.toArray(new Header[headers.size()]);

        httpClient.post(context, URL_CREATE, requestHeaders, entity, HEADER_TYPE_JSON,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // The ticket is saved before the body is parsed, so a renewed ticket is
                        // kept even when the response reports an error.
                        updateTicketIfNeed(headers);

                        String responseStr = CharsetUtils.bytesToString(responseBody);

                        DebugLog.logDebug("UploadWrapper createShareUrl: success " + responseStr);

                        WebpageUploadResult uploadResult = WebpageJsonParser.parseUploadResult
                                (responseStr);
                        if (callback != null) {
                            // Any response without an error object, including a null parse result,
                            // goes to onEmptyResult, so that callback must handle null.
                            if (uploadResult != null && uploadResult.getError() != null) {
                                callback.onResultError(uploadResult);
                            } else {
                                callback.onEmptyResult(uploadResult);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        String responseStr = null;
                        if (responseBody != null && responseBody.length > 0) {
                            responseStr = CharsetUtils.bytesToString(responseBody);
                        }

                        if (callback != null) {
                            callback.onError(statusCode, responseStr);
                        }
                    }
                });
    }

    /**
     * Matches the header name case-insensitively and keeps the value before the first semicolon,
     * trimmed: "t1; path=/" saves "t1". An empty value ends the scan, so later set-ticket headers
     * are not examined.
     */
    public void updateTicketIfNeed(Header[] headers) {
        for (Header header : headers) {
            if (header.getName().toLowerCase().equals(HEADER_SET_TICKET)) {
                String ticket = header.getValue().split(";")[0].trim();
                if (TextUtils.isEmpty(ticket)) {
                    return;
                }
                ticketProvider.saveTicket(ticket);
                DebugLog.logDebug("UploadWrapper    updateTicketIfNeed: ticket updated");
            }
        }
    }

    /**
     * onResultError receives server results with an error and the locally built upload failure
     * "-1" and cancel "-2"; onError receives HTTP failures of the existence check or page
     * creation, with the status and the body text or null; onEmptyResult receives create responses
     * without an error.
     */
    public interface UploadCallback {
        void onResultError(WebpageUploadResult result);

        void onError(int statusCode, String error);

        void onEmptyResult(WebpageUploadResult result);
    }
}
