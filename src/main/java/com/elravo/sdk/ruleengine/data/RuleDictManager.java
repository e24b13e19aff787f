package com.elravo.sdk.ruleengine.data;

import com.elravo.baseutil.FileUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rule engine's dictionaries: each file under the app's noah_ads/rule_engine/dict folder is
 * a JSON object whose keys name the dictionary entries.
 */
public class RuleDictManager {

    private final Map<String, JSONObject> dicts = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static final RuleDictManager INSTANCE = new RuleDictManager();
    }

    public static RuleDictManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Loads every file in the folder, keyed by its file name. A missing folder loads nothing. An
     * unreadable or non-JSON file is logged and skipped.
     */
    public void init() {
        File[] files = new File(AdEngine.getApplicationContext().getFilesDir(), "noah_ads/rule_engine/dict").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                dicts.put(file.getName(), new JSONObject(FileUtils.readText(file)));
            } catch (Throwable e) {
                RunLog.w("Noah-RuleEngine", "RuleDictManager ,bad dict file: " + file.getName());
            }
        }
    }

    /**
     * Null when the file was not loaded or holds no object under key.
     */
    public JSONObject getDict(String filename, String key) {
        JSONObject dict = dicts.get(filename);
        return dict != null ? dict.optJSONObject(key) : null;
    }
}
