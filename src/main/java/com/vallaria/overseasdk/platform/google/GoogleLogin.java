/*
 * Wraps Google Sign-In behind a lazily created singleton. init must run first: it builds the
 * sign-in client, which asks for the user's email and an ID token for the configured server client
 * id. login stores the caller's listener and starts the sign-in activity. The host activity must
 * then pass its result to handleActivityResult, which reads the returned account and reports it to
 * that stored listener. logout signs the client out and only logs the outcome.
 */
package com.vallaria.overseasdk.platform.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

/**
 * @className: GoogleLogin
 * @description: Google登录
 */

public final class GoogleLogin {

    private final String logTag = this.getClass().getSimpleName();

    /**
     * Holds the listener from the most recent login call, and handleActivityResult reports to it,
     * so a second login made before the first result arrives replaces the first caller.
     */
    private OnGoogleLoginCompleteListener loginListener;

    public interface OnGoogleLoginCompleteListener{

        void onSuccess(GoogleSignInAccount googleSignInAccount);

        void onFail(String errorMsg);
    }

    private static GoogleLogin sInstance;

    private GoogleSignInClient signInClient;

    private GoogleLogin(){}

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the client
     * and listener persist between init, login and the activity result.
     */
    public static GoogleLogin getInstance(){
        if (sInstance == null){
            sInstance = new GoogleLogin();
        }
        return sInstance;
    }

    /**
     * Init google login
     * @param activity
     */
    public final void init(Activity activity){
        LogUtil.i(logTag, "google init...");
        // The client id is looked up first as a string resource and then, if that is empty, as
        // manifest metadata, both under the name server_client_id; when both are empty the error
        // is logged and the options are still built.
        String googleClientId = ResourceUtil.findStringByName(activity, "server_client_id");
        if (TextUtils.isEmpty(googleClientId)){
            googleClientId = MetadataUtil.getStringMeta(activity, "server_client_id");
        }
        if (TextUtils.isEmpty(googleClientId)){
            LogUtil.e(logTag, "google init error:server_client_id is null");
        }

        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(googleClientId)
                .build();
        // login and logout both use this client, so init has to run before either of them.
        signInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    /**
     * Google Login
     * @param activity
     */
    public final void login(Activity activity, OnGoogleLoginCompleteListener onGoogleLoginCompleteListener){
        LogUtil.i(logTag, "google login...");
        loginListener = onGoogleLoginCompleteListener;
        // 9001 is the request code; handleActivityResult compares the request code against this
        // same value.
        activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    /**
     * Google Logout
     * @param context
     */
    public final void logout(Activity context){
        // An exception raised while starting sign-out, for example when init was never called and
        // the client is null, is caught and only logged.
        try {
            signInClient.signOut()
                    .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogUtil.i(logTag, "google logout...");
                        }
                    });
        }catch (Exception e){
            LogUtil.e(logTag, "google登出异常");
        }
    }

    /**
     * HandleActivityResult
     * @param requestCode
     * @param data
     */
    public final void handleActivityResult(int requestCode, Intent data){
        // Only the sign-in request code 9001 is parsed; other activity results are ignored.
        if (requestCode == 9001) {
            GoogleSignInAccount account;
            try {
                // getResult throws ApiException when sign-in did not succeed, and that exception's
                // message is what onFail receives.
                account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (loginListener != null){
                    loginListener.onSuccess(account);
                }else{
                    LogUtil.e(logTag, "OnGoogleLoginCompleteListener is null");
                }
                LogUtil.i(logTag, "goolge diplay name = " + account.getDisplayName() +" , gooleId = " + account.getId());
           } catch (ApiException e) {
                e.printStackTrace();
                if(loginListener != null)loginListener.onFail(e.getMessage());
            }
        }
    }
}
