package com.meltezo.base.sdk.util;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * One Gson instance is shared; Gson is thread-safe, so it is reused across threads.
     */
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
