package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.adn.huichuan.view.rewardvideo.bean.ClickTipsBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardDownloadBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardVideoApkBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardComponentBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardVideoQuizBean;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.stubs.FileServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each component on an activity, bound and driven as the reward-video page drives it; the host's
 * listener records what it hears. The views' package is instrumented so their clock is the test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elravo.adn.huichuan.view.rewardvideo.view")
public class HCRewardComponentViewTest {

    private static final String PKG = "com.tea.app";
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // The engine must exist before slot() reads its server config.
        TestSdk.init();
        // frames of the endless animations come at the clock's pace
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HCRequestParams slot(String slotKey, String config) throws Exception {
        TestSdk.config(slotKey, config);
        // The builder copies the whole server config after the slot's keys are written, so config
        // must run first.
        return new HCRequestParams.Builder().setSlotKey(slotKey).setConfig(AdContextHolder.getAdContext().getServerConfig()).build();
    }

    private static RewardVideoAd ad() {
        HCAd ad = new HCAd();
        ad.ad_action = "download";
        ad.ad_content = new HCAd.AdContent();
        ad.ad_content.title = "Tea Time";
        ad.ad_content.app_name = "Tea";
        ad.ad_content.package_name = PKG;
        ad.ad_content.download_url = "https://cdn.test/tea.apk";
        ad.ad_content.app_version = "1.2";
        ad.ad_content.developer = "Tea Inc";
        ad.ad_content.permission_url = "https://tea.test/permission";
        ad.ad_content.privacy_url = "https://tea.test/privacy";
        return new RewardVideoAd(null, ad);
    }

