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
}
