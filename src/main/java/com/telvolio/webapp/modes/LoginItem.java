/*
 * Holds the JSON fields a page sends when it asks the native side to start a third-party login.
 */
package com.telvolio.webapp.modes;

/**
 * JS调用原生登录时传入的json(platform、forwardurl、callbackMethod)
 */
public class LoginItem {
    public String platform;//登录平台
    public String forwardurl;//登录成功后跳转的链接
    public String callbackMethod;//登录成功后的回调方法

    public LoginItem() {
    }
}
