package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.VideoAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * What the SDK asks of a native ADN for one of its ads: its views, its video and its clicks.
 */
public interface NativeAdInterface {

    /**
     * Each method takes the adapter of the ad it acts on, as made by the ADN's base.
     */
    View getMediaView(AdAdapter adapter);

    View getMediaViewPost(AdAdapter adapter);

    View getAdChoicesView(AdAdapter adapter);

    View getAdIconView(AdAdapter adapter);

    View getBannerVoucherView(AdAdapter adapter);

    View getShakeView(AdAdapter adapter);

    View getSlideView(AdAdapter adapter);

    /**
     * The only method that takes a VideoAdapter; the rest accept any AdAdapter.
     */
    View getWinNoticeWarningView(VideoAdapter adapter);

    boolean play(AdAdapter adapter, View container);

    boolean calculateFriendlyObstructions(AdAdapter adapter, View container);

    void registerViewForInteractionPost(AdAdapter adapter, ViewGroup container, List<View> clickableViews, List<View> creativeViews, List<View> mediaViews);

    void setNativeAdToAdIconView(AdAdapter adapter, View adIconView);

    void setNativeAdToChoiceView(AdAdapter adapter, View choiceView);

    void setNativeAdToMediaView(AdAdapter adapter, View mediaView);

    /**
     * VideoAdapter can also hold a video-life callback in its own field.
     */
    void setVideoLifeCallback(AdAdapter adapter, IVideoLifeCallback callback);

    void unregister(AdAdapter adapter);

    void pauseIfNeed(AdAdapter adapter, View container, boolean isPause);

    void destroyMediaView(AdAdapter adapter, View mediaView);

    void destroyAdIconView(AdAdapter adapter, View view);

    void autoPlay(AdAdapter adapter, View container);

    void pause(AdAdapter adapter, View container);

    void replay(AdAdapter adapter, View container);

    void setMute(AdAdapter adapter, View container, boolean mute);

    void customClick(AdAdapter adapter);

    void customImpression(AdAdapter adapter);

    void onShowFromSdk(AdAdapter adapter);

    void notifyNativeAd(AdAdapter adapter, JSONObject jsonObject);
}
