package com.elravo.adn.huichuan.view.rewardvideo.bean;

/**
 * One entry of the slot's noah_abvreward_info: the reward texts for one incentive template.
 */
public class HCRewardInfo {

    public String incentive;
    public String reward_count_1;
    public String reward_count_2;
    public String reward_content_1;
    public String reward_content_2;

    @Override
    public String toString() {
        // Each count and its content are joined with no separator: "100" and "coins" give
        // "100coins".
        return "HCRewardInfo{incentive=" + incentive + ", 1=" + reward_count_1 + reward_content_1
                + ", 2=" + reward_count_2 + reward_content_2 + '}';
    }
}
