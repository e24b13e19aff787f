package com.elravo.sdk.service;

import com.elravo.adn.extend.ShakeParams;

public interface ShakeCallback {

    /**
     * Receives the acceleration and tilt angle of the shake that triggered it.
     */
    void onShake(ShakeParams params);
}
