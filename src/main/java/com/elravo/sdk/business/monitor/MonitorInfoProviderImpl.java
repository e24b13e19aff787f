package com.elravo.sdk.business.monitor;

import android.net.Uri;

import com.elravo.api.IRequestMonitorInfoListener;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.ResponseCallback;

import org.json.JSONArray;

import java.util.Map;

/**
 * Asks the monitor-info source, whose URL the debug settings give, for the ads it has captured.
 */
public class MonitorInfoProviderImpl {

    private static final HttpClient sHttpClient = new HttpClient();

    /**
     * Sends the extras as query parameters and calls back once: onSuccess with the JSON array the
     * source answers, else onError.
     */
    void requestMonitorInfo(Map<String, String> extras, final IRequestMonitorInfoListener listener) {
        String url = SdkDebugEnvoy.getInstance().getDebugMonitorInfoUrl();
        // Without a configured URL the listener still hears once, through onError.
        if (url == null) {
            listener.onError();
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            // appendQueryParameter encodes keys and values, so extras need no escaping.
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        sHttpClient.newCall(HttpRequest.newBuilder().setUrl(uri.build().toString()).get().build()).enqueue(new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest request, RequestError error) {
                listener.onError();
            }

            @Override
            public void onResponse(HttpResponse response) {
                JSONArray adArray = null;
                try {
                    // A non-200 answer leaves adArray null and ends in onError.
                    if (response.code() == 200) {
                        adArray = new JSONArray(response.body().string());
                    }
                } catch (Exception e) {
                    // A body that isn't a JSON array is logged, then reported through onError.
                    RunLog.w("MonitorInfoProvider", "bad monitor info: " + e);
                }
                // The callbacks sit outside the try, so an exception thrown by the listener can't
                // lead to a second callback.
                if (adArray != null) {
                    listener.onSuccess(adArray);
                } else {
                    listener.onError();
                }
            }
        });
    }
}
