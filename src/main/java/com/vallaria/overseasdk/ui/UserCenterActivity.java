/*
 * Shows the user center as one UserCenterFragment and keeps the newest live instance in a static
 * field, so close() can finish it from anywhere without holding a reference.
 */
package com.vallaria.overseasdk.ui;

import android.os.Bundle;

import com.vallaria.support.ui.BaseActivity;
import com.vallaria.support.utils.ResourceUtil;

/**
 * 用户中心: 只有一个页面 UserCenterFragment
 */
public class UserCenterActivity extends BaseActivity {
    private static UserCenterActivity sCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.findLayoutIdByName(this, "mc_activity_user_center"));
        sCurrent = this;
        if (savedInstanceState == null) {
            addFragment(new UserCenterFragment(), "user_center");
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance created before this one is
        // destroyed stays reachable by close().
        if (sCurrent == this) sCurrent = null;
        super.onDestroy();
    }

    /**
     * 关闭正在显示的用户中心
     */
    public static void close() {
        if (sCurrent != null) sCurrent.finish();
    }
}
