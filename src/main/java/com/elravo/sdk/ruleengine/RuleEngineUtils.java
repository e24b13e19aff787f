package com.elravo.sdk.ruleengine;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.InsuranceAdInfo;
import com.elravo.sdk.ruleengine.data.InsRequestData;
import com.elravo.sdk.ruleengine.data.RuleEngineSdkData;
import com.elravo.sdk.service.AdContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuleEngineUtils {

    /**
     * Minutes between two writes of the recorded data (config rule_data_persist_min_interval).
     */
    public static int getPersistInterval() {
        return AdContextHolder.getAdContext().getServerConfig().getInt("rule_data_persist_min_interval", 1);
    }

    /**
     * How long recorded data is kept, in ms (config rule_data_expire_min in minutes, one day by default).
     */
    public static int getExpireTime() {
        // 1440 minutes times 60000 gives 86,400,000 ms, one day.
        return AdContextHolder.getAdContext().getServerConfig().getInt("rule_data_expire_min", 1440) * 60000;
    }

    /**
     * Sorts a copy and leaves the input alone. [3,1,2] gives 2, [4,1,3,2] gives (2+3)/2 = 2.5, and
     * null or empty gives 0.
     */
    public static double getMedian(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int mid = sorted.size() / 2;
        return sorted.size() % 2 == 1 ? sorted.get(mid) : (sorted.get(mid - 1) + sorted.get(mid)) / 2;
    }

    public static RuleEngineSdkData toSdkData(AdAdapter adapter) {
        RuleEngineSdkData data = new RuleEngineSdkData();
        data.adnId = String.valueOf(adapter.getAdnInfo().getAdnId());
        data.slotId = adapter.getAdnInfo().getSlotKey();
        data.pid = adapter.getAdnInfo().getPlacementId();
        data.price = adapter.getAdnProduct().getPrice();
        data.timestamp = System.currentTimeMillis();
        return data;
    }

    public static List<RuleEngineSdkData> convertAdapters(List<AdAdapter> adapters) {
        List<RuleEngineSdkData> list = new ArrayList<>();
        // Null adapters are skipped, so the list can be shorter than the input.
        for (AdAdapter adapter : adapters) {
            if (adapter != null) {
                list.add(toSdkData(adapter));
            }
        }
        return list;
    }

    /**
     * One entry per adn and pid, counting the insurance ads sent for it.
     */
    public static List<InsRequestData> convertInsurance(List<InsuranceAdInfo> infoList) {
        // LinkedHashMap keeps the order in which each adn and pid pair first appears. Two infos
        // for adn 7, pid "p" give one entry with count 2.
        Map<String, InsRequestData> map = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (InsuranceAdInfo info : infoList) {
            if (info == null) {
                continue;
            }
            String key = info.adnId + "_" + info.pid;
            InsRequestData data = map.get(key);
            if (data == null) {
                data = new InsRequestData();
                data.adnId = info.adnId;
                data.pid = info.pid;
                // slotId comes from the first info of the pair, and the timestamp is the time of
                // conversion, not of any info.
                data.slotId = info.slotKey;
                data.timestamp = now;
                map.put(key, data);
            }
            data.count++;
        }
        return new ArrayList<>(map.values());
    }
}
