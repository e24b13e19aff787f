package com.elravo.api.delegate;

/**
 * The host hears a native video ad's start, pause, resume and end.
 */
public interface IVideoLifeCallback {

    void onVideoStart();

    void onVideoPause();

    /**
     * Each callback reports one change of the video's play state.
     */
    void onVideoResume();

    void onVideoEnd();
}
