package com.elravo.api;

import android.content.Context;

import java.util.Map;

/**
 * The host's debug settings for the SDK.
 */
public interface INoahConfig {

    /**
     * Extra query parameters for HC API requests while debugging.
     */
    Map<String, String> getHCDebugApiQueryParams(Context context);
}
