/*
 * Maps the red-packet page response. datas stays null unless the response carries that object, so
 * callers check it before reading title or url.
 */
package com.telvolio.webapp.modes;

/**
 * 红包页接口(AppGlobals.redPacketUrl)返回的json: {"datas":{"title":"..","url":".."}}
 */
public class RedPacketMode {
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        private String title;//红包页标题
        private String url;//红包页地址

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
