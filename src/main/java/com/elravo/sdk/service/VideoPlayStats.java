package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.sdk.util.SdkLocalStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储每个代码位的播放次数以及判断是否可以自动播放
 */
public class VideoPlayStats {
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized getDateKey.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    static {
        // 30 s after class load, clearExpiredCounts runs on queue 0 with the key prefix and
        // today's date key.
        ReflectCall.invokeStaticVoid(new Object[]{0, new Runnable() {
            @Override
            public void run() {
                VideoPlayStats.clearPlayCounts();
            }
        }, 30000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    public static boolean isAutoPlayEnabled(AdnInfo adnInfo) {
        try {
            String config = AdContextHolder.getAdContext().getServerConfig().getString(adnInfo.getSlotKey(), "nativevideo_autoplay", "");
            if (StringUtils.isEmpty(config)) {
                return false;
            }
            JSONObject obj = new JSONObject(config);
            // The config maps ADN id strings to flags, and only 1 enables autoplay. Example:
            // {"3":1} enables ADN 3, and any other ADN gets -1.
            int value = obj.optInt(String.valueOf(adnInfo.getAdnId()), -1);
            return value == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty or invalid config fails to parse and returns false. A missing threshold gives -1,
     * so any count passes.
     */
    public static boolean matchAutoPlayCondition(AdnInfo adnInfo) {
        String slotKey = adnInfo.getSlotKey();
        String config = AdContextHolder.getAdContext().getServerConfig().getString(slotKey, "nativevideo_autoplay", "");
        try {
            JSONObject obj = new JSONObject(config);
            int threshold = obj.optInt("autoplay_threshold", -1);
            long count = getVideoPlayCount(slotKey);
            RunLog.i("sdk-vp", slotKey + "matchAutoPlayCondition: playCount = " + count + " limitCount = " + threshold);
            // Counts are per local day. Example: threshold 2 needs two non-Wi-Fi plays counted
            // today.
            return count >= threshold;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasAutoPlayConfig(String slotKey) {
        try {
            String config = AdContextHolder.getAdContext().getServerConfig().getString(slotKey, "nativevideo_autoplay", "");
            if (StringUtils.isEmpty(config)) {
                return false;
            }
            JSONObject obj = new JSONObject(config);
            return obj.length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts plays only for slots with a non-empty autoplay config, and only when not on Wi-Fi.
     */
    public static void increaseVideoPlayCount(String slotKey) {
        if (!hasAutoPlayConfig(slotKey)) {
            return;
        }
        if (NetworkUtil.isWifi()) {
            return;
        }
        // Key is prefix + slot + date, e.g. slot "s1" gives noah_sdk_vp_s1_<yyyyMMdd>. Each new
        // day starts from zero.
        String key = "noah_sdk_vp_" + slotKey + "_" + getDateKey();
        SdkLocalStore.getInstance().increaseCount(key);
        RunLog.i("sdk-vp", slotKey + " increaseVideoPlayCount");
    }

    public static long getVideoPlayCount(String slotKey) {
        String key = "noah_sdk_vp_" + slotKey + "_" + getDateKey();
        return SdkLocalStore.getInstance().getCount(key);
    }

    private static synchronized String getDateKey() {
        try {
            return sDateFormat.format(new Date());
        } catch (Exception e) {
            // If formatting fails, all days share the "unknown" key.
            return "unknown";
        }
    }

    private static void clearPlayCounts() {
        SdkLocalStore.getInstance().clearExpiredCounts("noah_sdk_vp_", getDateKey());
    }
}
