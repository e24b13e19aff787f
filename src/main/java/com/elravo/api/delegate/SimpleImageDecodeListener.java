package com.elravo.api.delegate;

import android.graphics.Bitmap;

/**
 * Hears a decoded image: success tells whether the bitmap could be decoded.
 */
public interface SimpleImageDecodeListener {

    /**
     * Use bitmap only when success is true.
     */
    void onImageDecoded(String url, boolean success, Bitmap bitmap);
}
