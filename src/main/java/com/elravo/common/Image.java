package com.elravo.common;

/**
 * An ad image by its URL.
 */
public class Image {

    private final String mUrl;

    /**
     * The url is stored as given, null included.
     */
    public Image(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
