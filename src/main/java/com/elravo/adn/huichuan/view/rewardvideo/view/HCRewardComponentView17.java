/*
 * Shows a reward-video call-to-action card for a downloadable app and decides when the viewer
 * earns the reward through it. Binding a RewardDownloadBean fills in the app name, icon and
 * download details, sizes the card for normal or weak mode, and schedules showRunnable after the
 * bean's start time. show() then starts the bounce hint and, in weak mode, schedules hideRunnable
 * after the bean's duration. componentListener.onReward is called at most once, and only after
 * onRewardClick has marked a click and a later onResume or a finished download confirms it;
 * onPlayEnd ends that chance. Timers go through ThreadManager by reflection and are cancelled on
 * hide and on detach.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.adn.base.utils.UiThreadHelper;
import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.base.utils.ViewUtils;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.utils.AnimationUtil;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardDownloadBean;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.splash.SplashUtils;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.download.DownloadHelper;
import com.elravo.sdk.download.manager.view.roundimageview.RoundedImageView;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.ResourceUtil;

/**
 * Weak mode is any bean whose isNormalMode() is false. It gets a taller card with an extra tip
 * line and a visible close button, and hideRunnable is scheduled after the bean's duration.
 */
public class HCRewardComponentView17 extends RewardComponentView {
    private final TextView appNameText;
    private final View closeView;
    private final TextView countdownText;
    private final View ctaContainer;

    /**
     * Extra tip line shown only in weak mode. It takes the text that normal mode puts in
     * countdownText.
     */
    private final TextView weakModeTipText;
    private View clickTipsIcon;
    protected RoundedImageView appIconView;

    /**
     * 是否下载完成
     */
    private boolean downloadComplete;

    /**
     * 是否已给奖励
     */
    private boolean alreadyRewarded;

    /**
     * 是否点击过推广区域
     */
    private boolean alreadyClicked;
    /**
     * 退出落页时间
     */
    private long clickTime;

    /**
     * Like privacyUrl and functionDescUrl, this is set by bindDownloadDialog only when the ad's
     * DownloadApkInfo has a non-empty value. While it is null, a tap on the matching link does
     * nothing.
     */
    private String permissionUrl;
    // 隐私协议链接
    private String privacyUrl;
    private String functionDescUrl;
    /**
     * The bound bean. show, onResume, updateCtaText and reportStep read it without a check, so
     * bindData must have run with a RewardDownloadBean first.
     */
    private RewardDownloadBean rewardInfo;
    private ProgressBar ctaProgressBar;
    private TextView ctaText;
    public HCRewardComponentView17(Context context) {
        this(context, null);
    }

