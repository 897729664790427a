package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.utils.Logger;

/**
 * 推送(华为 / 小米 / 极光, 按手机品牌选择)。
 * No push SDK is linked into this build, so no device is ever registered: the calls answer
 * "not registered" (an empty token for Huawei, nothing started for Xiaomi and JPush).
 */
public class PushComponent {

    private static final String TAG = "PushComponent";

    /**
     * Set only by hwInit, so hwInit must run before hwGetToken.
     */
    private static Context appContext;

    /**
     * 停止极光推送(换用华为或小米推送时)
     */
    public static void stopJpush(Context context) {
        Logger.logInfoWithTag(TAG, "JPush is not registered, nothing to stop");
    }

    /**
     * 华为推送初始化
     */
    public static void hwInit(Activity activity) {
        appContext = activity.getApplicationContext();
        Logger.logInfoWithTag(TAG, "Huawei push is not registered");
    }

    /**
     * 华为推送 token, 通过本地广播 "hw_push_callback"(extra "token")返回给页面;
     * 未注册时 token 为空
     */
    public static void hwGetToken() {
        // A local broadcast reaches only receivers in this app registered with
        // LocalBroadcastManager; the token is always empty.
        Intent intent = new Intent("hw_push_callback");
        intent.putExtra("token", "");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * 小米推送注册
     *
     * @param pushSound     是否使用自定义通知声音
     * @param smallIconRes  通知小图标
     * @param soundRes      通知声音资源
     */
    public static void registMiPush(Context context, boolean pushSound, int smallIconRes, int soundRes) {
        Logger.logInfoWithTag(TAG, "Xiaomi push is not registered");
    }

    /**
     * 极光推送初始化
     *
     * @param pushSound     是否使用自定义通知声音
     * @param smallIconRes  通知小图标
     * @param soundRes      通知声音资源
     */
    public static void jpushInt(Context context, boolean pushSound, int smallIconRes, int soundRes) {
        Logger.logInfoWithTag(TAG, "JPush is not registered");
    }

    /**
     * 设置推送标签的结果回调给页面
     */
    public static void setJPushTagResult(Context context, ViewGroup browser, String callback, String result) {
        // Hands result to the page's callback function as generated script.
        String backCall = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, browser, backCall);
    }
}
