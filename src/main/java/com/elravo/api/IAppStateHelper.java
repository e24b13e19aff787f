package com.elravo.api;

/**
 * The host's view of whether the app is in the background.
 */
public interface IAppStateHelper {

    /**
     * True while the app is in the background.
     */
    boolean isAppSateBg();

    void registerAppStateListener(IAppStateListener listener);
}
