package com.elravo.adn.huichuan.utils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;

/**
 * Helpers over HC ads and their requests.
 */
public class HCAdUtils {

    /**
     * Copies the slot's reward config into the request the ad carries.
     */
    public static void applySlotConfig(HCRequestParams slot, HCAd ad) {
        if (slot.config == null) {
            return;
        }
        slot.rewardInfoJson = slot.config.getString(slot.slotKey, "noah_abvreward_info", null);
        slot.rewardElementJson = slot.config.getString(slot.slotKey, "noah_hc_rewardelement", null);
    }

    /**
     * Scales the ad's image to the given width; a height of 0 keeps the image's aspect ratio.
     */
    public static void adaptToScreen(HCAd ad, int width, int height) {
        HCAd.AdContent content = ad.ad_content;
        if (content == null || width <= 0) {
            return;
        }
        if (height <= 0 && content.image_width > 0) {
            height = (int) ((long) content.image_height * width / content.image_width);
        }
        content.image_width = width;
        content.image_height = height;
    }
}
