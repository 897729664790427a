package com.telvolio.webapp.component.wx;

import android.app.Activity;
import android.text.TextUtils;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.manager.ShareHelper;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.BrowserUtils;

/**
 * 微信: 分享音乐/视频、打开小程序、登录。
 * The WeChat SDK is not linked into this build. Whether WeChat is installed is asked of the
 * package manager; shares go to WeChat through the system share sheet, while sign-in and
 * mini-programs (which need the SDK) answer "not signed in" / cannot be opened.
 */
public class WechatComponent {

    /**
     * Passed to the package manager to tell whether WeChat is installed before showing a toast.
     */
    private static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * 从小程序返回时回调的js函数
     */
    public static String xcxCallback;

    private Activity activity;

    /**
     * appId / appSecret 用于微信SDK的注册和登录换取用户信息; 这里没有微信SDK
     */
    public WechatComponent(Activity activity, String appId, String appSecret) {
        this.activity = activity;
    }

    public static WechatComponent factory(Activity activity, String appId, String appSecret) {
        return new WechatComponent(activity, appId, appSecret);
    }

    /**
     * 分享音乐
     */
    public void shareMusic(String platform, String title, String subtitle, String link, String musicUrl, String imageUrl) {
        // An empty link falls back to the music URL, which becomes the shared URL.
        share(platform, title, subtitle, TextUtils.isEmpty(link) ? musicUrl : link);
    }

    /**
     * 分享视频
     */
    public void shareVideo(String platform, String title, String subtitle, String link, String videoUrl) {
        share(platform, title, subtitle, TextUtils.isEmpty(link) ? videoUrl : link);
    }

    /**
     * platform is matched against SHARE_MEDIA names ignoring case; with no match nothing is shared
     * and no callback is set.
     */
    private void share(String platform, String title, String content, String url) {
        for (SHARE_MEDIA value : SHARE_MEDIA.values()) {
            if (value.toString().equalsIgnoreCase(platform)) {
                // Passing the current BrowserUtils.shareCallback leaves it unchanged, since share
                // stores its callback argument there.
                ShareHelper.getInstance(activity).share(value, title, content, url, null, 0, BrowserUtils.shareCallback);
                return;
            }
        }
    }

    /**
     * 打开小程序, 返回时回调 xcxCallback
     */
    public void openXCX(String miniProgramId, String path, int type, String callback) {
        // Stored before the install check, so it is replaced even when the mini-program cannot be
        // opened.
        xcxCallback = callback;
        if (!AppUtils.isAppInstalled(activity, WX_PACKAGE)) {
            AppUtils.showToast(activity, "您还未安装微信客户端");
        } else {
            AppUtils.showToast(activity, "当前版本不支持打开小程序");
        }
    }

    /**
     * 微信授权登录返回 code 后换取用户信息: 未接入微信登录, 回答未登录
     */
    public static void handleLogin(String code, Activity activity) {
        ((LoginListener) activity).loginError("微信未登录");
    }
}