    public HCRewardComponentView17(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_reward_component_17"), this);

        // The root view, close button, v2 view, container, progress bar and CTA text all route to
        // onClick, which tells them apart by reference or id.
        setOnClickListener(this);
        setId(ResourceUtil.getViewId("noah_hc_rewardvideo_component_17"));
        appNameText = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_name"));
        closeView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_close"));
        closeView.setOnClickListener(this);
        countdownText = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_countdown"));

        appIconView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_icon"));
        // Rounds the icon corners with a 54dp radius, converted to pixels for the current display.
        appIconView.setCornerRadius(DisplayUtil.dip2px(getContext(), 54.0F));
        findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2")).setOnClickListener(this);
        ctaContainer = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_container"));
        ctaContainer.setOnClickListener(this);
        weakModeTipText = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_weak_mode_tip"));

        ctaProgressBar = findViewById(ResourceUtil.getViewId("noah_hc_reward_cta_progressbar"));
        ctaProgressBar.setOnClickListener(this);

        ctaText = findViewById(ResourceUtil.getViewId("noah_reward_cta_tip_tv"));
        ctaText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button is matched by reference and only changes visibility. It does not call
        // hide(), so pending runnables stay posted and onHide is not sent.
        if (closeView == v) {
            setVisibility(GONE);
            return;
        } else if (id == ResourceUtil.getViewId("noah_hc_rewardvideo_component_17")) {
            // rewardInfo is dereferenced without a null check, so a tap on the root before
            // bindData has bound a RewardDownloadBean throws.
            if (!rewardInfo.clickable) {
                // A tap on the root is dropped when the bean is not clickable. When it is
                // clickable, no later branch matches the root id, so nothing further happens.
                return;
            }
        } else if (id == ResourceUtil.getViewId("noah_adn_dialog_download_permission")) {
            // The three link ids open the stored URL in a browser with a localized title. With no
            // URL stored, the tap falls through and matches nothing below.
            if (permissionUrl != null) {
                BrowserLauncher.openInBrowser(getContext(), ResourceUtil.getString("noah_hc_download_dialog_permission"), permissionUrl);
                return;
            }
        } else if (id == ResourceUtil.getViewId("noah_adn_dialog_download_privacy")) {
            if (privacyUrl != null) {
                BrowserLauncher.openInBrowser(getContext(), ResourceUtil.getString("noah_hc_download_dialog_privacy"), privacyUrl);
                return;
            }
        } else if (id == ResourceUtil.getViewId("noah_adn_dialog_function_desc")) {
            if (functionDescUrl != null) {
                BrowserLauncher.openInBrowser(getContext(), ResourceUtil.getString("noah_hc_download_dialog_function_desc"), functionDescUrl);
                return;
            }
        }

        // Only the container and the CTA text count as a CTA tap.
        if (id == ResourceUtil.getViewId("noah_reward_click_tips_v2_container") || id == ResourceUtil.getViewId("noah_reward_cta_tip_tv")) {
            if (componentListener != null) {
                // In weak mode before any reward, the tap switches the card to the normal look:
                // download title on up to two lines, weak tip and close button hidden, and height
                // back to 385dp.
                if (!rewardInfo.isNormalMode() && !alreadyRewarded) {
                    countdownText.setText(ResourceUtil.getStringId("noah_hc_reward_download_template_title"));
                    countdownText.setMaxLines(2);
                    weakModeTipText.setVisibility(GONE);
                    closeView.setVisibility(GONE);
                    updateContainerHeight(385);
                }
                // Step 111 is reported, then the pending hideRunnable is removed so it no longer
                // fires after a CTA tap. Both happen only when a listener is set.
                reportStep(111);
                ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
            }
        }
    }

