/*
 * Creates the Retrofit client for the feedback server and assembles the multipart body that
 * carries a report's files. createApi puts an OkHttp client, with one timeout for connect, read
 * and write, under a Gson-converting IRetrofitService. getAuthToken supplies the token the upload
 * calls send, read from the config stored in FeedbackSettings. buildReportBody packs a report id,
 * part index and type together with the files into one form.
 */
package com.bytedance.os.feedback.upload;

import com.bytedance.os.feedback.upload.utils.FeedbackUploader;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the feedback service and the multipart bodies of report files.
 */
class FeedbackApi {
    static String getBaseUrl() {
        return FeedbackUploader.getBaseUrl();
    }

    static IRetrofitService createApi(String baseUrl) {
        // Default of 30 seconds, applied separately to each of the three timeouts.
        return createApi(baseUrl, 30);
    }

    static IRetrofitService createApi(String baseUrl, int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // Square Retrofit rejects a base URL whose path does not end in '/', so a configured URL
        // with a path must end with one.
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(IRetrofitService.class);
    }

    static String getAuthToken() {
        FeedbackConfig c = FeedbackSettings.configProvider;
        // Gives an empty string, never null, when no config was set or it has no token, so the
        // header always gets a string.
        return c == null || c.getAuthToken() == null ? "" : c.getAuthToken();
    }

    /** Report id, part index, part type and each existing file as a "file" part. */
    static MultipartBody buildReportBody(int tid, int index, String type, List<String> files) {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("tid", String.valueOf(tid))
                .addFormDataPart("index", String.valueOf(index))
                .addFormDataPart("type", type);
        for (String path : files) {
            File f = new File(path);
            // Paths that are missing or name a folder are skipped silently; an empty or fully
            // skipped list yields a body with only the three text fields.
            if (f.isFile()) {
                b.addFormDataPart("file", f.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f));
            }
        }
        return b.build();
    }
}
