package com.elravo.sdk.common.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.StringUtils;
import com.elravo.common.ThreadManager;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads ad images; downloaded images are kept in a cache folder, one file per URL.
 */
public class SdkImgLoader {

    /**
     * Holder idiom: the instance is created on first getInstance, and class loading keeps that
     * thread-safe.
     */
    private static final class SingletonHolder {
        private static final SdkImgLoader INSTANCE = new SdkImgLoader();
    }

    public static SdkImgLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Downloads the image into the cache and decodes it on a worker; the listener hears it on the
     * main thread, with success false and a null bitmap when it could not be had.
     */
    public void decodeNetImage(final String url, final SimpleImageDecodeListener listener) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // downloadImage returns null on success, so the cached file is decoded only then;
                // on any failure result stays null.
                final Bitmap result = downloadImage(url) == null ? decodeLocalImage(getLocalPathFromUri(url), null) : null;
                ThreadManager.post(2, new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageDecoded(url, result != null, result);
                    }
                });
            }
        });
    }

    /**
     * The name is the URL's hash in hex plus "_" plus its length, e.g. hash 0x1f3a on a 42-char
     * URL gives "1f3a_42". Equal URLs always map to the same file.
     */
    private static File getCacheFile(String url) {
        File dir = new File(AdEngine.getApplicationContext().getCacheDir(), "sdk_img");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * The cached file of a downloaded URL, or null when it is not cached.
     */
    public static String getLocalPathFromUri(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File file = getCacheFile(url);
        return file.exists() ? file.getPath() : null;
    }

    /**
     * Downloads the URL into the cache on the calling thread; returns null on success, else why it
     * failed.
     */
    public String downloadImage(String url) {
        if (StringUtils.isEmpty(url)) {
            return "empty url";
        }
        if (getLocalPathFromUri(url) != null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Any status but 200 fails, redirects included; nothing is written for them.
            if (code != HttpURLConnection.HTTP_OK) {
                return "http " + code;
            }
            File file = getCacheFile(url);
            // The body goes to a temp file first and is renamed at the end, so a cut-off download
            // never shows up as a cached image.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING overwrites a temp file left by an earlier failed attempt.
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The temp file stays behind when the rename fails; the next download overwrites it.
            return tmp.renameTo(file) ? null : "cache write failed";
        } catch (IOException e) {
            RunLog.w("SdkImgLoader", "download " + url + " failed: " + e);
            return String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null path gives null without touching BitmapFactory; decodeFile also gives null for a file
     * it cannot decode.
     */
    public Bitmap decodeLocalImage(String path, BitmapFactory.Options options) {
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }
}
