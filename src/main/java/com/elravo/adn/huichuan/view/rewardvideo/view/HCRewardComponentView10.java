/*
 * Shows a quiz card that offers the ad's title and a wrong option in shuffled order, plus an
 * optional skip option, and reports clicks and show/hide to componentListener. bindData stores a
 * RewardVideoQuizBean, fills the card and schedules showRunnable after the bean's startTime. show
 * schedules hideRunnable after showDuration, and hide cancels both pending runnables. The
 * runnables are posted and removed through ThreadManager via ReflectCall.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardVideoQuizBean;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.stats.wa.WaStats;
import com.elravo.sdk.util.ResourceUtil;

import java.util.Random;

public class HCRewardComponentView10 extends RewardComponentView {

    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView tipsText;
    private TextView subtitleText;
    private RewardVideoQuizBean quizBean;

    public HCRewardComponentView10(Context context) {
        this(context, null);
    }

    public HCRewardComponentView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each option and the close button report to this view's onClick; the options only get their
     * Integer tags in bindQuizBean.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_rewardvideo_quizcard"), this);
        this.setOnClickListener(this);
        optionA = findViewById(ResourceUtil.getViewId("noah_hc_item_0"));
        optionA.setOnClickListener(this);
        optionB = findViewById(ResourceUtil.getViewId("noah_hc_item_1"));
        optionB.setOnClickListener(this);
        optionC = findViewById(ResourceUtil.getViewId("noah_hc_item_2"));
        optionC.setOnClickListener(this);
        findViewById(ResourceUtil.getViewId("noah_hc_quiz_card_close")).setOnClickListener(this);

        tipsText = findViewById(ResourceUtil.getViewId("noah_hc_ad_title"));
        subtitleText = findViewById(ResourceUtil.getViewId("noah_hc_ad_sub_title"));
    }

    /**
     * Before a bean is bound the options carry no Integer tag, so the tag branch is skipped. After
     * binding, the tag is copied into quizBean.tag before the listener sees the bean. Tag 1 keeps
     * the card open and restyles the tapped option; tags 2 and 3 hide the card, and only tag 2
     * shows the toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int tag = (int) v.getTag();
            quizBean.tag = tag;
            if (tag == 1) {
                TextView textView = (TextView) v;
                textView.setText("再想想");
                textView.setTextColor(ResourceUtil.getColor("noah_white"));
                v.setBackgroundResource(ResourceUtil.getDrawableId("noah_hc_button_half_transparent"));
                if (componentListener != null) {
                    componentListener.onOptionClick(v, quizBean);
                }
                WaStats.onEvent(AdContextHolder.getAdContext(), "q_c_c_w", "", "");
                //点击了错误的候选
            } else if (tag == 2) {//点击了正确的候选
                if (componentListener != null) {
                    componentListener.onOptionClick(v, quizBean);
                }
                hide();
                showToast(Toast.LENGTH_SHORT);
                WaStats.onEvent(AdContextHolder.getAdContext(), "q_c_c_r", "", "");
            } else if (tag == 3) {//点击了跳过
                if (componentListener != null) {
                    componentListener.onOptionClick(v, quizBean);
                }
                hide();
                WaStats.onEvent(AdContextHolder.getAdContext(), "q_c_c_p", "", "");
            }
        }
        // Checked separately from the tag branch, so a close tap hides the card without calling
        // onOptionClick.
        if (v.getId() == ResourceUtil.getViewId("noah_hc_quiz_card_close")) {
            hide();
            WaStats.onEvent(AdContextHolder.getAdContext(), "q_c_c_c", "", "");
        }
    }

    @Override
    public void show() {
        if (View.VISIBLE != getVisibility()) {
            setVisibility(View.VISIBLE);
        }
        // The show event is logged on every call; then the pending hideRunnable is removed and
        // reposted, so a repeated show restarts the countdown rather than queueing a second hide.
        WaStats.onEvent(AdContextHolder.getAdContext(), "q_c_s", "", "");
        // ThreadManager is reached by reflection; 2 is the thread type passed to postDelayed
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, hideRunnable, getDuration()}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");

        if (componentListener != null) {
            componentListener.onShow(quizBean);
        }
    }

    /**
     * With no bean bound the delay is 0.
     */
    private long getDuration() {
        return quizBean != null ? quizBean.showDuration : 0L;
    }

    @Override
    public void hide() {
        if (View.GONE != getVisibility()) {
            setVisibility(View.GONE);
        }
        // Removing showRunnable as well keeps a show scheduled by bindQuizBean from reopening the
        // card after an early hide.
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{hideRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        if (componentListener != null) {
            componentListener.onHide(quizBean);
        }
    }

    @Override
    public void bindData(RewardComponentBean adItem) {
        if (adItem instanceof RewardVideoQuizBean) {
            bindQuizBean((RewardVideoQuizBean) adItem);
        }
    }

    private void bindQuizBean(RewardVideoQuizBean quizBean) {
        this.quizBean = quizBean;
        //bind content
        tipsText.setText(ResourceUtil.getString("noah_msg_rewardvideo_quizcard_tips", quizBean.tipsValue));
        if (!TextUtils.isEmpty(quizBean.title)) {
            subtitleText.setText(quizBean.title);
        }

        // The skip option is visible only for the WITH_SKIP style, though it is always tagged 3.
        optionC.setVisibility(quizBean.pageStyle == ServerConfig.QuizCardStyle.WITH_SKIP ? VISIBLE : GONE);

        // Half the time the wrong option comes first. In either order the ad title carries tag 2
        // and wrongOption carries tag 1, which is what onClick branches on.
        if (new Random().nextBoolean()) {
            //选项顺序：错误选项、正确选项
            optionA.setText("A " + quizBean.wrongOption);
            optionA.setTag(1);
            optionB.setText("B " + quizBean.getAdInfo().getTitle());
            optionB.setTag(2);
        } else {
            //顺序为正确选项、错误选项
            optionA.setText("A " + quizBean.getAdInfo().getTitle());
            optionA.setTag(2);
            optionB.setText("B " + quizBean.wrongOption);
            optionB.setTag(1);

        }
        //选项顺序：跳过
        optionC.setTag(3);

        // Rebinding cancels any pending show and reposts it with startTime as the delay.
        ReflectCall.invokeStatic(new Object[]{showRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
        ReflectCall.invokeStatic(new Object[]{2, showRunnable, quizBean.startTime}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    /**
     * Inflates the tips layout with the application context and shows it as a centered toast of
     * the given duration.
     */
    private void showToast(int duration) {
        Context context = getContext().getApplicationContext();
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_rewardvideo_quizcard_tips"), null);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Tips
        toast.setView(view);
        toast.show();
    }
}
