// Stand-in for the SDK's stats and log servers (see the class comment).
package com.elravo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SDK's stats and log servers (app-lifecycle upload, auto-test log): an HTTP
 * server on 127.0.0.1 that records each POSTed body with its path and headers and answers 200.
 */
public class StatsSink {

    public static class Post {
        public final String path;
        public final String noahFrom;
        public final String body;

        Post(String path, String noahFrom, String body) {
            this.path = path;
            this.noahFrom = noahFrom;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Post> posts = new LinkedBlockingQueue<>();

    public StatsSink() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            posts.add(new Post(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("noah-from"),
                    new String(body.toByteArray(), StandardCharsets.UTF_8)));
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next recorded post, or null when none arrives within the time. */
    public Post next(long millis) throws InterruptedException {
        return posts.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
