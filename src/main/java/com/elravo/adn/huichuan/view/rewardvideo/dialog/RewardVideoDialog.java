/*
 * Builds centered, transparent, cancelable dialogs around RewardVideoDialogLayout and routes taps
 * on its buttons to a RewardVideoDialogListener. Each factory creates an AdDialog, then puts a
 * wrapping listener on the layout that dismisses the dialog before forwarding to the caller's
 * listener. show inflates one layout and shows it at once, and createDialog inflates another and
 * returns it unshown. buildDialog takes a layout that is already inflated and rewires its cancel
 * and close-container taps.
 */
package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.utils.TextUtil;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.sdk.util.ResourceUtil;

public class RewardVideoDialog {

    public static void show(Context context, final RewardVideoDialogListener listener) {
        final RewardVideoDialogLayout layout = new RewardVideoDialogLayout(context);
        layout.inflateLayout(context, "noah_adn_dialog_rewardvideo_close");
        // listener is dereferenced here, so show needs a non-null listener even though the
        // callbacks below check for null.
        layout.bindContent(context, listener.getTitle());

        // A cancel, from the back key or a touch outside, is reported as onContinueVideo; only the
        // layout's close button leads to the caller's onCancel.
        final AdDialog dlg = new AdDialog.Builder(context).setContentView(layout)
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT))
                .setGravity(Gravity.CENTER).setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setFullScreen(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onContinueVideo();
                        }
                    }
                }).create();

        // dlg must exist before this wrapper is made, because the wrapper captures it and
        // dismisses it before forwarding each callback.
        layout.setOnRewardVideoCloseListener(new RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }

            // The layout's onClick only calls onContinueVideo and onCancel on its listener, so
            // this method is never reached from there and is left empty.
            @Override
            public void onCloseDialog() {

            }

            @Override
            public String getTitle() {
                return listener != null ? listener.getTitle() : null;
            }

            @Override
            public String getConfirmText() {
                return listener != null ? listener.getConfirmText() : "";
            }

            // -1 is the value bindContent treats as "keep the default background"; an empty
            // confirm text is likewise skipped.
            @Override
            public int getConfirmBgDrawableId() {
                return listener != null ? listener.getConfirmBgDrawableId() : -1;
            }
        });
        dlg.show();
    }

    /**
     * Same wiring as show with a different layout, returned without being shown so the caller
     * decides when to show it.
     */
    public static AdDialog createDialog(Context context, final RewardVideoDialogListener listener) {
        final RewardVideoDialogLayout layout = new RewardVideoDialogLayout(context);
        layout.inflateLayout(context, "noah_hc_reward_video_dialog");
        final AdDialog dlg = new AdDialog.Builder(context).setContentView(layout)
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT))
                .setGravity(Gravity.CENTER).setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setFullScreen(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onContinueVideo();
                        }
                    }
                }).create();

        layout.setOnRewardVideoCloseListener(new RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }

            @Override
            public void onCloseDialog() {

            }

            @Override
            public String getTitle() {
                return listener != null ? listener.getTitle() : null;
            }

            @Override
            public String getConfirmText() {
                return listener != null ? listener.getConfirmText() : "";
            }

            @Override
            public int getConfirmBgDrawableId() {
                return listener != null ? listener.getConfirmBgDrawableId() : -1;
            }
        });

        // bindContent runs after the wrapper is set, so the listener's confirm text and background
        // id reach the continue button.
        layout.bindContent(context, listener.getTitle());
        return dlg;
    }

    /**
     * Expects a layout on which inflateLayout already ran, and whose layout holds both
     * noah_dialog_rewardvideo_btn_cancel and noah_dialog_rewardvideo_close_container; if either
     * lookup returns null, setting its listener throws a NullPointerException. Binding the content
     * is left to the caller.
     */
    public static AdDialog buildDialog(
            Context context,
            final RewardVideoDialogLayout layout,
            final RewardVideoDialogListener listener) {
        final AdDialog dlg = new AdDialog.Builder(context).setContentView(layout)
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT))
                .setGravity(Gravity.CENTER).setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setFullScreen(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onContinueVideo();
                        }
                    }
                }).create();

        layout.setOnRewardVideoCloseListener(new RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dlg.dismiss();
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }

            @Override
            public void onCloseDialog() {

            }

            @Override
            public String getTitle() {
                return listener != null ? listener.getTitle() : null;
            }

            @Override
            public String getConfirmText() {
                return listener != null ? listener.getConfirmText() : "";
            }

            @Override
            public int getConfirmBgDrawableId() {
                return listener != null ? listener.getConfirmBgDrawableId() : -1;
            }
        });

        // This replaces the listener that inflateLayout put on the cancel button, so in these
        // dialogs a cancel tap dismisses and reports onCloseDialog instead of onContinueVideo.
        layout.findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onCloseDialog();
                }
            }
        });

        // A tap on the close container dismisses the dialog and continues, the same outcome as a
        // cancel.
        layout.findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_close_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }
        });

        return dlg;
    }

    /**
     * Root view of the dialog. inflateLayout must run first, because bindContent and onClick
     * depend on the views it finds, continueButton among them.
     */
    public static class RewardVideoDialogLayout extends RelativeLayout implements View.OnClickListener {

        private TextView continueButton;

        private RewardVideoDialogListener closeListener;

        public RewardVideoDialogLayout(Context context) {
            this(context, null);
        }

        public RewardVideoDialogLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnRewardVideoCloseListener(RewardVideoDialogListener listener) {
            closeListener = listener;
        }

        /**
         * Inflates into this view and makes it the click handler for the continue, close and
         * optional cancel buttons and for its own background. Only the cancel button is
         * null-checked, so the other ids must exist in the layout.
         */
        public void inflateLayout(Context context, String layoutName) {
            LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(layoutName), this);

            continueButton = findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_continue"));
            continueButton.setOnClickListener(this);
            findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_close")).setOnClickListener(this);
            // Setting even a null listener makes the main panel clickable, so taps inside it are
            // consumed there and don't reach this view's background handler, which treats a tap as
            // continue.
            findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_close_main")).setOnClickListener(null);
            View cancelButton = findViewById(ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_cancel"));
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this);
            }
            this.setOnClickListener(this);
        }

        /**
         * The confirm text and background are applied only when a close listener is already set;
         * empty text or an id of -1 leaves the layout defaults.
         */
        public void bindContent(Context context, String msg) {
            TextView content = findViewById(ResourceUtil.getViewId("noah_continue_message"));
            content.setText(msg);
            if (continueButton != null && closeListener != null) {
                if (!TextUtils.isEmpty(closeListener.getConfirmText())) {
                    continueButton.setText(closeListener.getConfirmText());
                }

                if (closeListener.getConfirmBgDrawableId() != -1) {
                    continueButton.setBackgroundResource(closeListener.getConfirmBgDrawableId());
                }
            }
        }

        /**
         * Writes into a separate noah_hc_dialog_content view and passes it to TextUtil.setMarquee;
         * a layout without that id throws here.
         */
        public void setContent(String content) {
            TextView contentView = findViewById(ResourceUtil.getViewId("noah_hc_dialog_content"));
            contentView.setText(content);
            TextUtil.setMarquee(contentView);
        }

        /**
         * Ids are resolved by name on each click. Continue, cancel and background taps all map to
         * onContinueVideo, and only the close button maps to onCancel.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_continue") || id == ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_cancel")) {
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            } else if (id == ResourceUtil.getViewId("noah_dialog_rewardvideo_btn_close")) {
                if (closeListener != null) {
                    closeListener.onCancel();
                }
            } else if (v == this) {
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            }
        }

    }

    /**
     * The dialog wrappers and bindContent read the three getters; -1 from getConfirmBgDrawableId
     * and an empty confirm text mean keep the defaults.
     */
    public interface RewardVideoDialogListener {

        void onContinueVideo();

        void onCancel();

        void onCloseDialog();

        String getTitle();

        String getConfirmText();

        int getConfirmBgDrawableId();
    }

}
