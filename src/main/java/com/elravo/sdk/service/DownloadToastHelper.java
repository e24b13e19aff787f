package com.elravo.sdk.service;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.ResourceUtil;
import com.elravo.sdk.util.SdkLocalStore;

public class DownloadToastHelper {
    /**
     * Skips null adapters and ADN id 1. Only download ads lead to a toast.
     */
    public static void showDownloadToastFor(AdAdapter adapter) {
        if (adapter == null || adapter.getAdnInfo().getAdnId() == 1) {
            return;
        }
        if (adapter.isDownloadAd()) {
            showToast(adapter.getAdnInfo().getSlotKey());
        }
    }

    /**
     * Shows at most one toast per configured interval. The per-slot "noah_dl_toast" value gates
     * it: 0 or less disables it, 1 gives a short toast, and any higher value gives a long one.
     */
    public static void showToast(final String slotKey) {
        final int toastCount = getToastCount(slotKey);
        if (toastCount <= 0) {
            return;
        }
        if (!isToastIntervalPassed()) {
            return;
        }
        final String toastMessage = AdContextHolder.getAdContext().getServerConfig().getString("noah_dl_toasttext", "下载APP时,可在系统通知栏中管理下载进度");
        if (StringUtils.isEmpty(toastMessage)) {
            return;
        }
        // Posted to thread-manager queue 2 with a 600 ms delay. The view and the Toast are built
        // inside the runnable, not on the calling thread.
        ReflectCall.invokeStaticVoid(new Object[]{2, new Runnable() {
            @Override
            public void run() {
                Context context = AdEngine.getApplicationContext();
                View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_sdk_notice_toast_layout"), null);
                TextView tv = contentView.findViewById(ResourceUtil.getViewId("noah_sdk_toast_tv"));
                tv.setText(toastMessage);
                tv.setTextColor(Color.WHITE);
                tv.setBackground(ResourceUtil.getDrawable("noah_sdk_toast_shape"));
                Toast toast = new Toast(context);
                toast.setView(contentView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(toastCount == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                toast.show();
            }
        }, 600L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
        // The time is saved when the toast is posted, not when it shows. A second call within the
        // 600 ms delay is therefore already blocked by the interval check.
        updateToastTime();
    }

    public static int getToastCount(String slotKey) {
        return AdContextHolder.getAdContext().getServerConfig().getInt(slotKey, "noah_dl_toast", 0);
    }

    public static boolean isToastIntervalPassed() {
        // The server value is in seconds, so the default 10 gives 10000 ms. The gap since the last
        // toast must be strictly greater.
        long toastInterval = AdContextHolder.getAdContext().getServerConfig().getLong("noah_dl_toastinterval", 10L) * 1000L;
        return System.currentTimeMillis() - getLastToastTime() > toastInterval;
    }

    public static void updateToastTime() {
        SdkLocalStore.getInstance().saveToastTime();
    }

    public static long getLastToastTime() {
        return SdkLocalStore.getInstance().getLastToastTime();
    }
}
