/*
 * Base for full-screen activities that host a stack of fragments in the view named
 * "page_container". onCreate removes the title bar and sets fullscreen first, then applies density
 * scaling. The immersive flags are set again when the window regains focus and whenever the system
 * UI visibility changes, so the bars hide again after the user reveals them. Each navigation
 * helper replaces the container's fragment and pushes a back-stack entry under the given tag.
 * onBackPressed pops these entries and finishes the activity once none are left; isBack can block
 * back on the last page.
 */
package com.vallaria.support.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

public class BaseActivity extends FragmentActivity {

    /**
     * When false, a back press with exactly one back-stack entry is ignored; the default true lets
     * back close the last page.
     */
    private boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs requestWindowFeature, which Android accepts only before content is set, so
        // subclasses must set their content after super.onCreate.
        initImmersiveMode();

        // A failure in density setup is logged and ignored, so the activity still opens with
        // default scaling.
        try {
            AutoUtils.setAutoDensity(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("yoyo", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear these flags while the window is unfocused, for example under a
        // dialog, so they are applied again on regaining focus; IMMERSIVE_STICKY needs API 19
        // (KITKAT).
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected void initImmersiveMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen applies on every API level; only KitKat and later also get the listener that
        // re-hides the bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }

    }

    public void addFragment(Fragment fragment, String tag) {
        // replace removes the fragment now in the container, and addToBackStack under tag lets
        // back or popBackStack(tag) restore it; commitAllowingStateLoss lets the commit run even
        // after state is saved, at the risk of losing it on restore.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(ResourceUtil.findViewIdByName(this, "page_container"), fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addFragmentWithAnimate(Fragment fragment, String tag, String data) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {
            Bundle bundle;
            // Existing arguments are reused so earlier values survive; "data" is written only when
            // non-empty, so an empty string keeps any older "data".
            if (fragment.getArguments() == null) bundle = new Bundle();
            else bundle = fragment.getArguments();

            if (!TextUtils.isEmpty(data)) bundle.putString("data", data);

            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.replace(ResourceUtil.findViewIdByName(this, "page_container"), fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void addFragmentForResult(Fragment fragment, String tag, Fragment sourceFragment, int requestCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {
            // Arguments are replaced by an empty Bundle, dropping any set before; the target
            // fragment and requestCode let the new page report back to sourceFragment.
            fragment.setArguments(new Bundle());
            fragment.setTargetFragment(sourceFragment, requestCode);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.replace(ResourceUtil.findViewIdByName(this, "page_container"), fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {

        // Example: with one entry and isBack false, nothing happens; with isBack true, super pops
        // it, the count drops to 0 and the activity finishes instead of showing an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !isBack) return;

        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    protected boolean isBack() {
        return isBack;
    }

    protected void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }
}
