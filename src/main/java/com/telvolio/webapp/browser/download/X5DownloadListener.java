/*
 * Implements the smtt SDK's DownloadListener with the same hand-off as the platform listener. A
 * disabled jsDownloadFile setting yields a toast, an empty URL is ignored, and any other URL is
 * posted as a "download_file" event-bus message.
 */
package com.telvolio.webapp.browser.download;

import android.content.Context;
import android.text.TextUtils;

import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.smtt.sdk.DownloadListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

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
        // 与 JS downloadFile 同一流程: MainActivityHook 申请存储/通知权限后启动 DownloadFileExcutorService
        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map<String, Object> map = new HashMap<>();
        map.put("data", "[\"" + url + "\"]");
        map.put("type", "1");
        message.setMapData(map);
        EventBus.getDefault().post(message);
    }
}
