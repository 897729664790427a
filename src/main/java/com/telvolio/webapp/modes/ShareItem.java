/*
 * Mutable share request, either parsed from a page's JSON or built natively. The five-argument
 * constructor leaves platform null, which the field comment ties to showing the share panel
 * instead of sharing to one platform.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容(JS传入的json: platform、title、content、targetUrl、imageurl、callbackMethod)
 */
public class ShareItem {
    public String platform;//分享平台,为空时弹出分享面板
    public String title;//标题
    public String content;//内容
    public String targetUrl;//链接
    public String imageurl;//图片地址
    public String callbackMethod;//分享完成后的回调

    public ShareItem() {
    }

    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
