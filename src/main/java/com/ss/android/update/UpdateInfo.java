/*
 * Plain data holder for one update: download sources, checksum, version and release notes, and
 * flags for how the download and install behave.
 */
package com.ss.android.update;

import java.util.List;

/**
 * Fields of the update info the host configures (see UpdateManager2).
 */
public class UpdateInfo {
    public boolean silent;
    public boolean installAfterDownload;
    public boolean hasPatch;
    public boolean wifiOnly;
    public int versionCode;
    public List<String> mirrorUrls;
    public String downloadUrl;
    public String versionName;
    public String releaseNote;
    public String md5;
    public String packageName;
}
