package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.SdkConfig;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.remote.ShellAdContext;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.ad.AdLifecycleRegistry;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.service.MemoryMonitorService;
import com.elravo.sdk.service.PluginDownloader;
import com.elravo.sdk.service.ServiceBootstrap;

/**
 * The SDK's ad context, one per process. A later init replaces the app and the host's settings
 * and keeps the server config and its listeners; the services start once.
 */
public class AdEngine extends ShellAdContext {

    /**
     * Static so the static getters work for every caller; each init overwrites them.
     */
    private static Application sApplication;
    private static GlobalConfig sGlobalConfig;
    /**
     * Set before initServices runs, so only the first init starts the services.
     */
    private static boolean sServicesStarted;

    /**
     * Created once with the singleton, so server values and listeners survive a later init.
     */
    private final ServerConfig mServerConfig = new ServerConfig();
    private IAdCommonParamProvider mParamProvider;

    private static final class SingletonHolder {
        private static final AdEngine INSTANCE = new AdEngine();
    }

    private AdEngine() {
    }

    public static AdEngine init(Application application, SdkConfig sdkConfig, GlobalConfig globalConfig, IAdCommonParamProvider paramProvider) {
        sApplication = application;
        sGlobalConfig = globalConfig;
        AdEngine engine = SingletonHolder.INSTANCE;
        // The host's settings are written into the kept ServerConfig, replacing those of an
        // earlier init.
        engine.mServerConfig.setOaid(sdkConfig.getOaid()).setEncryptRequest(sdkConfig.getEncryptRequest());
        engine.mParamProvider = paramProvider;
        // Published before the services start, so code they run can reach the context through
        // AdContextHolder.
        AdContextHolder.setAdContext(engine);
        if (!sServicesStarted) {
            sServicesStarted = true;
            ServiceBootstrap.initServices();
        }
        // Unlike the services, these three run on every init.
        PluginDownloader.getInstance().scheduleDownload();
        MemoryMonitorService.getInstance().start();
        AdLifecycleRegistry.getInstance().start(application);
        return engine;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static GlobalConfig getGlobalConfig() {
        return sGlobalConfig;
    }

    public static Object getAppCommonParam(String method) {
        // Throws NullPointerException before the first init, when no provider is set.
        return SingletonHolder.INSTANCE.mParamProvider.getAppCommonParam(method);
    }

    public ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public IAdCommonParamProvider getParamProvider() {
        return mParamProvider;
    }

    public String getCommonParamByKey(String key) {
        return mParamProvider.getCommonParams().get(key);
    }

    private static final ISdkClassLoader sSdkClassLoader = new SdkPluginLoader();

    public static ISdkClassLoader getSdkClassLoader() {
        return sSdkClassLoader;
    }
}
