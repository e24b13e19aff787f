package com.elravo.sdk.service;

/**
 * The extended-resource plugin's service.
 */
public interface ExtResService {

    /**
     * Starts the plugin's service; what it sets up depends on the implementation.
     */
    void init();
}
