/*
 * Bridges one ad network's raw native ad objects to the SDK's adapters. Per-adapter maps hold the
 * raw ads, video players, player trackers and image layouts. For each ad, buildExtras fills the
 * extras with template, touch, shake and media data, and the class routes view binding, video
 * control and lifecycle events through those maps. Server config, read per slot key, decides
 * muting, autoplay, shake and slide behaviour. Binding may be deferred onto a ThreadManager queue
 * when the request enables it; later shake, shown and clicked handling then uses the container and
 * shake view recorded during binding. A weakly held activity watcher forwards the host activity's
 * resume and destroy to overridable hooks until destroy unregisters it.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.api.AdError;
import com.elravo.api.AdRenderParam;
import com.elravo.api.BitmapOption;
import com.elravo.api.IDynamicRenderService;
import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.MediaViewInfo;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.StringUtils;
import com.elravo.common.Image;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdLifecycleRegistry;
import com.elravo.sdk.business.ad.AdInfoParam;
import com.elravo.sdk.business.ad.MediaViewHelper;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.VideoAdapter;
import com.elravo.sdk.business.adn.data.AdnDataListener;
import com.elravo.sdk.business.cache.AdCacheHelper;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.cache.AdEntityConverter;
import com.elravo.sdk.business.cache.AdEntityList;
import com.elravo.sdk.business.cache.AdStyleHelper;
import com.elravo.sdk.business.cache.SlideConfig;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.render.view.AdImageLayoutView;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.constant.ShakeAction;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.player.PlayerController;
import com.elravo.sdk.player.VideoPlayer;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.service.AdInfo;
import com.elravo.sdk.service.AdStructCallback;
import com.elravo.sdk.service.ExTouchAreaService;
import com.elravo.sdk.service.NoahNativeShakeView;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.service.ShakeCallback;
import com.elravo.sdk.service.ShakeRule;
import com.elravo.sdk.service.ShakeUtils;
import com.elravo.sdk.service.TouchParams;
import com.elravo.sdk.service.VideoPlayStats;
import com.elravo.sdk.ui.DefaultShakeView;
import com.elravo.sdk.util.AdStatsManager;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.sdk.util.RequestUtils;
import com.elravo.sdk.util.SdkSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply createAdCache and may override the empty hooks (registerViewForInteraction,
 * releaseAd, onResume, onHostDestroyed, createVideoInfo). They must also fill mAdMap and
 * mVideoPlayers, because the playback and collection methods here only read those maps.
 */
public abstract class NativeAdapter<T> extends AdnBase<T> implements NativeAdInterface {

    /**
     * Set by setVideoLifeCallback and cleared in destroy. The video notifications read the
     * callback from the adapter, not from this field.
     */
    protected IVideoLifeCallback mVideoLifeCallback;
    /**
     * Holds at most one live shake view per instance. createNoahShakeView recycles the previous
     * one before replacing it, and the shake callback and onAdapterShown act only on the current
     * one.
     */
    private NoahNativeShakeView mShakeView;
    /**
     * Single-ad fallback used by recycleRerankAd when an adapter has no mAdMap entry. destroy
     * passes it to releaseAd and then clears it.
     */
    protected T mAd;
    /**
     * This class sets it only to 1, in retryLoadAd when cached ads are served. buildExtras then
     * copies the value into each ad's extras.
     */
    protected int retryFlag;
    /**
     * Registered in the constructor and unregistered on the first destroy call. After that no
     * adapter of this instance gets onResume or onHostDestroyed.
     */
    private ActivityWatcher mActivityWatcher;
    /**
     * Raw network ad per adapter. notifyAdCollection skips adapters without an entry, and destroy
     * removes the entry.
     */
    protected final Map<AdAdapter, T> mAdMap = new HashMap<>();
    /**
     * Players are released and removed in both destroyMediaView and destroy. With no entry, play,
     * pause, replay and setMute do nothing.
     */
    protected final Map<AdAdapter, VideoPlayer> mVideoPlayers = new HashMap<>();
    /**
     * Trackers are reset at video start and end, and the adapter's tracker is dropped in destroy.
     */
    protected final Map<AdAdapter, PlayerController.Tracker> mPlayerControllers = new HashMap<>();
    /**
     * Only layouts built by the render service are stored here, so destroyMediaView can destroy
     * them.
     */
    protected Map<AdAdapter, INativeAdImageLayout> mImageLayouts = new HashMap<>();
    /**
     * Last container passed to registerViewForInteractionPost, shared by every adapter of this
     * instance. handleShake and onAdapterClicked use it and do nothing with it while it is null.
     */
    protected ViewGroup mContainer;
    /**
     * Current mute state. The constructor and setMute both force it to true while force_video_mute
     * is 1.
     */
    protected boolean mute;

    protected NativeAdapter(AdnInfo adnInfo, AdTask adTask) {
        super(adnInfo, adTask);
        // video_mute defaults to 1, so videos start muted unless config sets it otherwise. For
        // example, a value of 0 gives unmuted, unless the force check below applies.
        mute = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "video_mute", 1) == 1;

        if (isForceVideoMute()) {
            mute = true;
        }

