package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模块enable
 */
public class ModuleConfig {
    /**
     * Filled once at class load from a comma-separated id list, so later config changes are not
     * seen. Arrays.asList makes the list fixed-size.
     */
    public static List<String> supportedAdns;

    static {
        String adnIdsStr = AdContextHolder.getAdContext().getServerConfig().getString("sdk_support_module_adns", "");
        if (StringUtils.isNotEmpty(adnIdsStr)) {
            supportedAdns = Arrays.asList(adnIdsStr.split(","));
        } else {
            supportedAdns = new ArrayList<>();
        }
    }

    public static boolean isModuleSupported(int adnId) {
        // Ids are matched as exact strings, so an entry with spaces around it will not match.
        return supportedAdns != null && supportedAdns.contains(String.valueOf(adnId));
    }
}
