package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;

/**
 * 新浪微博登录与分享的回调。
 * The Weibo SDK is not linked into this build, so no Weibo sign-in or share is ever started:
 * there are no SDK results to hand on, and a sign-in answers "not signed in".
 */
public class WeiboComponent {

    /**
     * 微博 SSO 登录的 onActivityResult; 没有发起过微博登录, 无结果可转交
     */
    public static void setLoginResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 微博分享返回时的 onNewIntent; 没有发起过微博分享, 无结果可转交
     */
    public static void handleWeiboResponse(Activity activity, Intent intent) {
    }

    /**
     * 微博登录授权完成(本地广播 "weibo_login_callback"): 未登录
     */
    public static void handleLoginResult(Activity activity, String uid, String token, String refreshToken) {
        ((LoginListener) activity).loginError("微博未登录");
    }
}
