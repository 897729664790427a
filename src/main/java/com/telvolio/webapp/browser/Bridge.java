/*
 * Gives page JavaScript access to native device features. Each public method marked
 * @JavascriptInterface can be called by name once an instance is registered with the web view.
 * Many methods first check a feature switch on the AppConfig singleton. They then do one of three
 * things: build a "callback(value)" script and run it in the page through JavaScriptUtils or the
 * view's postJs, hand the request to the hosting activity through WebViewJavaScripteCallback or
 * the bottom-menu listener, or post an EventBusMessage for a subscriber elsewhere. Several flows
 * span more than one call. A method stores a callback name in AppGlobals or AppConfig and starts a
 * permission request, scanner or activity, and the code that gets the result reads that name back.
 * Work that touches views, dialogs, windows or receivers is posted to a handler, because bridge
 * calls arrive on the web view's JavaScript thread rather than the UI thread.
 */
package com.telvolio.webapp.browser;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdaria.fingerpirnt.FingerprintIdentify;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.manager.ShareHelper;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.BrowserUtils;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.NetworkTypeUtil;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PermissionHelper;
import com.telvolio.webapp.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Javascript 调用地址
 */
public class Bridge {

    /**
     * Hosting activity, used as the Context for every system call here. Different methods cast it
     * to MainActivity, PermissionListener or NetChangeListeners, so each of those calls works only
     * if the activity passed in implements that type.
     */
    public Activity context;
    /**
     * Browser view, cast to LocalBrowser when AppUtils.isLocalWebview reports the local engine and
     * to X5Browser otherwise. Any other ViewGroup makes those casts throw ClassCastException.
     */
    public ViewGroup webview;
    /**
     * One Gson instance parses ShareItem, LoginItem and BottomMenuItemModel input and serializes
     * PhoneInfoModel replies.
     */
    private Gson gson = new Gson();
    /**
     * Receives UI-level requests such as orientation, navigation bar, tab bar, title, colour,
     * refresh and fingerprint changes, which the activity side applies. Some methods check it for
     * null before delegating.
     */
    private WebViewJavaScripteCallback jsCallback;
    private ChangeBottomMenuListener bottomMenuListener;
    /**
     * Connectivity receiver registered by openNetListen, or null when none is registered. It is
     * read and written only inside runnables posted through MainHandler, so open and close
     * requests run one after another on that handler's thread.
     */
    private NetBroadcastReceiver receiver;

