/*
 * Template for fragments shown in a BaseActivity. onCreateView applies density scaling, stores the
 * activity as mContext and inflates the layout from getContentViewId. onActivityCreated then calls
 * initDatas, initViews and initListeners in that order. The helpers find views and strings by
 * resource name and navigate through the host's back stack.
 */
package com.vallaria.support.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context mContext;
    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            AutoUtils.setAutoDensity(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before onCreateView runs, mContext is null, so getContext, findView and toast do not
        // work yet.
        mContext = getActivity();
        mView = inflater.inflate(getContentViewId(), container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data loads before views so initViews can use it, and listeners attach last, once the
        // views they bind exist.
        initDatas();
        initViews();
        initListeners();

    }

    protected abstract int getContentViewId();

    protected abstract void initDatas();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * 根据资源名字从mView中获取view
     */
    public View findView(String resName) {
        int resId = ResourceUtil.findViewIdByName(mContext, resName);
        // Searches only the inflated mView, so it works only after onCreateView.
        return mView.findViewById(resId);
    }

    /**
     * 根据资源名字从指定的view中获取view
     */
    public View findView(String resName, View view) {
        int resId = ResourceUtil.findViewIdByName(mContext, resName);
        return view.findViewById(resId);
    }

    public void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void toast(String resName) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            int resId = ResourceUtil.findStringIdByName(mContext, resName);
            ToastUtils.show(getActivity(), resId);
        }
    }


    public void finishFragment() {
        // Going through the activity's onBackPressed applies BaseActivity's isBack rule and
        // finishes the activity when the stack empties.
        if (getActivity() != null) getActivity().onBackPressed();
    }

    public void backToFragment(String fragmentTag) {
        // Flag 0 pops entries above the tagged one but keeps that entry, so it becomes the top
        // page.
        if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack(fragmentTag, 0);
    }

    public void startFragment(Fragment fragment, String tag) {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        if (getActivity() != null) ((BaseActivity) getActivity()).addFragment(fragment, tag);
    }


}
