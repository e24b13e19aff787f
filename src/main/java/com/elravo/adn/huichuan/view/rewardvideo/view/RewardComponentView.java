package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;

/**
 * A component shown over a reward video. The host binds its bean, forwards the page's lifecycle,
 * download progress, video end and reward, and hears the component through its listener.
 */
public abstract class RewardComponentView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until the host calls setComponentListener, so a subclass has to check it before calling
     * back.
     */
    protected ComponentListener componentListener;

    /**
     * Null until bindData runs.
     */
    protected RewardComponentBean bean;

    /** Posted by bind after the bean's start time. */
    protected final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /** Posted by show after the bean's duration. */
    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public RewardComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComponentListener(ComponentListener componentListener) {
        this.componentListener = componentListener;
    }

    public abstract void show();

    public abstract void hide();

    /**
     * Only stores the bean and replaces any earlier one; runnables already posted are left as they
     * are.
     */
    public void bindData(RewardComponentBean data) {
        this.bean = data;
    }

    /**
     * The lifecycle, video, reward and install hooks do nothing here; a subclass overrides only
     * the ones it needs.
     */
    public void onResume() {
    }

    public void onStop() {
    }

    public void onPlayEnd() {
    }

    /**
     * The base always answers false.
     */
    public boolean onVideoEnded() {
        return false;
    }

    public void onRewardGranted() {
    }

    public void onRewardClick() {
    }

    public void onInstallCheck() {
    }

    /** status 2 means paused; a percent of 100 means done. */
    public void onDownloadProgress(int status, int percent) {
    }

    /**
     * The three capability checks all answer false here, so a subclass must override each one it
     * supports.
     */
    public boolean isClickCheckable() {
        return false;
    }

    public boolean isCloseable() {
        return false;
    }

    public boolean isRewardable() {
        return false;
    }

    /**
     * Answers false for every step unless a subclass overrides it.
     */
    public boolean tryReport(int step) {
        return false;
    }

    /** Null lets the host show its own close dialog. */
    public AdDialog createCloseDialog(Activity activity, RewardVideoDialog.RewardVideoDialogListener listener) {
        return null;
    }

    /**
     * Every callback carries a bean, so one listener can serve several components.
     */
    public interface ComponentListener {

        void onShow(RewardComponentBean bean);

        void onHide(RewardComponentBean bean);

        void onComponentClick(View view, RewardComponentBean bean);

        void onOptionClick(View view, RewardComponentBean bean);

        void onClickCheckPassed(RewardComponentBean bean);

        void onReward(RewardComponentBean bean);

        void onReport(View view, RewardComponentBean bean);

        void onStateChanged(RewardComponentBean bean);

        void onComponentFinish(RewardComponentBean bean);
    }
}
