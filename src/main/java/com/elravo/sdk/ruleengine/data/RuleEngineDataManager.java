/*
 * Collects show, click, bid and insurance-request events for ad slots and answers rule-engine
 * queries with counts and price statistics over a recent time window. Event callbacks check the
 * global switch and a per-slot save flag, then post the work to ThreadManager through ReflectCall.
 * Show and click events go into in-memory lists kept newest first, which are trimmed and written
 * to files after each change. Bid and insurance data are kept in per-slot lists loaded lazily from
 * BidDataStore and InsDataStore. Queries check the global switch and a separate per-slot query
 * flag, then dispatch on a type string. init must run first, because it sets the file paths and
 * persisters that loading and saving use.
 */
package com.elravo.sdk.ruleengine.data;

import android.text.TextUtils;

import com.elravo.baseutil.CollectionUtils;
import com.elravo.baseutil.FileUtils;
import com.elravo.baseutil.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.cache.InsuranceAdInfo;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.listener.ConfigChangeListener;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.ruleengine.RuleEngineCallback;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.ruleengine.RuleEngineUtils;
import com.elravo.sdk.ruleengine.SlotResolver;
import com.elravo.sdk.ruleengine.config.RuleEngineConfig;
import com.elravo.sdk.service.AdContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 规则引擎数据管理
 * 1. 实现callback,接收广告事件
 * 2. 监听config,更新持久化间隔
 */
public class RuleEngineDataManager implements RuleEngineCallback {

    /**
     * Show events, newest at index 0. Every read and write locks on the list itself, because
     * events are recorded on a posted worker thread while queries can come from other threads.
     * Entries also carry the prices that the price_* queries use.
     */
    private final List<RuleEngineSdkData> showDataList = new ArrayList<>();
    /**
     * Click events, ordered newest first and locked in the same way as showDataList.
     */
    private final List<RuleEngineSdkData> clickDataList = new ArrayList<>();
    /**
     * Bid records per slot key, filled by getBidList from BidDataStore on first use. New batches
     * are appended, so the newest records sit at the tail.
     */
    private final Map<String, List<RuleEngineSdkData>> bidDataMap = new HashMap<>();
    /**
     * Insurance-request records per slot key, loaded lazily by getInsList from InsDataStore. As
     * with bids, the newest records sit at the tail.
     */
    private final Map<String, List<InsRequestData>> insDataMap = new HashMap<>();

    /**
     * Files that hold the JSON form of showDataList and clickDataList. They stay null until init
     * has run.
     */
    private String showFilePath;
    private String clickFilePath;
    /**
     * Persist interval last read from RuleEngineUtils.getPersistInterval. The config listener
     * compares against it so that persisters are only updated when the value actually changes.
     */
    private int persistIntervalMin;
    /**
     * Persisters that write the show and click lists to their files. They are null until init
     * creates them, which is why the config listener checks them for null.
     */
    private RuleDataPersister showPersister;
    private RuleDataPersister clickPersister;

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private RuleEngineDataManager() {
    }

