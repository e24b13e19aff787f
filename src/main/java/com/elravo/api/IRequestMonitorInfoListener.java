package com.elravo.api;

import org.json.JSONArray;

/**
 * Hears one monitor-info request: the monitored ads, or an error.
 */
public interface IRequestMonitorInfoListener {

    /**
     * Each request ends in one of onSuccess or onError.
     */
    void onSuccess(JSONArray adArray);

    void onError();
}
