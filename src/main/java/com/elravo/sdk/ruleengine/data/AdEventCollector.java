package com.elravo.sdk.ruleengine.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elravo.baseutil.FileUtils;
import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.ruleengine.RuleEngineUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each slot's app requests, loaded ads and shows (oldest first), persists them under
 * noah_ads/rule_engine/e and answers sadv_adk_query: the count of one event ("event": request,
 * loaded or show) of the slot within the last "time" minutes.
 */
public class AdEventCollector {

    private final Map<String, List<RuleEngineSdkData>> events = new LinkedHashMap<>();
    /**
     * The interval is read from config once, when the instance is built; setIntervalMin changes it
     * later.
     */
    private final RuleDataPersister persister = new RuleDataPersister(RuleEngineUtils.getPersistInterval());

    private AdEventCollector() {
        // These three keys are fixed here. getData answers only for them, and record fails for any
        // other type.
        events.put("request", new ArrayList<RuleEngineSdkData>());
        events.put("loaded", new ArrayList<RuleEngineSdkData>());
        events.put("show", new ArrayList<RuleEngineSdkData>());
    }

    private static class InstanceHolder {
        private static final AdEventCollector INSTANCE = new AdEventCollector();
    }

    public static AdEventCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setIntervalMin(int intervalMin) {
        persister.setIntervalMin(intervalMin);
    }

    private static File getFile() {
        return new File(AdEngine.getApplicationContext().getFilesDir(), "noah_ads/rule_engine/e");
    }

    /**
     * Stored entries go before the ones already recorded, keeping each list oldest first, which
     * save's pruning relies on. Missing keys in the file are skipped.
     */
    public synchronized void loadData() {
        String text = FileUtils.readText(getFile());
        if (StringUtils.isNotEmpty(text)) {
            com.alibaba.fastjson.JSONObject stored = JSON.parseObject(text);
            for (Map.Entry<String, List<RuleEngineSdkData>> entry : events.entrySet()) {
                List<RuleEngineSdkData> list = JSON.parseArray(stored.getString(entry.getKey()), RuleEngineSdkData.class);
                if (list != null) {
                    entry.getValue().addAll(0, list);
                }
            }
        }
        // Saving right away prunes expired entries from what was just loaded.
        save();
    }

    public void onAdAppRequest(AdTask adTask) {
        RuleEngineSdkData data = new RuleEngineSdkData();
        data.slotId = adTask.getSlotKey();
        data.timestamp = System.currentTimeMillis();
        record("request", data);
    }

    public void onAdLoaded(AdTask adTask, List<AdAdapter> adapters) {
        if (adapters == null) {
            return;
        }
        // Each adapter is recorded with the task's slot key, replacing the one taken from its ADN
        // info.
        for (RuleEngineSdkData data : RuleEngineUtils.convertAdapters(adapters)) {
            data.slotId = adTask.getSlotKey();
            record("loaded", data);
        }
    }

    public void onAdShow(AdAdapter adapter) {
        record("show", RuleEngineUtils.toSdkData(adapter));
    }

    /**
     * save runs only here and in loadData, both holding the instance lock.
     */
    private synchronized void record(String type, RuleEngineSdkData data) {
        events.get(type).add(data);
        save();
    }

    /**
     * Drops what is older than the expire time and hands the rest to the persister.
     */
    private void save() {
        long cur = System.currentTimeMillis();
        int expireTime = RuleEngineUtils.getExpireTime();
        for (List<RuleEngineSdkData> list : events.values()) {
            // Only the head is checked: entries are appended in time order, so the first one still
            // young enough ends the pruning.
            while (!list.isEmpty() && cur - list.get(0).timestamp >= expireTime) {
                list.remove(0);
            }
        }
        // Circular-reference detection is off so entries that appear twice are written out in full
        // instead of as fastjson references.
        persister.saveToFile(getFile(), JSON.toJSONString(events, SerializerFeature.DisableCircularReferenceDetect));
    }

    public synchronized Object getData(String slotKey, JSONObject params, Object defaultVal) {
        List<RuleEngineSdkData> list = events.get(params.optString("event"));
        // "time" is in minutes. A missing or non-positive time, or an unknown event, returns
        // defaultVal rather than 0.
        int timeMin = params.optInt("time", -1);
        if (list == null || timeMin <= 0) {
            return defaultVal;
        }
        long cur = System.currentTimeMillis();
        int count = 0;
        for (RuleEngineSdkData data : list) {
            // 60000L makes the product a long, so a large time cannot overflow int. Entries
            // already pruned by save are never counted, whatever the time.
            if (slotKey.equals(data.slotId) && cur - data.timestamp <= timeMin * 60000L) {
                count++;
            }
        }
        return count;
    }
}
