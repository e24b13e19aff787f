package com.meltezo.adv2.loader.api;

import com.meltezo.adv2.loader.convert.BaseResponse;
import com.meltezo.base.sdk.util.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * desription 配置服务器的客户端；地址取自设置 adv2.config.url
 */
public class ApiSdkLoaderAd {

    private static final class InstanceHolder {
        private static final ApiSdkLoaderAd instance = new ApiSdkLoaderAd();
    }

    public static ApiSdkLoaderAd getInstance() {
        return InstanceHolder.instance;
    }

    public Observable<BaseResponse> getConfig() {
        // The URL comes from a system property. When it is unset, new URL("") throws and the error
        // reaches onError. Gson returns null for an empty body, which fromCallable also turns into
        // an error. The io scheduler keeps the blocking read off the caller's thread.
        return Observable.fromCallable(() -> GsonUtils.gson().fromJson(get(System.getProperty("adv2.config.url", "")), BaseResponse.class))
                .subscribeOn(Schedulers.io());
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each get 10 s; a timeout throws and surfaces as onError.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws for HTTP status 400 and above, so those arrive as failures rather
        // than responses.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
