package com.vallaria.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.overseasdk.ui.UserCenterActivity;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private GameActivity game;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        McSdk.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void onSuccess() {
                events.add("logout");
            }
        });
    }

    private UserCenterActivity open() {
        McSdk.getInstance().showUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private static String text(UserCenterActivity center, String name) {
        return ((TextView) center.findViewById(ResourceUtil.findViewIdByName(center, name))).getText().toString();
    }

    @Test
    public void showsTheSignedInUserAndLogsOutFromItsButton() {
        TokenStore.saveUserId(game, "100042");
        TokenStore.saveLoginState(game, true);
        UserCenterActivity center = open();
        assertEquals("100042", text(center, "mc_user_id"));

        center.findViewById(ResourceUtil.findViewIdByName(center, "mc_logout")).performClick();
        assertTrue(center.isFinishing());
        assertEquals("[logout]", events.toString());
        assertFalse(TokenStore.getLoginState(game));
    }

    @Test
    public void withNoUserSaysSoAndBackFromTheOnlyPageFinishes() {
        UserCenterActivity center = open();
        assertEquals(ResourceUtil.findStringByName(center, "mc_no_user"), text(center, "mc_user_id"));
        center.onBackPressed();
        assertTrue(center.isFinishing());
    }
}
