package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页是外部存储上的本地文件时, 先取得存储权限(申请码 120, 设置页返回码 1200), 授权后重新加载页面
 */
public class StorageHelper {

    private Activity activity;
    private String homeUrl;

    public StorageHelper(Context context) {
        this.activity = (Activity) context;
    }

    public void init(String homeUrl) {
        this.homeUrl = homeUrl;
        if (needsStorage(homeUrl)) {
            PermissionUtils.requestPermission(activity, true, 120, 1200);
        }
    }

    /**
     * 存储权限已授予: 重新加载当前页面
     */
    public void onStorageGranted() {
        // The same test as init, so a grant never reloads a page that did not ask for storage.
        if (needsStorage(homeUrl)) {
            EventBus.getDefault().post("reload");
        }
    }

    /**
     * Drops the Activity so the helper holds no reference to it after the Activity is gone.
     */
    public void release() {
        activity = null;
    }

    private static boolean needsStorage(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("file://") && !url.startsWith("file:///android_asset/");
    }
}
