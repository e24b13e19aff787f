package com.elravo.sdk.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.delegate.IHttpConnectDelegate;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.baseutil.FileUtils;
import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.stats.wa.PluginStats;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.sdk.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, created by the holder class on the first getInstance call.
 */
public class PluginDownloader {

    static class InstanceHolder {
        static PluginDownloader INSTANCE = new PluginDownloader();
    }

    private PluginDownloader() {
    }

    public static PluginDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 插件下载逻辑：
     * 1、如果调试开关打开且本地存在 fck-debug 文件，则加入该文件的配置，并跳过下载间隔检查
     * 2、读取 plugin_remote_mda 配置的插件列表
     * 3、读取本地 noah-splits-config 中的插件列表
     * 最后逐个下载安装未被禁止的插件，并记录本次下载时间
     */
    private synchronized void downloadPlugins() {
        try {
            // Stops at once if the loader has no dynamic support. No server config is read in that
            // case.
            if (!(Boolean) ReflectCall.invokeInterfaceMethod(AdEngine.getSdkClassLoader(), new Object[0], "com.elravo.remote.ISdkClassLoader", "supportDynamic", "()Z")) {
                RunLog.i("Noah-Plugin", "downloader find no support dynamic");
                return;
            }
            boolean isDynamicClosed = AdContextHolder.getAdContext().getServerConfig().getInt("plugin_open", 1) == 0;
            // The loader is told the closed state before the early return, so a server-side close
            // reaches it even though no download follows.
            ReflectCall.invokeVoidMethod(AdEngine.getSdkClassLoader(), new Object[]{AdEngine.getApplicationContext(), isDynamicClosed}, "com.elravo.remote.ISdkClassLoader", "onClose", "(Landroid/content/Context;Z)V");
            if (isDynamicClosed) {
                RunLog.i("Noah-Plugin", "downloader find dynamic close");
                return;
            }
            // With plugin_download_net at 1 (the default), any network is accepted. Any other
            // value requires Wi-Fi.
            if (AdContextHolder.getAdContext().getServerConfig().getInt("plugin_download_net", 1) == 1 ? !NetworkUtil.isNetworkAvailable() : !NetworkUtil.isWifi()) {
                RunLog.i("Noah-Plugin", "downloader find no support net config");
                return;
            }
            Application application = AdEngine.getApplication();
            JSONArray downloadArray = new JSONArray();
            String debugConfigContent = readDebugConfig(application);
            // A debug file replaces the interval check, and its entry is marked isUpdate 1. If the
            // file fails to parse it is dropped, but the interval check is still skipped.
            if (StringUtils.isNotEmpty(debugConfigContent)) {
                try {
                    JSONObject config = new JSONObject(debugConfigContent);
                    config.put("isUpdate", 1);
                    downloadArray.put(config);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                int intervalVal = AdContextHolder.getAdContext().getServerConfig().getInt("plugin_download_val", 3);
                long lastDownloadTime = getLastDownloadTime(application);
                // plugin_download_val is in minutes. The default 3 means more than 180000 ms must
                // pass. A missing time (-1) always passes.
                if (System.currentTimeMillis() - lastDownloadTime <= intervalVal * 60000L) {
                    RunLog.i("Noah-Plugin", "downloader find no support time interval");
                    return;
                }
            }
            String downloadContent = AdContextHolder.getAdContext().getServerConfig().getString("plugin_remote_mda", "");
            try {
                // Remote configs are keyed by the device CPU ABI, and only that ABI's list is
                // used. Each of its entries is marked isUpdate 1. Empty or invalid JSON leaves the
                // array unchanged.
                JSONArray remoteConfigs = new JSONObject(downloadContent).optJSONArray(DeviceUtil.getCpuAbi());
                if (remoteConfigs != null) {
                    for (int i = 0; i < remoteConfigs.length(); i++) {
                        JSONObject config = remoteConfigs.optJSONObject(i);
                        config.put("isUpdate", 1);
                        downloadArray.put(config);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String splitContent = "";
            try {
                splitContent = StreamUtil.readString(StreamUtil.openAsset(application, "noah-plugin/noah-splits-config"));
                RunLog.i("sdk-dynamic-download", "noah-splits-config content: %s", splitContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (StringUtils.isNotEmpty(splitContent)) {
                try {
                    JSONArray splitArray = new JSONArray(splitContent);
                    for (int k = 0; k < splitArray.length(); k++) {
                        JSONObject config = splitArray.optJSONObject(k);
                        // Asset entries are added as they are. needUpdateConfig is true for them
                        // only if the asset itself sets isUpdate to 1.
                        downloadArray.put(config);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns without saving the download time, so the next run is not held back by the
            // interval.
            if (downloadArray.length() <= 0) {
                RunLog.i("Noah-Plugin", "downloader find parse download config error");
                return;
            }
            // Entries that are null, have no plugin_name, or appear in the forbidden list are
            // skipped. The same plugin listed by several sources is requested once per listing.
            for (int j = 0; j < downloadArray.length(); j++) {
                JSONObject config = downloadArray.optJSONObject(j);
                if (config != null && isPluginAllowed(config.optString("plugin_name"))) {
                    String downloadUrl = config.optString("url");
                    final String md5 = config.optString("md5");
                    final String name = config.optString("plugin_name");
                    DownloadPluginRequest pluginRequest = (DownloadPluginRequest) ReflectCall.newInstance(new Object[0], "com.elravo.api.DownloadPluginRequest", "()V");
                    ReflectCall.setField(pluginRequest, application, "com.elravo.api.DownloadPluginRequest", "context");
                    ReflectCall.setField(pluginRequest, downloadUrl, "com.elravo.api.DownloadPluginRequest", "downloadUrl");
                    ReflectCall.setField(pluginRequest, md5, "com.elravo.api.DownloadPluginRequest", "pluginMd5");
                    ReflectCall.setField(pluginRequest, name, "com.elravo.api.DownloadPluginRequest", "pluginName");
                    ReflectCall.setField(pluginRequest, config.optString("clean_paths"), "com.elravo.api.DownloadPluginRequest", "cleanPaths");
                    ReflectCall.setField(pluginRequest, config.optInt("isUpdate", -1) == 1, "com.elravo.api.DownloadPluginRequest", "needUpdateConfig");
                    // Delegated download is used when the server flag is 1 or the host
                    // GlobalConfig asks for it. It is a GET with 30 s connect and read timeouts,
                    // sent through the host's connector.
                    if (AdContextHolder.getAdContext().getServerConfig().getInt("plugin_download_delegate", 0) == 1 || (Boolean) ReflectCall.invokeMethod(AdEngine.getGlobalConfig(), new Object[0], "com.elravo.api.GlobalConfig", "useDelegateDownLoadPlugin", "()Z")) {
                        HttpRequest.RequestBuilder requestBuilder = HttpRequest.newBuilder();
                        requestBuilder.get();
                        requestBuilder.setUrl(downloadUrl);
                        requestBuilder.connectTimeout(30000L);
                        requestBuilder.readTimeout(30000L);
                        ReflectCall.setField(pluginRequest, requestBuilder.build(), "com.elravo.api.DownloadPluginRequest", "delegateRequest");
                        ReflectCall.setField(pluginRequest, (IHttpConnectDelegate) ReflectCall.invokeMethod(AdEngine.getGlobalConfig(), new Object[0], "com.elravo.api.GlobalConfig", "getHttpConnector", "()Lcom/elravo/api/delegate/IHttpConnectDelegate;"), "com.elravo.api.DownloadPluginRequest", "delegateConnect");
                    }
                    // Called back by the loader for each plugin. It reports stats with the plugin
                    // name, code and md5.
                    ReflectCall.setField(pluginRequest, new DownloadPluginRequest.ISdkCallBack() {
                        @Override
                        public void onStatDownload(boolean isSuccess, int code, String message) {
                            PluginStats.statDownload(name, code, message, md5);
                            RunLog.i("Noah-Plugin", "downloader finish download and install plugin: " + name + (isSuccess ? " success" : " error: " + message));
                        }
                    }, "com.elravo.api.DownloadPluginRequest", "sdkCallBack");
                    RunLog.i("Noah-Plugin", "downloader start download and install plugin: " + name);
                    ReflectCall.invokeVoidMethod(AdEngine.getSdkClassLoader(), new Object[]{application, pluginRequest}, "com.elravo.remote.ISdkClassLoader", "downloadInstallPlugin", "(Landroid/content/Context;Lcom/elravo/api/DownloadPluginRequest;)V");
                }
            }
            // Saved once every request has been handed to the loader, not when downloads finish.
            // It is also saved when every entry was skipped.
            saveDownloadTime(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the host's forbidden list is empty. Names are matched exactly against its
     * comma-separated entries.
     */
    private boolean isPluginAllowed(String pluginName) {
        if (StringUtils.isEmpty(pluginName)) {
            return false;
        }
        String forbiddenNames = (String) ReflectCall.invokeMethod(AdEngine.getGlobalConfig(), new Object[0], "com.elravo.api.GlobalConfig", "getForbidenDownloadPluginNames", "()Ljava/lang/String;");
        if (StringUtils.isNotEmpty(pluginName)) {
            List<String> prohibitList = Arrays.asList(StringUtils.split(forbiddenNames, ","));
            if (!prohibitList.isEmpty()) {
                return !prohibitList.contains(pluginName);
            }
        }
        return true;
    }

    /**
     * Waits 10 s on queue 3, then startDownload moves the work to the executor.
     */
    public void scheduleDownload() {
        ReflectCall.invokeStaticVoid(new Object[]{3, new Runnable() {
            @Override
            public void run() {
                PluginDownloader.this.startDownload();
            }
        }, 10000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    /**
     * downloadPlugins is synchronized, so overlapping starts run one after another.
     */
    public void startDownload() {
        ReflectCall.invokeStaticVoid(new Object[]{new Runnable() {
            @Override
            public void run() {
                PluginDownloader.this.downloadPlugins();
            }
        }}, "com.elravo.common.ThreadManager", "execute", "(Ljava/lang/Runnable;)V");
    }

    /**
     * Returns "" unless the debug switch is on and a regular file exists at <external files
     * dir>/fck/fck-debug.json. The content is logged verbatim.
     */
    private String readDebugConfig(Context context) {
        ISdkDebugDelegator envoy = (ISdkDebugDelegator) ReflectCall.invokeStaticMethod(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
        if (!(Boolean) ReflectCall.invokeInterfaceMethod(envoy, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isDDDOpen", "()Z")) {
            return "";
        }
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            return "";
        }
        File debugFile = new File(filesDir.getPath() + "/fck/fck-debug.json");
        if (!debugFile.exists() || !debugFile.isFile()) {
            return "";
        }
        String content = FileUtils.readText(debugFile);
        Log.println(Log.VERBOSE, "debug-fck", content);
        return content;
    }

    private void saveDownloadTime(Context context) {
        SharedPreferences sp = (SharedPreferences) ReflectCall.invokeStaticMethod(new Object[]{context, "noah_sdk_plugin_downloader"}, "com.elravo.sp.SharedPreferencesUtils", "getSharedPreferences", "(Landroid/content/Context;Ljava/lang/String;)Landroid/content/SharedPreferences;");
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("noah_sdk_plugin_download_last_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * -1 means no download has been recorded yet.
     */
    private long getLastDownloadTime(Context context) {
        return ((SharedPreferences) ReflectCall.invokeStaticMethod(new Object[]{context, "noah_sdk_plugin_downloader"}, "com.elravo.sp.SharedPreferencesUtils", "getSharedPreferences", "(Landroid/content/Context;Ljava/lang/String;)Landroid/content/SharedPreferences;")).getLong("noah_sdk_plugin_download_last_time", -1L);
    }
}
