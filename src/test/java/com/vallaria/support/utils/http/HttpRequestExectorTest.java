package com.vallaria.support.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallaria.support.listener.HttpRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.vallaria.overseasdk.TestHost;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestExectorTest {

    @Test
    public void nonOkAnswerIsRetriedThenHandedToTheListener() throws Exception {
        SdkServer server = TestHost.server();
        int sent = Collections.frequency(server.requests(), "GET /no-such-endpoint");
        Application app = RuntimeEnvironment.getApplication();
        final List<HttpResponse> responses = new ArrayList<>();
        new HttpRequestExector(app, "https://api.example/no-such-endpoint", new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                responses.add(response);
            }
        }).setRequestMethod("GET").execute();
        long started = System.currentTimeMillis();
        TestHost.await(() -> !responses.isEmpty());
        assertEquals(404, responses.get(0).getHttpResponseCode());
        assertNull(responses.get(0).getResult());
        // two pauses between the three attempts: 2 s and 3 s
        assertEquals(true, System.currentTimeMillis() - started >= 5000);
        // each attempt is a request of its own
        assertEquals(sent + 3, Collections.frequency(server.requests(), "GET /no-such-endpoint"));
        assertEquals("Connection failed,please check your network settings", ShadowToast.getTextOfLatestToast());
    }

    private static int requestThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HttpRequestAsyncTask #")) count++;
        }
        return count;
    }

    @Test
    public void requestsShareOnePoolOfThreads() throws Exception {
        TestHost.server();
        int before = requestThreads();
        final List<HttpResponse> responses = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            new HttpRequestExector(RuntimeEnvironment.getApplication(), "https://api.example/game/set", new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    responses.add(response);
                }
            }).setRequestMethod("GET").execute();
        }
        TestHost.await(() -> responses.size() == 6);
        // at most the pool's core threads (4 at most) are added, not one for each request
        assertTrue(requestThreads() - before <= 4);
    }
}
