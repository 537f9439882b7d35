/*
 * Sends a ComplainReport to the feedback server as a URL-encoded form over a blocking Retrofit
 * call, and returns true only when the JSON reply has err_code 0. sendReport first builds the form
 * with buildFormBody, then creates a new service on every call through createService, which takes
 * its base URL from getBaseUrl and its client from createHttpClient. The form reads identifiers
 * from FeedbackSettings.configProvider and media URLs that the report stores as JSON array
 * strings. It also reads device details from Build, Locale and the context held by
 * FeedbackUploaderHolder.
 */
package com.bytedance.os.feedback.upload.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.os.feedback.upload.FeedbackSettings;
import com.bytedance.os.feedback.upload.FeedbackUploaderHolder;
import com.bytedance.os.feedback.upload.IRetrofitService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackUploader {

    public final static String TAG = "O00000o0";

    /**
     * Formats create_time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getBaseUrl() {
        String baseUrl = "";
        // A non-empty URL from the config provider wins. Otherwise the domestic URL is used when
        // region equals configuredRegion, and the overseas URL in every other case.
        if (FeedbackSettings.configProvider != null
                && !TextUtils.isEmpty(FeedbackSettings.configProvider.getBaseUrl())) {
            baseUrl = FeedbackSettings.configProvider.getBaseUrl(); // get from config provider
        } else {
            baseUrl = FeedbackSettings.region.equals(FeedbackSettings.configuredRegion)
                    ? FeedbackSettings.domesticUrl : FeedbackSettings.overseaUrl;
        }

        return baseUrl;
    }

    public static IRetrofitService createService() {
        String baseUrl = getBaseUrl();
        // Retrofit requires a valid HTTP base URL ending with a slash, so whatever getBaseUrl
        // returns must meet that or build() throws.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        IRetrofitService service = retrofit.create(IRetrofitService.class);

        return service;
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Limiting the client to HTTP/1.1 stops HTTP/2 from being negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        // With 60-second connect and read timeouts, a stalled request can block the caller for
        // about a minute in each phase.
        builder.connectTimeout(Duration.ofSeconds(60L));
        builder.readTimeout(Duration.ofSeconds(60L));

        return builder.build();
    }

    public static boolean sendReport(ComplainReport report) {
        boolean result = false;
        // The form is built outside the try block, so errors while building it, such as JSON parse
        // or number format failures, propagate out of sendReport rather than returning false.
        FormBody formBody = buildFormBody(report);
        IRetrofitService service = createService();
        try {
            // execute() runs synchronously and blocks the calling thread until a response arrives
            // or a timeout expires.
            Response<JsonObject> response =
                    service.sendToFeedback("application/x-www-form-urlencoded", formBody).execute();
            FeedbackLog.debug("response header:", response.headers().toString());
            // Retrofit gives a null body for non-2xx responses, so those paths log the HTTP code
            // and message and return false.
            JsonObject jo = response.body();

            if (jo == null || jo.toString().isEmpty()) {
                FeedbackLog.debug("error response", response.code() + " "
                        + response.message());
            } else {
                FeedbackLog.debug("response", jo.toString());

                // A body with no err_code gives false.
                if (jo.has("err_code") && jo.get("err_code").getAsInt() == 0) {
                    result = true;
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, so network failures and timeouts return false.
            FeedbackLog.debug(TAG, e.getMessage());
        }
        return result;
    }

    private static FormBody buildFormBody(ComplainReport report) {
        // buildFormBody requires configProvider to be set, because it is dereferenced here without
        // a null check.
        String did = FeedbackSettings.configProvider.getDeviceId();
        String iid = FeedbackSettings.configProvider.getInstallId();
        String aid = FeedbackSettings.configProvider.getAid();
        String app_name = FeedbackSettings.configProvider.getAppName();
        String appkey = FeedbackSettings.configProvider.getAppKey();
        String channel = FeedbackSettings.configProvider.getChannel();
        String content = report.getContent();

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // OkHttp's FormBody.Builder.add does not accept null values, so every provider field and
        // report field added to the form must be non-null.
        bodyBuilder.add("aid", aid);
        bodyBuilder.add("device_id", did);
        bodyBuilder.add("iid", iid);
        // app_name is added again later with the package name, so the form carries two app_name
        // fields: the provider's value first and the package name second.
        bodyBuilder.add("app_name", app_name);
        bodyBuilder.add("appkey", appkey);
        bodyBuilder.add("channel", channel);
        bodyBuilder.add("content", content);
        FeedbackLog.debug(TAG, "content: " + content);

        //get image info
        List<String> images = report.getImagePaths();
        // Image paths and uploaded URLs are paired by index, and the count is the smaller of the
        // two lists. For example, 3 paths and 2 URLs send 2 entries, each using the size of the
        // matching path.
        if (images.size() > 0) {
            String array = report.getImageUrls();
            JsonParser parser = new JsonParser();
            // getImageUrls must hold a JSON array string, otherwise parsing throws.
            JsonArray imageArray = parser.parse(array).getAsJsonArray();
            if (imageArray != null && imageArray.size() > 0) {
                int imageCnt = imageArray.size() > images.size() ? images.size() : imageArray.size();
                JsonArray picarray = new JsonArray();
                for (int index = 0; index < imageCnt; ++index) {
                    String imageSize = DeviceInfoUtils.getImageSize(images.get(index));
                    // getImageSize is expected to return "width,height". Any other shape makes the
                    // split or parseInt throw.
                    int width = Integer.parseInt(imageSize.split(",")[0]);
                    int height = Integer.parseInt(imageSize.split(",")[1]);
                    JsonObject picInfo = new JsonObject();
                    picInfo.addProperty("image_width", width);
                    picInfo.addProperty("image_height", height);
                    picInfo.addProperty("image_uri", imageArray.get(index).getAsString());
                    picarray.add(picInfo);
                }

                // multi_image and image_list are added only when at least one URL was parsed.
                bodyBuilder.add("multi_image", "1");
                bodyBuilder.add("image_list", picarray.toString());
                FeedbackLog.debug(TAG, "picarray string: " + picarray.toString());
            } else {
                FeedbackLog.debug(TAG, "get picurls failed");
            }
        }

        //get video info
        if (!TextUtils.isEmpty(report.getVideoUrls())) {
            JsonParser parser = new JsonParser();
            JsonArray videoArray = parser.parse(report.getVideoUrls()).getAsJsonArray();
            // video_list is sent whenever the video URL string is non-empty. It contains only the
            // first URL, or is "[]" when the array is empty.
            JsonArray videoObject = new JsonArray();
            if (videoArray != null && videoArray.size() > 0) {
                JsonObject videoInfo = new JsonObject();
                videoInfo.addProperty("video_play_url", videoArray.get(0).getAsString());
                videoObject.add(videoInfo);
            }
            bodyBuilder.add("video_list", videoObject.toString());
        }

        //get audio info
        if (!TextUtils.isEmpty(report.getAudioUrls())) {
            JsonParser parser = new JsonParser();
            JsonArray audioUrlsArray = parser.parse(report.getAudioUrls()).getAsJsonArray();
            if (audioUrlsArray != null && audioUrlsArray.size() > 0) {
                // Only the first audio URL is sent, and the same holds for log_url below.
                bodyBuilder.add("audio_url", audioUrlsArray.get(0).getAsString());
            }
        }

        //get log info
        if (!TextUtils.isEmpty(report.getLogUrls())) {
            JsonParser parser = new JsonParser();
            JsonArray logArray = parser.parse(report.getLogUrls()).getAsJsonArray();
            if (logArray != null && logArray.size() > 0) {
                bodyBuilder.add("log_url", logArray.get(0).getAsString());
            }
        }

        bodyBuilder.add("contact", report.getContact());
        String app_version = DeviceInfoUtils.getAppVersion(FeedbackUploaderHolder.getInstance().getContext());
        bodyBuilder.add("app_name", FeedbackUploaderHolder.getInstance().getContext().getPackageName());
        bodyBuilder.add("app_version", app_version);

        JsonObject propertyObject = new JsonObject();
        if (FeedbackSettings.language != null) {
            propertyObject.addProperty("uid", FeedbackSettings.language);
        }
        propertyObject.addProperty("feedback_type", report.getFeedbackType());
        propertyObject.addProperty("label", report.getLabel());
        // The report's date must be non-null, because it is formatted here with dateFormat.
        propertyObject.addProperty("create_time", dateFormat.format(report.getDate()));
        propertyObject.addProperty("displayname",
                AppPackageUtils.getAppLabel(FeedbackUploaderHolder.getInstance().getContext(), report.getPackageName()));
        propertyObject.addProperty("package_name", report.getPackageName());
        propertyObject.addProperty("package_version",
                AppPackageUtils.getVersionName(FeedbackUploaderHolder.getInstance().getContext(), report.getPackageName()));
        propertyObject.addProperty("board", android.os.Build.BOARD);
        propertyObject.addProperty("brand", android.os.Build.BRAND);
        ActivityManager mActivityManager =
                (ActivityManager) FeedbackUploaderHolder.getInstance().getContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
        long[] mem = MemoryInfoUtils.getMemoryInfo(
                FeedbackUploaderHolder.getInstance().getContext().getApplicationContext());
        if (mActivityManager != null) {
            // total_mem takes element 0 of the memory array, and is added only when the activity
            // manager service is available.
            propertyObject.addProperty("total_mem", DeviceInfoUtils.formatSize(mem[0]));
        }
        propertyObject.addProperty("cpuAbi", Build.CPU_ABI);
        propertyObject.addProperty("buildtypee", Build.TYPE);
        propertyObject.addProperty("sdk_int", Build.VERSION.SDK_INT);

        JsonObject customObject = new JsonObject();
        customObject.addProperty("product", Build.PRODUCT);
        customObject.addProperty("model", Build.MODEL);
        String sp = report.getSwVersion();
        customObject.addProperty("sw_version", sp);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        customObject.addProperty("language", language);
        customObject.addProperty("country", country);
        bodyBuilder.add("sys_region", country);
        bodyBuilder.add("language", language);

        // Product, model, software version, language and country are nested under
        // custom_field_info. Language and country are also sent as the top-level sys_region and
        // language fields.
        propertyObject.add("custom_field_info", customObject);

        //add property information
        bodyBuilder.add("extra_persistent_params", propertyObject.toString());

        return bodyBuilder.build();
    }
}
