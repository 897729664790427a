package com.telvolio.webapp.component;

import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录结果(由 MainActivity 实现)
 */
public interface LoginListener {

    /**
     * 登录成功
     *
     * @param code     结果码
     * @param thirdUrl 登录成功后跳转的链接(为空时回调 callback)
     * @param callback 登录成功后回调的js函数
     * @param type     登录平台
     * @param openId   平台用户标识
     * @param userInfo 用户信息
     */
    void loginSuccess(int code, String thirdUrl, String callback, SHARE_MEDIA type, String openId, Map<String, Object> userInfo);

    /**
     * 登录失败
     *
     * @param msg 提示信息
     */
    void loginError(String msg);
}
