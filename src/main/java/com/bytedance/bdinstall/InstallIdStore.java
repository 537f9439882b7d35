/*
 * Declares how ids are loaded and saved per Context, keyed either by an int type or by an
 * InstallConfig, plus reading all stored records back as a JSON array.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import org.json.JSONArray;

public interface InstallIdStore {

    String loadId(Context context, int type);

    String saveId(Context context, int type, InstallConfig expectInfo);

    String fetchIdFor(Context context, InstallConfig expectInfo);

    JSONArray loadRecords(Context context);

    String loadIdWithOptions(Context context, int type, InstallConfig clearOptions);

    String loadIdFor(Context context, InstallConfig expectInfo);

    String[] loadIds(Context context, InstallConfig expectInfo);

    String saveIdFor(Context context, InstallConfig expectInfo);
}
