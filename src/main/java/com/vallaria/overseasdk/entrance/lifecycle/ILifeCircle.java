/*
 * The callbacks a game Activity forwards so the SDK receives activity results and teardown.
 */
package com.vallaria.overseasdk.entrance.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * 游戏 Activity 需要转发给 SDK 的生命周期回调
 */
public interface ILifeCircle {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);
}
