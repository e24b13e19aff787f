package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The SDK's dialog: a window with no title, set up through its Builder.
 */
public class AdDialog extends Dialog {

    public AdDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final AdDialog mDialog;

        public Builder(Context context) {
            mDialog = new AdDialog(context);
            // requestWindowFeature has to come before setContentView, so it runs here, before any
            // builder call.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        public Builder setContentView(View view) {
            mDialog.setContentView(view);
            return this;
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            // A Dialog's window exists from construction, so window settings can be applied before
            // show.
            mDialog.getWindow().setBackgroundDrawable(drawable);
            return this;
        }

        public Builder setGravity(int gravity) {
            mDialog.getWindow().setGravity(gravity);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mDialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            // One size is used for both axes: MATCH_PARENT by MATCH_PARENT, or WRAP_CONTENT by
            // WRAP_CONTENT.
            int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setLayout(size, size);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }

        /**
         * Returns the same dialog each time; the Builder never makes a second one.
         */
        public AdDialog create() {
            return mDialog;
        }
    }
}
