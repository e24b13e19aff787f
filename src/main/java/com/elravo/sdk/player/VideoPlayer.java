package com.elravo.sdk.player;

/**
 * A native ad's video player, as its ADN module drives it.
 */
public interface VideoPlayer {

    boolean playVideo();

    void pauseVideo();

    void replayVideo();

    void setMute(boolean mute);

    void release();
}
