/*
 * Robolectric tests for the in-app billing purchase flow driven through McSdk against a local SDK
 * server and a billing service object from TestHost. Each test records init and pay callbacks into
 * events, runs init, calls pay for one fixed product until the SDK asks for the purchase screen
 * with request code 10001, and hands the billing result back through GameActivity. Assertions then
 * check server delivery, whether the purchase is still owned, the latest toast, and the orders
 * OrderUtil keeps for redelivery.
 */
package com.vallaria.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.util.Base64;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.listener.OnPayListenter;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.billing.BillingServiceStandIn;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServer server;
    private GameActivity activity;
    /**
     * Shared log of callback names; init() empties it both before and after startup, so assertions
     * see only pay outcomes.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestHost.recordInit(events);
        McSdk.getInstance().setPayListner(new OnPayListenter() {
            @Override
            public void onSuccess() {
                events.add("paid");
            }

            @Override
            public void onFail() {
                events.add("payFail");
            }
        });
    }

    @After
    public void tearDown() {
        McSdk.getInstance().onDestroy(activity);
    }

    /**
     * Waits for the init callback and calls settle, then clears events again so startup callbacks
     * stay out of a test's assertions.
     */
    private void init() throws Exception {
        events.clear();
        McSdk.getInstance().init(activity);
        TestHost.await(() -> events.contains("init"));
        TestHost.settle();
        events.clear();
    }

    /**
     * Fires pay without waiting; callers poll for the effect they expect, a purchase request or a
     * callback.
     */
    private void pay() throws Exception {
        PayParam param = new PayParam();
        param.setAmount(499);
        param.setProductDesc("60 gems");
        param.setProductDetail("a bag of 60 gems");
        param.setServer("s1");
        param.setRoleId("role-9");
        param.setProductId("gems_60");
        param.setRemark("");
        McSdk.getInstance().pay(activity, param);
    }

    /** Pays until the purchase screen is asked for; gives the server's order number (the payload). */
    private void payUntilPurchaseScreen() throws Exception {
        pay();
        TestHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The purchase must be started with 10001, and handBack replays results under that same
        // code.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    private void handBack(Instrumentation.ActivityResult result) {
        // Goes through GameActivity, which forwards the result to McSdk.onActivityResult the way a
        // game does.
        shadowOf(activity).callOnActivityResult(10001, result.getResultCode(), result.getResultData());
    }

    /** The server's order number, which the purchase carries as its developer payload. */
    private static String payloadOf(Instrumentation.ActivityResult result) {
        try {
            // The purchase JSON is in the INAPP_PURCHASE_DATA extra; its developerPayload is the
            // order number the server is asked about.
            return new JSONObject(result.getResultData().getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int owned(BillingServiceStandIn billing) {
        // Counts purchases still owned: a paid purchase not yet consumed gives 1, a consumed one
        // 0.
        return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() throws Exception {
        BillingServiceStandIn billing = TestHost.registerBilling();
        init();
        payUntilPurchaseScreen();
        // setPays(true) comes before finishPurchaseFlow; without it the flow ends unpaid, as the
        // next test shows.
        billing.setPays(true);
        Instrumentation.ActivityResult result = billing.finishPurchaseFlow();
        handBack(result);
        TestHost.await(() -> server.isDelivered(payloadOf(result)));
        // {} is the saved-orders object once a delivered order is removed, unlike the empty string
        // seen when no order was ever written.
        TestHost.await(() -> "{}".equals(OrderUtil.getOrders(activity)));
        assertEquals("[paid]", events.toString());
        assertEquals(0, owned(billing));
        assertEquals(ResourceUtil.findStringByName(activity, "pay_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidFlowIsCancelledAndNothingIsKept() throws Exception {
        BillingServiceStandIn billing = TestHost.registerBilling();
        init();
        payUntilPurchaseScreen();
        // Without setPays the flow returns unpaid, so the SDK reports payFail with the cancel
        // toast and writes no order.
        handBack(billing.finishPurchaseFlow());
        TestHost.settle();
        assertEquals("[payFail]", events.toString());
        assertEquals(ResourceUtil.findStringByName(activity, "pay_cancel"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, owned(billing));
        assertEquals("", OrderUtil.getOrders(activity));
    }

    @Test
    public void withoutBillingServicePayFailsAtOnce() throws Exception {
        init();
        pay();
        // With no billing service registered, pay fails before any purchase screen is asked for.
        TestHost.await(() -> !events.isEmpty());
        assertEquals("[payFail]", events.toString());
        assertEquals(ResourceUtil.findStringByName(activity, "not_support_google_pay"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void orderRefusedByServerLaunchesNoPurchase() throws Exception {
        TestHost.registerBilling();
        init();
        // An empty token makes the server refuse the order, and its message invalid token becomes
        // the toast.
        TokenStore.saveToken(activity, "");
        pay();
        TestHost.await(() -> !events.isEmpty());
        assertEquals("[payFail]", events.toString());
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void undeliveredOrderIsKeptAndResentAtNextInit() throws Exception {
        BillingServiceStandIn billing = TestHost.registerBilling();
        init();
        payUntilPurchaseScreen();
        billing.setPays(true);
        Instrumentation.ActivityResult result = billing.finishPurchaseFlow();
        // Stopped after the purchase is paid but before handBack, so delivery fails and the order
        // has to be kept.
        server.stop();
        try {
            handBack(result);
            TestHost.await(() -> !OrderUtil.getOrders(activity).isEmpty());
            TestHost.await(() -> "Connection failed,please check your network settings".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally on the same port, so a failed await does not leave later tests
            // without a server.
            server.start(TestHost.port());
        }
        String json = result.getResultData().getStringExtra("INAPP_PURCHASE_DATA");
        String orderId = new JSONObject(json).getString("orderId");
        // Saved value per order id: Base64 of the purchase JSON with flag 0 (Base64.DEFAULT), a
        // dot, then the signature.
        String saved = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), 0) + "."
                + result.getResultData().getStringExtra("INAPP_DATA_SIGNATURE");
        assertEquals(saved, new JSONObject(OrderUtil.getOrders(activity)).getString(orderId));
        assertFalse(server.isDelivered(payloadOf(result)));

        // The next init reads the kept order, delivers it and leaves {} behind.
        init();
        TestHost.await(() -> "{}".equals(OrderUtil.getOrders(activity)));
        assertTrue(server.isDelivered(payloadOf(result)));
    }

    @Test
    public void purchaseLeftOwnedIsConsumedByNextInit() throws Exception {
        BillingServiceStandIn billing = TestHost.registerBilling();
        init();
        payUntilPurchaseScreen();
        billing.setPays(true);
        Instrumentation.ActivityResult result = billing.finishPurchaseFlow();
        // Without handBack the SDK never sees the result, so the paid purchase stays owned.
        assertEquals(1, owned(billing));

        init();
        // The next init consumes the owned purchase and delivers its order, both checked in one
        // poll.
        TestHost.await(() -> owned(billing) == 0 && server.isDelivered(payloadOf(result)));
        TestHost.await(() -> "{}".equals(OrderUtil.getOrders(activity)));
    }
}
