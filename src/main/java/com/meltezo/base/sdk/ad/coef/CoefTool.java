package com.meltezo.base.sdk.ad.coef;

import java.util.List;
import java.util.Map;

/**
 * desription 竞价系数：竞价广告位与用户折扣
 */
public class CoefTool {
    private static volatile List<String> gdtBidPos;
    private static volatile List<String> istBidPos;
    private static volatile Map<String, Double> userDiscountMap;

    /**
     * All three are replaced together. Each field is volatile, but during the swap a reader may
     * see a mix of old and new values.
     */
    public static void init(List<String> gdtBidPos, List<String> istBidPos, Map<String, Double> userDiscountMap) {
        CoefTool.gdtBidPos = gdtBidPos;
        CoefTool.istBidPos = istBidPos;
        CoefTool.userDiscountMap = userDiscountMap;
    }
}
