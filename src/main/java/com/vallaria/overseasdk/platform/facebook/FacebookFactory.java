/*
 * Sets up the Facebook SDK from the Application. The app ID comes from a string resource named
 * "facebook_app_id", or from manifest metadata of the same name when the resource is empty or
 * missing. Access goes through a lazily created singleton guarded by double-checked locking.
 */
package com.vallaria.overseasdk.platform.facebook;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

/**
 * Facebook SDK 初始化
 */
public class FacebookFactory {
    private static FacebookFactory instance;

    private FacebookFactory() {}

    public static FacebookFactory getInstance() {
        if (instance == null) {
            synchronized (FacebookFactory.class) {
                if (instance == null) {
                    instance = new FacebookFactory();
                }
            }
        }
        return instance;
    }

    public void init(Application app) {
        String appId = ResourceUtil.findStringByName(app, "facebook_app_id");
        if (TextUtils.isEmpty(appId)) {
            appId = MetadataUtil.getStringMeta(app, "facebook_app_id");
        }
        // The application ID must be set before sdkInitialize reads it.
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(app);
    }
}
