/*
 * Sends ad events to an automated-test log endpoint. reportAction checks shouldReport, which needs
 * the app switch set to TRUE outside debug mode and always needs an action mapped in actionTfKeys.
 * It sends most events at once but waits 4 s on ad_click to pick up the click result from
 * sharedResults. upload posts a background task that builds a one-element JSON array from the test
 * id, common params and event params, with ev_ac set to the mapped name. The task sends it on a
 * single shared HttpClient.
 */
package com.elravo.sdk.stats;

import android.util.Log;

import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.common.model.AdEvent;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaType;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.ResponseCallback;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.service.AdContextHolder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于自动化测试日志上传
 */
public class AutoTestLogger {

    private static HttpClient uploadClient;

    /**
     * Maps each reported action to the ev_ac value sent. Four request-related actions all become
     * adn_request_tf, and actions missing from the map are never sent.
     */
    private static final Map<String, String> actionTfKeys = new HashMap<>();

    static {
        // 用实际发生的动作替换目标动作
        actionTfKeys.put("ad_get", "ad_get_tf");
        // Request send, receive, error and adn_request all share one name.
        actionTfKeys.put("ad_send", "adn_request_tf");
        actionTfKeys.put("ad_receive", "adn_request_tf");
        actionTfKeys.put("ad_error", "adn_request_tf");
        actionTfKeys.put("adn_request", "adn_request_tf");
        actionTfKeys.put("ad_loaded", "ad_loaded_tf");
        actionTfKeys.put("ad_bid_performance", "ad_bid_tf");
        actionTfKeys.put("ad_show_adn", "ad_show_adn_tf");
        actionTfKeys.put("ad_click", "ad_click_tf");
        actionTfKeys.put("ad_task", "ad_task_tf");
        actionTfKeys.put("ad_click_other", "ad_click_other_tf");
    }

    /**
     * 多线程访问要注意同步
     */
    static final Map<String, String> sharedResults = new HashMap<>();


