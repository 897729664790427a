/*
 * Exposes onWebShareInfo to page JavaScript and forwards title, brief and image URL to the
 * callback given at construction; the share script sends '' for each when tagged elements are
 * missing.
 */
package com.telvolio.webapp.browser;

import android.webkit.JavascriptInterface;

import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;

/**
 * 网页的js回调到原生
 */
public class WebJsToNative{

    public WebJsToNativeCallback callback;
    public WebJsToNative(WebJsToNativeCallback callback){
        this.callback = callback;
    }

    @JavascriptInterface
    public void onWebShareInfo(String title,String brief,String imageUrl){
        callback.onWebShareInfo(title,brief,imageUrl);
    }
}
