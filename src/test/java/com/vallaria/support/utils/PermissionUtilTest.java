package com.vallaria.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onGranted() {
            events.add("granted");
        }

        @Override
        public void onDeny() {
            events.add("deny");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void requestsOnlyMissingPermissionsWithTheCallersCode() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS, PHONE}, 77);
        assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("[" + PHONE + "]", Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        assertEquals(true, PermissionUtil.requestPermissions_PHONE(activity, 78));
        assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    private AlertDialog deny() {
        PermissionUtil.onRequestPermissionsResult(activity, 5, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_DENIED}, null, callback);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedWithRationaleOffersToAskAgain() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        AlertDialog dialog = deny();
        assertEquals(ResourceUtil.findStringByName(activity, "permission_again"),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(String.format(ResourceUtil.findStringByName(activity, "permission_msg"), PermissionUtil.getAppName(activity)),
                shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("[]", events.toString());
    }

    @Test
    public void deniedForGoodOffersSettingsOrExit() {
        AlertDialog dialog = deny();
        String appName = PermissionUtil.getAppName(activity);
        assertEquals(String.format(ResourceUtil.findStringByName(activity, "permission_setting_msg"), appName, appName),
                shadowOf(dialog).getMessage().toString());
        assertEquals(ResourceUtil.findStringByName(activity, "permission_setting"),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        dialog = deny();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[deny]", events.toString());
    }

    @Test
    public void grantedResultCallsOnGrantedButAnInterruptedOneDoesNot() {
        PermissionUtil.onRequestPermissionsResult(activity, 5, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED}, null, callback);
        assertEquals("[granted]", events.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PermissionUtil.onRequestPermissionsResult(activity, 5, new String[0], new int[0], null, callback);
        assertEquals("[granted]", events.toString());
    }
}