    @Override
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (componentListener != null) {
            componentListener.onShow(rewardInfo);
        }
        // The hint icon is looked up once and cached for hide, onDetachedFromWindow and
        // showRewardedState.
        if (clickTipsIcon == null) {
            clickTipsIcon = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_icon"));
        }
        AnimationUtil.startBounceAnimation(clickTipsIcon);
        // Normal mode keeps the close button hidden and sets no timer. Weak mode shows it and
        // posts hideRunnable after getDuration() milliseconds; for example, a duration of 5000
        // fires it 5 s later.
        if (rewardInfo.isNormalMode()) {
            closeView.setVisibility(GONE);
        } else {
            closeView.setVisibility(VISIBLE);
            postRunnableDelayed(hideRunnable, getDuration());
        }
    }

    /**
     * Removing before posting means a repeated call restarts the delay rather than adding a second
     * pending post.
     */
    private void postRunnableDelayed(Runnable runnable, long delayMillis) {
        ReflectCall.invokeStatic(new Object[]{runnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, runnable, delayMillis}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    /**
     * Returns 0 when nothing is bound, which posts hideRunnable with no delay.
     */
    private long getDuration() {
        if (rewardInfo != null) {
            return rewardInfo.duration;
        }
        return 0;
    }

    @Override
    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
        if (clickTipsIcon != null) {
            clickTipsIcon.clearAnimation();
        }
        // Both timers are cancelled so neither runs after an explicit hide. onHide receives the
        // bound bean, which is null if nothing was bound.
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        if (componentListener != null) {
            componentListener.onHide(rewardInfo);
        }
    }

    @Override
    public void bindData(RewardComponentBean item) {
        // Beans of other types are handled only by the superclass, and rewardInfo keeps its
        // previous value.
        super.bindData(item);
        if (item instanceof RewardDownloadBean) {
            bindReward((RewardDownloadBean) item);
        }
    }

    private void bindReward(RewardDownloadBean item) {
        rewardInfo = item;
        appNameText.setText(item.getAppName());
        // Sizes the card for its mode before anything is shown.
        showCountdownTip("noah_hc_reward_download_template_title");
        loadAppIcon(rewardInfo);
        // Rebinding cancels any earlier showRunnable and posts it again after
        // rewardInfo.startTime, so only the latest bean's delay applies.
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, showRunnable, rewardInfo.startTime}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
        bindDownloadDialog(rewardInfo);
    }

    private void bindDownloadDialog(RewardDownloadBean rewardInfo) {
        // Nothing is filled in when the ad info is missing, the ad is not downloadable, or the APK
        // is already installed. In those cases the layout's default texts stay.
        if (rewardInfo == null || rewardInfo.getAdInfo() == null) {
            return;
        }
        if (!rewardInfo.getAdInfo().isDownloadable() || HCAdUtils.isApkInstalled(rewardInfo.getAdInfo())) {
            return;
        }
        // Fields of DownloadApkInfo are read by reflection, each one twice: once for the emptiness
        // check and once for the value.
        DownloadApkInfo downloadApkInfo = SplashUtils.getDownloadApkInfo(rewardInfo.getAdInfo());

        TextView versionView = findViewById(ResourceUtil.getViewId("noah_adn_dialog_download_version_name"));
        if (versionView != null && !TextUtils.isEmpty((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "versionName", "Ljava/lang/String;"))) {
            // Renders as the localized version label, two spaces, then versionName; for example,
            // the label followed by "  1.0".
            versionView.setText(String.format("%s  %s", getContext().getString(ResourceUtil.getStringId("noah_hc_download_dialog_version")),
                    (String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "versionName", "Ljava/lang/String;")));
        }

        TextView permissionView = findViewById(ResourceUtil.getViewId("noah_adn_dialog_download_permission"));
        if (permissionView != null && !TextUtils.isEmpty((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "permissionUrl", "Ljava/lang/String;"))) {
            permissionUrl = (String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "permissionUrl", "Ljava/lang/String;");
            permissionView.setOnClickListener(this);
        }

        TextView privacyView = findViewById(ResourceUtil.getViewId("noah_adn_dialog_download_privacy"));
        if (privacyView != null && !TextUtils.isEmpty((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "privacyAgreementUrl", "Ljava/lang/String;"))) {
            privacyUrl = (String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "privacyAgreementUrl", "Ljava/lang/String;");
            privacyView.setOnClickListener(this);
        }

        TextView functionDescView = findViewById(ResourceUtil.getViewId("noah_adn_dialog_function_desc"));
        View functionDescDividerView =
                findViewById(ResourceUtil.getViewId("noah_adn_dialog_download_divider_2"));
        // Unlike the other rows, the function description and its divider are set to GONE when
        // there is no URL, and set back to VISIBLE when there is one.
        if (functionDescView != null && !TextUtils.isEmpty((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "functionDescUrl", "Ljava/lang/String;"))) {
            functionDescUrl = (String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "functionDescUrl", "Ljava/lang/String;");
            functionDescView.setOnClickListener(this);
            ViewUtils.setVisibility(functionDescView, VISIBLE);
            ViewUtils.setVisibility(functionDescDividerView, VISIBLE);
        } else {
            ViewUtils.setVisibility(functionDescView, GONE);
            ViewUtils.setVisibility(functionDescDividerView, GONE);
        }

        TextView descriptionView = findViewById(ResourceUtil.getViewId("noah_adn_dialog_download_description"));
        // The description row shows authorName. When authorName is empty, the row keeps the
        // layout's text.
        if (descriptionView != null && StringUtils.isNotEmpty((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "authorName", "Ljava/lang/String;"))) {
            descriptionView.setText((String) ReflectCall.getFieldValue(downloadApkInfo, "com.elravo.api.DownloadApkInfo", "authorName", "Ljava/lang/String;"));
        }
    }

    /**
     * res names the string for the main tip. In weak mode that text moves to weakModeTipText,
     * countdownText gets the weak-mode prompt on one line, and the card grows to 445dp. Normal
     * mode keeps the text in countdownText at 385dp.
     */
    private void showCountdownTip(String res) {
        if (!rewardInfo.isNormalMode()) {
            countdownText.setText(ResourceUtil.getStringId("noah_hc_reward_tips_v2_click_weak_mode"));
            countdownText.setMaxLines(1);
            weakModeTipText.setVisibility(VISIBLE);
            updateContainerHeight(445);
            weakModeTipText.setText(ResourceUtil.getStringId(res));
        } else {
            countdownText.setText(ResourceUtil.getStringId(res));
            updateContainerHeight(385);
        }
    }

    private void updateContainerHeight(int dpHeight) {
        ViewGroup.LayoutParams layoutParams = ctaContainer.getLayoutParams();
        // Logs the old height before it is replaced.
        Log.i("HCRewardComponentView17", "updateContainerHeight: layoutParams.height = " + layoutParams.height);
        // Heights passed in by this class are 385dp for normal, 445dp for weak mode and 355dp for
        // the rewarded state, converted to pixels by DisplayUtil.dip2px.
        layoutParams.height = DisplayUtil.dip2px(getContext(), dpHeight);
        ctaContainer.setLayoutParams(layoutParams);
    }

    private void loadAppIcon(RewardDownloadBean rewardInfo) {
        // Without an icon URL, the icon view keeps its layout default.
        if (rewardInfo.getIconUrl() == null) {
            return;
        }

        SdkImgLoader.getInstance().decodeNetImage(rewardInfo.getIconUrl(), new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(final String picUrl, final boolean success, final Bitmap bitmap) {
                // Both outcomes are posted to the UI thread before they touch the view. A failed
                // decode, a null bitmap or a recycled bitmap hides the icon instead of showing it.
                if (success && bitmap != null && !bitmap.isRecycled()) {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appIconView.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appIconView.setVisibility(GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the animation and both timers so none of them acts on this view after it leaves
        // the window.
        super.onDetachedFromWindow();
        if (clickTipsIcon != null) {
            clickTipsIcon.clearAnimation();
        }
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
    }

    @Override
    public void onPlayEnd() {
        super.onPlayEnd();
        // With the download finished, the card switches to the rewarded state; otherwise it is
        // hidden. alreadyRewarded is set either way, so no later onResume or progress update calls
        // onReward, and CTA taps no longer restyle weak mode.
        if (downloadComplete) {
            showRewardedState();
        } else {
            hide();
        }
        alreadyRewarded = true;
    }

    private void showRewardedState() {
        // Shows the reward banner, replaces the countdown text, and removes the close button, weak
        // tip and hint icon, then shrinks the card to 355dp.
        findViewById(ResourceUtil.getViewId("noah_tips_v2_reward_top_bg")).setVisibility(View.VISIBLE);
        countdownText.setText("恭喜获得奖励");
        updateCtaText();
        if (closeView != null) {
            closeView.setVisibility(GONE);
        }
        if (weakModeTipText != null) {
            weakModeTipText.setVisibility(GONE);
        }
        if (clickTipsIcon != null) {
            clickTipsIcon.clearAnimation();
            clickTipsIcon.setVisibility(GONE);
        }
        updateContainerHeight(355);
    }

    @Override
    public void onResume() {
        // canExperience is checked first, so it takes priority over the downloaded case. A
        // downloaded APK counts when downloadComplete is set or DownloadHelper reports the package
        // as downloaded. In both cases the reward is sent only if onRewardClick ran earlier.
        if (HCAdUtils.canExperience(rewardInfo.getAdInfo())) {
            ctaText.setText("立即体验应用");
            sendRewardIfNeeded();
        } else if (downloadComplete || DownloadHelper.isApkDownloaded(getContext(), rewardInfo.getPackageName())) {
            ctaText.setText("继续安装应用");
            sendRewardIfNeeded();
        }
    }

    private void updateCtaText() {
        // Uses the same order as onResume, but only the in-memory downloadComplete flag counts
        // here. With neither condition true, the text is left unchanged.
        if (HCAdUtils.canExperience(rewardInfo.getAdInfo())) {
            ctaText.setText("立即体验应用");
        } else if (downloadComplete) {
            ctaText.setText("继续安装应用");
        }
    }

    private void sendRewardIfNeeded() {
        // Grants at most once. alreadyRewarded is set even with no listener, so a missing listener
        // still uses up the reward.
        if (alreadyClicked && !alreadyRewarded) {
            Log.i("HCRewardComponentView17", "sendRewardIfNeed: mAlreadyClick = " + alreadyClicked + ", mAlreadyReward = " + alreadyRewarded);
            if (componentListener != null) {
                componentListener.onReward(rewardInfo);
            }
            alreadyRewarded = true;
        }
    }

    @Override
    public void onStop() {
        // Stores the current wall-clock time in milliseconds and logs it.
        clickTime = System.currentTimeMillis();
        Log.i("HCRewardComponentView17", "onStop: mClickTime = " + clickTime);
    }

    @Override
    public void onRewardClick() {
        // Arms sendRewardIfNeeded. Without this call, neither a resume nor a finished download
        // grants the reward.
        alreadyClicked = true;
    }

    @Override
    public void onDownloadProgress(int status, int percent) {
        // A percent of 100 or more marks the download complete whatever the status, updates the
        // CTA and may grant the reward. For example, any status other than 2 with percent 45 shows
        // "45%".
        ctaProgressBar.setProgress(percent);
        if (percent >= 100) {
            downloadComplete = true;
            updateCtaText();
            sendRewardIfNeeded();
        } else if (status == 2) {
            // status 2: download paused
            ctaText.setText("继续下载");
        } else {
            ctaText.setText(percent + "%");
        }
    }

    @Override
    public AdDialog createCloseDialog(Activity activity, final RewardVideoDialog.RewardVideoDialogListener listener) {
        // Wraps the caller's listener. Cancel is forwarded; the close-dialog callback is not;
        // continuing the video is forwarded and then reports step 113.
        return RewardVideoDialog.createDialog(activity, new RewardVideoDialog.RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onCloseDialog() {
            }

            @Override
            public void onContinueVideo() {
                if (listener != null) {
                    listener.onContinueVideo();
                }
                reportStep(113);
            }

            @Override
            public String getTitle() {
                // The title, confirm text and red confirm button all come from resources.
                return ResourceUtil.getString("noah_hc_reward_close_dialog_title");
            }

            @Override
            public String getConfirmText() {
                return ResourceUtil.getString("noah_hc_reward_close_dialog_confirm_text");
            }

            @Override
            public int getConfirmBgDrawableId() {
                return ResourceUtil.getDrawableId("noah_hc_dialog_button_confirm_red");
            }
        });
    }

    private void reportStep(int step) {
        if (componentListener != null) {
            // The step is written into the shared bean before onReport, so the listener receives
            // it as the bean's position. The bean keeps the last step reported. Nothing is sent
            // when no listener is set.
            rewardInfo.setPosition(step);
            componentListener.onReport(this, rewardInfo);
        }
    }

    @Override
    public boolean isRewardable() {
        // True only while the card is visible and before any reward or play end.
        return getVisibility() == VISIBLE && !alreadyRewarded;
    }

    @Override
    public boolean tryReport(int step) {
        // Returns false while the card is not visible. It returns true whenever visible, even if
        // no listener is set and reportStep sends nothing.
        if (getVisibility() == VISIBLE) {
            reportStep(step);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCloseable() {
        // Every close request is allowed for this component.
        return true;
    }
}
