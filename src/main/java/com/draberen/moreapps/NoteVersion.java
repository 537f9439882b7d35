/*
 * Parses a version description from a JSON object into a small holder whose version code and
 * update URL are read by callers, presumably to compare against the installed build and to find
 * where to fetch it.
 */
package com.draberen.moreapps;

import android.content.Context;

import org.json.JSONObject;

public class NoteVersion {
    private String versionName;
    private int versionCode;
    private String updateUrl;

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    /**
     * Returns null for a Java null or JSON null. Missing keys do not fail: optString gives an
     * empty string and optInt gives 0, so an absent "version_code" reads as version 0.
     */
    public static NoteVersion fromJson(Context context, JSONObject json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        NoteVersion o = new NoteVersion();
        o.versionName = json.optString("version_name");
        o.versionCode = json.optInt("version_code");
        o.updateUrl = json.optString("url");
        return o;
    }

    @Override
    public String toString() {
        return "NoteVersion [name=" + this.versionName + ", code=" + this.versionCode + ", updateUrl=" + this.updateUrl
                + "]";
    }
}
