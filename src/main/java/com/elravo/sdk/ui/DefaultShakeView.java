package com.elravo.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elravo.sdk.util.ResourceUtil;

/**
 * The SDK's plain shake hint: shown for the given time once attached, then hidden.
 */
public class DefaultShakeView extends TextView {

    private final long mDurationMs;

    public DefaultShakeView(Context context, long durationMs) {
        super(context);
        mDurationMs = durationMs;
        setText(ResourceUtil.getString("noah_sdk_shake_tip"));
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Timed from attach rather than construction, and each attach posts another hide.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, mDurationMs);
    }
}
