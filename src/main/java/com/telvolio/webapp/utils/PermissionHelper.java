/*
 * Requests a set of runtime permissions and reports the outcome through a PermissionListener.
 * requestPermissions asks only for the permissions not yet granted, and calls onGranted at once if
 * none are missing. The Activity must pass its onRequestPermissionsResult on to
 * handlePermissionResult with the same listener, which turns the result into onGranted or
 * onDenied. showPermissionDialog is a separate static prompt that leads the user to the app
 * settings page.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请一组运行时权限, 结果通过 PermissionListener 回调
 */
public class PermissionHelper {

    public PermissionHelper() {
    }

    /**
     * 全部已授予时立即回调 onGranted; 否则申请未授予的权限,
     * 结果由 Activity.onRequestPermissionsResult 交给 handlePermissionResult
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionListener listener, int requestCode) {
        // Only permissions that are not yet held are requested. An empty permissions array counts
        // as all granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        // Stops at the shorter of the two arrays, so a permission without a matching result is not
        // counted as denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // 申请被打断时结果为空, 按未授予处理
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            // onDenied receives only the refused permissions, or an empty list when the result
            // arrays were empty.
            listener.onDenied(denied, requestCode);
        }
    }

    /**
     * 提示缺少权限, 可前往应用设置页开启; requestCode 为 -1 时不需要返回结果
     */
    public static void showPermissionDialog(final Activity activity, String permissionName, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("需要您开启" + permissionName + "权限!")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // With requestCode -1, startActivityForResult behaves like startActivity
                        // and no result comes back.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }
}
