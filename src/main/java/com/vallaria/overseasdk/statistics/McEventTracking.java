/*
 * Routes app events to the Facebook, AppsFlyer and Firebase trackers, depending on which ones the
 * app has configured, and forwards game role events to GameEventReporter. init sets one enabled
 * flag per tracker from the app's configuration and initializes only the enabled trackers.
 * trackEvent and trackPurchase then check those flags. Before init runs, all three flags are
 * false, so nothing reaches the trackers. The flags are static, so every caller shares them.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.statistics.game.GameEventReporter;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.Map;

/**
 * 事件上报调用封装
 */
public class McEventTracking {

    private static McEventTracking instance;

    /**
     * These default to false and are written only by init.
     */
    private static boolean facebookEnabled;
    private static boolean appsFlyerEnabled;
    private static boolean firebaseEnabled;

    private McEventTracking(){}

    /**
     * Creates the instance once under the class lock; later calls return it without locking.
     */
    public static McEventTracking getInstance() {
        if (instance == null) {
            synchronized (McEventTracking.class) {
                if (instance == null) {
                    instance = new McEventTracking();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化三方数据上报工具
     * @param app
     */
    public void init(Application app) {
        // Facebook is enabled when facebook_app_id is found either as a string resource or as
        // manifest meta-data.
        String facebookAppId = ResourceUtil.findStringByName(app.getApplicationContext(), "facebook_app_id");
        if (TextUtils.isEmpty(facebookAppId)) {
            facebookAppId = MetadataUtil.getStringMeta(app.getApplicationContext(), "facebook_app_id");
            if (TextUtils.isEmpty(facebookAppId)) {
                facebookEnabled = false;
            } else {
                facebookEnabled = true;
            }
        } else {
            facebookEnabled = true;
        }

        // AppsFlyer is enabled by af_dev_key, using the same lookup order AfEventTracking uses to
        // read the key.
        String appsFlyerKey = ResourceUtil.findStringByName(app.getApplicationContext(), "af_dev_key");
        if (TextUtils.isEmpty(appsFlyerKey)) {
            appsFlyerKey = MetadataUtil.getStringMeta(app.getApplicationContext(), "af_dev_key");
            if (TextUtils.isEmpty(appsFlyerKey)) {
                appsFlyerEnabled = false;
            } else {
                appsFlyerEnabled = true;
            }
        } else {
            appsFlyerEnabled = true;
        }

        // Firebase is enabled only by a non-empty gcm_defaultSenderId string resource, with no
        // meta-data fallback.
        String fcmSenderId = ResourceUtil.findStringByName(app.getApplicationContext(),"gcm_defaultSenderId");
        if (!TextUtils.isEmpty(fcmSenderId)) {
            firebaseEnabled = true;
        } else {
            firebaseEnabled = false;
        }

        // The trackers are initialized in the order Facebook, AppsFlyer, Firebase, each only if
        // its flag is set.
        if (facebookEnabled) {
            FbEventTracking.getInstance().init(app);
        }

        if (appsFlyerEnabled) {
            AfEventTracking.getInstance().init(app);
        }

        if (firebaseEnabled) {
            FirebaseEventTracking.getInstance().init(app);
        }
    }

    /**
     * <p>业务上报, AF, FB, Firebase</p>
     * @param act activity
     * @param eventName 事件名
     * @param params 参数列表
     */
    public void trackEvent(Context act, final String eventName, final Map<String, Object> params) {
        // The same event goes to each enabled tracker in the order AppsFlyer, Facebook, Firebase.
        // AppsFlyer receives the raw map, while Facebook and Firebase each convert it to a Bundle.
        if (appsFlyerEnabled) {
            AfEventTracking.getInstance().trackEvent(act, eventName, params);
        }

        if (facebookEnabled) {
            FbEventTracking.getInstance().trackEvent(act, eventName, params);
        }

        if (firebaseEnabled) {
            FirebaseEventTracking.getInstance().trackEvent(eventName, params);
        }
    }

    /**
     * <p>购买订单上报, AF</p>
     * @param act activity
     * @param eventName 事件名
     * @param orderId 订单id
     * @param revenue 收益值，传商品对应的US val
     * @param currency 货币类型 USD US val
     */
    public void trackPurchase(Context act, final String eventName, final String orderId, final float revenue, final String currency) {
        // Purchases are sent only to AppsFlyer, and only when it is enabled.
        if (appsFlyerEnabled) {
            AfEventTracking.getInstance().trackPurchase(act, eventName, orderId, revenue, currency);
        }
    }

    /**
     * @param context
     * @param roleId 角色id
     * @param roleName 角色昵称
     * @param serverId 服务器id
     * @param user_id 用户id
     */
    public void createRoleEvent(Context context, String roleId, String roleName, String serverId, String user_id) {
        LogUtil.i("createRoleEvent...");
        // Role events skip the tracker flags and are always handed to GameEventReporter.
        GameEventReporter.getInstance().reportCreateRole(context, roleId, roleName, serverId, user_id);
    }

    /**
     * @param context
     * @param roleId 角色id
     * @param serverId 服务器id
     * @param level
     */
    public void roleLevelUp(Context context, String roleId, String serverId, int level) {
        LogUtil.i("roleLevelUp...");
        // The level is passed through as an int, unchanged.
        GameEventReporter.getInstance().reportRoleLevelUp(context, roleId, serverId, level);
    }

    /**
     * @param context
     * @param roleId  角色id
     * @param serverId 服务器id
     * @param durationMS  持续时间
     */
    public void durationPerInning(Context context, String roleId, String serverId, long durationMS) {
        LogUtil.i("durationPerInning...");
        // The duration is sent as its decimal string together with the fixed label
        // "_duration_per_inning_"; for example, 90000 ms becomes "90000".
        GameEventReporter.getInstance().reportDuration(context, roleId, serverId, "_duration_per_inning_", String.valueOf(durationMS));
    }
}
