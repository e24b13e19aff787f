/*
 * Builds splash-ad products around a SplashAdapter and gives network subclasses default hooks plus
 * a shared interaction callback. adCallback reads currentAdapter at call time, so its notices
 * follow whichever adapter is current at that moment. While a product is built, an optional
 * click-type step can run. The subclass opts in through needClickTypeRule, the slot's server
 * switch must be 1 and getRuleInputData must supply data. ClickTypeRuleEngine's result then goes
 * to applyRuleResult.
 */
package com.elravo.sdk.business.adn;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.SdkAdDetail;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.SplashAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.detect.DetectViewInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.ruleengine.ClickTypeRuleEngine;
import com.elravo.sdk.common.glide.ImageResult;
import com.elravo.sdk.ui.callback.AdInteractCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SplashAdnBase<T> extends AdnBase<T> {

    /**
     * Show, click and dismiss notices are dropped when no adapter is current.
     */
    protected AdInteractCallback adCallback = new AdInteractCallback() {

        @Override
        public Map<String, String> buildInteractParams() {
            // session_id is always present; ad_id and interact_type are added only once a product
            // exists, so an early call yields a one-entry map.
            AdnProduct product = currentAdapter == null ? null : currentAdapter.getAdnProduct();
            Map<String, String> params = new HashMap<>();
            if (product != null) {
                params.put("ad_id", product.getAdId());
                params.put("interact_type", product.getInteractType());
            }
            params.put("session_id", mAdTask.getSessionId());
            return params;
        }

        @Override
        public void onAdShow() {
            if (currentAdapter != null) {
                currentAdapter.notifyAdShow();
            }
        }

        @Override
        public void onAdClick() {
            if (currentAdapter != null) {
                currentAdapter.notifyAdClick();
            }
        }

        @Override
        public void onAdDismiss() {
            if (currentAdapter != null) {
                currentAdapter.notifyAdDismiss();
            }
        }

        @Override
        public AdnInfo getAdnInfo() {
            return mAdnInfo;
        }
    };

    protected SplashAdnBase(AdnInfo adnInfo, AdTask adTask) {
        super(adnInfo, adTask);
    }

    /**
     * Shorter overload: no second original JSON and template resizing off.
     */
    protected AdnProduct createSplashAdProduct(String placementId, double budget, double demand, int thirdAdType, double adEcpm,
                                      JSONObject originJsonData, SdkAdDetail adDetail,
                                      Bitmap logo, boolean showCountDown, int poweredByIconLayoutPosition, boolean adDislikeEnable,
                                      long showTime, ImageResult slotIconResult) {
        return createSplashAdProduct(placementId, budget, demand, thirdAdType, adEcpm, originJsonData, null, adDetail, logo,
            showCountDown, poweredByIconLayoutPosition, adDislikeEnable, showTime, slotIconResult, false);
    }

    protected AdnProduct createSplashAdProduct(String placementId, double budget, double demand, int thirdAdType, double adEcpm,
                                      JSONObject originJsonData, JSONObject originSecondJsonData, SdkAdDetail adDetail,
                                      Bitmap logo, boolean showCountDown, int poweredByIconLayoutPosition, boolean adDislikeEnable,
                                      long showTime, ImageResult slotIconResult, boolean enableTemplateResize) {

        AdnProduct product = createBaseAdnProduct();
        product.put(1049, placementId);
        product.put(105, budget);
        product.put(1060, demand);
        product.put(1010, thirdAdType);
        product.put(1014, showCountDown ? 1 : 0);
        product.put(1015, poweredByIconLayoutPosition);
        product.put(1012, logo);
        product.put(1033, adDetail);
        product.put(1027, adDislikeEnable);
        product.put(1025, slotIconResult);

        // A serialisation failure is only printed, leaving key 1021 unset while the product is
        // still built.
        if (originJsonData != null) {
            try {
                product.put(1021, originJsonData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Optional values are stored only when meaningful: the second JSON when non-null, and
        // showTime and adEcpm only when positive, so a showTime of 0 or an eCPM of 0.0 leaves
        // those keys absent.
        if (originSecondJsonData != null) {
            product.put(1103, originSecondJsonData);
        }
        if (showTime > 0) {
            product.put(1028, showTime);
        }
        if (adEcpm > 0) {
            product.put(1083, adEcpm);
        }
        product.put(526, enableTemplateResize);
        // The rule runs before the adapter wraps the product, so whatever applyRuleResult writes
        // is already on it when the SplashAdapter is created.
        if (needClickTypeRule()) {
            applyClickTypeRule(product);
        }
        // Each call adds a new adapter to mAdapters and replaces currentAdapter, which adCallback
        // and setHasSplashFloatingCover then read.
        currentAdapter = new SplashAdapter(product, this, mAdTask);
        mAdapters.add(currentAdapter);
        return product;
    }

    protected boolean needClickTypeRule() {
        return false;
    }

    /**
     * Default keeps detection after layout on; subclasses may override.
     */
    public boolean enableSplashAdViewDetectAfterLayout(View view) {
        return true;
    }

    public DetectViewInfo detectorViewInfo(View view) {
        return null;
    }

    public boolean enableSplashBannerStyleDetect() {
        // With a default of 1, detection stays on when the slot's config lacks the key; any other
        // stored value, such as 0 or 2, turns it off.
        return 1 == mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "splash_style_safety_detect", 1);
    }

    public boolean enableSplashBannerTemplateStyle() {
        return 1 == mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "splash_enable_third_sdk_banner_template", 1);
    }

    public final void setHasSplashFloatingCover(boolean isFloating) {
        AdnProduct product = currentAdapter == null ? null : currentAdapter.getAdnProduct();
        if (product != null) {
            // Stored as the string "1" or "0" rather than a boolean; without a current adapter the
            // call has no effect.
            product.put(1046, isFloating ? "1" : "0");
        }
    }

    @Override
    protected void applyLoadAgent(AdnLoader.Agent<T> adnLoaderAgent) {
        // Intentionally empty
    }

    /**
     * 开屏广告是否允许根据规则获取点击类型
     *
     * @return 配置 splash_click_type_rule_enable 为 1 时返回 true，其他返回 false
     */
    private boolean isSplashClickTypeRuleEnabled() {
        // Unlike the splash switches above, this defaults to 0, so the rule stays off unless the
        // config sets exactly 1.
        return 1 == mAdTask.getAdContext().getServerConfig().getInt(mAdTask.getSlotKey(), "splash_click_type_rule_enable", 0);
    }

    /**
     * 应用点击类型规则
     *
     * @param product 待处理的广告产品
     */
    protected void applyClickTypeRule(AdnProduct product) {
        RunLog.d("Noah-RuleEngine", "need get click type from rule, slot: " + mAdTask.getSlotKey() + " ,adn_id: " + mAdnInfo.getAdnId());

        // Once the subclass has opted in, two gates remain: the server switch and non-null input
        // data; each failure logs and returns with the product unchanged.
        if (!isSplashClickTypeRuleEnabled()) {
            RunLog.d("Noah-RuleEngine", "get click type from rule is disable, do nothing, slot: " + mAdTask.getSlotKey() + " ,adn_id: " + mAdnInfo.getAdnId());
            return;
        }

        RunLog.d("Noah-RuleEngine", "get click type from rule switch is enable, slot: " + mAdTask.getSlotKey() + " ,adn_id: " + mAdnInfo.getAdnId());

        // 获取规则输入数据
        JSONObject metaData = getRuleInputData();
        if (metaData == null) {
            RunLog.e("Noah-RuleEngine", "get click type from rule, input data is null, slot: " + mAdTask.getSlotKey() + " ,adn_id: " + mAdnInfo.getAdnId());
            return;
        }

        // 根据规则引擎解析
        Map<String, Object> resultMap = ClickTypeRuleEngine.evaluate(mAdTask, mAdnInfo, product, metaData);
        // A null engine result is ignored; otherwise the subclass decides how the map changes the
        // product.
        if (resultMap != null) {
            applyRuleResult(product, resultMap);
        }
    }

    /**
     * 获取规则输入数据，由子类实现
     */
    protected JSONObject getRuleInputData() {
        // The base returns null, so a subclass that enables needClickTypeRule without overriding
        // this always stops at the null-input check.
        return null;
    }

    protected void applyRuleResult(AdnProduct product, Map<String, Object> resultMap) {

    }

    /**
     * The base has no top-view ad: hasTopViewAd is false and the other top-view methods do nothing
     * or return null.
     */
    public void closeTopViewAd() {
        // 子类重写
    }

    public boolean hasTopViewAd() {
        // 子类重写
        return false;
    }

    public void showTopViewAd(ViewGroup viewGroup) {
        // 子类重写
    }

    public Object getTopViewAd() {
        return null;
    }

    public JSONObject getOriginData() {
        return null;
    }

    public Runnable getClickCallback() {
        return null;
    }

    /**
     * 展示开屏广告
     */
    public abstract void show(ViewGroup container);

    public abstract void destroy();
}
