/*
 * Sends a ComplainReport in two phases with Volley. First a JSON POST of the structured data goes
 * to reportUrl, and its response yields an upload id (tid). Then a multipart PUT of the report's
 * log file goes to logUrl with that tid appended. Each outcome of either phase goes through
 * dispatchResult to messageHandler, which reports success to the UploadStatus callback or resends
 * the whole report, giving up after three resends. The tid is cached in the report's deviceModel
 * field so that resends reuse the same id.
 */
package com.draberen.feedbackhelper.upload;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.draberen.feedbackhelper.utils.ComplainReport;
import com.draberen.feedbackhelper.utils.DeviceIdProvider;
import com.draberen.feedbackhelper.utils.MultipartHurlStack;
import com.draberen.feedbackhelper.utils.MultipartRequest;
import com.draberen.feedbackhelper.utils.ReportJsonBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题报告sender，使用volley
 */
public class ReportSender {
    String logTag = "BugReportReportSender";
    private String reportUrl = "https://report-server.example/v2/api/report";
    private String logUrl = "https://report-server.example/v2/api/log?tid=";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the ReportSender, and that thread must have one; retryCount carries over between
     * reports handled by this instance.
     */
    Handler messageHandler = new Handler() {
        private int retryCount =1 ;
        @Override
        public void handleMessage(Message msg) {
            ComplainReport notesBugReport;
            switch (msg.what) {
                case 1:
                    callback.onResult(UploadStatus.Result.SUCCESSFUL);
                    retryCount = 1;
                    break;
                // With retryCount starting at 1, failures at counts 1, 2 and 3 each resend and
                // increment. The fourth failure reports FAILED and resets the count to 0, which
                // the increment below turns back into 1 for the next report.
                case -1:
                    //尝试重发3次，第四次失败后返回上层
                    if(retryCount<=3) {
                        notesBugReport = (ComplainReport) msg.obj;
                        send(notesBugReport);
                    } else {
                        callback.onResult(UploadStatus.Result.FAILED);
                        retryCount=0;
                    }
                    retryCount++;
                    break;
            }
        }
    };
    private int userType;
    /**
     * Both queues are created lazily by the first ReportSender and reused by every later instance.
     */
    public static RequestQueue jsonQueue;
    public static RequestQueue fileQueue;
    Context context;
    private UploadStatus callback;
    private String deviceId;

    public ReportSender(ReliableUploader reliableUploader, UploadStatus callback) {
        //UploadStatus主要是回调处理
        //reliableUploader用于获取Context
        context = reliableUploader.getBaseContext();
        this.deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        if (jsonQueue == null) {
            //新建一个请求队列
            jsonQueue = Volley.newRequestQueue(context);
        }
        if (fileQueue == null){
            //支持文件上传的请求队列，且使用自定义构造器 MultipartHurlStack
            fileQueue = Volley.newRequestQueue(context, new MultipartHurlStack());
        }
        this.callback = callback;
    }



