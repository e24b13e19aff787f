package com.elravo.sdk.business.ad;

import android.graphics.drawable.Drawable;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.common.Image;
import com.elravo.sdk.service.ShakeRule;
import com.elravo.sdk.service.TouchParams;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values attached to an adapter under int keys (1154 cache time, 201 icon, 301 covers, 1011 create
 * type, 1021 extra info, 1042 matched template, 1085 view touch service, 1086 shake mode, 1099 shake
 * level, 1117 ad-choices icon, 1150 touch params, 1152 shake rule, 1153 shake direction, ...).
 */
public class AdExtras {

    /**
     * ConcurrentHashMap allows access from several threads without locking, but rejects null
     * values.
     */
    private final Map<Integer, Object> mValues = new ConcurrentHashMap<>();

    public void put(int key, Object value) {
        // Nulls are skipped, so put(key, null) never clears an existing value.
        if (value != null) {
            mValues.put(key, value);
        }
    }

    public Object get(int key) {
        return mValues.get(key);
    }

    private int getInt(int key, int def) {
        Object value = mValues.get(key);
        // Any Number is accepted and truncated, so 2.9 gives 2; a missing or non-number value
        // gives def.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @SuppressWarnings("unchecked")
    public List<Image> getCovers() {
        // Unchecked cast: a wrong element type under 301 only fails when an element is read.
        return (List<Image>) mValues.get(301);
    }

    public Drawable getAdChoicesIcon() {
        // The typed getters throw ClassCastException when the key holds another type.
        return (Drawable) mValues.get(1117);
    }

    public Image getIcon() {
        return (Image) mValues.get(201);
    }

    public int getShakeMode() {
        // Unset gives -1, while shake direction and create type default to 0.
        return getInt(1086, -1);
    }

    public ShakeRule getShakeRule() {
        return (ShakeRule) mValues.get(1152);
    }

    public int getShakeDirection() {
        return getInt(1153, 0);
    }

    public ISdkViewTouchService getViewTouchService() {
        return (ISdkViewTouchService) mValues.get(1085);
    }

    public int getCreateType() {
        return getInt(1011, 0);
    }

    /**
     * The id of the matched render template, null without one.
     */
    public String getTemplateId() {
        JSONObject template = (JSONObject) mValues.get(1042);
        // Returns null when the template has no template_id; a non-JSONObject value under the key
        // throws.
        return template == null ? null : template.optString("template_id", null);
    }

    public String getExtraInfo() {
        return (String) mValues.get(1021);
    }

    public TouchParams getTouchParams() {
        return (TouchParams) mValues.get(1150);
    }

    public double getShakeLevel() {
        Object value = mValues.get(1099);
        // Any Number works, so Integer 3 gives 3.0; anything else gives 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /**
     * The SDK's slide touch is open when the ad got a view touch service.
     */
    public boolean openSdkSlideTouch() {
        // Checks only that a value is present, not its type.
        return mValues.get(1085) != null;
    }
}
