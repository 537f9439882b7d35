/*
 * Turns JSON responses into app objects: an upload result with optional error and data parts, a
 * list of attachment files that still need uploading, and an ordered list of note content items.
 * parseUploadResult and parseNeedUploadFiles return null on malformed JSON, while
 * parseNoteContents returns whatever items it built before an error. Note content keys are numeric
 * indices that sortedIntKeys puts in numeric order. Attachment paths are checked by isInsideFolder
 * against the attachment folder before they are returned.
 */
package com.mitara.notes.share.webpage;

import android.text.TextUtils;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NoteRange;
import unnamed.NoteRangeSet;
import unnamed.PicDragItem;
import unnamed.NotesStorage;

public class WebpageJsonParser {
    public static WebpageUploadResult parseUploadResult(String response) {
        // Empty or null input yields null rather than an empty result.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        WebpageUploadResult result = new WebpageUploadResult();
        try {
            JSONObject json = new JSONObject(response);
            result.setResultCode(json.getInt("code"));

            // code, errInfo and data must all be present; if one is missing, getJSONObject or
            // getInt throws and the method returns null.
            JSONObject errInfoJson = json.getJSONObject("errInfo");
            JSONArray errNames = errInfoJson.names();
            if (errNames != null && errNames.length() > 0) {
                WebpageUploadResult.UploadErrorInfo errorInfo = new WebpageUploadResult.UploadErrorInfo();
                Iterator<String> it = errInfoJson.keys();
                // Only the first key of errInfo is kept: the key becomes the error code and its
                // value the message.
                if (it.hasNext()) {
                    String code = it.next();
                    errorInfo.setCode(code);
                    errorInfo.setMessage(errInfoJson.getString(code));
                }
                result.setError(errorInfo);
            }

            JSONObject dataJson = json.getJSONObject("data");
            JSONArray names = dataJson.names();
            if (names != null && names.length() > 0) {
                WebpageUploadResult.Data data = new WebpageUploadResult.Data();
                // url, is_share and id are required; content and title are read only when present
                // and not JSON null, and the two opt fields become null when absent.
                data.setUrl(dataJson.getString("url"));
                data.setType(dataJson.getInt("is_share"));
                data.setShortUrl(dataJson.getString("id"));
                if (!dataJson.isNull("content")) {
                    data.setPageId(dataJson.getString("content"));
                }
                if (!dataJson.isNull("title")) {
                    data.setTitle(dataJson.getString("title"));
                }
                data.setWeiboContent(dataJson.optString("weibo_content", null));
                data.setLongUrl(dataJson.optString("long_url", null));
                result.setData(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Converts each entry to an int, sorts numerically and turns the values back into strings, so
     * names 10, 2, 1 come out as 1, 2, 10 rather than the string order 1, 10, 2; entries that are
     * not integers are dropped.
     */
    private static ArrayList<String> sortedIntKeys(JSONArray jsonArray) {
        int len = jsonArray.length();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> ints = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                ints.add(jsonArray.getInt(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(ints);
        for (Integer i : ints) {
            keys.add(String.valueOf(i));
        }
        return keys;
    }

    private static boolean isInsideFolder(String folderPath, String relativePath) {
        try {
            // Canonical paths resolve .. segments and symlinks, so a relative path like ../x
            // resolves outside the folder and is rejected.
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(folderPath, relativePath).getCanonicalPath();
            // The trailing separator stops a sibling such as attach2 from matching a base named
            // attach by prefix; the folder itself also fails this test.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Any error while resolving the paths is treated as outside the folder.
            return false;
        }
    }

    public static ArrayList<String> parseNeedUploadFiles(String response) {
        ArrayList<String> filteredFiles = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(response);
            JSONObject filesInfo = root.getJSONObject("data");
            Iterator<String> keys = filesInfo.keys();
            while (keys.hasNext()) {
                String filePath = keys.next();
                // Each data key is a path relative to the attachment folder, and only entries with
                // status 0 are collected.
                int status = filesInfo.getInt(filePath);
                if (status == 0) {
                    if (!isInsideFolder(NotesStorage.ATTACH_FOLDER.getAbsolutePath(), filePath)) {
                        continue;
                    }
                    // The returned path joins the folder with the raw relative path, not with the
                    // canonical path checked above.
                    filteredFiles.add(NotesStorage.ATTACH_FOLDER.getAbsolutePath() + '/' + filePath);
                    DebugLog.logDebug("filterNeedUploadFiles:  Key: " +
                            NotesStorage.ATTACH_FOLDER.getAbsolutePath() + '/' + filePath + " value:" + status);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing data object gives null, which differs from the empty
            // list returned when nothing needs uploading.
            return null;
        }
        return filteredFiles;
    }

    public static ArrayList<PicDragItem> parseNoteContents(String jsonString) {
        ArrayList<PicDragItem> results = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray names = json.names();
            if (names == null || names.length() == 0) {
                // An object with no keys gives an empty list.
                return results;
            }
            // Items are built in numeric key order, so the list follows the index sequence.
            ArrayList<String> sortedNames = sortedIntKeys(names);
            int count = sortedNames.size();
            for (int i = 0; i < count; i++) {
                String name = sortedNames.get(i);
                JSONObject item= json.getJSONObject(name);
                PicDragItem spa = new PicDragItem();
                int type = item.getInt("type");
                NotesPicDragHelper.Type spaType = NotesPicDragHelper.Type.valueOf(type);
                spa.setType(spaType);
                if (spaType != NotesPicDragHelper.Type.IMAGE) {
                    // For non-image items the offset comes from length; for images it is the
                    // length of the path string.
                    spa.setOffset(item.getInt("length"));
                    if (item.has("bold")) {
                        JSONArray boldArray = item.getJSONArray("bold");
                        // The ranges are attached only when the bold array yields at least one.
                        NoteRangeSet rangeSet = new NoteRangeSet(boldArray);
                        ArrayList<NoteRange> ranges = rangeSet.getRanges();
                        if (!ranges.isEmpty()) {
                            spa.setRanges(ranges);
                        }
                    }
                    if (item.has("alignment")) {
                        // The alignment value is stored through setIndex.
                        spa.setIndex(item.getInt("alignment"));
                    }
                    // A missing ck reads as 0, so only an explicit 1 marks the item as checked.
                    spa.setChecked(item.optInt("ck") == 1);
                } else {
                    // An image item's content holds its file path.
                    String filePath = item.getString("content");
                    spa.setOffset(filePath.length());
                    spa.setPath(filePath);
                }
                results.add(spa);
                DebugLog.logDebug("JsonUtilParser " + name + "    " + type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logDebug("JsonUtils" + e.getLocalizedMessage());
        }
        // A JSONException part way through stops the loop, so the returned list holds only the
        // items before the failing one.
        return results;
    }
}
