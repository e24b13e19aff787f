package com.elravo.sdk.business.adn.adapter;

import com.elravo.api.MediaViewInfo;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

/**
 * The adapter of a native ad, which may hold a video: its media view and the host's video-life
 * callback.
 */
public class VideoAdapter extends AdAdapter {

    /**
     * Both start null until set.
     */
    private MediaViewInfo mMediaViewInfo;
    private IVideoLifeCallback mVideoLifeCallback;

    public VideoAdapter(AdnProduct adnProduct, AdnInfo adnInfo, AdTask adTask, Object ad, AdExtras adExtras) {
        super(adnProduct, adnInfo, adTask, ad, adExtras);
    }

    public MediaViewInfo getMediaViewInfo() {
        return mMediaViewInfo;
    }

    public void setMediaViewInfo(MediaViewInfo mediaViewInfo) {
        mMediaViewInfo = mediaViewInfo;
    }

    public IVideoLifeCallback getVideoLifeCallback() {
        return mVideoLifeCallback;
    }

    /**
     * Replaces any earlier callback; null clears it.
     */
    public void setVideoLifeCallback(IVideoLifeCallback callback) {
        mVideoLifeCallback = callback;
    }
}
