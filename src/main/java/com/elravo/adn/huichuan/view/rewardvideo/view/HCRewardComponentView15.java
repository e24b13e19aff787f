/*
 * Shows a reward-video click-tips card (app icon, name, title, countdown text and a call-to-action
 * area) and runs a leave-and-return click check on top of the RewardComponentView base. bindData
 * stores a ClickTipsBean, fills the views and schedules showRunnable after startTime. show starts
 * the bounce animation and, outside weak mode, schedules hideRunnable after showDuration. After
 * onRewardClick arms a check, onStop stamps the time and the next onResume adds the whole seconds
 * spent away, then either reports the check as passed or shortens the countdown. onRewardGranted
 * switches the card to a final state that stops further checks, and timers are posted and
 * cancelled through reflective ThreadManager calls shared by show, hide, click and detach.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.base.utils.UiThreadHelper;
import com.elravo.adn.huichuan.utils.AnimationUtil;
import com.elravo.adn.huichuan.view.rewardvideo.bean.ClickTipsBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.download.manager.view.roundimageview.RoundedImageView;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.ResourceUtil;

public class HCRewardComponentView15 extends RewardComponentView {

    private final TextView appNameView;
    private final TextView titleView;
    private final View closeView;
    private final TextView countdownView;
    private final View ctaContainer;
    private final TextView weakModeTipView;
    protected RoundedImageView appIconView;
    /**
     * Set only by bindRewardData, while show, updateCountdown and onResume dereference it without
     * a check, so a ClickTipsBean must be bound before those run.
     */
    private ClickTipsBean rewardData;
    private View clickIconView;
    /**
     * Set in showRewardGrantedState and never cleared; once true, every later onResume returns
     * immediately.
     */
    private boolean rewardGranted;

    /**
     * Seconds the click check still requires; starts at countdownSeconds on each bind and drops
     * after each evaluation in onResume that does not pass.
     */
    private int timeLeft;
    /**
     * Wall-clock millis of the last onStop taken while a check was armed; it stays 0 until the
     * first such stop, which onResume treats as having no measurement.
     */
    private long clickTime;
    /**
     * Whole seconds spent away, summed for the current armed check only; onRewardClick resets it
     * to 0.
     */
    private long elapsedSeconds;
    /**
     * Armed by onRewardClick and cleared after one evaluation in onResume; onStop records a
     * timestamp only while it is set.
     */
    private boolean clickCheckPending;
    /**
     * Set by onStop so that onResume adds each away interval once, even if onResume runs again
     * without a new stop.
     */
    private boolean clickTimePending;

    public HCRewardComponentView15(Context context) {
        this(context, null);
    }

    public HCRewardComponentView15(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, and the calls below use several of the
        // looked-up children right away, so each named id must exist in that layout.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_reward_component_15"), this);

        // The component, the close button and the CTA container all route to onClick, which tells
        // them apart by identity or by id.
        setOnClickListener(this);
        setId(ResourceUtil.getViewId("noah_hc_rewardvideo_component_15"));

        appNameView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_name"));
        titleView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_title"));

        closeView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_close"));
        closeView.setOnClickListener(this);

        countdownView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_countdown"));

        appIconView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_app_icon"));
        appIconView.setCornerRadius(DisplayUtil.dip2px(getContext(), 54.0F));

        ctaContainer = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_container"));
        ctaContainer.setOnClickListener(this);

        weakModeTipView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_v2_weak_mode_tip"));
    }

    @Override
    public void onClick(View view) {
        // Close only sets GONE; unlike hide it does not cancel the runnables or call onHide.
        if (closeView == view) {
            setVisibility(GONE);
            return;
        }

        // 组件本身的点击只在数据允许时才处理
        if (view.getId() == ResourceUtil.getViewId("noah_hc_rewardvideo_component_15")) {
            // rewardData is read without a null check here. This assumes bindData delivered a
            // ClickTipsBean before the view could be clicked.
            if (!rewardData.componentClickable) {
                return;
            }
        }

        // A click that reaches here, from the CTA container or from an allowed component click, is
        // reported with the bound bean and cancels the pending hide.
        if (this.componentListener != null) {
            this.componentListener.onComponentClick(view, rewardData);
            ReflectCall.invoke(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        }
    }

    @Override
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (this.componentListener != null) {
            this.componentListener.onShow(rewardData);
        }
        // The icon view is looked up on the first show and cached; hide and detach clear its
        // animation only once it has been found.
        if (clickIconView == null) {
            clickIconView = findViewById(ResourceUtil.getViewId("noah_reward_click_tips_icon"));
        }
        AnimationUtil.startBounceAnimation(clickIconView);

        // In weak mode the close button is hidden and no failure timer is posted. Otherwise
        // hideRunnable fires after showDuration.
        if (rewardData.isWeakMode()) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
            postDelayedAction(hideRunnable, getDuration());
        }
    }

    private void postDelayedAction(Runnable task, long delay) {
        // Removes any earlier posting of the task before posting it again with the new delay.
        ReflectCall.invoke(new Object[]{task}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invoke(new Object[]{2, task, delay}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    private long getDuration() {
        // With no bound bean the delay is 0.
        return rewardData != null ? rewardData.showDuration : 0;
    }

    @Override
    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(GONE);
        }
        if (clickIconView != null) {
            clickIconView.clearAnimation();
        }
        // Both the pending show and the pending hide are cancelled before onHide is reported with
        // the bound bean.
        ReflectCall.invoke(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invoke(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        if (this.componentListener != null) {
            this.componentListener.onHide(rewardData);
        }
    }

    @Override
    public void bindData(RewardComponentBean data) {
        super.bindData(data);
        // Other bean subtypes go only to the base class, and rewardData and the views keep their
        // earlier values.
        if (data instanceof ClickTipsBean) {
            bindRewardData((ClickTipsBean) data);
        }
    }

    private void bindRewardData(ClickTipsBean data) {
        rewardData = data;

        appNameView.setText(data.getAppName());
        titleView.setText(data.getTitle());

        // Runs before timeLeft is set, so the first text is built from the bean's countdownSeconds
        // using the initial key.
        updateCountdown(data.countdownSeconds, "noah_hc_reward_tips_v2");

        loadAppIcon(data);

        timeLeft = rewardData.countdownSeconds;
        ReflectCall.invoke(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        // showRunnable is re-posted on every bind. Its delay is data.startTime, and the earlier
        // posting is removed first.
        ReflectCall.invoke(new Object[]{2, showRunnable, data.startTime}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    private void updateCountdown(int countdown, String key) {
        // Two flags pick the layout. Server weak plus weak shows a plain click text. Server weak
        // alone shows the weak-mode text, the bottom tip and a 400dp CTA. Neither shows that tip
        // with the red countdown number and a 440dp CTA. Weak alone puts the red number in the
        // countdown view. Only the last two display the countdown value.
        if (rewardData.isServerWeakMode()) {
            if (rewardData.isWeakMode()) {
                countdownView.setText(ResourceUtil.getString("noah_hc_reward_tips_v2_click"));
            } else {
                // 弱化按钮 + 底部 tip
                countdownView.setText(ResourceUtil.getString("noah_hc_reward_tips_v2_click_weak_mode"));
                countdownView.setMaxLines(1);
                weakModeTipView.setVisibility(VISIBLE);
                setCtaHeight(400);
            }
        } else {
            if (!rewardData.isWeakMode()) {
                countdownView.setText(ResourceUtil.getString("noah_hc_reward_tips_v2_click_weak_mode"));
                countdownView.setMaxLines(1);
                weakModeTipView.setVisibility(VISIBLE);

                // 更改控件高度
                setCtaHeight(440);

                // 刷新弱化版 s 数值文案
                setHighlightedText(key, countdown, weakModeTipView);
            } else {
                setHighlightedText(key, countdown, countdownView);
            }
        }
    }

    /**
     * 设置按钮容器高度
     */
    private void setCtaHeight(int height) {
        ViewGroup.LayoutParams ctaLp = ctaContainer.getLayoutParams();
        // The height is in dp and converted to pixels, so 400 becomes about 1200 px on a density-3
        // screen.
        ctaLp.height = DisplayUtil.dip2px(getContext(), height);
        ctaContainer.setLayoutParams(ctaLp);
    }

    private void setHighlightedText(String key, int number, TextView textView) {
        // Only the first occurrence of the number's digits is colored. For example, 15 gets a span
        // of length 2 at the index where "15" first appears. If the digits are absent, indexOf
        // returns -1, setSpan throws, the exception is caught and the text is set without color.
        String text = ResourceUtil.getFormattedString(key, number);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(text);
        try {
            ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            int start = text.indexOf(String.valueOf(number));
            spannableBuilder.setSpan(redColorSpan, start, start + String.valueOf(number).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textView.setText(spannableBuilder);
    }

    private void loadAppIcon(ClickTipsBean data) {
        // With no URL the icon view is left unchanged and keeps whatever it showed before.
        if (data.getIconUrl() == null) {
            return;
        }
        SdkImgLoader.getInstance().decodeNetImage(data.getIconUrl(), new SimpleImageDecodeListener() {

            @Override
            public void onImageDecoded(String imageUrl, boolean decodeSuccess, Bitmap decodeBitmap) {
                // A failed or recycled decode hides the icon instead of leaving a blank slot.
                if (!decodeSuccess || decodeBitmap == null || decodeBitmap.isRecycled()) {
                    // Both outcomes of the decode are applied through UiThreadHelper, so the view
                    // changes do not depend on the thread the callback runs on.
                    UiThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            appIconView.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                UiThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        appIconView.setImageBitmap(decodeBitmap);
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the animation and both runnables but, unlike hide, does not call
        // onHide.
        super.onDetachedFromWindow();
        if (clickIconView != null) {
            clickIconView.clearAnimation();
        }
        ReflectCall.invoke(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invoke(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
    }

    @Override
    public boolean isClickCheckable() {
        // Returns true in every case.
        return true;
    }

    @Override
    public void onRewardGranted() {
        super.onRewardGranted();
        showRewardGrantedState();
    }

    @Override
    public void onResume() {
        if (rewardGranted || !clickCheckPending) {
            return;
        }

        // If no stop has been recorded, the method returns here without clearing
        // clickCheckPending, so the check stays armed for a later resume.
        if (clickTime <= 0) {
            RunLog.i("HCRewardComponentView15", "onResume: no click check ");
            return;
        }

        if (clickTimePending) {
            // Time spent away is measured from onStop and truncated to whole seconds before it is
            // added. Example: 2.9 s away adds 2. Each armed check starts again from 0.
            elapsedSeconds += (System.currentTimeMillis() - clickTime) / 1000;
            clickTimePending = false;
        }

        Log.i("HCRewardComponentView15", "onResume: gapTime = " + elapsedSeconds + " mTimeLeft" + timeLeft);

        if (clickCheckPending) {
            // The check passes when the time away covers what is left, exceeds 80% of the full
            // countdown, or at most 1 s remains. Example: countdownSeconds 10, timeLeft 10, away 3
            // s gives 3<10, 3 is not over 8 and timeLeft is over 1, so timeLeft becomes 7. A later
            // 9 s trip passes on the 80% rule.
            if (elapsedSeconds >= timeLeft || elapsedSeconds > rewardData.countdownSeconds * 0.8 || timeLeft <= 1) {
                if (this.componentListener != null) {
                    this.componentListener.onClickCheckPassed(rewardData);
                }
                // After a pass the hide timer restarts with clickCheckDelay instead of
                // showDuration. With a delay of 0 or less, any earlier hide posting stays as it
                // was.
                if (hideRunnable != null && rewardData.clickCheckDelay > 0) {
                    ReflectCall.invoke(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
                    postDelayedAction(hideRunnable, rewardData.clickCheckDelay);
                }
            } else {
                // timeLeft only ever decreases here, and the countdown text switches to the
                // remain_title key with the new value.
                timeLeft -= elapsedSeconds;
                updateCountdown(timeLeft, "noah_hc_reward_tips_v2_remain_title");
            }
            // Each onRewardClick gives at most one evaluation. Later resumes return early until
            // the check is armed again.
            clickCheckPending = false;
        }
    }

    private void showRewardGrantedState() {
        // The texts here are fixed literals rather than resource lookups. Close, tip and icon are
        // hidden, the CTA shrinks to 320dp, and setting rewardGranted makes later onResume calls
        // return at once.
        findViewById(ResourceUtil.getViewId("noah_tips_v2_reward_top_bg")).setVisibility(View.VISIBLE);
        countdownView.setText("恭喜获得奖励");
        TextView tipTextView = findViewById(ResourceUtil.getViewId("noah_reward_cta_tip_tv"));
        tipTextView.setText("继续体验应用");
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
        }
        if (weakModeTipView != null) {
            weakModeTipView.setVisibility(View.GONE);
        }
        if (clickIconView != null) {
            clickIconView.clearAnimation();
            clickIconView.setVisibility(View.GONE);
        }
        setCtaHeight(320);
        rewardGranted = true;
    }

    public int getTimeLeft() {
        // Holds countdownSeconds from the last bind, minus the seconds deducted by each check that
        // did not pass.
        return timeLeft;
    }

    @Override
    public void onStop() {
        // A stop with no armed check leaves clickTime unchanged, so time away is counted only for
        // trips that follow onRewardClick.
        if (!clickCheckPending) {
            return;
        }

        clickTimePending = true;
        clickTime = System.currentTimeMillis();
        Log.i("HCRewardComponentView15", "onStop: mClickTime = " + clickTime);
    }

    @Override
    public void onRewardClick() {
        // timeLeft is not reset, so each new check continues from the seconds earlier checks left,
        // while elapsedSeconds starts over from 0.
        clickCheckPending = true;
        elapsedSeconds = 0;
    }
}