    /** Adds the view to the page hidden, with a listener that records each call by name. */
    private <T extends RewardComponentView> T host(T view, RewardComponentBean bean) {
        view.setComponentListener((RewardComponentView.ComponentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RewardComponentView.ComponentListener.class}, (proxy, method, args) -> {
                    // Only onReport calls get the bean's position appended, so two reports can be
                    // told apart, as in "onReport111". The handler returns null, so a listener
                    // method with a primitive return type would throw when unboxed.
                    events.add(method.getName() + (method.getName().equals("onReport") ? ((RewardComponentBean) args[1]).getPosition() : ""));
                    return null;
                }));
        // The view is added hidden, so only its own configured start time can make it visible.
        // Tests check VISIBLE only after advancing.
        view.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        view.bindData(bean);
        return view;
    }

    private static <T extends View> T find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static void install(boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launchable) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = PKG;
            resolveInfo.activityInfo.name = PKG + ".Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), resolveInfo);
        }
    }

    @Test
    public void quizCardShowsOptionsAtRandomAndHidesOnTheRightAnswerOrSkip() throws Exception {
        RewardVideoQuizBean bean = new RewardVideoQuizBean(slot("quiz",
                "{\"noah_hc_quizstarttime\":1,\"noah_hc_quizduration\":8,\"noah_hc_quiztips\":7,\"noah_hc_quizwrongoption\":\"Coffee\"}"), ad());
        HCRewardComponentView10 view = host(new HCRewardComponentView10(activity), bean);
        // With quizstarttime 1, the card appears once 1000 ms have passed.
        TestSdk.advance(1000);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Answer right to get 7 more reward", text(view, "noah_hc_ad_title"));
        // The name says the options are placed at random, so they are looked up by tag, not
        // position. Tag 2 carries the ad title, tag 1 the configured wrong option, and tag 3
        // skips.
        TextView right = view.findViewWithTag(2);
        TextView wrong = view.findViewWithTag(1);
        assertTrue(right.getText().toString().endsWith(" Tea Time") && wrong.getText().toString().endsWith(" Coffee"));

        wrong.performClick();
        // A wrong answer relabels the option and keeps the card open. Only the right answer
        // reports onHide.
        assertEquals("再想想", wrong.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        right.performClick();
        assertEquals(View.GONE, view.getVisibility());
        // bean.tag holds the tag of the option that closed the card: 2 here, 3 after the skip
        // below.
        assertEquals(2, bean.tag);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(List.of("onShow", "onOptionClick", "onOptionClick", "onHide"), events);

        view.show();
        // A card shown again with no answer hides by itself after quizduration, 8 s.
        TestSdk.advance(8000);
        assertEquals(View.GONE, view.getVisibility());
        view.show();
        ((View) view.findViewWithTag(3)).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(3, bean.tag);
    }

    @Test
    public void clickTipsShowTheAppAndTheHighlightedCountdown() throws Exception {
        ClickTipsBean bean = new ClickTipsBean(slot("tips", "{\"noah_hc_clicktipsstarttime\":0,\"noah_hc_clicktipsduration\":3}"), ad());
        HCRewardComponentView15 view = host(new HCRewardComponentView15(activity), bean);
        // Even with start time 0, one 16 ms frame must pass before the card is visible.
        TestSdk.advance(16);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Tea", text(view, "noah_reward_click_tips_app_name"));
        assertEquals("Tea Time", text(view, "noah_reward_click_tips_title"));
        assertEquals("Tap to try the app for a reward", text(view, "noah_reward_click_tips_v2_countdown"));
        Spanned tip = (Spanned) ((TextView) find(view, "noah_reward_click_tips_v2_weak_mode_tip")).getText();
        // The slot sets no countdown, and the first colour span covers the figure "10".
        ForegroundColorSpan red = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        assertEquals("10", tip.subSequence(tip.getSpanStart(red), tip.getSpanEnd(red)).toString());
        assertEquals(View.VISIBLE, find(view, "noah_reward_click_tips_close").getVisibility());

        view.performClick();
        // After a click the card stays up past its 3 s duration. Only the close button hides it.
        TestSdk.advance(3000);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(List.of("onShow", "onComponentClick"), events);
        find(view, "noah_reward_click_tips_close").performClick();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void appIconShowsAgainFromTheLoadersCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FileServer server = new FileServer();
        try {
            String url = server.serve("/tea_icon.png", png.toByteArray());
            // Rounds 0 and 1 use the click-tips card and round 2 the download card, all with the
            // same URL. The name says the later icons come from the loader's cache.
            for (int i = 0; i < 3; i++) {
                RewardVideoAd ad = ad();
                ad.ad.ad_content.app_logo_url = url;
                RewardComponentView view = i < 2 ? host(new HCRewardComponentView15(activity), new ClickTipsBean(slot("icon", "{}"), ad))
                        : host(new HCRewardComponentView17(activity), new RewardDownloadBean(slot("icon", "{}"), ad));
                ImageView icon = find(view, "noah_reward_click_tips_app_icon");
                Drawable placeholder = icon.getDrawable();
                // The icon is fetched on a real thread, so this polls up to 250 × 20 ms = 5 s of
                // wall time. It stops early if the icon is hidden, and the VISIBLE assertion then
                // fails.
                for (int t = 0; t < 250 && icon.getDrawable() == placeholder && icon.getVisibility() == View.VISIBLE; t++) {
                    Thread.sleep(20);
                    // the decode is posted behind the page's next frame
                    TestSdk.advance(16);
                }
                assertEquals(View.VISIBLE, icon.getVisibility());
                assertNotSame(placeholder, icon.getDrawable());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Start time 100 ms, then a click and a stop, then the given time away, then resume. The
     * countdown is in seconds.
     */
    private HCRewardComponentView15 awayFor(int countdown, long away) throws Exception {
        HCRewardComponentView15 view = host(new HCRewardComponentView15(activity), new ClickTipsBean(slot("check" + countdown,
                "{\"noah_hc_clicktipsstarttime\":100,\"noah_hc_clicktipscountdown\":" + countdown + "}"), ad()));
        view.onRewardClick();
        view.onStop();
        TestSdk.advance(away);
        view.onResume();
        return view;
    }

    @Test
    public void clickTipsCheckOnResumeCountsTheTimeAway() throws Exception {
        HCRewardComponentView15 view = awayFor(10, 4000);
        assertTrue(view.isClickCheckable());
        // Countdown 10 with 4000 ms away leaves 6 s.
        assertEquals(6, view.getTimeLeft());
        assertEquals("Try the app 6 s more to get the reward", text(view, "noah_reward_click_tips_v2_weak_mode_tip"));
        // A second resume without a new click neither changes the count nor passes the check.
        view.onResume();
        assertFalse(events.contains("onClickCheckPassed"));
        // 2 s away at the next check leaves 4 s, and 4 s more reach them
        view.onRewardClick();
        view.onStop();
        TestSdk.advance(2000);
        view.onResume();
        assertEquals(4, view.getTimeLeft());
        assertTrue(events.isEmpty());
        view.onRewardClick();
        view.onStop();
        TestSdk.advance(4000);
        view.onResume();
        assertEquals(List.of("onClickCheckPassed"), events);

        awayFor(10, 9000);
        awayFor(1, 0).onRewardGranted();
        // Between them, these two views take the passes from 1 to 3.
        assertEquals(3, Collections.frequency(events, "onClickCheckPassed"));
        HCRewardComponentView15 granted = awayFor(8, 0);
        granted.onRewardGranted();
        assertEquals(View.VISIBLE, find(granted, "noah_tips_v2_reward_top_bg").getVisibility());
        assertEquals("恭喜获得奖励", text(granted, "noah_reward_click_tips_v2_countdown"));
        granted.onRewardClick();
        granted.onResume();
        // Once this view is granted, a further click and resume add no pass.
        assertEquals(3, Collections.frequency(events, "onClickCheckPassed"));
    }

    @Test
    public void downloadCardShowsComplianceLinksProgressAndCloseDialog() throws Exception {
        HCRewardComponentView17 view = host(new HCRewardComponentView17(activity),
                new RewardDownloadBean(slot("dl", "{\"noah_hc_downloadstarttime\":0}"), ad()));
        TestSdk.advance(16);
        // The two spaces are part of the expected text.
        assertEquals("Version  1.2", text(view, "noah_adn_dialog_download_version_name"));
        assertEquals("Tea Inc", text(view, "noah_adn_dialog_download_description"));
        assertEquals(View.GONE, find(view, "noah_adn_dialog_function_desc").getVisibility());
        find(view, "noah_adn_dialog_download_permission").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://tea.test/permission", browser.getStringExtra("url"));

        assertEquals("Tap to try the app for a reward", text(view, "noah_reward_click_tips_v2_countdown"));
        assertEquals(View.VISIBLE, find(view, "noah_reward_click_tips_close").getVisibility());
        find(view, "noah_reward_cta_tip_tv").performClick();
        // Tapping the CTA switches the prompt to download and hides the close button.
        assertEquals("Download and install the app to get the reward", text(view, "noah_reward_click_tips_v2_countdown"));
        assertEquals(View.GONE, find(view, "noah_reward_click_tips_close").getVisibility());

        // In state 1 the CTA shows the percent and the bar follows it. State 2 keeps the percent
        // off the label.
        view.onDownloadProgress(1, 40);
        assertEquals("40%", text(view, "noah_reward_cta_tip_tv"));
        assertEquals(40, ((ProgressBar) find(view, "noah_hc_reward_cta_progressbar")).getProgress());
        view.onDownloadProgress(2, 40);
        assertEquals("继续下载", text(view, "noah_reward_cta_tip_tv"));

        assertTrue(view.isCloseable());
        List<String> host = new ArrayList<>();
        AdDialog dialog = view.createCloseDialog(activity, (RewardVideoDialog.RewardVideoDialogListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{RewardVideoDialog.RewardVideoDialogListener.class}, (proxy, method, args) -> {
                    host.add(method.getName());
                    // This proxy answers int-returning methods with 0, because returning null for
                    // a primitive return type throws NullPointerException.
                    return method.getReturnType() == int.class ? 0 : null;
                }));
        dialog.show();
        find(dialog.getWindow().getDecorView(), "noah_dialog_rewardvideo_btn_continue").performClick();
        // The dialog and its continue button add two reports, at positions 111 and then 113, after
        // the single onShow.
        assertEquals(List.of("onShow", "onReport111", "onReport113"), events);
        assertTrue(host.contains("onContinueVideo"));
    }

    @Test
    public void downloadCardRewardsOnceAfterAClick() throws Exception {
        HCRewardComponentView17 view = host(new HCRewardComponentView17(activity),
                new RewardDownloadBean(slot("dl2", "{\"noah_hc_downloadstarttime\":0}"), ad()));
        TestSdk.advance(16);
        // A finished download alone gives no reward. It needs the click and resume below.
        view.onDownloadProgress(1, 100);
        assertEquals("继续安装应用", text(view, "noah_reward_cta_tip_tv"));
        assertFalse(events.contains("onReward"));
        view.onRewardClick();
        view.onResume();
        // Repeated resumes and a repeated completion still reward only once.
        view.onResume();
        view.onDownloadProgress(1, 100);
        assertEquals(1, Collections.frequency(events, "onReward"));
        view.onPlayEnd();
        assertEquals(View.VISIBLE, find(view, "noah_tips_v2_reward_top_bg").getVisibility());
        assertFalse(view.isRewardable());

        // an app that can be tried rewards on return; play end before the download hides the card
        install(true);
        HCRewardComponentView17 tried = host(new HCRewardComponentView17(activity),
                new RewardDownloadBean(slot("dl3", "{\"noah_hc_downloadstarttime\":0}"), ad()));
        TestSdk.advance(16);
        assertTrue(tried.isRewardable());
        tried.onRewardClick();
        tried.onResume();
        assertEquals("立即体验应用", text(tried, "noah_reward_cta_tip_tv"));
        // The count includes the earlier view's reward.
        assertEquals(2, Collections.frequency(events, "onReward"));
        tried.onPlayEnd();
        assertEquals(View.GONE, tried.getVisibility());
    }

    private HCRewardComponentView18 style18(int countdown) throws Exception {
        return host(new HCRewardComponentView18(activity), new RewardVideoApkBean(slot("s18_" + countdown,
                "{\"noah_hc_apkstarttime\":0,\"noah_hc_apkcountdown\":" + countdown + ",\"noah_hc_rewardcount\":\"100 coins\"}"), ad()));
    }

    @Test
    public void style18CountsDownCollapsesAndFollowsTheDownload() throws Exception {
        HCRewardComponentView18 view = style18(2);
        RewardComponentBean bean = view.bean;
        TestSdk.advance(16);
        View container = find(view, "noah_reward_render_style_18_container");
        View small = find(view, "noah_render_style_18_small_container");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.INVISIBLE, small.getVisibility());
        // skipped is true while the large container shows and turns false when it folds.
        assertTrue(bean.skipped);
        assertEquals("100 coins", text(view, "noah_render_style_18_reward_count"));
        // With countdown 2, one second in the tip shows 1 s, and at two seconds the card folds.
        TestSdk.advance(1000);
        assertEquals("Folds in 1 s", text(view, "noah_render_style_18_count_down_tips"));
        TestSdk.advance(1000);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, small.getVisibility());
        assertFalse(bean.skipped);
        assertTrue(text(view, "noah_render_style_18_small_title").endsWith("100 coins"));
        small.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());

        // A running download of the ad's URL, titled with the package name. The next onResume
        // picks it up as app state 2.
        DownloadManager.Request download = new DownloadManager.Request(Uri.parse("https://cdn.test/tea.apk")).setTitle(PKG);
        shadowOf(download).setStatus(DownloadManager.STATUS_RUNNING);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(download);
        view.onResume();
        assertEquals(2, bean.getAppState());
        assertEquals("Install the app", text(view, "noah_reward_cta_tip_tv"));
        view.onDownloadProgress(2, 50);
        assertEquals("继续下载", text(view, "noah_reward_cta_tip_tv"));
        view.onStop();

        // A null listener is accepted when building the close dialog.
        AdDialog dialog = view.createCloseDialog(activity, null);
        dialog.show();
        assertEquals("100 coins", text(dialog.getWindow().getDecorView(), "noah_hc_dialog_content"));
        find(view, "noah_reward_click_tips_close").performClick();
        assertEquals(View.INVISIBLE, container.getVisibility());
        // Folding, expanding and closing each add onStateChanged or onHide, and closing ends with
        // onComponentFinish.
        assertEquals(List.of("onStateChanged", "onHide", "onStateChanged", "onStateChanged", "onHide", "onComponentFinish"), events);
    }

    @Test
    public void style18RewardsOnceWhenTheClickedAppIsInstalled() throws Exception {
        HCRewardComponentView18 view = style18(10);
        TestSdk.advance(16);
        // Installed, but with no launcher activity for the package.
        install(false);
        view.onResume();
        // Installation alone gives no reward until onInstallCheck has run.
        assertFalse(events.contains("onReward"));
        view.onInstallCheck();
        view.onResume();
        view.onResume();
        assertEquals(1, Collections.frequency(events, "onReward"));
        assertTrue(view.bean.rewarded);
        assertEquals(View.VISIBLE, find(view, "noah_reward_finish_tv").getVisibility());
        assertEquals(View.GONE, find(view, "noah_reward_cta_tip_container").getVisibility());
        // the app-state poll waits a second when the slot sets no delay
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        Message poll = (Message) head.get(Looper.getMainLooper().getQueue());
        // Walks the main looper's queue through the private fields of MessageQueue and Message to
        // find the runnable the view posted. If it was never posted, poll becomes null and the
        // loop throws instead of failing an assertion.
        while (poll.getCallback() != view.resumeRunnable) {
            poll = (Message) next.get(poll);
        }
        // The clock has not moved since onResume posted the poll, so its due time is exactly now
        // plus the one-second default.
        assertEquals(SystemClock.uptimeMillis() + 1000, poll.getWhen());
        // After stop and 3 s, the card is folded with the open-app title.
        view.onStop();
        TestSdk.advance(3000);
        assertEquals(View.INVISIBLE, find(view, "noah_reward_render_style_18_container").getVisibility());
        assertEquals("打开 APP \n立即获取大奖", text(view, "noah_render_style_18_small_title"));

        assertTrue(view.onVideoEnded());
        view.onPlayEnd();
        // Play end expands the folded card again once rewarded, and the reward cannot be claimed a
        // second time.
        assertEquals(View.VISIBLE, find(view, "noah_reward_render_style_18_container").getVisibility());
        assertFalse(view.isRewardable());
        find(view, "noah_reward_finish_tv").performClick();
        assertEquals(View.VISIBLE, find(view, "noah_reward_render_style_18_container").getVisibility());
        assertEquals("onComponentFinish", events.get(events.size() - 1));
    }
}
