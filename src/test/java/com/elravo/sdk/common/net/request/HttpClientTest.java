package com.elravo.sdk.common.net.request;

import com.elravo.stubs.StatsSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void unreachableServerReachesOnFailureOnce() throws Exception {
        StatsSink sink = new StatsSink();
        String url = sink.url("/log");
        // Stopping the sink leaves a URL with nothing listening, so the call fails.
        sink.stop();
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        HttpRequest request = HttpRequest.newBuilder().setUrl(url)
                .setBody(RequestBody.create(MediaType.parse("application/json"), new byte[]{'1'})).build();
        new HttpClient().newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest failed, RequestError error) {
                // Any other request object is queued instead of the error and fails the instanceof
                // check.
                results.add(failed == request ? error : failed);
            }

            @Override
            public void onResponse(HttpResponse response) {
                results.add(response);
            }
        });
        assertTrue(results.poll(5, TimeUnit.SECONDS) instanceof RequestError);
        // A second callback within 300 ms would mean the failure was reported twice.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }
}
