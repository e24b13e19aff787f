/*
 * Drives a rewarded-video overlay that pushes the viewer to install and open an app. bindData
 * stores the RewardVideoApkBean and schedules showRunnable; the view then moves between three
 * layouts: the large card (showStepOne), a collapsed small card (hideComponent), and a post-reward
 * card (showStepTwo). While resumed, a reflective ThreadManager loop polls install and download
 * state through getAppState and feeds each result to the listener. The reward fires once, when
 * onInstallCheck has seen the app installed and the polled state is installed. Every method except
 * the constructors and createCloseDialog's wrapper reads rewardInfo, so bindData must run first.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.huichuan.utils.AnimationUtil;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.utils.TextUtil;
import com.elravo.adn.huichuan.view.interstital.LightingAnimationView;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardVideoApkBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.adn.huichuan.view.ui.widget.HCRoundedNetImageView;
import com.elravo.sdk.download.DownloadHelper;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.ResourceUtil;

/**
 * Each layout change also rewrites rewardInfo.skipped, so the listener can tell whether the large
 * card is on screen.
 */
public class HCRewardComponentView18 extends RewardComponentView {

    /**
     * Gets the tip background in the large and step-two layouts; it is cleared to null when the
     * card collapses.
     */
    private final View contentView;

    /**
     * 下载图标
     */
    protected HCRoundedNetImageView appIconView;

    private final TextView appNameView;

    /**
     * app描述
     */
    private final TextView descriptionView;

    private final View containerView;

    private final View titleView;

    private final TextView rewardCountView;

    private final View appInfoContainer;

    private final View smallContainer;

    private final TextView smallTitleView;

    private final View closeView;

    private final View redView;

    private final LightingAnimationView lightingView;

    /**
     * Set only by bindData with a RewardVideoApkBean; most methods dereference it without a null
     * check.
     */
    private RewardVideoApkBean rewardInfo;

    /**
     * Its value comes straight from onDownloadProgress.
     */
    private ProgressBar progressBar;

    private final View ctaTipContainer;

    /**
     * Shows the download percentage or the state label, depending on the last progress call or app
     * state.
     */
    private TextView ctaTipView;

    /**
     * Holds the remaining seconds of the auto-collapse countdown, filled by bindRewardInfo and
     * showCountDown.
     */
    private final TextView countDownView;

    private final TextView finishView;

    /**
     * 本身已经下载的任务
     */
    private boolean downloadFinished;

    public HCRewardComponentView18(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view, so every findViewById below must resolve against
        // it.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_reward_component_18"), this);

        appNameView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_name"));
        closeView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_close"));
        // Close, large card, small card, progress bar, CTA text and finish button all share the
        // onClick below as their click handler.
        closeView.setOnClickListener(this);
        appIconView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_icon"));

        descriptionView = findViewById(ResourceUtil.getViewId("noah_render_style_18_app_description"));

        contentView = findViewById(ResourceUtil.getViewId("noah_reward_render_style_18_content"));

        containerView = findViewById(ResourceUtil.getViewId("noah_reward_render_style_18_container"));
        containerView.setOnClickListener(this);

        titleView = findViewById(ResourceUtil.getViewId("noah_render_style_18_title"));
        rewardCountView = findViewById(ResourceUtil.getViewId("noah_render_style_18_reward_count"));

        appInfoContainer = findViewById(ResourceUtil.getViewId("noah_render_style_18_app_info_container"));

        smallContainer = findViewById(ResourceUtil.getViewId("noah_render_style_18_small_container"));
        smallContainer.setOnClickListener(this);
        smallTitleView = findViewById(ResourceUtil.getViewId("noah_render_style_18_small_title"));
        redView = findViewById(ResourceUtil.getViewId("noah_render_style_18_red"));

        lightingView = findViewById(ResourceUtil.getViewId("noah_hc_interstitial_dy_light"));

        progressBar = findViewById(ResourceUtil.getViewId("noah_hc_reward_cta_progressbar"));
        progressBar.setOnClickListener(this);

        ctaTipContainer = findViewById(ResourceUtil.getViewId("noah_reward_cta_tip_container"));

        ctaTipView = findViewById(ResourceUtil.getViewId("noah_reward_cta_tip_tv"));
        ctaTipView.setOnClickListener(this);
        countDownView = findViewById(ResourceUtil.getViewId("noah_render_style_18_count_down_tips"));
        finishView = findViewById(ResourceUtil.getViewId("noah_reward_finish_tv"));
        finishView.setOnClickListener(this);
    }

