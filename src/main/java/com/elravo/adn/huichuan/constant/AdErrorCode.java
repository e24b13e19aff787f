package com.elravo.adn.huichuan.constant;

import android.util.Pair;

import java.util.List;

/**
 * Errors of an HC load; the message names the failed downloads attached to it.
 */
public enum AdErrorCode {
    AD_IMAGE_DOWNLOAD_ERROR(10001, "ad image download error");

    private final int code;
    private final String message;
    /**
     * Enum constants are single shared instances, so this list is shared by every load using the
     * constant; the last call to setFailedUrls wins.
     */
    private List<Pair<String, String>> failedUrls;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setFailedUrls(List<Pair<String, String>> failedUrls) {
        this.failedUrls = failedUrls;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // With no failures the bare message is returned; otherwise the list's string form is
        // appended after a space.
        return failedUrls == null ? message : message + " " + failedUrls;
    }
}