    /**
     * The cast makes construction throw ClassCastException unless the activity also implements
     * ChangeBottomMenuListener. setBottomMenu depends on that listener.
     */
    public Bridge(Activity context, ViewGroup webview, WebViewJavaScripteCallback webViewJavaScripteCallback) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = webViewJavaScripteCallback;
        this.bottomMenuListener = (ChangeBottomMenuListener) context;
    }

    /**
     * 获取网页标题
     *
     * @param descript 网页标题
     */
    @JavascriptInterface
    public void getDescription(String descript) {
        // The title is kept on the AppConfig singleton. openVideo later reads it back through
        // getPageTitle when the page passes no video title.
        AppConfig.getInstance(context).setPageTitle(descript);
    }
    /**
     * 获取字体编码
     */
    @JavascriptInterface
    public void getCharset(String charsets){
        // Starts from the raw argument, so a value without "charset=" is stored unchanged.
        String charset = charsets;

        // A null or empty argument falls back to "utf-8". Otherwise everything after the first
        // "charset=" is kept. For example, "text/html; charset=gbk" becomes "gbk", while a plain
        // "gbk" passes through as is.
        if(TextUtils.isEmpty(charsets)){
            charset = "utf-8";
        } else {
            if (charsets.contains("charset=")) {
                int index = charsets.indexOf("charset=");
                charset = charsets.substring(index + "charset=".length());
            }
        }
        AppConfig.getInstance(context).setCharset(charset);
    }
    /**
     *  js注入完毕
     */
    @JavascriptInterface
    public void injectOk(){
        // Replies to the page's injection handshake by calling its appFinishiLoad function with an
        // empty argument.
        String script = JavaScriptUtils.geneciCallbackFunction("appFinishiLoad","");
        JavaScriptUtils.postJsInWebView(context,webview,script);
    }
    /**
     * 分享网页或纯文字。
     *
     * @param share 分享内容的json串（platform、title、content、targetUrl、imageurl、callbackMethod）
     */
    @JavascriptInterface
    public void share(String share) {
        // Sharing is refused only when both switches are off; either isShare or isShareByPlatform
        // on its own is enough to continue.
        if(!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform){
            AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
            return;
        }

        try {
            // Malformed JSON makes Gson throw, and that lands in the catch below. A null or empty
            // string makes fromJson return null, so the field read on the next line throws
            // NullPointerException, which the same catch also turns into the format-error toast.
            final ShareItem shareItem = gson.fromJson(share, ShareItem.class);

            // Content and title are both required and are checked in that order, so a payload
            // missing both reports only the content message.
            if(shareItem.content == null || shareItem.content.equals("")){
                AppUtils.showToast(context,"分享内容不能为空！");
                return;
            }
            if(shareItem.title == null || shareItem.title.equals("")){
                AppUtils.showToast(context,"分享标题不能为空！");
                return;
            }
            // The share UI is started on the main handler because this method runs on the
            // JavaScript thread. The validation above stays on the caller's thread, so its toasts
            // fire before any posting.
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // With a platform name, the first SHARE_MEDIA constant whose name matches
                    // case-insensitively is used; for example "qq" would match a constant named
                    // QQ. A name that matches nothing makes the runnable end without sharing or
                    // replying. Without a platform the share board opens and lets the user choose.
                    if(!TextUtils.isEmpty(shareItem.platform)){
                        SHARE_MEDIA[] values = SHARE_MEDIA.values();
                        for (SHARE_MEDIA value : values) {
                            if (value.toString().equalsIgnoreCase(shareItem.platform)) {
                                ShareHelper.getInstance(context).share(value,shareItem.title,shareItem.content,shareItem.targetUrl, shareItem.imageurl,0,shareItem.callbackMethod);
                                return;
                            }
                        }
                    }else{
                        BrowserUtils.showShareBoard(context,shareItem,0);
                    }
                    }
                });
        }catch (Exception e){
            AppUtils.showToast(context,"分享数据格式错误！");
        }
    }

    /**
     * 分享图片
     *
     * @param share 分享内容的json串，imageurl 为图片地址
     */
    @JavascriptInterface
    public void shareImage(String share) {
        if(!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform){
            AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
            return;
        }

        try {
            // Parse failures, including a null payload from empty input, end in the catch below
            // just as they do in share.
            ShareItem shareItem = gson.fromJson(share, ShareItem.class);

            if(shareItem.imageurl == null || shareItem.imageurl.equals("")){
                AppUtils.showToast(context,"分享图片不能为空！");
                return;
            }
            // The image is not shared here. The parsed item travels as an EventBus event named
            // "shareImage", and its subscriber decides how and on which thread the share happens.
            EventBusMessage message = new EventBusMessage();
            message.eventName = "shareImage";
            message.setObject(shareItem);
            EventBus.getDefault().post(message);
        }catch (Exception e){
            AppUtils.showToast(context,"分享数据格式错误！");
        }
    }

    /**
     * 截屏后选择分享平台
     */
    @JavascriptInterface
    public void shareCutImage(String listPlatForm){
        // Same either-switch gate as share. The platform list string is forwarded unparsed under
        // the "data" key for the "shareCutImage" subscriber to interpret.
        if(AppConfig.getInstance(context).isShare || AppConfig.getInstance(context).isShareByPlatform) {
            EventBusMessage message = new EventBusMessage();
            Map<String ,Object> map = new HashMap<>();
            message.eventName = "shareCutImage";
            map.put("data", listPlatForm);
            message.setMapData(map);

            EventBus.getDefault().post(message);
        }else {
            AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
        }
    }

    /**
     * 分享多张图
     */
    @JavascriptInterface
    public void shareMultiImage(String[] pic,String shareContent){
        // This path requires isShare itself; unlike share, having only isShareByPlatform on is not
        // enough here.
        if(!AppConfig.getInstance(context).isShare){
            AppUtils.showToast(context,"请先开启分享功能!");
            return;
        }

        // A null or empty image array ends the call silently, with no toast.
        if(pic == null || pic.length < 1){
            return;
        }
        // Downloads run asynchronously into AppGlobals.cacheDir. Each finished path is only
        // logged; the share happens in onAllDownloaded, which uses webview.post to get back to the
        // view's thread before showing any UI.
        ImageDownloader.downloadImages(pic, AppGlobals.cacheDir, new ImageDownloader.DownloadCallback() {
            @Override
            public void onImageDownloaded(String path) {
                Logger.logError(path);
            }

            @Override
            public void onAllDownloaded(List<String> files) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result list means every download failed and is reported by
                        // toast. Otherwise the downloaded file paths go to ShareHelper.shareImages
                        // together with the page's text.
                        if(files.isEmpty()){
                            AppUtils.showToast(context,"图片下载失败");
                        }else{
                            if (files.size() < 1) {
                                AppUtils.showToast(context,"可支持分享图片必须大于1");
                            } else {
                                ShareHelper.shareImages(context,shareContent,files);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 以单独方式分享图片
     */
    @JavascriptInterface
    public void shareImageByPlatform(final String platform,String img,final String callback){
        if(!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
            return;
        }
        // Platform, image and callback are all required. If any one is empty the call returns
        // without a toast or a reply.
        if(TextUtils.isEmpty(platform)){
            return;
        }
        if(TextUtils.isEmpty(img)){
            return;
        }
        if(TextUtils.isEmpty(callback)){
            return;
        }
        // The same fixed file name in the cache directory is passed on every call. Only
        // onImageDownloaded acts on the result; onAllDownloaded is left empty for this single-file
        // download.
        ImageDownloader.downloadWithName(img, AppGlobals.cacheDir, "shareImae.png", new ImageDownloader.DownloadCallback() {
            @Override
            public void onImageDownloaded(final String path) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path counts as a failed download and gets a toast. On success
                        // the title is a single space, the content is empty, the local file path
                        // takes the image slot, and the callback name is passed on. A platform
                        // that matches no SHARE_MEDIA constant does nothing.
                        if(!TextUtils.isEmpty(path)){
                            SHARE_MEDIA[] values = SHARE_MEDIA.values();
                            for (SHARE_MEDIA value : values) {
                                if (value.toString().equalsIgnoreCase(platform)) {
                                    ShareHelper.getInstance(context).share(value," ","",null,path,1,callback);
                                    return;
                                }
                            }
                        }else{
                            AppUtils.showToast(context,"图片地址有误，请重新尝试！");
                        }
                    }
                });
            }
            @Override
            public void onAllDownloaded(List<String> files) {

            }
        });
    }

    /**
     * 分享音乐
     * @param platform 平台
     * @param title 标题
     * @param subtitle 子标题
     * @param link 链接
     * @param musicurl 音乐地址
     * @param imageurl 预览图
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void shareMusic(String platform, String title, String subtitle, String link, String musicurl, String imageurl, String callback){
        // An empty platform ends the call before the switch check. The callback name goes into
        // both AppGlobals.pendingCallback and BrowserUtils.shareCallback before sharing starts, so
        // code that handles the share result later can find it.
        if(!TextUtils.isEmpty(platform)){
            if(!AppConfig.getInstance(context).isShare) {
                AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
                return;
            }
            AppGlobals.pendingCallback = callback;
            BrowserUtils.shareCallback = callback;
            // contains, not equals, so any platform string that includes WEIXIN is sent to
            // WechatComponent, which receives the full platform string.
            if (platform.contains("WEIXIN")) {
                WechatComponent wechatComponent = WechatComponent.factory(context,context.getResources().getString(R.string.WX_APP_ID),context.getResources().getString(R.string.WX_AppSecret));
                wechatComponent.shareMusic(platform,title,subtitle,link,musicurl,imageurl);
            }
            switch (platform){
                case "QQ":
                    break;
                case "QZONE":
                    break;
                case "SINA":
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享视频
     * @param platform 分享平台
     * @param title 分享标题
     * @param subtitle 分享子标题
     * @param link 分享链接
     * @param videourl 分享的视频地址
     * @param callback 分享回调
     */
    @JavascriptInterface
    public void shareVideo(String platform, String title, String subtitle, String link, String videourl, String callback){
        if(!TextUtils.isEmpty(platform)){
            if(!AppConfig.getInstance(context).isShare) {
                AppUtils.showToast(context,context.getResources().getString(R.string.share_tip));
                return;
            }
            // The callback is stored in the same two places as in shareMusic and routed by the
            // same WEIXIN substring test. Only the video URL is passed, with no image URL.
            AppGlobals.pendingCallback = callback;
            BrowserUtils.shareCallback = callback;
            if (platform.contains("WEIXIN")) {
                WechatComponent wechatComponent = WechatComponent.factory(context,context.getResources().getString(R.string.WX_APP_ID),context.getResources().getString(R.string.WX_AppSecret));
                wechatComponent.shareVideo(platform,title,subtitle,link,videourl);
            }
            switch (platform){
                case "QQ":
                    break;
                case "QZONE":
                    break;
                case "SINA":
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * JS调用支付方法
     *
     * @param orderData 后台返回的订单数据
     * @param type      支付类型
     * @param callbackMethod 支付完成后的回调
     */
    @JavascriptInterface
    public void pay(String orderData, String type, String callbackMethod) {
        // Checks run in this order: empty order data, empty type, then an exact match on "WEIXIN"
        // or "ALIPAY". A lowercase "weixin" therefore falls through to the unrecognised-type
        // toast.
        try {
            if (TextUtils.isEmpty(orderData)) {
                AppUtils.showToast(context, "订单数据不能为空!");
            }
            else if (TextUtils.isEmpty(type)) {
                AppUtils.showToast(context, "请输入支付类型!");
            }
            else if ("WEIXIN".equals(type) || "ALIPAY".equals(type)) {
                PayModel payModel = new PayModel(type, orderData, callbackMethod);
                if (payModel.getPaytype().equals("") || payModel.getPaytype() == null) {
                    AppUtils.showToast(context,"支付类型不能为空！");
                    return;
                }
                // A callback name is required; without one, the call stops before any payment UI
                // starts.
                if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                    AppUtils.showToast(context,"支付完成之后回调方法不能为空！");
                    return;
                }
                // The payment is handed on with the view and the model, and the model carries the
                // callback name for reporting the outcome.
                BrowserUtils.pay(context, webview, payModel);
            } else {
                AppUtils.showToast(context, "未识别的支付类型!");
            }
        } catch (Exception e) {
            // Catches anything thrown while building the model or starting the payment, and shows
            // the data-format toast instead of letting it reach the bridge.
            e.printStackTrace();
            AppUtils.showToast(context,"支付数据格式错误！");
        }
    }

    /**
     * JS调用原生登陆功能。
     *
     * @param login 登录数据的json串（platform、forwardurl、callbackMethod）
     */
    @JavascriptInterface
    public void login(String login) {
        try {
            // As in share, malformed JSON and a null parse result both end in the catch below as a
            // format-error toast.
            final LoginItem loginItem = gson.fromJson(login, LoginItem.class);
            if (loginItem.platform == null || loginItem.platform.equals("")) {
                AppUtils.showToast(context,"登录平台不能为空！");
                return;
            }
            // At least one of forwardurl and callbackMethod must be set, and either one alone is
            // enough. The login then runs on the main handler with the view, so the result can be
            // applied to this page.
            if (!TextUtils.isEmpty(loginItem.forwardurl) || !TextUtils.isEmpty(loginItem.callbackMethod)) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        BrowserUtils.login(context, webview, loginItem);
                    }
                });
            } else {
                AppUtils.showToast(context,"登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context,"登录数据格式错误！");
        }
    }

    /**
     * JS调用扫一扫方法。
     */
    @JavascriptInterface
    public void qrcoder(String callback, String success) {
        if(!AppConfig.getInstance(context).isQrcode){
            AppUtils.showToast(context,"您没有开通扫一扫功能哦!");
            return;
        }
        // scanMode is reset to 0 on every call. An empty callback leaves the scanCallback stored
        // by an earlier scan in place, so that older callback would receive this scan's result.
        AppGlobals.scanMode = 0;
        if(!TextUtils.isEmpty(callback)){
            AppGlobals.scanCallback = callback;
        }
        // success is both stored on AppConfig and passed to BrowserUtils.scanQrCode, so the code
        // that handles the scan result can read it from the config.
        AppConfig.getInstance(context).qrcodeSuccess = success;
        BrowserUtils.scanQrCode(context,success);
    }

    /**
     * 带回调的扫一扫方法
     * @param callback 回调函数名称
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String callback){
        // Sets up the same state as qrcoder, but skips the isQrcode check and passes no success
        // value to the scanner.
        AppGlobals.scanMode = 0;
        if(!TextUtils.isEmpty(callback)){
            AppGlobals.scanCallback = callback;
        }
        AppConfig.getInstance(context).qrcodeSuccess = "0"; // "0": 扫描结果回调 JS(MainActivity 请求码 1000)
        BrowserUtils.scanQrCode(context,null);
    }


    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void cleanCache() {
        BrowserUtils.cleanCache(context, webview);
    }

    /**
     * 获取app内部build版本号。
     *
     * @return
     */
    @JavascriptInterface
    public String getBuild() {
        // Returns its value straight to the JavaScript caller instead of through a callback. The
        // value comes from a string resource, not from the package manager.
        return context.getResources().getString(R.string.inside_version_code);
    }

    /**
     * 控制屏幕旋转。
     */
    @JavascriptInterface
    public void setScreenOrientation(String type) {
        // After the switch check, an empty type is ignored and any other value goes unchanged to
        // onCreenOrientation, which interprets it.
        if(!AppConfig.getInstance(context).isJsScreen){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        if (!TextUtils.isEmpty(type)) {
            if (jsCallback != null) {
                jsCallback.onCreenOrientation(type);
            }
        }
    }

    /**
     * 唤醒其他浏览器窗口
     */
    @JavascriptInterface
    public void awakeOtherWebview(String tableName){
        if(!AppConfig.getInstance(context).isBrowser){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.onAwakeOtherBrowser(tableName);
        }
    }

    /**
     * 隐藏，控制导航栏显示
     */
    @JavascriptInterface
    public void controllNavigateLayout(String type,String callback) {
        // Needs both isNav and isJsNavigator; if either is off, the call shows the toast and
        // stops.
        if(!AppConfig.getInstance(context).isNav || !AppConfig.getInstance(context).isJsNavigator){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlNavigatorLayout(type,callback);
        }
    }

    /**
     * 隐藏，控制tab按钮显示
     */
    @JavascriptInterface
    public void controlBottomTabLayout(String fiveOrFour,String callback) {
        // Needs both isBottomMenu and isJsBottomTab. The fixed true argument and the raw
        // fiveOrFour string go to the callback unchanged.
        if(!AppConfig.getInstance(context).isBottomMenu || !AppConfig.getInstance(context).isJsBottomTab){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlBottomTabLayout(true, fiveOrFour,callback);
        }
    }

    /**
     * 隐藏，控制左侧菜单按钮
     */
    @JavascriptInterface
    public void controlLeftMenuLayout(String type) {
        // Needs both isLeftMenu and isJsLeftMenu before delegating the raw type string.
        if(!AppConfig.getInstance(context).isLeftMenu || !AppConfig.getInstance(context).isJsLeftMenu){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlLeftMenuLayout(type);
        }
    }

    /**
     * 复制当前连接到系统剪切板
     */
    @JavascriptInterface
    public void copyUrlToClipboard() {
        // The URL is read inside webview.post, so getUrl runs on the view's thread and not on the
        // JavaScript thread. The success toast below is requested without waiting for the posted
        // copy to run.
        if (AppUtils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((X5Browser) webview).getUrl());
                }
            });
        }
        AppUtils.showToast(context, "复制成功!");
    }

    /**
     * 复制任意内容到系统剪切板
     */
    @JavascriptInterface
    public void copyText(String text) {
        // Copies straight from the JavaScript thread, with no feature switch and no callback.
        AppUtils.copyToClipboard(context, text);
    }

    /**
     * 获取设备标识
     */
    @JavascriptInterface
    public void getDeviceIdentifier(String callback) {
        if(!AppConfig.getInstance(context).isImei){
            AppUtils.showToast(context,"您没有开通此功能哦");
            return;
        }
        // The callback name is saved on AppConfig before any permission step, so it is still
        // available after the permission flow leaves this method.
        AppConfig.getInstance(context).setCurrentPage(callback);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The stored flag marks that the permission has been requested before. If it was
            // requested before and the rationale is no longer to be shown, the system will not
            // prompt again, so the user gets a dialog that leads to this app's settings page,
            // opened with request code 1400.
            String isFirstPermission = (String) SpUtils.get(context, "permisson_phone_state", "");
            if (!TextUtils.isEmpty(isFirstPermission) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                MainHandler.getMainHandler().post(new Runnable() { // 对话框要在主线程创建, 网页调用时在JS线程
                    @Override
                    public void run() {
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启电话权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                ((MainActivity) context).startActivityForResult(intent, 1400);
                            }
                        })
                        .create()
                        .show();
                    }
                });
            } else {
                // First request: the flag is recorded so that a later denial can be told apart
                // from never having asked. The runtime request then uses request code 140.
                if (TextUtils.isEmpty(isFirstPermission)) {
                    SpUtils.put(context, "permisson_phone_state", "1");
                }
                ActivityCompat.requestPermissions((MainActivity) context
                        , new String[]{Manifest.permission.READ_PHONE_STATE}
                        , 140);
            }
        } else {
            // With the permission already granted, the device id is sent to the page at once, with
            // no dialog.
            String script = JavaScriptUtils.geneciCallbackFunction(callback, AppUtils.getDeviceId(context));
            JavaScriptUtils.postJsInWebView(context, webview, script);
        }
    }

    /**
     * 注册推送标签
     * @param tag
     * @param callback
     */
    @JavascriptInterface
    public void registerPushTag(String tag,String callback){
        // Tag push needs both isTagPush and isPushMessage.
        if(!AppConfig.getInstance(context).isTagPush || !AppConfig.getInstance(context).isPushMessage){
            AppUtils.showToast(context,"您没有开通此功能！");
            return;
        }
        // The call stops quietly only when both tag and callback are empty. If just one is
        // missing, execution continues to the checks below, which show a toast.
        if(TextUtils.isEmpty(tag)&&TextUtils.isEmpty(callback)){
            return;
        }
        // A null tag becomes "" and is split on commas. For example, "a,b" gives two tags, and
        // "a,b," also gives two, because String.split drops trailing empty strings.
        String tags = tag == null ? "" : tag;
        String[] split = tags.split(",");
        if(split.length<0) return;
        try {
            ArrayList<String> list = new ArrayList<>();
            for (String s : split) {
                list.add(s);
            }
            TagPushModel tagPushModel = new TagPushModel(list,callback);
            if(tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0){
                AppUtils.showToast(context,"至少添加一个Tag");
                return;
            }
            if(TextUtils.isEmpty(tagPushModel.getCallbackMethod())){
                AppUtils.showToast(context,"请添加回调方法");
                return;
            }
            // The view is passed along with the model so that the outcome can be reported through
            // the callback the model carries.
            BrowserUtils.setPushTag(context,webview,tagPushModel);
        }catch (Exception e){
            AppUtils.showToast(context,"数据格式错误");
        }
    }

    /**
     * 获取定位
     *
     * @param timeout 超时时间，小于0时取消定位
     * @param callback   回调函数
     */
    @JavascriptInterface
    public void getLocation(int timeout, String callback) {
        // Unlike most gated methods, a disabled switch ends this call silently, with no toast.
        if(!AppConfig.getInstance(context).isLocation){
            return;
        }
        EventBusMessage message = null;
        // A timeout of zero or more starts a location request that carries the timeout; any
        // negative value sends a cancel instead. Either way, the callback name rides on the
        // message object for the subscriber to reply to.
        if (timeout >= 0) {
            message = EventBusMessage.Factory.factory("get_location", timeout);
        } else if (timeout < 0) {
            message = EventBusMessage.Factory.factory("get_location_cancel");
        }
        if (message != null) {
            message.setObject(callback);
            EventBus.getDefault().post(message);
        }
    }

    /**
     * 抓取网页中图片连接
     *
     * @param url 图片链接
     */
    @JavascriptInterface
    public void readImageUrl(String url) {
        // Each call appends one URL to the page image list kept on AppConfig; duplicates are not
        // filtered here.
        AppConfig.getInstance(context).getPageImageUrls().add(url);
    }

    /**
     * 点击网页中的图片时取出图片地址
     */
    @JavascriptInterface
    public void openImage(String img) {
        // The img argument is not used. The URL comes from the view's hit test result, which is
        // read on the main handler, and an image is reported only when the hit type is IMAGE_TYPE,
        // so clicks on anything else produce no call.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String imgUrl = null;
                if (AppUtils.isLocalWebview(context)) {
                    if (((LocalBrowser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        imgUrl = ((LocalBrowser) webview).getHitTestResult().getExtra();
                    } else {
                        imgUrl = null;
                    }
                } else {
                    if (((X5Browser) webview).getHitTestResult().getType() == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) {
                        imgUrl = ((X5Browser) webview).getHitTestResult().getExtra();
                    } else {
                        imgUrl = null;
                    }
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    jsCallback.onImageClick(imgUrl);
                }
            }
        });
    }

    /**
     * 自定义修改导航栏左侧按钮
     *
     * @param text     标题
     * @param imageUrl 图片
     * @param callback 回调
     */
    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String text, String imageUrl, String callback) {
        // Gated only on isNav; when it is off, the call is ignored without a toast. The
        // right-button method below behaves the same way.
        if(AppConfig.getInstance(context).isNav) {
            jsCallback.controlNavLeftMenu(text, imageUrl, callback);
        }
    }

    /**
     * 自定义修改导航栏右侧按钮
     *
     * @param text     标题
     * @param imageUrl 图片
     * @param callback 回调
     */
    @JavascriptInterface
    public void ctrlNavRightBtnFun(String text, String imageUrl, String callback) {
        if(AppConfig.getInstance(context).isNav) {
            jsCallback.controlNavRightMenu(text, imageUrl, callback);
        }
    }

    /**
     * 指纹面容识别
     *
     */
    @JavascriptInterface
    public void fingerprint(String callback){
        if(!AppConfig.getInstance(context).isFinger){
            AppUtils.showToast(context,"您没开启此功能");
            return;
        }
        // The fingerprint prompt and its reply are left to the activity side; this method only
        // checks the switch and forwards the callback name.
        jsCallback.onFingerprint(callback);
    }

    /**
     * 检测是否支持指纹识别
     * @param callback
     */
    @JavascriptInterface
    public void checkFingerprint(String callback){
        if(!AppConfig.getInstance(context).isFinger){
            AppUtils.showToast(context,"您没开启此功能");
            return;
        }
        String text = "0";
        // Probes the hardware through a FingerprintIdentify built with a null listener. The page
        // receives "1" when identification is available and "0" otherwise.
        FingerprintIdentify identify = new FingerprintIdentify(context, null);
        if(identify.isAvailable()){
            text = "1";
        }else{
            text  = "0";
        }
        String script = JavaScriptUtils.geneciCallbackFunction(callback,text);
        JavaScriptUtils.postJsInWebView(context,webview,script);
    }

    /**
     * 检测app是否安装，返回json格式
     *
     * @param callback   回调函数
     * @param netPackage 需要判断的app包名
     *                   <p>
     *                   return:{
     *                   code : 0/1 0:未安装，1:已安装
     *                   app: 判断的包名
     *                   }
     */
    @JavascriptInterface
    public void checkAppInstalled(String callback, String netPackage) {
        // No feature switch and no callback check here. An empty package name produces no reply at
        // all.
        String code = "0";
        if (!TextUtils.isEmpty(netPackage)) {
            boolean result = AppUtils.isAppInstalled(context, netPackage);
            if (result) {
                code = "1";
            } else {
                code = "0";
            }
            // The reply is built by string concatenation. For example, an installed
            // com.example.app gives {code:1,app:com.example.app} as the callback argument.
            String json = "{" + "code:" + code + "," + "app:" + netPackage + "}";
            String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
            JavaScriptUtils.postJsInWebView(context, webview, script);
        }
    }

    /**
     * 打开任意app
     *
     * @param netPackage 需要打开的app包名
     * @param callback   判定callback
     *                   <p>
     *                   return:{
     *                   code : 0/1 0:未安装，1:已安装
     *                   app: 判断的包名
     *                   }
     */
    @JavascriptInterface
    public void openApp(String netPackage, String callback) {
        // Both the disabled switch and an empty package end the call silently.
        if(!AppConfig.getInstance(context).isCheckAppInstall){
            return;
        }
        if (TextUtils.isEmpty(netPackage)) {
            return;
        }
        if(AppUtils.isAppInstalled(context,netPackage)) {
            // Asking to open this app itself is refused silently, before any launch or reply.
            if (context.getPackageName().equals(netPackage)) {
                return;
            }
            String code = "0";
            if (AppUtils.isAppInstalled(context, netPackage)) {
                AppUtils.launchApp(context, netPackage);
                code = "1";
            } else {
                code = "0";
            }
            String json = "{" + "code:" + code + "," + "app:" + netPackage + "}";
            String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
            JavaScriptUtils.postJsInWebView(context, webview, script);
        }
    }

    /**
     * 获取wifi名称
     *
     * @param callback 回调
     */
    @JavascriptInterface
    public void getWifiSSID(String callback) {
        if(!AppConfig.getInstance(context).isSsid){
            AppUtils.showToast(context,"请开启获取wifi名称权限");
            return;
        }
        String ssidJson = "";
        ssidJson = AppUtils.getWifiSsid(context);
        if (!TextUtils.isEmpty(ssidJson)) {

        }
        // The script is built by hand and posted directly to the concrete view rather than through
        // JavaScriptUtils. ssidJson is inserted bare between the parentheses, so an empty value
        // produces callback().
        String script = "javascript:" + callback + "(" + ssidJson + ");";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }


    /**
     * 设置屏幕亮度
     *
     * @param light 亮度值
     * @param isSys 1 设置系统亮度，其他 app亮度
     */
    @JavascriptInterface
    public void setBrightness(final String light, String isSys) {
        if(!AppConfig.getInstance(context).isBrightness) return;
        if (TextUtils.isEmpty(light) || TextUtils.isEmpty(isSys)) {
            return;
        }
        // Only the exact string "1" selects system brightness. Any other value sets this app's
        // window brightness on the main handler.
        if (isSys.equals("1")) {
            setSystemBrightness(light);
        } else {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setScreenBrightness(context, light);
                }
            });
        }
    }

    /**
     * 设置导航栏颜色
     *
     * @param colorstring
     * @param callback
     */
    @JavascriptInterface
    public void navbarColor(String colorstring, String callback) {
        // Accepts only strings that start with # and are at most 7 characters long. "#FF0000"
        // passes, while "#80FF0000" is rejected. Shorter forms such as "#F00" also pass here and
        // are left for onSetStateBarColor to handle.
        if (TextUtils.isEmpty(colorstring)) {
            return;
        }
        if (!colorstring.startsWith("#")) {
            return;
        }
        if (colorstring.length() > 7) {
            return;
        }

        jsCallback.onSetStateBarColor(colorstring, callback);
    }

    /**
     * 设置tabbar颜色
     *
     * @param colorstring
     * @param callback
     */
    @JavascriptInterface
    public void tabbarColor(String colorstring, String callback) {
        // The same # prefix and 7-character limit as navbarColor, applied before the tab bar
        // callback.
        if (TextUtils.isEmpty(colorstring)) {
            return;
        }
        if (!colorstring.startsWith("#")) {
            return;
        }
        if (colorstring.length() > 7) {
            return;
        }

        jsCallback.onTabBarColor(colorstring, callback);
    }

    /**
     * 隐藏全面屏状态栏
     *
     * @param isHide
     */
    @JavascriptInterface
    public void hideStateBar(String isHide, String flag) {
        // A flag of "1" also stores the value in AppGlobals.stateBarHide; any other flag only
        // applies the change now. A null flag throws NullPointerException at equals, before the
        // callback runs.
        if (flag.equals("1")) {
            AppGlobals.stateBarHide = isHide;
        }
        jsCallback.onHideState(isHide);
    }

    /**
     * 获取系统剪切板文本
     *
     * @param callback
     */
    @JavascriptInterface
    public void getClipboardText(String callback) {
        // No feature switch. If the clipboard service or the primary clip is null, the page gets
        // no call.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        StringBuilder builder = new StringBuilder();
        if (clipboard != null) {
            ClipData primaryClip = clipboard.getPrimaryClip();

            if (primaryClip != null) {
                // Each clip item becomes one single-quoted JavaScript string, and the items are
                // joined by commas, so the callback receives one argument per item. For example,
                // items a'b and c give callback('a\'b','c'). A clip with no items gives
                // callback().
                for (int i = 0; i < primaryClip.getItemCount(); i++) {
                    ClipData.Item itemAt = primaryClip.getItemAt(i);
                    builder.append("'");
                    // Backslashes are escaped first so that the backslashes added for quotes and
                    // newlines are not doubled. Quotes are escaped because each value sits inside
                    // single quotes in the generated script.
                    builder.append(itemAt.coerceToText(context).toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n"));
                    builder.append("'");

                    if (i < primaryClip.getItemCount() - 1) {
                        builder.append(",");
                    }
                }

                String script = "javascript:" + callback + "(" + builder.toString() + ")";
                if (AppUtils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).postJs(script);
                } else {
                    ((X5Browser) webview).postJs(script);
                }
            }
        }

    }

    /**
     * 获取缓存大小
     */
    @JavascriptInterface
    public void getCacheSize(String callback) {
        // Only the app's cache directory is measured. Formatter turns the byte count into a
        // human-readable size string, which is passed quoted.
        long size = AppUtils.getFolderSize(context.getCacheDir());
        String sizeString = Formatter.formatFileSize(context, size);
        String script = "javascript:" + callback + "('" + sizeString + "')";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }

    /**
     * 获取系统音量
     */
    @JavascriptInterface
    public void getVolume(String callback) {
        // Whatever string AppUtils returns is wrapped in single quotes, so the page receives it as
        // a string.
        String volume = AppUtils.getSystemVolume(context);
        String script = "javascript:" + callback + "('" + volume + "')";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }

    /**
     * 设置系统音量
     *
     * @param volume
     */
    @JavascriptInterface
    public void setVolume(String volume) {
        if (TextUtils.isEmpty(volume)) {
            return;
        }
        // volume is a fraction of the stream maximum; the index sent is num times the maximum,
        // truncated to an int. For example, 0.5 with a maximum of 7 gives index 3. Negative or
        // unparsable input is ignored. FLAG_SHOW_UI also shows the system volume panel.
        float num = 0.0f;
        try {
            num = Float.parseFloat(volume);
            if (num < 0) {
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (num * maxVolume), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取媒体音量
     */
    @JavascriptInterface
    public void getMusicVolume(String callback) {
        int volume = AppUtils.getMusicVolume(context);
        // The integer is turned into a string by concatenation and passed as the callback
        // argument.
        String script = JavaScriptUtils.geneciCallbackFunction(callback,"" + volume);
        JavaScriptUtils.postJsInWebView(context,webview,script);
    }

    /**
     * 设置媒体音量
     *
     * @param volume
     */
    @JavascriptInterface
    public void setMusicVolume(String volume) {
        if (TextUtils.isEmpty(volume)) {
            return;
        }
        // Parses and scales exactly as setVolume does, but on STREAM_MUSIC, so 1 means that
        // stream's maximum and 0 means silent.
        float num = 0.0f;
        try {
            num = Float.parseFloat(volume);
            if (num < 0) {
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (num * maxVolume), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 播放消息铃声
     */
    @JavascriptInterface
    public void msgRing(){
        // Plays the device's default notification sound once, using the application context so it
        // does not depend on the activity's lifetime.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        //播放
        ringtone.play();
    }

    /**
     * 检测百度地图
     */
    @JavascriptInterface
    public void checkBDMap(String callback) {
        // No feature switch, but a callback is required. The reply is {code:1,mapType:BDMap} when
        // the package is found and code 0 otherwise; the other check methods follow the same
        // pattern with their own package and mapType.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:BDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 打开百度地图
     */
    @JavascriptInterface
    public void openBDMap(String callback) {
        if(!AppConfig.getInstance(context).isLocation){
            AppUtils.showToast(context,"请开启GPS功能!");
            return;
        }
        String code = "0";
        // Success depends on whether startActivity throws, not on a package check. With no handler
        // for the scheme, the exception is caught, code stays 0, and the page still gets a reply.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            code = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = "{" + "code:" + code + "," + "mapType:BDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 百度地图导航
     *
     * @param fLat     出发点lat
     * @param fLng     出发点lng
     * @param tatLat   终点lat
     * @param tatLng   终点lng
     * @param callback
     */
    @JavascriptInterface
    public void navBDMap(String fLat, String fLng, String tatLat, String tatLng, String callback) {
        // The check passes when either jsCallNativeNav or isLocation is on; the stop needs both to
        // be off.
        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        // All four coordinates are required. Missing ones end the call without a reply.
        if (TextUtils.isEmpty(fLat) || TextUtils.isEmpty(fLng) || TextUtils.isEmpty(tatLat) || TextUtils.isEmpty(tatLng)) {
            return;
        }

        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
            // origin 起点，destination 终点，mode 出行方式，coord_type 坐标类型
            String url = "baidumap://map/direction?origin=latlng:" + fLat + "," + fLng + "|name=出发地&destination=latlng:" + tatLat + "," + tatLng + "|name=目的地&mode=driving&coord_type=gcj02";
            // Navigation starts by making the page itself load the scheme URL rather than by an
            // Intent, so it depends on how the view handles that URL. Here code 1 means only that
            // the script was posted.
            String script = "javascript:location.href='" + url + "'";
            if (AppUtils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(script);
            } else {
                ((X5Browser) webview).postJs(script);
            }
            code = "1";
        } else {
            code = "0";
        }
        // The result reply is posted after the navigation script, so the page sees the location
        // change request first.
        String json = "{" + "code:" + code + "," + "mapType:BDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 检测高德地图
     */
    @JavascriptInterface
    public void checkGDMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 打开高德地图
     */
    @JavascriptInterface
    public void openGDMap(String callback) {
        if(!AppConfig.getInstance(context).isLocation){
            AppUtils.showToast(context,"请开启GPS功能!");
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            // The URI carries fixed parameters, so the map opens the same view whatever the page
            // asked for. setPackage limits the intent to the package that was just checked.
            Uri uri = Uri.parse("androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 高德地图导航
     *
     * @param fLat     出发点lat
     * @param fLng     出发点lng
     * @param tatLat   终点lat
     * @param tatLng   终点lng
     * @param callback
     */
    @JavascriptInterface
    public void navGDMap(String fLat, String fLng, String tatLat, String tatLng, String callback) {
        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(fLat) || TextUtils.isEmpty(fLng) || TextUtils.isEmpty(tatLat) || TextUtils.isEmpty(tatLng)) {
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            // Start and end coordinates are inserted into the route-plan URI as given. The intent
            // is limited to the checked package, so no chooser appears.
            String uri = "amapuri://route/plan/?sid=BGVIS1&slat=" + fLat + "&slon=" + fLng + "&sname=起点&did=BGVIS2&dlat=" + tatLat + "&dlon=" + tatLng + "&dname=终点&dev=0&t=0";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GDMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 检测谷歌地图
     */
    @JavascriptInterface
    public void checkGGMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GGMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 打开谷歌地图
     */
    @JavascriptInterface
    public void openGGMap(String callback) {
        if (!AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            // Has no data URI and is limited to the checked package, so it simply brings that app
            // up.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GGMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 谷歌地图导航
     *
     * @param fLat     出发点lat
     * @param fLng     出发点lng
     * @param tatLat   终点lat
     * @param tatLng   终点lng
     * @param callback
     */
    @JavascriptInterface
    public void navGGMap(String fLat, String fLng, String tatLat, String tatLng, String callback) {
        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(fLat) || TextUtils.isEmpty(fLng) || TextUtils.isEmpty(tatLat) || TextUtils.isEmpty(tatLng)) {
            return;
        }

        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            // The route is an http maps URL, but setPackage keeps the intent inside the checked
            // app. Walking mode is fixed in the URL.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?" + "saddr=" + fLat + "," + fLng + "&daddr=" + tatLat + "," + tatLng + "&mode=walking&sensor=false");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:GGMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 检测腾讯地图
     */
    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.tencent.map")) {
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:TXMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 打开腾讯地图
     */
    @JavascriptInterface
    public void openTXMap(String callback) {
        if (!AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }

        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.tencent.map")) {
            // This intent is not limited by setPackage; the scheme URI alone decides which app
            // receives it, after the installed-package check.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qqmap://map/"));
            context.startActivity(intent);
            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:TXMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 腾讯地图导航
     *
     * @param fLat     出发点lat
     * @param fLng     出发点lng
     * @param tatLat   终点lat
     * @param tatLng   终点lng
     * @param callback
     */
    @JavascriptInterface
    public void navTXMap(String fLat, String fLng, String tatLat, String tatLng, String callback) {
        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(fLat) || TextUtils.isEmpty(fLng) || TextUtils.isEmpty(tatLat) || TextUtils.isEmpty(tatLng)) {
            return;
        }

        String code = "0";
        if (AppUtils.isAppInstalled(context, "com.tencent.map")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Driving mode and a fixed policy are written into the URI, with start and end
            // coordinates inserted as given.
            String url = "qqmap://map/routeplan?type=drive&from=" + "起点" + "&fromcoord=" + fLat + "," + fLng + "&to=终点&tocoord=" + tatLat + "," + tatLng + "&policy=0&referer=myapp";
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

            code = "1";
        } else {
            code = "0";
        }
        String json = "{" + "code:" + code + "," + "mapType:TXMap}";
        String script = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 规范化地图接口：检测地图
     */
    @JavascriptInterface
    public void checkMap(String callback,String mapName){
        // Dispatches by exact, case-sensitive name to one of the four per-map methods. An unknown
        // name does nothing, and the page gets no callback.
        if(TextUtils.isEmpty(mapName)){
            AppUtils.showToast(context,"请输入地图类型");
            return;
        }
        switch (mapName){
            case "BDMap":
                checkBDMap(callback);
                break;
            case "GDMap":
                checkGDMap(callback);
                break;
            case "GGMap":
                checkGGMap(callback);
                break;
            case "TXMap":
                checkTXMap(callback);
                break;
            default:
                break;
        }
    }
    /**
     * 规范化地图接口：打开地图
     */
    @JavascriptInterface
    public void openMap(String callback,String mapName){
        if(TextUtils.isEmpty(mapName)){
            AppUtils.showToast(context,"请输入地图类型");
            return;
        }
        // Uses the same four names and case-sensitive matching as checkMap, so each open method
        // applies its own isLocation gate.
        switch (mapName){
            case "BDMap":
                openBDMap(callback);
                break;
            case "GDMap":
                openGDMap(callback);
                break;
            case "GGMap":
                openGGMap(callback);
                break;
            case "TXMap":
                openTXMap(callback);
                break;
            default:
                break;
        }
    }
    /**
     * 规范化地图接口：地图导航
     */
    @JavascriptInterface
    public void navMap(String fLat, String fLng, String tatLat, String tatLng, String callback,String mapName){
        if(TextUtils.isEmpty(mapName)){
            AppUtils.showToast(context,"请输入地图类型");
            return;
        }
        // Uses the same name dispatch. The four coordinates and the callback pass through
        // unchanged, and each nav method does its own checks.
        switch (mapName){
            case "BDMap":
                navBDMap(fLat,fLng,tatLat,tatLng,callback);
                break;
            case "GDMap":
                navGDMap(fLat,fLng,tatLat,tatLng,callback);
                break;
            case "GGMap":
                navGGMap(fLat,fLng,tatLat,tatLng,callback);
                break;
            case "TXMap":
                navTXMap(fLat,fLng,tatLat,tatLng,callback);
                break;
            default:
                break;
        }
    }

    /**
     * 检测微信
     */
    @JavascriptInterface
    public void checkWX(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // Replies with a bare 1 or 0, not the {code:...} object used by the map checks.
        String script = "javascript:" + callback + "(" + (AppUtils.isAppInstalled(context, "com.tencent.mm") ? 1 : 0) + ");";

        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }

    /**
     * 检测支付宝
     */
    @JavascriptInterface
    public void checkZFB(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // Replies in the same bare 1 or 0 form as checkWX, for a different package.
        String script = "javascript:" + callback + "(" + (AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0) + ");";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }

    /**
     * 下拉刷新js控制
     */
    @JavascriptInterface
    public void downRefresh(String type, String callback) {
        if(!AppConfig.getInstance(context).jsControlRefresh){
            AppUtils.showToast(context,"您没有开启此功能");
            return;
        }
        // An empty type is ignored; otherwise the type and callback go to onJsRefreshEnable.
        if (!TextUtils.isEmpty(type)) {
            jsCallback.onJsRefreshEnable(type, callback);
        }
    }

    /**
     * 检测当前网络状态
     *
     * @param callback
     */
    @JavascriptInterface
    public void netWorkState(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // The state value from AppUtils is inserted unquoted, so the page receives it as a
        // JavaScript expression.
        String script = "javascript:" + callback + "(" + AppUtils.getNetworkState(context) + ")";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(script);
        } else {
            ((X5Browser) webview).postJs(script);
        }
    }

    /**
     * 使用指定浏览器打开链接
     *
     * @param pgkName  包名
     * @param url      跳转地址
     * @param callback 回调函数，0 成功，1 未安装，2 打开失败
     */
    @JavascriptInterface
    public void openBrowser2(String pgkName, String url, String callback) {
        // An empty package or URL ends the call before any reply, so the page's callback is not
        // invoked.
        if (TextUtils.isEmpty(pgkName))
            return;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Result codes: 0 means launched, 1 means not installed, 2 means any exception. For
        // example, a package with no launcher activity makes getLaunchIntentForPackage return
        // null, and the chained call throws, which gives 2.
        String result = "0";
        try {
            if (AppUtils.isAppInstalled(context, pgkName)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                PackageManager pm = context.getPackageManager();
                // The target class is the package's launcher activity, so the URL is sent to that
                // activity explicitly instead of going through intent resolution.
                String className = pm.getLaunchIntentForPackage(pgkName).resolveActivity(pm).getClassName();
                Logger.logDebug(className);
                intent.setClassName(pgkName, className);
                context.startActivity(intent);
                result = "0";
            } else {
                result = "1";
                AppUtils.showToast(context, "未安装指定浏览器");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "2";
        }
        String script = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    @JavascriptInterface
    public void openBrowser(String callback, String type, String url) {
        // A null type makes the string switch throw NullPointerException, and an unknown type does
        // nothing. "SYS" lets the system pick a handler for the URL and reports 0, or 2 if
        // startActivity throws.
        switch (type) {
            case "UC":
                openBrowser2("com.UCMobile", url, callback);
                break;
            case "QQ":
                openBrowser2("com.tencent.mtt", url, callback);
                break;
            case "Google":
                openBrowser2("com.android.chrome", url, callback);
                break;
            case "SYS":
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    String script = JavaScriptUtils.geneciCallbackFunction(callback, "0");
                    JavaScriptUtils.postJsInWebView(context, webview, script);
                } catch (Exception e) {
                    e.printStackTrace();
                    String script = JavaScriptUtils.geneciCallbackFunction(callback, "2");
                    JavaScriptUtils.postJsInWebView(context, webview, script);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开视频
     *
     * @param videoUrl 视频地址
     * @param title   视频标题
     */
    @JavascriptInterface
    public void openVideo(final String videoUrl, final String title) {
        if(!AppConfig.getInstance(context).interceptVideo){
            return;
        }
        try {
            // A non-empty AppGlobals.pendingShareImage blocks a new video. It is set to the URL
            // just before the player starts, so later calls are ignored until other code clears
            // it.
            if (TextUtils.isEmpty(AppGlobals.pendingShareImage)) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The player activity is addressed by a class-name string and started for
                        // a result with request code 2000.
                        intent.setClassName(context, "com.galdaria.video.VideoActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", videoUrl);
                        bundle.putString("title", title);
                        // An empty title falls back to the page title stored earlier by
                        // getDescription.
                        if(TextUtils.isEmpty(title)){
                            bundle.putString("title",AppConfig.getInstance(context).getPageTitle());
                        }

                        intent.putExtras(bundle);
                        AppGlobals.pendingShareImage = videoUrl;
                        context.startActivityForResult(intent, 2000);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void setJsClose() {
        // Removes the saved orientation preference, finishes the activities AppManager tracks, and
        // then ends the process. Nothing after System.exit runs.
        SpUtils.remove(context, "js_orientation");
        AppManager.getInstance().finishAll();
        System.exit(0);
    }

    /**
     * 获取手机号等信息
     */
    @JavascriptInterface
    public void setJsPhoneInfo(String callback) {
        if(!AppConfig.getInstance(context).isReadPhone){
            AppUtils.showToast(context,"您没有开启此功能");
            return;
        }
        // Without the permission, the callback is stored and the request goes through
        // PermissionHelper with the activity as listener, so this call returns without replying.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppGlobals.pendingCallback = callback; // 授权后 MainActivity.onGranted(10131) 回调
            PermissionHelper helper = new PermissionHelper();
            helper.requestPermissions(context,new String[]{Manifest.permission.READ_PHONE_STATE},(PermissionListener)context,10131);
            return;
        }

        PhoneInfoModel phoneInfoModel = AppUtils.getPhoneInfo(context);
        // A null result from AppUtils.getPhoneInfo means no reply. Otherwise the model is
        // serialized to JSON by Gson and passed as the callback argument.
        if (phoneInfoModel != null) {
            String script = JavaScriptUtils.geneciCallbackFunction(callback, gson.toJson(phoneInfoModel));
            JavaScriptUtils.postJsInWebView(context, webview, script);
        }
    }

    /**
     * 获取版本号
     *
     * @param callback
     */
    @JavascriptInterface
    public void getVersionCode(String callback) {
        // The numeric code is turned into a string by concatenation before it is placed in the
        // callback.
        String script = JavaScriptUtils.geneciCallbackFunction(callback, "" + AppUtils.getVersionCode(context));
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 获取版本名
     *
     * @param callback
     */
    @JavascriptInterface
    public void getVersionName(String callback) {
        String script = JavaScriptUtils.geneciCallbackFunction(callback, AppUtils.getVersionName(context));
        JavaScriptUtils.postJsInWebView(context, webview, script);
    }

    /**
     * 设置自定义菜单
     *
     * @param json
     */
    @JavascriptInterface
    public void setBottomMenu(String json){
        if(!AppConfig.getInstance(context).isBottomMenu){
            AppUtils.showToast(context,"请开启菜单栏功能");
            return;
        }
        if(!TextUtils.isEmpty(json)){
            // Malformed JSON throws from Gson to the bridge caller, because this method has no
            // catch. Only items with a non-negative id reach the listener.
            BottomMenuItemModel bottomMenuItemModel = gson.fromJson(json,BottomMenuItemModel.class);
            if(bottomMenuItemModel.getItemId() >= 0){

                bottomMenuListener.changeBottomMenu(bottomMenuItemModel);
            }
        }
    }

    /**
     * 设置标题名称
     *
     * @param titleName
     */
    @JavascriptInterface
    public void setTitleName(String titleName,String callback){
        // Gated only on isNav; when it is off, the title request is ignored silently.
        if(AppConfig.getInstance(context).isNav){
            jsCallback.onJsTitleName(titleName,callback);
        }
    }


    /**
     * 全局设置导航栏透明度
     *
     * @param alpha
     * @param callback
     */
    @JavascriptInterface
    public void setNavBarAlpha(final String alpha,String callback){
        // A navBarAlpha value of "1" in the config turns off page control of the alpha. The input
        // must be numeric, and its converted value must pass isTranslucentAlpha; the converted
        // value, not the string, goes to the callback.
        if(AppConfig.getInstance(context).navBarAlpha.equals("1")){
            return;
        }
        if(AppUtils.isNumber(alpha) && AppUtils.isTranslucentAlpha(AppUtils.toAlphaValue(alpha)) ) {
            jsCallback.onJsNavBarAlpha(AppUtils.toAlphaValue(alpha),callback);
        }
    }

    /**
     * 全局设置tabbar透明度
     *
     * @param alpha
     * @param callback
     */
    @JavascriptInterface
    public void setTabbarAlpha(final String alpha,String callback){
        // The same rules as setNavBarAlpha, driven by the tabbarAlpha config value and the tab bar
        // callback.
        if(AppConfig.getInstance(context).tabbarAlpha.equals("1")){
            return;
        }
        if(AppUtils.isNumber(alpha) && AppUtils.isTranslucentAlpha(AppUtils.toAlphaValue(alpha))) {
            jsCallback.onJsTabbarAlpha(AppUtils.toAlphaValue(alpha),callback);
        }
    }

    /**
     * 获取屏幕亮度
     */
    @JavascriptInterface
    public void getBrightness(String callback){
        if(!AppConfig.getInstance(context).isBrightness) return;
        // The brightness integer from AppUtils is sent to the callback as a string.
        int brightness = AppUtils.getScreenBrightness(context);
        String script = JavaScriptUtils.geneciCallbackFunction(callback,"" + brightness);
        JavaScriptUtils.postJsInWebView(context,webview,script);
    }

    /**
     *
     * 修改系统亮度
     */
    private void setSystemBrightness(final String val) {
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // On API 23 and later, writing system settings requires the WRITE_SETTINGS grant.
                // Without it, the settings screen opens and this value is dropped, so the page has
                // to call again after the user grants access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 大于等于版本23，即6.0
                    if (!Settings.System.canWrite(context)) { // 检查是否已经授予权限
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivityForResult(intent, 0);
                    } else {
                        AppUtils.writeSystemBrightness(context, val);
                    }
                } else {
                    // Below API 23 no runtime grant is checked, and the value is written directly.
                    AppUtils.writeSystemBrightness(context, val);
                }
            }
        });
    }

    /**
     * 获取单个联系人
     *
     * @param callback
     */
    @JavascriptInterface
    public void getSingleContacts(String callback) {
        if(!AppConfig.getInstance(context).isReadContacts){
            AppUtils.showToast(context,"您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callback))
            return;
        // The callback is stored in AppGlobals. The activity, acting as PermissionListener,
        // receives the outcome under request code 10121 and can read it from there.
        AppGlobals.singleContactsCallback = callback;
        PermissionHelper helper = new PermissionHelper();
        helper.requestPermissions(context,new String[]{Manifest.permission.READ_CONTACTS},(PermissionListener)context,10121);
    }

    /**
     * 获取所有联系人
     * @param callback
     */
    @JavascriptInterface
    public void getAllContacts(String callback) {
        if(!AppConfig.getInstance(context).isReadContacts){
            AppUtils.showToast(context,"您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callback))
            return;
        // Uses a separate callback slot and request code 10122, so single and all-contacts
        // requests do not overwrite each other's callback.
        AppGlobals.allContactsCallback = callback;
        PermissionHelper helper = new PermissionHelper();
        helper.requestPermissions(context,new String[]{Manifest.permission.READ_CONTACTS},(PermissionListener)context,10122);
    }

    /**
     * 获取当前网络类型
     * @param callback
     */
    @JavascriptInterface
    public void getNetType(final String callback){
        if(!AppConfig.getInstance(context).isNetMethod) return;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String type = "";
                int netType = NetworkTypeUtil.getNetworkType(context);
                // Maps NetworkTypeUtil codes 0 to 5 to labels. Any other code leaves type empty,
                // so the callback receives an empty string.
                switch (netType){
                    case 0:
                        type = "未连接";
                        break;
                    case 1:
                        type = "wifi";
                        break;
                    case 2:
                        type = "2G";
                        break;
                    case 3:
                        type = "3G";
                        break;
                    case 4:
                        type = "4G";
                        break;
                    case 5:
                        type = "未知网络";
                        break;
                    default:
                        break;
                }
                String script = JavaScriptUtils.geneciCallbackFunction(callback,type);
                JavaScriptUtils.postJsInWebView(context,webview,script);
            }
        });
    }

    /**
     * 打开网络状态监听
     */
    @JavascriptInterface
    public void openNetListen(final String callback){
        if(!AppConfig.getInstance(context).isNetMethod) return;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The callback is stored first. Any receiver already registered is unregistered
                // before a new one replaces it, so repeated calls keep a single registration.
                AppGlobals.netListenCallback = callback;
                if(null != receiver) context.unregisterReceiver(receiver);
                receiver = new NetBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver,filter);
                // The activity, cast to NetChangeListeners, receives the change events.
                receiver.setListener((NetChangeListeners)context);
            }
        });
    }

    /**
     * 关闭网络状态监听
     */
    @JavascriptInterface
    public void closeNetListen(){
        if(!AppConfig.getInstance(context).isNetMethod) return;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Without a registered receiver, this does nothing and leaves the stored callback
                // as it is.
                if(null != receiver){
                    AppGlobals.netListenCallback = "";
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        });
    }

    /**
     * 添加联系人
     * @param name
     * @param phone
     */
    @JavascriptInterface
    public void addContact(String name,String phone){
        if(!AppConfig.getInstance(context).isReadContacts){
            AppUtils.showToast(context,"您没有开启此功能");
            return;
        }

        if(TextUtils.isEmpty(name))
            return;
        if(TextUtils.isEmpty(phone))
            return;
        // Name and phone are stored in AppGlobals for the code that handles the WRITE_CONTACTS
        // result under request code 10125.
        AppGlobals.contactName = name;
        AppGlobals.contactPhone = phone;
        PermissionHelper helper = new PermissionHelper();
        helper.requestPermissions(context,new String[]{Manifest.permission.WRITE_CONTACTS},(PermissionListener)context,10125);
    }

    /**
     * 下载文件
     * @param downloadUrl
     * @param callback
     */
    @JavascriptInterface
    public void downloadFile(String downloadUrl,String callback){
        if(!AppConfig.getInstance(context).jsDownloadFile){
            AppUtils.showToast(context,"没有开启此功能!");
            return;
        }
        if(TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(callback)){
            return;
        }
        // The download itself is done by the EventBus subscriber for "download_file". The map
        // carries the URL, the callback and type "1", which distinguishes it from the path
        // variant's "2".
        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map<String , Object> map = new HashMap<>();
        map.put("data" , downloadUrl);
        map.put("callback" , callback);
        map.put("type" , "1");
        AppGlobals.pendingCallback = callback; // 下载进度回调(js_download)读取此处

        message.setMapData(map);
        EventBus.getDefault().post(message);
    }

    /**
     * 下载文件，修改存储位置
     * @param downloadUrl
     * @param path
     * @param callback
     */
    @JavascriptInterface
    public void downloadFile(String downloadUrl,String path,String callback){
        if(!AppConfig.getInstance(context).jsDownloadFile){
            AppUtils.showToast(context,"没有开启此功能!");
            return;
        }
        if(TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(callback) || TextUtils.isEmpty(path)){
            return;
        }
        // Uses its own event name and adds the caller's storage path under "path"; otherwise the
        // map matches the two-argument downloadFile.
        EventBusMessage message = EventBusMessage.Factory.factory("download_file_path");
        Map<String , Object> map = new HashMap<>();
        map.put("data" , downloadUrl);
        map.put("path" , path);
        map.put("type" , "2");
        map.put("callback" , callback);
        AppGlobals.pendingCallback = callback; // 下载进度回调(js_download)读取此处
        message.setMapData(map);
        EventBus.getDefault().post(message);
    }

    /**
     * 保持屏幕常亮
     *
     * @param isKeep 0 1
     */
    @JavascriptInterface
    public void keepBright(final String isKeep) {
        // Shares the isBrightness switch with the brightness methods; a disabled switch ends the
        // call silently.
        if(!AppConfig.getInstance(context).isBrightness) return;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only "1" and "0" change the window flag; any other value leaves it as it is.
                if (isKeep.equals("1")) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (isKeep.equals("0")) {
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * 打开图片
     * @param images
     * @param titles
     * @param mode 显示模式，0到4，默认1
     */
    @JavascriptInterface
    public void showImages(String[] images,String[] titles,String mode){
        if(images == null || titles == null || images.length == 0 || titles.length == 0){
            return;
        }
        // mode defaults to 1, and an unparsable value or one outside 0 to 4 also falls back to 1.
        // For example, "7" becomes 1 and "3" stays 3.
        int displayMode = 1;
        if(!TextUtils.isEmpty(mode)){
            try {
                displayMode = Integer.parseInt(mode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                displayMode = 1;
            }
            if(displayMode<0 || displayMode>4){
                displayMode = 1;
            }
        }
        EventBusMessage message = EventBusMessage.Factory.factory("showImages");
        message.extraInt = displayMode;

        // Images go in args and titles in the object slot, each as its own list. Their lengths are
        // not matched here.
        message.setArgs(new ArrayList<Object>(Arrays.asList(images)));
        message.setObject(new ArrayList<Object>(Arrays.asList(titles)));
        EventBus.getDefault().post(message);
    }

    /**
     * 控制屏幕截屏
     *
     * @param isKeep 0 1
     */
    @JavascriptInterface
    public void controlScreenshot(final String isKeep) {
        if(AppConfig.getInstance(context).isJsScreenshot) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // "0" clears FLAG_SECURE so that screenshots work again; values other than "1"
                    // and "0" change nothing.
                    if (isKeep.equals("1")) {
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);   //保持屏幕不可截屏
                    } else if (isKeep.equals("0")) {
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }else{
            AppUtils.showToast(context,"您没开启此功能");
        }
    }

    /**
     * js打开检测截屏监听
     */
    @JavascriptInterface
    public void screenshortLinstener(boolean isKeep,String scriptCallback){
        if(AppConfig.getInstance(context).isJsScreenshot) {
            EventBusMessage message = new EventBusMessage();
            message.eventName = "screenshort";
            message.setObject(scriptCallback);
            // The boolean becomes extraInt 1 or 0, and the callback name rides on the object slot
            // for the "screenshort" subscriber.
            if(isKeep){
                message.extraInt = 1;
            }else {
                message.extraInt = 0;
            }
            EventBus.getDefault().post(message);
        }else{
            AppUtils.showToast(context,"您没开启此功能");
        }
    }

    /**
     * 震动
     */
    @JavascriptInterface
    public void vibrator() {
        // No feature switch and no payload; the "vibrator" subscriber decides the vibration.
        EventBusMessage message = new EventBusMessage();
        message.eventName = "vibrator";
        EventBus.getDefault().post(message);
    }

    /**
     * 语音是否允许后台播放
     * @param callback
     */
    @JavascriptInterface
    public void audioBackstage(String callback){
        if(AppConfig.getInstance(context).jsAudioSwitch){
            // An empty value leaves the previously stored mode in place.
            if(!TextUtils.isEmpty(callback)){
                AppGlobals.audioFocusMode = callback; // WebFragment 的 onPause/onResume 读取("1" 允许后台播放)
            }
        }else{
            AppUtils.showToast(context,"您没有开启此功能");
        }
    }

    /**
     * js控制抽屉禁止滑动
     */
    @JavascriptInterface
    public void controlSlide(String slide){
        if(!TextUtils.isEmpty(slide)){
            // The raw string is stored on AppConfig before the drawer callback runs, so code that
            // reads isSwipe later sees the same value.
            AppConfig.getInstance(context).isSwipe = slide;
            jsCallback.onSetDrawerLayout(slide);
        }
    }

    /**
     * 自定义跟随页面滚动的导航栏隐藏
     * @param flag 0 1 是否需要隐藏
     */
    @JavascriptInterface
    public void controlNavBarHide(String flag){
        if(AppConfig.getInstance(context).isNav) {
            // Values other than "1" and "0" leave the setting unchanged. The tab bar variant below
            // follows the same rule and is also gated on isNav.
            if (flag.equals("1")) {
                AppConfig.getInstance(context).slideHideNavWithTabLayout = true;
            } else if (flag.equals("0")) {
                AppConfig.getInstance(context).slideHideNavWithTabLayout = false;
            }
        }
    }
    /**
     * 自定义跟随页面滚动的底部栏隐藏
     * @param flag 0 1 是否需要隐藏
     */
    @JavascriptInterface
    public void controlTabBarHide(String flag){
        if(AppConfig.getInstance(context).isNav) {
            if (flag.equals("1")) {
                AppConfig.getInstance(context).slideHideNavWithTabBar = true;
            } else if (flag.equals("0")) {
                AppConfig.getInstance(context).slideHideNavWithTabBar = false;
            }
        }
    }
    /**
     * (华为推送)动态获取token
     * @param callback
     */
    @JavascriptInterface
    public void getToken(String callback){
        // Acts only when push is on and pushToken equals "3". The callback is stored in
        // pendingCallback for the code that receives the token, and nothing is returned here.
        if(AppConfig.getInstance(context).isPushMessage && "3".equals(AppConfig.getInstance(context).pushToken)){
            if(!TextUtils.isEmpty(callback)){
                AppGlobals.pendingCallback = callback;
                PushComponent.hwGetToken();
            }
        }
    }

    /**
     * 打开小程序
     *
     * @param id
     * @param path
     * @param type
     * @param callback
     */
    @JavascriptInterface
    public void openXCX(final String id, final String path, final String type, final String callback) {
        if(!AppConfig.getInstance(context).jsOpenXcx){
            AppUtils.showToast(context,"您没有开启小程序功能!");
            return;
        }
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Validation runs inside the posted runnable, so bad input is dropped
                    // silently, with no reply. type must be all digits and between 0 and 3. For
                    // example, "2" passes, "-1" fails the digit pattern and "5" fails the range.
                    if (TextUtils.isEmpty(id) ||
                            TextUtils.isEmpty(type) ||
                            TextUtils.isEmpty(callback)) {
                        return;
                    } else if (!Pattern.matches("^\\d+$", type)) {
                        return;
                    }
                    // A digit string too long for an int makes parseInt throw
                    // NumberFormatException, which the catch below absorbs.
                    int typeInt = Integer.parseInt(type);
                    if (typeInt < 0 || typeInt > 3) {
                        return;
                    }
                    // The switch is checked again when the runnable runs, after the check made at
                    // call time.
                    if(AppConfig.getInstance(context).jsOpenXcx) {
                        String wxAppId = context.getResources().getString(R.string.WX_APP_ID);
                        String wxAppSecret = context.getResources().getString(R.string.WX_AppSecret);
                        // Built directly with the constructor here, while the share methods obtain
                        // it through WechatComponent.factory.
                        WechatComponent wechatComponent = new WechatComponent(context, wxAppId, wxAppSecret);
                        wechatComponent.openXCX(id, path, typeInt, callback);

                    }else{
                        Toast.makeText(context,"您未开启小程序功能",Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取步数
     * @param callback
     */
    @JavascriptInterface
    public void getStepNum(String callback){
        if(AppConfig.getInstance(context).isOpenStep){
            // The step count and its reply are left to the activity side; this method only checks
            // the switch.
            jsCallback.onStepNum(callback);
        }else{
            AppUtils.showToast(context,"您没开启计步功能");
        }
    }
}
