/*
 * Runs the Android runtime-permission flow for an Activity. The request helpers find which of the
 * given permissions are still missing and ask only for those through ActivityCompat. They return
 * true when nothing was missing. When the system answers, a caller-invoked
 * onRequestPermissionsResult checks the grant codes on the UI thread and then either calls
 * PermissionCallback.onGranted or shows a dialog that asks again or opens the app's settings page.
 * Below API 23 every check counts as granted, so no request or dialog happens there.
 */
package com.vallaria.support.utils;

import static com.vallaria.support.utils.ResourceUtil.findStringByName;
import static com.vallaria.support.utils.ResourceUtil.findStringIdByName;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 权限相关封装类
 */
public class PermissionUtil {

  private static final String TAG = "PermissionUtil";

  /**
   * Public request codes for callers to pass as requestCode; keeping them distinct lets the
   * caller's result handler tell which request came back.
   */
  public static final int PHONE_CODE = 10001;

  public static final int STORAGE_CODE = 10000;

  public static final int PERMISSION_UTILS_CODE = 10002;

  /**
   * Preset permission groups that the requestPermissions_* helpers pass to
   * checkAndroidRequestPermissions.
   */
  static final String[] PERMISSIONS_PHONE = {Manifest.permission.READ_PHONE_STATE};
  static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  static final String[] PERMISSIONS_ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};
  static final String[] PERMISSIONS_PHONE_STORAGE = {Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Order matters only for matching grantResults to permissions. The rationale loop treats every
   * missing entry the same.
   */
  static final String[] PERMISSIONS_PHONE_STORAGE_CONTACTS =
      {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.GET_ACCOUNTS};

  /**
   * 请求权限
   *
   * @param activity
   * @param permission
   *          需要申请的权限
   * @param requestCode
   *          权限请求码
   */
  public static void requestPermission(Activity activity,
      String permission,
      int requestCode) {
    // Wraps the single permission in a one-element array; the boolean result is dropped, so
    // callers of this method cannot tell whether a request was actually sent.
    checkAndroidRequestPermissions(activity, new String[] {permission}, requestCode);
  }

  /**
   * 请求权限
   *
   * @param permissions
   *          需要申请的权限
   * @param requestCode
   *          权限请求码
   */
  public static void requestPermissions(Activity activity,
      String[] permissions,
      int requestCode) {
    checkAndroidRequestPermissions(activity, permissions, requestCode);
  }

  /**
   * Returns true when no permission is missing, including every case below API 23, where the
   * filter returns an empty array. Otherwise it requests only the missing subset and returns
   * false; the answer arrives later in the Activity's result callback under the same code.
   */
  private static boolean checkAndroidRequestPermissions(Activity activity, String[] permissions,
      int code) {
    String[] pers = hasSelfPermissionFilter(activity, permissions);
    if (pers.length > 0) {
      // Only the missing subset is sent. With PHONE held and STORAGE missing, for example, the
      // later grantResults has one entry matching STORAGE, not two.
      ActivityCompat.requestPermissions(activity,
          pers,
          code);
      return false;
    }
    return true;
  }

  /**
   * 申请READ_PHONE_STATE权限
   * 
   * @param activity
   *          上下文
   * @param request_permission_code
   *          requestPermissions的请求码
   * @return 当前已拥有READ_PHONE_STATE 返回true,否则返回false 当返回false时将会向用户请求权限
   */
  public static boolean requestPermissions_PHONE(Activity activity, int request_permission_code) {

    return checkAndroidRequestPermissions(activity,
        PERMISSIONS_PHONE, request_permission_code);
  }

  /**
   * 申请WRITE_EXTERNAL_STORAGE权限
   * 
   * @param activity
   *          上下文
   * @param request_permission_code
   *          requestPermissions的请求码
   * @return 当前已拥有WRITE_EXTERNAL_STORAGE 返回true,否则返回false
   *         当返回false时将会向用户请求权限
   */
  public static boolean requestPermissions_STORAGE(Activity activity, int request_permission_code) {

    return checkAndroidRequestPermissions(activity,
        PERMISSIONS_STORAGE, request_permission_code);
  }

  /**
   * 申请GET_ACCOUNTS权限
   * 
   * @param activity
   *          上下文
   * @param request_permission_code
   *          requestPermissions的请求码
   * @return 当前已拥有GET_ACCOUNTS 返回true,否则返回false 当返回false时将会向用户请求权限
   */
  public static boolean requestPermissions_CONTACTS(Activity activity, int request_permission_code) {

    return checkAndroidRequestPermissions(activity,
        PERMISSIONS_ACCOUNTS, request_permission_code);
  }

  /**
   * 同时申请WRITE_EXTERNAL_STORAGE，READ_PHONE_STATE这两个权限
   * 
   * @param activity
   *          上下文
   * @param request_permission_code
   *          requestPermissions的请求码
   * @return 当前已拥有以上两个权限 返回true,否则返回false 当返回false时将会向用户请求权限
   */
  public static boolean requestPermissions_PHONE_STORAGE(Activity activity,
      int request_permission_code) {

    return checkAndroidRequestPermissions(activity,
        PERMISSIONS_PHONE_STORAGE, request_permission_code);
  }

  /**
   * Same contract as the other presets with all three permissions: true only if READ_PHONE_STATE,
   * WRITE_EXTERNAL_STORAGE and GET_ACCOUNTS are all already held.
   */
  public static boolean requestPermissions_PHONE_STORAGE_CONTACTS(Activity activity,
      int request_permission_code) {

    return checkAndroidRequestPermissions(activity,
        PERMISSIONS_PHONE_STORAGE_CONTACTS, request_permission_code);
  }

  /**
   * 验证权限
   * 
   * @param grantResults
   * @return 是否有权限
   */
  public static boolean verifyPermissions(int[] grantResults) {
    // An empty array comes from an interrupted or cancelled request and counts as not granted.
    if (grantResults.length == 0) {
      return false;
    }
    for (int result : grantResults) {
      // Verify that each required permission has been granted, otherwise
      // return false.
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * 验证是否拥有权限
   * 
   * @param context
   *          上下文
   * @param permissions
   */
  @SuppressLint("NewApi")
  public static boolean hasSelfPermission(Activity context, String[] permissions) {
    // Below Marshmallow, permissions are granted at install time, so this reports true without
    // asking the system.
    if (!moreThan23()) {
      return true;
    }

    // Stops at the first missing permission; an empty array falls through and returns true.
    for (String str : permissions) {
      if (ActivityCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * 验证是否拥有权限,返回未拥有的权限
   * 
   * @param context
   * @param permissions
   * @return 未拥有的权限
   */
  @SuppressLint("NewApi")
  public static String[] hasSelfPermissionFilter(Activity context, String[] permissions) {
    // Below API 23 this returns an empty array, so callers see nothing missing and send no
    // request.
    if (!moreThan23()) {
      return new String[0];
    }

    ArrayList<String> noPerList = new ArrayList<String>();
    for (String str : permissions) {
      if (ActivityCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
        noPerList.add(str);
      }
    }
    // Example: for {PHONE, STORAGE} with only PHONE granted, the result is {STORAGE}; with both
    // granted, it is an empty array.
    if (noPerList.isEmpty()) {
      return new String[0];
    }
    return noPerList.toArray(new String[noPerList.size()]);
  }

  /**
   * Activity overload of the single-permission check. A call with an Activity argument binds here
   * rather than to the Context version below, but both give the same answer.
   */
  @SuppressLint("NewApi")
  public static boolean hasSelfPermission(Activity context, String permission) {
    if (!moreThan23()) {
      return true;
    }

    if (ActivityCompat.checkSelfPermission(context,
        permission) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    return true;
  }

  public static boolean hasSelfPermission(Context context, String permission) {
    if (!moreThan23()) {
      return true;
    }

    if (ActivityCompat.checkSelfPermission(context,
        permission) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    return true;
  }

  /**
   * 版本是否大于等于23 api
   */
  public static boolean moreThan23() {
    // VERSION_CODES.M is API level 23, the first level with runtime permission prompts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return true;
    }
    return false;
  }

  /**
   * 处理申请权限请求
   * 
   * @param activity
   *          上下文
   * @param requestCode
   *          请求码
   * @param permissions
   *          申请的权限
   * @param grantResults
   *          同意或拒绝
   */
  public static void onRequestPermissionsResult(final Activity activity,
      final int requestCode, final String[] permissions, final int[] grantResults,
      final String msg, final PermissionCallback callback) {

    // The handling is posted to the UI thread because it may build and show an AlertDialog;
    // onGranted also runs there.
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Any non-granted entry, or an empty result array, leads to the dialog. In this overload,
        // onDeny fires only if the user taps the dialog's negative button.
        if (!verifyPermissions(grantResults)) {
          showPermissionDenyDialog(activity, requestCode, permissions, msg, callback);
        }
        else {
          callback.onGranted();
        }
      }
    });
  }

  public static void onRequestPermissionsResult(final Activity activity,
                                                final int requestCode, final String[] permissions, final int[] grantResults,
                                                final String msg, final String denyBtnMsg, final PermissionCallback callback) {

    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (!verifyPermissions(grantResults)) {
          // This overload reports onDeny at once and shows the dialog as well. A later tap on the
          // negative button calls onDeny a second time.
          callback.onDeny();
          showPermissionDenyDialog(activity, requestCode, permissions, msg, denyBtnMsg, callback);
        }
        else {
          callback.onGranted();
        }
      }
    });
  }

  /**
   * 拒绝授权
   * 
   * @param activity
   *          上下文
   * @param requestCode
   *          请求码
   * @param permissions
   *          申请的权限
   */
  private static void showPermissionDenyDialog(final Activity activity, final int requestCode,
      final String[] permissions, final String msg, final PermissionCallback callback) {

    // Stays true only while every permission still missing passes the rationale check; granted ones
    // are skipped, and once one returns false, the rest are skipped and it stays false. An empty
    // array leaves it true.
    boolean showRequestPermission = true;
    for (int i = 0; i < permissions.length; i++) {
      if (showRequestPermission && !hasSelfPermission(activity, permissions[i])) {
        showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity,
            permissions[i]);
      }
    }

    // The title and button labels are passed as resource ids that ResourceUtil looks up by name.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(findStringIdByName(activity, "permission_title"));
    // TextUtils.isEmpty treats null as empty, so a null msg also falls back to the permission_msg
    // resource, formatted with the app label.
    if (TextUtils.isEmpty(msg)) {
      builder.setMessage(String.format(
          activity.getResources().getString(
              findStringIdByName(activity, "permission_msg")),
          getAppName(activity)));
    }
    else {
      builder.setMessage(msg);
    }

    // While a rationale may still be shown, the positive button requests the same permissions
    // under the same requestCode, and the caller's result handler runs again.
    if (showRequestPermission) {

      builder.setPositiveButton(findStringIdByName(activity, "permission_again"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              requestPermissions(activity, permissions, requestCode);
            }
          });
    }
    else {
      // This settings branch replaces the message set above, even a caller-supplied msg. The
      // resource text is formatted with the app label passed twice.
      String setting_msg =
          activity.getResources().getString(
              findStringIdByName(activity, "permission_setting_msg"));
      String appName = getAppName(activity);
      builder.setMessage(String.format(setting_msg, appName, appName));
      builder.setPositiveButton(findStringIdByName(activity, "permission_setting"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens this app's system details page, where the user must grant the permission by
              // hand. No callback fires on this path, so the caller has to recheck permissions
              // later.
              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
              intent.setData(uri);
              activity.startActivity(intent);
            }
          });
    }

    // The negative button is the only path in this dialog that reports onDeny.
    builder.setNegativeButton(findStringIdByName(activity, "permission_exit"),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            callback.onDeny();
          }
        });

    builder.show();
  }

  private static void showPermissionDenyDialog(final Activity activity, final int requestCode,
      final String[] permissions, final String msg,final String denyBtnMsg, final PermissionCallback callback) {

    // Same rationale fold as the first overload. Example: for {PHONE, STORAGE} with PHONE granted
    // and STORAGE denied with "don't ask again", PHONE is skipped, STORAGE yields false, and the
    // settings branch is chosen.
    boolean showRequestPermission = true;
    for (int i = 0; i < permissions.length; i++) {
      if (showRequestPermission && !hasSelfPermission(activity, permissions[i])) {
        showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity,
            permissions[i]);
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(findStringIdByName(activity, "permission_title"));
    // A null or empty msg falls back to the permission_msg resource with the app label, as in the
    // first overload.
    if (TextUtils.isEmpty(msg)) {
      builder.setMessage(String.format(
          activity.getResources().getString(
              findStringIdByName(activity, "permission_msg")),
          getAppName(activity)));
    }
    else {
      builder.setMessage(msg);
    }

    // True keeps the "ask again" button, which repeats the request with the original requestCode.
    if (showRequestPermission) {

      builder.setPositiveButton(findStringIdByName(activity, "permission_again"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              requestPermissions(activity, permissions, requestCode);
            }
          });
    }
    else {
      // The settings text replaces any caller message; both format slots receive the app label.
      String setting_msg =
          activity.getResources().getString(
              findStringIdByName(activity, "permission_setting_msg"));
      String appName = getAppName(activity);
      builder.setMessage(String.format(setting_msg, appName, appName));
      builder.setPositiveButton(findStringIdByName(activity, "permission_setting"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens the app's details settings page; the user returns to the Activity with no
              // callback from this tap.
              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
              intent.setData(uri);
              activity.startActivity(intent);
            }
          });
    }

    // Unlike the other overload, this label is a String, so a non-empty denyBtnMsg replaces the
    // permission_exit resource text.
    builder.setNegativeButton(
        TextUtils.isEmpty(denyBtnMsg) ? findStringByName(activity, "permission_exit") : denyBtnMsg,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before onDeny runs, so the callback does not find the dialog
            // still on screen.
            dialog.dismiss();
            callback.onDeny();
          }
        });

    builder.show();
  }

  /**
   * Results are reported through onGranted for a full grant and onDeny for a denial, according to
   * the overload rules above.
   */
  public static interface PermissionCallback {

    void onGranted();

    void onDeny();

  }

  /**
   * Returns the application label from PackageManager, an empty string when the label is empty,
   * and null if the lookup throws. Callers format the value into messages with String.format, so a
   * null result appears there as the text "null".
   */
  public static String getAppName(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      CharSequence c = applicationInfo.loadLabel(packageManager);
      if (!TextUtils.isEmpty(c)) {
        return c.toString();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return "";
  }
}
