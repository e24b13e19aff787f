package com.elravo.adn.huichuan.view.splash;

import android.graphics.Bitmap;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.baseutil.StringUtils;

/**
 * A loaded HC splash ad with the request it was loaded for, its load times and its decoded image.
 */
public class SplashAd {

    /**
     * Slot and ad are fixed at construction; the load times and the image are filled in later
     * through the setters.
     */
    public final HCRequestParams adSlot;
    public final HCAd ad;
    public long loadStartTime;
    public long imageLoadStartTime;
    public long imageLoadEndTime;
    public Bitmap image;

    public SplashAd(HCRequestParams adSlot, HCAd ad) {
        this.adSlot = adSlot;
        this.ad = ad;
    }

    public void setLoadStartTime(long time) {
        loadStartTime = time;
    }

    public void setImageLoadStartTime(long time) {
        imageLoadStartTime = time;
    }

    public void setImageLoadEndTime(long time) {
        imageLoadEndTime = time;
    }

    /**
     * False when the ad has no content, or when the cover URL is null or empty.
     */
    public boolean hasCoverImage() {
        return StringUtils.isNotEmpty(getCoverImageUrl());
    }

    public String getCoverImageUrl() {
        // Only ad_content is null-checked; a null ad throws here.
        return ad.ad_content == null ? null : ad.ad_content.cover_url;
    }

    public String getImageUrl() {
        return ad.ad_content == null ? null : ad.ad_content.image_url;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
