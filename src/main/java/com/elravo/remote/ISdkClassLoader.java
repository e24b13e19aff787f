package com.elravo.remote;

import android.content.Context;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.SdkLoadPluginInput;

/**
 * The SDK's plugin loader: downloads and installs plugins and loads their classes.
 */
public interface ISdkClassLoader {

    Class<?> loadClass(String className) throws ClassNotFoundException;

    /**
     * Success or failure is reported through input.pluginLoadNotify.
     */
    void loadPlugin(SdkLoadPluginInput input);

    boolean supportDynamic();

    void onClose(Context context, boolean closed);

    /**
     * The request also carries cleanPaths, which are deleted after install.
     */
    void downloadInstallPlugin(Context context, DownloadPluginRequest request);

    interface ILoadPluginCallBack {
        void onLoadFinish(boolean isSuccess);
    }
}
