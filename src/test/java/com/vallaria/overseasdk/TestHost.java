package com.vallaria.overseasdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.billing.BillingServiceStandIn;
import stubs.sdkserver.SdkServer;

/** The host's part in the tests: the SDK server replacement, the billing stand-in, sign-in results. */
public final class TestHost {
    private static SdkServer server;

    private TestHost() {}

    /** The replacement, started once on the port that the game's base_url names. */
    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            server = new SdkServer();
            server.addApp(ResourceUtil.findStringByName(app, "mcAppId"), ResourceUtil.findStringByName(app, "mcAppKey"));
            server.start(port());
        }
        server.setTokenLifetimeSeconds(3600);
        return server;
    }

    /** Runs the main looper until the condition holds (requests and billing calls run on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's init listener: "init" or "initFail:" + message. */
    public static void recordInit(final List<String> events) {
        McSdk.getInstance().setInitListener(new OnInitListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFail(String msg) {
                events.add("initFail:" + msg);
            }
        });
    }

    public static int port() {
        return Uri.parse(ResourceUtil.findStringByName(RuntimeEnvironment.getApplication(), "base_url")).getPort();
    }

    /** Lets the billing service's binding, callbacks and background calls run out. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static BillingServiceStandIn registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        Intent intent = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.PACKAGE);
        ComponentName component = new ComponentName(BillingServiceStandIn.PACKAGE, "BillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, billing);
        return billing;
    }

    /** The sign-in activity's answer, built with play-services-auth's own classes. */
    public static Intent googleSignInResult(String id, String idToken) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", id).put("tokenId", idToken).put("email", id + "@example.com")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", id).put("grantedScopes", new JSONArray()).toString());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    public static Intent googleSignInFailure() {
        return new Intent().putExtra("googleSignInStatus", new Status(12501));
    }
}
