/*
 * Implements McSdk by wiring the account server, Google and Naver sign-in, Play payment and the
 * user center together. The required order is initApplication from Application.onCreate, then
 * init(Activity), which sets up both sign-in clients and asks the account server for a session;
 * payment is initialised and success is reported only if that session succeeds. A login goes from
 * the platform sign-in to its credential, then through serverLogin to TokenStore, and finally to
 * the login listener. The init, login and logout listeners live in fields, while the pay listener
 * lives in the static ListenerContainer.sOnPayListenter, where payment code shared with this class
 * reports outcomes. The game must forward onActivityResult, or sign-in and purchase results never
 * arrive.
 */
package com.vallaria.overseasdk.entrance.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vallaria.overseasdk.common.account.AccountManager;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.platform.google.GoogleLogin;
import com.vallaria.overseasdk.platform.googlepay.GooglePay;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.overseasdk.ui.UserCenterActivity;
import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.http.HttpUtil;

import java.util.Locale;

/**
 * McSdk 的实现: 把账号, 三方登录, 支付和用户中心串成 McSdk 的各个接口
 */
public class DefaultMcSdk extends McSdk {
    // SDK 自己界面的设计尺寸
    private static final int DESIGN_WIDTH = 1280;
    private static final int DESIGN_HEIGHT = 720;
    private static final float DESIGN_DENSITY = 2.0f;

    /**
     * The GooglePay singleton, used only through IPayment; it is initialised in init's session
     * callback, never before.
     */
    private final IPayment payment = GooglePay.getInstance();
    /**
     * Each listener below is replaced by its setter, and a null listener means the callback is
     * skipped.
     */
    private OnInitListener initListener;
    private OnLoginListener loginListener;
    /**
     * autoLogin reports only to this listener, never to loginListener.
     */
    private OnLoginListener autoLoginListener;
    private OnLogoutListener logoutListener;

    @Override
    public void initApplication(Application application) {
        // Hands the SDK's design size and density to AutoUtils together with the Application.
        AutoUtils.init(application, DESIGN_WIDTH, DESIGN_HEIGHT, DESIGN_DENSITY);
        McEventTracking.getInstance().init(application);
    }

    @Override
    public void init(final Activity context) {
        // The sign-in clients are set up before the session request, so login can be called as
        // soon as init reports success.
        GoogleLogin.getInstance().init(context);
        NaverLogin.initOAuth(context);
        AccountManager.getInstance().ensureSession(context, new OnRequestListener() {
            @Override
            public void onSuccess(Object object) {
                // Payment is set up only after the session succeeds; when the session fails,
                // payment stays uninitialised and init reports the failure.
                payment.init(context);
                if (initListener != null) initListener.onSuccess();
            }

            @Override
            public void onFail(String msg) {
                if (initListener != null) initListener.onFail(msg);
            }
        });
    }

