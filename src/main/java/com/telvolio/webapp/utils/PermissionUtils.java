/*
 * Runtime permission checks for three fixed groups: storage, camera plus storage for the web file
 * chooser, and fine location. All of them go through request, which returns true only when every
 * permission in the group is already held. Otherwise it asks the system, or shows a dialog
 * pointing to the settings page, and returns false in both cases. Whether a permission was asked
 * before is stored through SpUtils under "permission_" plus the permission name. Results go to the
 * fragment when one is given, and to the activity otherwise.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已授予返回 true; 否则发起申请(结果回到 onRequestPermissionsResult 的 requestCode)并返回 false。
 * 曾被拒绝且不再询问时, showDialog 为 true 则弹框引导去设置页, 返回时回到 onActivityResult 的 settingsRequestCode。
 */
public class PermissionUtils {

    // 保存/分享图片、截屏、下载: 存储权限
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 网页选择文件(可拍照): 相机 + 存储
    private static final String[] FILE_CHOOSER = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 定位
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 存储权限
     */
    public static boolean checkPermission(Activity activity, boolean showDialog, int requestCode, int settingsRequestCode) {
        return request(activity, null, STORAGE, showDialog, requestCode, settingsRequestCode);
    }

    /**
     * 存储权限
     */
    public static boolean requestPermission(Activity activity, boolean showDialog, int requestCode, int settingsRequestCode) {
        return request(activity, null, STORAGE, showDialog, requestCode, settingsRequestCode);
    }

    /**
     * 存储权限, 结果回到 fragment
     */
    public static boolean requestPermission(Fragment fragment, boolean showDialog, int requestCode, int settingsRequestCode) {
        return request(fragment.getActivity(), fragment, STORAGE, showDialog, requestCode, settingsRequestCode);
    }

    /**
     * 定位权限, 结果回到 fragment
     */
    public static boolean requestPermission(Fragment fragment, int requestCode, int settingsRequestCode) {
        // Location always passes showDialog as true.
        return request(fragment.getActivity(), fragment, LOCATION, true, requestCode, settingsRequestCode);
    }

    /**
     * 网页选择文件: 相机和存储权限
     */
    public static boolean checkPermission(Activity activity, int requestCode, int settingsRequestCode) {
        return request(activity, null, FILE_CHOOSER, true, requestCode, settingsRequestCode);
    }

    /**
     * 网页选择文件: 相机和存储权限
     */
    public static boolean checkPermissions(Activity activity, int requestCode, int settingsRequestCode) {
        // Delegates to checkPermission(Activity, int, int), so both names request camera plus
        // storage.
        return checkPermission(activity, requestCode, settingsRequestCode);
    }

    private static boolean request(final Activity activity, final Fragment fragment, String[] permissions,
                                   boolean showDialog, int requestCode, final int settingsRequestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // Only the first missing permission decides between the dialog and a new request: its
        // stored flag and its rationale are checked.
        String key = "permission_" + denied.get(0);
        // An empty stored value means the permission was never requested. The else branch writes
        // "1", so every later call reads it as asked before.
        boolean askedBefore = !TextUtils.isEmpty((String) SpUtils.get(activity, key, ""));
        // Trace: on the first call the flag is empty, so the system request runs. After the user
        // refuses with "don't ask again", the rationale is false and the flag is set, so the
        // dialog appears. A never-asked permission also has a false rationale, which is why the
        // stored flag is needed to tell the two cases apart.
        if (showDialog && askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity, denied.get(0))) {
            new AlertDialog.Builder(activity)
                    .setMessage("需要您开启相关权限!")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            // Starting from the fragment returns the result to the fragment's
                            // onActivityResult instead of the activity's.
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, settingsRequestCode);
                            } else {
                                activity.startActivityForResult(intent, settingsRequestCode);
                            }
                        }
                    })
                    .show();
        } else {
            for (String permission : denied) {
                // Every missing permission is marked as asked before the system dialog appears.
                SpUtils.put(activity, "permission_" + permission, "1");
            }
            String[] toRequest = denied.toArray(new String[denied.size()]);
            if (fragment != null) {
                fragment.requestPermissions(toRequest, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, toRequest, requestCode);
            }
        }
        // Also returns false when only the settings dialog was shown and no system request was
        // made.
        return false;
    }
}
