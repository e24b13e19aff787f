package com.elravo.sdk.common.net.request;

import com.elravo.common.ThreadManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection on the SDK's worker pool.
 */
public class HttpClient {

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    public static class Call {

        private final HttpRequest request;

        Call(HttpRequest request) {
            this.request = request;
        }

        /**
         * Runs the request off the caller's thread and calls back exactly once: onResponse for any
         * HTTP status, onFailure when no response arrives.
         */
        public void enqueue(final ResponseCallback callback) {
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            });
        }

        private void execute(ResponseCallback callback) {
            HttpURLConnection connection = null;
            HttpResponse response;
            try {
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                // Timeouts are cast to int and must fit in one; 0, the builder's default, means no
                // timeout for HttpURLConnection.
                connection.setConnectTimeout((int) request.connectTimeout);
                connection.setReadTimeout((int) request.readTimeout);
                // Headers go on before anything connects; once the request is sent
                // HttpURLConnection rejects new properties.
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Set after the caller's headers, so it replaces any Content-Type header given
                    // there.
                    connection.setRequestProperty("Content-Type", String.valueOf(request.body.contentType));
                    // Writing the body sends the request, so method and doOutput must already be
                    // set.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.content);
                    }
                }
                int code = connection.getResponseCode();
                // For 4xx and 5xx the body is on the error stream, which may be null. An empty
                // stream then stands in, so body() is never null.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response = new HttpResponse(code, new ResponseBody(in != null ? in : new ByteArrayInputStream(new byte[0])));
            } catch (Exception e) {
                if (connection != null) {
                    connection.disconnect();
                }
                callback.onFailure(request, new RequestError(e));
                return;
            }
            // A response exists here, so the connection is not null. Close and disconnect run even
            // when onResponse throws.
            try {
                callback.onResponse(response);
            } finally {
                try {
                    response.body().close();
                } catch (IOException ignored) {
                }
                connection.disconnect();
            }
        }
    }
}
