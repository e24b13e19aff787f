package com.elravo.api.delegate;

import android.graphics.Bitmap;

/**
 * Hears a decoded image: fromNet tells whether it was decoded from the network, not the cache.
 */
public interface SimpleImageDecodeListener {

    void onImageDecoded(String url, boolean fromNet, Bitmap bitmap);
}
