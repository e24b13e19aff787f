package com.elravo.api;

import com.elravo.api.delegate.IHttpConnectDelegate;

/**
 * What the host hands the SDK at init besides its settings.
 */
public class GlobalConfig {

    private IAppStateHelper appStateHelper;

    public IAppStateHelper getAppStateHelper() {
        return appStateHelper;
    }

    /**
     * The setters return this, so they can be chained.
     */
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

    private IHttpConnectDelegate httpConnector;
    private String forbidenDownloadPluginNames;

    /** The host asks for plugin downloads through its connector by handing one in. */
    public boolean useDelegateDownLoadPlugin() {
        // The connector's presence is the only signal; there is no separate flag.
        return httpConnector != null;
    }

    public IHttpConnectDelegate getHttpConnector() {
        return httpConnector;
    }

    public GlobalConfig setHttpConnector(IHttpConnectDelegate httpConnector) {
        this.httpConnector = httpConnector;
        return this;
    }

    /** Comma-separated names of plugins not to download. */
    public String getForbidenDownloadPluginNames() {
        return forbidenDownloadPluginNames;
    }

    /**
     * Stored as given and split on commas by the reader, so "a,b" names two plugins.
     */
    public GlobalConfig setForbidenDownloadPluginNames(String names) {
        this.forbidenDownloadPluginNames = names;
        return this;
    }
}