    public static void reportAction(final AdEvent adEvent) {
        if (adEvent == null) return;
        // check test mode
        if (!shouldReport(adEvent)) return;

        // 某些动作需要延迟获取结果
        if ("ad_click".equals(adEvent.getAction())) {
            // The click result is read 4000 ms later. When it is missing or empty, "0" is sent.
            ReflectCall.invokeStaticVoid(new Object[]{0, new Runnable() {
                @Override
                public void run() {
                    String clickResult = sharedResults.get("ad_click_result");
                    if (StringUtils.isEmpty(clickResult)) {
                        Log.e("AutoTestLog", "can not fetch click result");
                        clickResult = "0";
                    }
                    adEvent.putParam("click_result", clickResult);
                    upload(adEvent);
                }
            }, 4000L}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
        } else {
            upload(adEvent);
        }
    }

    private static void upload(final AdEvent adEvent) {
        // The mapped name is looked up again here, and an unmapped action sends nothing.
        final String action = getTfKey(adEvent);
        if (StringUtils.isEmpty(action)) return;

        // The client is created on the first upload and reused for every later one.
        if (uploadClient == null) uploadClient = new HttpClient();

        ReflectCall.invokeStaticVoid(new Object[]{0, new Runnable() {
            @Override
            public void run() {
                // A null result means JSON building failed, and the upload is cancelled.
                String data = buildLogJson(AdContextHolder.getAdContext(), adEvent, action);
                if (StringUtils.isEmpty(data)) {
                    Log.e("AutoTestLog", "buildAutoTestLog error，upload cancel");
                    return;
                }
                HttpRequest.RequestBuilder builder = HttpRequest.newBuilder();
                builder.addHeader("noah-from", "noah");
                try {
                    builder.setBody(RequestBody.create(MediaType.parse("application/json"), data.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                builder.setUrl("https://test.feedback.ads.example/autotest/log");
                // The full payload is logged through LongLog before the request is enqueued.
                ReflectCall.invokeStaticObject(new Object[]{Log.DEBUG, "AutoTestLog", "uploadAutoTestLog : action = " + action + ", data = " + data},
                        "com.elravo.logger.util.LongLog", "println", "(ILjava/lang/String;Ljava/lang/String;)I");
                uploadClient.newCall(builder.build()).enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpRequest request, RequestError error) {
                        Log.e("AutoTestLog", "uploadAutoTestLog, error = " + error + ", action = " + action);
                    }

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        Log.d("AutoTestLog", "uploadAutoTestLog response, code = " + httpResponse.code() + ", action = " + action);
                    }
                });
            }
        }}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
    }

    /**
     * Fields go in this order: lt, test_id, the common params, then the event params. A later put
     * overwrites an earlier one, so an event param wins over a common param with the same key. The
     * edits go through the map returned by getParams().
     */
    private static String buildLogJson(AdEngine adEngine, AdEvent adEvent, String action) {
        try {
            final JSONObject json = new JSONObject();
            json.put("lt", "uc");
            // 自动化测试ID
            json.put("test_id", adEvent.getParam("ad_auto_test_id"));
            // 加上通用参数
            Map<String, String> commonMap = adEngine.getParamProvider().getCommonParams();
            for (Map.Entry<String, String> entry : commonMap.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            Map<String, String> replaceParams = adEvent.getParams();
            // 替换要发送的动作
            replaceParams.put("ev_ac", action);
            // 去除不要的字段
            replaceParams.remove("media_opt");
            // 处理报价信息
            String bidInfo = null;
            // ad_bid_performance takes its bid data from bid_info, while ad_loaded and adn_request
            // take it from ad_info. The raw entry is removed and parsed as a JSON array under
            // ad_info. Text that is not an array throws JSONException, and the method returns
            // null.
            if ("ad_bid_performance".equals(adEvent.getAction())) {
                bidInfo = replaceParams.remove("bid_info");
            } else if ("ad_loaded".equals(adEvent.getAction())) {
                bidInfo = replaceParams.remove("ad_info");
            } else if ("adn_request".equals(adEvent.getAction())) {
                bidInfo = replaceParams.remove("ad_info");
            }
            if (StringUtils.isNotEmpty(bidInfo)) {
                json.put("ad_info", new JSONArray(bidInfo));
            }
            for (Map.Entry<String, String> entry : replaceParams.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            final JSONArray array = new JSONArray();
            array.put(json);
            return array.toString();
        } catch (JSONException e) {
            Log.e("AutoTestLog", "parse json error", e);
        }
        return null;
    }

    public static boolean shouldReport(AdEvent adEvent) {
        // 开关检查
        final ISdkDebugDelegator delegator = (ISdkDebugDelegator) ReflectCall.invokeStaticObject(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
        boolean debugEnable = (boolean) ReflectCall.invokeBoolean(delegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isDebugEnable", "()Z");
        if (!debugEnable) { // scene 0: release 环境下通过 IAdCommonParamProvider 读取控制开关
            // The switch name is the toString of an enum constant, read by reflection. Only a
            // Boolean TRUE value passes, so a string "true" does not enable reporting.
            String switchName = (String) ReflectCall.invokeObject((IAdCommonParamProvider.AppCommonParamsMethod) ReflectCall.getStaticField("com.elravo.api.IAdCommonParamProvider$AppCommonParamsMethod", "GET_AUTO_TEST_LOG_UPLOAD_SWITCH", "Lcom/elravo/api/IAdCommonParamProvider$AppCommonParamsMethod;"), new Object[0], "com.elravo.api.IAdCommonParamProvider$AppCommonParamsMethod", "toString", "()Ljava/lang/String;");
            Object switchObj = AdEngine.getAppCommonParam(switchName);
            if (!Boolean.TRUE.equals(switchObj)) return false;
        } // scene 1: test_mode 下默认开启
        // In debug mode the switch is skipped, and only the action mapping decides.
        return StringUtils.isNotEmpty(getTfKey(adEvent));
    }

    private static String getTfKey(AdEvent adEvent) {
        return actionTfKeys.get(adEvent.getAction());
    }

}
