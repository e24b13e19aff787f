/*
 * Uploads app download and install lifecycle events as JSON. uploadIfNeeded applies the gates in
 * order: the release server switch or the debug delegator's upload flag, then the natural-traffic
 * switch, then the allowed event list. A permitted event is handed to a ThreadManager post. That
 * task copies the event params, adds cached device and package params, encodes them as JSON and
 * enqueues a POST to the URL getUploadUrl picks from the test-environment result and the scenario.
 * The debug state is read through reflection on SdkDebugEnvoy on each call.
 */
package com.elravo.sdk.stats;

import android.util.Log;

import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.MediaType;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.ResponseCallback;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.DeviceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * App 生命周期相关的数据统计上传
 */
public class AppLifecycleStatsUploader {

    /**
     * 需要处理的几个事件
     */
    private static final List<String> permittedEvents = Arrays.asList(
            "app_download_start",
            "app_download_pause", "app_download_resume", "app_download_end",
            "app_call",
            "app_install_start", "app_install_finish",
            "app_install_invoke", "app_install_invoke_res");


    /**
     * 非调试模式，或调试模式下未开启生命周期测试环境时返回 true，此时使用配置下发的上传地址
     */
    public static boolean isTestEnvironment() {
        // getUploadUrl uses the server-configured addresses when this returns true and the fixed
        // addresses otherwise.
        ISdkDebugDelegator delegator = (ISdkDebugDelegator) ReflectCall.invokeStaticObject(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
        boolean debugEnable = (boolean) ReflectCall.invokeBoolean(delegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isDebugEnable", "()Z");
        return !debugEnable || !(boolean) ReflectCall.invokeBoolean(delegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "enableAppLifecycleTestEnv", "()Z");
    }

    public static void uploadIfNeeded(final Map<String, String> params) {
        // Outside debug mode, the server switch must be exactly "1" (default "0"). In debug mode,
        // the delegator's enableAppLifecycleStatUpload decides and the server switch is ignored.
        boolean isDebugEnable = (boolean) ReflectCall.invokeBoolean(
                (ISdkDebugDelegator) ReflectCall.invokeStaticObject(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;"),
                new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isDebugEnable", "()Z");
        if (!isDebugEnable) {
            String uploadSwitch = AdContextHolder.getAdContext().getServerConfig().getString("app_lifecycle_upload_switch", "0"); // 默认为关闭状态
            if (!"1".equals(uploadSwitch)) {
                Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed cancel, uploadSwitch = " + uploadSwitch);
                return;
            }
        } else if (!(boolean) ReflectCall.invokeBoolean(
                (ISdkDebugDelegator) ReflectCall.invokeStaticObject(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;"),
                new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "enableAppLifecycleStatUpload", "()Z")) {
            Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed cancel, debug mode open and enable stat upload");
            return;
        }
        // 自然量开关
        if (!"0".equals(params.get("event_source"))) {
            // Any event_source other than "0", including a missing one, counts as natural traffic
            // and needs this switch, which defaults to "1".
            if (!"1".equals(AdContextHolder.getAdContext().getServerConfig().getString("enable_nature_app_lifecycle_upload", "1"))) {
                Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed cancel, nature app lifecycle upload switch off");
                return;
            }
        }

        // An event with no "event" param looks up null, which is not in the list, so it is
        // dropped.
        if (!permittedEvents.contains(params.get("event"))) {
            Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed cancel, event not permit upload");
            return;
        }
        // 场景 id 为 4 时使用单独的上传地址
        final boolean isWlScenario = "4".equals(params.get("scenario_id"));
        // 最终进行上传
        ReflectCall.invokeStaticVoid(new Object[]{0, new Runnable() {
            // This runs on the posted thread, so gathering the common params and building the
            // request stay off the caller's thread.
            @Override
            public void run() {
                // 获取常用参数，并上传
                Map<String, String> postParams = new HashMap<>(params);
                // putAll runs after the copy, so a common param overwrites an event param with the
                // same name.
                postParams.putAll(getCommonParams());

                byte[] bytes;
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : postParams.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    // getBytes() uses the platform default charset.
                    bytes = jsonObject.toString().getBytes();
                } catch (Exception e) {
                    Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed filled body exp ; " + e.getMessage());
                    // If the body cannot be built, the event is dropped without a retry.
                    return;
                }
                // 进行上传
                HttpRequest.RequestBuilder builder = HttpRequest.newBuilder();
                builder.setBody(RequestBody.create(MediaType.parse("application/json"), bytes));
                builder.setUrl(getUploadUrl(isWlScenario));
                // Each upload uses a new client. The outcome is only logged and a failure is not
                // retried.
                new HttpClient().newCall(builder.build()).enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpRequest request, RequestError error) {
                        Log.e("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed error ; " + error.getMessage());
                    }

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        Log.d("lifecycleTag", "noah appLifecycleStatsUploader uploadIfNeed success");
                    }
                });
            }
        }}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
    }

    /**
     * 按场景区分上传地址
     */
    private static String getUploadUrl(boolean isWlScenario) {
        // Four cases: a configured address for scenario 4 or the general one when
        // isTestEnvironment is true, and a fixed address for each case otherwise.
        if (isTestEnvironment()) {
            if (isWlScenario) {
                return AdContextHolder.getAdContext().getServerConfig().getString("app_lifecycle_upload_url_wl", "https://events.ads.example/app_event");
            }
            return AdContextHolder.getAdContext().getServerConfig().getString("app_lifecycle_upload_url", "https://feedback.ads.example/redirect/feedback");
        }
        if (isWlScenario) {
            return "https://sandbox.ads.example/app_event";
        }
        return "https://test.feedback.ads.example/redirect/feedback";
    }


    /**
     * Built once on first use and then reused, so later version or oaid changes are not picked up.
     */
    private static Map<String, String> commonParams;

    private static synchronized Map<String, String> getCommonParams() {
        if (null == commonParams) {
            commonParams = new HashMap<>();
            commonParams.put("pkg_name", AdContextHolder.getAdContext().getCommonParamByKey("pkg_name"));
            commonParams.put("pkg_vn", DeviceUtil.getVersionName(AdEngine.getApplicationContext()));
            commonParams.put("pkg_vc", String.valueOf(DeviceUtil.getVersionCode(AdEngine.getApplicationContext())));
            commonParams.put("sdk_vn", AdContextHolder.getAdContext().getCommonParamByKey("sdk_vn"));
            commonParams.put("utdid", AdContextHolder.getAdContext().getCommonParamByKey("utdid"));
            // The oaid is read by reflection, treating the server config object as SdkConfig.
            commonParams.put("oaid", (String) ReflectCall.invokeObject(
                    AdContextHolder.getAdContext().getServerConfig(), new Object[0],
                    "com.elravo.api.SdkConfig", "getOaid", "()Ljava/lang/String;"));
        }
        return commonParams;
    }

}
