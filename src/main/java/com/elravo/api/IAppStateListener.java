package com.elravo.api;

public interface IAppStateListener {

    /**
     * True when the app comes to the foreground, false when it leaves it.
     */
    void onForegroundStateChanged(boolean isForeground);
}
