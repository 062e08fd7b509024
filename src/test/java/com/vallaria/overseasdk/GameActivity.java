package com.vallaria.overseasdk;

import android.app.Activity;
import android.content.Intent;

import com.vallaria.overseasdk.entrance.McSdk;

/** The game's activity in the tests: it forwards its results to the SDK as a game does. */
public class GameActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is what lets the purchase and sign-in results from handBack and receiveResult
        // reach the SDK.
        super.onActivityResult(requestCode, resultCode, data);
        McSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
