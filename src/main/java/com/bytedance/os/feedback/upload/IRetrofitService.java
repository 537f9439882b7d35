/*
 * Declares the three POST endpoints for Square Retrofit: a JSON report registration sent with a
 * caller-supplied Content-Type, a multipart file upload that carries the Authorization token, and
 * a form post. Each returns a Call whose response Gson parses into a JsonObject.
 */
package com.bytedance.os.feedback.upload;

import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The feedback server's API: register a report, upload its files, send the final report form.
 */
public interface IRetrofitService {
    @POST("api/report")
    Call<JsonObject> uploadReport(@Header("Authorization") String token, @Header("Content-Type") String contentType,
                                  @Body JsonObject report);

    @POST("api/upload")
    Call<JsonObject> uploadFile2(@Header("Authorization") String token, @Body MultipartBody body);

    @POST("api/feedback")
    Call<JsonObject> sendToFeedback(@Header("Content-Type") String contentType, @Body FormBody form);
}