    /**
     * The listener is registered before the persisters exist, so an early change callback finds
     * them null and skips them. It still updates persistIntervalMin, so the persisters are then
     * built with the new value. Loading from disk and dictionary initialisation are posted to a
     * worker thread instead of running on the caller's thread. Any Throwable is reported through
     * NHLogger and not rethrown, so a failed init leaves the paths and persisters null.
     */
    public void init() {
        try {
            AdContextHolder.getAdContext().getServerConfig().addChangeListener(new ConfigChangeListener("rule_data_persist_min_interval") {

                @Override
                public void onConfigChanged(String key, Object value) {
                    // The change value is ignored and the interval is read again through
                    // RuleEngineUtils. The new value goes to both persisters and to
                    // AdEventCollector so all three stay in step.
                    int persistMinInterval = RuleEngineUtils.getPersistInterval();
                    if (persistIntervalMin != persistMinInterval) {
                        persistIntervalMin = persistMinInterval;
                        if (showPersister != null) {
                            showPersister.setIntervalMin(persistIntervalMin);
                        }
                        if (clickPersister != null) {
                            clickPersister.setIntervalMin(persistIntervalMin);
                        }
                        AdEventCollector.getInstance().setIntervalMin(persistIntervalMin);
                    }
                }
            });
            // Both files sit under the app's private files directory. The click list uses the file
            // named c and the show list the file named s.
            String path = AdContextHolder.getAdContext().getApplicationContext().getFilesDir().getPath() + "/noah_ads/rule_engine";
            clickFilePath = path + File.separator + "c";
            showFilePath = path + File.separator + "s";
            persistIntervalMin = RuleEngineUtils.getPersistInterval();
            showPersister = new RuleDataPersister(persistIntervalMin);
            clickPersister = new RuleDataPersister(persistIntervalMin);

            Object[] args = new Object[] {
                    3,
                    new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            // 字典异步加载
                            RuleDictManager.getInstance().init();
                        }
                    }};
            // The same ThreadManager.post signature, an int plus a Runnable, is used for every
            // piece of posted work in this class. Here the int is 3, as for bid and insurance
            // work, while the per-event callbacks pass 1.
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
    }

    public static RuleEngineDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Holder-class idiom, so the single instance is only created the first time getInstance is
     * called.
     */
    private static class InstanceHolder {
        private static final RuleEngineDataManager INSTANCE = new RuleEngineDataManager();
    }

    /**
     * Fallback value for queries that cannot be answered. rule_dict gets an empty JSONObject, and
     * every other type gets the Integer 0, even the types whose normal result is a double.
     */
    private static Object getDefault(String type) {
        if (TextUtils.equals("rule_dict", type)) {
            return new JSONObject();
        }
        return 0;
    }

    /**
     * 查询任意数据
     */
    public Object queryData(SlotResolver slotResolver, String type, JSONObject params) {
        if (!RuleEngineConfig.getInstance().isEnable()) {
            RunLog.d("Noah-Rule", "RuleEngineSdkDataManager , \u89c4\u5219\u5f15\u64ce\u5f00\u5173\u72b6\u6001 \u4e3a \u5173 ");
            return getDefault(type);
        }
        String slot = slotResolver.resolve(params);
        if (!isQueryEnabled(slot)) {
            RunLog.d("Noah-RuleEngine","RuleEngineSdkDataManager ," +
                    "query bid data failed, slot is disable: " + slot);
            return getDefault(type);
        }
        Object result;
        switch (type) {
            case "price_avg":
            case "price_sum":
            case "price_max":
            case "price_med":
                result = queryPriceStat(slotResolver, params, type);
                break;
            case "click":
                result = queryClickCount(slotResolver, params);
                break;
            case "show":
                result = queryShowCount(slotResolver, params);
                break;
            case "bid_price_avg":
            case "bid_price_max":
            case "bid_price_med":
                result = queryBidPriceStat(slotResolver, params, type);
                break;
            case "cache_price_avg":
            case "cache":
            case "cache_price_med":
                result = queryCachePriceStat(slotResolver, params, type);
                break;
            case "ins_req":
                result = queryInsReqCount(slotResolver, params);
                break;
            case "rule_dict":
                result = queryDict(slotResolver, params);
                break;
            default:
                RunLog.e("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                        "not support query type: " + type);
                result = getDefault(type);
                break;
        }
        return result;
    }

    private int queryClickCount(SlotResolver slotResolver, JSONObject params) {
        return countData(slotResolver, "click", params);
    }

    private int queryShowCount(SlotResolver slotResolver, JSONObject params) {
        return countData(slotResolver, "show", params);
    }

    /**
     * Any type other than click or show leaves dataList null, and CollectionUtils.isEmpty then
     * makes the method return 0. The adn_id, slot and pid filters only apply when their value is
     * non-empty.
     */
    private int countData(SlotResolver slotResolver, String type, JSONObject params) {
        List<RuleEngineSdkData> dataList = null;
        if (TextUtils.equals(type, "click")) {
            dataList = clickDataList;
        }
        if (TextUtils.equals(type, "show")) {
            dataList = showDataList;
        }

        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }

        int windowMs = parseTimeWindow(params);
        if (windowMs <= 0) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager "
                    + ",query data failed, time is invalid: " + windowMs);
            return 0;
        }
        String slot = slotResolver.resolve(params);
        String adnId = params.optString("adn_id");
        String pid = params.optString("pid");

        int count = 0;
        long cur = System.currentTimeMillis();
        // Iteration runs over a snapshot, taken under the list's lock, so events recorded on the
        // worker thread do not disturb the loop.
        List<RuleEngineSdkData> list;
        synchronized (dataList) {
            list = new ArrayList<>(dataList);
        }
        // The loop stops at the first matching entry that falls outside the window, because the
        // list is newest first. Entries that fail the filters are skipped before the age check, so
        // they never end the loop. Example: time=5 gives 300000 ms, so matching entries 1 and 4
        // minutes old are counted, and the first matching one that is 6 minutes old ends the loop.
        for (RuleEngineSdkData data : list) {
            if (data == null) {
                continue;
            }
            if ((StringUtils.isNotEmpty(adnId) && !TextUtils.equals(data.adnId, adnId))
                    || (StringUtils.isNotEmpty(slot) && !TextUtils.equals(data.slotId, slot))
                    || (StringUtils.isNotEmpty(pid) && !TextUtils.equals(data.pid, pid))) {
                continue;
            }
            if ((cur - data.timestamp) > windowMs) {
                break;
            }
            count++;
        }
        return count;

    }

    /**
     * Price statistics come from show events only. price_sum, price_avg and price_max are built in
     * one pass, and price_med passes the collected prices to RuleEngineUtils.getMedian. priceMax
     * starts at 0, so a window that holds only negative prices reports a maximum of 0. Example:
     * matching prices 1.0, 2.0 and 6.0 give a sum of 9.0, an average of 3.0 and a maximum of 6.0.
     */
    private double queryPriceStat(SlotResolver slotResolver, JSONObject params, String type) {
        if (CollectionUtils.isEmpty(showDataList)) {
            return 0;
        }

        int windowMs = parseTimeWindow(params);
        if (windowMs <= 0) {
            RunLog.w("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                    "query data failed, time is invalid: " + windowMs);
            return 0;
        }
        String slot = slotResolver.resolve(params);
        String adnId = params.optString("adn_id");
        String pid = params.optString("pid");
        List<Double> prices = new ArrayList<>();
        int count = 0;
        double priceSum = 0;
        double priceMax = 0;
        long cur = System.currentTimeMillis();
        List<RuleEngineSdkData> list;
        synchronized (showDataList) {
            list = new ArrayList<>(showDataList);
        }
        for (RuleEngineSdkData data : list) {
            if (data == null) {
                continue;
            }
            if ((StringUtils.isNotEmpty(adnId) && !TextUtils.equals(data.adnId, adnId))
                    || (StringUtils.isNotEmpty(pid) && !TextUtils.equals(data.pid, pid))
                    || (StringUtils.isNotEmpty(slot) && !TextUtils.equals(data.slotId, slot))) {
                continue;
            }

            if ((cur - data.timestamp) > windowMs) {
                break;
            }
            count++;
            priceSum += data.price;
            priceMax = Math.max(priceMax, data.price);
            prices.add(data.price);
        }

        switch (type) {
            case "price_sum":
                return priceSum;
            case "price_avg":
                return count > 0 ? priceSum / count : 0;
            case "price_max":
                return priceMax;
            case "price_med":
                return RuleEngineUtils.getMedian(prices);
        }
        return 0;
    }

    /**
     * Converts the params "time" field, given in minutes, into milliseconds. A missing, zero or
     * negative value gives 0, and every caller treats 0 as an invalid window. For values above
     * 35791 the int product overflows.
     */
    private int parseTimeWindow(JSONObject params) {
        int timeMin = params.optInt("time", -1);
        if (timeMin <= 0) {
            return 0;
        } else {
            return timeMin * 60000;
        }
    }

    /**
     * The slot's bid list is copied and then walked from the tail, because records there are
     * newest. The age break relies on that ordering in the same way as countData. Unlike
     * queryPriceStat there is no sum type, so bid_price_sum falls through to 0.
     */
    private double queryBidPriceStat(SlotResolver slotResolver, JSONObject params, String type) {
        String slot = slotResolver.resolve(params);
        List<RuleEngineSdkData> dataList = getBidList(slot);
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }

        int windowMs = parseTimeWindow(params);
        if (windowMs <= 0) {
            RunLog.w("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                    "query bid data failed, time is invalid: " + windowMs);
            return 0;
        }
        String adnId = params.optString("adn_id");
        String pid = params.optString("pid");
        List<Double> prices = new ArrayList<>();
        int count = 0;
        double priceSum = 0;
        double priceMax = 0;
        long cur = System.currentTimeMillis();
        List<RuleEngineSdkData> list = new ArrayList<>(dataList);

        // Walking backward from list.size()-1 to 0 visits the newest records first.
        for (int i = list.size() - 1; i >= 0; i-- ) {
            RuleEngineSdkData data = list.get(i);
            if (data == null) {
                continue;
            }
            if ((StringUtils.isNotEmpty(adnId) && !TextUtils.equals(data.adnId, adnId))
                    || (StringUtils.isNotEmpty(pid) && !TextUtils.equals(data.pid, pid))
                    || (StringUtils.isNotEmpty(slot) && !TextUtils.equals(data.slotId, slot))) {
                continue;
            }

            if ((cur - data.timestamp) > windowMs) {
                break;
            }
            count++;
            priceSum += data.price;
            priceMax = Math.max(priceMax, data.price);
            prices.add(data.price);
        }

        switch (type) {
            case "bid_price_avg":
                return count > 0 ? priceSum / count : 0;
            case "bid_price_max":
                return priceMax;
            case "bid_price_med":
                return RuleEngineUtils.getMedian(prices);
        }
        return 0;
    }

    /**
     * Statistics over the ads currently held by CacheManager for the slot and pid. No time window
     * applies here. The adn_id, pid and slot filters are applied again to each entity. cache
     * returns the number of matching entities as a double, and cache_price_avg and cache_price_med
     * are computed from their prices.
     */
    private double queryCachePriceStat(SlotResolver slotResolver, JSONObject params, String type) {
        String slot = slotResolver.resolve(params);
        String pid = params.optString("pid");
        List<AdEntity> list = CacheManager.getInstance().getEntities(slot, pid);
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }

        String adnId = params.optString("adn_id");
        List<Double> prices = new ArrayList<>();
        int count = 0;
        double priceSum = 0;
        for (AdEntity ad : list) {
            if (ad == null) {
                continue;
            }
            if ((StringUtils.isNotEmpty(adnId) && !TextUtils.equals(ad.getAdnId(), adnId))
                    || (StringUtils.isNotEmpty(pid) && !TextUtils.equals(ad.getPid(), pid))
                    || (StringUtils.isNotEmpty(slot) && !TextUtils.equals(ad.getSlotKey(), slot))) {
                continue;
            }
            count++;
            priceSum += ad.getPrice();
            prices.add(ad.getPrice());
        }

        switch (type) {
            case "cache_price_avg":
                return count > 0 ? priceSum / count : 0;
            case "cache_price_med":
                return RuleEngineUtils.getMedian(prices);
            case "cache":
                return count;
        }
        return 0;
    }

    /**
     * Sums the count field of each matching record instead of counting records. For example, two
     * matching records with counts 3 and 2 give 5. The adnId field is converted with
     * String.valueOf so it can be compared with the string taken from params.
     */
    private int queryInsReqCount(SlotResolver slotResolver, JSONObject params) {
        String slot = slotResolver.resolve(params);
        List<InsRequestData> dataList = getInsList(slot);
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }

        int windowMs = parseTimeWindow(params);
        if (windowMs <= 0) {
            RunLog.w("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                    "query ins req failed, time is invalid: " + windowMs);
            return 0;
        }
        String adnId = params.optString("adn_id");
        String pid = params.optString("pid");
        int count = 0;
        long cur = System.currentTimeMillis();
        List<InsRequestData> list = new ArrayList<>(dataList);
        for (int i = list.size() - 1; i >= 0; i-- ) {
            InsRequestData data = list.get(i);
            if (data == null) {
                continue;
            }
            if ((StringUtils.isNotEmpty(adnId) && !TextUtils.equals(String.valueOf(data.adnId), adnId))
                    || (StringUtils.isNotEmpty(pid) && !TextUtils.equals(data.pid, pid))
                    || (StringUtils.isNotEmpty(slot) && !TextUtils.equals(data.slotId, slot))) {
                continue;
            }

            if ((cur - data.timestamp) > windowMs) {
                break;
            }
            count += data.count;
        }
        return count;
    }

    /**
     * Collector loading is wrapped in its own try block, so if it fails the show and click files
     * still load. Each file has its own try as well: any Throwable while reading, parsing,
     * trimming or saving deletes that file, and the next run starts with no data for it.
     */
    private void loadData() {
        try {
            AdEventCollector.getInstance().loadData();
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "RuleEngineSdkDataManager ,load splash data error", e);
        }
        try {
            // Persisted entries are older than anything recorded before loading finished, so they
            // go after it to keep the list newest first.
            String showData = FileUtils.readFile(showFilePath, "utf-8");
            if (StringUtils.isNotEmpty(showData)) {
                List<RuleEngineSdkData> list = JSON.parseArray(showData, RuleEngineSdkData.class);
                if (list != null) {
                    synchronized (showDataList) {
                        showDataList.addAll(list);
                    }
                }
            }
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,loadData success, show count: " + showDataList.size());
            // Expired entries are trimmed and the result written back under the list's lock, so a
            // concurrent recordData cannot change the list while it is being serialized.
            synchronized (showDataList) {
                removeExpired(showDataList);
                saveData("show");
            }
        } catch (Throwable ignored) {
            FileUtils.deleteFile(showFilePath);
        }

        try {
            String clickData = FileUtils.readFile(clickFilePath, "utf-8");
            if (StringUtils.isNotEmpty(clickData)) {
                List<RuleEngineSdkData> list = JSON.parseArray(clickData, RuleEngineSdkData.class);
                if (list != null) {
                    synchronized (clickDataList) {
                        clickDataList.addAll(list);
                    }
                }
            }
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,loadData success, click count: " + clickDataList.size());
            synchronized (clickDataList) {
                removeExpired(clickDataList);
                saveData("click");
            }
        } catch (Throwable ignored) {
            FileUtils.deleteFile(clickFilePath);
        }

        RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,loadData success, click count: " + clickDataList.size()
                + " , show count: " + showDataList.size());
    }

    /**
     * Picks the file, list and persister for click or show, and does nothing for any other type.
     * Callers hold the list's lock, so JSON.toJSONString serializes a list that cannot change
     * underneath it. DisableCircularReferenceDetect makes fastjson write repeated objects in full
     * instead of as reference markers. Nothing is written while the persister is still null before
     * init.
     */
    private void saveData(String type) {
        String filePath;
        List<RuleEngineSdkData> dataList;
        RuleDataPersister persister;
        if (TextUtils.equals(type, "click")) {
            filePath = clickFilePath;
            dataList = clickDataList;
            persister = clickPersister;
        } else if (TextUtils.equals(type, "show")) {
            filePath = showFilePath;
            dataList = showDataList;
            persister = showPersister;
        } else {
            return;
        }
        File file = new File(filePath);
        if (persister != null) {
            persister.saveToFile(
                    file,
                    JSON.toJSONString(dataList, SerializerFeature.DisableCircularReferenceDetect)
            );
        }
    }

    /**
     * Removes entries from the tail, where the oldest ones are, and stops at the first entry
     * younger than RuleEngineUtils.getExpireTime. That makes it correct only while the list is
     * newest first. Null entries at the tail are removed too. Example: with an expiry of 1000 and
     * ages [10, 500, 1200, 3000], the last two entries are removed.
     */
    private void removeExpired(List<RuleEngineSdkData> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        int expireTime = RuleEngineUtils.getExpireTime();
        RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager " +
                ",remove expired before, count: " + list.size() + " ,expired time: " + expireTime);
        long cur = System.currentTimeMillis();

        for (int i = list.size(); i > 0; i--) {
            int index = i - 1;
            RuleEngineSdkData data = list.get(index);
            if (data == null || (cur - data.timestamp) >= expireTime) {
                list.remove(index);
            } else {
                break;
            }
        }
        RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager " +
                ",remove expired after, count: " + list.size());
    }

    /**
     * Posts the request to AdEventCollector only when both the global switch and the slot's
     * rule_data_save_slot_enable flag are on. Otherwise it only logs.
     */
    public void onAdAppRequest(final AdTask adTask) {
        if (RuleEngineConfig.getInstance().isEnable() && isSaveEnabled(adTask.getSlotKey())) {
            Object[] args = new Object[] {
                    1,
                    new Runnable() {
                        @Override
                        public void run() {
                            AdEventCollector.getInstance().onAdAppRequest(adTask);
                        }
                    }};

            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,ad app request, collect data is disable");
        }
    }

    /**
     * When adTask is null, the task is taken from the first adapter. The slot must be non-empty
     * and have saving enabled before the collector is called on a worker thread.
     */
    public void onAdLoaded(final AdTask adTask, final List<AdAdapter> adapters) {
        if (!RuleEngineConfig.getInstance().isEnable()) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,ad loaded, switch is disable");
            return;
        }
        final AdTask finalTask;
        if (adTask == null) {
            if (CollectionUtils.isEmpty(adapters)) {
                RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,ad loaded, adTask is null and adapterList is null");
                return;
            }
            AdAdapter adapter = adapters.get(0);
            finalTask = adapter != null ? adapter.getAdTask() : null;
        } else {
            finalTask = adTask;
        }

        if (finalTask == null) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,ad loaded, adTask is null");
            return;
        }

        if (!StringUtils.isEmpty(finalTask.getSlotKey()) && isSaveEnabled(finalTask.getSlotKey())) {
            Object[] args = new Object[] {
                    1,
                    new Runnable() {
                        @Override
                        public void run() {
                            AdEventCollector.getInstance().onAdLoaded(finalTask, adapters);
                        }
                    }};
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                    "ad loaded, slotKey is empty or collect data is disable: " + finalTask.getSlotKey());
        }
    }

    /**
     * On the worker thread, AdEventCollector is told about the show first, and then the show is
     * added to the local show list and persisted.
     */
    public void onAdShow(final AdAdapter adapter) {
        if (RuleEngineConfig.getInstance().isEnable() && isEnabledFor(adapter)) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,ad show");
            Object[] args = new Object[] {
                    1,
                    new Runnable() {
                        @Override
                        public void run() {
                            AdEventCollector.getInstance().onAdShow(adapter);
                            recordData("show", showDataList, adapter);
                        }
                    }
            };
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,show, collect data is disable");
        }
    }

    /**
     * Inserting at index 0 keeps the list newest first, which the age breaks in countData and
     * queryPriceStat and the tail trimming in removeExpired all depend on. Insert, trim and save
     * happen under one lock, so queries only ever copy a list in which all three steps are done.
     */
    private void recordData(String type, List<RuleEngineSdkData> dataList, AdAdapter adapter) {
        if (dataList == null) {
            return;
        }
        synchronized (dataList) {
            dataList.add(0, RuleEngineUtils.toSdkData(adapter));
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ," +
                    "handleListData success, type: " + type + ", count: " + dataList.size());
            removeExpired(dataList);
            saveData(type);
        }
    }

    /**
     * Clicks are recorded only in the local click list. Unlike onAdShow, AdEventCollector is not
     * called.
     */
    public void onAdClick(final AdAdapter adapter) {
        if (RuleEngineConfig.getInstance().isEnable() && isEnabledFor(adapter)) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager , ad click");
            Object[] args = new Object[] {
                    1,
                    new Runnable() {
                        @Override
                        public void run() {
                            recordData("click", clickDataList, adapter);
                        }
                    }
            };
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,click, collect data is disable");
        }
    }

    /**
     * The slot and the enable check come from the first adapter alone, so the whole batch is
     * treated as belonging to that slot. A null list throws before any check runs.
     */
    public void onAdTaskBid(final List<AdAdapter> adapters) {
        if (adapters.isEmpty()) {
            return;
        }
        if ( RuleEngineConfig.getInstance().isEnable() && isEnabledFor(adapters.get(0))) {
            final String slot = adapters.get(0).getAdnInfo().getSlotKey();
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager" + slot + " on ad task bid");
            Object[] args = new Object[] {
                    3,
                    new Runnable() {
                        @Override
                        public void run() {
                            // On the worker thread, the slot's current list is passed to
                            // BidDataStore.clear, the new batch is converted and appended at the
                            // tail, and then the batch is handed to the store.
                            BidDataStore.clear(getBidList(slot));
                            List<RuleEngineSdkData> list = RuleEngineUtils.convertAdapters(adapters);
                            getBidList(slot).addAll(list);
                            BidDataStore.getInstance().store(list);
                        }
                    }
            };
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,task bid, collect data is disable");
        }
    }

    /**
     * Follows the same pattern as onAdTaskBid for insurance sends. It takes the slot from the
     * first info, passes the current list to InsDataStore.clear, appends the converted records and
     * stores them.
     */
    public void onInsuranceSend(final List<InsuranceAdInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        String slot = infoList.get(0).slotKey;
        if ( RuleEngineConfig.getInstance().isEnable() && isSaveEnabled(slot)) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager" + slot + " on ins ad send");
            Object[] args = new Object[] {
                    3,
                    new Runnable() {
                        @Override
                        public void run() {
                            InsDataStore.clear(getInsList(slot));
                            List<InsRequestData> list = RuleEngineUtils.convertInsurance(infoList);
                            getInsList(slot).addAll(list);
                            InsDataStore.getInstance().store(list);
                        }
                    }
            };
            ReflectCall.invoke(args, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
        } else {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,task bid, collect data is disable");
        }
    }

    /**
     * Entry point through RuleEngineCallback. The slot comes straight from the params "slot_key"
     * field, not from a SlotResolver, and must have querying enabled. Only sadv_adk_query is
     * answered, by AdEventCollector. Every other type gets the caller's defaultVal.
     */
    @Override
    public Object getData(String type, JSONObject params, Object defaultVal) {
        String slotKey = params.optString("slot_key");
        if (!isQueryEnabled(slotKey)) {
            RunLog.d("Noah-RuleEngine", "RuleEngineSdkDataManager ,get data failed, slot is disable: " + slotKey);
            return defaultVal;
        }

        switch (type) {
            case "sadv_adk_query": {
                return AdEventCollector.getInstance().getData(slotKey, params, defaultVal);
            }
            default:
                break;
        }
        return defaultVal;
    }

    /**
     * Synchronized on the manager, so two threads asking for the same slot do not both load it.
     * The first call for a slot loads from BidDataStore and caches the result in bidDataMap, and
     * later calls reuse that same list object.
     */
    private synchronized List<RuleEngineSdkData> getBidList(String slot) {
        List<RuleEngineSdkData> list = bidDataMap.get(slot);
        if (list == null) {
            list = BidDataStore.getInstance().load(slot);
            bidDataMap.put(slot, list);
        }
        return list;
    }

    /**
     * Works like getBidList, for insurance-request records backed by InsDataStore and cached in
     * insDataMap.
     */
    private synchronized List<InsRequestData> getInsList(String slot) {
        List<InsRequestData> list = insDataMap.get(slot);
        if (list == null) {
            list = InsDataStore.getInstance().load(slot);
            insDataMap.put(slot, list);
        }
        return list;
    }

    /**
     * Looks up one dictionary entry by filename and key through RuleDictManager. If either value
     * is empty, or the lookup returns null, the result is an empty JSONObject, so callers always
     * get a JSONObject.
     */
    private synchronized JSONObject queryDict(SlotResolver slotResolver, JSONObject data) {
        String filename = data.optString("filename");
        String key = data.optString("key");
        if (StringUtils.isNotEmpty(filename) && StringUtils.isNotEmpty(key)) {
            JSONObject value = RuleDictManager.getInstance().getDict(filename, key);
            return value != null ? value : new JSONObject();
        } else {
            RunLog.w("Noah-RuleEngine", "RuleEngineSdkDataManager ,query dict error, fileName or dictName is empty, " +
                    "fileName: " + filename + " , dictName: " + key);
            return new JSONObject();
        }
    }

    /**
     * Uses the slot key from the adapter's adn info.
     */
    private boolean isEnabledFor(AdAdapter adapter) {
        return isSaveEnabled(adapter.getAdnInfo().getSlotKey());
    }

    /**
     * Saving needs the slot's rule_data_save_slot_enable server value to be exactly 1, with a
     * default of 0. An empty slot is not rejected here, unlike in isQueryEnabled.
     */
    private boolean isSaveEnabled(String slot) {
        return AdContextHolder.getAdContext().getServerConfig().getInt(slot, "rule_data_save_slot_enable", 0) == 1;
    }

    /**
     * Querying has its own flag, rule_data_query_slot_enable, so a slot can record data without
     * allowing queries, or the other way round. An empty slot is always disabled.
     */
    private boolean isQueryEnabled(String slot) {
        if (StringUtils.isEmpty(slot)) {
            return false;
        }
        return AdContextHolder.getAdContext().getServerConfig().getInt(slot, "rule_data_query_slot_enable", 0) == 1;
    }

}
