/*
 * Shows the signed-in user id with a logout button: initDatas reads the id from TokenStore only
 * when the login state is set, initViews shows it or the localized no-user string, and a click
 * hands logout to McSdk with the host activity.
 */
package com.vallaria.overseasdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.ui.BaseFragment;
import com.vallaria.support.utils.ResourceUtil;

/**
 * 用户中心页面: 当前用户id 和退出登录按钮
 */
public class UserCenterFragment extends BaseFragment {
    private String userId;

    @Override
    protected int getContentViewId() {
        return ResourceUtil.findLayoutIdByName(getActivity(), "mc_fragment_user_center");
    }

    @Override
    protected void initDatas() {
        // Empty whenever the login state is false, so a stored id left from an earlier session is
        // not displayed.
        userId = TokenStore.getLoginState(mContext) ? TokenStore.getUserId(mContext) : "";
    }

    @Override
    protected void initViews() {
        TextView userView = (TextView) findView("mc_user_id");
        userView.setText(TextUtils.isEmpty(userId) ? ResourceUtil.findStringByName(mContext, "mc_no_user") : userId);
    }

    @Override
    protected void initListeners() {
        findView("mc_logout").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        McSdk.getInstance().logout(getActivity());
    }
}
