package com.elravo.adn.huichuan.data;

import com.elravo.adn.huichuan.api.HCRequestParams;

/**
 * One HC ad as the ad JSON gives it; hcAdSlot is the request it was loaded for.
 */
public class HCAd {

    public boolean is_test;
    public String ad_id;
    public String style;
    public AdContent ad_content;
    public HCRequestParams hcAdSlot;

    public static class AdContent {
        public String title;
        public String image_url;
        public int image_width;
        public int image_height;
        public String cover_url;
    }
}
