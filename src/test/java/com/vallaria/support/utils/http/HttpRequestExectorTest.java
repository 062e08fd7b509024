package com.vallaria.support.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.vallaria.support.listener.HttpRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.vallaria.overseasdk.TestHost;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestExectorTest {

    @Test
    public void nonOkAnswerIsRetriedThenHandedToTheListener() throws Exception {
        TestHost.server();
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
        assertEquals("Connection failed,please check your network settings", ShadowToast.getTextOfLatestToast());
    }
}
