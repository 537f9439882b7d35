/*
 * Holds the immutable result of one OAID lookup: the id, a request id, a tracking-limit flag, how
 * long it took, a timestamp, a retry count and a version code. It converts to and from JSON and to
 * a string map. fromJson and toJson use the same keys, so the text from toString can be parsed
 * back with fromJson. A field stays null when its key is absent; it never gets a default.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAID信息
 */
public final class DeviceIdResult {

    /**
     * OAID.
     */
    public final String id;

    /**
     * 请求ID
     */
    public final String requestId;

    /**
     * 是否限制追踪
     */
    public final Boolean trackLimited;

    /**
     * OAID获取时长
     */
    public final Long takeMs;

    /**
     * 获取时间
     */
    public final Long time;

    /**
     * 当次获取OAID操作重试的次数
     */
    public final Integer queryTimes;

    /**
     *  华为厂商，手机华为服务版本号
     */
    public final Long hwIdVersionCode;

    /**
     * Package-private, so code outside this package gets instances only through fromJson.
     */
    DeviceIdResult(String id, String requestId, Boolean trackLimited, Long
            takeMs, Long time, Integer queryTimes, Long hwIdVersionCode) {
        this.id = id;
        this.requestId = requestId;
        this.trackLimited = trackLimited;
        this.takeMs = takeMs;
        this.time = time;
        this.queryTimes = queryTimes;
        this.hwIdVersionCode = hwIdVersionCode;
    }

    /**
     * Returns null for null or empty input, and also when the text does not parse as a JSON
     * object.
     */
    public static DeviceIdResult fromJson(String jsonStr) {
        //判空
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The null fallback keeps an absent id or req_id as null instead of an empty string.
            String id = jsonObject.optString("id", null);
            String requestId = jsonObject.optString("req_id", null);
            // has is checked first so that a missing key gives null, not false or 0. A key that is
            // present but holds a non-numeric value gets the -1 fallback; for example
            // "take_ms":"abc" yields takeMs = -1.
            Boolean trackLimited = jsonObject.has("is_track_limited") ?
                    jsonObject.optBoolean("is_track_limited") : null;
            Long takeMs = jsonObject.has("take_ms") ?
                    jsonObject.optLong("take_ms", -1) : null;
            Long time = jsonObject.has("time") ?
                    jsonObject.optLong("time", -1) : null;
            Integer queryTimes = jsonObject.has("query_times") ?
                    jsonObject.optInt("query_times", -1) : null;
            Long hwIdVersionCode = jsonObject.has("hw_id_version_code") ?
                    jsonObject.optLong("hw_id_version_code", -1) : null;
            return new DeviceIdResult(id, requestId, trackLimited, takeMs,
                    time, queryTimes, hwIdVersionCode);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a flat string map under the same keys as the JSON form, through
     * OaidManager.putIfNotNull.
     */
    Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        OaidManager.putIfNotNull(map, "id", id);
        OaidManager.putIfNotNull(map, "req_id", requestId);
        OaidManager.putIfNotNull(map, "is_track_limited", String.valueOf(trackLimited));
        OaidManager.putIfNotNull(map, "take_ms", String.valueOf(takeMs));
        OaidManager.putIfNotNull(map, "time", String.valueOf(time));
        OaidManager.putIfNotNull(map, "query_times", String.valueOf(queryTimes));
        OaidManager.putIfNotNull(map, "hw_id_version_code", String.valueOf(hwIdVersionCode));
        return map;
    }

    /**
     * Writes each field under the key that fromJson reads back, through OaidManager.putJsonSafely.
     */
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        OaidManager.putJsonSafely(jsonObject, "id", id);
        OaidManager.putJsonSafely(jsonObject, "req_id", requestId);
        OaidManager.putJsonSafely(jsonObject, "is_track_limited", trackLimited);
        OaidManager.putJsonSafely(jsonObject, "take_ms", takeMs);
        OaidManager.putJsonSafely(jsonObject, "time", time);
        OaidManager.putJsonSafely(jsonObject, "query_times", queryTimes);
        OaidManager.putJsonSafely(jsonObject, "hw_id_version_code", hwIdVersionCode);
        return jsonObject;
    }

    @Override
    public String toString() {
        // The string form is the JSON text, which is why it can be fed back into fromJson.
        return toJson().toString();
    }

}
