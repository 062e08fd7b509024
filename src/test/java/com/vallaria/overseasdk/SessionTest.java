/*
 * Robolectric tests for sessions through McSdk against the local SDK server: init stores a
 * three-part token and refreshes it only once expired, Google and Naver logins yield the server's
 * user id with the session token, and auto-login and logout follow the stored login state. Bad
 * replies, a wrong app key and an unknown login type are checked to reach the listeners as
 * failures. Every callback is written into events as text, so tests compare that list, the
 * server's request log or TokenStore contents.
 */
package com.vallaria.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.nhn.android.naverlogin.OAuthErrorCode;
import com.nhn.android.naverlogin.OAuthLogin;
import com.vallaria.overseasdk.common.account.AccountManager;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.http.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private SdkServer server;
    private GameActivity activity;
    /**
     * Entries look like login:userId:token, loginFail:msg, init or logout, so whole sequences
     * compare as one list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        OnLoginListener loginListener = new OnLoginListener() {
            @Override
            public void onSuccess(String userId, String token) {
                events.add("login:" + userId + ":" + token);
            }

            @Override
            public void onFail(String msg) {
                events.add("loginFail:" + msg);
            }
        };
        McSdk.getInstance().setLoginListener(loginListener);
        // The same listener serves auto-login, so its events read exactly like a manual login's.
        McSdk.getInstance().setAutoLoginListener(loginListener);
        McSdk.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void onSuccess() {
                events.add("logout");
            }
        });
        TestHost.recordInit(events);
    }

    /**
     * Waits only for the first callback, which may be init or initFail.
     */
    private void init() throws Exception {
        events.clear();
        McSdk.getInstance().init(activity);
        TestHost.await(() -> !events.isEmpty());
    }

    @Test
    public void initFirstInstallStoresTokenThenRefreshesOnlyWhenExpired() throws Exception {
        // A negative lifetime makes the server issue a token that is already expired, so the next
        // init has to refresh it.
        server.setTokenLifetimeSeconds(-60);
        init();
        assertEquals("[init]", events.toString());
        String expired = TokenStore.getToken(activity);
        // Three dot-separated parts; the middle one carries an exp value, as the token built in
        // the failure test shows.
        assertEquals(3, expired.split("\\.").length);

        server.setTokenLifetimeSeconds(3600);
        int before = server.requests().size();
        init();
        assertEquals("[init]", events.toString());
        // The first request after an expired token is the refresh, PUT /account/token.
        assertEquals("PUT /account/token", server.requests().get(before));
        String fresh = TokenStore.getToken(activity);
        assertNotEquals(expired, fresh);

        before = server.requests().size();
        init();
        assertEquals("[init]", events.toString());
        // With a valid token, init sends no request and keeps the stored token.
        assertEquals(before, server.requests().size());
        assertEquals(fresh, TokenStore.getToken(activity));
    }

    @Test
    public void initWithALiteralAppLabel() throws Exception {
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // labelRes 0 plus nonLocalizedLabel makes the app name plain text instead of a string
        // resource.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Test Game";
        init();
        assertEquals("[init]", events.toString());
    }

    @Test
    public void emptyOrBrokenRepliesReachTheListenersAsFailures() throws Exception {
        server.stop();
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHost.port()), 0);
        blank.createContext("/", exchange -> {
            // The token path answers with an HTML fragment and every other path with an empty 200;
            // -1 declares that no body follows.
            byte[] body = "/account/token".equals(exchange.getRequestURI().getPath()) ? "<html>".getBytes() : new byte[0];
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        blank.start();
        try {
            init();
            // Neither reply parses, and the failure reaches onFail with a null message.
            assertEquals("[initFail:null]", events.toString());

            // A payload with exp 1 is long expired, so this init takes the refresh path and meets
            // the HTML reply.
            String expiredPayload = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1}".getBytes());
            TokenStore.saveToken(activity, "h." + expiredPayload + ".s");
            init();
            assertEquals("[initFail:null]", events.toString());

            List<String> results = new ArrayList<>();
            AccountManager.getInstance().getGameSetting(activity, recordInto(results));
            TestHost.await(() -> !results.isEmpty());
            assertEquals("[fail]", results.toString());
        } finally {
            blank.stop(0);
            server.start(TestHost.port());
        }
    }

    @Test
    public void initWithWrongAppKeyFailsWithServerMessage() throws Exception {
        String appId = ResourceUtil.findStringByName(activity, "mcAppId");
        // Registers the app under another key so signatures stop matching; finally restores the
        // real key even if init throws.
        server.addApp(appId, "another-key");
        try {
            init();
        } finally {
            server.addApp(appId, ResourceUtil.findStringByName(activity, "mcAppKey"));
        }
        assertEquals("[initFail:sign error]", events.toString());
        // A failed init stores no token.
        assertEquals("", TokenStore.getToken(activity));
    }

    private String googleLogin(Intent result) throws Exception {
        events.clear();
        McSdk.getInstance().login(activity, McSdk.LOGIN_TYPE_GOOGLE);
        // The SDK starts sign-in for a result; receiveResult replays it with the given Intent as
        // the answer.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        TestHost.await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void loginWithGoogleOrNaverGivesTheServersUserAndSession() throws Exception {
        init();
        String token = TokenStore.getToken(activity);
        String google = googleLogin(TestHost.googleSignInResult("g1", "google-id-token-1"));
        // Login hands back the session token init stored, with the server's user id in front.
        assertTrue(google, google.startsWith("login:") && google.endsWith(":" + token));
        String userId = google.split(":")[1];
        assertEquals(userId, TokenStore.getUserId(activity));
        assertTrue(TokenStore.getLoginState(activity));
        // Signing in with the same account again yields the identical event, so it maps to the
        // same user.
        assertEquals(google, googleLogin(TestHost.googleSignInResult("g1", "google-id-token-1")));

        events.clear();
        McSdk.getInstance().login(activity, McSdk.LOGIN_TYPE_NAVER);
        // The Naver login object is made to succeed with an access token; the resulting event must
        // differ from the Google one.
        OAuthLogin.getInstance().completeLogin("naver-access-token");
        TestHost.await(() -> !events.isEmpty());
        String naver = events.get(0);
        assertTrue(naver, naver.startsWith("login:") && !naver.equals(google));
        assertEquals(naver.split(":")[1], TokenStore.getUserId(activity));
    }

    @Test
    public void failedSignInStoresNothing() throws Exception {
        init();
        // The failure text is the status code, a colon, a space and an empty message.
        assertEquals("loginFail:12501: ", googleLogin(TestHost.googleSignInFailure()));
        events.clear();
        McSdk.getInstance().login(activity, McSdk.LOGIN_TYPE_NAVER);
        OAuthLogin.getInstance().failLogin(OAuthErrorCode.CLIENT_USER_CANCEL, "user cancelled");
        // An unknown type 3 fails at once with a message naming it.
        McSdk.getInstance().login(activity, 3);
        assertEquals("[loginFail:user cancelled, loginFail:unsupported login type: 3]", events.toString());
        assertEquals("", TokenStore.getUserId(activity));
        assertFalse(TokenStore.getLoginState(activity));
    }

    @Test
    public void autoLoginNeedsAStoredUserAndLogoutClearsIt() throws Exception {
        init();
        events.clear();
        McSdk.getInstance().autoLogin(activity);
        // With no logged-in user, auto-login fails synchronously, so no await is needed.
        assertEquals("[loginFail:no signed-in user]", events.toString());

        String login = googleLogin(TestHost.googleSignInResult("g2", "google-id-token-2"));
        events.clear();
        McSdk.getInstance().autoLogin(activity);
        TestHost.await(() -> !events.isEmpty());
        assertEquals("[" + login + "]", events.toString());

        events.clear();
        McSdk.getInstance().logout(activity);
        // Logout reports back synchronously and clears the login state, after which auto-login
        // fails again.
        assertEquals("[logout]", events.toString());
        assertFalse(TokenStore.getLoginState(activity));
        events.clear();
        McSdk.getInstance().autoLogin(activity);
        assertEquals("[loginFail:no signed-in user]", events.toString());
    }

    @Test
    public void autoLoginHandsOnTheRefreshedToken() throws Exception {
        init();
        googleLogin(TestHost.googleSignInResult("g3", "google-id-token-3"));
        server.setTokenLifetimeSeconds(-60);
        // Clearing the token forces the next init to fetch a new one, which the negative lifetime
        // makes expired.
        TokenStore.saveToken(activity, "");
        init();
        String expired = TokenStore.getToken(activity);
        server.setTokenLifetimeSeconds(3600);
        events.clear();
        McSdk.getInstance().autoLogin(activity);
        TestHost.await(() -> !events.isEmpty());
        // Auto-login refreshes the expired token first and passes the fresh one to the listener.
        assertNotEquals(expired, TokenStore.getToken(activity));
        assertEquals("login:" + TokenStore.getUserId(activity) + ":" + TokenStore.getToken(activity), events.get(0));
    }

    /**
     * Records only success or fail, dropping the payload and message.
     */
    private static OnRequestListener recordInto(final List<String> results) {
        return new OnRequestListener() {
            @Override
            public void onSuccess(Object object) {
                results.add("success");
            }

            @Override
            public void onFail(String msg) {
                results.add("fail");
            }
        };
    }

    @Test
    public void gameSettingReportsWhetherTheServerHoldsOne() throws Exception {
        init();
        List<String> results = new ArrayList<>();
        OnRequestListener listener = recordInto(results);
        String appId = ResourceUtil.findStringByName(activity, "mcAppId");
        // An empty setting is reported as a failure and a JSON one as success; each await finishes
        // before the next call, so results keep call order.
        server.setGameSetting(appId, "");
        AccountManager.getInstance().getGameSetting(activity, listener);
        TestHost.await(() -> results.size() == 1);
        server.setGameSetting(appId, "{\"notice\":\"hello\"}");
        AccountManager.getInstance().getGameSetting(activity, listener);
        TestHost.await(() -> results.size() == 2);
        assertEquals("[fail, success]", results.toString());
    }

    @Test
    public void setLanguageIsCarriedByTheNextRequest() throws Exception {
        // Before any setLanguage, the default is the JVM locale as a language tag.
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), McSdk.getInstance().getDefaultLanguage());
        McSdk.getInstance().setLanguage(activity, "ko-KR");
        try {
            init();
            // The next request carries the tag, and the activity's configuration switches to the
            // language ko.
            assertEquals("ko-KR", server.lastLang());
            assertEquals("ko", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // Reset in finally so later tests send en-US, which the static HttpUtil.lang then
            // holds.
            McSdk.getInstance().setLanguage(activity, "en-US");
        }
        assertEquals("en-US", HttpUtil.lang);
    }
}
