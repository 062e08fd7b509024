/*
 * Wraps the Naver OAuth login library in three steps. initOAuth reads the client id, secret and
 * name from the app's configuration and initializes the shared OAuthLogin instance. login then
 * starts the Naver login activity on that instance and reports the outcome to a listener. logout
 * clears the session on the same instance. NaverLogin keeps no state of its own beyond its lazily
 * created singleton; all session data lives in OAuthLogin.
 */
package com.vallaria.overseasdk.platform.naver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

/**
 * NAVER登录
 */
public class NaverLogin {
    /**
     * On success the listener receives only the access token; on failure it receives only the
     * error description.
     */
    public interface OnNaverLoginListener{
        void onSuccess(String token);

        void onFail(String desc);
    }

    private static NaverLogin instance;

    private NaverLogin() {}

    /**
     * Creates the instance once under the class lock; the outer check skips locking on later
     * calls.
     */
    public static NaverLogin getInstance() {
        if (instance == null) {
            synchronized (NaverLogin.class) {
                if (instance == null) {
                    instance = new NaverLogin();
                }
            }
        }
        return instance;
    }

    public static void initOAuth(Context context) {
        // Each credential is looked up first as a string resource by name and, only when that is
        // empty, as manifest meta-data under the same key; if both are empty, the empty value is
        // passed to init as it is.
        String clientId = ResourceUtil.findStringByName(context, "naver_clientId");
        if (TextUtils.isEmpty(clientId)) {
            clientId = MetadataUtil.getStringMeta(context, "naver_clientId");
        }
        String clientSecret = ResourceUtil.findStringByName(context, "naver_clientSecret");
        if (TextUtils.isEmpty(clientSecret)) {
            clientSecret = MetadataUtil.getStringMeta(context, "naver_clientSecret");
        }
        String clientName;
        try {
            // The client name comes from the app label resource; a label set only as a literal
            // string, with labelRes 0, fails in getString and falls back below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            clientName = context.getResources().getString(labelRes);

        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            // The resource and meta-data lookup for the name is reached when the own package or
            // its label resource cannot be found.
            clientName = ResourceUtil.findStringByName(context, "naver_clientName");
            if (TextUtils.isEmpty(clientName)) {
                clientName = MetadataUtil.getStringMeta(context, "naver_clientName");
            }
        }
        // All three values go into the shared OAuthLogin instance, which login and logout later
        // use.
        OAuthLogin.getInstance().init(context, clientId, clientSecret, clientName);
    }

    public final void login(final Activity activity, final OnNaverLoginListener listener) {
        // The handler runs when the Naver login activity finishes, and the boolean reports whether
        // login succeeded.
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public final void run(boolean success) {
                OAuthLogin oAuthLogin = OAuthLogin.getInstance();
                if (success) {
                    // Tokens are read back from the library for this activity; of these values,
                    // only the access token reaches the listener.
                    String accessToken = oAuthLogin.getAccessToken(activity);
                    String refreshToken = oAuthLogin.getRefreshToken(activity);
                    long expiresAt = oAuthLogin.getExpiresAt(activity);
                    String tokenType = oAuthLogin.getTokenType(activity);
                    String state = oAuthLogin.getState(activity).toString();

                    // The listener is called before logging, so expiry, token type and state are
                    // only written to the log afterwards.
                    listener.onSuccess(accessToken);
                    LogUtil.i("expiresAt =" + expiresAt
                            + " ,tokenType =" + tokenType
                            + " ,state = " + state);
                } else {
                    // The error code goes only to the log, while the description is passed to the
                    // listener and also shown as a short toast.
                    String errorCode = oAuthLogin.getLastErrorCode(activity).getCode();
                    String errorDesc = oAuthLogin.getLastErrorDesc(activity);
                    listener.onFail(errorDesc);
                    Toast.makeText(activity, errorDesc, Toast.LENGTH_SHORT).show();
                    LogUtil.e("naver login errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                }
            }
        });
    }

    /**
     * Logs out on the shared OAuthLogin instance, so it acts on the session set up by initOAuth.
     */
    public static void logout(Context context) {
        OAuthLogin oAuthLogin = OAuthLogin.getInstance();
        oAuthLogin.logout(context);
    }
}
