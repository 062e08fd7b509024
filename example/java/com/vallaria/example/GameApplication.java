package com.vallaria.example;

import android.app.Application;

import com.vallaria.overseasdk.entrance.McSdk;

/** The example game's Application: the SDK is set up first, as the SDK asks. */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any Activity, so screen scaling and event tracking are ready before
        // sdk.init.
        McSdk.getInstance().initApplication(this);
    }
}
