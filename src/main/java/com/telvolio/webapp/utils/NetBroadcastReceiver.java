/*
 * On a connectivity-change broadcast, asks NetworkTypeUtil for a numeric code and passes a
 * matching text label to the registered NetChangeListeners. Until setListener has been called, and
 * for any other action, onReceive returns without doing anything.
 */
package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * 网络变化广播, 把当前网络类型交给 NetChangeListeners
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetChangeListeners listener;

    public void setListener(NetChangeListeners listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String type;
        // Codes 0 to 4 map to not-connected, wifi, 2G, 3G and 4G. Code 5, and any other value,
        // gets the unknown-network label.
        switch (NetworkTypeUtil.getNetworkType(context)) {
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
            default:
                type = "未知网络";
                break;
        }
        listener.onNetType(type);
    }
}
