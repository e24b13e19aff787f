package com.elravo.api;

/**
 * The download compliance facts of an app ad; callers read these fields by name.
 */
public class DownloadApkInfo {
    /**
     * All fields stay null until filled in.
     */
    public String versionName;
    public String permissionUrl;
    public String privacyAgreementUrl;
    public String functionDescUrl;
    public String authorName;
}
