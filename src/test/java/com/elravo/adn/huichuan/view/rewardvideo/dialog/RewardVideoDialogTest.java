package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoDialogTest {

    private final List<String> calls = new ArrayList<>();

    private final RewardVideoDialog.RewardVideoDialogListener listener = new RewardVideoDialog.RewardVideoDialogListener() {
        public void onContinueVideo() { calls.add("continue"); }
        public void onCancel() { calls.add("cancel"); }
        public void onCloseDialog() { calls.add("closeDialog"); }
        public String getTitle() { return "Leave now and lose the reward?"; }
        public String getConfirmText() { return "Keep watching"; }
        public int getConfirmBgDrawableId() { return -1; }
    };

    private static void click(AdDialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getViewId(id)).performClick();
    }

    private static String text(AdDialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getViewId(id))).getText().toString();
    }

    @Test
    public void showAndCreateDialogRouteButtonsToTheListener() {
        TestSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // show() uses its own continue label rather than getConfirmText.
        RewardVideoDialog.show(activity, listener);
        AdDialog shown = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Leave now and lose the reward?", text(shown, "noah_continue_message"));
        assertEquals("Continue watching", text(shown, "noah_dialog_rewardvideo_btn_continue"));
        click(shown, "noah_dialog_rewardvideo_btn_close");
        assertFalse(shown.isShowing());

        AdDialog dialog = RewardVideoDialog.createDialog(activity, listener);
        assertEquals("Keep watching", text(dialog, "noah_dialog_rewardvideo_btn_continue"));
        for (String id : new String[]{"noah_dialog_rewardvideo_btn_continue", "noah_dialog_rewardvideo_btn_cancel", "noah_dialog_rewardvideo_close_main"}) {
            dialog.show();
            click(dialog, id);
        }
        assertTrue(dialog.isShowing());
        ((android.view.View) dialog.findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_close_main")).getParent()).performClick();
        dialog.show();
        dialog.onBackPressed();
        // Idle runs posted work before the dismissal is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Exactly five calls in this order from the actions above. Any change in which button
        // reports which callback shows up here.
        assertEquals("[cancel, continue, continue, continue, continue]", calls.toString());
    }

    @Test
    public void buildDialogCancelClosesAndCloseContainerResumes() {
        TestSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoDialog.RewardVideoDialogLayout layout = new RewardVideoDialog.RewardVideoDialogLayout(activity);
        layout.inflateLayout(activity, "noah_hc_reward_dialog_18");
        layout.setContent("Install the app to get 100 coins");
        AdDialog dialog = RewardVideoDialog.buildDialog(activity, layout, listener);
        assertEquals("Install the app to get 100 coins", text(dialog, "noah_hc_dialog_content"));
        dialog.show();
        // In a built dialog, cancel reports onCloseDialog and dismisses.
        click(dialog, "noah_dialog_rewardvideo_btn_cancel");
        assertFalse(dialog.isShowing());
        dialog.show();
        // The close container resumes with onContinueVideo, as does continue. The close button
        // then reports onCancel.
        click(dialog, "noah_dialog_rewardvideo_close_container");
        click(dialog, "noah_dialog_rewardvideo_btn_continue");
        click(dialog, "noah_dialog_rewardvideo_btn_close");
        assertEquals("[closeDialog, continue, continue, cancel]", calls.toString());
    }
}
