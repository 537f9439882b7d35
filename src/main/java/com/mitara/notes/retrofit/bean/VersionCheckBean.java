/*
 * Read-only data holder: it has no setters and no constructor arguments, so it only carries values
 * filled in elsewhere.
 */
package com.mitara.notes.retrofit.bean;

/** The sensitive-word list's version file: its version, the list's md5 and where to download it. */
public class VersionCheckBean {
    private int version;
    private String md5;
    private String uri;

    public int getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getUri() {
        return uri;
    }
}
