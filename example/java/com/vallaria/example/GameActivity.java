/*
 * The example game's screen drives the SDK through a chain of callbacks, where each callback
 * starts the next step. All listeners are set before init. Init success starts Google sign-in, the
 * first login success starts Naver sign-in, and the second starts a payment. Either payment
 * outcome opens the user center and then logs out. Activity results and destruction are forwarded
 * to the SDK, which is how sign-in and purchase results get back in.
 */
package com.vallaria.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;

/**
 * The example game's one screen. It uses the SDK as a game does: init, then Google and Naver
 * sign-in, a payment, the user center and logout, printing each callback as it comes.
 */
public class GameActivity extends Activity {
    /**
     * The SDK singleton keeps the listeners set below, so all calls must go to this same instance.
     */
    private final McSdk sdk = McSdk.getInstance();
    /**
     * Counts successful login callbacks: a count of 1 means the Google sign-in just finished, and
     * any higher count takes the Naver branch and pays.
     */
    private int logins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are registered before init runs, because the SDK checks them only when the
        // callbacks fire; a listener set later would miss them.
        sdk.setInitListener(new OnInitListener() {
            @Override
            public void onSuccess() {
                print("init: success");
                sdk.login(GameActivity.this, McSdk.LOGIN_TYPE_GOOGLE);
            }

            @Override
            public void onFail(String msg) {
                print("init: failed " + msg);
            }
        });
        sdk.setLoginListener(new OnLoginListener() {
            @Override
            public void onSuccess(String userId, String token) {
                // The pre-increment makes the first success read 1, which picks the Google branch.
                if (++logins == 1) {
                    print("login (Google): user " + userId);
                    sdk.login(GameActivity.this, McSdk.LOGIN_TYPE_NAVER);
                } else {
                    print("login (Naver): user " + userId);
                    sdk.pay(GameActivity.this, gems());
                }
            }

            @Override
            public void onFail(String msg) {
                print("login: failed " + msg);
            }
        });
        // The SDK keeps this listener in the static ListenerContainer field, where the payment
        // code reads it.
        sdk.setPayListner(new OnPayListenter() {
            @Override
            public void onSuccess() {
                print("pay: success");
                // Success and failure both go on to the same step, so the flow reaches the user
                // center whatever the purchase outcome.
                openUserCenterThenLogout();
            }

            @Override
            public void onFail() {
                print("pay: not paid");
                openUserCenterThenLogout();
            }
        });
        sdk.setLogoutListener(new OnLogoutListener() {
            @Override
            public void onSuccess() {
                print("logout: success");
            }
        });
        // Init comes last, once every listener it may trigger is in place.
        sdk.init(this);
    }

    /**
     * Builds the order that is sent to the SDK; productId "gems_60" also becomes the Play SKU, and
     * remark stays null.
     */
    private static PayParam gems() {
        PayParam param = new PayParam();
        param.setAmount(499);
        param.setProductDesc("60 gems");
        param.setProductDetail("a bag of 60 gems");
        param.setServer("s1");
        param.setRoleId("hero-1");
        param.setProductId("gems_60");
        return param;
    }

    /**
     * Logout runs right after the user center is started, and the SDK's logout closes the user
     * center again through closeUserCenter.
     */
    private void openUserCenterThenLogout() {
        sdk.showUserCenter(this);
        print("user center: shown");
        sdk.logout(this);
    }

    private static void print(String line) {
        System.out.println("[example game] " + line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the SDK passes each one to both the Google sign-in and
        // the Play payment handlers.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK's payment cleanup runs before the Activity finishes its own teardown.
        sdk.onDestroy(this);
        super.onDestroy();
    }
}
