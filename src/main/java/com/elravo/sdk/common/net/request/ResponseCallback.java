package com.elravo.sdk.common.net.request;

/**
 * Both methods run on a pool thread, and exactly one of them runs per enqueue.
 */
public interface ResponseCallback {

    void onFailure(HttpRequest request, RequestError error);

    void onResponse(HttpResponse response);
}
