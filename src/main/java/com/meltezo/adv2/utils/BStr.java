package com.meltezo.adv2.utils;

import android.text.TextUtils;

public class BStr {
    /**
     * True for any non-null string with at least one character; whitespace counts as content.
     */
    public static boolean notEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
