/*
 * Public entry point of the SDK. Callers take the shared instance from getInstance, which builds a
 * DefaultMcSdk on first use. They then register init, login, auto-login, logout and pay listeners
 * and call the abstract operations, such as init, login, pay, the user centre and language.
 * Because it implements ILifeCircle, the same instance also receives lifecycle calls.
 */
package com.vallaria.overseasdk.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.vallaria.overseasdk.entrance.impl.DefaultMcSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.entrance.lifecycle.ILifeCircle;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;

/**
 * SDK初始化和用户操作
 */
public abstract class McSdk implements ILifeCircle {
    /**
     * Values for the loginType argument of login(Activity, int).
     */
    public static final int LOGIN_TYPE_GOOGLE = 1;
    public static final int LOGIN_TYPE_NAVER = 2;

    private static McSdk mcSdk;

    protected McSdk() {
    }

    /**
     * 获取实例
     */
    public static McSdk getInstance() {
        // The first call builds the instance and later calls return the same object.
        if (mcSdk == null) {
            mcSdk = new DefaultMcSdk();
        }
        return mcSdk;
    }

    public abstract void initApplication(Application application);

    public abstract void init(Activity context);

    public abstract void setInitListener(OnInitListener initListener);

    public abstract void login(Activity context, int loginType);

    public abstract void autoLogin(Activity context);

    public abstract void setLoginListener(OnLoginListener loginListener);

    public abstract void setAutoLoginListener(OnLoginListener autoLoginListener);

    public abstract void setLogoutListener(OnLogoutListener logoutListener);

    public abstract void setPayListner(OnPayListenter payListener);

    public abstract void logout(Activity context);

    public abstract void pay(Activity context, PayParam payParams);

    /**
     * Protected, so only subclasses and this package can close the user centre.
     */
    protected abstract void closeUserCenter();

    public abstract void showUserCenter(Activity context);

    public abstract void setLanguage(Context context, String language);

    public abstract String getDefaultLanguage();
}
