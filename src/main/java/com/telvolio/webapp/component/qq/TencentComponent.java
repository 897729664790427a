package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Intent;

/**
 * QQ 分享与登录的回调(请求码 10103 QQ分享, 10104 QQ空间分享, 11101 登录)。
 * The QQ SDK is not linked into this build, so no QQ share or sign-in is ever started with these
 * request codes: there is no result to hand on.
 */
public class TencentComponent {

    /**
     * No QQ request is ever started with these codes, so there is nothing to forward.
     */
    public static void handleShareResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
