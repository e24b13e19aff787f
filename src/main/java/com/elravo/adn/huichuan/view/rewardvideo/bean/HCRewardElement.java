package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One entry of the slot's noah_hc_rewardelement: a render style, the incentive templates it
 * serves and the switches it turns on.
 */
public class HCRewardElement {

    /**
     * Maps the JSON key render_style onto this field; the other fields bind by their own names.
     */
    @JSONField(name = "render_style")
    public String mRenderStyle;
    public List<String> incentives;
    public List<String> actions;

    @Override
    public String toString() {
        // Debug text only.
        return "HCRewardElement{style=" + mRenderStyle + ", incentives=" + incentives + ", actions=" + actions + '}';
    }
}
