package com.elravo.api;

import com.elravo.api.delegate.ISdkTaskExecuter;
import com.elravo.remote.ISdkClassLoader;

/**
 * A request to the SDK class loader to load a plugin.
 */
public class SdkLoadPluginInput {

    public boolean async;
    public ISdkTaskExecuter executer;
    public String pluginName;
    /**
     * Told whether the plugin loaded.
     */
    public ISdkClassLoader.ILoadPluginCallBack pluginLoadNotify;
}
