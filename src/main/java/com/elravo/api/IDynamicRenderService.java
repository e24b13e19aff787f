package com.elravo.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The render plugin's service: templates for native ads and their image layouts.
 */
public interface IDynamicRenderService {

    void init(Context context, ISdkBridge bridge);

    /**
     * Picks a template from templates for the given create type.
     */
    JSONObject findMatchTemplate(JSONArray templates, int createType);

    INativeAdImageLayout createAdImageLayout(SdkRenderRequestInfo info);
}
