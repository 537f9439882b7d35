/*
 * Sends text for an online check and rewrites every reply into one flat JSON shape. checkOnline
 * trims the message, returns an empty Observable for blank input, wraps the text as a JSON content
 * field and posts it through the service. The single instance's client carries an interceptor that
 * reads the raw reply and replaces its body with enable, pass, version and message fields, so the
 * Gson-converted result always sees that shape.
 */
package com.mitara.notes.retrofit;

import android.text.TextUtils;

import com.mitara.notes.retrofit.bean.OnLineCheckResult;
import com.mitara.notes.retrofit.services.SensitiveOnLineService;
import com.mitara.notes.utils.NoteTextUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class OnLineCheckManager extends RetrofitManager {
    private OnLineCheckManager() {
        super("https://yun.example/", false, new FormatStringToJsonInterceptor());
    }

    public static OnLineCheckManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<OnLineCheckResult> checkOnline(String msg) {
        if (msg == null) {
            return Observable.empty();
        }
        if (TextUtils.isEmpty(msg.trim())) {
            return Observable.empty();
        }
        msg = msg.trim();
        SensitiveOnLineService onLineService = create(SensitiveOnLineService.class);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // quote() escapes the content so it stays a valid JSON string
        String tmpJson = String.format(Locale.ENGLISH, "{\"content\":%s}", JSONObject.quote(msg));
        RequestBody body = RequestBody.create(mediaType, tmpJson);
        return onLineService.checkOnline(body);
    }

    private static class SingletonHolder {
        private static final OnLineCheckManager INSTANCE = new OnLineCheckManager();
    }

    private static class FormatStringToJsonInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // If there is no body, or the reply has no data object, these defaults stand: enable
            // and pass are true, version is -1 and message is {}.
            Response response = chain.proceed(chain.request());
            ResponseBody body = response.body();
            String jsonStr = String.format(Locale.ENGLISH, "{\"enable\":%b,\"pass\":%b,\"version\": %d, \"message\": \"%s\"}",
                    true, true, -1, "{}");
            // get Response's body
            String strBody;
            if (body == null) {
                strBody = jsonStr;
            } else {
                // string() consumes the body stream, so a new body is built below instead of
                // reusing this one.
                strBody = body.string();
            }
            String escapedBody = NoteTextUtils.escapeJsonString(strBody);
            final String TAG_DATA = "data";
            int versionCode = -1;
            try {
                JSONObject dataJson = new JSONObject(strBody).getJSONObject(TAG_DATA);
                if (dataJson.has("version")) {
                    versionCode = dataJson.getInt("version");
                }
                // The escaped raw reply becomes the message. enable is false only when the reply
                // contains the fixed marker text, and pass is true only when it contains the exact
                // status object. Any change in spacing or key order therefore changes these flags.
                jsonStr = String.format(Locale.ENGLISH,
                        "{\"enable\":%b,\"pass\":%b,\"version\": %d, \"message\": \"%s\"}",
                        !strBody.contains("{\"2231\":\"分享功能不可用\"}"),  // 2231 refers to 分享功能不可用 if enable is false
                        strBody.contains("{\"status\":\"pass\"}"),
                        versionCode, escapedBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MediaType mediaType;
            if (body == null) {
                mediaType = MediaType.parse("application/json; charset=utf-8");
            } else {
                mediaType = body.contentType();
            }
            body = ResponseBody.create(mediaType, jsonStr);
            return response.newBuilder().body(body).build();
        }
    }
}
