// Stand-in for the dynamic render plugin's service (a renderer, which can't be had here): it matches templates by
// create type and lays out an ad's images plainly.
package com.elravo.sdk.business.render;

import android.content.Context;
import android.view.ViewGroup;

import com.elravo.api.IDynamicRenderService;
import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.ISdkBridge;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.sdk.business.render.view.AdImageLayoutView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicRenderService implements IDynamicRenderService {

    private Context mContext;

    @Override
    public void init(Context context, ISdkBridge bridge) {
        mContext = context;
    }

    /**
     * The first template whose create_type is the ad's, else null.
     */
    @Override
    public JSONObject findMatchTemplate(JSONArray templates, int createType) {
        for (int i = 0; templates != null && i < templates.length(); i++) {
            JSONObject template = templates.optJSONObject(i);
            if (template != null && template.optInt("create_type", -1) == createType) {
                return template;
            }
        }
        return null;
    }

    @Override
    public INativeAdImageLayout createAdImageLayout(SdkRenderRequestInfo info) {
        return new AdImageLayoutView(mContext, info.images, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
