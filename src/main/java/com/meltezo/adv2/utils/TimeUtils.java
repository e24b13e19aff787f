package com.meltezo.adv2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String getTodayDate() {
        // The day is in the device's time zone. Locale.US keeps the digits ASCII whatever the
        // device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
