package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.util.Pair;

import com.elravo.adn.huichuan.view.splash.SplashAd;
import com.elravo.common.ThreadManager;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a splash ad's images into the image cache before the ad is shown.
 */
public class PreloadUtil {

    /**
     * Downloads the image and, when there is one, the cover image on a worker thread, then calls
     * back once with the failed downloads as (url, reason).
     */
    public static void preloadImages(final SplashAd splashAd, Context context, final ResultCallback<List<Pair<String, String>>> callback) {
        // Runs on a worker thread, so the callback also fires off the main thread. Callers
        // touching views must post to it, e.g. via UiThreadHelper.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                List<String> urls = new ArrayList<>();
                urls.add(splashAd.getImageUrl());
                if (splashAd.hasCoverImage()) {
                    urls.add(splashAd.getCoverImageUrl());
                }
                List<Pair<String, String>> failedUrls = new ArrayList<>();
                // Downloads run one after another on the same worker, so the callback waits for
                // the slowest total.
                for (String url : urls) {
                    String error = SdkImgLoader.getInstance().downloadImage(url);
                    // A null result is treated as success; any other text is recorded with its URL
                    // as the failure reason.
                    if (error != null) {
                        failedUrls.add(new Pair<>(url, error));
                    }
                }
                // success is true only when every download succeeded, and the list is then empty.
                callback.onResult(failedUrls.isEmpty(), failedUrls);
            }
        });
    }
}