    public HCRewardComponentView18(Context context) {
        this(context, null);
    }

    /**
     * Shows the large card and restarts the one-second countdown from a clean slate.
     */
    @Override
    public void show() {
        showStepOne();
        // ThreadManager 通过反射调用
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        // Removing first keeps a repeated show() from leaving two hideRunnable posts pending at
        // once.
        ReflectCall.invokeStatic(new Object[]{2, hideRunnable, 1000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    private void showStepOne() {
        setVisibility(VISIBLE);
        smallContainer.setVisibility(INVISIBLE);
        containerView.setVisibility(VISIBLE);
        // skipped always mirrors whether the large container is visible, so it is recomputed
        // after every visibility change of containerView.
        rewardInfo.skipped = containerView.getVisibility() == View.VISIBLE;
        // Close is hidden once step two has been shown, the video has ended or the reward is
        // granted, so none of those paths can be closed early.
        closeView.setVisibility(step2Shown || videoEnded || rewardInfo.rewarded ? GONE : VISIBLE);
        contentView.setBackground(ResourceUtil.getDrawable("noah_adn_shape_bg_hc_tip"));
        redView.clearAnimation();
        // State is refreshed here so the listener gets an up-to-date rewardInfo.
        appState = getAppState();
        if (componentListener != null) {
            componentListener.onStateChanged(rewardInfo);
        }
    }

    /**
     * Counts hide() calls since binding; it is never reset, so a later countdown continues from
     * the earlier count.
     */
    private int hideCount;

    @Override
    public void hide() {
        hideCount++;
        // Each call lowers the shown count by one; with countDownTime 5, calls one to four show 4,
        // 3, 2, 1 and the fifth collapses the card.
        final int countDown = rewardInfo.countDownTime - hideCount;
        if (countDown > 0) {
            showCountDown(countDown);
        } else {
            hideComponent();
        }
    }

    @Override
    public void bindData(RewardComponentBean rewardVideoInfo) {
        super.bindData(rewardVideoInfo);
        // Any other bean type leaves rewardInfo unset.
        if (rewardVideoInfo instanceof RewardVideoApkBean) {
            bindRewardInfo((RewardVideoApkBean) rewardVideoInfo);
        }
    }

    private int appState;

    private void bindRewardInfo(RewardVideoApkBean rewardInfo) {
        this.rewardInfo = rewardInfo;
        appNameView.setText(rewardInfo.getAppName());
        rewardCountView.setText(rewardInfo.getRewardText());
        // The reward text scrolls as a marquee when it is wider than the view.
        TextUtil.setMarquee(rewardCountView);
        if (!TextUtils.isEmpty(rewardInfo.getIconUrl())) {
            appIconView.loadImage(rewardInfo.getIconUrl());
        }
        if (this.rewardInfo.getAdInfo() != null) {
            descriptionView.setText(this.rewardInfo.getAdInfo().getTitle());
        }
        // The countdown label starts at the full countDownTime before any hide() tick.
        final String countDownTips = ResourceUtil.getFormattedString("noah_render_style_18_count_down",
                this.rewardInfo.countDownTime);
        countDownView.setText(countDownTips);
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        // rewardInfo.startTime is used as a delay in milliseconds before showRunnable runs;
        // the earlier removal keeps a second bindData from leaving two pending posts.
        ReflectCall.invokeStatic(new Object[]{2, showRunnable, this.rewardInfo.startTime}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    /**
     * Step-two clicks on the large card or CTA text are ignored so the reward card cannot be
     * collapsed by a tap.
     */
    @Override
    public void onClick(View v) {
        if (closeView == v) {
            hideComponent();
            notifyFinish();
        } else if (v == containerView || v == ctaTipView) {
            // Once the reward card is up, taps here must not report or collapse it.
            if (step2Shown) {
                return;
            }
            // The numeric position passed here is stored on rewardInfo before the report listener
            // is called.
            reportEvent(182);
            // Stops the auto-collapse countdown, since the viewer has already acted.
            ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
            countDownView.setVisibility(INVISIBLE);
            if (videoEnded) {
                // 已经回调视频播放完毕，不再执行其他
            } else {
                hideComponent();
            }
        } else if (v == smallContainer) {
            // Tapping the collapsed card expands it again without restarting the countdown.
            showStepOne();
        } else if (v == finishView) {
            // Collapses unless both the video has finished and the reward was granted; the
            // listener is told to finish in every case.
            if (!isFinished || !rewardInfo.rewarded) {
                hideComponent();
            }
            notifyFinish();
        }
    }

    private void notifyFinish() {
        if (componentListener != null) {
            componentListener.onComponentFinish(rewardInfo);
        }
    }

    /**
     * Stops the red-dot animation and cancels pending show and countdown posts so they cannot
     * touch views after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (redView != null) {
            redView.clearAnimation();
        }
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
    }

    /**
     * Runs when the host returns to the foreground, typically after the user went to install or
     * open the app.
     */
    @Override
    public void onResume() {
        appState = getAppState();
        rewardInfo.setAppState(appState);
        // Only states 3 (installed) and 2 (downloaded or task present) change the CTA text; state
        // 0 keeps the current label.
        if (appState == 3) {
            ctaTipView.setText(ResourceUtil.getString("noah_reward_download_open_app_tips"));
            updateSmallTitle();
        } else if (appState == 2) {
            ctaTipView.setText(ResourceUtil.getString("noah_reward_download_tips"));
        }
        rewardInfo.skipped = containerView.getVisibility() == View.VISIBLE;
        // Marks this state report as user-driven; the timed check in checkAppState sets it to true
        // instead.
        rewardInfo.isAutoClose = false;
        if (componentListener != null) {
            componentListener.onStateChanged(rewardInfo);
        }
        // Must come after appState is refreshed above, because the reward test reads it.
        sendRewardIfNeeded();
        // Starts the polling loop; each checkAppState run posts itself again after the request's
        // delay until onStop removes it.
        ReflectCall.invokeStatic(new Object[]{resumeRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, resumeRunnable, rewardInfo.getAdRequest().getDelay()}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            checkAppState();
        }
    };

    /**
     * Polling body: recomputes state, reports it, checks the reward and reschedules itself with
     * the same delay.
     */
    private void checkAppState() {
        appState = getAppState();
        rewardInfo.setAppState(appState);
        if (appState == 3) {
            ctaTipView.setText(ResourceUtil.getString("noah_reward_download_open_app_tips"));
            updateSmallTitle();
        }
        rewardInfo.skipped = containerView.getVisibility() == View.VISIBLE;
        // Marks state changes found by the timer rather than by a resume.
        rewardInfo.isAutoClose = true;
        if (componentListener != null) {
            componentListener.onStateChanged(rewardInfo);
        }
        sendRewardIfNeeded();
        ReflectCall.invokeStatic(new Object[]{resumeRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, resumeRunnable, rewardInfo.getAdRequest().getDelay()}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    @Override
    public void onStop() {
        // Ends the state polling loop while the host is stopped.
        ReflectCall.invokeStatic(new Object[]{resumeRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        mClickTime = System.currentTimeMillis();
        Log.i("HCRewardComponent18View", "onStop: mClickTime = " + mClickTime);
    }

    /**
     * Set only by onInstallCheck; it is one of the conditions sendRewardIfNeeded needs before
     * granting the reward.
     */
    private boolean mAlreadyClick;

    private long mClickTime;

    @Override
    public void onInstallCheck() {
        // Only a positive result is recorded; a later negative check does not clear the flag.
        final boolean install = HCAdUtils.isApkInstalled(rewardInfo.getAdInfo());
        if (install) {
            mAlreadyClick = true;
        }
    }

    @Override
    public void onDownloadProgress(int stateCode, int progress) {
        progressBar.setProgress(progress);
        // Reaching 100 latches downloadFinished, so getAppState keeps reporting 2 even if the
        // download task disappears.
        if (progress >= 100) {
            downloadFinished = true;
            appState = getAppState();
            refreshCtaText();
        } else {
            // State code 2 shows a fixed label instead of the percentage; any other code shows the
            // number, such as 42 giving "42%".
            if (stateCode == 2) {
                ctaTipView.setText("继续下载");
            } else {
                ctaTipView.setText(progress + "%");
            }
        }
    }

    /**
     * Set by onPlayEnd; it stops step two from scheduling the auto-collapse and changes what the
     * finish button does.
     */
    private boolean isFinished;

    /**
     * Once set, taps on the card or CTA no longer collapse it.
     */
    private boolean videoEnded;

    @Override
    public boolean onVideoEnded() {
        videoEnded = true;
        // Returning true tells the caller this component handled the end of the video.
        return true;
    }

    /**
     * Builds the close-confirm dialog from the 18 layout and forwards each callback to the given
     * listener; when the listener is null the getters fall back to an empty string or -1.
     */
    @Override
    public AdDialog createCloseDialog(Activity activity,
                                           final RewardVideoDialog.RewardVideoDialogListener listener) {
        RewardVideoDialog.RewardVideoDialogLayout customLayout = new RewardVideoDialog.RewardVideoDialogLayout(
                activity);
        customLayout.inflateLayout(activity, "noah_hc_reward_dialog_18");
        customLayout.setContent(rewardInfo.getRewardText());

        return RewardVideoDialog.buildDialog(activity, customLayout, new RewardVideoDialog.RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                if (listener != null) {
                    listener.onContinueVideo();
                }
                // Continuing the video is also reported with its own position code.
                reportEvent(184);
            }

            @Override
            public String getTitle() {
                if (listener != null) {
                    return listener.getTitle();
                }

                return "";
            }

            @Override
            public String getConfirmText() {
                if (listener != null) {
                    return listener.getConfirmText();
                }
                return "";
            }

            @Override
            public int getConfirmBgDrawableId() {
                if (listener != null) {
                    return listener.getConfirmBgDrawableId();
                }
                return -1;
            }

            @Override
            public void onCloseDialog() {
                if (listener != null) {
                    listener.onCloseDialog();
                }
            }
        });
    }

    @Override
    public void onPlayEnd() {
        super.onPlayEnd();

        // Re-expands the large card when playback ends, whatever layout was showing.
        showStepOne();

        // Cancels a pending step-two auto-collapse so the card stays open after playback.
        ReflectCall.invokeStatic(new Object[]{collapseRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        isFinished = true;
    }

    /**
     * Converts dpValue to pixels before applying it as the height; a null view is ignored.
     */
    private void updateViewHeight(View view, int dpValue) {

        if (view == null) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Log.i("HCRewardComponent18View", "updateViewHeight: layoutParams = " + layoutParams.height + ", dpValue = " + dpValue);

        layoutParams.height = DisplayUtil.dip2px(getContext(), dpValue);

        view.setLayoutParams(layoutParams);
    }

    /**
     * Latched true by showStepTwo and never cleared; it blocks the card and CTA click path and
     * hides the close button.
     */
    private boolean step2Shown;

    /**
     * Reward card: hides the app info, title, count, countdown and CTA, shows the finish button,
     * and grows the container to 324dp.
     */
    private void showStepTwo() {
        setVisibility(VISIBLE);
        contentView.setBackground(ResourceUtil.getDrawable("noah_adn_shape_bg_hc_tip"));
        smallContainer.setVisibility(INVISIBLE);
        containerView.setBackground(ResourceUtil.getDrawable("noah_render_style_18_step_2_bg"));
        containerView.setVisibility(VISIBLE);
        rewardInfo.skipped = containerView.getVisibility() == View.VISIBLE;

        appInfoContainer.setVisibility(GONE);
        titleView.setVisibility(GONE);
        rewardCountView.setVisibility(GONE);
        countDownView.setVisibility(GONE);
        ctaTipContainer.setVisibility(GONE);
        finishView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the close button's space in the layout.
        closeView.setVisibility(INVISIBLE);
        updateViewHeight(containerView, 324);

        step2Shown = true;

        // During playback the reward card collapses itself after 3000 ms; after playback it stays.
        if (!isFinished) {
            ReflectCall.invokeStatic(new Object[]{2, collapseRunnable, 3000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
        }
    }

    /**
     * Installed gives 3; otherwise a finished download or an existing download task for the
     * package gives 2; anything else gives 0.
     */
    private int getAppState() {
        return HCAdUtils.isApkInstalled(rewardInfo.getAdInfo()) ? 3 :
                (downloadFinished || DownloadHelper.hasDownloadTask(getContext(), rewardInfo.getPackageName())) ?
                        2
                        : 0;
    }

    /**
     * Does nothing without a listener, and then the position is not written to rewardInfo either.
     */
    private void reportEvent(int position) {
        if (componentListener != null) {
            rewardInfo.setPosition(position);
            componentListener.onReport(this, rewardInfo);
        }
    }

    /**
     * Collapses to the small card, resizes the container to 355dp, starts the lighting and shake
     * animations and cancels pending show and countdown posts.
     */
    private void hideComponent() {
        containerView.setVisibility(INVISIBLE);
        rewardInfo.skipped = containerView.getVisibility() == View.VISIBLE;
        countDownView.setVisibility(INVISIBLE);
        smallContainer.setVisibility(VISIBLE);
        closeView.setVisibility(GONE);
        updateSmallTitle();

        // Clearing the background leaves only the small card visible on a transparent backdrop.
        contentView.setBackground(null);

        updateViewHeight(containerView, 355);

        AnimationUtil.showLightingAnimation(getContext(), lightingView);
        AnimationUtil.startShakeAnimation(redView);
        // Cancelling here stops a pending show from re-expanding the card right after it
        // collapses.
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");

        if (componentListener != null) {
            componentListener.onHide(rewardInfo);
        }
    }

    private void updateSmallTitle() {
        // Installed apps get a fixed "open" prompt; the other states add the reward text after a
        // prefix.
        if (appState == 3) {
            smallTitleView.setText("打开 APP \n立即获取大奖");
        } else {
            String prefixTitle = appState == 1 ? "正在下载安装离大奖\n一步之遥" : "安装打开APP\n额外获得";
            SpannableStringBuilder builder = new SpannableStringBuilder(prefixTitle + rewardInfo.getRewardText());
            // The span starts at the prefix length, so with a 10-character prefix and a reward
            // text of 5 characters only characters 10 to 15 are red.
            builder.setSpan(new ForegroundColorSpan(Color.RED), prefixTitle.length(), builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            smallTitleView.setText(builder);
        }
    }

    /**
     * Only states 3 and 2 change the CTA label; state 0 leaves it unchanged.
     */
    private void refreshCtaText() {
        if (appState == 3) {
            ctaTipView.setText(ResourceUtil.getString("noah_reward_download_open_app_tips"));
            updateSmallTitle();
        } else if (appState == 2) {
            ctaTipView.setText(ResourceUtil.getString("noah_reward_download_tips"));
        }
    }

    private void sendRewardIfNeeded() {
        // The reward is sent at most once: rewarded is set before showStepTwo and the listener
        // call, so a later onResume or checkAppState tick finds it true and skips. It needs an
        // install seen by onInstallCheck and an installed app state.
        if (mAlreadyClick && !rewardInfo.rewarded && 3 == appState) {
            Log.i("HCRewardComponent18View", "sendRewardIfNeed: mAlreadyClick = " + mAlreadyClick + ", mAlreadyReward = " + rewardInfo.rewarded);
            rewardInfo.rewarded = true;
            showStepTwo();
            if (componentListener != null) {
                componentListener.onReward(rewardInfo);
            }
        }
    }

    /**
     * Updates the countdown label and posts hideRunnable one second later for the next tick.
     */
    private void showCountDown(int countDown) {
        String text = ResourceUtil.getFormattedString("noah_render_style_18_count_down", countDown);
        countDownView.setText(text);
        ReflectCall.invokeStatic(new Object[]{2, hideRunnable, 1000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    /**
     * Posted by showStepTwo for 3000 ms and cancelled by onPlayEnd; when it runs, the reward card
     * collapses.
     */
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            hideComponent();
        }
    };

    @Override
    public boolean isRewardable() {
        // Requires bindData to have set rewardInfo with a RewardVideoApkBean; otherwise this throws.
        return getVisibility() == View.VISIBLE && !rewardInfo.rewarded;
    }
}
