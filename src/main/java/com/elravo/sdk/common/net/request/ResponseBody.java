package com.elravo.sdk.common.net.request;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The response's stream; the client closes it once the callback returns.
 */
public class ResponseBody implements Closeable {

    private final InputStream stream;

    ResponseBody(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8 whatever charset the response names. It
     * consumes the stream, so byteStream() afterwards has nothing left.
     */
    public String string() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    public InputStream byteStream() {
        return stream;
    }
}
