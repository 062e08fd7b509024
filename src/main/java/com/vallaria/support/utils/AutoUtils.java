/*
 * Scales screen density so that a layout designed for a template size fills the real screen. init
 * runs once with the Application: it works out a target density from the template and writes it
 * into the application's DisplayMetrics, and it registers a callback that keeps the scaled (font)
 * density in step with font-scale changes. setAutoDensity then copies the same stored targets into
 * each Activity's metrics, so it must run after init. The static fields hold the state the two
 * methods share.
 */
package com.vallaria.support.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

public class AutoUtils {
    /**
     * The system scaledDensity as last read from the application, which includes the user's font
     * scale. It is refreshed on configuration changes.
     */
    public static float appScaledDensity;
    private static float targetDensity;
    private static int targetDensityDpi;
    private static float targetScaledDensity;

    /**
     * 生成宽度适配，在 Application.onCreate()调用
     *
     * @param application
     * @param templateWidth  模板宽度 pixel
     * @param templateHeight 模板高度 pixel
     * @param templateDensity  模板比例密度
     */
    public static void init(Application application, @NonNull int templateWidth
            , @NonNull int templateHeight, @NonNull float templateDensity) {
        Log.w("yoyo", "--> templateWidth = " + templateWidth + " ,templateHeight = " + templateHeight + " ,templateDensity =" + templateDensity);
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Captured before the metrics are overwritten below, so the font ratio is always measured
        // against the device's own density.
        float currentDensity = appDisplayMetrics.density;
        appScaledDensity = appDisplayMetrics.scaledDensity;
        // On a font-scale change, this recomputes only the stored targetScaledDensity. Activities
        // pick up the new value on their next setAutoDensity call.
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (newConfig != null && newConfig.fontScale > 0) {
                    appScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    targetScaledDensity = targetDensity * appScaledDensity / currentDensity;
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
        //判断横屏或竖屏
        boolean isPortrait = appDisplayMetrics.widthPixels < appDisplayMetrics.heightPixels;
        Log.w("yoyo", "--> appDisplayMetrics.widthPixels = " + appDisplayMetrics.widthPixels + " ,appDisplayMetrics.heightPixels = " + appDisplayMetrics.heightPixels);
        if (isPortrait) {//竖屏
            // In portrait the template width sets the scale, and in landscape the template height
            // does. For example, a 1080-pixel-wide portrait screen with a 360-pixel template at
            // density 1 gives 1080 * 1 / 360 = 3.0.
            targetDensity = (appDisplayMetrics.widthPixels * templateDensity) / templateWidth;
        } else { //横屏
            targetDensity = (appDisplayMetrics.heightPixels * templateDensity) / templateHeight;
        }
        // A density of 3.0 times DENSITY_DEFAULT (160) gives 480 dpi; the result is truncated
        // toward zero.
        targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        // Keeps the user's font-scale ratio. With targetDensity 3.0, system scaledDensity 3.3 and
        // original density 3.0, the result is 3.0 * 3.3 / 3.0 = 3.3.
        targetScaledDensity = targetDensity * appScaledDensity / currentDensity;
        Log.w("yoyo", "--> appDisplayMetrics.density = " + appDisplayMetrics.density + " ,appDisplayMetrics.densityDpi = " + appDisplayMetrics.densityDpi + " ,appDisplayMetrics.scaledDensity =" + appDisplayMetrics.scaledDensity);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        Log.w("yoyo", "--> targetDensity = " + targetDensity + " ,targetDensityDip = " + targetDensityDpi + " targetScaledDensity =" + targetScaledDensity);
    }

    public static void setAutoDensity(@NonNull Activity activity) throws Exception {
        // targetDensity stays at its default of 0 until init has run, so a call made too early
        // throws instead of writing zeros into the metrics.
        if (targetDensity <= 0) {
            throw new Exception("please invoke McSdk.initApplication() in your Application onCreate()");
        }
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
        Log.w("yoyo", "--> activityDisplayMetrics.density = " + activityDisplayMetrics.density + " ,activityDisplayMetrics.densityDpi = " + activityDisplayMetrics.densityDpi + " activityDisplayMetrics.scaledDensity =" + activityDisplayMetrics.scaledDensity);
    }

}
