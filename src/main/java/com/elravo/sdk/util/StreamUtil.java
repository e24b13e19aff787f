package com.elravo.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * The given stream is closed even when reading fails.
     */
    public static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after all are read, so a multi-byte UTF-8 character split
            // across two buffers still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
