/*
 * Fetches remote settings for the settings framework. request checks connectivity, then posts an
 * empty body through fetchSettingsJson. It accepts the reply only when its message is "success",
 * and then copies settings, vid_info and ctx_infos from the data object into a result marked
 * successful. Each earlier exit returns the unfilled result.
 */
package com.mitara.notes.init.settings;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.INetworkApi;
import com.mitara.notes.NotesApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RetrofitManager;
import unnamed.RequestService;
import unnamed.SettingsResult;
import unnamed.SettingsData;
import unnamed.StringRequestBody;

public class SettingsRequestService implements RequestService {
    /**
     * Any throwable from creating the service or executing the call is printed and becomes an
     * empty string, so request treats a failed call like an empty reply.
     */
    private String fetchSettingsJson(String host) {
        String content = "";
        try {
            content = RetrofitManager.createService(host, INetworkApi.class).postBody(10000, "", null, new StringRequestBody(""), null).execute().body();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return content;
    }

    public static boolean isSuccessResponse(JSONObject response) throws JSONException {
        // optString reads a missing message as an empty string, so only an exact "success" passes;
        // a null response gives false.
        return response != null && "success".equals(response.optString("message"));
    }

    @Override
    public SettingsResult request() {
        SettingsResult result = new SettingsResult();
        try {
            if (!NetworkUtils.isNetworkAvailable(NotesApplication.getAppContext())) {
                return result;
            }
            String settingsContent = fetchSettingsJson("https://settings.example/service/settings/v3/");
            if (StringUtils.isEmpty(settingsContent)) {
                return result;
            }
            JSONObject jsonObject = new JSONObject(settingsContent);
            if (!isSuccessResponse(jsonObject)) {
                return result;
            }
            result = new SettingsResult();
            JSONObject dataJson = jsonObject.optJSONObject("data");
            // A reply without a data object leaves dataJson null, so this line throws
            // NullPointerException. The catch below logs it, and the result is returned without
            // data.
            result.data = new SettingsData(dataJson.optJSONObject("settings"), null);
            result.vidInfo = dataJson.optJSONObject("vid_info");
            result.ctxInfo = dataJson.optString("ctx_infos");
            result.success = true;
            return result;
        } catch (JSONException | NullPointerException e) {
            com.draberen.libcommon.LogHelper.error("Cannot approach here" + e);
        } catch (Throwable e) {
            com.draberen.libcommon.LogHelper.error("Cannot approach here" + e);
        }
        return result;
    }
}
