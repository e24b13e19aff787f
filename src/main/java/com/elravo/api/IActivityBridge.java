package com.elravo.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * The SDK's side of a shell activity: the activity hands over its creation and destruction.
 */
public interface IActivityBridge {

    /**
     * Called from the shell's onCreate after super.onCreate.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy();
}
