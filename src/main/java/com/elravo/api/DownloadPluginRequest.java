package com.elravo.api;

import android.content.Context;

import com.elravo.api.delegate.IHttpConnectDelegate;
import com.elravo.sdk.common.net.request.HttpRequest;

/**
 * One plugin download and install; sdkCallBack receives the result as a success flag, a code and a
 * message.
 */
public class DownloadPluginRequest {
    public Context context;
    public String downloadUrl;
    public String pluginMd5;
    public String pluginName;
    /** Comma-separated paths under the app's files dir, deleted once the plugin is installed. */
    public String cleanPaths;
    public boolean needUpdateConfig;
    public HttpRequest delegateRequest;
    public IHttpConnectDelegate delegateConnect;
    public ISdkCallBack sdkCallBack;

    public interface ISdkCallBack {
        void onStatDownload(boolean isSuccess, int code, String message);
    }
}
