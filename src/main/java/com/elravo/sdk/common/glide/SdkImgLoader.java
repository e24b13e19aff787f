package com.elravo.sdk.common.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.common.ThreadManager;
import com.elravo.logger.util.RunLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads ad images.
 */
public class SdkImgLoader {

    private static final class SingletonHolder {
        private static final SdkImgLoader INSTANCE = new SdkImgLoader();
    }

    public static SdkImgLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Downloads and decodes the image on a worker; the listener hears it on the main thread, with
     * success false and a null bitmap when it could not be had.
     */
    public void decodeNetImage(final String url, final SimpleImageDecodeListener listener) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    RunLog.w("SdkImgLoader", "decode %s failed: %s", url, e);
                }
                final Bitmap result = bitmap;
                ThreadManager.post(2, new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageDecoded(url, result != null, result);
                    }
                });
            }
        });
    }
}
