package com.elravo.remote;

import com.elravo.api.SdkLoadPluginInput;

/**
 * The SDK's plugin class loader.
 */
public interface ISdkClassLoader {

    Class<?> loadClass(String className);

    void loadPlugin(SdkLoadPluginInput input);

    interface ILoadPluginCallBack {
        void onLoadFinish(boolean isSuccess);
    }
}
