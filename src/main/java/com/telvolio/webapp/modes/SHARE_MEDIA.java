/*
 * Lists the five platforms a page may name for sharing or login.
 */
package com.telvolio.webapp.modes;

/**
 * 分享和登录的平台,名称与JS传入的 platform 比较(忽略大小写)
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
