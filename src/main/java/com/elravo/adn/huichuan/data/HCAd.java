package com.elravo.adn.huichuan.data;

import android.view.View;

import com.elravo.adn.huichuan.api.HCRequestParams;

/**
 * One HC ad as the ad JSON gives it; hcAdSlot is the request it was loaded for.
 */
public class HCAd {

    public boolean is_test;
    public String ad_id;
    public String style;
    public AdContent ad_content;
    /**
     * Not part of the ad JSON; it refers to the request the ad was loaded for.
     */
    public HCRequestParams hcAdSlot;

    /**
     * May be null when the JSON has no content; HCAdUtils substitutes an empty instance.
     */
    public static class AdContent {
        public String title;
        public String image_url;
        /**
         * HCAdUtils.adaptToScreen overwrites these with the display size, so afterwards they no
         * longer hold the source image's size.
         */
        public int image_width;
        public int image_height;
        public String cover_url;
        public String app_name;
        public String source;
        public String app_logo_url;
        public String package_name;
        public String search_id;
        public String account_id;
        public String url;
        public String download_url;
        public String scheme;
        public String app_version;
        public String developer;
        public String privacy_url;
        public String permission_url;
        public String function_desc_url;
    }

    public int ad_source_type;
    public String ad_action;
    public String ad_dsp_id;
    public String other_source_ad_id;
    /**
     * Transient keeps the view out of Java serialization of the ad.
     */
    public transient View mVideoView;

    public String getAdDspId() {
        return ad_dsp_id;
    }

    public String getOtherSourceAdId() {
        return other_source_ad_id;
    }
}