        // The watcher keeps only weak references to this adapter and the activity, so the registry
        // alone does not keep either one alive.
        mActivityWatcher = new ActivityWatcher(this, this.getActivity());
        AdLifecycleRegistry.getInstance().register(mActivityWatcher);
    }

    @Override
    protected void onAdLoaded(List<T> adList) {
        // mLoadFailed is read after super has run, so a failure marked there stops the collection
        // notice.
        super.onAdLoaded(adList);
        if (!mLoadFailed) {
            notifyAdCollection(adList);
        }
    }

    @Override
    protected AdError validateAds(List<T> adList) {
        // With template rendering on, one ad whose create type matches a template is enough to
        // pass. An empty list, or a list with no match, reports a stat with the adn key and
        // placement id and returns TEMPLATE_ERROR. Without template rendering the ads are never
        // rejected here.
        if (isTemplateRender()) {
            for (T ad : adList) {
                int dynamicCreateType = getCreateType(ad);
                JSONObject template = findMatchTemplate(dynamicCreateType);
                if (template != null) {
                    return null;
                }
            }
            mAdTask.reportStat(102, new String[]{mAdnInfo.getAdnKey(), mAdnInfo.getPlacementId()});
            // The error constant is read as a static field through ReflectCall.
            return (AdError) ReflectCall.getStaticField("com.elravo.api.AdError", "TEMPLATE_ERROR", "Lcom/elravo/api/AdError;");
        }
        return null;
    }

    @Override
    public AdEntity<T> recycleRerankAd(AdAdapter adapter) {
        super.recycleRerankAd(adapter);
        // Prefers the adapter's own ad and falls back to mAd when the adapter has no entry.
        T ad = mAdMap.get(adapter);
        if (ad == null) {
            ad = mAd;
        }
        if (ad != null) {
            mAdTask.reportStat(93, new String[]{mAdnInfo.getAdnKey(), mAdnInfo.getPlacementId()});
            RunLog.i("Noah-Cache", "recycle rerank ad: " + mAdnInfo.getAdnId() + " " + mAdnInfo.getPlacementId());
            // The adapter is wrapped in an entity of kind 4 and cached under this placement id.
            // Null is returned when there is no ad or when the entity cannot be created.
            AdEntity<T> cacheAd = AdEntityConverter.createEntity(mAdTask, adapter, 4);
            if (cacheAd != null) {
                List<AdEntity<T>> shells = new ArrayList<>();
                shells.add(cacheAd);
                mAdEntityManager.cacheAdsByPid(mAdTask, shells);
                return cacheAd;
            }
        }
        return null;
    }

    @Override
    public void registerViewForInteractionPost(AdAdapter adapter, ViewGroup container, List<View> clickableViews, List<View> creativeViews, List<View> mediaViews) {
        // The container is recorded before any posting, so handleShake can use it even while the
        // deferred registration has not run yet.
        mContainer = container;
        // When the request enables posting, registration runs on ThreadManager queue 2 after the
        // configured delay; otherwise it runs inline on the caller's thread.
        if (enableRegisterViewPost(adapter)) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    registerViewForInteraction(adapter, container, clickableViews, creativeViews, mediaViews);
                }
            };
            ReflectCall.invokeStaticVoid(new Object[]{2, run, (long) getViewPostDelay(adapter)}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
        } else {
            registerViewForInteraction(adapter, container, clickableViews, creativeViews, mediaViews);
        }

        // The callback is attached only if a shake view already exists, from an earlier
        // getShakeView. A shake view created later gets no callback from this call.
        if (mShakeView != null) {
            mShakeView.setShakeCallBack(new ShakeCallback() {
                @Override
                public void onShake(ShakeParams params) {
                    RunLog.i("NativeAdn", "noah native on shake happen adnId: " + mAdnInfo.getAdnId());
                    handleShake(params, adapter);
                }
            });
        }
    }

    protected void handleShake(final ShakeParams params, final AdAdapter adapter) {
        // Without a recorded container there is nowhere to simulate the tap, so the shake is
        // dropped.
        if (mContainer == null) {
            return;
        }
        // Posting to the container's queue runs the lookup on the view's thread, after pending
        // work already queued there.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                AdInfoParam adParams = new AdInfoParam(adapter.getAdExtras());
                Point point = ShakeUtils.findShakePoint(adParams, mContainer);
                // When no point is found, no click is triggered. Otherwise a ShakeAction is stored
                // in the extras before triggerClick, then a touch is simulated at the found
                // coordinates.
                if (point != null) {
                    RunLog.i("NativeAdn", point.x + "<><><><><><>" + point.y + " " + adapter.getAdnInfo().getAdnId());
                    ShakeAction action = new ShakeAction(4);
                    action.setType(1);
                    adapter.getAdExtras().put(1151, action);
                    adapter.triggerClick(-1, 4);
                    ShakeUtils.simulateClick(point.x, point.y, adapter.getAdnInfo().getAdnId(), mContainer);
                }
            }
        });
    }

    @Override
    public View getMediaViewPost(AdAdapter adapter) {
        // In posted mode an empty FrameLayout is returned at once and filled later on queue 2, so
        // callers get a view before the media view exists.
        if (enableGetViewPost(adapter)) {
            final FrameLayout container = new FrameLayout(getContext());
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    containerParam.gravity = Gravity.CENTER;

                    boolean needPost = false;
                    View mediaView = getMediaView(adapter);
                    // The cover-image fallback is built only for a destroyed adapter. A live
                    // adapter whose getMediaView returns null leaves the container empty.
                    if (mediaView == null && adapter.isDestroyed()) {
                        needPost = true;
                        mediaView = createImageLayout(getContext(), adapter.getAdExtras().getCovers(), adapter);
                    }
                    if (mediaView != null) {
                        container.addView(mediaView, containerParam);

                        // needPost forces a bind of the freshly built image layout, even if the
                        // adapter was bound before; an existing media view is bound only once.
                        if (!adapter.isMediaBound() || needPost) {
                            MediaViewHelper.bindMediaView(mediaView, adapter);
                        }
                    }
                }
            };
            ReflectCall.invokeStaticVoid(new Object[]{2, run, (long) getViewPostDelay(adapter)}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
            return container;
        } else {
            return getMediaView(adapter);
        }
    }

    @Override
    public View getAdChoicesView(AdAdapter adapter) {
        // The ImageView is returned only when the extras carry an AdChoices drawable; otherwise
        // the result is null.
        ImageView adChoicesView = new ImageView(mContext);
        if (adapter != null) {
            Drawable adChoicesIcon = adapter.getAdExtras().getAdChoicesIcon();
            if (adChoicesIcon != null) {
                adChoicesView.setScaleType(ImageView.ScaleType.FIT_XY);
                adChoicesView.setImageDrawable(adChoicesIcon);
                return adChoicesView;
            }
        }
        return null;
    }

    @Override
    public void setNativeAdToAdIconView(AdAdapter adapter, final View adIconView) {
        // Works only with an ImageView target and an icon with a non-empty URL; every other case
        // returns without loading.
        if (adapter == null || !(adIconView instanceof ImageView)) {
            return;
        }
        Image adImg = adapter.getAdExtras().getIcon();
        if (adImg == null || !StringUtils.isNotEmpty((String) ReflectCall.invokeObject(adImg, new Object[0], "com.elravo.common.Image", "getUrl", "()Ljava/lang/String;"))) {
            return;
        }

        // Decoding runs through SdkImgLoader, and the listener sets the bitmap on the icon view
        // once decoding finishes.
        SdkImgLoader.getInstance().decodeNetImage((String) ReflectCall.invokeObject(adImg, new Object[0], "com.elravo.common.Image", "getUrl", "()Ljava/lang/String;"), new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String url, boolean success, Bitmap decodedImg) {
                // A failed decode leaves the view unchanged, as does a recycled or null bitmap.
                if (success && decodedImg != null && !decodedImg.isRecycled()) {
                    ((ImageView) adIconView).setImageBitmap(decodedImg);
                }
            }
        });
    }

    @Override
    public void setVideoLifeCallback(AdAdapter adapter, IVideoLifeCallback callback) {
        // Kept on this instance and, for a VideoAdapter, on the adapter. The notifyVideo methods
        // read the adapter's copy, so non-video adapters never get these callbacks.
        mVideoLifeCallback = callback;
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setVideoLifeCallback(callback);
        }
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Readiness depends only on mAdInstance from the base class being set.
        return mAdInstance != null;
    }

    @Override
    public void unregister(AdAdapter adapter) {

    }

    @Override
    public void pauseIfNeed(AdAdapter adapter, View container, boolean isPause) {
        // isPause is ignored, so every call pauses the adapter's player if it has one.
        pause(adapter, container);
    }

    @Override
    public void destroyMediaView(AdAdapter adapter, View mediaView) {
        // Only this adapter's layout and player are torn down; entries for other adapters stay.
        if (mImageLayouts != null) {
            INativeAdImageLayout adImageLayout = mImageLayouts.remove(adapter);
            if (adImageLayout != null) {
                ReflectCall.invokeVoid(adImageLayout, new Object[0], "com.elravo.api.INativeAdImageLayout", "destroy", "()V");
            }
        }
        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            player.release();
            mVideoPlayers.remove(adapter);
        }
    }

    @Override
    public void destroyAdIconView(AdAdapter adapter, View view) {
    }

    @Override
    public View getAdIconView(AdAdapter adapter) {
        return new ImageView(mContext);
    }

    @Override
    public View getBannerVoucherView(AdAdapter adapter) {
        return null;
    }

    @Override
    public View getShakeView(AdAdapter adapter) {
        // A shake mode of zero or below means no shake view. With the rule switch on and a rule
        // present, the rule decides; otherwise the per-adn default path is tried.
        if (adapter.getAdExtras().getShakeMode() <= 0) {
            return null;
        }
        if (SdkSwitch.isEnabled(mAdTask, "noah_enable_shake_by_rule")) {
            ShakeRule rule = adapter.getAdExtras().getShakeRule();
            if (rule != null) {
                return createRuleShakeView(adapter, rule);
            }
        }
        return buildDefaultShakeView(adapter);
    }

    private View buildDefaultShakeView(AdAdapter adapter) {
        // Both keys are per adn id. The shake view is enabled only when the value is exactly 1,
        // and the default of -1 disables it.
        boolean isEnableNativeShakeView = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_enable_" + mAdnInfo.getAdnId(), -1) == 1;
        if (isEnableNativeShakeView) {
            long duration = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_duration_" + mAdnInfo.getAdnId(), 3);
            // The duration is in seconds and must lie between 1 and 9. For example, the default 3
            // gives a 3000 ms view, while 10 or 0 gives null.
            if (duration > 0 && duration < 10) {
                adapter.getAdExtras().put(1098, "shake");
                return new DefaultShakeView(mContext, duration * 1000);
            }
        }
        return null;
    }

    protected View createRuleShakeView(AdAdapter adapter, ShakeRule rule) {
        // A shift of -1 in the rule turns shake off for this ad.
        if (rule.shift == -1) {
            return null;
        }

        int defaultShakeAngle = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_angle", 35);
        long defaultShakeTime = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_time", 0);
        float defaultShakeAcc = mAdTask.getAdContext().getServerConfig().getFloat(getSlotKey(), "noah_nativeshake_acc", 0.0f);

        // Rule values win when set. A negative acc or time, or an angle of 0 or below, falls back
        // to config. For example, a rule with acc -1, angle 0 and time 500 yields acc 0.0, angle
        // 35 and time 500 with default config.
        float acc = rule.acc >= 0 ? rule.acc : defaultShakeAcc;
        int angle = rule.angle > 0 ? rule.angle : defaultShakeAngle;
        long time = rule.time >= 0L ? rule.time : defaultShakeTime;
        adapter.getAdExtras().put(1098, "shake");
        return createNoahShakeView(getContext(), rule.shift, time, angle, acc, adapter.getAdExtras().getShakeDirection());
    }

    /**
     * 获取摇一摇View
     *
     * @param context 上下文信息
     * @param shift   偏移量
     * @param time    time阈值
     * @param angle   角度阈值
     * @param acc     加速度阈值
     * @return shakeView
     */
    public NoahNativeShakeView createNoahShakeView(Context context, int shift, long time, int angle, float acc, int direction) {
        // 关闭之前的摇一摇
        if (mShakeView != null) {
            // The previous view is hidden before recycling so it stops showing at once.
            mShakeView.setVisibility(View.GONE);
            mShakeView.recycle();
            mShakeView = null;
        }

        // The new view replaces the field, so the shake callback and onAdapterShown start acting
        // on this view.
        mShakeView = NoahNativeShakeView.create(context, mAdTask.getSlotKey(), shift, time, angle, acc, direction, true);
        return mShakeView;
    }

    @Override
    public View getSlideView(AdAdapter adapter) {
        // The touch service comes from the extras built by createTouchService and is null when
        // slide touch was not enabled, so no slide view is produced.
        ISdkViewTouchService slideView = adapter.getAdExtras().getViewTouchService();
        if (slideView != null) {
            return (View) ReflectCall.invoke(slideView, new Object[]{mContext}, "com.elravo.api.ISdkViewTouchService", "getSlideView", "(Landroid/content/Context;)Landroid/view/View;");
        }
        return null;
    }

    @Override
    public boolean play(AdAdapter adapter, View container) {
        // Returns the player's own result, or false when no player was registered for the adapter.
        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            return player.playVideo();
        }
        return false;
    }

    /**
     * 根据策略自动播放视频
     *
     * @param container 媒体容器
     */
    @Override
    public void autoPlay(AdAdapter adapter, View container) {
        // The policy is evaluated on every call, so a network change between calls changes the
        // outcome.
        if (shouldAutoPlay()) {
            play(adapter, container);
        }
    }

    @Override
    public void pause(AdAdapter adapter, View container) {
        // Does nothing when the adapter has no player.
        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            player.pauseVideo();
        }
    }

    @Override
    public void replay(AdAdapter adapter, View container) {
        // Does nothing when the adapter has no player.
        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            player.replayVideo();
        }
    }

    @Override
    public void setMute(AdAdapter adapter, View container, boolean mute) {
        // The field is updated even when no player exists yet, and the force check runs after the
        // caller's value, so it always wins.
        this.mute = mute;
        if (isForceVideoMute()) {
            this.mute = true;
        }

        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            player.setMute(this.mute);
        }
    }

    protected boolean isForceVideoMute() {
        // Read fresh on each call, so a config change applies to the next check.
        boolean forceVideoMute = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "force_video_mute", 0) == 1;
        if (forceVideoMute) {
            return true;
        } else {
            return false;
        }
    }

    // 返回自动播放类型，由 shouldAutoPlay 解释：1、2 视网络而定，3 始终自动播放，4 不自动播放
    protected int getAutoPlayType() {

        // A request that must never auto-play wins over every other rule.
        if ((Boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "requireNeverAutoPlay", "Z")) {
            return 4;
        }
        // A nonzero client type is honoured only for adns listed in request_autoplay_adns, or,
        // when that key is absent, read as "null", if request_autoplay is 1. For example, with
        // "3,8" adn 8 returns the client type and adn 7 falls through. When a list exists but does
        // not match, request_autoplay is not consulted.
        if ((Integer) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "autoPlayType", "I") != 0) { //客户设定播放方式
            String adns = AdContextHolder.getAdContext().getServerConfig().getString(mAdnInfo.getSlotKey(), "request_autoplay_adns", "null");
            if (!"null".equals(adns)) { // adn只透发部分下发
                try {
                    String[] adnArr = adns.split(",");
                    for (String adnId : adnArr) {
                        if (adnId.equals(String.valueOf(getAdnInfo().getAdnId()))) { //命中自动播放功能
                            return (Integer) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "autoPlayType", "I");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AdContextHolder.getAdContext().getServerConfig().getInt(mAdnInfo.getSlotKey(), "request_autoplay", 0) == 1) {
                return (Integer) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "autoPlayType", "I");
            }
        }
        // When play stats enable autoplay for this adn but its condition does not match, type 3 is
        // forced.
        if (VideoPlayStats.isAutoPlayEnabled(mAdnInfo)) {
            if (!VideoPlayStats.matchAutoPlayCondition(mAdnInfo)) {
                return 3;
            }
        }

        // vd_apf set to 1 forces type 3 for every adn except id 1.
        if (mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "vd_apf", 0) == 1) {
            if (mAdnInfo.getAdnId() != 1) {
                return 3;
            }
        }
        // Maps video_auto_play as 0 to 4, 1 to 3, and anything else, including the default 2, to
        // 1. So the server path never yields type 2, which can only come from the client.
        int autoPlayType = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "video_auto_play", 2);
        if (autoPlayType == 0) {
            return 4;
        } else if (autoPlayType == 1) {
            return 3;
        }
        return 1;
    }

    protected boolean shouldAutoPlay() {
        // Type 1 plays on Wi-Fi, type 2 plays off Wi-Fi, type 3 always plays. Type 4 and any other
        // value never play.
        switch (getAutoPlayType()) {
            case 1:
                return NetworkUtil.isWifi();
            case 2:
                return !NetworkUtil.isWifi();
            case 3:
                return true;
        }
        return false;
    }

    protected boolean isVideoAsImage() {
        String videoAsImageName = "default_video_as_image";

        // Each known adn id picks its own config key; unknown ids keep the default key.
        switch (getAdnInfo().getAdnId()) {
            case 2:
                videoAsImageName = "bu_video_as_image";
                break;
            case 3:
                videoAsImageName = "tencent_video_as_image";
                break;
            case 7:
                videoAsImageName = "bd_video_as_image";
                break;
            case 8:
                videoAsImageName = "ks_video_as_image";
                break;
            case 27:
                videoAsImageName = "qumeng_video_as_image";
                break;
            case 11:
                videoAsImageName = "jd_video_as_image";
                break;
            case 16:
                videoAsImageName = "iflow_hc_video_as_image";
                break;
            case 1:
                videoAsImageName = "hc_video_as_image";
                break;
            case 18:
                videoAsImageName = "tanx_video_as_image";
                break;
        }

        // The request must support video-as-image for this adn key before config is consulted.
        if (!RequestUtils.supportsVideoAsImage(mAdTask.getRequestInfo(), mAdnInfo.getAdnKey())) {
            return false;
        }

        // The config value defaults to 1, so only an explicit other value turns it off. For
        // example, adn 8 with ks_video_as_image set to 0 returns false.
        if (1 != mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), videoAsImageName, 1)) {
            return false;
        }

        return true;
    }

    protected AdEntity<T> getCachedAd() {
        // Looks the ad up by this adn's placement id within the task.
        return mAdEntityManager.getAdByPid(mAdTask, mAdnInfo.getPlacementId());
    }

    protected JSONObject findMatchTemplate(int createType) {
        ServerConfig serverConfig = getAdContext().getServerConfig();
        // The render service is asked only when template rendering is on and the service exists. A
        // miss there, or either condition failing, falls through to the debug delegator's hook
        // template, which validateAds and buildExtras then treat like a matched one.
        if (serverConfig.isTemplateRenderEnabled(mAdTask.getSlotKey())) {
            IDynamicRenderService service = ServiceBootstrap.getRenderService();
            if (service != null) {
                JSONObject template = (JSONObject) ReflectCall.invoke(service, new Object[]{serverConfig.getTemplates(mAdTask.getSlotKey()), createType}, "com.elravo.api.IDynamicRenderService", "findMatchTemplate", "(Lorg/json/JSONArray;I)Lorg/json/JSONObject;");
                if (template != null) {
                    logDebug("findMatchTemplate current template type :" + createType);
                    return template;
                }
            }
        }

        return (JSONObject) ReflectCall.invoke((ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;"), new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "getHookTemplate", "()Lorg/json/JSONObject;");
    }

    protected ViewGroup createImageLayout(Context context, List<Image> images, AdAdapter adapter) {
        try {
            // Any earlier layout for this adapter is destroyed first, so repeated calls do not
            // leave an old layout alive.
            if (mImageLayouts.get(adapter) != null) {
                INativeAdImageLayout adImageLayout = mImageLayouts.get(adapter);
                if (adImageLayout != null) {
                    ReflectCall.invokeVoid(adImageLayout, new Object[0], "com.elravo.api.INativeAdImageLayout", "destroy", "()V");
                }
            }

            IDynamicRenderService service = ServiceBootstrap.getRenderService();
            INativeAdImageLayout imageLayout;

            // The render service path builds its request reflectively and stores the layout in
            // mImageLayouts. The AdImageLayoutView fallback is not stored, so destroyMediaView
            // never destroys it.
            if (service != null) {
                SdkRenderRequestInfo info = (SdkRenderRequestInfo) ReflectCall.newInstance(new Object[0], "com.elravo.api.SdkRenderRequestInfo", "()V");
                ReflectCall.setField(info, images, "com.elravo.api.SdkRenderRequestInfo", "images");
                ReflectCall.setField(info, mAdTask.getSlotKey(), "com.elravo.api.SdkRenderRequestInfo", "slotKey");
                ReflectCall.setField(info, adapter.getAdExtras().getCreateType(), "com.elravo.api.SdkRenderRequestInfo", "createType");
                ReflectCall.setField(info, adapter.getAdExtras().getTemplateId(), "com.elravo.api.SdkRenderRequestInfo", "templateId");
                ReflectCall.setField(info, mAdTask.getRequestInfo(), "com.elravo.api.SdkRenderRequestInfo", "adRequestInfo");
                // The adapter must be a VideoAdapter here; any other type makes the cast throw,
                // and the catch returns null.
                applyImageDivider(info, ((VideoAdapter) adapter).getMediaViewInfo());
                imageLayout = (INativeAdImageLayout) ReflectCall.invoke(service, new Object[]{info}, "com.elravo.api.IDynamicRenderService", "createAdImageLayout", "(Lcom/elravo/api/SdkRenderRequestInfo;)Lcom/elravo/api/INativeAdImageLayout;");
                mImageLayouts.put(adapter, imageLayout);
            } else {
                imageLayout = new AdImageLayoutView(context, images, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The layout must also be a ViewGroup; otherwise the cast fails inside the try and
            // null is returned.
            return (ViewGroup) imageLayout;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    protected void applyImageDivider(SdkRenderRequestInfo info, MediaViewInfo mediaViewInfo) {
        // Without media view info there is nothing to configure, and the divider is left unset.
        if (mediaViewInfo == null) {
            return;
        }
        try {
            BitmapOption option = (BitmapOption) ReflectCall.getField(mediaViewInfo, "com.elravo.api.MediaViewInfo", "extImageBitmapOption", "Lcom/elravo/api/BitmapOption;");
            // Only when the bitmap option asks for a group image divider. The render param is
            // created on demand if the request has none.
            if (option != null && (boolean) ReflectCall.getField(option, "com.elravo.api.BitmapOption", "needGroupImageDivider", "Z")) {
                AdRenderParam renderParam = (AdRenderParam) ReflectCall.getField(info, "com.elravo.api.SdkRenderRequestInfo", "renderParam", "Lcom/elravo/api/AdRenderParam;");
                if (renderParam == null) {
                    renderParam = (AdRenderParam) ReflectCall.newInstance(new Object[0], "com.elravo.api.AdRenderParam", "()V");
                    ReflectCall.setField(info, renderParam, "com.elravo.api.SdkRenderRequestInfo", "renderParam");
                }
                // The divider width is 1 dp converted with the media view's context; for example,
                // at density 3 it is 3 px.
                ReflectCall.callVoid(renderParam, new Object[]{DisplayUtil.dip2px(((ViewGroup) ReflectCall.getField(mediaViewInfo, "com.elravo.api.MediaViewInfo", "mediaView", "Landroid/view/ViewGroup;")).getContext(), 1.0f)}, "com.elravo.api.AdRenderParam", "setGroupImageDividerWidth", "(I)V");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected boolean isCustomPlayerAllowed() {
        // Off unless allow_custom_video_player is exactly 1.
        return mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "allow_custom_video_player", 0) == 1;
    }

    @Override
    protected void onDataReady(AdnDataListener<T> adnDataListener) {

    }

    @Override
    public void retryLoadAd() {
        // Cached ads are polled up to the adn's load count. The log line reports the count even
        // when nothing came back.
        cleanFirstLoadStartStat();
        List<T> cacheAds = mAdEntityManager.pollAdsByPid(mAdTask, mAdnInfo.getPlacementId(), mAdnInfo.getLoadCount());
        if (cacheAds != null && !cacheAds.isEmpty()) {
            // Set before generateAdapters, so extras built by buildExtras from then on carry the
            // retry mark.
            retryFlag = 1;
            generateAdapters(cacheAds);
            onCacheAdsLoaded();
        }
        RunLog.i("Noah-Cache", mAdTask.getSlotKey() + " " + mAdnInfo.getPlacementId() + " native retry load: " + (cacheAds != null ? cacheAds.size() : 0));
    }

    /**
     * 广告集合通知
     *
     * @param ads 广告集合
     */
    protected void notifyAdCollection(List<T> ads) {
        // The ads argument is only null-checked. Entities are built from mAdapters and mAdMap
        // instead, with kind 5, skipping adapters without a raw ad or entity. The map may be
        // empty.
        if (mAdListener == null || ads == null) {
            return;
        }
        Map<AdAdapter, AdEntity<T>> cacheMap = new HashMap<>();
        for (AdAdapter adapter : mAdapters) {
            T ad = mAdMap.get(adapter);
            if (ad == null) {
                continue;
            }
            AdEntity<T> cacheAd = AdEntityConverter.createEntity(mAdTask, adapter, 5);
            if (cacheAd != null) {
                cacheMap.put(adapter, cacheAd);
            }
        }
        mAdListener.onAdCollection(mAdTask, mAdnInfo, cacheMap);
    }

    /**
     * Called once per ad in buildExtras; the result goes into that ad's extras.
     */
    protected abstract AdEntityList<T> createAdCache();

    @Override
    public void generateAdAdapterByAdEntity(AdEntity<T> adEntity) {
        if (adEntity != null) {
            T cache = adEntity.getAd();
            // Removing before adding moves the cached ad to the end of mAdList without duplicating
            // it, and adapters are then regenerated for the whole list.
            mAdList.remove(cache);
            mAdList.add(cache);
            generateAdapters(mAdList);
            ServerConfig serverConfig = mAdTask.getAdContext().getServerConfig();
            String slotKey = mAdTask.getSlotKey();
            // parse_ad_struct_content_r2e_enable defaults to 1, so struct parsing runs unless
            // config turns it off. The callback overrides nothing.
            boolean parseStructContentR2E = serverConfig.getInt(slotKey, "parse_ad_struct_content_r2e_enable", 1) == 1;
            RunLog.d("dai-struct-service", "parse struct content when generate ad adapter by cache shell: " + parseStructContentR2E);
            if (parseStructContentR2E) {
                parseStructContent(new AdStructCallback() {
                });
            }
        }
    }

    /**
     * Hook called from destroy with mAd, before mAd is cleared.
     */
    protected void releaseAd(T ad) {

    }

    /**
     * Called by ActivityWatcher when the watched activity is destroyed.
     */
    protected void onHostDestroyed() {
    }

    /**
     * Called by ActivityWatcher when the watched activity resumes.
     */
    protected void onResume() {
    }

    @Override
    public void destroy(AdAdapter adapter) {
        // The watcher is unregistered on the first destroy of any adapter, because all adapters
        // share this instance.
        mAdTask.reportStat(71, new String[]{mAdnInfo.getAdnKey(), mAdnInfo.getPlacementId()});
        if (mActivityWatcher != null) {
            AdLifecycleRegistry.getInstance().unregister(mActivityWatcher);
            mActivityWatcher = null;
        }
        mAdMap.remove(adapter);
        // mAd is released regardless of which adapter is destroyed.
        releaseAd(mAd);
        mAd = null;
        mVideoLifeCallback = null;
        VideoPlayer player = mVideoPlayers.get(adapter);
        if (player != null) {
            player.release();
            mVideoPlayers.remove(adapter);
        }
        mPlayerControllers.remove(adapter);
        // super runs last, after this class has dropped its own per-adapter state.
        super.destroy(adapter);
    }

    @Override
    protected AdExtras buildExtras(T t) {
        // The template, the template flag and retryFlag are stored first. Then come the ad info
        // and a fresh cache from createAdCache.
        AdExtras adExtras = super.buildExtras(t);
        int dynamicCreateType = getCreateType(t);
        final boolean isTemplateRender = isTemplateRender();
        adExtras.put(1042, isTemplateRender ? findMatchTemplate(dynamicCreateType) : null);
        adExtras.put(1043, isTemplateRender);
        adExtras.put(1076, retryFlag);
        adExtras.put(1068, createAdInfo(t));
        adExtras.put(1155, createAdCache());

        int shakeStyle;
        // use_shaking_switch defaults to 1, taking the style from the adn info; otherwise a
        // style-specific config value with default 0 is used.
        if (mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "use_shaking_switch", 1) == 1) {
            shakeStyle = mAdnInfo.getShakeStyle();
        } else {
            shakeStyle = mAdTask.getAdContext().getServerConfig().getIntForStyle(getSlotKey(), "noah_nativeshake_style", AdStyleHelper.resolveShakeStyle(adExtras), 0);
        }
        // The click TouchParams are built before the touch and extra-area services. Those two
        // reuse adExtras.getTouchParams() when it is set and otherwise build fresh params.
        if (mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "get_click_service_by_rule", 1) == 1) {
            TouchParams params = createClickService(t, adExtras);
            params.shakeStyle = shakeStyle;
            adExtras.put(1150, params);
        }
        adExtras.put(1085, createTouchService(t, adExtras));

        // When the request enables jump-out by sensor, the shake style is stored, otherwise -1.
        // The flag is true only with the sensor on and a style above 0. For example, on with style
        // 2 gives 2 and true, off gives -1 and false.
        adExtras.put(1086, ((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableJumpOutBySensor", "Z")) ? shakeStyle : -1);
        adExtras.put(1093, ((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableJumpOutBySensor", "Z")) && shakeStyle > 0);
        adExtras.put(1149, mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_native_shake_view_ui_" + mAdnInfo.getAdnId(), 1));

        // The extra touch area is built only when noah_extareaclick_switch is 1.
        if (mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_extareaclick_switch", 0) == 1) {
            adExtras.put(1102, createExTouchArea(t, adExtras));
        }
        // createVideoInfo returns null by default, so the media fields are filled only by
        // subclasses that override it.
        MediaInfo mediaInfo = createVideoInfo(t);
        if (mediaInfo != null) {
            adExtras.put(401, mediaInfo.getMaterialType());
            adExtras.put(1012, mediaInfo.getCoverBitmap());
            adExtras.put(1116, mediaInfo.getCoverDrawable());
            adExtras.put(100, mediaInfo.getTitle());
            adExtras.put(101, mediaInfo.getDescription());
            adExtras.put(201, mediaInfo.getIcon2());
            adExtras.put(526, mediaInfo.isVideo());
            adExtras.put(301, mediaInfo.getImages());

        }
        return adExtras;
    }

    /**
     * Subclasses expose one ad's creative fields through this class. The cover getters default to
     * null.
     */
    protected abstract class MediaInfo {
        public abstract int getMaterialType();

        public abstract String getTitle();

        public abstract String getDescription();

        public abstract Image getIcon2();

        public abstract boolean isVideo();

        public abstract List<Image> getImages();

        public Bitmap getCoverBitmap() {
            return null;
        }

        public Drawable getCoverDrawable() {
            return null;
        }
    }

    /**
     * Default with no media info; buildExtras then skips all media fields.
     */
    protected MediaInfo createVideoInfo(T t) {
        return null;
    }

    protected TouchParams createClickService(final T t, final AdExtras adExtras) {
        // getConfig reads the server config on each call rather than keeping a copy.
        TouchParams service = new TouchParams() {
            @Override
            public ServerConfig getConfig() {
                return mAdTask.getAdContext().getServerConfig();
            }
        };
        service.adExtras = adExtras;
        service.adnId = mAdnInfo.getAdnId();
        service.slotKey = mAdnInfo.getSlotKey();
        service.createType = getCreateType(t);
        service.extraInfo = adExtras.getExtraInfo();
        service.adKey = getAdKey(t);

        // The ind and price values come from per-ad getters on T supplied through the base class.
        service.ind1 = getInd1(t);
        service.ind2 = getInd2(t);
        service.ind3 = getInd3(t);
        service.slotConfig = mAdTask.getAdContext().getServerConfig().getSlotConfig(mAdTask.getSlotKey());
        service.price = getPrice(t);
        service.shakeLogo = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_nativeshake_logo", 1);
        service.slideTouch = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "sdk_open_slide_touch", 0);
        // slideTouch must be set first. resolveSlideScroll builds rule params from this object, so
        // it sees only the fields assigned above, not scrollStyle or the gift fields below.
        service.slideScroll = resolveSlideScroll(service.slideTouch, service);
        service.scrollStyle = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_scroll_style", 1);
        service.lastGiftCount = (Integer) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "lastGiftCount", "I");
        service.enableGiftBox = (boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableIFlowGiftBox", "Z");
        service.giftCardInterval = AdContextHolder.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "na_gift_card_interval", 2);
        service.price = getPrice(t);
        return service;
    }

    private int resolveSlideScroll(int sdkOpenSlideTouch, TouchParams service) {
        // Slide scroll applies only when the app enables slide click without slither control, and
        // only with a nonzero slideTouch. Otherwise the result is 0.
        if ((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appEnableSlidClick", "Z") &&
                !((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableIflowSlitherControl", "Z"))) {
            if (sdkOpenSlideTouch != 0) {
                Map<String, String> allParams = AdStyleHelper.buildParams(service);
                // The value comes from rules with default 0. For adn 3, a noah_slideblock rule not
                // equal to 1 forces it to 1; for example, a rule of 0 on adn 3 gives 1 whatever
                // the scroll rule says.
                int slideScroll = mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_scroll", allParams, service, 0);
                if (mAdnInfo.getAdnId() == 3 &&
                        mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "noah_slideblock", allParams, service, 1) != 1) {
                    slideScroll = 1;
                }
                return slideScroll;
            }
        } else {
            RunLog.i("NativeAdn", "TouchAreaService not open or IflowSlitherControl is open, return null");
        }
        return 0;
    }

    protected ISdkViewTouchService createTouchService(T t, AdExtras adExtras) {
        // Uses the same gate as resolveSlideScroll, but slide touch is checked through a rule
        // lookup that must give exactly 1. Every failing case returns null.
        if ((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appEnableSlidClick", "Z") &&
                !((boolean) ReflectCall.getField(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableIflowSlitherControl", "Z"))) {
            TouchParams touchParams = adExtras.getTouchParams();
            if (touchParams == null) {
                touchParams = createClickService(t, adExtras);
            }
            final TouchParams service = touchParams;
            Map<String, String> allParams = AdStyleHelper.buildParams(service);

            if (mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_touch", allParams, service, 0) == 1) {
                int slideScroll = mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_scroll", allParams, service, 0);
                if (mAdnInfo.getAdnId() == 3 &&
                        mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "noah_slideblock", allParams, service, 1) != 1) {
                    slideScroll = 1;
                }

                boolean slideVibrate = mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_vibrate", allParams, service, 0) == 1;
                // The range defaults to 22 and the left/right setting to 0. The scroll style and
                // UI switch are plain slot config, not rule-based.
                int slideRange = mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_range", allParams, service, 22);
                int slideLr = mAdTask.getAdContext().getServerConfig().getIntByRule(mAdTask.getSlotKey(), "sdk_open_slide_lr", allParams, service, 0);
                int scrollStyle = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_scroll_style", 1);
                int scrollUiSwitch = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_scroll_ui_switch", 1);
                SlideConfig config = AdCacheHelper.getInstance().getSlideConfig(mAdTask.getSlotKey(), allParams, service);
                // The service is created with the application context, not the activity context.
                return ServiceBootstrap.getDefaultService().createViewTouchService(AdEngine.getApplicationContext(), slideScroll, slideVibrate, slideRange, slideLr, config, scrollStyle, scrollUiSwitch);
            }
        } else {
            RunLog.i("NativeAdn", "TouchAreaService not open or IflowSlitherControl is open, return null");
        }

        return null;
    }

    protected ISdkExTouchAreaService createExTouchArea(T t, AdExtras adExtras) {
        // Reuses the click params already in the extras, or builds new ones when none exist.
        TouchParams service = adExtras.getTouchParams();
        if (service == null) {
            service = createClickService(t, adExtras);
        }
        return new ExTouchAreaService(service);
    }

    protected AdInfo createAdInfo(T t) {
        // Carries this ad's price and the adn's slot key.
        return new AdInfo(getPrice(t), mAdnInfo.getSlotKey());
    }

    protected boolean isTemplateRender() {
        // Read fresh each time; findMatchTemplate makes the same check.
        return getAdContext().getServerConfig().isTemplateRenderEnabled(mAdTask.getSlotKey());
    }

    protected void notifyVideoStart(final AdAdapter adapter) {
        // The tracker is reset at start, and again in notifyVideoEnd.
        PlayerController.Tracker controller = mPlayerControllers.get(adapter);
        if (controller != null) {
            controller.reset();
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The callback is read when the runnable runs on queue 2, so a callback set or
                // cleared before then decides what is called.
                if (adapter instanceof VideoAdapter && ((VideoAdapter) adapter).getVideoLifeCallback() != null) {
                    ReflectCall.invokeVoid(((VideoAdapter) adapter).getVideoLifeCallback(), new Object[0], "com.elravo.api.delegate.IVideoLifeCallback", "onVideoStart", "()V");
                }
            }
        };
        ReflectCall.invokeStaticVoid(new Object[]{2, run}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");

        sendAdEvent(adapter, 1, null);

        // The play count is raised for the adapter's adn slot key on every start.
        String slotKey = adapter.getAdnInfo().getSlotKey();
        VideoPlayStats.increaseVideoPlayCount(slotKey);
    }

    protected void notifyVideoPause(final AdAdapter adapter) {
        // Posts onVideoPause the same way as notifyVideoStart, then sends ad event 8; the tracker
        // is not touched.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof VideoAdapter && ((VideoAdapter) adapter).getVideoLifeCallback() != null) {
                    ReflectCall.invokeVoid(((VideoAdapter) adapter).getVideoLifeCallback(), new Object[0], "com.elravo.api.delegate.IVideoLifeCallback", "onVideoPause", "()V");
                }
            }
        };
        ReflectCall.invokeStaticVoid(new Object[]{2, run}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");

        sendAdEvent(adapter, 8, null);
    }

    protected void notifyVideoResume(final AdAdapter adapter) {
        // Posts onVideoResume the same way, then sends ad event 9.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof VideoAdapter && ((VideoAdapter) adapter).getVideoLifeCallback() != null) {
                    ReflectCall.invokeVoid(((VideoAdapter) adapter).getVideoLifeCallback(), new Object[0], "com.elravo.api.delegate.IVideoLifeCallback", "onVideoResume", "()V");
                }
            }
        };
        ReflectCall.invokeStaticVoid(new Object[]{2, run}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");

        sendAdEvent(adapter, 9, null);
    }

    protected void notifyVideoEnd(final AdAdapter adapter) {
        // Resets the tracker, posts onVideoEnd, then sends ad event 4; the play count is not
        // changed.
        PlayerController.Tracker controller = mPlayerControllers.get(adapter);
        if (controller != null) {
            controller.reset();
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof VideoAdapter && ((VideoAdapter) adapter).getVideoLifeCallback() != null) {
                    ReflectCall.invokeVoid(((VideoAdapter) adapter).getVideoLifeCallback(), new Object[0], "com.elravo.api.delegate.IVideoLifeCallback", "onVideoEnd", "()V");
                }
            }
        };
        ReflectCall.invokeStaticVoid(new Object[]{2, run}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");

        sendAdEvent(adapter, 4, null);
    }

    /**
     * Empty defaults follow. Subclasses that need choice views, media binding, custom click or
     * impression, or local deletes override them.
     */
    @Override
    public void setNativeAdToChoiceView(AdAdapter adapter, View choiceView) {

    }

    @Override
    public void setNativeAdToMediaView(AdAdapter adapter, View mediaView) {

    }

    @Override
    public void customClick(AdAdapter adapter) {

    }

    @Override
    public void customImpression(AdAdapter adapter) {

    }

    public void showFromSdk(AdAdapter adapter) {

    }

    public void deleteLocal(AdAdapter adapter) {

    }

    @Override
    public void onShowFromSdk(AdAdapter adapter) {

    }

    /**
     * Reports success by default without inspecting the container.
     */
    @Override
    public boolean calculateFriendlyObstructions(AdAdapter adapter, View container) {
        return true;
    }

    @Override
    public void notifyNativeAd(AdAdapter adapter, JSONObject jsonObject) {

    }

    /**
     * No reusable container by default.
     */
    public ViewGroup getAdContainer(AdAdapter adapter, boolean willReuse) {
        return null;
    }

    @Override
    public View getWinNoticeWarningView(VideoAdapter adapter) {
        return null;
    }

    /**
     * Reads the same request field as enableRegisterViewPost. This copy is static and usable
     * without an instance, while the other can be overridden.
     */
    public static boolean enableGetViewPost(AdAdapter adapter) {
        return (boolean) ReflectCall.getField(adapter.getAdTask().getRequestInfo(), "com.elravo.api.RequestInfo", "enableBindViewPost", "Z");
    }

    public boolean enableRegisterViewPost(AdAdapter adapter) {
        return (boolean) ReflectCall.getField(adapter.getAdTask().getRequestInfo(), "com.elravo.api.RequestInfo", "enableBindViewPost", "Z");
    }

    /**
     * Read without a slot key, so one delay applies to all slots; it defaults to 1.
     */
    public static int getViewPostDelay(AdAdapter adapter) {
        return adapter.getAdTask().getAdContext().getServerConfig().getInt("noah_bind_view_post_delay", 1);
    }

    /**
     * Empty default; when posting is enabled, overrides may run later on ThreadManager queue 2.
     */
    public void registerViewForInteraction(AdAdapter adapter, ViewGroup container, List<View> clickableViews, List<View> creativeViews, List<View> mediaViews) {

    }

    @Override
    protected void onAdapterShown(AdAdapter adapter) {
        // The shake view starts only if one was created. Both start times default to 0.
        super.onAdapterShown(adapter);
        if (mShakeView != null) {
            int logoShowTime = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_logostart", 0);
            int showElasticTime = mAdTask.getAdContext().getServerConfig().getInt(getSlotKey(), "noah_nativeshake_start", 0);
            mShakeView.startShow(needShowShakeLogo(adapter), logoShowTime, showElasticTime);
        }
    }

    @Override
    protected void onAdapterClicked(AdAdapter adapter) {
        // Any click on a non-null adapter dismisses its slide view and background.
        super.onAdapterClicked(adapter);
        if (adapter != null) {
            dismissSlideView(adapter, mContainer);
        }
    }

    /**
     * 点击后需要隐藏滑动view
     */
    private void dismissSlideView(AdAdapter adapter, ViewGroup container) {
        ISdkViewTouchService viewTouchService = adapter.getAdExtras().getViewTouchService();
        if (viewTouchService != null) {
            // The service is marked as clicked before being asked to hide its slide view. The hide
            // call's result is not used.
            ReflectCall.invokeVoid(viewTouchService, new Object[]{true}, "com.elravo.api.ISdkViewTouchService", "setAlreadyClicked", "(Z)V");
            ((Boolean) ReflectCall.invoke(viewTouchService, new Object[0], "com.elravo.api.ISdkViewTouchService", "hideSlideViewIfNeed", "()Z")).booleanValue();
        }
        // The background is hidden even when there is no touch service.
        hideSlideBackground(container);
    }

    private static void hideSlideBackground(ViewGroup container) {
        if (container != null) {
            // The tag is searched through the container's whole view subtree.
            View slideBackground = container.findViewWithTag("noah_hc_slide_bg");
            if (slideBackground != null) {
                slideBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onAdapterExposed(final AdAdapter adapter) {

        // The stat updates run off the caller on ThreadManager queue 3. A null adapter is checked
        // inside the runnable.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    updateSlideViewStat(adapter);
                    updateSlideStat(adapter);
                    updateShakeStat(adapter);
                }
            }
        };
        ReflectCall.invokeStaticVoid(new Object[]{3, run}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
    }

    public boolean needShowShakeLogo(AdAdapter adapter) {
        // A rule logoSwitch of 0 or above decides on its own, where 1 shows and 0 hides. A
        // negative value falls back to noah_nativeshake_logo, which defaults to 1.
        boolean logoSwitch = mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "noah_nativeshake_logo", 1) == 1;

        ShakeRule shakeRule = adapter.getAdExtras().getShakeRule();
        if (shakeRule != null && shakeRule.logoSwitch >= 0) {
            return shakeRule.logoSwitch == 1;
        }
        return logoSwitch;
    }


    private void updateShakeStat(AdAdapter adapter) {
        // The slot counter resets to 1 on an ad with a shake level above 0 and otherwise grows by
        // one per exposure. For example, 1 followed by two other exposures gives 3.
        if (adapter.getAdExtras().getShakeLevel() > 0.0) {
            AdStatsManager.getInstance().setShakeStat(mAdTask.getSlotKey(), 1);
        } else {
            int shakeStat = AdStatsManager.getInstance().getShakeStat(mAdTask.getSlotKey());
            AdStatsManager.getInstance().setShakeStat(mAdTask.getSlotKey(), shakeStat + 1);
        }
    }

    private void updateSlideStat(AdAdapter adapter) {
        // Resets the slot's slide counter to 1 when the ad opens SDK slide touch, and otherwise
        // adds one.
        if (adapter.getAdExtras().openSdkSlideTouch()) {
            AdStatsManager.getInstance().setSlideStat(mAdTask.getSlotKey(), 1);
        } else {
            int slideStat = AdStatsManager.getInstance().getSlideStat(mAdTask.getSlotKey());
            AdStatsManager.getInstance().setSlideStat(mAdTask.getSlotKey(), slideStat + 1);
        }
    }

    private void updateSlideViewStat(AdAdapter adapter) {
        // Resets the slot's counter to 1 when the ad has a shake mode above 0, and otherwise adds
        // one.
        if (adapter.getAdExtras().getShakeMode() > 0) {
            AdStatsManager.getInstance().setSlideViewStat(mAdTask.getSlotKey(), 1);
        } else {
            int slideViewStat = AdStatsManager.getInstance().getSlideViewStat(mAdTask.getSlotKey());
            AdStatsManager.getInstance().setSlideViewStat(mAdTask.getSlotKey(), slideViewStat + 1);
        }
    }

    /**
     * Forwards events only for the activity that was current when it was built, matched by
     * identity. Once either weak reference is cleared, events are ignored.
     */
    private static class ActivityWatcher extends AdLifecycleRegistry.ActivityCallback {
        private WeakReference<NativeAdapter> adRef;
        private WeakReference<Activity> activityRef;

        private ActivityWatcher(NativeAdapter ad, Activity activity) {
            adRef = new WeakReference<>(ad);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only a resume of the same activity object reaches onResume; other activities are
            // ignored.
            if (activityRef != null) {
                Activity watched = activityRef.get();
                if (watched != null && watched == activity && adRef != null) {
                    NativeAdapter ad = adRef.get();
                    if (ad != null) {
                        ad.onResume();
                    }
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the watched activity's destroy reaches onHostDestroyed. The watcher itself
            // stays registered until the adapter's destroy.
            if (activityRef != null) {
                Activity watched = activityRef.get();
                if (watched != null && watched == activity && adRef != null) {
                    NativeAdapter ad = adRef.get();
                    if (ad != null) {
                        ad.onHostDestroyed();
                    }
                }
            }
        }
    }
}
