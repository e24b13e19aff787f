package com.elravo.sdk.common.net.request;

public class RequestBody {

    final MediaType contentType;
    final byte[] content;

    private RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * The array is kept as passed, not copied, so changing it before sending changes what is sent.
     */
    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(contentType, content);
    }
}
