/*
 * Event object carrying one int, type, sent after the first page load to check for updates.
 */
package com.telvolio.webapp.modes;

/**
 * 首次加载网页(成功、出错或超时)后发出的检查更新事件
 */
public class CheckUpdate {
    public int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
