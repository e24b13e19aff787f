package com.elravo.sdk.util;

import com.elravo.sdk.business.engine.AdTask;

/**
 * The SDK's config switches: on when the task's slot sets them to 1.
 */
public final class SdkSwitch {

    /**
     * Any value other than 1, including a missing key, reads as off.
     */
    public static boolean isEnabled(AdTask task, String key) {
        return task.getAdContext().getServerConfig().getInt(task.getSlotKey(), key, 0) == 1;
    }
}