    @Override
    public void setInitListener(OnInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public void login(final Activity context, final int loginType) {
        // The login type picks the platform; any other value fails straight away, for example 7
        // gives "unsupported login type: 7".
        if (loginType == LOGIN_TYPE_GOOGLE) {
            GoogleLogin.getInstance().login(context, new GoogleLogin.OnGoogleLoginCompleteListener() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    // Google's ID token is the credential the account server checks.
                    serverLogin(context, loginType, googleSignInAccount.getIdToken());
                }

                @Override
                public void onFail(String errorMsg) {
                    loginFail(errorMsg);
                }
            });
        } else if (loginType == LOGIN_TYPE_NAVER) {
            NaverLogin.getInstance().login(context, new NaverLogin.OnNaverLoginListener() {
                @Override
                public void onSuccess(String token) {
                    serverLogin(context, loginType, token);
                }

                @Override
                public void onFail(String desc) {
                    loginFail(desc);
                }
            });
        } else {
            loginFail("unsupported login type: " + loginType);
        }
    }

    /**
     * Exchanges a platform credential for a user ID on the account server. On success it saves the
     * ID and a true login state, then passes the ID and whatever token TokenStore holds at that
     * moment to the login listener.
     */
    private void serverLogin(final Context context, int loginType, String credential) {
        AccountManager.getInstance().login(context, loginType, credential, new OnRequestListener() {
            @Override
            public void onSuccess(Object userId) {
                // The success object is cast to String, so the account server's result must be the
                // user ID.
                TokenStore.saveUserId(context, (String) userId);
                TokenStore.saveLoginState(context, true);
                if (loginListener != null) loginListener.onSuccess((String) userId, TokenStore.getToken(context));
            }

            @Override
            public void onFail(String msg) {
                loginFail(msg);
            }
        });
    }

    /**
     * Platform, server and unsupported-type failures all end here, at the single loginListener.
     */
    private void loginFail(String msg) {
        if (loginListener != null) loginListener.onFail(msg);
    }

    @Override
    public void autoLogin(final Activity context) {
        final String userId = TokenStore.getUserId(context);
        // Both a true login state and a non-empty user ID are needed; after logout the state is
        // false, so autoLogin fails at once without a server call.
        if (!TokenStore.getLoginState(context) || TextUtils.isEmpty(userId)) {
            if (autoLoginListener != null) autoLoginListener.onFail("no signed-in user");
            return;
        }
        // The stored user ID is reported only after the session check succeeds.
        AccountManager.getInstance().ensureSession(context, new OnRequestListener() {
            @Override
            public void onSuccess(Object object) {
                if (autoLoginListener != null) autoLoginListener.onSuccess(userId, TokenStore.getToken(context));
            }

            @Override
            public void onFail(String msg) {
                if (autoLoginListener != null) autoLoginListener.onFail(msg);
            }
        });
    }

    @Override
    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void setAutoLoginListener(OnLoginListener autoLoginListener) {
        this.autoLoginListener = autoLoginListener;
    }

    @Override
    public void setLogoutListener(OnLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void setPayListner(OnPayListenter payListener) {
        // This is a static field, so the latest call wins across all instances, and the payment
        // code reads it from here.
        ListenerContainer.sOnPayListenter = payListener;
    }

    @Override
    public void logout(Activity context) {
        // Sign out of both platforms first, then clear the login state, close the user center and
        // finally notify; the saved user ID is kept, but the false state blocks autoLogin.
        GoogleLogin.getInstance().logout(context);
        NaverLogin.logout(context);
        TokenStore.saveLoginState(context, false);
        closeUserCenter();
        if (logoutListener != null) logoutListener.onSuccess();
    }

    @Override
    public void pay(final Activity context, final PayParam payParams) {
        // A server order comes first, marked as a Google payment; only its success starts the Play
        // purchase, while a failure reports straight to the static pay listener.
        PayRequestController.getInstance().createOrder(context, payParams.getAmount(), payParams.getProductDesc(),
                payParams.getProductDetail(), payParams.getServer(), payParams.getRoleId(), payParams.getProductId(),
                payParams.getRemark(), GooglePay.PAY_TYPE_GOOGLE, new OnRequestListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The Play purchase gets the product ID as its SKU and the server's order
                        // number, tying the two together.
                        payment.pay(context, payParams.getProductId(), ((OrderResult) object).getOrderNum());
                    }

                    @Override
                    public void onFail(String msg) {
                        if (ListenerContainer.sOnPayListenter != null) ListenerContainer.sOnPayListenter.onFail();
                    }
                });
    }

    @Override
    protected void closeUserCenter() {
        UserCenterActivity.close();
    }

    @Override
    public void showUserCenter(Activity context) {
        // Started with a plain startActivity, so no result comes back from the user center.
        context.startActivity(new Intent(context, UserCenterActivity.class));
    }

    @Override
    public void setLanguage(Context context, String language) {
        // The tag is stored for HTTP requests and applied to the resources, so "ko" becomes
        // Locale.forLanguageTag("ko").
        HttpUtil.lang = language;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public String getDefaultLanguage() {
        // Returns a BCP 47 tag of the device's default locale, such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each result goes to both handlers; GoogleLogin receives only the request code and the
        // data, not the result code.
        GoogleLogin.getInstance().handleActivityResult(requestCode, data);
        GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only payment has cleanup here; the sign-in clients are left as they are.
        GooglePay.getInstance().onDestroy();
    }
}
