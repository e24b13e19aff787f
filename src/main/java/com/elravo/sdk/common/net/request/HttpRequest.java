package com.elravo.sdk.common.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: a POST when it has a body, else a GET.
 */
public class HttpRequest {

    final String url;
    /**
     * Copied from the builder, so changes to the builder after build() do not reach this request.
     */
    final Map<String, String> headers;
    final RequestBody body;
    final long connectTimeout;
    final long readTimeout;

    private HttpRequest(RequestBuilder builder) {
        url = builder.url;
        headers = new LinkedHashMap<>(builder.headers);
        body = builder.body;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    public static class RequestBuilder {

        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private RequestBody body;
        private long connectTimeout;
        private long readTimeout;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The last of setBody and get() wins: get() after setBody drops the body and makes a GET.
         */
        public RequestBuilder setBody(RequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * Names are kept in insertion order; a repeated name keeps its first position with the
         * newest value.
         */
        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder get() {
            body = null;
            return this;
        }

        /**
         * Milliseconds. The value is later cast to int, so it must fit in one; 0 means no timeout.
         */
        public RequestBuilder connectTimeout(long millis) {
            connectTimeout = millis;
            return this;
        }

        public RequestBuilder readTimeout(long millis) {
            readTimeout = millis;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public String url() {
        return url;
    }
}
