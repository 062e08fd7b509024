/*
 * Drives the example game under Robolectric and plays every outside party it talks to, so the
 * game's whole callback chain can run without a device. After starting TestHost's server and
 * registering billing, it builds GameActivity and polls for up to 60 seconds. Each round idles the
 * main looper, answers whichever screen the game has just asked for (Google sign-in, Naver sign-in
 * or the purchase screen), then sleeps briefly. The loop ends once a start of UserCenterActivity
 * is seen, and the test passes only if that happened before the deadline.
 */
package com.vallaria.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.nhn.android.naverlogin.OAuthLogin;
import com.vallaria.overseasdk.TestHost;
import com.vallaria.overseasdk.ui.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.billing.BillingServiceStandIn;

/**
 * The host's part of the example, and no more: Robolectric runs the example game as Android would;
 * this starts the SDK server replacement, registers the billing stand-in (left unpaid, so the
 * payment ends in the cancel path), and hands back the Google sign-in result and the Naver
 * stand-in account when the SDK asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void runTheExampleGame() throws Exception {
        TestHost.server();
        BillingServiceStandIn billing = TestHost.registerBilling();
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get());
        // Holds the last purchase request already answered, so the reference check below answers
        // each request once.
        ShadowActivity.IntentSenderRequest purchaseScreen = null;
        boolean userCenterShown = false;
        // 60000 ms gives a 60 second deadline.
        long end = System.currentTimeMillis() + 60000;
        while (!userCenterShown && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main thread, including callbacks that
            // IabHelper.finishAsync posts there; without this no posted callback would run.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
            // 9001 is the request code the host treats as the Google sign-in screen; other started
            // activities fall through to the user center check.
            if (started != null && started.requestCode == 9001) {
                System.out.println("[host] Google sign-in asked: the player signs in");
                // The result reaches GameActivity.onActivityResult, which forwards it to the SDK
                // and from there to GoogleLogin.handleActivityResult.
                screen.receiveResult(started.intent, Activity.RESULT_OK,
                        TestHost.googleSignInResult("player-1", "google-id-token-of-player-1"));
            } else if (started != null && started.intent.getComponent() != null
                    && UserCenterActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                userCenterShown = true;
            }
            // Naver sign-in opens no screen here, so the pending login is polled on OAuthLogin and
            // completed with a fixed access token.
            if (OAuthLogin.getInstance().isLoginPending()) {
                System.out.println("[host] Naver sign-in asked: the player signs in");
                OAuthLogin.getInstance().completeLogin("naver-access-token-of-player-1");
            }
            // A request counts as new only when it is a different object from the one answered
            // last time.
            if (screen.getLastIntentSenderRequest() != null && screen.getLastIntentSenderRequest() != purchaseScreen) {
                purchaseScreen = screen.getLastIntentSenderRequest();
                System.out.println("[host] Play Store purchase screen asked: the stand-in answers unpaid");
                Instrumentation.ActivityResult result = billing.finishPurchaseFlow();
                // The result goes in under the request's own code, so
                // IabHelper.handleActivityResult recognises it as its purchase result.
                screen.callOnActivityResult(purchaseScreen.requestCode, result.getResultCode(), result.getResultData());
            }
            // The short pause lets other threads make progress between rounds without a busy loop.
            Thread.sleep(20);
        }
        // Drains whatever the last round left queued before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the example game did not reach its user center", userCenterShown);
    }
}
