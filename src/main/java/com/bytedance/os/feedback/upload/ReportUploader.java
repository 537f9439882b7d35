/*
 * Uploads one ComplainReport to the feedback service in stages and lets another thread poll for
 * the outcome. upload runs doUpload on the shared ThreadPool. uploadReport first obtains a report
 * id, unless the report's category already holds one, and then uploads images, video, wav audio
 * and logs as multipart requests, each stage running only if the earlier ones succeeded. It
 * finally confirms through FeedbackUploader when a config provider is set. Progress is shared
 * through tid and result, which waitResult polls every 100 ms, and reset clears both so the
 * instance can be reused.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.os.feedback.upload.ReportUploadTask.UploadResult;
import com.bytedance.os.feedback.upload.utils.ComplainReport;
import com.bytedance.os.feedback.upload.utils.FeedbackLog;
import com.bytedance.os.feedback.upload.utils.FeedbackUploader;
import com.bytedance.os.feedback.upload.utils.ThreadPool;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ReportUploader
{
    private static final String TAG;
    /**
     * null while uploading; the background thread sets it to SUCCESSFUL or FAILED and waitResult
     * reads it.
     */
    public UploadResult result;
    IRetrofitService service;
    /**
     * 0 means the id is still pending, -1 means the upload failed, and any other value is the
     * report id parsed from the category.
     */
    private int tid;
    /**
     * Poll counter shared by both waiting phases of waitResult; it is not reset when the id
     * arrives, so the second phase's limit also counts the first phase's polls.
     */
    int waitCount;
    Context context;

    static
    {
        TAG = "O0000Oo0";
    }
    
    public ReportUploader(Context context)
    {
        result = null;
        tid = 0;
        waitCount = 0;
        this.context = context;
        // The service is created with 60 as its second argument; doUpload rebuilds it through the
        // one-argument createApi only if this left it null.
        service = FeedbackApi.createApi(FeedbackApi.getBaseUrl(), 60);
    }
    
    /**
     * Call between uses of the same instance, because waitResult treats tid 0 and a null result as
     * still pending and stale values would end the wait at once.
     */
    public void reset()
    {
        tid = 0;
        result = null;
        waitCount = 0;
    }
    
    public void upload(final ComplainReport report)
    {
        ThreadPool.getInstance().execute(() -> doUpload(report));
    }
    
    /**
     * Any exception escaping uploadReport, such as a NumberFormatException when the category is
     * not a number, marks the upload FAILED with tid -1 so waitResult stops waiting.
     */
    private void doUpload(final ComplainReport report)
    {

        try
        {
            if (service == null)
                service = FeedbackApi.createApi(FeedbackApi.getBaseUrl());
            uploadReport(service, report);
        }
        catch (Exception e)
        {
            result = UploadResult.FAILED;
            tid = -1;
        }
    }
    
    private void uploadReport(IRetrofitService service,final ComplainReport report) throws  JsonParseException
    {

        // The JSON is built even when the category already holds an id and the create request is
        // skipped.
        JsonObject json = ReportJsonBuilder.build(context, report);
        // A null category means no report exists on the server yet. The JSON is posted and
        // data.report_id from a code 0 response is stored back into the category. Any other code,
        // an empty body or an exception sets FAILED and tid -1 and leaves the category null, so no
        // files are sent.
        if (report.getCategory() == null) {
            try {
                final Response<JsonObject> response = service.uploadReport(FeedbackApi.getAuthToken(), "application/json", json).execute();
                JsonObject jsonObject = response.body();
                if (jsonObject != null && !jsonObject.toString().isEmpty() && jsonObject.size() != 0) {
                    FeedbackLog.debug("response", jsonObject.toString());
                    if (jsonObject.get("code").getAsInt() == 0) {
                        final JsonObject d = jsonObject.get("data").getAsJsonObject();
                        report.setCategory(d.get("report_id").getAsString());
                    } else {
                        result = UploadResult.FAILED;
                        tid = -1;
                    }
                } else {
                    result = UploadResult.FAILED;
                    tid = -1;
                }
            } catch (Exception e) {
                FeedbackLog.error("report_failed", "" + e.getMessage());
                result = UploadResult.FAILED;
                tid = -1;
            }
        }
        String objId =report.getCategory();

        if (objId != null ) {
            // Setting tid to the numeric id releases the first waiting loop in waitResult; for
            // example, a report_id of "4711" gives tid 4711.
            tid = Integer.parseInt(objId);
            FeedbackLog.debug("upload_files", "start tid " + tid);
            // Each later stage runs only while every earlier one succeeded; a failing stage skips
            // the rest and the upload ends with FAILED.
            boolean isUploadSuccess = true;
            // 上传图片
            List<String> images = report.getTagList();
            // Images come from getTagList and are sent together under the key image; an empty list
            // sends nothing.
            if (images.size() > 0) {
                final Response<JsonObject> uploadResult = uploadParts(service, objId, 0, "image", images);
                if (isUploadSuccess(uploadResult, "image")) {
                    saveUploadedUrls(uploadResult, report, "image");
                } else
                    isUploadSuccess = false;
            }
            // 上传视频
            if (isUploadSuccess) {
                List<String> videos = null;
                String videoPath = report.getExtraData();
                FeedbackLog.debug("video_path", videoPath);
                if (TextUtils.isEmpty(videoPath)) {
                    videos = Collections.emptyList();
                } else {
                    // The video is a single path held in extra data; an empty value skips the
                    // video stage.
                    videos = Arrays.asList(videoPath);
                }
                if (videos.size() > 0) {
                    final Response<JsonObject> uploadResult = uploadParts(service, objId, 0, "video", videos);
                    if (isUploadSuccess(uploadResult, "video")) {
                        saveUploadedUrls(uploadResult, report, "video");
                    } else
                        isUploadSuccess = false;
                }
            }
            // 上传音频
            if (isUploadSuccess) {
                List<String> audios = null;
                //这儿是文件夹，不是文件
                String originPath = report.getRom();
                FeedbackLog.debug(TAG, "originPath: " + originPath);
                if (TextUtils.isEmpty(originPath)) {
                    audios = Collections.emptyList();
                } else {
                    audios = Arrays.asList(originPath);
                }
                List<String> listFilePath = new ArrayList<String>();
                for (String path : audios) {
                    FeedbackLog.debug(TAG, "path: " + path);
                    File file = new File(path);
                    // listFiles returns null when the path is not a readable directory, and that
                    // entry is skipped; only paths ending in wav are collected, so a folder
                    // without them skips the audio stage.
                    File[] tempList = file.listFiles();
                    if (tempList == null)
                        continue;
                    for (File f : tempList) {
                        FeedbackLog.debug(TAG, "file path: " + f.getAbsolutePath());
                        if (f.getAbsolutePath().trim().endsWith("wav")) {
                            FeedbackLog.debug(TAG, "audiopath: " + f.getAbsolutePath());
                            listFilePath.add(f.getAbsolutePath());
                        }
                    }
                }
                if (listFilePath.size() > 0) {
                    final Response<JsonObject> uploadResult = uploadParts(service, objId, 0, "audio", listFilePath);
                    if (isUploadSuccess(uploadResult, "audio")) {
                        saveUploadedUrls(uploadResult, report, "audio");
                    } else
                        isUploadSuccess = false;
                }
            }
            // 上传日志
            if (isUploadSuccess) {
                List<String> logs = null;
                String logPath = report.getLogPath();
                if (TextUtils.isEmpty(logPath)) {
                    logs = Collections.emptyList();
                } else {
                    logs = Arrays.asList(logPath);
                }
                // Unlike the other stages, the logs request is sent even when the log path is
                // empty, with an empty file list, so its response still decides success.
                final Response<JsonObject> uploadResult = uploadParts(service, objId, 0, "logs", logs);
                if (isUploadSuccess(uploadResult, "logs")) {
                    saveUploadedUrls(uploadResult, report, "logs");
                } else
                    isUploadSuccess = false;
            }
            // 通知后台数据上传完毕
            if (isUploadSuccess) {
                // Without a config provider the upload counts as SUCCESSFUL once the files are in;
                // with one, FeedbackUploader.sendReport must also return true.
                if (FeedbackSettings.configProvider != null) {
                    boolean isOk = FeedbackUploader.sendReport(report);
                    if (isOk) {
                        FeedbackLog.debug("report_upload", "success");
                        result = UploadResult.SUCCESSFUL;
                    } else {
                        result = UploadResult.FAILED;
                    }
                } else {
                    result = UploadResult.SUCCESSFUL;
                }
            } else {
                result = UploadResult.FAILED;
            }
        }
    }
    
    /**
     * Sends the files as one multipart body for the given id, index and key. It returns null when
     * building or executing the request throws; isUploadSuccess then returns false because reading
     * the body of null throws inside its try.
     */
    public Response<JsonObject> uploadParts(IRetrofitService retrofitService,String objId,int index,final String key,final List<String> files)
    {
        Response<JsonObject> result = null;
        try {
            FeedbackLog.debug(key + "_size", files.size());
            MultipartBody body = FeedbackApi.buildReportBody(Integer.parseInt(objId), index, key, files);
            result = retrofitService.uploadFile2(FeedbackApi.getAuthToken(), body).execute();
        } catch (Exception e) {
            FeedbackLog.debug(TAG,  e.getMessage());
        }
        return result;
    }
    
    /**
     * True only for a non-null body whose code is 0; a response with no body logs the HTTP status
     * and error body and returns false.
     */
    public boolean isUploadSuccess(Response<JsonObject> response,String postfix)
    {
        ResponseBody errorBody = null;
        try {
            JsonObject f = response.body();
            errorBody = response.errorBody();
            if (f != null) {
                if (f.isJsonObject() && f.get("code").getAsInt() == 0) {
                    FeedbackLog.debug(postfix + "_upload", f.toString());
                    FeedbackLog.debug(postfix + "_upload_result", "success");
                    return true;
                } else {
                    FeedbackLog.debug(postfix + "_upload", f.toString());
                    FeedbackLog.debug(postfix + "_upload_result", "failed");
                    return false;
                }
            } else {
                FeedbackLog.debug(postfix + "_upload", "uploadResult is null " + response.code());
                FeedbackLog.debug(postfix + "_errorbody", "" + errorBody.string());
                return false;
            }
        } catch (Exception e) {
            try {
                if (errorBody != null) {
                    FeedbackLog.debug(postfix + "_errorbody_exception", "" + errorBody.string());
                }
                FeedbackLog.debug(postfix + "_exception", "" + e.getMessage());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * Copies data.file_urls, as its JSON array text, into the report field chosen by postfix:
     * image goes to the screenshot path, video to the network type, logs to the attachment path
     * and audio to the IP address. An empty array leaves the report unchanged, and any exception
     * is printed and ignored.
     */
    public void saveUploadedUrls(Response<JsonObject> response,final ComplainReport report, String postfix)
    {
        try {
            JsonObject f = response.body();
            if (f != null) {
                if (f.isJsonObject()) {
                    FeedbackLog.debug(TAG, "result: " + f.toString());
                    JsonArray urls = f.getAsJsonObject("data").getAsJsonArray("file_urls");
                    FeedbackLog.debug(TAG, "urls: " + urls.toString());
                    if (urls != null && urls.size() > 0) {
                        // 保存上传成功的URL地址列表
                        if  (postfix == "image") {
                            report.setScreenshotPath(urls.toString());
                        }
                        else if  (postfix == "video") {
                            report.setNetworkType(urls.toString());
                        }
                        else if  (postfix == "logs") {
                            report.setAttachmentPath(urls.toString());
                        }
                        else if  (postfix == "audio") {
                            report.setIpAddress(urls.toString());
                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sleeps the calling thread in 100 ms steps. Phase one waits up to 100 polls, about 10 s, for
     * tid to leave 0. Phase two polls result until waitCount reaches 600; for example, if the id
     * arrived after 30 polls, at most 570 more follow, about 60 s overall, before TIMEOUT is
     * returned.
     */
    public UploadResult waitResult()
    {
        UploadResult outcome = UploadResult.FAILED;
        
        try
        {
            // wait until the report id has been assigned or the report failed
            while (tid == 0)
            {
                waitCount++;
                Thread.sleep(100L);
                if (waitCount == 100)
                {
                    outcome = UploadResult.FAILED;
                    waitCount = 0;
                    break;
                }

                if (tid == -1)
                {
                    outcome = UploadResult.FAILED;
                    break;
                }
            }

            FeedbackLog.debug("report_tid", tid);
            int currentTid = tid;

            // Only a real id leads to phase two; a tid still 0 after the limit, or -1, returns the
            // initial FAILED.
            if (currentTid != -1 && currentTid != 0)
            {
                if (result == null)
                {
                    // wait for the file uploads to finish
                    while (result == null)
                    {
                        waitCount++;
                        Thread.sleep(100L);
                        if (result != null)
                        {
                            FeedbackLog.debug("report_result", "result not null");
                            outcome = result;
                            waitCount = 0;
                            break;
                        }
                        if (waitCount >= 600)
                        {
                            outcome = UploadResult.TIMEOUT;
                            waitCount = 0;
                            break;
                        }
                    }
                }
                else
                {
                    // result may already be set when the id is seen, for example when every stage
                    // finished between two polls.
                    outcome = result;
                }
            }
            
            FeedbackLog.debug("report_result", "mResult:" + outcome.toString());
            return outcome;
        }
        catch (InterruptedException e)
        {
            // An interrupt while sleeping ends the wait with FAILED.
            FeedbackLog.debug("report_result", "" + e.getMessage());
            return UploadResult.FAILED;
        }
    }
}
