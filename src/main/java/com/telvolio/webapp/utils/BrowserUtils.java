/*
 * Entry points through which pages reach native features. Sharing goes through ShareHelper. For
 * payment, the JS callback name is stored in the static MainActivity.jsCallbackMethod before the
 * flow starts, and the result travels as a local broadcast with a "code" extra. Login and push-tag
 * requests answer at once with a failure result. A QR scan returns through the calling activity's
 * onActivityResult. cleanCache moves its work to the main thread because the bridge calls it from
 * another thread.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeScanActivity;
import com.telvolio.webapp.component.pay.alipay.ALPay;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.manager.ShareHelper;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;

/**
 * 网页调用的原生功能: 分享、支付、登录、扫一扫、清除缓存、推送标签、相机
 */
public class BrowserUtils {

    /**
     * 分享结果回调的js函数("shareSuccess" 回调 1, "shareLose" 回调 0)
     */
    public static String shareCallback;

    /**
     * 微博分享结果回调的js函数
     */
    public static String weiboShareCallback;

    /**
     * 弹出分享面板
     *
     * @param type 0 网页或文字, 1 图片
     */
    public static void showShareBoard(Context context, ShareItem item, int type) {
        // The platform is passed as null, which per ShareItem's platform rule leads to the share
        // panel rather than a single target.
        ShareHelper.getInstance(context).share(null, item.title, item.content, item.targetUrl, item.imageurl, type, item.callbackMethod);
    }

    /**
     * 分享文字
     */
    public static void shareText(Context context, String text) {
        // Text-only share: empty title, no link or image, type 0 and no JS callback.
        ShareHelper.getInstance(context).share(null, "", text, null, null, 0, null);
    }

    /**
     * 分享当前屏幕中的网页截图
     */
    public static void shareScreenshot(Context context, ViewGroup webView) {
        // Captures only what is visible. Shifting the canvas by the scroll offset puts the
        // scrolled-to region at the bitmap origin. RGB_565 uses half the memory of ARGB_8888 and
        // has no transparency.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        ShareHelper.shareBitmap(context, bitmap, null);
    }

    /**
     * 支付, 结果通过本地广播 MainActivity.PAY_ACTION(extra "code")回调 payModel 的js函数。
     * 支付宝由 ALPay 调起; 没有接入微信支付SDK, 微信支付回答未支付(微信的取消码 -2)。
     */
    public static void pay(Activity context, ViewGroup webView, PayModel payModel) {
        // Stored before the payment starts so the PAY_ACTION receiver can find the callback. Each
        // pay call overwrites the previous value.
        MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
        // An exact, case-sensitive match. Every other paytype, including null, takes the
        // unsupported branch.
        if ("ALIPAY".equals(payModel.getPaytype())) {
            new ALPay().pay2(context, payModel.getOrderData());
        } else {
            if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                AppUtils.showToast(context, "您还未安装微信客户端");
            } else {
                AppUtils.showToast(context, "当前版本不支持微信支付");
            }
            // The unsupported branch always ends with a "-2" broadcast so the page's callback
            // still runs.
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            intent.putExtra("code", "-2");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 第三方登录, 结果交给 LoginListener(MainActivity)。没有接入登录SDK, 回答未登录。
     */
    public static void login(Activity context, ViewGroup webView, LoginItem loginItem) {
        ((LoginListener) context).loginError(loginItem.platform + " 未登录");
    }

    /**
     * 扫一扫, 结果以请求码 1000 返回调用的 Activity(extras "callback" 与 "data")
     *
     * @param success 页面给出的扫描成功设置(调用方已保存), 扫描本身不需要
     */
    public static void scanQrCode(Activity activity, String success) {
        Intent intent = new Intent(activity, QRCodeScanActivity.class);
        // The callback name comes from AppGlobals.scanCallback as it stands when the scan starts.
        intent.putExtra("callback", AppGlobals.scanCallback);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 清除网页缓存和应用缓存目录(网页调用时在JS线程, WebView 的方法要在主线程执行)
     */
    public static void cleanCache(final Activity activity, final ViewGroup webView) {
        // WebView methods must run on the main thread. The cast follows isLocalWebview, so webView
        // must be the browser type that the setting selects, or a ClassCastException is thrown.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isLocalWebview(activity)) {
                    ((LocalBrowser) webView).clearCache(true);
                } else {
                    ((X5Browser) webView).clearCache(true);
                }
                // Runs after the WebView clear and deletes what is left inside the app cache
                // directory. The toast then shows at once because this already runs on the main
                // thread.
                AppUtils.clearCache(activity);
                AppUtils.showToast(activity, "缓存已清除");
            }
        });
    }

    /**
     * 设置推送标签; 推送未注册, 标签没有设置, 回调结果 -1
     */
    public static void setPushTag(Context context, ViewGroup webView, TagPushModel tagPushModel) {
        // Reports "-1" straight back through PushComponent without changing any tags.
        PushComponent.setJPushTagResult(context, webView, tagPushModel.getCallbackMethod(), "-1");
    }

    /**
     * 打开系统相机
     */
    public static void openCamera(Activity activity, String cameraParams) {
        // Starts any app that handles ACTION_IMAGE_CAPTURE. If none is installed,
        // ActivityNotFoundException propagates to the caller.
        activity.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