    /**
     * This is the entry point for the first send and for every resend; a JSONException while
     * building the body counts as a failure and takes the same retry path.
     */
    public void send(ComplainReport report) {
        try {
            //构造请求去发送
            sendJsonRequest(jsonQueue,reportUrl, report);
        } catch (JSONException e) {
            //以result的形式返回FAILED
            dispatchResult(-1,report);
        }
    }
    /**
     * phase1 结构化数据请求
     * @param reportUrl 请求地址
     * @param report json的数据参数
     */
    private void sendJsonRequest(RequestQueue queue, String reportUrl, final ComplainReport report) throws JSONException {
        // The body is built before anything is queued, so a build failure throws straight back to
        // send.
        final JSONObject jsonRequest = ReportJsonBuilder.build(context,report);
        JsonObjectRequest structDataRequest = new JsonObjectRequest(Request.Method.POST, reportUrl, jsonRequest, new Response.Listener<org.json.JSONObject>() {
            //Response.Listener<org.json.JSONObject>是自定义回调成功之后的数据实体 然后解析这个数据
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try {
                    Log.i(logTag, "Struct Data response");
                    //返回值是tid
                    int tid = parseUploadId(report, jsonResponse);
                    String fileUrl = logUrl + tid;
                    //日志文件使用文件上传队列
                    sendFileRequest(fileQueue,fileUrl,report);
                } catch (JSONException e) {
                    //失败返回
                    dispatchResult(-1,report);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dispatchResult(-1,report);
            }
        }) {
            // X-usertype carries userType as a decimal string, and X-product carries the device's
            // Build.MODEL.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("content-type", "application/json");
                headers.put("X-deviceid", deviceId);
                headers.put("X-product", Build.MODEL);
                headers.put("X-usertype", String.valueOf(userType));
                return headers;
            }
        };
        structDataRequest.setTag("obj");
        queue.add(structDataRequest);
        queue.start();
    }

    /**
     * Uses deviceModel as a cache. A null value, or any value without "UploadID:", means data.tid
     * is read from the response and stored as "UploadID:<tid>". A value like "UploadID:42" yields
     * 42 from the second colon-separated piece, without reading the response. A missing data or
     * tid key throws JSONException to the caller.
     */
    private int parseUploadId(ComplainReport report, JSONObject jsonResponse)  throws JSONException{
        int tid;
        if (report.getDeviceModel()  == null) {
            tid = jsonResponse.getJSONObject("data").getInt("tid");
            report.setDeviceModel("UploadID:"+tid);
        }else if (report.getDeviceModel()
                .contains("UploadID:")) {
            tid = Integer.parseInt(report.getDeviceModel().split(":")[1]);
        }else {
            tid = jsonResponse.getJSONObject("data").getInt("tid");
            report.setDeviceModel("UploadID:"+tid);
        }
        return tid;
    }

    /**
     * 日志文件请求
     * @param url 日志文件请求带上tid这个参数
     */
    private void sendFileRequest(RequestQueue queue, final String url,final ComplainReport report) {
        String fileName = report.getFileName();
        Map<String, File> paramsFile = new HashMap<>();
        // The log file goes in the part named Log-File, with its path taken from the report as it
        // is.
        paramsFile.put("Log-File", new File(fileName));
        MultipartRequest fileRequest = buildFileRequest(url, paramsFile, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String l) {
                        Log.i(logTag, "File response");
                        dispatchResult(1,report);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A null error dispatches nothing, so no retry and no result follow for
                        // that attempt.
                        if(volleyError!=null) {
                            if (volleyError.networkResponse != null) {
                                // Logs the server's error body, decoded with the platform default
                                // charset, before the retry path runs.
                                Log.i(logTag, " error " + new String(volleyError.networkResponse.data));
                            }
                            dispatchResult(-1,report);
                        }
                    }
                }, null);
        queue.add(fileRequest);
    }

    /**
     * 构造上传文件的多部分PUT请求，url或listener为空时返回null
     */
    private MultipartRequest buildFileRequest(final String uploadUrl, final Map<String, File> fileParams, final Map<String, String> stringParams,
                                              final Response.Listener<String> listener, final Response.ErrorListener errorListener, Object obj) {
        // Returns null when either the URL or the success listener is null; sendFileRequest always
        // passes both.
        if (uploadUrl != null && listener != null) {
                MultipartRequest request = new MultipartRequest(Request.Method.PUT, uploadUrl, listener, errorListener) {
                @Override
                public Map<String, File> getFiles() {
                    return fileParams;
                }

                @Override
                public Map<String, String> getTexts() {
                    // stringParams can be null, as sendFileRequest passes it, which means no text
                    // parts are supplied.
                    return stringParams;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("X-deviceid", deviceId);
                    headers.put("X-product", Build.MODEL);
                    headers.put("X-usertype", String.valueOf(userType));
                    return headers;
                }
            };

            return request;
        }
        return null;
    }

    /**
     * what is 1 for success and -1 for failure, matching the cases in messageHandler. Posting
     * through the handler keeps all result handling and retryCount updates on the handler's
     * thread.
     */
    private void dispatchResult(int result, ComplainReport report){
        Message message = new Message();
        message.what = result;
        message.obj = report;
        messageHandler.sendMessage(message);
    }

}
