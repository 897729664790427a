package com.telvolio.webapp.browser.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.state.SharedState;
import com.telvolio.webapp.utils.PermissionHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.smtt.sdk.DownloadListener;

public class X5DownloadListener implements DownloadListener {

    private Context context;

    public X5DownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (!AppConfig.getInstance(context).jsDownloadFile) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(url)){
            return;
        }
        SharedState.pendingShareImage = "[\"" + url + "\"]";
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, (PermissionListener) context, 10126);
    }
}
