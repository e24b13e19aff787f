package com.meltezo.base.sdk.log;

import android.util.Log;

/**
 * desription 带路径与 code/msg 的日志会话
 */
public class AdSession {
    private final String name;
    private final StringBuilder path = new StringBuilder();
    private int code;
    private String msg = "";

    public AdSession(String name) {
        this.name = name;
    }

    public AdSession codeMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
        return this;
    }

    public AdSession pathAppend(String step) {
        // Each step adds "/step", so steps a then b print as "/a/b".
        path.append('/').append(step);
        return this;
    }

    public void dumpAndReportLog() {
        // Writes one debug line. Code stays 0 and msg stays empty until codeMsg is called.
        Log.d("AdSession", name + " path:" + path + " code:" + code + " msg:" + msg);
    }
}
