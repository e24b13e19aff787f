package com.meltezo.base.sdk.ad.model;

import java.io.Serializable;

/**
 * desription 广告推广的应用，经 Base64 序列化后交给 JS
 */
public class ApkEntity implements Serializable {
    /**
     * Fixed so that earlier serialized data still decodes after field changes; changing it breaks
     * reading that data.
     */
    private static final long serialVersionUID = 1L;

    public String appName;
    public String pkgName;
    public ApkFrom apkFrom;
    public CsjObj csjObj;

    public enum ApkFrom {
        CSJ, GDT, KS
    }

    public static class CsjObj implements Serializable {
        private static final long serialVersionUID = 1L;

        public int eventId;
        public String packageName;
        public String appName;
        public String eventToken;
    }

    /**
     * csjObj, including its event token, is left out of this text.
     */
    @Override
    public String toString() {
        return "ApkEntity{appName=" + appName + ", pkgName=" + pkgName + ", apkFrom=" + apkFrom + "}";
    }
}
