package com.elravo.sdk.common.net.request;

/**
 * Holds the content type string as given; parse does no checking.
 */
public class MediaType {

    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        return new MediaType(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
