package com.elravo.api;

/**
 * What the host hands the SDK at init besides its settings.
 */
public class GlobalConfig {

    private IAppStateHelper appStateHelper;

    public IAppStateHelper getAppStateHelper() {
        return appStateHelper;
    }

    public GlobalConfig setAppStateHelper(IAppStateHelper appStateHelper) {
        this.appStateHelper = appStateHelper;
        return this;
    }

    private INoahConfig noahConfig;

    public INoahConfig getNoahConfig() {
        return noahConfig;
    }

    public GlobalConfig setNoahConfig(INoahConfig noahConfig) {
        this.noahConfig = noahConfig;
        return this;
    }
}
