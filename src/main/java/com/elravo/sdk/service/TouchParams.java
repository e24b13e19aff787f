package com.elravo.sdk.service;

import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.config.server.ServerConfig;

import org.json.JSONObject;

/**
 * What the click, slide and touch-area services know of one native ad.
 */
public abstract class TouchParams {

    public AdExtras adExtras;
    public int adnId;
    public String slotKey;
    public int createType;
    public String extraInfo;
    public String adKey;
    public String ind1;
    public String ind2;
    public String ind3;
    public JSONObject slotConfig;
    public double price;
    public int shakeLogo;
    public int slideTouch;
    public int slideScroll;
    public int scrollStyle;
    public int lastGiftCount;
    public boolean enableGiftBox;
    public int giftCardInterval;
    public int shakeStyle;

    /**
     * Left to each subclass; the fields above hold no server config.
     */
    public abstract ServerConfig getConfig();
}
