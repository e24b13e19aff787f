package com.elravo.sdk.common.net.request;

/**
 * code is the raw HTTP status, 4xx and 5xx included; only a failed exchange goes to onFailure.
 */
public class HttpResponse {

    private final int code;
    private final ResponseBody body;

    HttpResponse(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }
}
