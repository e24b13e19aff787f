package com.elravo.sdk.ui.callback;

import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.Map;

/**
 * How the splash view reports its interactions to the ADN.
 */
public interface AdInteractCallback {

    Map<String, String> buildInteractParams();

    void onAdShow();

    void onAdClick();

    void onAdDismiss();

    AdnInfo getAdnInfo();
}
