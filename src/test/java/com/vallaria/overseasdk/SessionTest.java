package com.vallaria.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.listener.OnInitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private SdkServer server;
    private GameActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        McSdk.getInstance().setInitListener(new OnInitListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFail(String msg) {
                events.add("fail:" + msg);
            }
        });
    }

    private void init() throws Exception {
        events.clear();
        McSdk.getInstance().init(activity);
        TestHost.await(() -> !events.isEmpty());
    }

    @Test
    public void initFirstInstallStoresTokenThenRefreshesOnlyWhenExpired() throws Exception {
        server.setTokenLifetimeSeconds(-60);
        init();
        assertEquals("[init]", events.toString());
        String expired = TokenStore.getToken(activity);
        assertEquals(3, expired.split("\\.").length);

        server.setTokenLifetimeSeconds(3600);
        int before = server.requests().size();
        init();
        assertEquals("[init]", events.toString());
        assertEquals("PUT /account/token", server.requests().get(before));
        String fresh = TokenStore.getToken(activity);
        assertNotEquals(expired, fresh);

        before = server.requests().size();
        init();
        assertEquals("[init]", events.toString());
        assertEquals(before, server.requests().size());
        assertEquals(fresh, TokenStore.getToken(activity));
    }
}
